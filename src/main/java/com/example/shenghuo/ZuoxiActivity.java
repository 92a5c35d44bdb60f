/*
 * Shows one of two fixed daily timetables as a two-column list of labels and times. The xj and dj
 * array pairs hold the data. Tapping either tab label makes that label black and the other white,
 * then rebuilds the list from the chosen pair. The screen opens on the xj timetable, matching the
 * colors set in onCreate.
 */
package com.example.shenghuo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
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

public class ZuoxiActivity extends Activity {
	
	private ImageView zuoxi_back;// 返回按钮
	private TextView zuoxi_title,xjZuoxi,djZuoxi;// 时间表标题
	/**
	 * Parallel to djTime: entry i of each forms one row, and both arrays have 24 entries. An empty
	 * time, as for 午休 and 晚餐, leaves that row's time blank.
	 */
	String[] djTitle={"起  床","早  操","预  备","第一节","第二节","大课间","第三节","第四节","第五节",
			"午休","预  备","第六节","第七节","第八节","课间","第九节","第十节","晚餐",
			"第十一节","第十二节","公寓关门","熄  灯","行政办公时间","行政办公时间"};
	String[] djTime={"6：30","6：50","7：50","8：00-8：40","8：45-9：25","9：25-9：45","9：45-10：25",
			"10：30-11：10","11：15-11：55","","13：50","14：00-14：40","14：45-15：25","15：30-16：10",
			"16：10-16：30","16：30-17：10","17：15-17：55","","19：30-20：10","20：15-20：55","22：30",
			"23：00","上午8：00-11：50","下午14：00-17：30"};
	String[] xjTitle={"起  床","早  操","预  备","第一节","第二节","大课间","第三节","第四节","第五节",
			"午休","预  备","第六节","第七节","第八节","课间","第九节","第十节","晚餐",
			"第十一节","第十二节","公寓关门","熄  灯","行政办公时间","行政办公时间"};
	/**
	 * Same layout as djTime, with a different value at several indexes; index 9 and index 17 are
	 * also empty here.
	 */
	String[] xjTime={"6：10","6：30","7：50","8：00-8：40","8：45-9：25","9：25-9：45","9：45-10：25",
			"10：30-11：10","11：15-11：55","","14：20","14：30-15：10","15：15-15：55","16：00-16：40",
			"16：40-17：00","17：00-17：40","17：45-18：25","","19：30-20：10","20：15-20：55","22：30",
			"23：00","上午8：00-11：50","下午14：30-18：00"};
	/** 【时间表显示列表】 */
	private ListView listView;
	/** 【时间表显示内容链表】 */
	private List<Map<String, Object>> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.zuoxi);
		zuoxi_back = (ImageView) findViewById(R.id.back_zuoxi);
		zuoxi_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZuoxiActivity.this.finish();
			}
		});
		listView = (ListView) findViewById(R.id.listView_zuoxi);
		list = new ArrayList<Map<String, Object>>();
		xjZuoxi = (TextView) findViewById(R.id.xiaji_zuoxi);
		djZuoxi = (TextView) findViewById(R.id.dongji_zuoxi);
		xjZuoxi.setTextColor(Color.BLACK);
		djZuoxi.setTextColor(Color.WHITE);
		xjZuoxi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				xjZuoxi.setTextColor(Color.BLACK);
				djZuoxi.setTextColor(Color.WHITE);
				// A fresh list is needed because showList appends; reusing the old one would add
				// 24 duplicate rows on every tap.
				list = new ArrayList<Map<String, Object>>();
				showList(xjTitle, xjTime,list);
			}
		});
		djZuoxi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				xjZuoxi.setTextColor(Color.WHITE);
				djZuoxi.setTextColor(Color.BLACK);
				list = new ArrayList<Map<String, Object>>();
				showList(djTitle, djTime,list);
			}
		});
		// 显示时间表
		showList(xjTitle, xjTime,list);
	}

	/**
	 * Creates one map per title index and sets a new adapter each call. The time array must be at
	 * least as long as the title array, or indexing throws ArrayIndexOutOfBoundsException. The
	 * list parameter shadows the field; the callers pass the field.
	 */
	private void showList(String[] title, String[] time,List<Map<String, Object>> list) {
		Map<String, Object> map;
		for (int i = 0; i < title.length; i++) {
			map = new HashMap<String, Object>();
			map.put("title", title[i]);
			map.put("time", time[i]);
			list.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(ZuoxiActivity.this, list,
				R.layout.telephonedetail, new String[] { "title", "time" },
				new int[] { R.id.teldetail_left, R.id.teldetail_right });
		listView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the session resume to the Umeng analytics SDK, paired with onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
