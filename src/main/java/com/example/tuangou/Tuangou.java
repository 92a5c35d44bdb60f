/*
 * Main deal listing screen. onCreate restores filter state (category, sort order, zone, city,
 * keyword) from Intent extras and the bstshopdata preferences into fields inherited from
 * TuangouMenu, then shows a local asset page in a WebView. Each filter control changes one of
 * those fields, stores it and reloads the page. The zone list is downloaded on a background thread
 * and passed to bindHandler, which builds the drop-down on the main thread. onRestart picks up a
 * city changed elsewhere and resets the zone.
 */
package com.example.tuangou;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.util.XytUtil;
import com.example.xiaoyuantong.AppManager;
import com.example.xiaoyuantong.HttpDownloader;
import com.example.xiaoyuantong.R;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;

public class Tuangou extends TuangouMenu {
	/**
	 * Counts taps on the search icon: an even count shows the search bar, an odd count hides it
	 * and clears the keyword.
	 */
	private int num=0;
	private TextView histitle;
	private RelativeLayout linear=null;
	private EditText tg_edt=null;
	private Button tg_btn_sea=null;
	private TextView txt_city=null,txt_zone=null; 
	private View img_search=null,img_map=null; 
	private LinearLayout tg_citych=null;
	private LinearLayout btn_fenlei=null;
	private LinearLayout btn_paixu=null;
	private LinearLayout tg_zone1=null;
	private TextView txt_fenlei=null;
	private TextView txt_paixu=null;	
	/**
	 * Overwritten by the download in bindZone before bindHandler reads it.
	 */
	private String resultzone="不限范围"; 
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs where the
	 * popup and views may be touched.
	 */
	private Handler bindHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A reply such as "A,B,C" gives three rows, and the clicked position indexes this same
			// array.
			final String[] zonelist = resultzone.split(",");
			addPop(zonelist,"");
	        popwindow.showAsDropDown(tg_zone1);
	        listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		        	@Override
		 			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
						// Picking the zone already in use only closes the popup, with no reload.
						if(!zonenow.equalsIgnoreCase(zonelist[position])){
							zonenow = zonelist[position];
							txt_zone.setText(zonenow);
							XytUtil.setTuangouData("tuangou_zone",zonenow,Tuangou.this);							
							webview.loadUrl("file:///android_asset/tuangou.html");
						}
	        			popwindow.dismiss();
					}
	        	});
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//要在setContentView之前
		setContentView(R.layout.tuangou);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); //弹出自动滚动到增加EditText编辑框
		AppManager.getAppManager().addActivity(this);    
		buildCustomLayout(this,R.id.tuangougrid,1, 0);
        MobclickAgent.onEventBegin(this,"tuangou");
        //设置页面style
        histitle = (TextView)findViewById(R.id.histitle);
        histitle.setVisibility(View.GONE);
        //清空shopdata
        XytUtil.setShareData("bstshopdata","tuangou_keynow","",this);
        
		//得到屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		widthPixels = dm.widthPixels; 
		heightPixels = dm.heightPixels;		
		
        //绑定控件
		tg_citych = (LinearLayout)findViewById(R.id.tg_citych);  
		txt_city = (TextView)findViewById(R.id.tg_city); 
        Intent intent=getIntent();  
        citynow = intent.getStringExtra("city")==null ? XytUtil.getTuangouCity(this) : intent.getStringExtra("city");
        if(!citynow.equalsIgnoreCase("")){
        	txt_city.setText(citynow);
        }  
        //返回
		View zuoxi_back = findViewById(R.id.back_top);
		zuoxi_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					finish();
			}
		});  
        
		//首页传来参数
		SharedPreferences shopdata=getSharedPreferences("bstshopdata",MODE_PRIVATE);
		// Without a cate extra, the category and its label come from preferences, defaulting to
		// the first TuangouCity.fenlei entry.
		if(intent.getStringExtra("cate") == null){
			flnow = shopdata.getString("tuangou_fenlei",TuangouCity.fenlei[0]);
			flshow = shopdata.getString("tuangou_fenleishow",TuangouCity.fenlei[0]);
		}else{
			String extracate = intent.getStringExtra("cate"); 
			// 酒店 is mapped to the category value "酒店/旅游", while the label keeps the text that was
			// passed in.
			flnow = extracate.equalsIgnoreCase("酒店") ? "酒店/旅游" : extracate;
			flshow = extracate;
			// A known category (inArray ≥ 0) is not used as a keyword. Any other extra becomes
			// both the category and the search keyword.
			if(XytUtil.inArray(extracate,TuangouCity.fenlei) >= 0) extracate="";
			keynow = extracate;
		}
		pxnow = shopdata.getString("tuangou_paixu",TuangouCity.paixu[0]);
		zonenow = shopdata.getString("tuangou_zone","不限地区");
	    //网站绑定
	    webview = XytUtil.getWV("file:///android_asset/tuangou.html", this, null);  
	    LinearLayout tg_view=(LinearLayout) findViewById(R.id.tg_view);
	    tg_view.addView(webview);
	    
	    linear=(RelativeLayout)findViewById(R.id.linear);
	    tg_edt = (EditText) findViewById(R.id.tg_edt);
	    tg_btn_sea = (Button) findViewById(R.id.tg_btn_sea);
	    img_search = findViewById(R.id.tg_search);
	    img_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: the first tap (num 0) shows the bar, and the second tap (num 1) hides
				// it and resets the keyword.
				if(num%2 == 0){
					linear.setVisibility(View.VISIBLE);
				}else{
					linear.setVisibility(View.GONE);
					keynow = "";
					XytUtil.setShareData("bstshopdata","tuangou_keynow",keynow,Tuangou.this);
					tg_edt.setText("");
				}
				num++;
			}
		});  
	    
	    tg_btn_sea.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				keynow =tg_edt.getText().toString();
				// Stores the keyword in bstshopdata as well as keynow before the reload.
				XytUtil.setShareData("bstshopdata","tuangou_keynow",keynow,Tuangou.this);
				webview.loadUrl("file:///android_asset/tuangou.html");
			}
		});
	    
	    btn_fenlei=(LinearLayout)findViewById(R.id.tg_fenlei);
	    // The label TextView is taken as the second child of each filter button layout.
	    txt_fenlei=(TextView)btn_fenlei.getChildAt(1);
	    btn_paixu=(LinearLayout)findViewById(R.id.tg_paixu); 
	    txt_paixu=(TextView)btn_paixu.getChildAt(1);
	    txt_fenlei.setText(flshow);
	    txt_paixu.setText(pxnow);
	    txt_zone=(TextView)findViewById(R.id.tg_zone);
	    txt_zone.setText(zonenow);
	    tg_zone1=(LinearLayout)findViewById(R.id.tg_zone1); 
	    
	    bindCity(tg_citych);
	    txt_zone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bindZone();
			}
	    });	    
	    bindFenlei(btn_fenlei,txt_fenlei);
	    bindList(btn_paixu,txt_paixu,TuangouCity.paixu,"tuangou_paixu");
 	}	

	/**
	 * Runs the download off the main thread and signals bindHandler once resultzone is set. Each
	 * click starts a new thread.
	 */
	private void bindZone(){
		new Thread(){
			@Override
			public void run() {
				// The city is URL-encoded so that non-ASCII city names survive in the query
				// string.
				resultzone = HttpDownloader.download("http://wap.campusdeals.example/tuangou/zonelist.php?city="+ URLEncoder.encode(citynow));
				Message msg = bindHandler.obtainMessage(); 
				bindHandler.sendMessage(msg);
			}
		}.start();
     } 
    

	@Override  
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		System.gc();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		System.gc();
	}
	@Override
    protected void onDestroy(){
		// Ends the "tuangou" event begun in onCreate, so it spans the whole life of the screen.
		MobclickAgent.onEventEnd(this,"tuangou"); 
		super.onDestroy();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs when the user returns from another screen, which may have changed the stored city.
		String city = XytUtil.getTuangouCity(this);
		txt_city.setText(city); 
		if(!citynow.equals(city)){
			citynow = city;
			// Zones belong to one city, so a city change resets the zone to its default label and
			// stores that reset.
			zonenow = "不限地区";
			txt_zone.setText(zonenow);
			XytUtil.setTuangouData("tuangou_zone",zonenow,Tuangou.this);
			webview.loadUrl("file:///android_asset/tuangou.html");
		}
	}	
}
