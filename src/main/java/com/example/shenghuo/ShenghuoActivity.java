/*
 * Shows a menu list built from the parallel name and icon arrays in ShenghuoUtil and turns each
 * tapped row into a navigation. A tap's position goes to myOnClickListener. Its switch does one of
 * three things: it opens the fixed school address in an outside viewer, opens WebActivity with a
 * title and a page address built on the baseUrl string resource, or starts a dedicated activity.
 * The resume and pause hooks report the screen to the analytics agent.
 */
package com.example.shenghuo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.example.gongjiao.BusActivity;
import com.example.tuangou.TuangouNear;
import com.example.util.ShenghuoUtil;
import com.example.xiaoyuantong.AppManager;
import com.example.xiaoyuantong.GuangDetail;
import com.example.xiaoyuantong.PathMenu;
import com.example.xiaoyuantong.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShenghuoActivity extends PathMenu {
	private ListView listView;
	/**
	 * Opened through ACTION_VIEW, so the system picks the app that shows it rather than this app's
	 * web screen.
	 */
	private String szSchoolUrl = "http://jw.jsjzi.edu.cn/st/";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so both calls stay ahead of it.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shenghuo);
		
		AppManager.getAppManager().addActivity(this);
        buildCustomLayout(this, R.id.shenghuo, 0, 0);
		
		listView = (ListView) findViewById(R.id.shenghuo_show);
		
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	
		// The loop runs on listItemName's length, so itemPic needs at least as many entries or the
		// lookup throws.
		for(int i = 0; i < ShenghuoUtil.listItemName.length; i++){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("itempic", ShenghuoUtil.itemPic[i]);
			map.put("itemname", ShenghuoUtil.listItemName[i]);
			list.add(map);
		}
		// Keys map in order: itempic fills the image view and itemname the text view of each row.
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.shenghuo_list, 
				new String[]{"itempic","itemname"}, 
				new int[]{R.id.pic_iv_shenghuo_list,R.id.name_tv_shenghuo_list});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				myOnClickListener(position);
			}
		});

		findViewById(R.id.back_top);
	}
	 /**     * 返回     */
	public void back_do() { // 返回键监听
		createExitDialog(this).show(); // 弹出退出确认对话框
	}

	/**
	 * Position equals the row index in ShenghuoUtil.listItemName, so reordering those arrays
	 * changes which screen a row opens. Example: position 2 sets the title extra and a url of
	 * baseUrl plus apppage/haomalist.php, then starts WebActivity, which reads both extras.
	 */
	private void myOnClickListener(int position) {
		Intent intent = new Intent();
		Intent intent2 = new Intent(Intent.ACTION_VIEW);
		String baseurl = getResources().getString(R.string.baseUrl);
		switch (position) {
		case 0:
			intent2.setData(Uri.parse(szSchoolUrl));
			startActivity(intent2);
			break;
		case 1:
			intent.putExtra("title", "作息时间表");
			intent.putExtra("url", baseurl+"apppage/zuoxi.php");
			intent.setClass(ShenghuoActivity.this, WebActivity.class);
			startActivity(intent);
			break;
		case 2:
			intent.putExtra("title", "常用电话");
			intent.putExtra("url", baseurl+"apppage/haomalist.php");
			intent.setClass(ShenghuoActivity.this, WebActivity.class);
			startActivity(intent);
			break;
		case 3:
			intent.putExtra("title", "常用地点");
			intent.putExtra("url", baseurl+"apppage/didian.php");
			intent.setClass(ShenghuoActivity.this, WebActivity.class);
			startActivity(intent);
			break;
		case 4:
			intent.setClass(ShenghuoActivity.this, BusActivity.class);
			startActivity(intent);
			break;
		case 5:
			Intent city= new Intent();
			city.setClass(ShenghuoActivity.this, JingDian.class);
			startActivity(city);
			break;
		case 6:
			Intent mapintent = new Intent();
			
			mapintent.setClass(ShenghuoActivity.this, SchoolBigMap.class);
			startActivity(mapintent);
			break;
		case 7:
			intent.setClass(ShenghuoActivity.this, TuangouNear.class);
			startActivity(intent);
			break;
		case 8:
			Intent youhui= new Intent();
			youhui.setClass(ShenghuoActivity.this, GuangDetail.class);
			startActivity(youhui);
			break;
		case 9:
			Intent shouji= new Intent();
			shouji.setClass(ShenghuoActivity.this, ShoujiChongzhi.class);
			startActivity(shouji);
			break;
		case 10:
			intent.putExtra("title", "订餐");
			intent.putExtra("url", baseurl+"apppage/dingcan.php");
			intent.setClass(ShenghuoActivity.this, WebActivity.class);
			startActivity(intent);
			break;
		// Positions above 10 fall through here and the tap does nothing.
		default:

			break;
		}
	}

	public void onResume() {
		super.onResume();
		// Paired with the onPause call below so the agent can track the time this screen is shown.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
