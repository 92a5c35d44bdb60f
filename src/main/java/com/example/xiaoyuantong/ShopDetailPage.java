/*
 * Shows one product's detail screen. It takes the item's link, picture, title, prices and credit
 * level from the starting Intent and shows them at once. It then downloads a JSON description on a
 * background thread and fills in shop info, scores, an HTML image description and a grid of
 * recommended items. The result passes through the resultData field and comes back to the main
 * thread via bindHandler. Page JavaScript can toggle the HTML description into a full-screen
 * WebView through the xytjs bridge. The buy, shop and grid clicks all open ShopDetail with the
 * chosen URL plus unid and ttid parameters.
 */
package com.example.xiaoyuantong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.SimpleAdapter.ViewBinder;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.AsynImageLoader;
import com.example.util.XytUtil;
import com.google.gson.stream.JsonReader;
import com.umeng.analytics.MobclickAgent;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("JavascriptInterface")
public class ShopDetailPage extends Activity {

	/**
	 * Loads remote images into ImageViews; setViewValue replaces this field with a new loader for
	 * each grid image it binds.
	 */
	private AsynImageLoader asynImageLoader = new AsynImageLoader();
	/**
	 * webView shows the HTML description inside the layout, bigimgview is the full-screen overlay
	 * built in code, and backview exists only for s.click.taobao.com links.
	 */
	private WebView webView,bigimgview,backview;
	private RelativeLayout shop_d_main;
	private ImageView mainimg;
	private LinearLayout shop_d_default;
	/**
	 * Must match whether bigimgview is currently attached to shop_d_main; imgHandler and the back
	 * key flip it with 1-bigshow.
	 */
	private int bigshow=0; //0为没有显示 1为显示
	private int widthPixels;
	private GridView shop_d_com;
	/**
	 * Filled in order while parsing the comitem array, so a grid position maps straight to the map
	 * holding that item's item_url.
	 */
	private ArrayList<HashMap<String, Object>> comlist = new ArrayList<HashMap<String, Object>>(); //推荐商品列表
	/**
	 * resultData is written by the download thread and read on the main thread once bindHandler
	 * runs; the rest are set while parsing it.
	 */
	private String resultData,imgdetail,shopurl,shopnick,shoppic,item_score,service_score,delivery_score,bstuser_id;
	private String url,id,pic,name,dprice,zhekou,price,credit;
	//网页JS可调用的对象，仅提供切换大图显示
	private final Object jsBridge = new Object() {
		@JavascriptInterface
		public void ImgDetailShow() {
			// JavaScript bridge calls do not arrive on the main thread, so this forwards to the
			// activity method, which posts to imgHandler before touching views.
			ShopDetailPage.this.ImgDetailShow();
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shopdetailpage);
		MobclickAgent.onEvent(this,"shop_detail");
		Intent intent = this.getIntent();
		url = intent.getStringExtra("url");
		id = intent.getStringExtra("id");
		// Swaps the _m.jpg or _160x160.jpg size suffix for _400x400.jpg so the main image loads at
		// a larger size; a missing pic extra would fail here.
		pic = intent.getStringExtra("pic").replace("_m.jpg", "_400x400.jpg").replace("_160x160.jpg", "_400x400.jpg");
		name = intent.getStringExtra("title");
		dprice = intent.getStringExtra("dprice");
		zhekou = intent.getStringExtra("zhekou");
		price = intent.getStringExtra("price");
		credit = intent.getStringExtra("credit");
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        widthPixels= dm.widthPixels;
		shop_d_main=(RelativeLayout)findViewById(R.id.shop_d_main);
		shop_d_default=(LinearLayout)findViewById(R.id.shop_d_default);
		webView=(WebView)findViewById(R.id.shop_d_imgdetail);
		webView.getSettings().setJavaScriptEnabled(true);
		// Both WebViews register the same bridge under the name xytjs, so a page shown in either
		// one can toggle the overlay.
		webView.addJavascriptInterface(jsBridge, "xytjs");
        bigimgview=new WebView(this);
        bigimgview.getSettings().setJavaScriptEnabled(true);
        bigimgview.addJavascriptInterface(jsBridge, "xytjs");
        bigimgview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        //推广链接时加载附加页面
        if(url.contains("s.click.taobao.com")){
            RelativeLayout backshow=(RelativeLayout)findViewById(R.id.shop_d_num);
            ProgressDialog pDialog=new ProgressDialog(this);
            // The extra page is keyed by the item id and is added into the shop_d_num container.
            backview=XytUtil.getWV("http://wap.campus-app.example/tmall/getcrate.php?id="+id,this, pDialog);
            backshow.addView(backview);
        }
		//设置主图前端的样式
		mainimg=(ImageView)findViewById(R.id.shop_d_mainimg);
		ViewGroup.LayoutParams para=mainimg.getLayoutParams(); 
		// Makes the main image a square 10 pixels narrower than the screen, e.g. 720 wide gives
		// 710 by 710.
		para.width=widthPixels-10;
		para.height=widthPixels-10;
		mainimg.setLayoutParams(para);
        asynImageLoader.showImageAsyn(mainimg, pic, R.drawable.imgloading);
        SharedPreferences preferences = getSharedPreferences("bstuserdata", Context.MODE_PRIVATE);
        // Falls back to "0" when no user id has been stored, and that value is still sent as unid.
        bstuser_id=preferences.getString("bstuser_id", "0");
        
      //返回
        Button backBut=(Button)findViewById(R.id.shop_d_back);
        backBut.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
      });
        //购买
        Button buyBut=(Button)findViewById(R.id.shop_d_buy);
        buyBut.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
		        Intent intent=new Intent();
		        // The purchase link is the incoming item URL with the user id and ttid appended as
		        // extra query parameters.
		        intent.putExtra("url", url+"&unid="+bstuser_id+"&ttid=YOUR_TTID");
				intent.putExtra("id", id);
				intent.setClass(ShopDetailPage.this,ShopDetail.class);
				startActivity(intent);
			}
      });
        //逛店铺
        LinearLayout shopbtn=(LinearLayout)findViewById(R.id.shop_d_goshop);
        shopbtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
		        Intent intent=new Intent();
		        // shopurl comes from the downloaded JSON, so it holds a real value only after
		        // bindData_do has parsed it.
		        intent.putExtra("url", shopurl+"&unid="+bstuser_id+"&ttid=YOUR_TTID");
				intent.putExtra("id", id);
				intent.setClass(ShopDetailPage.this,ShopDetail.class);
				startActivity(intent);
			}
      });
        shop_d_com=(GridView)findViewById(R.id.shop_d_com);
        //异步获取商品详情
		XytUtil.connectNetwork(this);
        // Starts the background download; the screen is filled in later, when bindHandler receives
        // its message.
        bindData();
	} 
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there; the message
	 * carries no data and only signals that resultData is ready.
	 */
	private Handler bindHandler = new Handler() {
        public void handleMessage(Message msg) {
        	bindData_do();
        }
    };
	private void bindData(){
		new Thread() {
			 public void run(){
				  // Runs off the main thread because it blocks on the network; the result goes
				  // into resultData before the message is sent.
				  resultData = HttpDownloader.download("http://wap.campus-app.example/tmall/itemget.php?id="+id);
				  Message msg = bindHandler.obtainMessage();
				  bindHandler.sendMessage(msg);
			 }
		 }.start();
	}
	
	public void bindData_do(){
		// The Intent-supplied fields are shown here rather than in onCreate, so they appear
		// together with the downloaded data.
		TextView nametext=(TextView)findViewById(R.id.shop_d_name);
		nametext.setText(name);
        TextView dpricetext=(TextView)findViewById(R.id.shop_d_dprice);
        dpricetext.setText("￥ "+dprice);
        TextView zhekoutext=(TextView)findViewById(R.id.shop_d_zhekou);
        zhekoutext.setText(" ("+zhekou+"折)");
        //信誉
        int[] imageratearr={R.drawable.credit_1,R.drawable.credit_2,R.drawable.credit_3,R.drawable.credit_4};
        int level,x,y;
        // Turns the credit level into an icon tier x and an icon count y, e.g. 7 gives x=1, y=2
        // (two credit_2 icons) and 10 gives x=1, y=5. This parse sits outside the try block below,
        // and levels of 0 or less add no icons.
        level=Integer.parseInt(credit);
        if (level>0){
            if(level%5==0){
            	x=level/5-1;
            }else{
            	x=(int)Math.floor(level/5);
            }
            if(level%5==0){
            	y=5;
            }else{
            	y=(level%5);
            }
            LinearLayout shop_d_credit=(LinearLayout)findViewById(R.id.shop_d_credit);
            for(int i=0; i<y; i++){
        		ImageView imgViewnow = new ImageView(this);
        		imgViewnow.setImageResource(imageratearr[x]);
        		imgViewnow.setScaleType(ImageView.ScaleType.CENTER);
        		imgViewnow.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
        		shop_d_credit.addView(imgViewnow);
            }
        }
		try {
			// Reads the top-level object key by key, so unknown keys fall to skipValue and the
			// order of keys in the response does not matter.
			JsonReader reader = new JsonReader(new StringReader(resultData));
			reader.beginObject();
			while(reader.hasNext()) {
				String tagname = reader.nextName();
				if (tagname.equals("imgdetail")) {
					imgdetail=reader.nextString();		
				}else if (tagname.equals("shopurl")) {
					shopurl=reader.nextString();		
				}else if (tagname.equals("shopnick")) {
					shopnick=reader.nextString();		
				}else if (tagname.equals("shoppic")) {
					shoppic=reader.nextString();
					// The shop image starts loading as soon as its key is met, before the rest of
					// the object is parsed.
					ImageView shopimg=(ImageView)findViewById(R.id.shop_d_shopimg);
			        asynImageLoader.showImageAsyn(shopimg, shoppic, R.drawable.imgloading);
				}else if (tagname.equals("item_score")) {
					item_score=reader.nextString();		
				}else if (tagname.equals("service_score")) {
					service_score=reader.nextString();		
				}else if (tagname.equals("delivery_score")) {
					delivery_score=reader.nextString();		
				}else if (tagname.equals("comitem")) {
					  // Each array element becomes one map whose keys match the adapter's
					  // from-array; item_url is kept only for the click listener.
					  reader.beginArray();  
		                while(reader.hasNext()){    
		                    HashMap<String, Object> map = new HashMap<String, Object>();    
		                    reader.beginObject();  
		                    while(reader.hasNext()){  
		                        String name=reader.nextName();   
		                        if(name.equals("track_iid")){  
		                            map.put("track_iid",reader.nextString() );   
		                        } else if(name.equals("item_pictrue")){   
		                            // Appends _b.jpg to the picture link, and the adapter binds
		                            // the resulting string to the item's ImageView.
		                            map.put("item_pictrue", reader.nextString().toString()+"_b.jpg");    
		                          } else if(name.equals("item_price")){   
		                            map.put("item_price"," ￥"+reader.nextString().toString()+" ");   
		                          } else if(name.equals("sell_count")){  
		                            map.put("sell_count", "已售:"+reader.nextString().toString());   
		                          } else if(name.equals("item_url")){  
		                            map.put("item_url",reader.nextString());   
		                          }else{  
		                            // Skipping unknown values keeps the reader positioned on the
		                            // next name inside the item object.
		                            reader.skipValue();     
		                          }  
		                        }  
		                    
		                    reader.endObject();    
		                    comlist.add(map);    
		                }  
		                reader.endArray(); 
				}else{
					reader.skipValue();
				}
			}
			reader.endObject();
			TextView shop_d_shop=(TextView)findViewById(R.id.shop_d_shop);
			shop_d_shop.setText(shopnick);
			TextView shop_d_item_s=(TextView)findViewById(R.id.shop_d_item_s);
			shop_d_item_s.setText(item_score);
			TextView shop_d_service_s=(TextView)findViewById(R.id.shop_d_service_s);
			shop_d_service_s.setText(service_score);
			TextView shop_d_delivery_s=(TextView)findViewById(R.id.shop_d_delivery_s);
			shop_d_delivery_s.setText(delivery_score);
			// Renders the description HTML as inline data; the same string is loaded into
			// bigimgview when the overlay opens.
			webView.loadData(imgdetail, "text/html", "UTF-8");
			//推荐商品列表
			shop_d_com=(GridView)findViewById(R.id.shop_d_com);
		    //生成适配器的ImageItem <====> 动态数组的元素，两者一一对应  
	        SimpleAdapter adapter=new SimpleAdapter(  
	                this,
	                comlist,//数据来源   
	                R.layout.shopcomitem,//shopcomitem的XML实现  
	         
	                new String[] {"item_pictrue", "item_price", "sell_count"},   
	            
	                new int[] {R.id.shop_com_img,R.id.shop_com_price, R.id.shop_com_txt}  
	        );  
	        //SimpleAdapter对象有一个实现了ViewBinder接口的SetViewValue函数  
	        //重写这个函数可以实现SimpleAdapter中的对象到view的映射，如果不重写，则只处理TextView、ImageView、Checkable对象  
	        adapter.setViewBinder(new ViewBinder(){  
	        
	           
	            public boolean setViewValue(View view, Object data,String textRepresentation) {  
	               if( (view instanceof ImageView) && (data instanceof String)){  
	                ImageView iv = (ImageView) view;  
	                ViewGroup.LayoutParams para=iv.getLayoutParams(); 
	                // Fits three square images per row, 42 pixels narrower than the screen in
	                // total, e.g. 720 wide gives (720-42)/3 = 226.
	                int widthnow= (int) Math.floor((widthPixels-42)/3);
	        		para.width=widthnow;
	        		para.height=widthnow;
	                iv.setLayoutParams(para);
	                asynImageLoader = new AsynImageLoader();    
	                asynImageLoader.showImageAsyn(iv,data.toString(), R.drawable.imgloading);  
	  
	                // Returning true marks the view as handled, so SimpleAdapter does not bind it
	                // again itself; other views get false and default binding.
	                return true;  
	               }  
	                return false;  
	            }  
	          }  
	          );
	        shop_d_com.setAdapter(adapter);  
 	       shop_d_com.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long rowId) {
			        // Reads the URL through the clicked position, which relies on comlist keeping
			        // the order the adapter was built with.
			        String urlnow=(String) comlist.get(position).get("item_url");
			        Intent intent=new Intent();
			        intent.putExtra("url", urlnow+"&unid="+bstuser_id+"&ttid=YOUR_TTID");
					intent.putExtra("id", id);
					intent.setClass(ShopDetailPage.this,ShopDetail.class);
					startActivity(intent);
				}
		 });
			// The default layout is hidden only after parsing succeeds, so it stays visible when
			// loading fails.
			shop_d_default.setVisibility(View.INVISIBLE);
			shop_d_default.setVisibility(View.GONE);
		} catch (Exception e1) {
			e1.printStackTrace();
			Toast.makeText(ShopDetailPage.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	}

	//供网页JS调用，切换大图显示
	public void ImgDetailShow() {
        // Only signals imgHandler; the toggle itself must run on the main thread.
        Message msg = new Message();  
        imgHandler.sendMessage(msg);
    }
	
	/**
	 * Attaches bigimgview full size over shop_d_main with the description HTML when bigshow is 0,
	 * removes it when 1, then flips the flag.
	 */
	private Handler imgHandler = new Handler() { 
        public void handleMessage(Message msg) { 
        	try{
        		if(bigshow==0){
            		RelativeLayout.LayoutParams oParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            		oParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    bigimgview.loadData(imgdetail, "text/html", "UTF-8");
            		shop_d_main.addView(bigimgview,oParams);
            	}else{
            		shop_d_main.removeView(bigimgview);
            	}
            	// The flag flips only after the add or remove succeeds, because an exception skips
            	// this line.
            	bigshow=1-bigshow;
        	}catch (Exception e){
        		e.printStackTrace();
        	}
        }
	};

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back first closes an open overlay and keeps the activity; only a second back press
		// finishes it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (bigshow == 1) {
				shop_d_main.removeView(bigimgview);
				bigshow=1-bigshow;
			} else {
				finish();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Clears both WebViews' caches on resume and on pause.
		webView.clearCache(true);
		bigimgview.clearCache(true);
		System.gc();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		webView.clearCache(true);
		bigimgview.clearCache(true);
		System.gc();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
