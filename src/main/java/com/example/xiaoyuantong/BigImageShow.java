/*
 * Shows one local image file in a zoomable WebView. onCreate reads the file path from the "imgurl"
 * intent extra, wraps it in an img tag loaded as HTML, and adds the view to the layout's helpView
 * container. The resume and pause callbacks report to the analytics agent and clear the WebView
 * cache. Back simply finishes the activity.
 */
package com.example.xiaoyuantong;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;

public class BigImageShow extends Activity {
	private WebView webView;
	private ProgressBar Pbar = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so these calls have to stay
		// above it.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);

		Pbar = (ProgressBar) this.findViewById(R.id.bar);
		// The layout's progress bar is hidden here and is not used again in this class.
		Pbar.setVisibility(View.GONE);

		String imgurl = getIntent().getStringExtra("imgurl");

		LinearLayout helpView = (LinearLayout) findViewById(R.id.helpView);

		webView = new WebView(this);
		webView.setVerticalScrollBarEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// The page starts at 50 percent scale with a wide viewport, and the built-in zoom controls
		// let the user enlarge the image from there.
		webView.setInitialScale(50);
		webView.getSettings().setUseWideViewPort(true);

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		webView.setLayoutParams(p);
		webView.loadDataWithBaseURL(null, "<img src=\"file://"+imgurl+"\" />", "text/html", "utf-8", null);
		helpView.addView(webView);

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// webView is always created in onCreate, which runs before onResume, so it is non-null
		// here.
		webView.clearCache(true);
		System.gc();
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		webView.clearCache(true);
		System.gc();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
