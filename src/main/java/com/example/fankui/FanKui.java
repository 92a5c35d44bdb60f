/*
 * Shows the user's past feedback entries and their replies, fetched from the server each time the
 * screen resumes. onResume calls bindData, which downloads fankuilist.php on a worker thread.
 * parseJson turns the JSON array into one string map per entry, and the list goes to bindHandler
 * on the main thread. bindHandler rebuilds replayLL from scratch with one inflated row per entry,
 * hiding the reply block when the answer is empty. Tapping the detail view opens FanKuiDetail;
 * coming back triggers onResume again, so a newly submitted entry shows up.
 */
package com.example.fankui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.XytUtil;
import com.example.xiaoyuantong.AppManager;
import com.example.xiaoyuantong.HttpDownloader;
import com.example.xiaoyuantong.R;
import com.google.gson.stream.JsonReader;
import com.umeng.analytics.MobclickAgent;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系我们：用户以前的反馈和回复，"我要反馈"打开 FanKuiDetail
 */
public class FanKui extends Activity {
	private ImageView back;
	private View detail;
	private LinearLayout replayLL;
	private String baseUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fankui);
		AppManager.getAppManager().addActivity(this);
		// baseUrl has to be set here because onResume always follows onCreate, and bindData builds
		// its request from it.
		baseUrl = getResources().getString(R.string.baseUrl);

		back = (ImageView) findViewById(R.id.back_fankui);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		detail = findViewById(R.id.detail_fankui);
		detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FanKui.this, FanKuiDetail.class);
				startActivity(intent);
			}
		});
		replayLL = (LinearLayout) findViewById(R.id.replay_display_ll_fankui);
	}

	// 从反馈页回来时也重新取，新提交的反馈就在列表里
	private void bindData() {
		// 注销后 login_user_info 仍在，只在登录状态下按学号取
		final String uId = "yes".equals(XytUtil.getShareData("globalparam", "autolog", "", this))
				? XytUtil.getShareData("login_user_info", "uId", "", this) : "";
		// The download runs off the main thread, and the result reaches the views only through
		// bindHandler, which was created with the activity on the main thread.
		new Thread() {
			public void run() {
				// Uri.encode escapes the id; an empty uId still sends the parameter as uid= with
				// no value.
				String result = HttpDownloader.download(baseUrl + "fankuilist.php?uid=" + Uri.encode(uId));
				Message msg = new Message();
				// Only an empty download counts as a network failure (null obj). Any other text is
				// parsed, so a malformed body yields an empty or partial list instead of the
				// failure toast.
				msg.obj = result.equals("") ? null : parseJson(result);
				bindHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * [{"uid","time","content","answer","answertime",...}]，没有回复时 answer 为 ""
	 */
	private List<Map<String, String>> parseJson(String str) {
		// Entries read before a parse error stay in the list, because the exception is caught
		// outside the loop and the list is still returned.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		JsonReader reader = new JsonReader(new StringReader(str));
		try {
			reader.beginArray();
			while (reader.hasNext()) {
				Map<String, String> map = new HashMap<String, String>();
				reader.beginObject();
				while (reader.hasNext()) {
					// Every value is read with nextString, which accepts JSON strings and numbers.
					// A null, nested object or array throws and ends parsing at that entry.
					map.put(reader.nextName(), reader.nextString());
				}
				reader.endObject();
				list.add(map);
			}
			reader.endArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	private Handler bindHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj == null) {
				Toast.makeText(FanKui.this, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
				return;
			}
			// Clearing first keeps rows from piling up, since this runs after every resume.
			replayLL.removeAllViews();
			for (Map<String, String> map : (List<Map<String, String>>) msg.obj) {
				View row = getLayoutInflater().inflate(R.layout.fankui_list, replayLL, false);
				String uid = map.get("uid");
				((TextView) row.findViewById(R.id.ask_person_id_fankui_list))
						.setText(XytUtil.isEmpty(uid) ? "游客" : uid);
				((TextView) row.findViewById(R.id.ask_time_fankui_list)).setText(map.get("time"));
				((TextView) row.findViewById(R.id.ask_content_fankui_list)).setText(map.get("content"));
				// Rows are freshly inflated each time, so only the no-reply case needs to change
				// visibility.
				if (XytUtil.isEmpty(map.get("answer"))) {
					row.findViewById(R.id.answer_content_ll_fankui_list).setVisibility(View.GONE);
				} else {
					((TextView) row.findViewById(R.id.answer_fankui_list)).setText("回复：" + map.get("answer"));
					((TextView) row.findViewById(R.id.answer_time_fankui_list)).setText(map.get("answertime"));
				}
				replayLL.addView(row);
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		bindData();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
