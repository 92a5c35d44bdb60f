/*
 * Shows a WebView page chosen by the "url" extra, falling back to a bundled asset page, and
 * surrounds it with native controls whose state the page's script can read back. The search bar
 * stores its text in keynow and the lvtechan tabs store their choice in jkj_pnow; both then reload
 * the same url, so the page has to call getSearchkey or getJkjP after each load. Links and the
 * back key go through the WebViewClient and back_do. Those step back within list pages and
 * otherwise close the activity. The other @JavascriptInterface methods open product, share or
 * plain web screens with values the page passes in.
 */
package com.example.xiaoyuantong;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.util.XytUtil;
import com.umeng.analytics.MobclickAgent;

public class GuangDetail extends Activity {
	
	private WebView webview;
	private String cate;
	private String catename;
	private String shopkeyword;
	private String url;
	/**
	 * Holds "city" or "pro" only on lvtechan pages and is otherwise never set; the page reads it
	 * through getJkjP.
	 */
	private String jkj_pnow;
	private RelativeLayout linear = null;
	private EditText tg_edt = null;
	private Button tg_btn_sea = null;
	/**
	 * Parity counter for the search bar: even means hidden and odd means shown. It only ever
	 * grows.
	 */
	private int num = 0;
	/**
	 * Keyword returned to the page by getSearchkey; empty means no search is active.
	 */
	private String keynow = "";
	private ProgressDialog pDialog;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guangdetail);
             
        Intent intent = this.getIntent();
        // Missing extras become empty strings so the later contains and equals calls never meet
        // null; only url gets a real default.
        cate = (intent.getStringExtra("cate") != null)?intent.getStringExtra("cate"):"";
        catename = (intent.getStringExtra("catename") != null)?intent.getStringExtra("catename"):"";
        shopkeyword = (intent.getStringExtra("shopkeyword") != null)?intent.getStringExtra("shopkeyword"):"";
        url = (intent.getStringExtra("url") != null)?intent.getStringExtra("url"):"file:///android_asset/zhekou.html";
        
        catename = "特惠包邮";
        
        TextView title = (TextView)findViewById(R.id.baikegridtitle);
        title.setText(catename);
        
        Button shop_d_sea = (Button)findViewById(R.id.shop_d_sea);
        linear = (RelativeLayout)findViewById(R.id.linear);
        tg_edt  = (EditText)findViewById(R.id.tg_edt);
        tg_btn_sea = (Button)findViewById(R.id.tg_btn_sea);
        shop_d_sea.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// toggles the search bar; closing it clears the keyword
				if (num%2==0){
				linear.setVisibility(View.VISIBLE);
				}else{
				linear.setVisibility(View.GONE);
				keynow = "";
				tg_edt.setText("");
				}
				// Only the parity matters. For example, after three taps num is 3, which is odd,
				// so the bar is showing.
				num += 1; 
			}
        });
        tg_btn_sea.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				keynow = tg_edt.getText().toString();
				// The same url is reloaded so the page starts over and picks up the new keynow
				// through getSearchkey.
				webview.loadUrl(url);
			}
        });
        
        View zuoxi_back = findViewById(R.id.back_top);
        zuoxi_back.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        // The search button is kept only for these four pages; any other url hides it.
        if (url.contains("zhekou.html") || url.contains("jiukuaijiu.html") || url.contains("sjiukuaijiu.html") || url.contains("zhide.html")){
        }else{
        	shop_d_sea.setVisibility(View.GONE);
        }
        
        Button backBut = (Button)findViewById(R.id.shop_d_back);
        backBut.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				back_do();
			}
        });
        
        LinearLayout jkj_p_ch = (LinearLayout)findViewById(R.id.jkj_p_ch);
        final TextView jkj_p1 = (TextView)findViewById(R.id.jkj_p1);
        final TextView jkj_p2 = (TextView)findViewById(R.id.jkj_p2);
        // jkj_pnow starts at "city", so tapping the first tab does nothing until the second one
        // has been chosen. Each real switch swaps the highlight and reloads the page.
        if (url.contains("lvtechan.html")){
        	jkj_p1.setText("本地");
        	jkj_p2.setText("全省");
        	jkj_pnow = "city";
        	jkj_p1.setOnClickListener(new View.OnClickListener(){

    			@Override
    			public void onClick(View v)
    			{
    				if (!jkj_pnow.equals("city")){
    					jkj_p1.setBackgroundResource(R.drawable.tbg3);
    					jkj_p2.setBackgroundResource(R.drawable.nullpic);
    					jkj_pnow = "city";
    					webview.loadUrl(url);
    				}
    			}
            });
        	jkj_p2.setOnClickListener(new View.OnClickListener(){

    			@Override
    			public void onClick(View v)
    			{
    				if (!jkj_pnow.equals("pro")){
    					jkj_p1.setBackgroundResource(R.drawable.nullpic);
    					jkj_p2.setBackgroundResource(R.drawable.tbg3);
    					jkj_pnow = "pro";
    					webview.loadUrl(url);
    				}
    			}
            });
        }else{
        	
        	jkj_p_ch.setVisibility(View.GONE);
        }
       
        
        // webview is assigned only here, after the listeners above were created; they touch it
        // only when clicked, which happens after onCreate returns.
        webview = XytUtil.getWV(url, this, pDialog);
        
        // Setting this client means every link opens inside this same view; returning true stops
        // the default handling.
        webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
					// Opening zdlist.html while the bar is open (num odd) closes the bar and
					// clears the keyword. num is advanced so the next tap on the search button
					// opens the bar again.
					if (url.contains("zdlist.html")){
						if (num%2==1){
							linear.setVisibility(View.GONE);
							keynow = "";
							tg_edt.setText("");
							num += 1;
						}
					}
					view.loadUrl(url);
				return true;
			}
			@Override	
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				if (pDialog != null && pDialog.isShowing())
				{
					pDialog.dismiss();
				}
			}
		});
        
        LinearLayout guang_main = (LinearLayout)findViewById(R.id.guang_d_scroll);
        guang_main.addView(webview);
    }
    
/**
 * The back key is always consumed and handled by back_do; other keys keep their default handling.
 */
public boolean onKeyDown(int keyCode, KeyEvent msg) {                       
	     if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	 back_do();
	    	 return true;
	     }                                                                      
	     return super.onKeyDown(keyCode, msg);                                               
	}                                             

    public void back_do()
    {
        String wvurl = "";
    	try {
    	 wvurl = webview.getUrl();
    	}catch (Exception e) {
    		finish();
    		return;
        }
    	// Only brandlist, tmalllist.html and zdlist.html pages step back in history. Any other
    	// page, a null url, or an exception from getUrl closes the activity.
    	if (wvurl != null && (wvurl.contains("brandlist") || wvurl.contains("tmalllist.html") || wvurl.contains("zdlist.html"))){
    		webview.goBack();
    	}else{
    		finish();
    	}
    }
    
    @JavascriptInterface
    public String getCate()
    {
    	return cate;
    }
    
    @JavascriptInterface
    public String getJkjP(){
    	return jkj_pnow;
    }
    
    @JavascriptInterface
    public String getCurrentShopkeyword()
    {
    	return shopkeyword;
    }
    
    @JavascriptInterface
    public String getSearchkey()
    {
    	return keynow;
    }
    
    
    @JavascriptInterface
    public String getTravelCity(){
    	return XytUtil.getShareData("bstshopdata", "travel_city", "北京", this);
    }
    
    /**
     * Opens GuangDetailPage, which reads "id" and "dprice" from its intent in onCreate.
     */
    @JavascriptInterface
    public void guangGo(String itemid,String price)
    {
    	Intent intent = new Intent();
        intent.putExtra("id", itemid);
        intent.putExtra("dprice", price);
        intent.setClass(GuangDetail.this, GuangDetailPage.class);
        
        startActivity(intent);
    	
    }
    
	@JavascriptInterface
	public void pageGo(String url,String id)
	{
		XytUtil.pageGo(url,id,this);
	}
    
    /**
     * Opens ShopDetail with the url, id, pic and title that the page passes in.
     */
    @JavascriptInterface
    public void go_Share(String url,String id,String title,String pic)
    {
    	Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("id", id);
        intent.putExtra("pic", pic);
        intent.putExtra("title", title);
        intent.setClass(GuangDetail.this, ShopDetail.class);
         
        startActivity(intent);
    }
    
    @JavascriptInterface
    public void go_webview(String url,String title)
    {
    	Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.setClass(GuangDetail.this, WebViewActivity.class);                 
        startActivity(intent);
    }
    
    /**
     * All ten values are passed unchanged as extras under the same names to ShopDetailPage.
     */
    @JavascriptInterface
    public void shop_Detail(String url,String id,String pic,String title,String dprice,String zhekou,String price,String num,String credit,String backpoint)
    {
    	Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("id", id);
        intent.putExtra("pic", pic);
        intent.putExtra("title", title);
        intent.putExtra("dprice", dprice);
        intent.putExtra("zhekou", zhekou); 
        intent.putExtra("price", price);
        intent.putExtra("num", num);
        intent.putExtra("credit", credit);
        intent.putExtra("backpoint", backpoint);
        intent.setClass(GuangDetail.this, ShopDetailPage.class);                 
        startActivity(intent);
    }
    
    /**
     * Reads the bstuserdata preferences on every call and matches type case-insensitively against
     * id, name and email. Any other type returns "". A missing id comes back as "0", and a missing
     * name or email as "".
     */
    @JavascriptInterface
    public String getUserDetail(String type)
    {
    	String backinfo = "";
    	SharedPreferences bstuserdata = getSharedPreferences("bstuserdata",MODE_PRIVATE);
    	String bstuser_id = bstuserdata.getString("bstuser_id", "0");
    	String bstuser_name = bstuserdata.getString("bstuser_name", "");
    	String bstuser_email = bstuserdata.getString("bstuser_email", "");
    	
    	if (type.equalsIgnoreCase("id"))
    	{
    		 backinfo = bstuser_id;
    	}else if (type.equalsIgnoreCase("name"))
    	{
    		 backinfo = bstuser_name;
    	}else if (type.equalsIgnoreCase("email"))
    	{
    		 backinfo = bstuser_email;
    	}
    	return backinfo;
    }

    @Override
	public void onResume() {
    	super.onResume();
		MobclickAgent.onResume(this);
		// Both resume and pause clear the WebView cache, including disk files because of true, and
		// then request a garbage collection.
		webview.clearCache(true);
		System.gc();
    }
    
    public void onPause() {
    	super.onPause();
		MobclickAgent.onPause(this);
		webview.clearCache(true);
		System.gc();
    } 
    
    @SuppressWarnings("deprecation")
	protected void onDestroy() {
    	super.onDestroy();
    }
    
}
