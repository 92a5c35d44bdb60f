/*
 * Loads a list of Xuzhou sights from the server, shows their names, and opens a detail screen when
 * one is tapped. onCreate builds the URL from the baseUrl resource and calls bindData. bindData
 * shows a progress dialog and downloads on a worker thread, where parseJson fills the shared list
 * field. An empty Message then makes bindHandler build the adapter on the UI thread. Tapping a row
 * passes the sight's id and name to JingDianDetail as the "jid" and "jname" extras.
 */
package com.example.shenghuo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.xiaoyuantong.HttpDownloader;
import com.example.xiaoyuantong.R;
import com.google.gson.stream.JsonReader;
import com.umeng.analytics.MobclickAgent;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JingDian extends Activity {
	private ListView listView;
	private ImageView backIV;
	private TextView titleTV;
	private LinearLayout switchLL;
	private ProgressDialog pDialog;
	/**
	 * Replaced by each parseJson call; each map holds the keys "jid" and "jname".
	 */
	private List<Map<String, String>> list;
	private String baseUrl, url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comuse);
		

		pDialog = new ProgressDialog(this);
		baseUrl = getResources().getString(R.string.baseUrl);
		// The detail screen reuses this endpoint and adds "?id=" to it.
		url = baseUrl + "xzlvyou.php";


		backIV = (ImageView) findViewById(R.id.comuse_back);
		backIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText("徐州景点");
		
		switchLL = (LinearLayout) findViewById(R.id.subitem_parent_ll);
		// The shared comuse layout has a sub-item switch area that this screen does not use.
		switchLL.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.faq_list);

		bindData();
		
	}
	
	private void bindData() {
		pDialog.setMessage("加载中...");
		pDialog.show();

		// Network I/O runs off the UI thread; results reach the views only through bindHandler.
		new Thread() {
			public void run() {
				String resultData = HttpDownloader.download(url);
				// Parsing finishes before the message is sent, so the handler always sees the list
				// this download built.
				parseJson(resultData);
				Message msg = new Message();
				// The message carries no data; it only signals the UI thread to run handleMessage.
				bindHandler.sendMessage(msg);

				if (pDialog.isShowing() || pDialog != null) {
					pDialog.dismiss();
				}

			}

		}.start();
		
	}
	
	private void parseJson(String str) {
		JsonReader reader = new JsonReader(new StringReader(str));
		// The list is created before parsing, so an error still leaves a usable list holding the
		// entries read so far.
		list = new ArrayList<Map<String, String>>();
		Map<String, String> map = null;

		try {

			// Expected shape: an array of objects, e.g. [{"id":"3","name":"云龙湖"}] becomes {jid=3,
			// jname=云龙湖}; any other field is skipped.
			reader.beginArray();

			while (reader.hasNext()) {
				reader.beginObject();
				map = new HashMap<String, String>();

				while (reader.hasNext()) {
					String name = reader.nextName();

					if (name.equals("id")) {
						map.put("jid", reader.nextString());
					} else if (name.equals("name")) {
						map.put("jname", reader.nextString());
					} else {
						reader.skipValue();
					}
				}

				// The map is added even without "id" or "name"; a missing key reads as null when
				// the row is tapped.
				list.add(map);
				reader.endObject();
			}

			reader.endArray();

		} catch (Exception e) {
			// After a parse error the handler still runs and shows whatever rows were parsed.
			e.printStackTrace();
		}
	}

	/**
	 * Created during construction on the UI thread, so handleMessage runs on that thread and may
	 * touch views.
	 */
	private Handler bindHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only "jname" is displayed; "jid" stays in the map for the click handler.
			SimpleAdapter adapter = new SimpleAdapter(JingDian.this, list,
					R.layout.jingdianlist, new String[] { "jname" },
					new int[] { R.id.name_jingdianlist });
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long rowId) {
					// position indexes list directly because the adapter was built from this same
					// list, in order.
					String idValue = list.get(position).get("jid");
					String nameValue = list.get(position).get("jname");
					Intent intent = new Intent();
					intent.putExtra("jid", idValue);
					intent.putExtra("jname", nameValue);
					intent.setClass(JingDian.this, JingDianDetail.class);
					startActivity(intent);
				}
			});

		}
	};
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
