package com.example.tuangou;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.util.XytUtil;
import com.example.xiaoyuantong.AppManager;
import com.example.xiaoyuantong.HttpDownloader;
import com.example.xiaoyuantong.R;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.youhu.input.CityList;

public class Tuangou extends TuangouMenu {
	private int num=0;
	private int widthPixels=0,heightPixels=0;
	private TextView histitle;
	private WebView webview; 
    private LayoutInflater inflater;
	private View view;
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
	private PopupWindow popwindow=null;
	private ListView listview = null; 
	private String citynow="",zonenow="",flnow="",flshow="",wznow="",pxnow="",keynow="";
	private String resultzone="不限范围"; 
	private Handler bindHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			final String[] zonelist = resultzone.split(",");
			addPop(zonelist,"");
	        popwindow.showAsDropDown(tg_zone1);
	        listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		        	@Override
		 			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						if(!zonenow.equalsIgnoreCase(zonelist[arg2])){
							zonenow = zonelist[arg2];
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
		View zuoxi_back = (View)findViewById(R.id.back_top);
		zuoxi_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					finish();
			}
		});  
        
		//首页传来参数
		SharedPreferences shopdata=getSharedPreferences("bstshopdata",MODE_PRIVATE);
		if(intent.getStringExtra("cate") == null){
			flnow = shopdata.getString("tuangou_fenlei",TuangouCity.fenlei[0]);
			flshow = shopdata.getString("tuangou_fenleishow",TuangouCity.fenlei[0]);
		}else{
			String extracate = intent.getStringExtra("cate"); 
			flnow = extracate.equalsIgnoreCase("酒店") ? "酒店/旅游" : extracate;
			flshow = extracate;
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
	    img_search = (View) findViewById(R.id.tg_search);
	    img_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
				XytUtil.setShareData("bstshopdata","tuangou_keynow",keynow,Tuangou.this);
				webview.loadUrl("file:///android_asset/tuangou.html");
			}
		});
	    
	    btn_fenlei=(LinearLayout)findViewById(R.id.tg_fenlei);
	    txt_fenlei=(TextView)btn_fenlei.getChildAt(1);
	    btn_paixu=(LinearLayout)findViewById(R.id.tg_paixu); 
	    txt_paixu=(TextView)btn_paixu.getChildAt(1);
	    txt_fenlei.setText(flshow);
	    txt_paixu.setText(pxnow);
	    txt_zone=(TextView)findViewById(R.id.tg_zone);
	    txt_zone.setText(zonenow);
	    tg_zone1=(LinearLayout)findViewById(R.id.tg_zone1); 
	    
	    tg_citych.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("page", "tuangou_city");
				intent.setClass(Tuangou.this, CityList.class); 
				startActivity(intent);
			}
		});	
	    txt_zone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bindZone();
			}
	    });	    
	    btn_fenlei.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addPop(TuangouCity.fenlei,"fenlei");
				popwindow.showAsDropDown(v);
				final PopupWindow popold = popwindow;
		        listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		        	@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		        		int[] location = new int[2]; 
		        		v.getLocationOnScreen(location); //获取在屏幕上的绝对坐标
		        		final String mcate = TuangouCity.fenlei[arg2];
		        		if (TuangouCity.fl_d[arg2].equals("")) {
		        			if(!flnow.equalsIgnoreCase(mcate)){
				           		flnow = mcate;
				           		flshow = mcate;
				           		txt_fenlei.setText(flshow);
			        			XytUtil.setTuangouData("tuangou_fenlei",flnow,Tuangou.this);
			        			XytUtil.setTuangouData("tuangou_fenleishow",flshow,Tuangou.this);
			        			webview.loadUrl("file:///android_asset/tuangou.html");
		        			} 
		        			popold.dismiss();  
						}else{
							final String[] fl_dnow = TuangouCity.fl_d[arg2].split(",");
							addPop(fl_dnow,"fl_d");
							popwindow.showAtLocation(v, Gravity.NO_GRAVITY , location[0]+arg1.getWidth() , location[1]+v.getHeight());
							listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					        	@Override
								public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					           		String dcate = arg2 == 0 ? mcate : mcate+" - "+fl_dnow[arg2];
					           		if(!flnow.equalsIgnoreCase(dcate)){
					           			flnow = dcate;
					           			flshow = arg2 == 0 ? mcate : fl_dnow[arg2];
				           				txt_fenlei.setText(flshow);
			        					XytUtil.setTuangouData("tuangou_fenlei",flnow,Tuangou.this);
			        					XytUtil.setTuangouData("tuangou_fenleishow",flshow,Tuangou.this);
			        					webview.loadUrl("file:///android_asset/tuangou.html");
					           		}
				        			popwindow.dismiss();
				        			popold.dismiss();
								}
					        }); 
						}
						
					}
		        }); 
			}
		});        
        btn_paixu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addPop(TuangouCity.paixu,"");
				popwindow.showAsDropDown(v);
		        listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		        	@Override
		 			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					           if(!pxnow.equalsIgnoreCase(TuangouCity.paixu[arg2])){
									pxnow = TuangouCity.paixu[arg2];
									txt_paixu.setText(pxnow);
				        			XytUtil.setTuangouData("tuangou_paixu",pxnow,Tuangou.this);
				        			webview.loadUrl("file:///android_asset/tuangou.html");
					           }
					        	popwindow.dismiss();
					 }
			        }); 	
			}
		});	
 	}	

	private void bindZone(){
		new Thread(){
			@Override
			public void run() {
				resultzone = HttpDownloader.download("http://wap.campusdeals.example/tuangou/zonelist.php?city="+ URLEncoder.encode(citynow));
				Message msg = bindHandler.obtainMessage(); 
				bindHandler.sendMessage(msg);
			}
		}.start();
     } 
    
	//点击按钮弹窗口
	public void addPop(String[] items,String type){ 
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE); 
		view = inflater.inflate(R.layout.popuplist, null); 
		listview = (ListView)view.findViewById(R.id.popup_list);  
		
		int h=XytUtil.dip2px(this, Math.min(287,items.length*41) - 1);  
		if(type.equals("hotcity") || type.equals("prolist") || type.equals("citylist")){
				h = Math.min(heightPixels*2/3,XytUtil.dip2px(this, items.length*41 - 1));
		}
		popwindow = new PopupWindow(view, widthPixels/3 , h , true);
		popwindow.setBackgroundDrawable(new BitmapDrawable()); //点击屏幕其他地方窗口关闭    
		 
        ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
        for(int i = 0;i<items.length;i++){
        	HashMap<String,Object> map = new HashMap<String,Object>(); 
        		map.put("str", items[i]); 
        		map.put("img",R.drawable.nullpic);
        		if (type.equals("fenlei") && !TuangouCity.fl_d[i].equals("")){
        			map.put("img",R.drawable.gt);
        		}
        		if(type.equals("hotcity") && i==0){
        			map.put("img",R.drawable.gt);
        		}
        		if(type.equals("prolist")){
        			map.put("img",R.drawable.gt);
        		}
        		list.add(map);
        }
        SimpleAdapter adapter;
        if(type.equals("fl_d") || type.equals("prolist")){
        	adapter= new SimpleAdapter(this, list, R.layout.tuangou_list_set2, new String[]{"str","img"}, new int[] {R.id.tg_listview,R.id.tg_listimg});
        }else{
        	adapter= new SimpleAdapter(this, list, R.layout.tuangou_list_set, new String[]{"str","img"}, new int[] {R.id.tg_listview,R.id.tg_listimg});
        }
         listview.setAdapter(adapter); 
	} 
	//供页面读取的参数
	public String getTuangouData(String key) {
		SharedPreferences bstchuxingdata = getSharedPreferences("bstchuxingdata", MODE_PRIVATE);
		String returnstr = "";
		String lng=bstchuxingdata.getString("lng", "");
		String lat=bstchuxingdata.getString("lat", "");
		
		if (key.equals("city")) {
			returnstr = citynow;
		}else if(key.equals("zone")){
			returnstr = zonenow;
		}else if(key.equals("fenlei")){
			returnstr = flnow;
		}else if(key.equals("wangzhan")){
			returnstr = wznow;
		}else if(key.equals("fanwei")){
			returnstr = wznow;
		}else if(key.equals("paixu")){
			returnstr = pxnow;
		}else if(key.equals("key")){
			returnstr = keynow;
		}else if(key.equals("lng")){
			returnstr = lng;
		}else if(key.equals("lat")){
			returnstr = lat;
		}
		return returnstr;
	}  
    //获取用户信息
	public String getUserDetail(String type) {
		SharedPreferences userpref=getSharedPreferences("bstuserdata",MODE_PRIVATE);
		String uid = "";
		if(type.equalsIgnoreCase("id") || type.equalsIgnoreCase("tid")){
			uid = userpref.getString("bstuser_"+type, "0"); 
		}else{
			uid = userpref.getString("bstuser_"+type, "");
		}	
		return uid;
	}
	//转向页面
	public void pageGo(String tourl,String fromurl){
		XytUtil.pageGo(tourl,fromurl, this);
	}
	public void tuangouHis(String item,String id) {
		SharedPreferences tuangouhis=getSharedPreferences("bsttuangouhis",MODE_PRIVATE);
		String itemlist = tuangouhis.getString("itemlist", "");
		String idlist = tuangouhis.getString("idlist", "");		
		if(!XytUtil.hisExist(id,idlist)){
			SharedPreferences.Editor hiseditor = tuangouhis.edit();
			if(itemlist.equalsIgnoreCase("")){
				hiseditor.putString("itemlist",item);
			}else{
				hiseditor.putString("itemlist",itemlist+"|"+item);
			}
			if(idlist.equalsIgnoreCase("")){
				hiseditor.putString("idlist",id);
			}else{
				hiseditor.putString("idlist",idlist+","+id);
			}
			hiseditor.commit();
		} 	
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
		MobclickAgent.onEventEnd(this,"tuangou"); 
		super.onDestroy();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		String city = XytUtil.getTuangouCity(this);
		txt_city.setText(city); 
		if(!citynow.equals(city)){
			citynow = city;
			zonenow = "不限地区";
			txt_zone.setText(zonenow);
			XytUtil.setTuangouData("tuangou_zone",zonenow,Tuangou.this);
			webview.loadUrl("file:///android_asset/tuangou.html");
		}
	}	
}
