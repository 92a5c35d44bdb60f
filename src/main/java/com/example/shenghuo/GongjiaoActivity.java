/*
 * Shows bus routes as one flat scrolling list of stop names. onCreate splits each hard-coded route
 * string at its hyphens, wraps each stop in a one-entry map, and binds those maps through a
 * SimpleAdapter to a reused row layout. The back image closes the screen. onResume and onPause
 * report the session to Umeng analytics.
 */
package com.example.shenghuo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.example.xiaoyuantong.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GongjiaoActivity extends Activity {
	private ListView listView;
	/**
	 * Scratch array that is reassigned for each route in the loop, so after onCreate it holds only
	 * the last route's stops.
	 */
	private String gongjiao_list[];
	/**
	 * Rows in display order, route after route; a stop served by several routes appears once per
	 * route, with no de-duplication.
	 */
	private List<Map<String, Object>> list=new ArrayList<Map<String,Object>>();
	private ImageView gongjiao_back;
	/**
	 * Each element is one route with its stops joined by "-". split does not trim, so spaces
	 * around a hyphen stay in the row text: "翟山 - 矿业大学" yields "翟山 " and " 矿业大学".
	 */
	private String name[]={"建筑学院-师大新校-文沃市场-风华南苑-风华园-矿业大学-候山窝-奎园西门-纪念塔-市四院-和平路-南郊宾馆-袁桥(民主路)-开明市场-民主南路-文化宫-第三中学-延平路-牌楼-夹河街东口-第一中学-夹河街西口-欧洲商城-工商局-电视塔-云龙公园西门-体育场西门-云龙山隧道-滨湖公园东门-汉画像石馆-云龙山索道-金山公园-金泰小区-市财校-营房西门-营房东门-孟庄公寓-泰山汇景花园-大学城-矿业大学-翟山-翟山市场-铜山中学-师大新校-建筑学院 "
			,"建筑学院-铜山中学-翟山市场-翟山 - 矿业大学-矿大北门-科技城-奎园铁路小区-奎园小区-奎园西门-奎园北门-汉桥-徐医附三院-铁路分局-天桥-火车东站(蓝天)-火车东站(朝阳)-四道街-新建北村-二环北路-王场新村东门-江苏家具城-八里屯-淮东家具城-华隆家具城 "
			,"铜山区政府-康乐园-铜山中医院-新区国税局-新区邮电局-师范学校-师大新校-文沃市场-风华南-风华园-矿业大学-侯山窝-奎园西门-奎园北门-农副产品市场-陶瓷市场-汽车南站-技工学校-汽车南站东门-汽配城-机场路口-东兴物资市场-楚王陵-三环路口-民富园西门-民富园-绿地世纪城西-云龙区政府-和平路东口-金龙湖-徐州高铁站"
			,"铜山新区总站-九州学院-铜山县政府-铜山县教育局-康乐园-铜山中医院-新区国税局-新区邮电局-师范学校-师大新校-建筑学校-铜山中学-翟山市场-翟山-矿业大学-候山窝-奎园西门-纪念塔-市四院-和平路-戏马台-市政府-民主南路-万虹桥文化宫-火车东站"
			,"徐州站(老火车站) -文化宫(万虹桥电子市场) -供销大厦-中央百大 -中山饭店 -中医院 -师大北门 -和平路 -市四院 -纪念塔-奎园西门 -侯山窝 -矿业大学 -风华园 -风华南苑 -文沃市场 -师大新校 -师范学校 -新区邮电局 -师大公寓 -居乐园"
			,"西苑西口 -民乐园 -西苑小区 -民和园 -出入境办理中心 -飞虹网架 -段南新村 -湖滨新村 -湖滨路口 -纺南小区北门 -矿总医院 -吴庄花园 -血液中心 -银湖小区东 -云龙山隧道 -彭园西门 -泉山检察院 -文化城 -泰山西坡 -营房西门 -金泰小区 -金山花园 -泉山公园东门 -招呼站 -建筑学院西门 -泉山营房 -黄河路口 -海宁皮草城 -铜山区政府 -铜山教育局 -康乐园 -铜山中医院 -新区国税局 -师大公寓 -居乐园"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise requestWindowFeature
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.gongjiao);
		
		listView=(ListView)findViewById(R.id.listView_gongjiao);
		gongjiao_back=(ImageView)findViewById(R.id.back_gongjiao);
		gongjiao_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// every stop of every line becomes its own list row
		for(int i=0;i<name.length;i++){
			gongjiao_list=name[i].split("-");
			for(int j=0;j<gongjiao_list.length;j++){
				Map<String,Object> map=new HashMap<String,Object>();
				// The key "gongjiao" must match the from-array passed to the adapter below, or the
				// rows show no text.
				map.put("gongjiao", gongjiao_list[j]);
				list.add(map);
			}
		}
		// Each row inflates telephonelist and puts the map's "gongjiao" value into its
		// telephone_name text view.
		SimpleAdapter adapter=new SimpleAdapter(this, list, R.layout.telephonelist, new String[]{"gongjiao"}, 
				new int[]{R.id.telephone_name});
		listView.setAdapter(adapter);
		
	}
	@Override
	public void onResume(){
		super.onResume();
		// Paired with the onPause call below so the analytics library can time the visit.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	

}
