/*
 * Lists the lines that pass one stop, named by the chezhan extra. onCreate shows a loading
 * subtitle and asks BusUtils.getList with type chezhan on a worker thread. handler then sets the
 * subtitle to a count or a not-found message and fills the list. Tapping a line opens
 * BusCheciResult with queryType checi and that line's name.
 */
package com.example.gongjiao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.util.XytUtil;
import com.example.xiaoyuantong.R;

/**
 * 经过一个车站（extra chezhan）的线路，点一条打开该线路（BusCheciResult）
 */
public class BusChezhanResult extends Activity {

	private String chezhan;
	private String[] lines;
	private TextView subTitle;
	private ListView listviewResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_result);
		chezhan = getIntent().getStringExtra("chezhan");
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(chezhan);
		subTitle = (TextView) findViewById(R.id.subtitle);
		subTitle.setText("加载中");
		listviewResult = (ListView) findViewById(R.id.listviewResult);
		listviewResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(BusChezhanResult.this, BusCheciResult.class);
				intent.putExtra("queryType", "checi");
				// position indexes the same lines array the adapter was built from, so it matches
				// the tapped row.
				intent.putExtra("checi", lines[position]);
				startActivity(intent);
			}
		});
		new Thread() {
			public void run() {
				// lines is assigned before the message is sent, so handler reads the finished
				// result; the list stays empty until then.
				lines = BusUtils.getList(BusChezhanResult.this,
						XytUtil.getShareData("gj", "gjdb", "no city", BusChezhanResult.this), "chezhan", chezhan, "");
				handler.sendMessage(new Message());
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			subTitle.setText(lines.length == 0 ? "没有找到经过" + chezhan + "的线路" : "经过" + chezhan + "的线路共" + lines.length + "条");
			listviewResult.setAdapter(new ArrayAdapter<String>(BusChezhanResult.this, R.layout.bus_chezhan_result,
					R.id.chezhan_result, lines));
		}
	};
}
