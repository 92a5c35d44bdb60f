/*
 * Helpers shared by the page tests. page and open start WebViewActivity on an asset page, webView
 * and sent read what the activity loaded, topItem works the top-bar menu, and toast waits for a
 * given toast text.
 */
package com.example.xiaoyuantong;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.example.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What the page-host tests share: a local page opened as goWebPage opens it, and what the page was sent. */
class PagesSupport {

	/**
	 * menupage is fixed at 1, and setup runs the full start-up so that the page's url is already
	 * loaded when the controller returns.
	 */
	static ActivityController<WebViewActivity> page(String page, String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
		intent.putExtra("url", "file:///android_asset/" + page);
		intent.putExtra("menupage", "1");
		intent.putExtra("title", title);
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
	}

	static WebViewActivity open(String page) {
		return page(page, "").get();
	}

	static WebView webView(WebViewActivity activity) {
		// The WebView is the first child of the shopView container.
		return (WebView) ((ViewGroup) activity.findViewById(R.id.shopView)).getChildAt(0);
	}

	/** The last url or javascript: the activity sent to its page. */
	static String sent(WebViewActivity activity) {
		// javascript: urls count as loads here, which is how the bridge's replies to the page are
		// read.
		return shadowOf(webView(activity)).getLastLoadedUrl();
	}

	/** Presses the top-bar button and picks item i of the list it offers. */
	static void topItem(WebViewActivity activity, int i) {
		activity.findViewById(R.id.myshop).performClick();
		// The dialog taken is the latest one shown, which the click has just opened.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(i);
	}

	static void toast(final String text) {
		// Only the latest toast is compared, so an older toast with the same text counts only
		// while nothing newer has been shown.
		TestSupport.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
