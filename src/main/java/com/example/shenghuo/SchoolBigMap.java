/*
 * Shows the campus map image from the app's assets in a zoomable WebView. The WebView is added at
 * runtime into the shop layout, whose progress bar and shop_dbg view are hidden. The image is
 * wrapped in a one-tag HTML page that loads against the asset base URL. The back key simply closes
 * the screen.
 */
package com.example.shenghuo;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.example.xiaoyuantong.R;

public class SchoolBigMap extends Activity {
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shop);
		View Pbar = findViewById(R.id.webviewbar);
		Pbar.setVisibility(View.GONE);
		View shop_dbg=findViewById(R.id.shop_dbg);
		shop_dbg.setVisibility(View.GONE);
		RelativeLayout helpView = (RelativeLayout) findViewById(R.id.shopView);

		webView = new WebView(this);
		webView.setVerticalScrollBarEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// The page starts at 50% zoom; with the wide viewport, more of the large image fits on
		// screen at first.
		webView.setInitialScale(50);
		webView.getSettings().setUseWideViewPort(true);

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(p);
		// The asset base URL lets the img src resolve from files packed in the APK.
		webView.loadDataWithBaseURL(
				"file:///android_asset/",
				"<img src=\"file:///android_asset/images/schoolbigmap.jpg\" />",
				"text/html", "utf-8", null);
		helpView.addView(webView);

	}

	@Override
	public void onResume() {
		super.onResume();
		// The true argument also deletes disk-cached files, not just memory.
		webView.clearCache(true);
		System.gc();
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.clearCache(true);
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and closes the activity; WebView history is never consulted.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
