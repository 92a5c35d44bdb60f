/*
 * Lets the user pick a city from a list downloaded in the background and filter it while typing.
 * onCreate starts the download, and parseCity turns the JSON array into maps keyed name, py and
 * number. cityHandler stores the result in cities on the main thread and redraws with the current
 * search text. showCity rebuilds shown, the filtered copy that both the adapter and the click
 * handler read. The chosen name is written to the preference key named by the page extra, and the
 * screen finishes.
 */
package org.youhu.input;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.example.util.XytUtil;
import com.example.xiaoyuantong.HttpDownloader;
import com.example.xiaoyuantong.R;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择城市：团购网站有团购的城市，按拼音排列，输入时按名称或拼音筛选。选中的城市存入 bstshopdata 的
 * page 键（page=tuangou_city，即 XytUtil.getTuangouCity 读的），然后关闭，由打开者的 onRestart 读取。
 */
public class CityList extends Activity {
	/**
	 * Preference key that receives the chosen city, taken from the caller's page extra.
	 */
	private String page;
	private EditText input_search;
	private ListView city_list;
	/**
	 * Full server list; it is empty until the download arrives, so typing before then shows no
	 * rows.
	 */
	private ArrayList<HashMap<String,String>> cities = new ArrayList<HashMap<String,String>>();
	/**
	 * Rows currently on screen; it is rebuilt on every filter change so click positions match the
	 * rows.
	 */
	private ArrayList<HashMap<String,String>> shown = new ArrayList<HashMap<String,String>>();
	private Handler cityHandler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			cities = (ArrayList<HashMap<String,String>>) msg.obj;
			// An empty list covers both a failed download and bad JSON; the list is still redrawn,
			// empty.
			if(cities.size() == 0){
				Toast.makeText(CityList.this, "获取城市失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
			// Applies whatever the user typed while the download was running.
			showCity(input_search.getText().toString());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.travel_citylist);
		page = getIntent().getStringExtra("page");
		input_search = (EditText)findViewById(R.id.input_search);
		city_list = (ListView)findViewById(R.id.city_list);
		input_search.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showCity(s.toString());
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void afterTextChanged(Editable s) {
			}
		});
		city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				// position indexes shown, not cities, because the adapter was built from shown.
				XytUtil.setTuangouData(page, shown.get(position).get("name"), CityList.this);
				finish();
			}
		});
		new Thread(){
			@Override
			public void run() {
				String result = HttpDownloader.download("http://wap.campusdeals.example/tuangou/citylist.php");
				cityHandler.sendMessage(cityHandler.obtainMessage(0, parseCity(result)));
			}
		}.start();
	}

	//名称含 key 或拼音以 key 开头的城市；每个字母的第一个城市前显示字母
	private void showCity(String key){
		// Lower-casing only matters for the pinyin match; an empty key matches every city, since
		// contains("") and startsWith("") are both true.
		key = key.trim().toLowerCase();
		shown = new ArrayList<HashMap<String,String>>();
		String alpha = "";
		for(HashMap<String,String> city : cities){
			// The name matches anywhere but the pinyin only at the start: "zh" finds py zhengzhou
			// but not xuzhou.
			if(city.get("name").contains(key) || city.get("py").startsWith(key)){
				// Copying keeps the added alpha member out of the entries in cities.
				HashMap<String,String> item = new HashMap<String,String>(city);
				// The header letter is shown only when it differs from the previous matching city,
				// so the server's pinyin order gives one header per letter; beijing, baoding,
				// chengdu give B, blank, C.
				String first = city.get("py").substring(0,1).toUpperCase();
				item.put("alpha", first.equals(alpha) ? "" : first);
				alpha = first;
				shown.add(item);
			}
		}
		city_list.setAdapter(new SimpleAdapter(this, shown, R.layout.travel_listitem,
				new String[]{"alpha","name","number"}, new int[]{R.id.alpha,R.id.name,R.id.number}));
	}

	//[{"name":"徐州","py":"xuzhou","num":4},...]，出错时为空表
	private static ArrayList<HashMap<String,String>> parseCity(String json){
		ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
		try{
			JsonReader reader = new JsonReader(new StringReader(json));
			reader.beginArray();
			while(reader.hasNext()){
				HashMap<String,String> city = new HashMap<String,String>();
				reader.beginObject();
				while(reader.hasNext()){
					String name = reader.nextName();
					if(name.equals("name") || name.equals("py")){
						city.put(name, reader.nextString());
					}else if(name.equals("num")){
						// num is read with nextString, which also accepts a number, and stored
						// with a suffix under the key the adapter shows; 4 becomes 4个团购.
						city.put("number", reader.nextString()+"个团购");
					}else{
						reader.skipValue();
					}
				}
				reader.endObject();
				list.add(city);
			}
			reader.endArray();
		}catch(Exception e){
			// Any error drops the cities read so far, so the handler sees an empty list.
			list.clear();
		}
		return list;
	}
}
