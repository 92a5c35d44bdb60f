/*
 * Lets the user enter a bus line query for the saved city and pick one of the matching line names.
 * The online ("0") or offline ("1") mode is kept under "bus_method" in the "gj" preferences and
 * can be toggled on screen. A worker thread fills checiResult, either from the city's database
 * through BusUtils or from an HTTP response split on "_", and then posts an empty message.
 * downloadhandler reads checiResult on the main thread and shows the choices. Picking one records
 * "city - line" in the "gjhistory" preferences and opens BusCheciResult with that line.
 */
package com.example.gongjiao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.XytUtil;
import com.example.xiaoyuantong.HttpDownloader;
import com.example.xiaoyuantong.R;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;

import org.youhu.input.InputList;

public class BusCheciActivity extends Activity {
	
	private String dbcity;
	/**
	 * Mode flag: "0" means an online query and "1" means an offline query; it is compared as a
	 * string everywhere and passed to Integer.parseInt for display.
	 */
	private String bus_method;
	private EditText checi;
	/**
	 * Written by the worker thread in getCheciInfo and read by the handler and the dialog
	 * listener; the dialog's `which` index points into this array.
	 */
	private String[] checiResult;
	private String resultData;
	private SharedPreferences bushis;
	private SharedPreferences settings;
	private BusUtils busdbExist;
	private TextView method_chose;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_checi);
		// 载入公交设置
		settings = this.getSharedPreferences("gj", Context.MODE_PRIVATE);
		dbcity = settings.getString("gjdb", "no city");
		bus_method = settings.getString("bus_method", "0");
		String cityname=settings.getString("gjdb_city", "");
		// 载入城市名，写在页面上
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(cityname+"公交");
		// 初始化数据库
		busdbExist = new BusUtils(this,"newbst.db");
		// Without an offline database for the city, the mode is forced online even if "1" was
		// saved; the forced value is written back only when the user toggles.
		if (!busdbExist.dbExist(dbcity)){
			bus_method="0";
		}
		// 显示当前的默认状态
		method_chose = (TextView) findViewById(R.id.bus_method);
		BusActivity.setMethodShow(Integer.parseInt(bus_method),method_chose,this);
		method_chose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = settings.edit();
				// Toggling from 0 to 1 happens only when the offline database exists; otherwise a
				// toast is shown and the mode stays 0. Toggling from 1 to 0 is always allowed, and
				// the resulting value is committed either way.
				if (bus_method.equals("0")){
					if (!busdbExist.dbExist(dbcity)){
						Toast.makeText(BusCheciActivity.this,"当前城市离线数据库不存在，请下载后再尝试离线查询。",Toast.LENGTH_LONG).show();
					}else{
						bus_method="1";
					}
				}else if (bus_method.equals("1")){
					bus_method="0";
				}
				editor.putString("bus_method", bus_method);
				editor.commit();
				BusActivity.setMethodShow(Integer.parseInt(bus_method),method_chose,BusCheciActivity.this);
			}
		});
		// 如果是由用户历史查询页面点击进入的，则显示已查询过的情况。
		String checivalue = this.getIntent().getStringExtra("checi");
		// The "checi" extra is present when this screen is opened from the history page, so the
		// earlier query is prefilled.
		if (checivalue != null){
			EditText checiinput = (EditText) findViewById(R.id.checi);
			checiinput.setText(checivalue);
		}		
		// 长按输入框打开联想输入
		findViewById(R.id.checi).setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				startInput("checi");
				// Returning true consumes the long press, so no normal long-click handling
				// follows.
				return true;
			}
		});
		// 提交查询
		View button_submit = findViewById(R.id.bus_cc_submit);
		button_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 查询时对使用何种方式的处理
				if (bus_method.equals("0") && XytUtil.Networkif(BusCheciActivity.this)==0){
					Toast.makeText(BusCheciActivity.this,"联网错误，请确认网络连接正常后再使用在线查询",Toast.LENGTH_LONG).show();
				}else{
					checi = (EditText)findViewById(R.id.checi);
					// Only an exactly empty string is rejected; input made of spaces still goes to
					// getCheciInfo.
					if (checi.getText().toString().equalsIgnoreCase("")){
						Toast.makeText(BusCheciActivity.this,"请输入查询线路。",Toast.LENGTH_LONG).show();
					}else{
						getCheciInfo(checi.getText().toString());
					}
				}
			}
		});
	    // 查看历史记录
        View button_his = this.findViewById(R.id.bus_cc_his);
        button_his.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("historyType", "gjcchistory");
				intent.setClass(getApplicationContext(), BusHistory.class);
				startActivity(intent);				
			}
        });		
	}
		
	private void openNewDialog(String checi) {
		try{
			bushis = this.getSharedPreferences("gjhistory", MODE_PRIVATE);
			final String hisold = bushis.getString("gjcchistory", "");
			// alertdialog
			new AlertDialog.Builder(BusCheciActivity.this)
			        .setTitle("选择线路")
			        .setItems(checiResult,
			        		new DialogInterface.OnClickListener() {                                
			        			public void onClick(DialogInterface dialog,int which) {
			        				Intent intent = new Intent(BusCheciActivity.this,BusCheciResult.class);
			        				intent.putExtra("queryType", "checi");
			        				intent.putExtra("checi", checiResult[which]);
			        				// 将当前的搜索结果写入历史记录
			        				String checinow=dbcity+" - "+checiResult[which];
			        				if (!busdbExist.hisExist(checinow, hisold)){
			        					SharedPreferences.Editor hiseditor = bushis.edit();
			        					if (hisold.equalsIgnoreCase("")){
			        						hiseditor.putString("gjcchistory", checinow);
			        					}else{
			        						hiseditor.putString("gjcchistory", hisold+","+checinow);
			        					}
			        					hiseditor.commit();
			        				}
			        				startActivity(intent);
			        			}
			        		})
			        .show();
		}catch(Exception e){
	    	Toast.makeText(BusCheciActivity.this,"查询出错，请确认网络连接或者更新数据库后重试",Toast.LENGTH_LONG).show();
		}
	}
	
	// 显示线路选择对话框，并记录查询历史
	private Handler downloadhandler = new Handler() {
		public void handleMessage(Message msg) {
			try{
				// The history string is read when the dialog is built, not when an item is
				// clicked, so the duplicate check uses that snapshot.
				bushis = BusCheciActivity.this.getSharedPreferences("gjhistory", MODE_PRIVATE);
				final String hisold = bushis.getString("gjcchistory", "");
				// alertdialog
				new AlertDialog.Builder(BusCheciActivity.this)
				        .setTitle("选择线路")
				        .setItems(checiResult,
				        		new DialogInterface.OnClickListener() {                                
				        			public void onClick(DialogInterface dialog,int which) {
				        				Intent intent = new Intent(BusCheciActivity.this,BusCheciResult.class);
				        				intent.putExtra("queryType", "checi");
				        				intent.putExtra("checi", checiResult[which]);
				        				// 将当前的搜索结果写入历史记录
				        				String checinow=dbcity+" - "+checiResult[which];
				        				// History is one comma-joined string: the first entry is
				        				// stored alone and later ones are appended. For example,
				        				// "gz - 1路" followed by picking "2路" in city "gz" gives
				        				// "gz - 1路,gz - 2路".
				        				if (!busdbExist.hisExist(checinow, hisold)){
				        					SharedPreferences.Editor hiseditor = bushis.edit();
				        					if (hisold.equalsIgnoreCase("")){
				        						hiseditor.putString("gjcchistory", checinow);
				        					}else{
				        						hiseditor.putString("gjcchistory", hisold+","+checinow);
				        					}
				        					hiseditor.commit();
				        				}
				        				startActivity(intent);
				        			}
				        		})
				        .show();
			}catch(Exception e){
				Toast.makeText(BusCheciActivity.this,"查询出错，请确认网络连接或者更新数据库后重试",Toast.LENGTH_LONG).show();
			}
		}
	};
	  
	/**
	 * Runs the lookup off the UI thread; the message carries no data, and the handler reads the
	 * shared checiResult.
	 */
	public void getCheciInfo(final String checi){
		new Thread(){
			public void run(){
				// 使用离线搜索
		    	if (bus_method.equals("1")){
		    		BusUtils busUtils = new BusUtils(BusCheciActivity.this,dbcity+".db");
		    		checiResult = busUtils.getCheciSelection(checi);
		    	}
		    	// 否则使用在线
		    	else{
		    		// A null or empty response gives an empty array and an empty dialog; otherwise
		    		// the body is split on "_", so "1路_10路" becomes {"1路","10路"}.
		    		resultData = HttpDownloader.download("http://wap.bus-query.example/bus/inputlist.php?city="+dbcity+"&type=checisel&checi="+URLEncoder.encode(checi));
		    		if (resultData==null||resultData.equals("")){
		    			checiResult=new String[0];
		    		}else{
			    		checiResult = resultData.split("_");
		    		}
		    	}
				Message msg = new Message();
				// Sent only after checiResult is assigned, so the handler sees this lookup's
				// result.
				downloadhandler.sendMessage(msg);
			}
		}.start();
	}
    
	/**
	 * Applies the same connectivity guard as submit, then passes the page type, city, mode and a
	 * fixed "checi" extra of "2" to InputList.
	 */
	public void startInput(String type){
    	// 如果联网状态不正常，弹出提示
    	if (bus_method.equals("0") && XytUtil.Networkif(this)==0){
        	Toast.makeText(BusCheciActivity.this,"联网错误，请确认网络连接或者使用离线模式查询。",Toast.LENGTH_LONG).show();
    	}else{
	    	// 否则继续执行、跳转
	    	Intent intent = new Intent();
			intent.putExtra("page",type);
			intent.putExtra("bus_city", dbcity);
			intent.putExtra("bus_method", bus_method);
			intent.putExtra("checi", "2");
			intent.setClass(this, InputList.class);
			startActivity(intent);
    	}
    }

	@Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking is paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	
}
