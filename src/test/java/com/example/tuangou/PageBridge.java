/*
 * Helpers that stand in for the tuangou pages. of finds the bridge object, call invokes one of its
 * methods by name with String arguments after checking the annotation, and data reads page values
 * through getTuangouData. pick taps a row of a screen's popup. blank and assertStoredAndReloaded
 * together check that a chosen filter was saved and the page loaded again. pageList rebuilds the
 * deal list request that tuangou.html makes and fetches it.
 */
package com.example.tuangou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;

import com.example.TestSupport;
import com.example.util.XytUtil;
import com.example.xiaoyuantong.HttpDownloader;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the tuangou tests share. No JavaScript runs under Robolectric, so a test does what a page
 * does: it calls the object the WebView names xytjs, and only its public @JavascriptInterface
 * methods, as a WebView allows.
 */
class PageBridge {

	/** The object that the page of this WebView reaches as xytjs. */
	static Object of(WebView webview) {
		// Null if no interface is registered under that name, and call then throws
		// NullPointerException.
		return shadowOf(webview).getJavascriptInterface("xytjs");
	}

	static Object call(Object bridge, String name, String... args) throws Exception {
		// Every argument is a String, so the lookup matches name and String count. A method with
		// other parameter types throws NoSuchMethodException.
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		Method method = bridge.getClass().getMethod(name, types);
		// getMethod sees only public methods, and this check also rejects public methods without
		// the annotation.
		assertTrue(name + " is not open to the page", method.isAnnotationPresent(JavascriptInterface.class));
		// An exception thrown inside the bridge method reaches the test wrapped in
		// InvocationTargetException.
		return method.invoke(bridge, (Object[]) args);
	}

	static String data(WebView webview, String key) throws Exception {
		return (String) call(of(webview), "getTuangouData", key);
	}

	/** Taps row pos of the popup list that the screen shows. */
	static void pick(TuangouMenu screen, int pos) {
		// popwindow and listview are the screen's own fields, read directly from this package.
		TestSupport.waitFor("the popup", () -> screen.popwindow != null && screen.popwindow.isShowing());
		ListView list = screen.listview;
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		// Idling the main looper runs the work the click posted, so its effects are visible when
		// pick returns.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Blanks the WebView, so that a later check sees whether the screen loaded its page again. */
	static void blank(WebView webview) {
		webview.loadUrl("about:blank");
	}

	/** The filter is in the prefs, the list page was loaded again, and the bridge gives it the value. */
	static void assertStoredAndReloaded(TuangouMenu screen, String key, String pref, String value) throws Exception {
		assertEquals(value, XytUtil.getShareData("bstshopdata", pref, "", screen));
		assertEquals("file:///android_asset/tuangou.html", shadowOf(screen.webview).getLastLoadedUrl());
		assertEquals(value, data(screen.webview, key));
	}

	/**
	 * The deal list that tuangou.html asks for: its list URL and keys, read from the asset, with the
	 * values the bridge gives.
	 */
	static String pageList(Activity screen, WebView webview) throws Exception {
		InputStream in = screen.getAssets().open("tuangou.html");
		// The \A delimiter makes the whole stream one token. An empty asset throws
		// NoSuchElementException.
		String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		Matcher list = Pattern.compile("var LIST = '([^']*)'").matcher(page);
		Matcher keys = Pattern.compile("var KEYS = \\[([^\\]]*)\\]").matcher(page);
		// Both declarations must be present in the asset, or the test fails here.
		assertTrue(list.find() && keys.find());
		StringBuilder url = new StringBuilder(list.group(1) + "?p=1");
		// For example, KEYS = ['city', 'zone'] becomes city,zone once quotes and spaces are
		// stripped, and the URL becomes the LIST value, then ?p=1&city=…&zone=…, with each value
		// URL-encoded.
		for (String key : keys.group(1).replaceAll("[' ]", "").split(",")) {
			url.append('&').append(key).append('=').append(URLEncoder.encode(data(webview, key), "UTF-8"));
		}
		return HttpDownloader.download(url.toString());
	}
}
