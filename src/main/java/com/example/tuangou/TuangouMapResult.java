/*
 * Lists group-buy deals for the stored city, one category and an optional keyword, then steps
 * through them one at a time. onCreate splits the input extra and starts a background download,
 * and parseList turns the reply into maps keyed title, address, lng and lat. listHandler receives
 * the result on the main thread, replaces deals, fills map_notice with a numbered summary and
 * calls showPoint for the entry at index. The back and forward buttons move index inside deals and
 * call showPoint again, so they do nothing until a non-empty list has arrived.
 */
package com.example.tuangou;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.util.XytUtil;
import com.example.xiaoyuantong.HttpDownloader;
import com.example.xiaoyuantong.R;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 团购地图：input 为 "团购---分类---关键字"（无关键字时为"暂无数据"），标出当前城市里这些团购的位置。
 * 地图由布局里的占位 View 代替：map_notice 列出各团购的名称和地点，上一个/下一个逐个指向。
 */
public class TuangouMapResult extends Activity {
	/**
	 * Starts empty, so the forward button's bound check (index < size-1, here 0 < -1) fails until
	 * the download finishes.
	 */
	private ArrayList<HashMap<String,String>> deals = new ArrayList<HashMap<String,String>>();
	/**
	 * Position of the deal shown in map_ptxt; the button checks keep it within 0..deals.size()-1.
	 */
	private int index = 0;
	private TextView map_notice, map_ptxt;
	private Handler listHandler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// A null obj means the download returned an empty reply, which is shown differently
			// from a reply that parsed to no deals.
			if(msg.obj == null){
				map_notice.setText("网络不给力，请稍后再试");
				return;
			}
			deals = (ArrayList<HashMap<String,String>>) msg.obj;
			if(deals.size() == 0){
				map_notice.setText("暂无数据");
				return;
			}
			// With two deals the text starts 共2个团购： and then has one line per deal, such as "1.
			// title（address）".
			StringBuilder sb = new StringBuilder("共"+deals.size()+"个团购：");
			for(int i=0;i<deals.size();i++){
				sb.append("\n"+(i+1)+". "+deals.get(i).get("title")+"（"+deals.get(i).get("address")+"）");
			}
			map_notice.setText(sb.toString());
			showPoint();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mapresult);
		// The extra must hold at least three parts joined by "---", and the first part is not
		// used; for a---b---c, fenlei is b and key is c.
		String[] input = getIntent().getStringExtra("input").split("---");
		final String fenlei = input[1];
		final String key = input[2].equals("暂无数据") ? "" : input[2];
		final String city = XytUtil.getTuangouCity(this);
		((TextView)findViewById(R.id.tg_fenlei)).setText(fenlei);
		map_notice = (TextView)findViewById(R.id.map_notice);
		map_ptxt = (TextView)findViewById(R.id.map_ptxt);
		map_notice.setText("加载中…");
		findViewById(R.id.map_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(index > 0){
					index--;
					showPoint();
				}
			}
		});
		findViewById(R.id.map_forward).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(index < deals.size()-1){
					index++;
					showPoint();
				}
			}
		});
		// The download runs off the main thread, and the result goes back through listHandler
		// because views may only be touched on the main thread.
		new Thread(){
			@Override
			public void run() {
				String result = HttpDownloader.download("http://wap.campusdeals.example/tuangou/list.php?city="+URLEncoder.encode(city)
						+"&fenlei="+URLEncoder.encode(fenlei)+"&key="+URLEncoder.encode(key));
				// An empty reply is sent as null, which gives the network message. Otherwise
				// parseList's list is sent, and it is empty if the JSON was bad.
				listHandler.sendMessage(listHandler.obtainMessage(0, result.equals("") ? null : parseList(result)));
			}
		}.start();
	}

	//当前一个团购：名称、地点和坐标
	private void showPoint(){
		// Only called once deals is non-empty, because the handler and both buttons check the size
		// first.
		HashMap<String,String> deal = deals.get(index);
		map_ptxt.setText((index+1)+"/"+deals.size()+" "+deal.get("title")+"\n"+deal.get("address")+" ("+deal.get("lng")+","+deal.get("lat")+")");
	}

	//{"p":1,"tp":1,"list":[{"title":..,"address":..,"lng":..,"lat":..},...]}，出错时为空表
	private static ArrayList<HashMap<String,String>> parseList(String json){
		ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
		try{
			JsonReader reader = new JsonReader(new StringReader(json));
			reader.beginObject();
			while(reader.hasNext()){
				// Top-level members other than list, such as p and tp, are skipped whole.
				if(!reader.nextName().equals("list")){
					reader.skipValue();
					continue;
				}
				reader.beginArray();
				while(reader.hasNext()){
					HashMap<String,String> deal = new HashMap<String,String>();
					reader.beginObject();
					while(reader.hasNext()){
						String name = reader.nextName();
						// Only these four members are kept, and anything else, including nested
						// values, is skipped; nextString also accepts numeric lng and lat and
						// returns them as text.
						if(name.equals("title") || name.equals("address") || name.equals("lng") || name.equals("lat")){
							deal.put(name, reader.nextString());
						}else{
							reader.skipValue();
						}
					}
					reader.endObject();
					list.add(deal);
				}
				reader.endArray();
			}
			reader.endObject();
		}catch(Exception e){
			// Any parse error throws away the deals read so far, so the handler gets an empty list
			// and shows the no-data text.
			list.clear();
		}
		return list;
	}
}
