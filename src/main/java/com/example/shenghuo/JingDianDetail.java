/*
 * Shows one sight's transport, ticket and introduction text. onCreate reads the "jid" and "jname"
 * extras sent by JingDian, appends the id to the xzlvyou.php URL and sets the title from the name.
 * bindData then downloads and parses on a worker thread into three string fields. bindHandler
 * writes those fields to the text views on the UI thread, showing placeholder text where a field
 * is still empty.
 */
package com.example.shenghuo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.xiaoyuantong.HttpDownloader;
import com.example.xiaoyuantong.R;
import com.google.gson.stream.JsonReader;
import com.umeng.analytics.MobclickAgent;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

public class JingDianDetail extends Activity {
	private ImageView back;
	private TextView title;
	private TextView jiaoTongTV;
	private TextView piaoJiaTV;
	private TextView jieShaoTV;
	/**
	 * Starting at "" lets the handler tell a field the response lacked and show a placeholder
	 * instead.
	 */
	private String description = "";
	private String jiaoTong = "";
	private String ticket = "";
	private ProgressDialog pDialog;
	private String baseUrl, url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jingdian_detail);
		Intent gIntent = getIntent();
		String id = gIntent.getStringExtra("jid");
		String jName = gIntent.getStringExtra("jname");
		
		pDialog = new ProgressDialog(this);
		baseUrl = getResources().getString(R.string.baseUrl);
		// For id "3" this gives baseUrl + "xzlvyou.php?id=3"; a missing extra is concatenated as
		// "id=null".
		url = baseUrl + "xzlvyou.php?id=" + id;

		back = (ImageView) findViewById(R.id.jingdian_detail_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		title = (TextView) findViewById(R.id.title_tv_jingdian_detail);
		title.setText(jName);
		jiaoTongTV = (TextView) findViewById(R.id.jiaotong_tv_jingdian_detail);
		piaoJiaTV = (TextView) findViewById(R.id.ticket_tv_jingdian_detail);
		jieShaoTV = (TextView) findViewById(R.id.intro_tv_jingdian_detail);
		
		bindData();
		
	}

	
	private void bindData() {
		pDialog.setMessage("加载中...");
		pDialog.show();

		new Thread() {
			public void run() {
				String resultData = HttpDownloader.download(url);
				// Parsing completes before the signal, so the handler reads the final field
				// values.
				parseJson(resultData);
				Message msg = new Message();
				bindHandler.sendMessage(msg);

				if (pDialog.isShowing() || pDialog != null) {
					pDialog.dismiss();
				}

			}

		}.start();
	}

	private void parseJson(String str) {
		JsonReader reader = new JsonReader(new StringReader(str));

		try {

			// If the array holds several objects, later values overwrite earlier ones, so for each
			// key the last object wins.
			reader.beginArray();

			while (reader.hasNext()) {
				reader.beginObject();
				Map<String, String> map = new HashMap<String, String>();

				while (reader.hasNext()) {
					String name = reader.nextName();

					// Matching is case-sensitive, so the key must be exactly "Description".
					if (name.equals("Description")) {
						description = reader.nextString();
					} else if (name.equals("communication")) {
						jiaoTong = reader.nextString();
					} else if (name.equals("ticket")) {
						ticket = reader.nextString();
					} else {
						reader.skipValue();
					}
				}

				reader.endObject();
			}

			reader.endArray();

		} catch (Exception e) {
			// After an error each field keeps any value already read, or stays "".
			e.printStackTrace();
		}
	}
	

	/**
	 * Runs on the UI thread because the handler is created during construction there.
	 */
	private Handler bindHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String jtStr;
			// Empty transport and ticket fields show "暂缺"; an empty description shows "暂无".
			if(jiaoTong.equals("")){
				jtStr="暂缺";
			}else{
				// fromHtml strips tags and decodes entities, and trim drops surrounding
				// whitespace, so "<p>乘5路</p>" shows as "乘5路".
				jtStr=Html.fromHtml(jiaoTong).toString().trim();
			}
			
			String pjStr;
			if(ticket.equals("")){
				pjStr="暂缺";
			}else{
				pjStr=Html.fromHtml(ticket).toString().trim();
			}
			
			String s;
			if(description.equals("")){
				s="暂无";
			}else{
				s=Html.fromHtml(description).toString().trim();
			}
			
			jiaoTongTV.setText(jtStr);
			piaoJiaTV.setText(pjStr);
			jieShaoTV.setText(s);			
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
