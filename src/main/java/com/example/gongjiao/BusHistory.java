/*
 * Shows either the saved common cities or one query history, and reopens the chosen entry. Each
 * history is stored as one comma-separated string per history type, and every entry is prefixed
 * with the city database code and " - ". onCreate therefore keeps only the current city's entries
 * and strips that prefix. onListItemClick maps the history type to the screen to open, and the
 * static add appends an entry for the current city when it is not already present.
 */
package com.example.gongjiao;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.XytUtil;
import com.example.xiaoyuantong.R;

import java.util.ArrayList;

/**
 * 历史记录：commonCityFlag=yes 时为常用城市（gj/bus_cityhis），否则为 historyType 所指的查询历史
 * （gjhistory/<historyType>，每条为 "<城市代码> - <查询>"，只列当前城市的）：
 * gjcchistory 线路、gjczhistory 车站、gjhchistory 换乘（"<起点> - <终点>"）。选中一条即重新打开那个查询。
 */
public class BusHistory extends ListActivity {

	private String historyType;
	private ArrayList<String> items = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trainhistory);
		TextView title = (TextView) findViewById(R.id.title_trainhistory);
		String list;
		// In common-city mode historyType stays null, and both the filter loop and onListItemClick
		// rely on that null to tell the two modes apart.
		if ("yes".equals(getIntent().getStringExtra("commonCityFlag"))) {
			title.setText("常用城市");
			list = XytUtil.getShareData("gj", "bus_cityhis", "", this);
		} else {
			historyType = getIntent().getStringExtra("historyType");
			title.setText(historyType.equals("gjcchistory") ? "线路查询历史"
					: historyType.equals("gjczhistory") ? "车站查询历史" : "换乘查询历史");
			list = XytUtil.getShareData("gjhistory", historyType, "", this);
		}
		// Example: with gjdb "abc" the prefix is "abc - ", so "abc - 1路" is shown as "1路" and an
		// entry for another city code is skipped.
		String prefix = XytUtil.getShareData("gj", "gjdb", "no city", this) + " - ";
		for (String item : list.split(",")) {
			// Splitting an empty stored string yields one empty item; the empty check drops it for
			// cities, and for histories it fails startsWith.
			if (historyType == null && !item.equals("")) {
				items.add(item);
			} else if (historyType != null && item.startsWith(prefix)) {
				items.add(item.substring(prefix.length()));
			}
		}
		if (items.isEmpty()) {
			Toast.makeText(this, "暂无历史记录。", Toast.LENGTH_LONG).show();
		}
		setListAdapter(new ArrayAdapter<String>(this, R.layout.trainhistoryitem, R.id.trainhisitem, items));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String item = items.get(position);
		Intent intent = new Intent();
		if (historyType == null) {
			// Picking a city stores it as gjdb_city before opening BusActivity.
			XytUtil.setShareData("gj", "gjdb_city", item, this);
			intent.setClass(this, BusActivity.class);
		} else if (historyType.equals("gjcchistory")) {
			intent.setClass(this, BusCheciActivity.class);
			intent.putExtra("checi", item);
		} else if (historyType.equals("gjczhistory")) {
			intent.setClass(this, BusChezhanActivity.class);
			intent.putExtra("chezhan", item);
		} else {
			intent.setClass(this, BusHuanchengActivity.class);
			// Transfer entries are stored as "start - end" by BusHuanchengActivity, so parts 0 and
			// 1 are the two stations.
			intent.putExtra("station1", item.split(" - ")[0]);
			intent.putExtra("station2", item.split(" - ")[1]);
		}
		startActivity(intent);
		finish();
	}

	/** 记入当前城市的查询历史（gjhistory/<historyType>），已有的不重复 */
	public static void add(Context context, String historyType, String item) {
		String hisold = XytUtil.getShareData("gjhistory", historyType, "", context);
		String hisnow = XytUtil.getShareData("gj", "gjdb", "no city", context) + " - " + item;
		// Duplicates are judged by XytUtil.hisExist against the whole stored string; a new entry
		// is appended after a comma, or stored alone when the history is empty.
		if (!XytUtil.hisExist(hisnow, hisold)) {
			XytUtil.setShareData("gjhistory", historyType, hisold.equals("") ? hisnow : hisold + "," + hisnow, context);
		}
	}
}
