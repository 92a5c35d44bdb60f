/*
 * Shows one fixed web page inside a WebView when XytUtil.ConnectNetwork reports a connection;
 * otherwise it hides the WebView and shows the offline layout. The back image closes the screen.
 */
package com.example.shenghuo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.util.XytUtil;
import com.example.xiaoyuantong.R;

public class ShoujiChongzhi extends Activity{
	private WebView showDetail;
	private String url ="http://wap.shop.example/bsturl.php?type=shop1";
	private LinearLayout badNetwork;
	private LinearLayout goodNetwork;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shoujichongzhi);
		ImageView backIv = (ImageView)findViewById(R.id.shoujichongzhi_back);	
		
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
					
			}
		});
		showDetail = (WebView)findViewById(R.id.request_url_shoujichongzhi);
		badNetwork = (LinearLayout)findViewById(R.id.bad_network_ll_shoujichongzhi);
		// Checked only once in onCreate, so a connection that returns later does not load the page
		// until the screen is opened again.
		if(XytUtil.ConnectNetwork(this)){
			showDetail.getSettings().setJavaScriptEnabled(true);
			showDetail.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return false;
				}
			});
			showDetail.loadUrl(url);
		}
		else{
			showDetail.setVisibility(View.GONE);
			badNetwork.setVisibility(View.VISIBLE);
		}
	}
	
	protected void onResume() {
		super.onResume();
	}
	
}
