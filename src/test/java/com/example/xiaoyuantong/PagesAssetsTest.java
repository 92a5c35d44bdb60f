/*
 * Checks every local page in the assets. Each row of PAGES names a file and the markup it must
 * hold. Every xytjs call in the file must reach an annotated public method of WebViewActivity. A
 * WebViewActivity given the file url must load exactly that url. read() supplies the text and
 * bridge() does the method lookup.
 */
package com.example.xiaoyuantong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The local pages: each is in the app and loads, calls only bridge methods the page can reach, and holds
 * the elements and functions that the activity writes to or calls for it. */
@RunWith(RobolectricTestRunner.class)
public class PagesAssetsTest {

	/**
	 * The first entry of each row is the asset name, and the rest are substrings that must occur
	 * in it, either element ids or function heads. A row with only one entry checks just the load
	 * and the bridge calls.
	 */
	private static final String[][] PAGES = {
			{ "metro.html", "id=\"searchresult\"", "id=\"hcresult\"" },
			{ "myfav.html" },
			{ "kuaidi.html", "id=\"kdnumber\"", "id=\"kdhis_sel\"", "function menu_goback(" },
			{ "huilv.html" },
			{ "haoma.html" },
			{ "haomasearch.html" },
			{ "hotelinfo.html" },
			{ "vieworder.html", "id=\"jdorder\"", "function getordershow(" },
			{ "plane.html", "function airout_go(", "id=\"ptype_show\"", "id=\"planetime_show\"", "id=\"planetime_plshow\"" },
			{ "planenews.html", "function ch_time_do(" },
			{ "yuebao.html", "function date_ch(" } };

	@Test
	public void everyPageLoadsAndCallsOnlyTheBridge() throws Exception {
		for (String[] page : PAGES) {
			String html = read(page[0]);
			for (int i = 1; i < page.length; i++) {
				assertTrue(page[0] + " " + page[i], html.contains(page[i]));
			}
			// Matches every xytjs.name( call and captures the name, so a call to a misspelt or
			// unannotated method fails with both the page and the name in the message.
			Matcher call = Pattern.compile("xytjs\\.(\\w+)\\(").matcher(html);
			while (call.find()) {
				assertNotNull(page[0] + " calls " + call.group(1), bridge(call.group(1)));
			}
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
			intent.putExtra("url", "file:///android_asset/" + page[0]);
			// create() alone is enough here: the asserted url is already loaded by the end of
			// creation.
			WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).create().get();
			assertEquals("file:///android_asset/" + page[0], shadowOf(PagesSupport.webView(activity)).getLastLoadedUrl());
		}
	}

	private static Method bridge(String name) {
		// getMethods returns public methods, inherited ones included. A public method without
		// JavascriptInterface cannot be reached from the page, so it counts as missing.
		for (Method m : WebViewActivity.class.getMethods()) {
			if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)) {
				return m;
			}
		}
		return null;
	}

	private static String read(String name) throws Exception {
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies the stream in 4096-byte chunks until read returns -1, then decodes the whole
		// buffer as UTF-8, so a multi-byte character split across two chunks still comes out
		// whole.
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
