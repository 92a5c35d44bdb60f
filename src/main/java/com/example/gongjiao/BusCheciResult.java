/*
 * Shows the stop list of one line in one direction. bindData loads the data on a worker thread,
 * either as online JSON parsed by parseJson or as the offline map from BusUtils.getCheciResult,
 * into the shared result map. It then posts to bindHandler, which reads "subtitle", "circle" and
 * "result" on the main thread to fill the header and list. The return button flips the direction
 * and reloads unless the line is marked circular. The map button opens MapResult with a trimmed
 * line name, and tapping a row after the first opens BusChezhanResult for the stop named in that
 * row.
 */
package com.example.gongjiao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.nearby.MapResult;
import com.example.util.XytUtil;
import com.example.xiaoyuantong.HttpDownloader;
import com.example.xiaoyuantong.R;
import com.google.gson.stream.JsonReader;
import com.umeng.analytics.MobclickAgent;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BusCheciResult extends Activity {
	
	/**
	 * 1 marks a loop or one-way line and blocks the direction switch; it is set by bindHandler and
	 * falls back to 0 when "circle" cannot be parsed.
	 */
	private int iscircle;
	private TextView subTitle;
	private String dbcity;
	private String cityname;
	private String checi;
	/**
	 * Direction index, 0 or 1, sent as "kind" online or passed to getCheciResult offline; the
	 * return button flips it with 1-kind.
	 */
	private int kind = 0;
    /**
     * Replaced by the worker thread on each bindData call and read by bindHandler. "result" holds
     * a list of maps keyed "checi", one per displayed row.
     */
    private HashMap<String, Object> result;
    private ListView listviewResult;
    private ProgressDialog pDialog;
    private BusUtils busUtils;
    private String bus_method;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_result);
		pDialog = new ProgressDialog(this);
			listviewResult= (ListView) findViewById(R.id.listviewResult);
			subTitle= (TextView) findViewById(R.id.subtitle);
		SharedPreferences settings = getSharedPreferences("gj", Context.MODE_PRIVATE);
		dbcity=settings.getString("gjdb", "no city");
		bus_method=settings.getString("bus_method", "0");
		cityname=settings.getString("gjdb_city", "no city");
		// 编辑标题信息
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(cityname+"公交");
		// 跳转获取信息，系统自动处理离线在线的问题
		checi = this.getIntent().getStringExtra("checi");
        // Online mode with no connection skips loading entirely, so the list stays empty and a
        // toast explains why.
        if (bus_method.equals("0") && XytUtil.Networkif(this)==0){
        	Toast.makeText(BusCheciResult.this, "联网错误，请确认网络连接正常后再使用在线查询",Toast.LENGTH_LONG).show();
        }else{
        	bindData();
        }
        // 载入基本按钮
        RelativeLayout bus_result_t = (RelativeLayout) findViewById(R.id.bus_result_t);
        // 查看地图，前往地图浏览页
        Button to_map = new Button(this.getApplicationContext());
        to_map.setBackgroundResource(R.drawable.bus_button2);
        to_map.setText("地图");
        to_map.setTextColor(Color.WHITE);
        to_map.setTextSize(16);
        to_map.setGravity(Gravity.CENTER);
        // RelativeLayout.LayoutParams sizes are in pixels, so the button is 80x50 px regardless of
        // screen density.
        RelativeLayout.LayoutParams lp = 
            new RelativeLayout.LayoutParams(80, 50);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // 将组件以及位置放入之前定义好的relativelayout
        lp.setMargins(9,0,0,0);
        bus_result_t.addView(to_map, lp);
        // 点击查看地图
        to_map.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
	            // 清洗关键字
	            Pattern p=Pattern.compile(".*[0-9]+(路)?");
	            Matcher m=p.matcher(checi);   
	            String line=checi;
	            if (m.find()) {  
	            	line=m.group(0);
	            }
				i.putExtra("buscity",cityname);
				i.putExtra("busline", line);
				i.setClass(BusCheciResult.this, MapResult.class);
				startActivity(i);
			}
        });
        // 返程按钮
        Button get_back = new Button(this.getApplicationContext());
        get_back.setBackgroundResource(R.drawable.bus_button2);
        get_back.setText("返程");
        get_back.setTextColor(Color.WHITE);
        get_back.setTextSize(16);
        get_back.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams lp2 = 
        	new RelativeLayout.LayoutParams(80, 50);
        lp2.addRule(RelativeLayout.CENTER_VERTICAL);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // 将组件以及位置放入之前定义好的relativelayout
        lp2.setMargins(0,0,9,0);
        bus_result_t.addView(get_back, lp2);
        // 点击后切换方向，重新载入返程线路
        get_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
		        // The direction flips and reloads only when iscircle is 0; when it is 1, only a
		        // toast is shown.
		        if (iscircle==0){
			        kind=1-kind;
			        bindData();
		        }else if (iscircle==1){
            		Toast.makeText(BusCheciResult.this, "该线路为环线/单程线。", Toast.LENGTH_SHORT).show();
		        }
			}
        });
	}

	private void bindData(){
        pDialog.setMessage("加载中");
        pDialog.show();
        Thread downloadThread = new Thread(){
            @Override
            public void run() {
            	if (bus_method.equals("0")){
	                String resultData = HttpDownloader.download("http://wap.bus-query.example/bus/checi.php?city="+ dbcity + "&checi="+URLEncoder.encode(checi)+"&kind="+kind);
	                // A fresh map is created before parsing because parseJson writes into the
	                // result field rather than returning a value.
	                result=new HashMap<String, Object>();
					parseJson(resultData);
            	}else{
            		busUtils = new BusUtils(BusCheciResult.this,dbcity+".db");
            		result = busUtils.getCheciResult(checi, kind); 
            	}
                Message msg = new Message();
                // The message is posted before the progress dialog is dismissed; the handler runs
                // on the main thread once this thread hands it off.
                bindHandler.sendMessage(msg);
                if (pDialog != null && pDialog.isShowing()) {
                	pDialog.dismiss();
                }
            }
        };
        downloadThread.start();
	}
	
    private Handler bindHandler = new Handler() {
        @SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
    		// 载入概要信息
	        String subtitle="";
	        subtitle = (String)result.get("subtitle");
	        // 解析是否为环线，出错时按非环线处理
	        try{
	        	// Parsing "circle" from the map covers both paths; a missing key (null) also
	        	// throws here and is treated as not circular.
	        	iscircle=Integer.parseInt((String)result.get("circle"));
	        }catch (Exception e){
	        	iscircle=0;
	        }
            // 处理结果
            List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("result");
            // 展示状态下，设置内容
            subTitle.setText(subtitle);
    		SimpleAdapter adapter = new SimpleAdapter(BusCheciResult.this, list, R.layout.bus_checi_result, new String[] { "checi"}, 
                    new int[] { R.id.checi_result}); 
            listviewResult.setAdapter(adapter);
            listviewResult.setCacheColorHint(Color.TRANSPARENT);  
            listviewResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// In the online path, row 0 is the info row that parseJson puts first, so only
					// later rows are treated as stops.
					if (position>0){
                        HashMap<String,Object> map = (HashMap<String,Object>) list.get(position);
                        String chezhan=(String) map.get("checi");
                        // 尝试剥离掉多余的字
                        Pattern p = Pattern.compile(":(.*)"); 
                        Matcher m = p.matcher(chezhan);
                        if (m.find()) {
                        	Intent intent = new Intent();
                    		intent.setClass(BusCheciResult.this, BusChezhanResult.class);  
                    		intent.putExtra("chezhan", m.group(1).replace("（单程）", ""));
                    		startActivity(intent);		                            
                        }
					}
				}                       
            });
        }
    };
	
	private void parseJson(String strResult) {
        // 解析在线查询返回的结果
		// JSON流
		JsonReader reader = new JsonReader(new StringReader(strResult == null ? "" : strResult));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> list2 = new ArrayList<Map<String, Object>>();
		String busname="";
		String businfo="";
		try {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // 公交名称
            if (name.equals("subtitle")){
            	result.put("subtitle", reader.nextString());
            }
            else if (name.equals("name")){
            	busname= reader.nextString();
            }
            // 公交简要信息
            else if (name.equals("info")){
            	businfo=reader.nextString();
            }
            // 解析路由信息
            else if (name.equals("result")){
        		reader.beginArray();
                while (reader.hasNext()) {
                	Map<String,Object> map = new HashMap<String,Object>();
                	map.put("checi", reader.nextString());
                	list2.add(map);
        		}
                reader.endArray();
            }
            else if (name.equals("circle")){
            	// Read as an int but stored as a string, because bindHandler parses "circle" back
            	// with Integer.parseInt.
            	result.put("circle", reader.nextInt()+"");
            }
            else if (name.equals("status")){
            	result.put("status", reader.nextString());
            }
            else{
                reader.skipValue(); // Avoid some unhandled data
            }
        }
        reader.endObject();
		// A non-empty "name" replaces "subtitle" whatever the key order, because it is applied
		// after the loop.
		if (!busname.equals("")){
			result.put("subtitle", busname);
		}
		// The info row is always first, even when "info" was absent and the row is empty; the
		// "result" entries follow in their response order.
		Map<String,Object> map = new HashMap<String,Object>();
    	map.put("checi", businfo);
		list.add(map);
		for (int i=0;i<list2.size();i++){
	    	Map<String,Object> map2 = list2.get(i);
	    	list.add(map2);
		}
    	result.put("result",list);
		} catch (Exception e) {
            e.printStackTrace();
            result.put("subtitle", "出错啦！请检查输入信息");
        	result.put("result",list);
            result.put("circle", "0");
            result.put("status","error");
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
