/*
 * Shows deal search results: the category and city from the launching Intent go into the inherited
 * keynow and citynow, and a local asset page is loaded into a WebView. The search button copies
 * the typed text into keynow and reloads the same page. That reload is the only refresh step after
 * the keyword changes.
 */
package com.example.tuangou;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.example.util.XytUtil;
import com.example.xiaoyuantong.AppManager;
import com.example.xiaoyuantong.R;

public class SearchActivity extends TuangouMenu {
	private Button tg_btn_sea;
	private EditText tg_edt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//要在setContentView之前
		setContentView(R.layout.search);
		// Keeps the keyboard closed on entry even though the edit box is prefilled, and pans the
		// window instead of resizing when it opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		AppManager.getAppManager().addActivity(this); 
		buildCustomLayout(this,R.id.searchgrid,2, 0);
        
        //接参数
		Intent extrat=getIntent();
		getSharedPreferences("bstshopdata",MODE_PRIVATE);
		// A missing cate gives an empty keyword, and a missing city falls back to
		// XytUtil.getTuangouCity.
		keynow = extrat.getStringExtra("cate")==null ? "" : extrat.getStringExtra("cate");
		citynow = extrat.getStringExtra("city")==null ? XytUtil.getTuangouCity(this) : extrat.getStringExtra("city"); 
	    webview = XytUtil.getWV("file:///android_asset/tuangou.html", this, null);  
	    LinearLayout tg_view=(LinearLayout) findViewById(R.id.tg_view2);
	    tg_view.addView(webview);
	     
	    //输入框
	    tg_btn_sea = (Button) findViewById(R.id.tg_btn_sea);
	    tg_edt = (EditText) findViewById(R.id.tg_edt);   
	    tg_edt.setText(keynow);
	    tg_btn_sea.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				keynow =tg_edt.getText().toString();
				webview.loadUrl("file:///android_asset/tuangou.html");
			}
		});				
	}
}
