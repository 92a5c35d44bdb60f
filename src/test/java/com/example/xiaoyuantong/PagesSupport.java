package com.example.xiaoyuantong;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.example.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

/** What the page-host tests share: a local page opened as goWebPage opens it, and what the page was sent. */
class PagesSupport {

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
		return (WebView) ((ViewGroup) activity.findViewById(R.id.shopView)).getChildAt(0);
	}

	/** The last url or javascript: the activity sent to its page. */
	static String sent(WebViewActivity activity) {
		return shadowOf(webView(activity)).getLastLoadedUrl();
	}

	/** Presses the top-bar button and picks item i of the list it offers. */
	static void topItem(WebViewActivity activity, int i) {
		activity.findViewById(R.id.myshop).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(i);
	}

	/** Whether the action sent a request from the main thread. */
	static boolean askedOnMain(Runnable action) {
		final ProxySelector proxies = ProxySelector.getDefault();
		final boolean[] main = new boolean[1];
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				main[0] |= Looper.getMainLooper().isCurrentThread();
				return proxies.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			action.run();
		} finally {
			ProxySelector.setDefault(proxies);
		}
		return main[0];
	}

	static void toast(final String text) {
		TestSupport.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
