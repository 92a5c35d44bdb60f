/*
 * Covers the kuaidi page's scan flow across two activities. The top button starts CaptureActivity
 * for a result, and the test feeds it synthetic camera preview frames until it decodes a Code 128
 * number and finishes. That result, handed back to the page, becomes javascript that fills the
 * kdnumber field. A back press returns a cancel instead, which clears the field.
 */
package com.example.xiaoyuantong;

import static com.example.xiaoyuantong.PagesSupport.open;
import static com.example.xiaoyuantong.PagesSupport.sent;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.example.TestSupport;
import com.example.scanner.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** kuaidi.html: the top button scans a code with CaptureActivity and the number goes into the page. */
@RunWith(RobolectricTestRunner.class)
public class PagesScanTest {

	/** A 640x480 NV21 preview frame (the shadow camera's size), white, with the code in the middle if any. */
	private static byte[] frame(String code) {
		// NV21 holds a full-size luma plane followed by a half-size interleaved chroma plane: 640
		// × 480 × 3 / 2 = 460800 bytes, of which the first 307200 are luma.
		byte[] yuv = new byte[640 * 480 * 3 / 2];
		Arrays.fill(yuv, (byte) 255);
		if (code != null) {
			// The 400 × 120 bar image is placed at column 120 and row 180, which centres it: (640
			// − 400) / 2 = 120 and (480 − 120) / 2 = 180.
			BitMatrix bars = new Code128Writer().encode(code, BarcodeFormat.CODE_128, 400, 120);
			for (int y = 0; y < 120; y++) {
				for (int x = 0; x < 400; x++) {
					// Only the luma plane is written: a set bit becomes 0, black, and every other
					// pixel stays 255.
					yuv[(180 + y) * 640 + 120 + x] = bars.get(x, y) ? 0 : (byte) 255;
				}
			}
		}
		return yuv;
	}

	/** Starts the scanner as the page does, with the host's surface ready; its camera. */
	private static Camera start(CaptureActivity scanner) {
		// The preview view's fake holder stands in for the real surface, so the test itself
		// decides when the surface is ready.
		SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.preview_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// Firing surfaceCreated on each registered callback stands in for the surface becoming
		// ready, which is what makes the scanner open its camera.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// The scanner keeps its camera in a private field named camera, which is read by
		// reflection.
		return ReflectionHelpers.getField(scanner, "camera");
	}

	@Test
	public void aScannedCodeIsWrittenIntoThePageAndBackCancels() {
		WebViewActivity page = open("kuaidi.html");
		page.findViewById(R.id.myshop).performClick();
		ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("kuaidi", started.intent.getStringExtra("from"));

		final CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
		Camera camera = start(scanner);
		assertEquals(true, shadowOf(camera).isPreviewing());
		// The blank frame gives no result, so the scanner must keep previewing; the second frame
		// carries the code.
		shadowOf(camera).invokePreviewCallback(frame(null));
		shadowOf(camera).invokePreviewCallback(frame("SF1234567890"));
		TestSupport.waitFor("the scanner's result", scanner::isFinishing);
		Intent result = shadowOf(scanner).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		assertEquals("SF1234567890", result.getStringExtra("SCAN_RESULT"));
		assertEquals("CODE_128", result.getStringExtra("SCAN_RESULT_FORMAT"));
		// The scanner also writes the decoded text into its own result view.
		assertEquals("SF1234567890", ((TextView) scanner.findViewById(R.id.txtResult)).getText().toString());

		// Handing the scanner's result intent to the page produces the javascript that fills the
		// number field.
		shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, result);
		assertEquals("javascript:document.getElementById('kdnumber').value='SF1234567890';", sent(page));

		// back: cancelled, and the number is cleared
		CaptureActivity again = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
		again.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
		// A cancelled result with no data makes the page clear the number field.
		shadowOf(page).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertEquals("javascript:document.getElementById('kdnumber').value='';", sent(page));
	}
}
