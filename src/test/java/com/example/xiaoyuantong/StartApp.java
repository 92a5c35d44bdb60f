/*
 * Launches the main screen, waits for the weather text, and prints every visible non-empty text in
 * depth-first order. It then lays the window out at 480x800, draws it into a bitmap and writes it
 * as a PNG under target/screens. NATIVE graphics mode makes the draw produce real pixels instead
 * of an empty bitmap.
 */
package com.example.xiaoyuantong;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): launches the manifest's launcher as the host does, prints the texts of its
 * screen and saves a picture of the window to target/screens/main.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final TextView wendu = (TextView) activity.findViewById(R.id.news_wendu);
		// The weather arrives later, so the test waits for text before collecting.
		TestSupport.waitFor("the weather", () -> wendu.getText().length() > 0);
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("== main screen ==\n" + texts);
		// The decor view is measured exactly at 480x800 and laid out so that draw has a size to
		// fill.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/screens/main.png");
		// mkdirs creates target/screens if it is missing, so the FileOutputStream can open the
		// file.
		out.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(out);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
		System.out.println("== picture: " + out.getAbsolutePath());
	}

	private static void collect(View view, StringBuilder texts) {
		// A hidden or gone view is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews are left out so the printout lists only shown text.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
