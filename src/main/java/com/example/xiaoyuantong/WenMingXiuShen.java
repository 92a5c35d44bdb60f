/*
 * Shows a personal record page in a WebView. Its title and URL depend on the flags extra: "jckh"
 * loads a checkinfo page under the app's baseUrl, and "szfz" loads a separate page. Both URLs
 * carry the stored uId as sid. A back button finishes the activity, and a logout button asks for
 * confirmation before opening MainActivity with logout set to "1".
 */
package com.example.xiaoyuantong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.util.XytUtil;

public class WenMingXiuShen extends Activity {

	private TextView title;
	private ImageView toBack;
	private Button logout;
	private ProgressDialog pDialog;
	private WebView webView;
	private String sid;
	private String url;
	private String baseUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wenmingxiushen);
		
		// 获取标识
		String flags = this.getIntent().getStringExtra("flags");
		
		// 初始化
		title = (TextView) findViewById(R.id.title_wmxs);
		// The student id comes from the login_user_info preferences and is empty when none is
		// stored.
		sid = this.getSharedPreferences("login_user_info", this.MODE_PRIVATE).getString("uId", "");
		baseUrl = this.getResources().getString(R.string.baseUrl);
		
		// 根据flag 判断标题和链接
		if(flags.equals("jckh")) { // 基础考核
			title.setText("基础考核");
			url = baseUrl+"xyt_checkinfo.php?year=2015-2016&sid="+sid;
		} else if(flags.equals("szfz")) { // 素质发展
			title.setText("素质发展");
			url = "http://edudata.campus-app.example/fz.php?sid="+sid;
		}
						
		// 加载wenmingxiushen 页面
		RelativeLayout shopView = (RelativeLayout) findViewById(R.id.shopView);
		// The page is built by XytUtil.getWV from the URL chosen above and added to the shopView
		// container.
		webView = XytUtil.getWV(url, WenMingXiuShen.this, pDialog);
		shopView.addView(webView);
		
		
		toBack = (ImageView) findViewById(R.id.rap_to_back);
		toBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				WenMingXiuShen.this.finish();
			}

		});
		
		// The dialog is built once here and shown again on each logout click; the cancel button
		// just lets it close.
		final Dialog alertDialog =  new AlertDialog.Builder(this)
		.setTitle("注销")
		.setMessage("注销后将不能查看相关的个人信息")
		.setIcon(R.drawable.umeng_xp_x_button)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				// MainActivity receives logout "1" to act on; this activity is not finished here.
				intent.putExtra("logout", "1");
				intent.setClass(WenMingXiuShen.this, MainActivity.class);          
				WenMingXiuShen.this.startActivity(intent);
			}
			
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.create();
		
		logout = (Button) findViewById(R.id.log_out_rqpquery);
		logout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.show();
			}

		});

	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	
	
}
