/*
 * Shows one product's detail screen. onCreate reads "id" and "dprice" from the intent, sizes the
 * main image to the screen, sets up two WebViews that share one script bridge, and calls bindData.
 * bindData downloads JSON on a worker thread into resultData and posts to bindHandler, so
 * bindData_do parses the data and fills the views on the main thread. The buy, shop and
 * related-item taps open ShopDetail with a url that has the stored user id appended.
 * ImgDetailShow, called from page script, toggles a full-screen image view through imgHandler, and
 * the back key closes that view before it leaves the screen.
 */
package com.example.xiaoyuantong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.AsynImageLoader;
import com.example.util.XytUtil;
import com.google.gson.stream.JsonReader;
import com.umeng.analytics.MobclickAgent;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

public class GuangDetailPage extends Activity {
	
	private String id;
	private String resultData;
	private String dprice;
	private String url;
	private String name;
	private String pic;
	private String price;
	private String shopurl;
	private String shopnick;
	private String shoppic;
	private String item_score;
	private String service_score;
	private String delivery_score;
	private String credit;
	private String imgdetail;
	private WebView webView;
	private WebView bigimgview;
	private ImageView mainimg;
	private RelativeLayout shop_d_main;
	private LinearLayout shop_d_default;
	private AsynImageLoader asynImageLoader = new AsynImageLoader();
	private String zhekou = "";
	/**
	 * 0 while bigimgview is detached and 1 while it is shown; it is flipped only by imgHandler and
	 * the back key.
	 */
	private int bigshow = 0;
	private int widthPixels;
	private WebView backview;
	private GridView shop_d_com;
	/**
	 * One map per related item, filled by bindData_do. The adapter and the grid click listener use
	 * the same keys.
	 */
	private ArrayList<HashMap<String,Object>> comlist = new ArrayList<HashMap<String,Object>>();
	/**
	 * Read once in onCreate ("0" when nothing is stored) and appended as unid to every url opened
	 * in ShopDetail.
	 */
	private String bstuser_id;
	//网页JS可调用的对象，仅提供切换大图显示
	private final Object jsBridge = new Object() {
		@JavascriptInterface
		public void ImgDetailShow() {
			GuangDetailPage.this.ImgDetailShow();
		}
	};
	
	@SuppressLint("JavascriptInterface")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
         
     	setContentView(R.layout.shopdetailpage);
     	 
     	//友盟统计
     	MobclickAgent.onEvent(this, "shop_detail");

        Intent intent = this.getIntent();
     	id = intent.getStringExtra("id");
     	dprice = intent.getStringExtra("dprice");
     	
     	shop_d_main = (RelativeLayout)findViewById(R.id.shop_d_main);
     	shop_d_default = (LinearLayout)findViewById(R.id.shop_d_default);
     	
     	DisplayMetrics dm = new DisplayMetrics(); 
       
     	getWindowManager().getDefaultDisplay().getMetrics(dm); 
     	widthPixels = dm.widthPixels;  
     	
     	mainimg = (ImageView)findViewById(R.id.shop_d_mainimg);
     	ViewGroup.LayoutParams para;
     	para = mainimg.getLayoutParams();
     	// Makes the main image square at the screen width minus 10 pixels; for example, a
     	// 720-pixel screen gives 710 by 710.
     	para.width=widthPixels - 10;
     	para.height=widthPixels - 10;
     	mainimg.setLayoutParams(para);
     	
     	webView = (WebView)findViewById(R.id.shop_d_imgdetail);
     	webView.getSettings().setJavaScriptEnabled(true);
     	// Both WebViews register the same bridge under "xytjs", so script in either page can
     	// toggle the large view.
     	webView.addJavascriptInterface(jsBridge, "xytjs");
     	
     	// Created here but attached to shop_d_main only when imgHandler first shows it.
     	bigimgview = new WebView(GuangDetailPage.this);
     	bigimgview.getSettings().setJavaScriptEnabled(true);
     	bigimgview.addJavascriptInterface(jsBridge, "xytjs");
     	bigimgview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

     	
     	RelativeLayout backshow = (RelativeLayout)findViewById(R.id.shop_d_num);
     	ProgressDialog pDialog = new ProgressDialog(GuangDetailPage.this);
     	// A separate page for this item id is loaded into the shop_d_num container.
     	backview = XytUtil.getWV("http://wap.mall.example/tmall/getcrate.php?id="+id, GuangDetailPage.this, pDialog);
     	backshow.addView(backview);
     	
     	SharedPreferences bstuserdata = getSharedPreferences("bstuserdata",MODE_PRIVATE);
 		bstuser_id = bstuserdata.getString("bstuser_id", "0");   
     	
     	Button backBut = (Button)findViewById(R.id.shop_d_back);
        backBut.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
        });
        
        Button buyBut = (Button)findViewById(R.id.shop_d_buy);
        buyBut.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
	        	// url and shopurl come from the parsed response in bindData_do; the user id and
	        	// ttid are appended as extra query parameters.
	        	intent.putExtra("url", url+"&unid="+bstuser_id+"&ttid="+"TTID_PLACEHOLDER");
	        	intent.putExtra("id", id);
	        	intent.setClass(GuangDetailPage.this, ShopDetail.class);                  
	             startActivity(intent);
			}
        });
        
        LinearLayout shopbtn = (LinearLayout)findViewById(R.id.shop_d_goshop);
        shopbtn.setOnClickListener(new LinearLayout.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
	        	intent.putExtra("url", shopurl+"&unid="+bstuser_id+"&ttid="+"TTID_PLACEHOLDER");
	        	intent.putExtra("id", "0");
	        	intent.setClass(GuangDetailPage.this, ShopDetail.class);                  
	             startActivity(intent);
			}
        });
        
        shop_d_com = (GridView)findViewById(R.id.shop_d_com);
        
        //检查网络
        XytUtil.connectNetwork(this);
        
        // Called last so that every view and listener exists before the result is bound.
        bindData();
    }
    
    private void bindData()
	{
		new Thread() {
			@Override
			public void run() {
				String baseUrl= "http://wap.mall.example/tmall/guangdetail.php?id="+id;
				// resultData is written on the worker thread and read in bindData_do only after
				// this message is handled, so the write comes first.
				resultData= HttpDownloader.download(baseUrl);
				Message msg = bindHandler.obtainMessage();
				bindHandler.sendMessage(msg);
			}
		}.start();
	}
    
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views.
     */
    private Handler bindHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			bindData_do();
		}
	
	};
	
	public void bindData_do()
	{
		 try {
			 	// A missing or malformed response, or a non-numeric credit, lands in the catch
			 	// block and shows a toast. Views filled before the failure keep their values.
			 	JsonReader reader = new JsonReader(new StringReader(resultData));
			 	reader.beginObject();
			 	while (reader.hasNext())
			 	{
			 		String tagname = reader.nextName();
			 		if (tagname.equals("imgdetail")) {
				 		imgdetail = reader.nextString();
				 	} else if (tagname.equals("url")) {
				 		url = reader.nextString();
				 	} else if (tagname.equals("title")) {
				 		name = reader.nextString();
				 	} else if (tagname.equals("price")) {
				 		price = reader.nextString();
				 	} else if (tagname.equals("pic_url")) {
				 		// The size suffix is added to the received picture url before it is
				 		// stored.
				 		pic = reader.nextString()+"_400x400.jpg";
				 	} else if (tagname.equals("credit")) {
				 		credit = reader.nextString();
				 	} else if (tagname.equals("shopurl")) {
				 		shopurl = reader.nextString();
				 	} else if (tagname.equals("shopnick")) {
				 		shopnick = reader.nextString();
				 	} else if (tagname.equals("shoppic")) {
				 		shoppic = reader.nextString();
				 		// The shop logo starts loading as soon as its field is read, not after the
				 		// whole object has been parsed.
				 		ImageView shopimg = (ImageView)findViewById(R.id.shop_d_shopimg);
					 	asynImageLoader.showImageAsyn(shopimg, shoppic, R.drawable.imgloading);
				 	} else if (tagname.equals("item_score")) {
				 		item_score = reader.nextString();
				 	} else if (tagname.equals("service_score")) {
				 		service_score = reader.nextString();
				 	} else if (tagname.equals("delivery_score")) {
				 		delivery_score = reader.nextString();
				 	} else if (tagname.equals("comitem")){
				 		// Each object in the comitem array becomes one map. Unknown keys are
				 		// skipped so the reader stays in step, and absent keys simply leave that
				 		// entry out of the map.
				 		reader.beginArray();
				 		while(reader.hasNext()){
				 			HashMap<String,Object> map = new HashMap<String,Object>();
				 			reader.beginObject();
				 			while(reader.hasNext()){
				 				String name = reader.nextName(); 	
				 				if (name.equals("track_iid")){
				 					map.put("track_iid",reader.nextString());
				 				}else if (name.equals("item_pictrue")){
				 					map.put("item_pictrue", reader.nextString().toString()+"_b.jpg");
				 				}else if (name.equals("item_price")){
				 					// The price is shown with a currency sign and padding spaces,
				 					// and the sales count with a label in front.
				 					map.put("item_price", " "+"￥"+reader.nextString().toString()+" ");
				 				}else if (name.equals("sell_count")){
				 					map.put("sell_count", "已售:"+reader.nextString().toString());
				 				}else if (name.equals("item_url")){
				 					map.put("item_url", reader.nextString());
				 				}else {
				 				    reader.skipValue();
				 				} 	
				 			}
				 			reader.endObject();
				 			comlist.add(map);
				 		}
					 	reader.endArray();
				 	} else {
					 	reader.skipValue();
				 	}
			 	}
			 	reader.endObject();
			 	asynImageLoader.showImageAsyn(mainimg, pic, R.drawable.imgloading);
			 	TextView nametext = (TextView)findViewById(R.id.shop_d_name);
			 	nametext.setText(name);
			 	TextView dpricetext = (TextView)findViewById(R.id.shop_d_dprice);
			 	dpricetext.setText("￥ "+dprice);
			 	
			 	//星星
				int[] imageratearr = { R.drawable.credit_1, R.drawable.credit_2, R.drawable.credit_3, R.drawable.credit_4 };
			 	// x picks one of the four star images and y gives the count from 1 to 5. For
			 	// example, 7 gives x=1 and y=2, and 10 gives x=1 and y=5. A level of 0 or below
			 	// adds no stars.
			 	int x=0; int y=0;
			 	int level = Integer.parseInt(credit);
			 	if(level>0){
			 		if(level%5 == 0)
			 			x = level / 5 - 1;
			 		else
			 			x = (int)Math.floor(level / 5);
			 		if(level%5 == 0)
			 			y = 5;
			 		else
			 			y = level % 5;
			 		LinearLayout shop_d_credit = (LinearLayout)findViewById(R.id.shop_d_credit);
			 		
					for (int i = 0; i < y; i++) {
						ImageView imgViewnow = new ImageView(this); 
						imgViewnow.setImageResource(imageratearr[x]);
						imgViewnow.setScaleType(ImageView.ScaleType.CENTER);
						imgViewnow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						shop_d_credit.addView(imgViewnow);
					}
			 	}
			 	
			 	TextView shop_d_shop = (TextView)findViewById(R.id.shop_d_shop);
			 	shop_d_shop.setText(shopnick);
			 	
			 	TextView shop_d_item_s = (TextView)findViewById(R.id.shop_d_item_s);
			 	shop_d_item_s.setText(item_score);
			 	
			 	TextView shop_d_service_s = (TextView)findViewById(R.id.shop_d_service_s);
			 	shop_d_service_s.setText(service_score);
			 	
			 	TextView shop_d_delivery_s = (TextView)findViewById(R.id.shop_d_delivery_s);
			 	shop_d_delivery_s.setText(delivery_score);
			 	
			 	// Loads the same detail HTML that imgHandler later puts into bigimgview.
			 	webView.loadData(imgdetail, "text/html", "UTF-8");
			 	
			 	shop_d_com = (GridView)findViewById(R.id.shop_d_com);
			 	SimpleAdapter adapter = new SimpleAdapter(GuangDetailPage.this,
					comlist, R.layout.shopcomitem, new String[]{"item_pictrue","item_price","sell_count"}, 
							new int[]{R.id.shop_com_img,R.id.shop_com_price,R.id.shop_com_txt});
			 	
			 	adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
					@Override
					public boolean setViewValue(View view, Object data, String textRepresentation) {
						//判断是否为我们要处理的对象。
						if(view instanceof ImageView && data instanceof String){
							ImageView iv = (ImageView) view;
							
							ViewGroup.LayoutParams para;
					     	para = iv.getLayoutParams();
					     	// Three square cells share the width minus 42 pixels; for example, a
					     	// 720-pixel screen gives (720-42)/3 = 226.
					     	int widthnow = (int)(Math.floor(widthPixels-42) / 3);
					     	para.width = widthnow;
					     	para.height=widthnow;
					     	iv.setLayoutParams(para);
					     	
					     	asynImageLoader = new AsynImageLoader();
					     	asynImageLoader.showImageAsyn(iv, data.toString(), R.drawable.imgloading);
							
							return true;
						}else{
							// Returning false lets the adapter bind text fields itself.
							return false;
						}
					}
				});
			 	
			 	shop_d_com.setAdapter(adapter);
			 	
			 	shop_d_com.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			          public void onItemClick(AdapterView<?> adapter, View v, 
			                            int position, long idnow) {
			                // position indexes comlist directly because the adapter was built from
			                // this same list.
			                String urlnow = (String)comlist.get(position).get("item_url");
			                
			                Intent intent = new Intent();
				        	intent.putExtra("url", urlnow+"&unid="+bstuser_id+"&ttid="+"TTID_PLACEHOLDER");
				        	intent.putExtra("id", id);
				        	intent.setClass(GuangDetailPage.this, ShopDetail.class);                  
				            startActivity(intent);
			          } 	 
			    });
			 	
			 	// Reached only when parsing succeeded, so the placeholder stays visible after a
			 	// failure.
			 	shop_d_default.setVisibility(View.INVISIBLE);
				shop_d_default.setVisibility(View.GONE);

			} catch (Exception e1) {
				e1.printStackTrace();
				Toast.makeText(GuangDetailPage.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}

	}
	
	/**
	 * Script bridge calls arrive off the main thread, so this method only posts a message and
	 * imgHandler does the view work.
	 */
	@JavascriptInterface
	public void ImgDetailShow()
	{
		Message msg = new Message();
		imgHandler.sendMessage(msg);
	}
	
	private Handler imgHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			try {
				// When hidden, the view reloads imgdetail each time and is added full-size at the
				// top; otherwise it is removed. 1 - bigshow flips between 0 and 1, but only if no
				// exception was thrown first.
				if (bigshow == 0){
					RelativeLayout.LayoutParams oParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
					oParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);		  
					bigimgview.loadData(imgdetail, "text/html", "UTF-8");
					shop_d_main.addView(bigimgview,oParams);
				}else{
					shop_d_main.removeView(bigimgview);
				}
				bigshow = 1 - bigshow;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
	};
	
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean returnBool = true;
	     // While the large view is open, back closes it; otherwise back finishes the activity.
	     // Back is always consumed, and other keys keep their default handling.
	     if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	 if (bigshow == 1){
	    		 shop_d_main.removeView(bigimgview);
	    		 bigshow = 1 - bigshow;
	    	 }else{
	    		 finish();
	    	 }
	     }else{
	    	 returnBool = super.onKeyDown(keyCode, msg);
	     }                                                                      
	    
	     return returnBool;                                                 
	}
	
    @Override
	public void onResume() {
    	super.onResume();
		MobclickAgent.onResume(this);
		// Both detail WebViews have their caches cleared on resume and pause, followed by a
		// garbage collection request.
		webView.clearCache(true);
		bigimgview.clearCache(true);
		System.gc();
    }
    
    public void onPause() {
    	super.onPause();
		MobclickAgent.onPause(this);
		webView.clearCache(true);
		bigimgview.clearCache(true);
		System.gc();
    } 
        
    @SuppressWarnings("deprecation")
	protected void onDestroy() {
    	super.onDestroy();
    }
}
