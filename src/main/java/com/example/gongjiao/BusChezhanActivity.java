/*
 * Searches stops by name in the current city and lets the user pick one from a dialog. The submit
 * click trims the input and rejects an empty one. It then calls BusUtils.getList with type
 * chezhansel on a worker thread, storing the matches in chezhanResult. handler runs next on the
 * main thread: with no matches it shows a toast, otherwise it lists them. The chosen stop is
 * recorded in the gjczhistory history and opened in BusChezhanResult.
 */
package com.example.gongjiao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.XytUtil;
import com.example.xiaoyuantong.R;

/**
 * 车站查询：输入车站名，从名称相符的车站中选一个，打开经过它的线路（BusChezhanResult）
 */
public class BusChezhanActivity extends Activity {

	private EditText chezhan;
	private String[] chezhanResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_chezhan);
		TextView title = (TextView) findViewById(R.id.title);
		// The title uses the city's display name stored under gjdb_city, while queries use the
		// database code stored under gjdb.
		title.setText(XytUtil.getShareData("gj", "gjdb_city", "", this) + "公交");
		chezhan = (EditText) findViewById(R.id.chezhan);
		// 由历史记录进入时填入车站
		if (getIntent().getStringExtra("chezhan") != null) {
			chezhan.setText(getIntent().getStringExtra("chezhan"));
		}
		findViewById(R.id.bus_cz_submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String word = chezhan.getText().toString().trim();
				if (word.equals("")) {
					Toast.makeText(BusChezhanActivity.this, "请输入查询车站。", Toast.LENGTH_LONG).show();
					return;
				}
				new Thread() {
					public void run() {
						// chezhanResult is written on the worker thread before the message is
						// sent, so the handler always sees the new array.
						chezhanResult = BusUtils.getList(BusChezhanActivity.this,
								XytUtil.getShareData("gj", "gjdb", "no city", BusChezhanActivity.this), "chezhansel", word, "");
						handler.sendMessage(new Message());
					}
				}.start();
			}
		});
		findViewById(R.id.bus_cz_his).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(BusChezhanActivity.this, BusHistory.class);
				intent.putExtra("historyType", "gjczhistory");
				startActivity(intent);
			}
		});
	}

	// 显示车站选择对话框，并记录查询历史
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (chezhanResult.length == 0) {
				Toast.makeText(BusChezhanActivity.this, "没有找到相符的车站。", Toast.LENGTH_LONG).show();
				return;
			}
			new AlertDialog.Builder(BusChezhanActivity.this).setTitle("选择车站")
					.setItems(chezhanResult, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// History records only a stop actually chosen from the dialog, not the
							// typed search word.
							BusHistory.add(BusChezhanActivity.this, "gjczhistory", chezhanResult[which]);
							Intent intent = new Intent(BusChezhanActivity.this, BusChezhanResult.class);
							intent.putExtra("chezhan", chezhanResult[which]);
							startActivity(intent);
						}
					}).show();
		}
	};
}
