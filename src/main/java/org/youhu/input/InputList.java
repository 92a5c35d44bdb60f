/*
 * Suggests bus line or stop names while the user types, and opens the result page for the chosen
 * one. Each edit that leaves non-blank text starts a background thread that calls BusUtils.getList
 * for the current city and tags the reply with the word it asked about. The Handler runs on the
 * main thread and shows only the reply whose word still matches the field. It also keeps the names
 * array that the click listener indexes, and the extra page picks both the query kind and the
 * result screen.
 */
package org.youhu.input;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.gongjiao.BusCheciResult;
import com.example.gongjiao.BusChezhanResult;
import com.example.gongjiao.BusUtils;
import com.example.xiaoyuantong.R;

/**
 * 联想输入：边输入边列出当前城市（extra bus_city）名称相符的线路（page=checi）或车站（page=chezhan），
 * 选中一个打开相应的结果页
 */
public class InputList extends Activity {

	private String page, city;
	/**
	 * Starts empty and is replaced only together with the adapter built from it, so a clicked row
	 * position always indexes this array.
	 */
	private String[] names = new String[0];
	private EditText input;
	private View progress;
	private TextView notice;
	private ListView list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_huancheng_suggestion);
		page = getIntent().getStringExtra("page");
		city = getIntent().getStringExtra("bus_city");
		input = (EditText) findViewById(R.id.input_search2);
		input.setHint(page.equals("checi") ? "输入线路名称" : "输入车站名称");
		progress = findViewById(R.id.progressbar_visib_gone);
		notice = (TextView) findViewById(R.id.map_suggestion);
		list = (ListView) findViewById(R.id.city_list2);
		input.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				final String word = s.toString().trim();
				// Blank or whitespace-only input starts no query and leaves the shown list as it
				// is.
				if (word.equals("")) {
					return;
				}
				progress.setVisibility(View.VISIBLE);
				new Thread() {
					public void run() {
						Message msg = new Message();
						// The query kind is page with sel appended, e.g. checisel for lines.
						msg.obj = BusUtils.getList(InputList.this, city, page + "sel", word, "");
						msg.getData().putString("word", word);
						handler.sendMessage(msg);
					}
				}.start();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				if (page.equals("checi")) {
					intent.setClass(InputList.this, BusCheciResult.class);
					intent.putExtra("queryType", "checi");
				} else {
					intent.setClass(InputList.this, BusChezhanResult.class);
				}
				// The extra's key is the page value itself, checi or chezhan, holding the chosen
				// name; finishing afterwards keeps this screen out of the back stack.
				intent.putExtra(page, names[position]);
				startActivity(intent);
				finish();
			}
		});
	}

	// 只显示与当前输入相符的那次查询的结果
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Replies can arrive out of order: if the user typed 1 then 11, the reply for 1 is
			// dropped once the field reads 11, and the spinner stays until the matching reply
			// arrives.
			if (!msg.getData().getString("word").equals(input.getText().toString().trim())) {
				return;
			}
			progress.setVisibility(View.GONE);
			names = (String[]) msg.obj;
			notice.setText(names.length == 0 ? "没有相符的名称" : "");
			list.setAdapter(new ArrayAdapter<String>(InputList.this, R.layout.bus_checi_result, R.id.checi_result, names));
		}
	};
}
