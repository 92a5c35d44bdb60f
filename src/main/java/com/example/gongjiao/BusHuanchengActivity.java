/*
 * Serves two modes in one activity, chosen in onCreate by the start and end extras. Without them
 * it shows the input form with optional prefill from history, a swap button, a history button and
 * a submit. Submit records "start - end" in gjhchistory and starts a new instance of this same
 * activity carrying start and end. With them, showResult swaps in the result layout, fetches plans
 * into fangan with BusUtils.getList type huancheng on a worker thread, and handler fills the list.
 * Tapping a plan opens its first line in BusCheciResult.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.XytUtil;
import com.example.xiaoyuantong.R;

/**
 * 换乘查询：输入起点、终点（extra station1、station2 可预先填入）；带 extra start、end 打开时列出
 * 从起点到终点的方案（直达与换乘一次），点一个方案打开它的第一条线路
 */
public class BusHuanchengActivity extends Activity {

	private EditText station1, station2;
	private String start, end;
	private String[] fangan;
	private TextView subTitle;
	private ListView listviewResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		start = getIntent().getStringExtra("start");
		end = getIntent().getStringExtra("end");
		// Both extras must be present. The return skips the form setup, so station1 and station2
		// stay null in result mode.
		if (start != null && end != null) {
			showResult();
			return;
		}
		setContentView(R.layout.bus_huancheng);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(XytUtil.getShareData("gj", "gjdb_city", "", this) + "公交");
		station1 = (EditText) findViewById(R.id.station1);
		station2 = (EditText) findViewById(R.id.station2);
		// 由历史记录进入时填入起点、终点
		if (getIntent().getStringExtra("station1") != null) {
			station1.setText(getIntent().getStringExtra("station1"));
			station2.setText(getIntent().getStringExtra("station2"));
		}
		findViewById(R.id.bus_hc_exchange).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Swaps the raw, untrimmed texts; trimming happens only on submit.
				String s = station1.getText().toString();
				station1.setText(station2.getText().toString());
				station2.setText(s);
			}
		});
		findViewById(R.id.bus_hc_submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String s1 = station1.getText().toString().trim();
				String s2 = station2.getText().toString().trim();
				if (s1.equals("") || s2.equals("")) {
					Toast.makeText(BusHuanchengActivity.this, "请输入起点和终点。", Toast.LENGTH_LONG).show();
					return;
				}
				BusHistory.add(BusHuanchengActivity.this, "gjhchistory", s1 + " - " + s2);
				// Results open in a new instance, so the form stays on the back stack with its
				// inputs.
				Intent intent = new Intent(BusHuanchengActivity.this, BusHuanchengActivity.class);
				intent.putExtra("start", s1);
				intent.putExtra("end", s2);
				startActivity(intent);
			}
		});
		findViewById(R.id.bus_hc_his).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(BusHuanchengActivity.this, BusHistory.class);
				intent.putExtra("historyType", "gjhchistory");
				startActivity(intent);
			}
		});
	}

	private void showResult() {
		setContentView(R.layout.bus_result_huancheng);
		TextView title = (TextView) findViewById(R.id.title2);
		title.setText(start + " → " + end);
		subTitle = (TextView) findViewById(R.id.subtitle2);
		subTitle.setText("加载中");
		listviewResult = (ListView) findViewById(R.id.listviewResult);
		listviewResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(BusHuanchengActivity.this, BusCheciResult.class);
				intent.putExtra("queryType", "checi");
				// getHuancheng starts every plan with the first line's name followed by a
				// full-width colon, so the text before it is the line to open. For a transfer plan
				// only the first leg is opened.
				intent.putExtra("checi", fangan[position].split("：")[0]);
				startActivity(intent);
			}
		});
		new Thread() {
			public void run() {
				fangan = BusUtils.getList(BusHuanchengActivity.this,
						XytUtil.getShareData("gj", "gjdb", "no city", BusHuanchengActivity.this), "huancheng", start, end);
				handler.sendMessage(new Message());
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// fangan is assigned on the worker thread before the message is sent, so the count and
			// list come from the finished query.
			subTitle.setText(fangan.length == 0 ? "没有找到换乘方案" : "共" + fangan.length + "个方案");
			listviewResult.setAdapter(new ArrayAdapter<String>(BusHuanchengActivity.this, R.layout.bus_huancheng_result,
					R.id.fangan, fangan));
		}
	};
}
