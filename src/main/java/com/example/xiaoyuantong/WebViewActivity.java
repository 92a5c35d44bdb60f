/*
 * Hosts one embedded web page, either a bundled asset page or a remote http page, and gives that
 * page's JavaScript a bridge into the app. Through the bridge the page can read and write shared
 * preferences, query the metro and coach databases, pick dates, dial numbers, download files and
 * open other screens. onCreate reads the launch extras, builds the WebView and sets the top-right
 * button according to the launch URL. Back navigation always goes through back_do, which uses
 * urlnavigation to find a page's parent. Results that come from dialogs or worker threads are
 * posted to the Handler fields, which push them into the page by loading javascript: URLs.
 */
package com.example.xiaoyuantong;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.example.gongjiao.BusUtils;
import com.example.nearby.MapResult;
import com.example.scanner.CaptureActivity;
import com.example.util.XytUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each page opened through goWebPage is a new instance of this same class, so the fields below
 * hold state for one page only and are never shared between screens.
 */
public class WebViewActivity extends PathMenu{
	/**
	 * This dialog is handed to XytUtil.getWV when the WebView is built; no other method in this
	 * class touches it.
	 */
	private ProgressDialog pDialog;
	private WebView webView;
	/**
	 * Assigned afresh, against "newbst.db", on every airport or coach lookup; only getAirOutCity
	 * and getChangtuUrl use it.
	 */
	private BusUtils busUtils;
	
	private TextView backbtn,topbtn,maintitle;
	private ProgressBar Pbar;
	private RelativeLayout shop_dbg;
	
	/**
	 * Prefix for bundled pages: goWebPage and back_do append a page key plus ".html" to it.
	 */
	private final String BASEURL="file:///android_asset/";
	private HashMap<String,String> urlnavigation=new HashMap<String, String>();
	
	/**
	 * All four are set from intent extras in onCreate and become "" when an extra is missing.
	 * urlnow keeps the launch URL even after the WebView navigates, whereas back_do reads the
	 * WebView's current URL.
	 */
	private String urlnow="",baikecate="",shopkeyword,title;
	
	/**
	 * Both metro database download paths pass this id to DownloadTask, so they share one
	 * notification slot.
	 */
	private static final int NOTIFICATION_ID = 18;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView at the call below; Android
        // rejects them once content has been added.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // The parent table is filled before anything is shown, so back_do can use it from the
        // first key press.
        urlnavigation.put("lv_singlespot", "lv_spot");
        urlnavigation.put("lv_comment", "lv_singlespot");
        urlnavigation.put("metro_map", "metro");
        urlnavigation.put("metro_line", "metro");
        urlnavigation.put("metro_info", "metro_line");
        urlnavigation.put("metro_station", "metro_info");
        urlnavigation.put("metrohc", "metro");
        urlnavigation.put("metrohc_result", "metrohc");
        urlnavigation.put("station_map", "metro_station");
        urlnavigation.put("hotellist", "hotel");
        urlnavigation.put("hotelorder", "hotelinfo");
        urlnavigation.put("grouphotel", "hotel");
        urlnavigation.put("grouphotellist", "hotel");
        urlnavigation.put("grouphotelinfo", "grouphotellist");
        urlnavigation.put("planelist", "plane");
        urlnavigation.put("planeinfo", "planenews");
        urlnavigation.put("outplanelist", "outplane");
        urlnavigation.put("changtulist", "changtu");
        urlnavigation.put("baikeinfo", "baikecate");
        urlnavigation.put("baikesearchinfo", "baikesearch");
        urlnavigation.put("baikefavinfo", "baikefav");
        urlnavigation.put("haomasearch", "haoma");
        urlnavigation.put("tuangoucate", "tuangou");
        urlnavigation.put("tuangoucity", "tuangou");
        urlnavigation.put("tuangoucity_d", "tuangoucity");
        
        
        setContentView(R.layout.shop);
        
        AppManager.getAppManager().addActivity(this);
        
        RelativeLayout shopView=(RelativeLayout)findViewById(R.id.shopView);
        // 0xffffff written as an int has a zero alpha byte, so the colour set here is fully
        // transparent rather than opaque white.
        shopView.setBackgroundColor(0xffffff);
        
        backbtn=(TextView)findViewById(R.id.shopback);
        topbtn=(TextView)findViewById(R.id.myshop);
        maintitle=(TextView)findViewById(R.id.title);
        shop_dbg=(RelativeLayout)findViewById(R.id.shop_dbg);
        
        Intent intent = getIntent();
        
        // Defaulting each extra to "" lets the contains and equalsIgnoreCase checks below run
        // without null checks.
        urlnow=intent.getStringExtra("url")==null?"":intent.getStringExtra("url");
        baikecate=intent.getStringExtra("baikecate")==null?"":intent.getStringExtra("baikecate");
        shopkeyword=intent.getStringExtra("shopkeyword")==null?"":intent.getStringExtra("shopkeyword");
        title=intent.getStringExtra("title")==null?"":intent.getStringExtra("title");
        
        maintitle.setText(title);
        
        pDialog=new ProgressDialog(this);
        // XytUtil.getWV builds the WebView for the launch URL, and it is added to the layout in
        // code rather than from XML.
        webView=XytUtil.getWV(urlnow,this,pDialog);
        shopView.addView(webView);
        
        Pbar=(ProgressBar)findViewById(R.id.webviewbar);
        // Only remote pages get the load-progress bar; bundled pages hide it in the else branch.
        if(urlnow.contains("http://")){
        	webView.setWebChromeClient(new WebChromeClient(){
        		public void onProgressChanged(WebView view, int newProgress){
		    		// 8 is the value of View.GONE. A new load that starts after the bar was hidden
		    		// at 100 percent therefore shows the bar again before updating it.
		    		if(newProgress<100&&Pbar.getVisibility()==8)
		    			Pbar.setVisibility(View.VISIBLE);
    				Pbar.setProgress(newProgress);
    			    if(newProgress==100){
    			    	Pbar.setVisibility(View.GONE);
    			    }
	    		}

        	});
        }else{
        	Pbar.setVisibility(View.GONE);
        }

        // The on-screen back button and the hardware back key (onKeyDown) both go through back_do.
        backbtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				back_do();				
			}        	
        });    
		// The first matching test wins, and any remote URL takes the first branch, so remote pages
		// never get the page-specific buttons set further down. Substring tests are exact here:
		// "planenews.html" does not contain "plane.html", and "hotelinfo.html" does not contain
		// "hotel.html".
		if(urlnow.contains("http://")){
			// A remote page with the lottery-event title loses the top button but keeps shop_dbg;
			// every other remote page hides shop_dbg and keeps the top button, with no listener
			// attached.
			if(title.equalsIgnoreCase("抽奖活动")){
				topbtn.setVisibility(View.GONE);	
			}else{
		        shop_dbg.setVisibility(View.GONE);
			}
		}else if(urlnow.contains("baike")){
			shop_dbg.setVisibility(View.GONE);
		}else{
			if(urlnow.contains("kuaidi.html")){
		        topbtn.setOnClickListener(new View.OnClickListener(){
		  			public void onClick(View arg0) {
		  				scanCode();			
		  			}        	
		        });
			}else if(urlnow.contains("myfav.html")){
				topbtn.setText("删除");
		        topbtn.setOnClickListener(new View.OnClickListener(){
		  			public void onClick(View arg0) {
		  				deleteHis("youhushopfav","tbfav_idlist");
		  			}        	
		        });
			}else if(urlnow.contains("huilv.html")){
				topbtn.setText("更新");
		        topbtn.setOnClickListener(new View.OnClickListener(){
		  			public void onClick(View arg0) {
		  				// The exchange-rate download runs off the UI thread. An empty response
		  				// counts as failure and leaves the stored data untouched; otherwise the
		  				// raw text is stored under "huilv" through setHuilv, where the page reads
		  				// it back with getHuilv.
		  				new Thread(){
		  					public void run(){
		  						String datastr=HttpDownloader.download("http://wap.campusapp.example/huilv_json.php");
		  						if(datastr.equalsIgnoreCase("")){
		  							outMessage("更新失败，请检查网络连接后重试。");
		  						}else{
		  							setHuilv("huilv",datastr);
		  							outMessage("汇率数据更新成功。");
		  						}
		  					}
		  				}.start();
		  			}        	
		        });
			}else if(urlnow.contains("haoma.html")||urlnow.contains("haomadetail.html")){
				topbtn.setText("搜索");
		        topbtn.setOnClickListener(new View.OnClickListener(){
		  			public void onClick(View arg0) {
		  				webView.loadUrl("file:///android_asset/haomasearch.html");
		  			}        	
		        });
			}else if(urlnow.contains("hotelinfo.html")){
				topbtn.setText("订单");
		        topbtn.setOnClickListener(new View.OnClickListener(){
		  			public void onClick(View arg0) {
		  				webView.loadUrl("file:///android_asset/vieworder.html");
		  			}        	
		        });
			}else if(urlnow.contains("plane.html")){
				topbtn.setText("电话");
		        topbtn.setOnClickListener(new View.OnClickListener(){
		  			public void onClick(View arg0) {
		  				planeOrder();
		  			}        	
		        });
			}else if(urlnow.contains("planenews.html")){
				topbtn.setText("切换");
		        topbtn.setOnClickListener(new View.OnClickListener(){
		  			public void onClick(View arg0) {
		  				DateInput("ch_planetime");
		  			}        	
		        });
			}else if(urlnow.contains("metro.html")){
				topbtn.setText("更新");
		        topbtn.setOnClickListener(new View.OnClickListener(){
		  			public void onClick(View arg0) {
		  				try{
		  					String[] selection=new String[]{"地铁数据库","地铁线路图"};

				            // Item 0 refreshes the metro database, and item 1 downloads the
				            // line-map image for the current metro city.
				            new AlertDialog.Builder(WebViewActivity.this).setTitle("选择更新内容")
				            .setItems(selection,new android.content.DialogInterface.OnClickListener(){
				            	public void onClick(DialogInterface dialoginterface, int i)
				            	{
				            		// The worker thread started below writes "downloading" through
				            		// this same editor and commits it itself.
				            		SharedPreferences bstshezhi=getSharedPreferences("bstshezhi",MODE_PRIVATE);
						            final SharedPreferences.Editor bstshezhieditor=bstshezhi.edit();
				            		// The city code comes from metrocitydata, as stored by
				            		// setMetroCity, and names the image file "<code>.jpg".
				            		String citycode=getMetroCity("code");
				            		if(i==0){
				            			new Thread(){
				            				public void run(){
				            					// updateif has three outcomes: 0 means offline, 1
				            					// means the server version differs from the local
				            					// one, and 10 means nothing to do. Only 1 starts a
				            					// download; the other two just show uptxt.
				            					int updateif=0;
				            					String uptxt="";
						            			String verserver=XytUtil.getServerDbver("metro");
				            			
								            	// Any metro_db_status other than "ok" means a
								            	// download was already started, so the version check
								            	// is skipped and the user is told to wait.
								            	if(XytUtil.getShareData("bstshezhi","metro_db_status","ok",WebViewActivity.this).equals("ok")){
								            		MetroUtil metroUtil=new MetroUtil(WebViewActivity.this);
											    	String verlocal=metroUtil.getDBVersion();
							            	
											    	if(verserver=="noweb"){
											    		updateif=0;
											    		uptxt="请先联网再更新数据。";
											    	}else if(!verserver.equalsIgnoreCase(verlocal)){
											    		updateif=1;
											    		uptxt="开始下载数据库";
											    	}else{
											    		updateif=10;
											    		uptxt="已经是最新版本了，不需要更新。";
											    	}
								            	}else{
								            		updateif=10;
								            		uptxt="正在下载数据库，请稍后再查询。";
								            	}
			
								            	if(updateif==1){
								            		// Setting the flag before the download starts makes
								            		// a second tap during the download report "in
								            		// progress" at the check above instead of starting
								            		// another one.
								            		bstshezhieditor.putString("metro_db_status","downloading");
								            		bstshezhieditor.commit();
								            		// Posting to metroDbHandler means the DownloadTask
								            		// is created and executed on the thread that owns
								            		// that Handler, which is the activity's main thread,
								            		// and not on this worker thread.
								            		metroDbHandler.sendMessage(new Message());
								            	}else{
								            		outMessage(uptxt);
								            	}
				            				}
				            			}.start();
				            		}else if(i==1){
				            			// For code X this fetches images/X.jpg into a file named
				            			// X.jpg, the same name metromap_display looks for.
				            			downloadDB("http://wap.campusapp.example/images/"+citycode+".jpg",citycode+".jpg");
				            		}
					            	bstshezhieditor.commit();
				            	}
				            	
				            }).show();	
		  				}catch(Exception e){
		  					e.printStackTrace();
		  				}
		  			}        	
		        });
			}else if(urlnow.contains("yuebao.html")){
				// The top button is hidden on this page, and a warning is shown when
				// XytUtil.Networkif reports 0.
				topbtn.setVisibility(View.GONE);
	      		if(XytUtil.Networkif(this)==0){
	    			outMessage("联网失败！");
	    		}
			}else{
				topbtn.setVisibility(View.GONE);
			}
		}
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	public void onResume(){
		super.onResume();
		// The express-delivery page refills its history dropdown (id kdhis_sel) every time the
		// screen returns to the front, so entries saved through kuaidiHis appear.
		if(urlnow.contains("kuaidi.html")){
			kuaidiHis_show("kdhis_sel");
		}
		MobclickAgent.onResume(this);
		// The WebView cache is cleared on every resume and on every pause (see onPause).
		webView.clearCache(true);
		System.gc();
	}
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
		webView.clearCache(true);
		System.gc();
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back;
		
	    // Returning true consumes the back key, so the activity only closes when back_do decides
	    // to finish.
	    if (keyCode == KeyEvent.KEYCODE_BACK){
	    	back=true;
	    	back_do();
	    }else{
	    	back=super.onKeyDown(keyCode, event);
	    }
	    return back; 
	}
	
	@JavascriptInterface
	public void back_do(){
		String wvurl="";
		// If getUrl throws, finish() is requested but wvurl stays "", so the code falls through to
		// the last branch, where the pattern finds nothing and goBack runs.
		try{
			wvurl=webView.getUrl();
		}catch(Exception e){
			finish();
		}
		
		if(wvurl==null){
			finish();
		}else if(wvurl.contains("lvyou.html")||wvurl.contains("metro.html")||wvurl.contains("plane.html")||wvurl.contains("planenews.html")||wvurl.contains("outplane.html")||wvurl.contains("hotel.html")||wvurl.contains("hotelinfo.html")||wvurl.contains("changtu.html")||wvurl.contains("cunkuan.html")||wvurl.contains("daikuan.html")||wvurl.contains("daxie.html")||wvurl.contains("tax.html")||wvurl.contains("huilv.html")||wvurl.contains("buycar.html")||wvurl.contains("identity.html")||wvurl.contains("phone.html")||wvurl.contains("postcode.html")||wvurl.contains("haoma.html")||wvurl.contains("chepai.html")||wvurl.contains("baikesearch.html")||wvurl.contains("baikefav.html")||wvurl.contains("dlh.html")||wvurl.contains("shopcate.html")||wvurl.contains("tmallbrand.html")||wvurl.contains("tuangou.html")||wvurl.contains("jiukuaijiu.html")||wvurl.contains("zhekou.html")||wvurl.contains("lv_intro.html")||wvurl.contains("lv_guide.html")||wvurl.contains("lv_spot.html")||wvurl.contains("lv_search.html")||wvurl.contains("myfav.html")||wvurl.contains("yuebao.html")){
			finish();
		}else if(wvurl.contains("lv_singlespot.html")||wvurl.contains("baikecate.html")||wvurl.contains("fangdai.html")||wvurl.contains("kuaidi.html")||wvurl.contains("planeinfo.html")||wvurl.contains("htmlinput.html")||wvurl.contains("hotelchose.html")||wvurl.contains("tiqian.html")){
			// These pages own their inner navigation, so the key is handed to their JavaScript
			// menu_goback() instead of changing the URL.
			webView.loadUrl("javascript:menu_goback();");
		}else if(wvurl.contains("lv_singlespot.html#")){
			webView.loadUrl("file:///android_asset/lv_singlespot.html");
		}else if(wvurl.contains("http://")||wvurl.contains("vieworder.html")){
			
			// Remote pages walk back through WebView history, and the screen closes once there is
			// no earlier entry.
			if(!webView.canGoBack()){
				finish();
			}else{
				webView.goBack();
			}
			
		}else{
			// group(1) is the run of word characters between a slash and the extension. For
			// ".../android_asset/metro_line.html" the first match found is "metro_line", which
			// maps to "metro" and loads BASEURL+"metro.html".
			Pattern patn=Pattern.compile("/((\\w)+).(html|php)");
	        Matcher matcher=patn.matcher(wvurl);
	        if(matcher.find()){
		        String keystr=matcher.group(1);	        
		        // Detail and list pages are reached from several parents, so they go back through
		        // history rather than through the fixed parent table.
		        if(keystr.contains("detail")||keystr.contains("tmalllist")||keystr.contains("brandlist")){
		        	webView.goBack();
		        }else{
		        	String upurl=BASEURL+urlnavigation.get(keystr)+".html";
		        	webView.loadUrl(upurl);
		        }
	        }else{
	        	webView.goBack();
	        }
		}
	}
	
	@JavascriptInterface
	public void outMessage(final String message){
		XytUtil.outMessage(message, WebViewActivity.this);
	}
	
	@JavascriptInterface
	public int Networkif(){
		// The value comes straight from XytUtil.Networkif; onCreate treats 0 as having no
		// connection.
		return XytUtil.Networkif(WebViewActivity.this);
	}
	
	/**
	 * 开始扫描
	 */
	@JavascriptInterface
	public void scanCode() {
		// Request code 0 is the one onActivityResult checks. The "from" extra tells
		// CaptureActivity that the express-delivery page started the scan.
		Intent intent = new Intent(this, CaptureActivity.class);
		intent.putExtra("from", "kuaidi");
		startActivityForResult(intent, 0);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 0) { // 扫描结果回调
			if (resultCode == RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT"); // 获取扫描结果
				String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
				// jsString turns the scanned text into an escaped single-quoted literal, so quotes
				// or backslashes in the code cannot end the JavaScript string early.
				webView.loadUrl("javascript:document.getElementById('kdnumber').value="+jsString(contents)+";");
				Toast.makeText(getApplicationContext(), contents, Toast.LENGTH_SHORT).show();
			} else if (resultCode == RESULT_CANCELED) {	// 取消扫描时清空单号
				// A cancelled scan empties the tracking-number field instead of leaving old input
				// in it.
				webView.loadUrl("javascript:document.getElementById('kdnumber').value='';");
			}
		}
	}
	
	private static String jsString(String value){
		String s=String.valueOf(value);
		// The capacity covers the text plus the two quotes; every escaped character adds five more
		// characters beyond that.
		StringBuilder sb=new StringBuilder(s.length()+2);
		sb.append('\'');
		for(int i=0;i<s.length();i++){
			char c=s.charAt(i);
			if((c>='a'&&c<='z')||(c>='A'&&c<='Z')||(c>='0'&&c<='9')){
				sb.append(c);
			}else{
				sb.append(String.format("\\u%04x",(int)c));
			}
		}
		sb.append('\'');
		return sb.toString();
	}
	
	@JavascriptInterface
	public void kuaidiHis(String v_his){
		SharedPreferences youhukdhis=getSharedPreferences("youhukdhis",MODE_PRIVATE);
		String hisold=youhukdhis.getString("kdhis_data","");
				
		if(!XytUtil.hisExist(v_his, hisold)){
			SharedPreferences.Editor youhukdhiseditor=youhukdhis.edit();
			if(hisold.equalsIgnoreCase("")){
				youhukdhiseditor.putString("kdhis_data", v_his);
			}else{
				youhukdhiseditor.putString("kdhis_data",v_his+","+hisold);
			}
			youhukdhiseditor.commit();
		}
	}
	
	@JavascriptInterface
	public void kuaidiHis_show(String id){
		String kdhisdata=getSharedPreferences("youhukdhis",MODE_PRIVATE).getString("kdhis_data","");
				
		// An empty history splits into one "" element, which fails the pattern below and adds no
		// option, leaving only the placeholder option.
		String[] kdhisarr=kdhisdata.split(",");
		String option="<option value=''>请选择</option>";
		for(int i=0;i<kdhisarr.length;i++){
			// Entries must look like "x - y - z". The option's value keeps the whole entry, but
			// its label shows only the first two parts: "A - 123 - note" is labelled "A - 123".
			// Because the groups are greedy, any extra " - " pieces end up in the first group.
			Pattern p=Pattern.compile("(.*) - (.*) - (.*)");
	        Matcher m=p.matcher(kdhisarr[i]);
	        
	        if(m.find()){
	        	option+="<option value='"+kdhisarr[i]+"'>"+m.group(1)+" - "+m.group(2)+"</option>";
	        }
		}
		// The options are assigned as innerHTML inside a double-quoted JavaScript string, so the
		// stored entries are placed into the script text unchanged.
		webView.loadUrl("javascript:document.getElementById('"+id+"').innerHTML=\""+option+"\"");
	}
	
	//酒店详细地址地图显示
	@JavascriptInterface
	public void getHotelLocation(String name,float lng,float lat){
		// The coordinates travel as float extras, together with the place name, to MapResult.
		Intent intent=new Intent();
		intent.putExtra("lat",lat);
		intent.putExtra("lng",lng);
		intent.putExtra("name",name);
		intent.setClass(getApplicationContext(), MapResult.class);
		startActivity(intent);
		
	}
	
	@JavascriptInterface
	public void setMetroCity(String city,String code){
		SharedPreferences metrocitydata=getSharedPreferences("metrocitydata",MODE_PRIVATE);
		SharedPreferences.Editor metrocityeditor=metrocitydata.edit();
		metrocityeditor.putString("metrocity", city);
		metrocityeditor.putString("metrocode", code);
		metrocityeditor.commit();
	}
		
	@JavascriptInterface
	public String getMetroCity(String type){
		SharedPreferences metrocitydata=getSharedPreferences("metrocitydata",MODE_PRIVATE);
		
		String metrocity=metrocitydata.getString("metrocity", "");
		String metrocode=metrocitydata.getString("metrocode", "");
		
		String back=metrocity;
		if(!type.equalsIgnoreCase("city")){
			back=metrocode;
		}
		return back;
	}
	@JavascriptInterface
	public String getMetroDbStatus(){
		SharedPreferences bstshezhi=getSharedPreferences("bstshezhi",MODE_PRIVATE);
		// A status that was never written reads as "ok", so a fresh install looks idle, not
		// downloading.
		return bstshezhi.getString("metro_db_status", "ok");
	}
	
	@JavascriptInterface
	public void getLineByCity(String city){
		String result="";
		
		// Each metro query opens a new MetroUtil. The result, which is HTML or the
		// missing-database notice, replaces the content of the element with id searchresult.
		MetroUtil metroUtil=new MetroUtil(this);
		
		if(!metroUtil.dbExist()){
			result="地铁数据库不存在!请在设置中更新数据。";
		}else{
			result=metroUtil.getCityLines(city);
		}
		webView.loadUrl("javascript:document.getElementById('searchresult').innerHTML=\""+result+"\"");
	}
	
	@JavascriptInterface
	public void getLineInfo(String lid){
		
		String result="";
		
		MetroUtil metroUtil=new MetroUtil(this);
		if(!metroUtil.dbExist()){
			result="地铁数据库不存在!请在设置中更新数据。";
		}else{
			result=metroUtil.getLineInfo(lid);
		}
		webView.loadUrl("javascript:document.getElementById('searchresult').innerHTML=\""+result+"\"");
	}
	
	@JavascriptInterface
	public void getStationInfo(String sid,String cityid){
		String result="";
		
		MetroUtil metroUtil=new MetroUtil(this);
		if(!metroUtil.dbExist()){
			result="地铁数据库不存在!请在设置中更新数据。";
		}else{
			result=metroUtil.getStationInfo(sid,cityid);
		}
		webView.loadUrl("javascript:document.getElementById('searchresult').innerHTML=\""+result+"\"");
	}
	
	@JavascriptInterface
	public void setLineOption(String cityid,String id){
		
		String result="";

		MetroUtil metroUtil=new MetroUtil(this);
		// When the database is missing, result stays "", so the target select is emptied rather
		// than showing a notice.
		if(!metroUtil.dbExist()){
		}else{
			result=metroUtil.getLineOption(cityid);
		}
		webView.loadUrl("javascript:document.getElementById('"+id+"').innerHTML=\""+result+"\"");
	}
	
	@JavascriptInterface
	public void setStationOption(String lineid,String id){
		String result="";
		
		MetroUtil metroUtil=new MetroUtil(this);
		if(!metroUtil.dbExist()){
		}else{
			result=metroUtil.getStationOption(lineid);
		}
		webView.loadUrl("javascript:document.getElementById('"+id+"').innerHTML=\""+result+"\"");		
	}
	
	@JavascriptInterface
	public void getHcResult(String qid,String qname,String zid,String zname){
		String result="";
		MetroUtil metroUtil=new MetroUtil(this);
		// As with the option setters, a missing database clears hcresult instead of showing a
		// message.
		if(!metroUtil.dbExist()){
		}else{
			result=metroUtil.getHuanCheng(qid, qname, zid,zname);
		}
		webView.loadUrl("javascript:document.getElementById('hcresult').innerHTML=\""+result+"\"");
	}
	
	@JavascriptInterface
	public void metromap_display(final String cityCode){
		// The path is built from the same "<code>.jpg" name that downloadDB uses, so an image
		// fetched through the metro update menu is found here.
		final String imageUrl=XytUtil.getDBPath(cityCode+".jpg");
		File file=new File(imageUrl);
		if(file.exists()){
			Intent intent=new Intent();
			intent.putExtra("imgurl", imageUrl);
			intent.setClass(WebViewActivity.this, BigImageShow.class);
			startActivity(intent);
		}else{
			final String alerttxt="地铁线路图不存在或已更新，请先下载（点击确定直接开始下载）。";
			
			if(!isFinishing()){
				new AlertDialog.Builder(WebViewActivity.this).setTitle("友情提示").setMessage(alerttxt).setPositiveButton("确认",new android.content.DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialoginterface, int i)
					{
				          final ProgressDialog pDownloadDlg=new ProgressDialog(WebViewActivity.this);
				          final Thread downloadThread=new Thread(){
				              public void run(){
				                  	// The download runs on its own thread. On success,
				                  	// metroHandler receives the local image path in msg.obj and
				                  	// opens it in BigImageShow.
				                  	boolean done=XytUtil.donloadDB("http://wap.campusapp.example/images/"+cityCode+".jpg",cityCode+".jpg");
				                	  
									Message msg=new Message();
							    	// The outcome is only reported while the progress dialog is
							    	// still showing; if the dialog has already gone, neither the
							    	// image screen nor the failure message appears.
							    	if(pDownloadDlg != null && pDownloadDlg.isShowing()){								
									    	pDownloadDlg.dismiss();
											msg.obj=imageUrl;
											if(done)
												metroHandler.sendMessage(msg);
											else
												outMessage("下载失败，请检查网络连接后重试。");
									}
				              }
				          };
				          getResources();
				          pDownloadDlg.setMessage("正在下载");
				          pDownloadDlg.show(); //显示进度条  
				          downloadThread.start();
					}
				    
				}).setNegativeButton("取消",null).show();
			}
		}
	}
	
	@JavascriptInterface
	public void jdTelOrder(){
		// ACTION_DIAL only fills in the dialer with the number; the user still has to place the
		// call.
		Intent intent=new Intent();
		Uri uri=Uri.parse("tel:"+"4007777777");
		intent.setAction("android.intent.action.DIAL");
		intent.setData(uri);
		startActivity(intent);
	}
	
	@JavascriptInterface
	public void goTuangou(String city,String cate){
		XytUtil.goTuangou(city, cate, WebViewActivity.this);
	}
	
	@JavascriptInterface
	public void CheckMetrodb(){
		String alerttxt="";
		int alertif=0;
	    String filename=XytUtil.getDBPath("metro.db");
    	if(!XytUtil.fileIsExists(filename)){
			alertif=1;
    		alerttxt="首次使用前请先下载数据库。\n（点击确定直接下载，推荐您在Wifi环境下进行）";
    	}else{     
			String verserver=XytUtil.getServerDbver("metro");
	    	MetroUtil metroUtil=new MetroUtil(this);
	    	String verlocal=metroUtil.getDBVersion();
	    	
	    	if(verserver=="noweb"){
	    		alertif=0;
	    	}else if(verlocal.equalsIgnoreCase("error")){
	    		alertif=1;
	    		alerttxt="地铁数据库出错，请您更新数据库后再尝试查询。\n（点击确定直接下载，推荐您在Wifi环境下进行）";
	    	}else if(!verserver.equalsIgnoreCase(verlocal)){
	    		alertif=2;
	    		alerttxt="地铁数据库有新的版本，建议您在设置中进行更新。";
	    	}
    	}
    	
    	
    	
    	if(alertif==1){
    		if(!isFinishing()){
				new AlertDialog.Builder(WebViewActivity.this).setTitle("友情提示").setMessage(alerttxt).setPositiveButton("确认",new android.content.DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialoginterface, int i)
					{
		            	SharedPreferences bstshezhi=getSharedPreferences("bstshezhi",MODE_PRIVATE);
			            SharedPreferences.Editor bstshezhieditor=bstshezhi.edit();
		            	// This sets the same "downloading" flag the update menu checks, so
		            	// starting a download here also blocks a second one from that menu.
		            	bstshezhieditor.putString("metro_db_status","downloading");
		            	bstshezhieditor.commit();
		            	// DownloadTask receives the notification id, its title, and the preference
		            	// key it tracks for this download.
		            	DownloadTask newdownload=new DownloadTask(NOTIFICATION_ID,getApplicationContext(),"地铁数据库下载","metro_db_status");
						newdownload.execute(new String[] { "http://wap.campusapp.example/metro/metro.zip", "metro.zip" });
					}
				}).setNegativeButton("取消",null).show();
    		}
    	}else if(alertif==2){
    		Toast.makeText(WebViewActivity.this,alerttxt , Toast.LENGTH_SHORT).show();
    	} 	
	}
	
	/**
	 * msg.obj carries the local image path set in metromap_display; an empty path only produces
	 * the success toast.
	 */
	private Handler metroHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			Toast.makeText(WebViewActivity.this,"下载成功。",Toast.LENGTH_SHORT).show();
			String fileurl=msg.obj.toString();
			if(!fileurl.equalsIgnoreCase("")){
		        Intent intent=new Intent();
		        intent.putExtra("imgurl", fileurl);
				intent.setClass(WebViewActivity.this, BigImageShow.class);
				startActivity(intent);				
			}
		}
	};
	
	/**
	 * The message contents are ignored; a message only means "start the metro.zip download" on
	 * this Handler's thread.
	 */
	private Handler metroDbHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			DownloadTask newdownload=new DownloadTask(NOTIFICATION_ID,getApplicationContext(),"地铁数据库下载","metro_db_status");
			newdownload.execute(new String[] { "http://wap.campusapp.example/metro/metro.zip", "metro.zip" });
		}
	};
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			Toast.makeText(WebViewActivity.this,"下载成功。",Toast.LENGTH_SHORT).show();
		}
	};
	
	@JavascriptInterface
	public void SetMetroCityShow(String id1,String id2,String codenow,String namenow){
		String result=new MetroUtil(this).getCity(codenow,namenow,"option");
		
		Pattern p=Pattern.compile("(.*)__(.*)");
        Matcher m=p.matcher(result);
        
        if(m.find()){
        	String firstname=m.group(1);
        	String option=m.group(2);
        	if(!(firstname.equalsIgnoreCase("")||option.equalsIgnoreCase(""))){
    			webView.loadUrl("javascript:document.getElementById('"+id1+"').innerHTML=\""+firstname+"\"");
    			webView.loadUrl("javascript:document.getElementById('"+id2+"').innerHTML=\""+option+"\"");
        	}
        }
	}
	
	@JavascriptInterface
	public void DateInput(final String id){
        Calendar calendar = Calendar.getInstance();
        final String pattern = "00" ;               
        final DecimalFormat df = new DecimalFormat(pattern);  
        if(!isFinishing()){
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker datePicker, int year,
                        int month, int dayOfMonth) {
                    String datein=year+"-"+df.format(month+1)+"-"+df.format(dayOfMonth);
                    
                    Message msg=new Message();
                    // The target id and the date travel as "id__date". inHandler splits them at
                    // the last "__", which always falls just before the date.
                    msg.obj=id+"__"+datein;
                    inHandler.sendMessage(msg);
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)).show();
        }
	}
	
	private Handler inHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
	        // ch_planetime and yue_date hand the date to page functions. Any other id gets the
	        // date itself, plus "<id>_show" and "<id>_plshow" elements filled with short forms
	        // that include the weekday.
	        String id_datein=(String)msg.obj;
	        String id="",datein="";
	        Pattern p=Pattern.compile("(.*)__(.*)");
	        Matcher m=p.matcher(id_datein);
	        if(m.find()){
	        	id=m.group(1);
	        	datein=m.group(2);
	        }
	        if(id.equalsIgnoreCase("ch_planetime")){
	        	webView.loadUrl("javascript:ch_time_do(\""+datein+"\")");
	        }else if(id.equalsIgnoreCase("yue_date")){
	        	webView.loadUrl("javascript:date_ch(\""+datein+"\")");
	        }else{
		        webView.loadUrl("javascript:document.getElementById('"+id+"').innerHTML=\""+datein+"\"");
				String[] dayNames={"星期日","星期一","星期二","星期三","星期四","星期五","星期六",};
				SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd");
				Calendar calendar=Calendar.getInstance();
				
				Date date = new Date();
				try {
					// If parsing fails, date keeps its initial value of now, so the weekday shown
					// is today's.
					date=sdfInput.parse(datein);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				calendar.setTime(date);
				// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); subtracting 1 indexes
				// dayNames, which starts with Sunday.
				int dayOfWeek = Math.max(0,calendar.get(Calendar.DAY_OF_WEEK)-1);
				
		        // substring(5) drops "yyyy-", so "Y-03-05" is shown as "03-05" above the weekday
		        // name.
		        webView.loadUrl("javascript:document.getElementById('"+id+"_show').innerHTML=\""+datein.substring(5)+"<br>"+dayNames[dayOfWeek]+"\"");
		        
				// parseInt drops the month's leading zero, but the day keeps its padding:
				// "Y-03-05" becomes "3月05日" followed by the weekday.
				webView.loadUrl("javascript:document.getElementById('"+id+"_plshow').innerHTML=\""+Integer.parseInt(datein.substring(5,7))+"月"+datein.substring(8)+"日　"+dayNames[dayOfWeek]+"\"");
	        }
		}
	};
	
	@JavascriptInterface
	public String getDate(int n){
		return XytUtil.getDate(n,"");
	}
	
	@JavascriptInterface
	public void saveJdorder(String hotel,String room,String orderid,String time){
		String orderdatain=hotel+"_"+room+"_"+orderid+"_"+time;
		SharedPreferences bstjdorderdata=getSharedPreferences("bstjdorderdata",MODE_PRIVATE);
		
		String bstjdorder=bstjdorderdata.getString("bstjdorder", "");
		
		if(!XytUtil.hisExist(orderdatain, bstjdorder)){
			SharedPreferences.Editor bstjdordereditor=bstjdorderdata.edit();
			if(bstjdorder.equalsIgnoreCase("")){
				bstjdordereditor.putString("bstjdorder",orderdatain);
			}else{
				bstjdordereditor.putString("bstjdorder",orderdatain+","+bstjdorder);
			}
			bstjdordereditor.commit();
		}
	}
	
	@JavascriptInterface
	public void saveMobile(String mobile){
		// The mobile number is stored and sent to the server only when none is stored yet; once it
		// is set, later calls change nothing.
		String mold=XytUtil.getShareData("bstuserdata","bstuser_mobile","",this);
		String bstuser_id=XytUtil.getShareData("bstuserdata","bstuser_id","",this);
		
		if((mold.equalsIgnoreCase("")||mold==null)){
			XytUtil.setShareData("bstuserdata","bstuser_mobile",mobile,this);
			HttpDownloader.download("http://wap.campusapp.example/fanli/update-user.php?uid="+bstuser_id+"&mobile="+mobile);
		}
	}
	
	@JavascriptInterface
	public void showJdorder(){
		// Builds one <dl> block per saved hotel order, newest first, and writes the result into
		// the element with id jdorder.
		String bstjdorder=getSharedPreferences("bstjdorderdata",MODE_PRIVATE).getString("bstjdorder", "");
		
		String h="";
		if(bstjdorder.equalsIgnoreCase("")){
			h+="暂无订单信息。";
		}else{
			String[] bstjdorderarr=bstjdorder.split(",");
			
			int n=1;
			for(int i=0;i<bstjdorderarr.length;i++){
				// Greedy groups send any extra underscores into the hotel field: "H_x_R_9_T"
				// yields hotel "H_x", room "R", order "9", time "T". An entry with fewer than
				// three underscores leaves every field empty.
				Pattern p=Pattern.compile("(.*)_(.*)_(.*)_(.*)");
		        Matcher m=p.matcher(bstjdorderarr[i]);
		        String hotel="",room="",orderid="",time="";
		        if(m.find()){
		        	hotel=m.group(1);
		        	room=m.group(2);
		        	orderid=m.group(3);
		        	time=m.group(4);
		        }
		        
		        // n starts at 1, so odd rows carry no class and even rows get class bgdiff.
		        String s=(n%2==1)?"":" class='bgdiff'";
		        
				// The Java text \\\" becomes \" in the script, which the outer double-quoted
				// JavaScript string in turn reads as a plain " inside the onclick handler.
				h+="<dl"+s+"><dt>订单号:"+orderid+" <span>["+time+"]</span><div>酒店房间："+hotel+"　"+room+"</div></dt>"
						+ "<dd id='d_"+orderid+"'><a href='#' onclick='getordershow(\\\""+orderid+"\\\");return false;'>查看详细</a></dd>"
				+"</dl>";
				n++;
			}
		}
		webView.loadUrl("javascript:document.getElementById('jdorder').innerHTML=\""+h+"\"");		
	}
	
	@JavascriptInterface
	public String getCurrentCity(){
		
		return XytUtil.getCurrentCity(this);
		
	}
	
	@JavascriptInterface
	public String getShareData(String sharedpreferences,String key,String default_v){
		return XytUtil.getShareData(sharedpreferences,key,default_v,this);
	}
	
	@JavascriptInterface
	public void setShareData(String sharedpreferences,String key,String value){
		XytUtil.setShareData(sharedpreferences,key,value,this);
	}
	
	@JavascriptInterface
	public void getAirOutCity(String leave,String arrive){
		busUtils = new BusUtils(getBaseContext(),"newbst.db");
		String leavestr=busUtils.getAirout(leave);
		final String arrivestr=busUtils.getAirout(arrive);		
		
		String leavecode = "",arrivecode="";
		
		if(leavestr.equalsIgnoreCase("")||arrivestr.equalsIgnoreCase("")){		
			webView.loadUrl("javascript:airout_go(\""+leavecode+"\",\""+arrivecode+"\")");
		}else{
			String[] leavearr=leavestr.split(",");
			String[] arrivearr=arrivestr.split(",");
			if(leavearr.length==1&&arrivearr.length==1){
				leavecode=leavearr[0].split("_")[2];
				arrivecode=arrivearr[0].split("_")[2];
				webView.loadUrl("javascript:airout_go(\""+leavecode+"\",\""+arrivecode+"\")");
			}else if(leavearr.length>1&&arrivearr.length>1){
				String leavecityarr[]=new String[leavearr.length];
				final String leavecodearr[]=new String[leavearr.length];
				for(int i=0;i<leavearr.length;i++){
					String[] leavenow=leavearr[i].split("_");
					leavecityarr[i]=leavenow[0]+"("+leavenow[1]+")";
					leavecodearr[i]=leavenow[2];
				}
	
				if(!isFinishing()){
					new AlertDialog.Builder(WebViewActivity.this).setTitle("选择起点")
					.setItems(leavecityarr,new android.content.DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialoginterface, int i)
						{
							Message msg=new Message();
							// The raw arrival list goes along after the "[]" separator so
							// airoutHandler can build the second chooser from it.
							msg.obj=leavecodearr[i]+"[]"+arrivestr;
							airoutHandler.sendMessage(msg);
						}					    
					}).show();
				}
			}else if(leavearr.length==1){
				final String leavecodennow=leavearr[0].split("_")[2];
				String arrivecityarr[]=new String[arrivearr.length];
				final String arrivecodearr[]=new String[arrivearr.length];
				for(int i=0;i<arrivearr.length;i++){
					String[] arrivenow=arrivearr[i].split("_");
					arrivecityarr[i]=arrivenow[0]+"("+arrivenow[1]+")";
					arrivecodearr[i]=arrivenow[2];
				}
				
				if(!isFinishing()){
					new AlertDialog.Builder(WebViewActivity.this).setTitle("选择终点")
					.setItems(arrivecityarr,new android.content.DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialoginterface, int i)
						{
							Message msg=new Message();
							// The two codes are joined with "-", which airoutHandler_do splits on,
							// so a code must not itself contain "-".
							msg.obj=leavecodennow+"-"+arrivecodearr[i];
							airoutHandler_do.sendMessage(msg);
						}					    
					}).show();
				}
			}else if(arrivearr.length==1){
				final String arrivecodenow=arrivearr[0].split("_")[2];
				
				String leavecityarr[]=new String[leavearr.length];
				final String leavecodearr[]=new String[leavearr.length];
				for(int i=0;i<leavearr.length;i++){
					String[] leavenow=leavearr[i].split("_");
					leavecityarr[i]=leavenow[0]+"("+leavenow[1]+")";
					leavecodearr[i]=leavenow[2];
				}
				
				if(!isFinishing()){
					new AlertDialog.Builder(WebViewActivity.this).setTitle("选择起点")
					.setItems(leavecityarr,new android.content.DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialoginterface, int i)
						{
							Message msg=new Message();
							msg.obj=leavecodearr[i]+"-"+arrivecodenow;
							airoutHandler_do.sendMessage(msg);
						}					    
					}).show();
				}

			}
		}
	}
	
	private Handler airoutHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String id_datein=(String)msg.obj;
			
			// 消息格式：起点代码[]终点列表
			final String leavecodennow=id_datein.split("\\[\\]")[0];
			// "[]" is a regex metacharacter pair, hence the escaping; the part after it is the
			// comma list taken unchanged from BusUtils.getAirout.
			String[] arrivearr=id_datein.split("\\[\\]")[1].split(",");
			
			String arrivecityarr[]=new String[arrivearr.length];
			final String arrivecodearr[]=new String[arrivearr.length];
			for(int i=0;i<arrivearr.length;i++){
				String[] arrivenow=arrivearr[i].split("_");
				arrivecityarr[i]=arrivenow[0]+"("+arrivenow[1]+")";
				arrivecodearr[i]=arrivenow[2];
			}
			
			if(!isFinishing()){
				new AlertDialog.Builder(WebViewActivity.this).setTitle("选择终点")
				.setItems(arrivecityarr,new android.content.DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialoginterface, int i)
					{
						Message msg=new Message();
						msg.obj=leavecodennow+"-"+arrivecodearr[i];
						airoutHandler_do.sendMessage(msg);
					}					    
				}).show();
			}
		}
	};
	
	private Handler airoutHandler_do = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String id_datein=(String)msg.obj;
			// Splits the "leave-arrive" string built by the chooser dialogs and passes both codes
			// to the page's airout_go.
			String leavecodennow=id_datein.split("-")[0];
			String arrivecodenow=id_datein.split("-")[1];
			webView.loadUrl("javascript:airout_go(\""+leavecodennow+"\",\""+arrivecodenow+"\")");
		}
	};
	
	@JavascriptInterface
	public String getChangtuUrl(String leave,String arrive){
		busUtils = new BusUtils(getBaseContext(),"newbst.db");
		// Both city names are turned into codes by BusUtils, and the codes are inserted into the
		// query string exactly as returned.
		String leavecode=busUtils.getChcitycode(leave);
		String arrivecode=busUtils.getChcitycode(arrive);
		
		String changtuurl="http://wap.campusapp.example/getchangtu.php?chufa="+leavecode+"&dest="+arrivecode;
		
		return changtuurl;
	}
	
	@JavascriptInterface
	public void changtuHis(String v_his){
		SharedPreferences youhuchhis=getSharedPreferences("youhu_changtuhis",MODE_PRIVATE);
		String hisold=youhuchhis.getString("changtuhis_data","");
		if(!XytUtil.hisExist(v_his, hisold)){
			SharedPreferences.Editor youhuchhiseditor=youhuchhis.edit();
			if(hisold.equalsIgnoreCase("")){
				youhuchhiseditor.putString("changtuhis_data", v_his);
			}else{
				youhuchhiseditor.putString("changtuhis_data",v_his+","+hisold);
			}
			youhuchhiseditor.commit();
		}
	}
	
	@JavascriptInterface
	public void changtuHis_show(String id){
		String changtuhis=getSharedPreferences("youhu_changtuhis",MODE_PRIVATE).getString("changtuhis_data","");
		
		// The delete_his option always comes first; each saved entry then serves as both the value
		// and the label of its own option.
		String option="<option value='delete_his'>= 删除历史 =</option>";
		
		if(changtuhis!=""){
			String[] changtuhisarr=changtuhis.split(",");
			for(int i=0;i<changtuhisarr.length;i++){
				option+="<option value='"+changtuhisarr[i]+"'>"+changtuhisarr[i]+"</option>";
			}
		}	         
		webView.loadUrl("javascript:document.getElementById('"+id+"').innerHTML=\""+option+"\"");
	}
	
	@JavascriptInterface
	public void deleteHis(String type,String name){
		Intent intent=new Intent();
		intent.putExtra("historyType", type);
		intent.putExtra("historyName", name);
		intent.setClass(WebViewActivity.this, DeleteHistory.class);
		startActivity(intent);
	}
	
	@JavascriptInterface
	public void hotelTelephone(String tel){
		// Full-width commas are turned into ASCII ones before splitting. A single number is
		// dialled directly and several numbers open a chooser. An empty string still counts as one
		// element, which opens the dialer with no number.
		final String[] telarr=tel.replace("，", ",").split(",");
		final Intent intent=new Intent();
		if(telarr.length==1){
			Uri uri=Uri.parse("tel:"+telarr[0]);
			intent.setAction("android.intent.action.DIAL");
			intent.setData(uri);
			startActivity(intent);
		}else if(!isFinishing()){
			new AlertDialog.Builder(WebViewActivity.this).setTitle("选择要拨打的电话")
			.setItems(telarr,new android.content.DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialoginterface, int i)
				{
					Uri uri=Uri.parse("tel:"+telarr[i]);
					// The Intent built above is reused, with the tapped number set as its data.
					intent.setAction("android.intent.action.DIAL");
					intent.setData(uri);
					startActivity(intent);
				}					    
			}).show();
		}
	}
	
	@JavascriptInterface
	public void pageGo(String url,String id){
		XytUtil.pageGo(url, id, this);
	}

	@JavascriptInterface
	public void pageGoGuang(String itemid,String price){
			Intent intent=new Intent();
			intent.putExtra("id", itemid);
			intent.putExtra("dprice", price);
			intent.setClass(WebViewActivity.this, GuangDetailPage.class);
			startActivity(intent);
	}

	@JavascriptInterface
	public void goWebPage(String url,String id,String title){
		Intent intent=new Intent();
		intent.putExtra("url", url.contains("http://")?url:BASEURL+url);
		intent.putExtra("menupage", id);
		intent.putExtra("title", title);
		intent.setClass(WebViewActivity.this, WebViewActivity.class);
		startActivity(intent);
	}
	
	@JavascriptInterface
	public void lv_MoreInfo(String name){
	}
	
	@JavascriptInterface
	public void goPlane(String url){
	}
	
	@JavascriptInterface
	public void planeOrder(){
		try{
			// Each entry is "label number" separated by one space, and index 1 of the split is
			// dialled, so a label must not contain a space.
			final String[] selection=new String[]{"携程 4008206666","艺龙 4006661166","吉祥 4007006000","黄金假日 4006109990","芒果网 4006640066"};

            if(!isFinishing()){
            	new AlertDialog.Builder(WebViewActivity.this).setTitle("选择订票电话")
    			.setItems(selection,new android.content.DialogInterface.OnClickListener(){
    				public void onClick(DialogInterface dialoginterface, int i)
    				{
    					String [] numnow= selection[i].split(" ");
    					Intent intent=new Intent();
				        Uri uri=Uri.parse("tel:"+numnow[1]);
						intent.setAction("android.intent.action.DIAL");
						intent.setData(uri);
						startActivity(intent);
    				}					    
    			}).show();
            }
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void setPlaneStype(){
		try{
			final String[] selection=new String[]{"预订查询","普通查询"};
			// The stored choice is an index kept as text; "0" preselects the first item. A
			// non-numeric stored value makes parseInt throw, which the empty catch absorbs, so no
			// dialog appears.
			int typenow=Integer.parseInt(getShareData("bstchuxingdata", "plane_stype", "0"));
			
			if(!isFinishing()){
				new AlertDialog.Builder(WebViewActivity.this).setTitle("选择查询方式")  
				.setSingleChoiceItems(selection, typenow, new android.content.DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int which) {  
						// The index is saved first, then the chosen label is posted to
						// PlaneStype_do, which writes it into the element with id ptype_show.
						setShareData("bstchuxingdata", "plane_stype", which+"");
						Message msg=new Message();
						msg.obj=selection[which];
						PlaneStype_do.sendMessage(msg);
					    dialog.dismiss();  
					}  
				}).show();
			}
		}catch(Exception e){
			
		}
		
	}
	
	private Handler PlaneStype_do = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String data=(String)msg.obj;
			webView.loadUrl("javascript:document.getElementById('ptype_show').innerHTML=\""+data+"\"");
		}
	};
	
	@JavascriptInterface
	public void sendStatistics(String eventId){
		// The page's event id is passed unchanged to MobclickAgent.onEvent.
		MobclickAgent.onEvent(this, eventId);
	}
	
	@JavascriptInterface
	public String baikeFavList(){
		String h="";
		
		SharedPreferences youhubaikefav=getSharedPreferences("youhubaikefav",MODE_PRIVATE);
		String bkfav_idlist=youhubaikefav.getString("bkfav_idlist","");
		
		if(bkfav_idlist!=""){
			String[] bkfav_idarr=bkfav_idlist.split(",");
			for(int i=0;i<bkfav_idarr.length;i++){
				String title=youhubaikefav.getString("bkfav_t_"+bkfav_idarr[i],"");
				h+="<tr><td><a href='' onclick=\"goinfo('"+bkfav_idarr[i]+"');return false;\" >"+title+"</a></td></tr>";
			}
		}else{
			h+="<tr><td class='favnone'>您还没有收藏任何文章。</td></tr>";
		}
		return h;		
	}
	@JavascriptInterface
	public int baikeFavPos(String id){
		SharedPreferences youhubaikefav=getSharedPreferences("youhubaikefav",MODE_PRIVATE);
		String fav=youhubaikefav.getString("bkfav_idlist","");
		String[] bkfav_idarr=fav.split(",");
		int idpos=XytUtil.inArray(id, bkfav_idarr);
		
		return idpos;
	}
	
	@JavascriptInterface
	public String getCurrentBaikecate(){
		return baikecate;
	}
	
	@JavascriptInterface
	public String getCurrentShopkeyword(){
		return shopkeyword;
	}
	
	@JavascriptInterface
	public void goBaikeInfo(String id,String cate,String type){
		
	}
	
	@JavascriptInterface
	public void exitWebView(){
		super.finish();
	}
	
	@JavascriptInterface
	public String getTaobaoFav(){
		String back="";
		String idlist=XytUtil.getShareData("youhushopfav", "tbfav_idlist", "", this); 
		String[] favarr=idlist.equals("")?new String[0]:idlist.split(",");
		
		if(favarr.length>0){
			for(int i=0;i<favarr.length;i++){
				String item=favarr[i];
				item+=","+XytUtil.getShareData("youhushopfav", "tbfav_t_"+favarr[i], "", this);
				item+=","+XytUtil.getShareData("youhushopfav", "tbfav_p_"+favarr[i], "", this);
				item+=","+XytUtil.getShareData("youhushopfav", "tbfav_u_"+favarr[i], "", this);
				back+=(!back.equalsIgnoreCase(""))?"---"+item:item;
			}
			return back;			
		}else{
			return back;
		}
	}
	
	@JavascriptInterface
	public void go_Share(String url,String id,String title,String pic){
		Intent intent=new Intent();
		intent.putExtra("url", url);
		intent.putExtra("id", id);
		intent.putExtra("pic", pic);
		intent.putExtra("title", title);
		intent.setClass(WebViewActivity.this, ShopDetail.class);
		startActivity(intent);
	}
	
	@JavascriptInterface
	public void shop_Detail(String url,String id,String pic,String title,String dprice,String zhekou,String price,String num,String credit,String backpoint){
		Intent intent=new Intent();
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
		intent.setClass(WebViewActivity.this, ShopDetailPage.class);
		startActivity(intent);		
	}
	
	@JavascriptInterface
	public String getUserDetail(String type){
		SharedPreferences bstuserdata=getSharedPreferences("bstuserdata",MODE_PRIVATE);
		String back=(type.equalsIgnoreCase("id")||type.equalsIgnoreCase("tid"))?
				bstuserdata.getString("bstuser_"+type, "0"):
				bstuserdata.getString("bstuser_"+type, "");
		
		return back;
	}

	@JavascriptInterface
	public void setHuilv(String key,String value){
		SharedPreferences bstfinancedata=getSharedPreferences("bstfinancedata",MODE_PRIVATE);
		SharedPreferences.Editor bstfinancedataditor=bstfinancedata.edit();
		bstfinancedataditor.putString(key, value);
		bstfinancedataditor.commit();
	}
	@JavascriptInterface
	public String getHuilv(String key){
		SharedPreferences bstfinancedata=getSharedPreferences("bstfinancedata",MODE_PRIVATE);
		return bstfinancedata.getString(key, "");
	}
	
	@JavascriptInterface
	public void downloadDB(final String url,final String db){
        final ProgressDialog pDownloadDlg=new ProgressDialog(WebViewActivity.this);
        
        final Thread downloadThread=new Thread(){
	        public void run(){
	      	  	boolean done=XytUtil.donloadDB(url,db);
	            Message msg=new Message();
	            if(pDownloadDlg != null && pDownloadDlg.isShowing()){								
        	    	pDownloadDlg.dismiss();
        			if(done)
        				downHandler.sendMessage(msg);
        			else
        				outMessage("下载失败，请检查网络连接后重试。");
                }
          }
        };
        pDownloadDlg.setMessage("正在下载");
        pDownloadDlg.show(); //显示进度条  
        downloadThread.start();
	}
	
	private Handler downHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			Toast.makeText(WebViewActivity.this,"下载成功。",Toast.LENGTH_SHORT).show();
		}
	};
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	protected void onRestart(){
		// A refresh flag of "1" in bstshezhi reloads the page once on return. The flag is reset to
		// "0" so later restarts do not reload again.
		if(XytUtil.getShareData("bstshezhi","refresh","0",this).equalsIgnoreCase("1")){
			webView.reload();
			XytUtil.setShareData("bstshezhi","refresh","0",this);
		}
		super.onRestart();
	}
	
	// 定位回调：根据坐标逆地理编码并保存位置信息
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// On every location fix, the raw JSON reply from a reverse-geocoding request (latitude
			// first, then longitude) is stored unparsed under "position" in bstchuxingdata,
			// replacing the previous one.
			if (location != null) {
				new StringBuffer(256);
				String urlStr="http://api.map.baidu.com/geocoder?output=json&location="+location.getLatitude()+","+location.getLongitude()+"&key=YOUR_BAIDU_MAP_KEY";
				String resultData=HttpDownloader.download(urlStr);
				SharedPreferences settings=getSharedPreferences("bstchuxingdata",MODE_PRIVATE);
				SharedPreferences.Editor editor=settings.edit();
				editor.putString("position", resultData);
				editor.commit();
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
