/*
 * Shows either a single place or a bus line stepped through stop by stop. Without both buscity and
 * busline it prints the name and coordinates and hides the stepping buttons. Otherwise a worker
 * thread turns the city name into its database code with GongJiao and fetches the line's stops
 * through BusUtils.getList type zhandian. handler then shows the first and last stop and the
 * count, followed by the first stop. The back and forward buttons move index through showStop.
 */
package com.example.nearby;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.gongjiao.BusUtils;
import com.example.gongjiao.GongJiao;
import com.example.xiaoyuantong.R;

/**
 * 地图：带 buscity、busline 时依次显示该线路（去程）的车站，上一个/下一个切换；
 * 带 lat、lng、name 时显示该地点。地图本身（myMap）只是占位，内容由文字显示。
 */
public class MapResult extends Activity {

	private TextView notice, ptxt;
	private String[] stops = new String[0];
	private int index = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mapresult);
		notice = (TextView) findViewById(R.id.map_notice);
		ptxt = (TextView) findViewById(R.id.map_ptxt);
		findViewById(R.id.tg_fenlei).setVisibility(View.GONE);
		final String buscity = getIntent().getStringExtra("buscity");
		final String busline = getIntent().getStringExtra("busline");
		if (buscity == null || busline == null) {
			notice.setText(getIntent().getStringExtra("name"));
			// Missing lat or lng extras are shown as 0.0.
			ptxt.setText("纬度 " + getIntent().getFloatExtra("lat", 0) + "，经度 " + getIntent().getFloatExtra("lng", 0));
			findViewById(R.id.map_back).setVisibility(View.GONE);
			findViewById(R.id.map_forward).setVisibility(View.GONE);
			return;
		}
		notice.setText(buscity + " " + busline + "：加载中");
		findViewById(R.id.map_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showStop(index - 1);
			}
		});
		findViewById(R.id.map_forward).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showStop(index + 1);
			}
		});
		new Thread() {
			public void run() {
				// stops starts as an empty array, so button presses before loading finishes fall
				// outside showStop's range and are ignored.
				stops = BusUtils.getList(MapResult.this, new GongJiao().getCity(buscity), "zhandian", busline, "");
				Message msg = new Message();
				msg.obj = buscity + " " + busline;
				handler.sendMessage(msg);
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (stops.length == 0) {
				notice.setText(msg.obj + "：没有找到该线路的车站");
				return;
			}
			notice.setText(msg.obj + "：" + stops[0] + " → " + stops[stops.length - 1] + "，共" + stops.length + "站");
			showStop(0);
		}
	};

	/** 显示第 i 个车站（到头时不动） */
	private void showStop(int i) {
		// Requests outside the array leave index unchanged; e.g. forward at 5/5 does nothing.
		if (i >= 0 && i < stops.length) {
			index = i;
			ptxt.setText((i + 1) + "/" + stops.length + " " + stops[i]);
		}
	}
}
