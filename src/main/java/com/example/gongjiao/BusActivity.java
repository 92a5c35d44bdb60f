/*
 * Serves as the bus-query home screen. onCreate restores the city and query mode from the "gj"
 * preferences, shows a notice page, and builds a six-item grid. The grid opens the transfer, route
 * and stop screens, refreshes the city database, opens a GPS page or shows the city history. Mode
 * "1" needs a per-city database file: choseDownif offers a download when that file is missing, and
 * DownloadDB compares timestamp versions, fetching the online version on a thread and re-entering
 * itself through verHandler. setBusCity saves city, database key, mode and a comma-joined history
 * whenever the city changes, and the click handlers share the mutable fields city_name, bus_method
 * and cityhis.
 */
package com.example.gongjiao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.AsynImageLoader;
import com.example.util.XytUtil;
import com.example.xiaoyuantong.DBManager;
import com.example.xiaoyuantong.DownloadTask;
import com.example.xiaoyuantong.HttpDownloader;
import com.example.xiaoyuantong.LocationHandler;
import com.example.xiaoyuantong.R;
import com.example.xiaoyuantong.ShopDetail;
import com.google.gson.stream.JsonReader;
import com.umeng.analytics.MobclickAgent;

import java.io.StringReader;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class BusActivity extends Activity {

	/**
	 * chengshi maps a display city name to a key through getCity; that key names both the local
	 * "<key>.db" file and the "<key>.zip" download.
	 */
	private GongJiao chengshi=new GongJiao();

	private  TextView bus_cityshow,method_chose;

	/**
	 * bus_method holds the mode as a digit string and is used, after parseInt, as an index into
	 * GongJiao.busmethod and GongJiao.busmethodimg.
	 */
	private  String bus_method,city_name;

	private WebView tips;

	private View ChangeCity;

	public LocationHandler lochandler;

	/**
	 * Opened on "newbst.db"; used for dbExist checks and for the province-to-city lookup in the
	 * change-city dialog.
	 */
	private  BusUtils busUtils;

	private String tipsUrl="http://wap.campusbus.example/bus/notice.php";

	public DBManager dbManager;//数据库管理者类

	private SharedPreferences settings;

	/**
	 * Passed as the first argument of every DownloadTask this screen starts.
	 */
	private static final int NOTIFICATION_ID = 18;
	/*
	 * 这里涉及到两个settings.gjdb是记录被下载的数据库名字，gjdb_city为当前city_name
	 * */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus);
		MobclickAgent.onEventBegin(this, "bus_html");
		settings=getSharedPreferences("gj",Context.MODE_PRIVATE);
		// "no city" marks an unset city; below it is replaced by the device's current city when
		// that value is non-empty.
		city_name=settings.getString("gjdb_city", "no city");
		bus_method=settings.getString("bus_method", "0");
		try{
			// Round-trips through an int so that, for example, "01" becomes "1", and non-numeric
			// text falls back to "0" before later equals and parseInt calls.
			bus_method=Integer.parseInt(bus_method)+"";
		}catch(Exception e){
			bus_method="0";
		}
		if (city_name.equalsIgnoreCase("no city") && !XytUtil.getCurrentCity(this).equalsIgnoreCase("")) {
			city_name=XytUtil.getCurrentCity(this);
		}
		bus_cityshow=(TextView) findViewById(R.id.bus_cityshow);
		bus_cityshow.setText("当前城市："+city_name);

		method_chose=(TextView) findViewById(R.id.bus_method);

		tips=(WebView) findViewById(R.id.tips);
		// The notice page is loaded only when connected; otherwise the view is hidden.
		if(XytUtil.ConnectNetwork(BusActivity.this)){
			tips.loadUrl(tipsUrl);
		}else{
			tips.setVisibility(View.GONE);
		}
		//检查当前城市的离线数据库情况
		String city=chengshi.getCity(city_name);
		busUtils=new BusUtils(this,"newbst.db");

		//如果当前方案1，但数据库不存在，则将方案更改，见sharepreferences;
		if(!busUtils.dbExist(city)){
			bus_method="0";
		}
		// setBusCity saves the restored city and mode and, with mode "1", runs choseDownif, which
		// checks the database again.
		setBusCity();
		setMethodShow(Integer.parseInt(bus_method),method_chose,BusActivity.this);

		/**************************设置交通方案切换事件*************************************/
		method_chose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Editor editor=settings.edit();
				// From "0", choseDownif switches to "1" only when the database already exists;
				// otherwise it shows a dialog and "0" is saved here until a dialog button changes
				// it. From "1" the mode always returns to "0".
				if(bus_method.equals("0")){
					choseDownif();
				}else if(bus_method.equals("1")){
					bus_method="0";
				}
				editor.putString("bus_method", bus_method);
				editor.commit();
				setMethodShow(Integer.parseInt(bus_method),method_chose,BusActivity.this);
			}
		});
		/************主页面GridView*********************************************************/
		GridView busgridview=(GridView) findViewById(R.id.busgridview);
		// Each map gives an icon under "img" and a label under "txt", bound by the adapter to
		// maingridimg and maingridtxt; the order of adds fixes the positions handled in
		// myItemClickListener.
		ArrayList<HashMap<String,Object>> lstItem = new ArrayList<HashMap<String,Object>>();//创建对应的List
		
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("img", R.drawable.bus_hc);
		map.put("txt", "换乘查询");
		lstItem.add(map);
		
		HashMap<String,Object> map1 = new HashMap<String,Object>();
		map1.put("img", R.drawable.bus_cc);
		map1.put("txt", "线路查询");
		lstItem.add(map1); 
		
		HashMap<String,Object> map2= new HashMap<String,Object>();
		map2.put("img", R.drawable.bus_cz);
		map2.put("txt", "车站查询");
		lstItem.add(map2);
		
		HashMap<String,Object> map3= new HashMap<String,Object>();
		map3.put("img", R.drawable.bus_update);
		map3.put("txt", "更新数据");
		lstItem.add(map3);
		
		HashMap<String,Object> map4 = new HashMap<String,Object>();
		map4.put("img", R.drawable.bus_gps);
		map4.put("txt", "GPS候车");
		lstItem.add(map4);
		
		HashMap<String,Object> map5 = new HashMap<String,Object>();
		map5.put("img", R.drawable.bushis);
		map5.put("txt", "常用城市");
		lstItem.add(map5);

		SimpleAdapter saImageItems = new SimpleAdapter(this, 
				lstItem,
				R.layout.busgriditem, 
				new String[] {"img","txt"},
				new int[] {R.id.maingridimg,R.id.maingridtxt});
		busgridview.setAdapter(saImageItems);				
		busgridview.setCacheColorHint(Color.TRANSPARENT); 
		// A zero-colour drawable hides the selection highlight.
		busgridview.setSelector(new ColorDrawable(0));
		busgridview.setOnItemClickListener(new myItemClickListener()); 
		/***************************切换城市按钮*****************************************/
		ChangeCity=findViewById(R.id.changeCity_button);
		ChangeCity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// GongJiao.plist is null until the province data is written, so the null check
				// shows a retry toast instead of an empty dialog.
				final String[] province=GongJiao.plist;
				//判断是否初始化成功。
				if(province==null){
					Toast.makeText(BusActivity.this, "正在写入数据，请稍后重试", Toast.LENGTH_LONG).show();
				}else{
					new AlertDialog.Builder(BusActivity.this)  
					.setTitle("选择省份")  
					.setItems(province, new DialogInterface.OnClickListener() {  
						public void onClick(DialogInterface dialoginterface, int which) { 
							// When getCity returns a single entry, the province name itself
							// becomes the city; otherwise a second dialog lists its cities.
							String citys[]=busUtils.getCity(which);
							if(citys.length==1){
								city_name=province[which];
								bus_cityshow.setText("当前城市："+city_name);
								setBusCity();
							}else{
								openCityDialog(citys);
							}
						} 
					})  
					.show();
				}
			}
		});
	}

	/********************************获取广告*******************************************/
	private String adresult="";

	/**
	 * Fetches on a background thread into adresult, then posts an empty message so adHandler
	 * parses the result on the thread that created the handler.
	 */
	public void getAd(){
		new Thread() {
			public void run() {
				adresult=HttpDownloader.download("http://wap.campusbus.example/tmall/getad.php");
				Message msg = adHandler.obtainMessage();
				adHandler.sendMessage(msg);
			}	
		}.start();
	}
	private Handler adHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String title="";
			String pic="";
			try {
				// Reads one flat JSON object and keeps only title and pic. The keys iid, click_url
				// and code are consumed and dropped, and any other key is skipped. A parse failure
				// is only logged and keeps whatever was read before it.
				JsonReader reader = new JsonReader(new StringReader(adresult));
				reader.beginObject();
				while (reader.hasNext()) {
					String tagname = reader.nextName();
					if (tagname.equals("iid")) {
						reader.nextString();
						continue;
					}
					if (tagname.equals("title")) {
						title = reader.nextString();
						continue;
					}
					if (tagname.equals("pic")) {
						pic = reader.nextString();
						continue;
					}
					if (tagname.equals("click_url")) {
						reader.nextString();
						continue;
					} 
					if (tagname.equals("code")) {
						reader.nextString();
						continue;
					}
					reader.skipValue();
				}
				reader.endObject();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// An empty title adds no banner; otherwise a 60dp-high view is pinned to the bottom of
			// mainad.
			if (!title.equals("")) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.admain, null);
				ImageView adimg = (ImageView) view.findViewById(R.id.adimg);
				AsynImageLoader asynImageLoader = new AsynImageLoader();
				asynImageLoader.showImageAsyn(adimg, pic, R.drawable.nullpic);
				TextView adtitle = (TextView) view.findViewById(R.id.adtitle);
				adtitle.setText(title);

				RelativeLayout main = (RelativeLayout) findViewById(R.id.mainad);
				RelativeLayout.LayoutParams oParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, XytUtil.dip2px(BusActivity.this, 60));
				oParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				main.addView(view, oParams);
			}
		}
	};

	/******************************************切换交通方案函数************************************/
	public static void setMethodShow(int methodIndex,TextView methodView,Activity activity) {
		// Also saves the index under "gj"/"bus_method", so every caller persists the mode it
		// displays.
		XytUtil.setShareData("gj","bus_method",methodIndex+"",activity);
		methodView.setText(GongJiao.busmethod[methodIndex]);
		methodView.setBackgroundResource(GongJiao.busmethodimg[methodIndex]);
		// Only indexes 0 and 1 change gravity; any other index keeps the view's previous gravity.
		if (methodIndex == 0) {
			methodView.setGravity(Gravity.LEFT);
		}else if (methodIndex == 1) {
			methodView.setGravity(Gravity.RIGHT);
		}
	}

	/******************************************************************
	 * 切换城市时的城市选择窗口。
	 * */
	private void openCityDialog(final String citys[]){
		new AlertDialog.Builder(this)  
		.setTitle("选择城市")  
		.setItems(citys, new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialoginterface, int which) { 
				city_name=citys[which];
				bus_cityshow.setText("当前城市："+city_name);
				setBusCity();
			} 
		})  
		.show();  
	}
	/***************************************************************************
	 *  下载相应的离线数据库
	 *  @param city_name 城市名
	 *  @param force 为true时提示开始下载
	 *  @param verweb 网上的版本，为null时先在线程中取回，再由verHandler调用本函数
	 * */
	private void DownloadDB(final String city_name,final boolean force,String verweb) {

		// city is the database key; the local file is <key>.db and the download is <key>.zip.
		final String city=chengshi.getCity(city_name);
		/*
		 *先确定本地是否有该离线数据库：
		 *1、若没有，则直接下载。
		 *2、若已有，则确定是否联网，如能联网则检查版本，如版本过期则更新，否则提示已经是最新版。
		 *3、如未联网，则提示联网后检查。
		 * */
		//是否需要下载，0为不需要下载，-1为未联网,1为需要下载
		int down=1;
		if(busUtils.dbExist(city)){
			down=0;
		}
		if(down==0){
			BusUtils newutil=new BusUtils(this,city+".db");
			String verlocal=newutil.getBusDbVersion();
			//检查网络
			boolean networkif=XytUtil.Networkif(BusActivity.this)!=0;
			if(!networkif){
				down=-1;
				verweb="";
			}else if(verweb==null){
				//检查离线数据库版本
				new Thread() {
					public void run() {
						String verweb=HttpDownloader.download("http://wap.campusbus.example/bus/checkdb.php?city="+city);
						verHandler.obtainMessage(force?1:0, new String[]{city_name,verweb}).sendToTarget();
					}
				}.start();
				return;
			}
			// A "web_wrong" reply or an empty local version forces a download, since there is
			// nothing to compare.
			if(verweb.equalsIgnoreCase("web_wrong") || verlocal.equalsIgnoreCase("")){
				down=1;//下载
			}else{
				// Both versions are parsed as yyyyMMddHHmmss timestamps. A local stamp one day
				// older than the web stamp gives a smaller getTime, so down becomes 1; an equal or
				// newer local stamp leaves it at 0.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				//本地
				Date d_local;
				//网上
				Date d_web;
				try {
					d_local = sdf.parse(verlocal);
					d_web = sdf.parse(verweb);
					if(d_local.getTime()<d_web.getTime()){
						down=1;//下载
					}
				} catch (ParseException e) {
					// Version text that cannot be parsed counts as outdated.
					if(down==0){
						down=1;//版本无法比较时下载
					}
				}
			}
		}
		if(down==1){
			if(force){
				Toast.makeText(this,"开始下载"+city_name+"公交数据库",Toast.LENGTH_SHORT).show();
			}
			// The "downloading" value in "bstshezhi" makes myItemClickListener refuse the query
			// tiles in mode "1"; DownloadTask receives the key name "gongjiao_db_status" as its
			// last argument.
			SharedPreferences bstshezhi=getSharedPreferences("bstshezhi",MODE_PRIVATE);
			Editor bstshezhieditor=bstshezhi.edit();
			bstshezhieditor.putString("gongjiao_db_status", "downloading");
			bstshezhieditor.commit();
			DownloadTask newdownload=new DownloadTask(NOTIFICATION_ID,getApplicationContext(),city_name+"公交数据下载","gongjiao_db_status");
			// Passes the zip URL built from the key and the file name <key>.zip.
			newdownload.execute("http://wap.campusbus.example/db/"+city+".zip",city+".zip");

		}else if(down==-1){
			Toast.makeText(this,"下载数据库前请先联网。",Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(this,"公交数据库已经是最新了，不需要下载。",Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Completes the second pass: msg.obj carries {city name, web version} and what==1 restores
	 * force.
	 */
	private Handler verHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String[] cityver=(String[]) msg.obj;
			DownloadDB(cityver[0],msg.what==1,cityver[1]);
		}
	};
	/*****
	 * 当前城市改变时调用本函数。
	 *****/
	private String cityhis="";
	private void setBusCity(){
		Editor editor =settings.edit();
		String city="no city";
		//确保chengshi.getCity(city_name)的值与所选城市相符，否则设置为no_city
		if(chengshi.getCity(city_name)!=null && !chengshi.getCity(city_name).equalsIgnoreCase("")){
			city=chengshi.getCity(city_name);
		}
		// In mode "1", a city change re-checks the new city's database through choseDownif, which
		// can change bus_method before it is saved below.
		if(bus_method.equalsIgnoreCase("1")){
			choseDownif();
		}
		editor.putString("gjdb", city);
		editor.putString("gjdb_city",city_name);
		editor.putString("bus_method",bus_method);
		// cityhis is a comma-separated list with the newest city first. With history "A,B" and new
		// city C it becomes "C,A,B"; a city hisExist already finds leaves it unchanged.
		cityhis=XytUtil.getShareData("gj","bus_cityhis","",BusActivity.this);
		if(!XytUtil.hisExist(city_name,cityhis)){
			if(cityhis.equalsIgnoreCase("")){
				cityhis=city_name;
			}else{
				cityhis=city_name+","+cityhis;
			}
			editor.putString("bus_cityhis",cityhis);
		}
		editor.commit();
	}
	/***
	 * 如果使用离线方案时调用本方法
	 **/
	private void choseDownif(){
		String city=chengshi.getCity(city_name);
		if(city==null || city.equalsIgnoreCase("")){//此处应该不可能发生，但怕发生bug
			bus_method="0";
		}else{
			// With the database missing, the dialog decides: OK keeps mode "1" and starts a
			// non-forced download, and Cancel returns to "0". Until a button is pressed,
			// bus_method keeps its current value.
			if(!busUtils.dbExist(city)){
				new AlertDialog.Builder(BusActivity.this)
				.setTitle("下载数据")
				.setMessage("当前城市为"+city_name+"，请在使用离线查询模式前下载数据库（建议在wifi环境下下载，点击确定开始）。")  
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int id) { 
						bus_method="1";
						setMethodShow(Integer.parseInt(bus_method),method_chose,BusActivity.this);
						DownloadDB(city_name,false,null);
					}  
				})  
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int id) {  
						bus_method="0";
						setMethodShow(Integer.parseInt(bus_method),method_chose,BusActivity.this);
					}
				}).show();
			}else{
				bus_method="1";
			}
		}
		// Runs at once, before any dialog choice, so the display shows bus_method as it stands
		// now; the dialog buttons refresh it again.
		setMethodShow(Integer.parseInt(bus_method),method_chose,BusActivity.this);
	}
	/*********************************点击事件*************************************/
	//GridView
	class myItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
			SharedPreferences mSharedPreferences = getSharedPreferences("bstshezhi",MODE_PRIVATE);
			// A missing key defaults to "ok", meaning no download has been recorded.
			String gongjiao_db_status=mSharedPreferences.getString("gongjiao_db_status","ok");
			switch (position) {
			case 0:
				// The query screen opens when the database is not flagged as downloading, or at
				// any time in mode "0", which skips the check.
				if(gongjiao_db_status.equals("ok") || bus_method.equals("0")){
					//首先判断此处的离线数据库是否更新完毕。如果有，则跳转，如果没有，则提示下载中，请稍后查询。
					Intent i=new Intent(BusActivity.this,BusHuanchengActivity.class);
					startActivity(i);
				}else{
					Toast.makeText(BusActivity.this, "正在下载数据库，请稍后再查询。", Toast.LENGTH_LONG).show();
				}
				break;
			case 1:
				if(gongjiao_db_status.equals("ok") || bus_method.equals("0")){
					Intent i=new Intent(BusActivity.this,BusCheciActivity.class);
					startActivity(i);
				}else{
					Toast.makeText(BusActivity.this, "正在下载数据库，请稍后再查询。", Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
				if(gongjiao_db_status.equals("ok") || bus_method.equals("0")){
					Intent i=new Intent(BusActivity.this,BusChezhanActivity.class);
					startActivity(i);
				}else{
					Toast.makeText(BusActivity.this, "正在下载数据库，请稍后再查询。", Toast.LENGTH_LONG).show();
				}
				break;
			case 3:
				// force=true makes a started download announce itself with a toast.
				DownloadDB(city_name,true,null);
				break;
			case 4:
				Intent GPSIntennt=new Intent(BusActivity.this,ShopDetail.class);
				GPSIntennt.putExtra("url", "http://wap.campusbus.example/bus/gps.php?city="+URLEncoder.encode(city_name));
				GPSIntennt.putExtra("menupage", "2");
				GPSIntennt.putExtra("id", "GPS候车");
				startActivity(GPSIntennt);
				break;
			case 5:
				// cityhis is the value last built by setBusCity; opening the history screen also
				// finishes this activity.
				if(cityhis.equalsIgnoreCase("")){
					Toast.makeText(BusActivity.this, "暂无历史记录。", Toast.LENGTH_LONG).show();
				}else{
					Intent intent=new Intent(BusActivity.this,BusHistory.class);
					intent.putExtra("commonCityFlag", "yes");
					startActivity(intent);
					finish();
				}
				break;
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		// Ends the "bus_html" event begun in onCreate, before super.onDestroy.
		MobclickAgent.onEventEnd(this,"bus_html");
		super.onDestroy();
	}
}
