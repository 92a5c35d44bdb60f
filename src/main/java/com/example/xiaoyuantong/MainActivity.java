/*
 * Home screen activity. In onCreate it builds the menu grid, sizes and loads a cached banner
 * image, and shows the date, a teaching week number computed from fixed term dates, and cached or
 * freshly downloaded weather. It also wires the tiles either to activities, some gated on login
 * state, or to web pages opened through ACTION_VIEW. Network work runs on plain threads that hand
 * results to Handlers created on the main thread, and those Handlers update views and
 * SharedPreferences. Most state is shared through several SharedPreferences files, so a value
 * written in one step, such as the banner name, login state or chosen department, is read back by
 * onResume or by a later launch. JPush setup, alias registration with retry, and a broadcast
 * receiver are started from onCreate, and the receiver is unregistered in onDestroy.
 */
package com.example.xiaoyuantong;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.example.fankui.FanKui;
import com.example.login.LoginActivity;
import com.example.shenghuo.XinRen;
import com.example.util.AsynImageLoader;
import com.example.util.DateTimeUtil;
import com.example.util.WeatherUtil;
import com.example.util.XytUtil;
import com.google.gson.stream.JsonReader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainActivity extends PathMenu {
	
	/**
	 * Static flag that is true between onResume and onPause, so other classes can tell whether
	 * this screen is showing.
	 */
	public static boolean isForeground = false;
	
    /**
     * Broadcast action that MessageReceiver and its IntentFilter match; the KEY_ constants below
     * name the extras read from that broadcast.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.yksat.driver.MESSAGE_RECEIVED_ACTION";
    
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
	
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	
	/**
	 * One day in milliseconds: 24*60*60*1000 = 86,400,000. onCreate compares it with
	 * DateTimeUtil.getDateCha to decide when the update check is re-armed.
	 */
	private Long updataTime = 24 * 60 * 60 * 1000L;
	
	private ImageView default_photo;
	/**
	 * loginFlag, userName, userid and logout come from the launching intent and are only applied
	 * in onResume; uName and uId start from the stored login info.
	 */
	private String isFirstLogin,loginFlag, userName, uName, uId, userid, logout, oldTime, updateImgResult, globalflag;
	private TextView userNameTv;
	private TextView news_wendu;//天气
	private TextView title,main_week,main_date,main_week2;
	private LinearLayout titleLL;
	private SharedPreferences mainSharedPreferences;
	private SharedPreferences.Editor testUpdate;
	private SharedPreferences.Editor editor;
	private View userInfoLL,main_news,main_changjianwenti,main_jiuye,main_inform,main_jcKaoHe, main_szFaZhan,main_xinQing,main_lianXiOurs;
	private ProgressDialog pDialog;
	private String baseUrl,xytuser_img,isAutoLog,temperature,weather,wind;
	private WeatherUtil weatherUtil;
	private ImageView weatherImage;//天气图片
	private String weatherUrl = "http://weather.example/weather/getweather.php?ID=101190801";
	private String jiaowuUrl = "http://jw.school.example/(S(fwp3o0jmegsoz1453sago155))/default2.aspx";
	private String caiwuUrl = "http://cw.school.example/wingsoft/index.jsp";
	private String tushuUrl = "http://203.0.113.10:8080/opac/search.php";
	private String simjhUrl="203.0.113.20:25000/rnmsol/weixin/selfcard-index.html?requestSource=000002&transactionID=00000220150701103252757929&billId=13800000000&channelId=wechat&operCode=OPER_CODE_PLACEHOLDER&signature=SIGNATURE_PLACEHOLDER";
	private String xinshengflUrl="http://wap.js.10086.cn/WBLYHHD.shtml!6166";
	private View main_jiaoWucx,main_caiWucx,main_tuShucx,main_shuZixy;
	private long dayCount;
	
	// 从资源文件创建天气数据库
	Thread waitThread = new Thread() {
		@Override
		public void run() {
			// Started once from onCreate, so the database build runs alongside the rest of setup
			// instead of blocking the main thread.
			DBManager dbManager = new DBManager(MainActivity.this);
			dbManager.createDatabase(MainActivity.this, "newbst.db", R.raw.weather, true);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, otherwise Android throws when
		// the content is already set.
		this.requestWindowFeature(Window.FEATURE_PROGRESS);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		AppManager.getAppManager().addActivity(this);
		waitThread.start();

		buildCustomLayout(MainActivity.this, R.id.maingrid, 1, 0);
		weatherUtil = new WeatherUtil(MainActivity.this);
				
		Intent intent = getIntent();
		loginFlag = intent.getStringExtra("flag_login");
		userName = intent.getStringExtra("user_name");
		userNameTv = (TextView)findViewById(R.id.name_tv_main);
		userid = intent.getStringExtra("userId");
		logout = intent.getStringExtra("logout");
		
		// main_info holds the auto-login flag, the cached weather and the current week number.
		mainSharedPreferences = getSharedPreferences("main_info", MODE_PRIVATE);
		
		SharedPreferences preferences = getSharedPreferences("update", MODE_PRIVATE);
		testUpdate = preferences.edit();
		
		// The "yes" default makes a fresh install run the update check on its first launch;
		// oldTime is read here, before the block below overwrites olDate.
		isFirstLogin = preferences.getString("isFirstlogin", "yes");
		oldTime = preferences.getString("olDate", "1970-01-01");
		
		uName = XytUtil.getShareData("login_user_info", "uname", "", MainActivity.this);
		uId = XytUtil.getShareData("login_user_info","uId","", MainActivity.this);
		isAutoLog = mainSharedPreferences.getString("isauto", "");
		
		 baseUrl = getResources().getString(R.string.baseUrl);
		 globalflag = XytUtil.getShareData("globalparam", "yuanxi", "", this);
		
		
		weatherImage = (ImageView)findViewById(R.id.weatherpic_iv_main);
		
		ImageView banner_iv = (ImageView)findViewById(R.id.banner_iv);
		
		DisplayMetrics dm = new DisplayMetrics(); 
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthPixels= dm.widthPixels;
		// The banner keeps a 2:1 ratio, so a 1080 px wide screen gets 1080*300/600 = 540 px of
		// height.
		int mheight = widthPixels*300/600;
		
		ViewGroup.LayoutParams  para = banner_iv.getLayoutParams();
		para.width = widthPixels;
		para.height = mheight;
		banner_iv.setLayoutParams(para);
				
		// getHandler stored this banner name on an earlier run. The image lives in the DB path as
		// mainpic_<name>.jpg; if it is missing or fails to decode, the layout's own image stays.
		String imgnow = XytUtil.getShareData("update", "xyt_mainpic","", MainActivity.this);
		
		if(imgnow!=null&&!imgnow.equalsIgnoreCase("")){
			String imgpath=XytUtil.getDBPath("mainpic_"+imgnow+".jpg");
			File bannernow = new File(imgpath);
			if(bannernow.exists()){
				FileInputStream fis;
				try {
					fis = new FileInputStream(imgpath);
					Bitmap bitmap = BitmapFactory.decodeStream(fis);
					fis.close();
					banner_iv.setImageBitmap(bitmap);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
			}
		}
		
		// The current name is passed so that a server reply naming the same banner is ignored.
		getBanner(imgnow);
		pDialog = new ProgressDialog(MainActivity.this);
		
		XytUtil.connectNetwork(this);
		
		default_photo = (ImageView) findViewById(R.id.userphoto);
		
		
		
		// The update check runs only while the flag is "yes". It is then set to "no" and today's
		// date is stored as the reference time.
		if("yes".equals(isFirstLogin)){
			UmengUpdateAgent.update(this);//检查更新
			testUpdate
			.putString("isFirstlogin", "no")
			.commit(); 
			
			testUpdate
			.putString("olDate", DateTimeUtil.getnowDate())
			.commit(); 
		}
		
		// After at least a day has passed since the stored date, the flag goes back to "yes", so
		// the next launch checks for updates again.
		if(DateTimeUtil.getDateCha(oldTime)>=updataTime){
			testUpdate
			.putString("isFirstlogin", "yes")
			.commit(); 
		}
		
		// "no" marks a logged-out user, so identity is cleared and the user tile leads to
		// LoginActivity. isAutoLog defaults to "", which keeps equals from seeing null.
		if(isAutoLog.equals("no")){
			uName ="";
			uId="";
		}
		
		
		
		userInfoLL = findViewById(R.id.userinfo_ll_main);
		myOnClickListener(userInfoLL);
		//页面内容
		
		news_wendu = (TextView)findViewById(R.id.news_wendu);
		
		
		Calendar m = Calendar.getInstance();
		int year = m.get(Calendar.YEAR);
		int month = m.get(Calendar.MONTH);
		int day = m.get(Calendar.DATE);
		
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; the final else covers 7.
		String week = String.valueOf(m.get(Calendar.DAY_OF_WEEK));
		if(week.equals("1")){
			week = "天";
		}else if(week.equals("2")){
			week = "一";
		}else if(week.equals("3")){
			week = "二";
		}else if(week.equals("4")){
			week = "三";
		}else if (week.equals("5")) {
			week = "四";
		}else if (week.equals("6")) {
			week = "五";
		}else{
			week = "六";
		}
		// Today's date is formatted and parsed back so the time of day is dropped. The millisecond
		// differences below are then whole days.
		String date = year+"-"+(month+1)+"-"+day;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		main_week2 = (TextView)findViewById(R.id.main_week2);
		
			try {
				Date startDate1=simpleDateFormat.parse("2015-03-09");//上学期开学时间
				Date startDate2=simpleDateFormat.parse("2015-08-31");//下学期开学时间
				Date startDate3=simpleDateFormat.parse("2015-07-06");//暑假的开始时间
				Date endDate=simpleDateFormat.parse(date);
				// Counts days from the matching term start; for example, ten days after the first
				// start gives dayCount 10. Dates before the first start match no branch, and
				// dayCount keeps its default of 0.
				if(endDate.getTime()>=startDate1.getTime()&&endDate.getTime()<startDate3.getTime()){
					dayCount=(endDate.getTime()-startDate1.getTime())/(24*3600*1000);
				}else if(endDate.getTime()>=startDate3.getTime()&&endDate.getTime()<startDate2.getTime()){
					dayCount=-1;
				}else if(endDate.getTime()>=startDate2.getTime()){
					dayCount=(endDate.getTime()-startDate2.getTime())/(24*3600*1000);
				}
			} catch (ParseException e1) {
				
				e1.printStackTrace();
			}
		int week2 = -1;
		// dayCount 10 gives week2 = 10/7 = 1, shown as week 2; the summer value -1 shows the
		// holiday text instead.
		if (dayCount>=0) {
			 week2 = (int) (dayCount/7);
			main_week2.setText("第"+(week2+1)+"周");	
		}else{
			main_week2.setText("暑假");
		} 		
		// testUpdate now edits main_info, not update. The stored week is week2+1, so it is 0
		// during the summer range.
		testUpdate = mainSharedPreferences.edit();
		testUpdate
		.putInt("week", week2+1)
		.commit(); 
		
	
		
		main_week = (TextView)findViewById(R.id.main_week);
		main_week.setText("星期"+week);
		
		main_date = (TextView)findViewById(R.id.main_date);
		main_date.setText(year+"年"+(month+1)+"月"+day+"日");
		
		main_news = findViewById(R.id.main_news);//校内新闻
		myOnClickListener(main_news);
		main_changjianwenti = findViewById(R.id.main_faq);//常见问题
		myOnClickListener(main_changjianwenti);
		main_jiuye = findViewById(R.id.main_jiuye);//就业信息
		myOnClickListener(main_jiuye);
		main_inform = findViewById(R.id.main_inform);//通知公告
		myOnClickListener(main_inform);
		main_jcKaoHe = findViewById(R.id.main_jichukaohe);//基础考核
		myOnClickListener(main_jcKaoHe);
		main_szFaZhan = findViewById(R.id.main_shuzhifazhan);
		myOnClickListener(main_szFaZhan);
		main_xinQing = findViewById(R.id.main_xinqing);
		myOnClickListener(main_xinQing);
		main_lianXiOurs = findViewById(R.id.main_lianxiwomen);//联系我们
		myOnClickListener(main_lianXiOurs);
		main_jiaoWucx = findViewById(R.id.main_jiaowucx);//教务成绩
		myOnClickListener(main_jiaoWucx);
		main_caiWucx = findViewById(R.id.main_caiwucx);//财务查询
		myOnClickListener(main_caiWucx);
		main_tuShucx = findViewById(R.id.main_tushucx);//图书查询
		myOnClickListener(main_tuShucx);
		main_shuZixy =findViewById(R.id.main_shuzixy);
		myOnClickListener(main_shuZixy);
				

		// Fills the weather views from cache, or starts a download when the cache is stale or
		// empty.
		getNativeWeatherInfo();
		
		title = (TextView)findViewById(R.id.title_canchange);
		// The department chooser writes its choice to globalparam. onResume reads it back to set
		// the title whenever title_change is "0".
		final String[] xueyuan = XytUtil.getYuanxiName();
		titleLL = (LinearLayout)findViewById(R.id.title_ll_main);
		titleLL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setTitle("请选择院系");
				builder.setItems(xueyuan, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						title.setText(xueyuan[which]);
						// The index is stored as a string, so XytUtil.getYuanxiName in onResume
						// receives the position in xueyuan.
						XytUtil.setShareData("globalparam", "yuanxi", which+"", MainActivity.this);
						XytUtil.setShareData("globalparam", "title_change", "0", MainActivity.this);
					}
				});
				builder.show();
			}
		});

		
		
		// Defaults to "fail", so the alias is set on every launch until mTagsCallback stores
		// "success".
		String setTagAndAligsFlag = XytUtil.getShareData("MainActivity", "setTagAndAlias", "fail", MainActivity.this);
		
		
	    // The InstrumentedActivity instance is never started as an activity. Its jPushInit calls
	    // MainActivity's initJPush and registerMessageReceiver, so the receiver is registered on
	    // this activity.
	    new JPushMainActivity().jPushInit();
	    
	    String imei = getImeiInfo();
	    
	    if (setTagAndAligsFlag.equals("fail")) {
	    	JPushInterface.setAlias(MainActivity.this, "test_"+imei, mTagsCallback);
	    }
		

	}
	

	
	/**
	 * Wrapper whose only job is to run the two JPush setup calls listed in jPushInit.
	 */
	class JPushMainActivity extends InstrumentedActivity{
		private void jPushInit(){
			initJPush();
		    registerMessageReceiver();
		}
	}
	
	// 接收推送消息的广播
	public class MessageReceiver extends BroadcastReceiver{
		
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	// Only the custom push action is handled. The message is always included in the text,
	    	// while extras are appended only when non-empty.
	    	if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
	        String messge = intent.getStringExtra(KEY_MESSAGE);
	        String extras = intent.getStringExtra(KEY_EXTRAS);
	        StringBuilder showMsg = new StringBuilder();
	        showMsg.append("message : " + messge + "\n");
	        if (!XytUtil.isEmpty(extras)) {
	        	showMsg.append("extras : " + extras + "\n");
	        }
	        
            setCostomMsg(showMsg.toString());
	         
	    	}
	    }
	}
	 
	
	/**
	 * Asks the server for the current banner name on a background thread, but only when XytUtil
	 * reports a connection; the reply goes to getHandler.
	 */
	private void getBanner(final String str){
		if(XytUtil.ConnectNetwork(MainActivity.this)){
			new Thread(){
				public void run() {
					String updateif=HttpDownloader.download(baseUrl+"imgupdate.php");
					System.out.println("updateif ="+updateif);
					// A name is accepted only when it is non-empty, differs from the shown banner
					// and contains neither slash. This keeps it a single segment when it is built
					// into the file name and image URL.
					if(updateif!=null&&!updateif.equalsIgnoreCase("")&&!updateif.equalsIgnoreCase(str)
							&&updateif.indexOf('/')<0&&updateif.indexOf('\\')<0){
						Message msg=getHandler.obtainMessage();
						msg.obj=updateif;
						getHandler.sendMessage(msg);
					}
				}
			}.start();
		}
	}
	
	/**
	 * Created on the main thread, so it runs there. It starts the image download if the file is
	 * absent, then records the name; a later launch shows the image once the file exists.
	 */
	private Handler getHandler = new Handler() {
		public void handleMessage(Message msg) {
			final String updateif = (String)msg.obj;
			File file2=new File(XytUtil.getDBPath("mainpic_"+updateif+".jpg"));
			if(!file2.exists()){
				Thread donloadThread = new Thread() {
					@Override
					public void run() {
						XytUtil.donloadDB(baseUrl+"uploads/image/"+ updateif +".jpg", "mainpic_"+updateif+".jpg");
					}
					
				};
				donloadThread.start();
				
			}
			XytUtil.setShareData("update", "xyt_mainpic",updateif, MainActivity.this);	
		}
	};
	
	
	private void myOnClickListener(final View v){
		// Each view gets its own pair of intents, reused on every click; intent2 opens the
		// configured address in an outside app.
		final Intent intent = new Intent();
		final Intent intent2 = new Intent(Intent.ACTION_VIEW);
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				switch (v.getId()) {
				case R.id.userinfo_ll_main:
					// The profile page opens only when a user name is known; an empty or null name
					// leads to the login screen.
					if ("".equals(uName)|| uName == null) {
						intent.setClass(MainActivity.this, LoginActivity.class);
						startActivity(intent);
					}else {
						Intent intent1 = new Intent();
						intent1.setClass(MainActivity.this, PersonalInfo.class);
						startActivity(intent1);
					}
					break;
				case R.id.main_news:
					intent.setClass(MainActivity.this, NewsActivity.class);
					startActivity(intent);
					break;
				case R.id.main_inform:
					intent.setClass(MainActivity.this, InformationActivity.class);
					startActivity(intent);
					break;
				case R.id.main_jiuye:
					intent.setClass(MainActivity.this, EmploymentActivity.class);
					startActivity(intent);
					break;
				case R.id.main_faq:
					intent.setClass(MainActivity.this, FAQActivity.class);
					startActivity(intent);
					break;
				case R.id.main_jichukaohe:
					// This tile and the next open the same activity, with the "flags" extra
					// choosing the section. Both require the auto-login flag to be "yes";
					// otherwise they open the login screen.
					if("yes".equals(isAutoLog)){
						intent.setClass(MainActivity.this, WenMingXiuShen.class);
						intent.putExtra("flags", "jckh");
						startActivity(intent);
					}else{
						intent.setClass(MainActivity.this, LoginActivity.class);
						startActivity(intent);
					}
					
					break;
				case R.id.main_shuzhifazhan:
					if("yes".equals(isAutoLog)){
						intent.setClass(MainActivity.this, WenMingXiuShen.class);
						intent.putExtra("flags", "szfz");
						startActivity(intent);
					}else{
						intent.setClass(MainActivity.this, LoginActivity.class);
						startActivity(intent);
					}
					break;
				case R.id.main_xinqing:
					intent.setClass(MainActivity.this, MoodActivity.class);
					startActivity(intent);
					break;
				
				case R.id.main_lianxiwomen:
					intent.setClass(MainActivity.this, FanKui.class);
					startActivity(intent);
					break;	
				case R.id.main_jiaowucx:
					// The three query tiles reuse intent2 and only swap its data URI before each
					// launch.
					intent2.setData(Uri.parse(jiaowuUrl));
					startActivity(intent2);
					break;
				case R.id.main_caiwucx:
					intent2.setData(Uri.parse(caiwuUrl));
					startActivity(intent2);
					break;
				case R.id.main_tushucx:
					intent2.setData(Uri.parse(tushuUrl));
					startActivity(intent2);
					break;
				case R.id.main_shuzixy:
					intent.setClass(MainActivity.this, XinRen.class);
					startActivity(intent);
					break;	
				default:
					break;
				}
			}
		});
	}
		
		
		
	
	
	
	/**
	 * 解析天气数据
	 * @param str
	 */
	private void parseJson(String str) {
		// Reads the top-level object and, inside "weatherinfo", keeps temp1, weather1 and wind1 in
		// fields while skipping any other value.
		JsonReader reader = new JsonReader(new StringReader(str));
		try {
			reader.beginObject();//开始大
			while (reader.hasNext()) {
				String temp_name = reader.nextName();
				Map<String, Object> map = new HashMap<String, Object>();
				if (temp_name.equals("weatherinfo")) {
					reader.beginObject();//开始第一个{
					while (reader.hasNext()) {		
						String subName = reader.nextName();
						if (subName.equals("temp1")) {
							temperature = reader.nextString();
						}else if (subName.equals("weather1")) {
							weather = reader.nextString();
						}else if (subName.equals("wind1")) {
							wind = reader.nextString();
						}else{
							reader.skipValue();
						}
						// main_info is rewritten after each inner field together with an
						// update-time text. After the loop, the stored values match the last
						// reply, and fields missing from it keep their earlier values.
						editor = mainSharedPreferences
								.edit();
						editor.putString("wendu", temperature);
						editor.putString("weather", weather);
						editor.putString("wind",wind);
						editor.putString("time", DateTimeUtil.getMdH()+" 更新");
						editor.commit();
					}
					reader.endObject();
				}
			}
			reader.endObject();//结束大
			
		} catch (Exception e) {
			
			// On a parse error, values already committed stay in main_info, and bindHandler shows
			// them.
			e.printStackTrace();
		}
	}

	
	
	/**
	 * 绑定数据
	 */
	private void bindData() {
		
		// The dialog shows while the download runs. parseJson writes the result to main_info on
		// the worker thread, and then an empty message asks bindHandler to redraw.
		pDialog.setMessage("加载中");
		pDialog.show();
		Thread downloadThread = new Thread() {
			@Override
			public void run() {
				String resultData = HttpDownloader.download(weatherUrl);
				parseJson(resultData);
				Message msg = new Message();
				bindHandler.sendMessage(msg);
				if (pDialog != null || pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}
		};
		downloadThread.start();
		
	}
	
	
	/**
	 * Runs on the main thread and reads back what parseJson stored. Any missing key falls back to
	 * the placeholder text.
	 */
	private Handler bindHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			SharedPreferences shared = getSharedPreferences("main_info",MODE_PRIVATE);
			String wendu = shared.getString("wendu", "数据暂缺");
			String weather = shared.getString("weather", "数据暂缺");
			String wind = shared.getString("wind", "数据暂缺");
			String time = shared.getString("time", "数据暂缺");
			
				
					news_wendu.setText(wendu);
					// WeatherUtil maps the weather text to a drawable resource for the icon.
					weatherImage.setBackgroundResource(weatherUtil.getWeatherImg(weather));
					
			
		};
	};
	/**
	 * 获取天气信息
	 */
	private void getNativeWeatherInfo() {
		
		// The default time text stands for "never updated" when no weather has been cached yet.
		SharedPreferences shared = getSharedPreferences("main_info",MODE_PRIVATE);
		String wendu = shared.getString("wendu", "数据暂缺");
		String weather = shared.getString("weather", "数据暂缺");
		String wind = shared.getString("wind", "数据暂缺");
		String time = shared.getString("time", "1.01  0点");
		
		int timeChazhi = DateTimeUtil.getDayChazhi(time);
		// Cached values are used only when getDayChazhi reports less than one and a real
		// temperature is stored. Otherwise bindData downloads fresh weather.
		if((timeChazhi<1)&&!(wendu.equals("数据暂缺"))){
			news_wendu.setText(wendu);
			weatherImage.setBackgroundResource(weatherUtil.getWeatherImg(weather));
		}else {
			bindData();
		}
	}
	
	
	/**
	 * 监听按键
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// The back key opens the exit dialog instead of reaching the superclass handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			createExitDialog(MainActivity.this).show();
			flag = false;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	

	public void onStart() {
		super.onStart();
		
		
	}
	
	/**
	 * The raw reply is kept in the field updateImgResult, and downloadhandler parses it on the main
	 * thread.
	 */
	public void updateImg() {
		Thread downloadThread = new Thread() {
			@Override
			public void run() {
				// uId is empty for a logged-out user, so the request then carries an empty sid.
				updateImgResult = HttpDownloader.download(baseUrl + "stujson.php?sid="+ uId);
				Message msg = new Message();
				downloadhandler.sendMessage(msg);
			}
		};
		downloadThread.start();
	}	
	
	/**
	 * Reads the "photo" path from the reply on the main thread. A parse failure leaves img_web
	 * empty, which skips the update.
	 */
	private Handler downloadhandler = new Handler() {
		public void handleMessage(Message msg) {
			String img_web = "";

			JsonReader reader = new JsonReader(
					new StringReader(updateImgResult));
			try {
				reader.beginObject();
				while (reader.hasNext()) {
					
					String temp = reader.nextName();
					
					if (temp.equals("photo")) {
						img_web = reader.nextString();
					}else {
						reader.skipValue();
					}
					
				}
				reader.endObject();
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			// The local avatar is stored as <uId>.jpg in the xiaoyuantong folder on external
			// storage; onResume reads the same path.
			File file = new File(Environment
					.getExternalStorageDirectory()
					+ File.separator
					+ "xiaoyuantong/"
					+ uId +".jpg");
			
			// Nothing is done when the photo path is empty, or when the file exists and the path
			// matches the stored xytuser_img. Otherwise the new path is stored, shown right away
			// and saved to disk.
			if ((file.exists() && img_web.trim().equals(xytuser_img.trim()))
					|| img_web.trim().equals("")) {

							}else{
	
							XytUtil.setShareData("xytuserdata", "xytuser_img", img_web.trim(), MainActivity.this);
							new AsynImageLoader()
							.showImageAsyn(default_photo,baseUrl+img_web, R.drawable.userdefault);

							donloadPicture(baseUrl+ img_web,uId +".jpg");
							
							}
		}
	};
	
	/**
	 * 下载图片并且保存在本地
	 * 
	 * @param urlString
	 * @param dbname
	 */
	private void donloadPicture(final String urlString, final String dbname) {
		// XytUtil.donloadDB writes the file under dbname, and the thread keeps the network
		// transfer off the main thread.
		new Thread() {
			@Override
			public void run() {
				super.run();
				XytUtil.donloadDB(urlString, dbname);
			};
		}.start();
	}

    //获取IMEI号
    private String getImeiInfo() {
    	// Used only to build the JPush alias "test_"+imei.
    	TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	String imei = telephonyManager.getDeviceId();
    	// A missing device id, an empty one or the literal text "null" all become "default", so
    	// every such device shares one alias.
    	if (imei == null || imei.equals("") || imei.equals("null")) {
    		imei = "default";
		} 
    	return imei;
	}

    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            // Code 0 records success, so onCreate stops setting the alias. Any code other than 0
            // or 6002 leaves the stored flag at "fail", so the next launch tries again.
            switch (code) {
            case 0:
                XytUtil.setShareData("MainActivity", "setTagAndAlias", "success", MainActivity.this);
                break;
                
            // For 6002, the alias is retried through mHandler after 1000*3 = 3000 ms, but only
            // while a connection is reported.
            case 6002:
                if (XytUtil.ConnectNetwork(MainActivity.this)) {
                	 mHandler.sendMessageDelayed(
                             mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 3);
				}
                break;
                
            default:
                break;
            }

        }
    };
    
    /**
     * Message codes for mHandler. MSG_SET_ALIAS carries the alias string and MSG_SET_TAGS carries
     * a tag set.
     */
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;

    /**
     * Runs the delayed JPush calls and passes mTagsCallback again, so a repeated 6002 schedules
     * another retry.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
   
            case MSG_SET_ALIAS:
                JPushInterface.setAlias(getApplicationContext(), (String) msg.obj, mTagsCallback);
                break;

            case MSG_SET_TAGS:
                JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
                break;

            default:
                return;
            }
        }
    };
    
    /**
     * Debug logging is on, and only the most recent notification is kept.
     */
    private void initJPush(){
    	JPushInterface.setDebugMode(true);
    	JPushInterface.init(getApplicationContext()); 
    	JPushInterface.setLatestNotifactionNumber(getApplicationContext(), 1);
    }
    
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // The receiver is registered at system high priority and listens only for
        // MESSAGE_RECEIVED_ACTION; onDestroy uses the stored reference to unregister it.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }  
    private MessageReceiver mMessageReceiver;
    
    
    
    private void setCostomMsg(String msg){ 
    }	
        
    @Override
 	public void onResume() {
 		super.onResume();
 		// The analytics and push resume calls here are matched by the pause calls in onPause.
 		MobclickAgent.onResume(MainActivity.this);
 		//JPush updata
 		JPushInterface.onResume(this);
 		isForeground = true;
 		//maintitle
 		String globalflag = XytUtil.getShareData("globalparam", "yuanxi", "", MainActivity.this);
 		String titleYXname = XytUtil.getYuanxiName(globalflag);
 		String title_Flag = XytUtil.getShareData("globalparam", "title_change", "", MainActivity.this);
 			if (title_Flag.equals("0")) {
 				title.setText(titleYXname);
 			}
 		//user information
 			editor = mainSharedPreferences.edit();
 			xytuser_img = XytUtil.getShareData("xytuserdata","xytuser_img", "", MainActivity.this);
		 	// A logout extra of "1" clears the user name and stores "no" in isauto. The check is
		 	// repeated on every resume because the launching intent is kept.
		 	if(!"".equals(logout)&&"1".equals(logout)){
		 		uName = "";
		 		isAutoLog = "no";
		 		editor.putString("isauto", isAutoLog).commit(); 
		 	}	
		 	// A successful login extra loads the user from the intent and stores "yes". It runs
		 	// after the logout check, so a login wins when both extras are present.
		 	if ("success_login".equals(loginFlag)) {
		 		uName =  userName;
		 		uId = userid;
		 		isAutoLog = "yes";
		 		editor.putString("isauto", isAutoLog).commit();
		 	}
		 	
		 	if(isAutoLog.equals("yes")){
 				default_photo.setVisibility(View.VISIBLE);
 			}
		 	
		 	if(!"".equals(uName)){
				userNameTv.setText(uName);
			}
		 	
		 	//sp
		 	XytUtil.setShareData("globalparam", "autolog", isAutoLog, MainActivity.this);
			// Starts the server photo check; downloadhandler compares the reply against the
			// xytuser_img just loaded above.
			updateImg();
			try {
				File pathNameF = new File(Environment
						.getExternalStorageDirectory()+ "/xiaoyuantong");
				// The folder is created when absent. BitmapFactory.decodeFile returns null for a
				// missing file, which leaves the avatar blank.
				if (!pathNameF.exists()) {
					pathNameF.mkdir();
				} 

				String filepath = pathNameF + "/" + uId + ".jpg";
				File bigpathName = new File(filepath);
				Bitmap bm = BitmapFactory.decodeFile(bigpathName
						.toString());
				// The stored path must name this user's file. For example, "img/2001.jpg" splits
				// into temp[1] = "2001.jpg", which gives "2001"; only a match with uId while
				// auto-login is "yes" shows the saved bitmap.
				String[] temp = xytuser_img.split("/");
				System.out.println("isautolog ="+isAutoLog+"\ntemp.length ="+temp.length
						+"\ntemp[1]"+(temp.length>1 ? temp[1].split("\\.")[0].trim() : ""));
				if(	"yes".equals(isAutoLog)
					&&temp.length>1
					&& (temp[1].split("\\.")[0].trim()).equals(uId)
						){
					default_photo.setImageBitmap(bm);
				} else {
					default_photo.setImageResource(R.drawable.userdefault);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
 	}


 	@Override
 	public void onPause() {
 		super.onPause();
 		MobclickAgent.onPause(MainActivity.this);
 		JPushInterface.onPause(this);
 		// Cleared here so isForeground is true only while the activity is between onResume and
 		// onPause.
 		isForeground = false;
 	}


 	@Override
 	public void onStop() {
 		
 		super.onStop();
 	}
 
 	@Override
 	protected void onDestroy() {
 		super.onDestroy();
 		// Matches the registration that JPushMainActivity performs during onCreate.
 		unregisterReceiver(mMessageReceiver);
 	}
    
}
