package com.example.shenghuo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.util.MyWebChromeClient;
import com.example.util.XytUtil;
import com.example.xiaoyuantong.AppManager;
import com.example.xiaoyuantong.PathMenu;
import com.example.xiaoyuantong.R;
import com.umeng.analytics.MobclickAgent;

public class WebActivity extends PathMenu {
	private ProgressDialog pDialog;
	private String title;
	private String urlnow;
	private ProgressBar Pbar;
	private WebView webView;

	
	@SuppressLint("SetJavaScriptEnabled") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.teacher);
		
		AppManager.getAppManager().addActivity(this);
		//接收URL 标题值
		Intent  intent = getIntent();
		//URL赋值不能为空
		urlnow = intent.getStringExtra("url")==null?"":intent.getStringExtra("url");
		//titile接收传入值
		title = intent.getStringExtra("title")==null?"":intent.getStringExtra("title");
		View zuoxi_back = findViewById(R.id.back_top);

		zuoxi_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		TextView tea_title = (TextView) findViewById(R.id.tea_title);
		tea_title.setText(title);
		RelativeLayout mRelaTab = (RelativeLayout) this
				.findViewById(R.id.shopView);

		// Zero padding lets the added WebView fill the container edge to edge.
		mRelaTab.setPadding(0, 0, 0, 0);

		webView=XytUtil.getWV(urlnow,this,pDialog);
		

		mRelaTab.addView(webView);
			// 进度条
		Pbar = (ProgressBar) findViewById(R.id.webviewbar);
		if(urlnow.contains("http://")){
		webView.setWebChromeClient(new MyWebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Example: progress 40 makes the bar visible and sets it to 40; progress 100 sets
				// it full and then hides it, so it only shows while a page is loading.
				if (progress < 100) {
					if (Pbar.getVisibility() == View.GONE) {
						Pbar.setVisibility(View.VISIBLE);
					}
				}
				Pbar.setProgress(progress);
				if (progress == 100) {
					Pbar.setVisibility(View.GONE);
				}

			}
		});
		}else
		{
			Pbar.setVisibility(View.GONE);
		}
	}
	 /**     * 返回键监听     */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key here keeps the activity open while the WebView still has pages to
		// go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back_do();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**     * 返回     */
	public void back_do() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
