/*
 * Builds the nearby group-buy screen on top of TuangouMenu. It reads the saved city, category,
 * range and sort choices from the bstshopdata preferences and binds them to the header buttons. It
 * then embeds a local page in a WebView that can call this activity through xytjs. The search
 * button passes the city and the typed text to SearchActivity. When the user comes back from
 * another screen, onRestart compares the stored city with citynow; if it changed, it resets the
 * zone and reloads the page.
 */
package com.example.tuangou;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.util.XytUtil;
import com.example.xiaoyuantong.AppManager;
import com.example.xiaoyuantong.R;

/**
 * 附近：用户周围的团购。同全城（Tuangou）的页面和方法，用范围（TuangouCity.wangzhan）代替地区；
 * 搜索打开 SearchActivity。
 */
public class TuangouNear extends TuangouMenu {
	private TextView txt_city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which comes right after.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tuangounear);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		AppManager.getAppManager().addActivity(this);
		buildCustomLayout(this,R.id.neargrid,0, 0);
		// The stored keyword is cleared each time the screen is created, but not on restart.
		XytUtil.setShareData("bstshopdata","tuangou_keynow","",this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The screen size goes into the widthPixels and heightPixels fields inherited from
		// TuangouMenu.
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;

		citynow = XytUtil.getTuangouCity(this);
		// Each saved choice falls back to the first entry of its TuangouCity array when nothing is
		// stored yet.
		flnow = XytUtil.getShareData("bstshopdata","tuangou_fenlei",TuangouCity.fenlei[0],this);
		flshow = XytUtil.getShareData("bstshopdata","tuangou_fenleishow",TuangouCity.fenlei[0],this);
		wznow = XytUtil.getShareData("bstshopdata","tuangou_wangzhan",TuangouCity.wangzhan[0],this);
		pxnow = XytUtil.getShareData("bstshopdata","tuangou_paixu",TuangouCity.paixu[0],this);
		txt_city = (TextView)findViewById(R.id.tg_city2);
		txt_city.setText(citynow);
		bindCity(findViewById(R.id.tg_citych2));
		findViewById(R.id.back_top).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// A null dialog means page loads show no progress dialog; the WebView is kept in the
		// inherited webview field so onRestart can reload it.
		webview = XytUtil.getWV("file:///android_asset/tuangou.html", this, null);
		((LinearLayout)findViewById(R.id.tg_view3)).addView(webview);
		LinearLayout btn_fenlei=(LinearLayout)findViewById(R.id.tg_fenlei2);
		// getChildAt(1) relies on each header button having its text label as the second child.
		TextView txt_fenlei=(TextView)btn_fenlei.getChildAt(1);
		txt_fenlei.setText(flshow);
		bindFenlei(btn_fenlei,txt_fenlei);
		LinearLayout btn_wangzhan=(LinearLayout)findViewById(R.id.tg_wangzhan);
		TextView txt_wangzhan=(TextView)btn_wangzhan.getChildAt(1);
		txt_wangzhan.setText(wznow);
		// The range and sort choices use the same bindList helper, each with its own option array
		// and preference key.
		bindList(btn_wangzhan,txt_wangzhan,TuangouCity.wangzhan,"tuangou_wangzhan");
		LinearLayout btn_paixu=(LinearLayout)findViewById(R.id.tg_paixu2);
		TextView txt_paixu=(TextView)btn_paixu.getChildAt(1);
		txt_paixu.setText(pxnow);
		bindList(btn_paixu,txt_paixu,TuangouCity.paixu,"tuangou_paixu");

		final EditText tg_edt=(EditText)findViewById(R.id.tg_edt2);
		findViewById(R.id.tg_btn_sea2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same city and cate extra names as XytUtil.goTuangou, with the typed
				// text as cate.
				Intent intent=new Intent(TuangouNear.this,SearchActivity.class);
				intent.putExtra("city", citynow);
				intent.putExtra("cate", tg_edt.getText().toString());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// CityList can change the stored city while this screen is stopped, and onRestart runs
		// when the user comes back to it.
		String city = XytUtil.getTuangouCity(this);
		if(!citynow.equals(city)){
			citynow = city;
			txt_city.setText(city);
			// A new city makes the stored zone meaningless, so the zone is reset to the no-zone
			// value before the page reloads.
			XytUtil.setTuangouData("tuangou_zone","不限地区",this);
			webview.loadUrl("file:///android_asset/tuangou.html");
		}
	}
}
