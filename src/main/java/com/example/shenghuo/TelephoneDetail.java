/*
 * Shows the contacts for one department as name and number pairs and opens the phone dialer for a
 * tapped entry. onCreate reads the telname extra as the title and the arraynumber extra as a row
 * index into the names and number tables. It then builds one list row per entry in that names row.
 * The click listener reads the number back from the same row map.
 */
package com.example.shenghuo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.xiaoyuantong.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelephoneDetail extends Activity {
	private ListView listView;
	private List<Map<String, Object>> list;
	private TextView telename;
	private ImageView imageView;
	private SimpleAdapter simpleAdapter;
	String num;
	String titlename;


	/**
	 * Row i of names lines up entry by entry with row i of number; both tables hold 14 rows,
	 * matching the 14 names in TelephoneActivity's telname.
	 */
	String[][] names = new String[][] {
			{ "教务处", "校团委", "保卫处", "财务处", "就业指导中心", "后勤集团", "图书馆", "校医院",
					"心理咨询中心", "广播站", "收发室" },
			{ "部（处）长室", "副部（处）长室", "副部（处）长室", "秘书室", "学生教育科", "学生管理科",
					"学生资助中心", "公寓管理服务中心", "武装部办公室", "校友工作室办公室", "公寓总值班室" },
			{ "学生工作处", "教学秘书" }, { "学生工作处", "教学秘书" }, { "学生工作处", "教学秘书" },
			{ "学生工作处", "教学秘书" }, { "学生工作处", "教学秘书" }, { "学生工作处", "教学秘书" },
			{ "学生工作处", "教学秘书" }, { "学生工作处", "教学秘书" },{ "教学与学生工作科" },{"教学秘书"},{"教学秘书"},{ "徐州火车站问询、订票", "徐州汽车总站（东站）", "徐州客运南站",
			"徐州客运南站", "徐州淮西客运站", "徐州淮西客运站", "民航售票处", "徐州市旅游局", "消费者协会" } };
	/**
	 * Each row must have at least as many numbers as the matching names row, since the build loop
	 * indexes both with the same i.
	 */
	String[][] number = new String[][] {
			{ "83889078", "83889516", "83889110", "83889079", "83889022",
					"83889050", "83889024", "83889095", "83996007", "83996100","83889043" },
			{ "83889019", "83996093", "83889146", "83996461", "83889072","83889072", "83996462", "83889241", "83889463","83889008","83889086" },
					{ "83889080", "83889549" }, { "83996421", "83996422" },{ "83996325", "83889545" },{ "83996067", "83889003" }, { "83996405", "83996387" },
					{ "83996140", "83996039" }, { "83996045", "83889083" },
					{ "83996046", "83889084" },{ "83889352" }, {"83996016"},{"83996436"},
					{ "95105105", "83724117", "83362569", "83362551", "85758111",
							"85758000", "83734096", "83709993", "12315"} };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.telephonetitle);
		list = new ArrayList<Map<String, Object>>();
		listView = (ListView) findViewById(R.id.teldetail_listView);
		telename = (TextView) findViewById(R.id.teldetail_title);

		imageView = (ImageView) findViewById(R.id.tel_back);

		// The activity must be started with extras, and TelephoneActivity supplies both keys. A
		// missing arraynumber reads as 0 and selects the first row.
		Bundle bundle = this.getIntent().getExtras();
		titlename = bundle.getString("telname");
		telename.setText(titlename);
		int arrayfirstnumber = bundle.getInt("arraynumber");
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Example: arraynumber 13 selects the last row, giving 9 list rows, each pairing a name
		// with the number at the same index.
		for (int i = 0; i < names[arrayfirstnumber].length; i++) {

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("vname", names[arrayfirstnumber][i]);
			map.put("vnumber", number[arrayfirstnumber][i]);
			list.add(map);
		}

		simpleAdapter = new SimpleAdapter(this, list, R.layout.telephonedetail,
				new String[] { "vname", "vnumber" }, new int[] {
						R.id.teldetail_left, R.id.teldetail_right });
		listView.setAdapter(simpleAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long rowId) {
				Map<String,Object>mp = list.get(position);
				num=mp.get("vnumber").toString();
				Intent intent =new Intent();
				// ACTION_DIAL only fills the dialer with the number; the user still has to place
				// the call, so no call permission is needed.
				Uri uri=Uri.parse("tel:"+num);
				intent.setAction("android.intent.action.DIAL");
				intent.setData(uri);
				startActivity(intent);
			}

		});
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
