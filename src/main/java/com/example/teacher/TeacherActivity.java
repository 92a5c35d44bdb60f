/*
 * Shows a teacher web page in a WebView inside the PathMenu layout, opening the search page when a
 * teacher id was saved today and the login page otherwise. saveteacher and getxueyuan are exposed
 * to page script through @JavascriptInterface. Saving an id also stores today's date, so later
 * launches that same day skip the login page. Both the back key and the top-bar button walk the
 * WebView history before closing the activity.
 */
package com.example.teacher;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.example.util.MyWebChromeClient;
import com.example.util.XytUtil;
import com.example.xiaoyuantong.AppManager;
import com.example.xiaoyuantong.PathMenu;
import com.example.xiaoyuantong.R;
import com.umeng.analytics.MobclickAgent;

public class TeacherActivity extends PathMenu {
	private View zuoxi_back;
	private ProgressDialog pDialog;
	private WebView webView;
	private ProgressBar Pbar;
	private String baseurl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//要在setContentView之前
		setContentView(R.layout.teacher);
		AppManager.getAppManager().addActivity(this);
		buildCustomLayout(this,R.id.teacheractivity,2, 0);
		
		//获取页面
		baseurl=getResources().getString(R.string.baseUrl);
		String teacherid = XytUtil.getShareData("teacherinfo","teacherid","",this);
		String teacherid_day = XytUtil.getShareData("teacherinfo","teacherid_day","", this);
		String daynow = XytUtil.getNextNDay(0,"yyyy-MM-dd");
		String urlnow="";
		// Both checks must pass: an id saved on any earlier day fails the date match, so the login
		// page is shown again once per new day.
		if (!teacherid.equals("") && teacherid_day.equals(daynow)) {
			urlnow=baseurl+"tea_search.php";	
		}else{
			urlnow=baseurl+"tea_login.php";	
		}
		RelativeLayout shopView = (RelativeLayout) findViewById(R.id.shopView);
		webView = XytUtil.getWV(urlnow,this,pDialog);
		shopView.addView(webView);
		
		//进度条
		Pbar =(ProgressBar)findViewById(R.id.webviewbar);
		if(!urlnow.contains("http://")){
			Pbar.setVisibility(View.GONE);//非http页面不显示进度条
		}else{
			webView.setWebChromeClient(new MyWebChromeClient(){
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// Shows the bar again when a new load starts after an earlier load reached 100
					// and hid it.
					if (newProgress < 100 && Pbar.getVisibility() == View.GONE) {
						Pbar.setVisibility(View.VISIBLE);
					}
					Pbar.setProgress(newProgress);
					if (newProgress == 100) {
						Pbar.setVisibility(View.GONE);
					}
				}
			});			
		}
		
		//其他按钮
		zuoxi_back = findViewById(R.id.back_top);
		zuoxi_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back_do();
			}
		});		
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		// Back is always consumed (true) so the system never closes the activity itself; back_do
		// decides between history and finish.
		boolean back_copy=false;
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 back_do();
			 back_copy=true;
		 }else{
			 back_copy=super.onKeyDown(keyCode,event);
		 }	
		 return back_copy;
	}

	public void back_do(){
		 if( webView.canGoBack() ){
			 webView.goBack();
		 }else{
			 finish();
		 }	 
	}
	@JavascriptInterface
	public void saveteacher(String id){
		XytUtil.setShareData("teacherinfo","teacherid",id,this);
		String daynow = XytUtil.getNextNDay(0,"yyyy-MM-dd");
		XytUtil.setShareData("teacherinfo","teacherid_day",daynow,this);
	}
	@JavascriptInterface
	public String getxueyuan(){
		return XytUtil.getShareData("globalparam","yuanxi","",this);
	}	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// clearCache(true) also removes the WebView's disk cache files, not only the in-memory
		// cache.
		webView.clearCache(true);
		System.gc();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		webView.clearCache(true);
		System.gc();
	}
	@Override
    public void onDestroy(){
        super.onDestroy();
        webView.clearCache(true);
        System.gc();
	}	
}
