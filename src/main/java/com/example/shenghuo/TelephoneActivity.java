/*
 * Lists the department names in telname and, on a tap, starts TelephoneDetail with the tapped name
 * and its position. The position is used there as the row index into its name and number tables,
 * so the order of telname must match those tables row for row.
 */
package com.example.shenghuo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.example.xiaoyuantong.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelephoneActivity extends Activity {
	/**
	 * Backs the adapter and is read again in the click listener to get the tapped row's name.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	private ListView listView;
	private ImageView tel_back;
	HashMap<String, Object> map = new HashMap<String, Object>();

	String[] telname = { "学校管理机构", "学工处", "建筑工程技术学院", "建筑设计与装饰学院","建筑设备与市政工程学院","建筑工程管理学院","矿业与交通工程学院","机电工程学院","经济管理与人文学院","信息传媒与艺术学院","继续教育与国际交流学院","基础课教学部","思想政治理论课教学研究部","校外常用电话"

            };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.telephone);
		new Intent();
		tel_back = (ImageView) findViewById(R.id.tel_back);
		listView = (ListView) findViewById(R.id.telephone_list);

		for (int i = 0; i < telname.length; i++) {
			// A fresh map per row is needed; reusing one map would make every row show the last
			// name.
			map = new HashMap<String, Object>();
			map.put("telname", telname[i]);
			map.put("img", R.drawable.gt);
			list.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.telephonelist, new String[] { "telname", "img" },
				new int[] { R.id.telephone_name, R.id.telephone_img });

		listView.setAdapter(adapter);
		// A transparent cache hint stops the list from painting a solid background color while it
		// scrolls.
		listView.setCacheColorHint(Color.TRANSPARENT);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long id) {
                String tname = list.get(position).get(
                        "telname").toString();
                Intent intentnumber = new Intent();
                // Example: tapping the first row sends 0, which selects row 0 of TelephoneDetail's
                // tables.
                intentnumber.putExtra("arraynumber", position);
                intentnumber.putExtra("telname", tname);
                intentnumber.setClass(TelephoneActivity.this,
                        TelephoneDetail.class);
                startActivity(intentnumber);

            }

		});
		
		tel_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}});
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
