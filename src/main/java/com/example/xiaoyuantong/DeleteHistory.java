/*
 * Lists one saved history or favourites entry from SharedPreferences and lets the user tick rows
 * to delete. The preferences file name and the key inside it come from the "historyType" and
 * "historyName" extras. BindData splits the stored comma-separated string into hisarr and builds
 * the display text in hisarrshow, formatting each row by type. On confirm, every element of hisarr
 * whose index is not selected is rejoined with commas and written back, and the list is rebuilt.
 * Closing the screen sets a refresh flag in bstshezhi.
 */
package com.example.xiaoyuantong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.util.XytUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName: DeleteHistory
 * @Description: 删除历史记录界面
 * 
 */
public class DeleteHistory extends Activity {
	/**
	 * Rebuilt on every BindData call and passed to the adapter as its backing list.
	 */
	ArrayList<String> hisarrshow = null;
	private SharedPreferences history;
	FrameLayout tabFrame;
	ListView listviewResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.deletehistory);

		// 获取历史类型和名称
		hisstring = getIntent().getStringExtra("historyType");
		hisstringname = getIntent().getStringExtra("historyName");

		// BindData needs hisstring and hisstringname, so the extras must be read first; a missing
		// historyType makes BindData throw at equalsIgnoreCase.
		BindData();

		View delhis_all = findViewById(R.id.delhis_all);
		delhis_all.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ticks or clears only the row views the list currently holds, as described at
				// checkboxAll.
				checkboxAll(true);
			}
		});

		View delhis_none = findViewById(R.id.delhis_none);
		delhis_none.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkboxAll(false);
			}
		});

		View delhis_do = findViewById(R.id.delhis_do);
		delhis_do.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Resources res = getResources();
				AlertDialog.Builder builder = new AlertDialog.Builder(
						DeleteHistory.this);
				builder.setMessage("确定要删除吗？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// 保存历史
								SharedPreferences.Editor hiseditor = history.edit();
								// Rebuilds the stored string from the kept elements in their
								// original order, joined by commas; for example, keeping a and c
								// of {a,b,c} gives "a,c".
								String hishold = "";
								String dellist = getSelected();
								for (int i = 0; i < hisarr.length; i++) {
									String n = i + "";
									if (!XytUtil.hisExist(n, dellist)) {
										if (hishold == "") {
											hishold = hisarr[i];
										} else {
											hishold = hishold + "," + hisarr[i];
										}
									}
								}
								// Writes back under the same key BindData reads, so the BindData
								// call that follows shows the reduced list. An empty hishold
								// stores "", which BindData treats as no history.
								hiseditor.putString(hisstringname, hishold);
								hiseditor.commit();
								BindData();
							}
						});
				builder.setNegativeButton(res.getString(R.string.cancel), null);
				builder.show();
			}
		});

	}

	// 0.历史变量
	String hisstring;
	String hisstringname;
	String[] hisarr;
	String hisnow;
	EditText edittext1;
	EditText edittext2;

	/**
	 * Reads the string under hisstringname from the preferences file hisstring, keeping raw items
	 * in hisarr and display text in hisarrshow. For an unrecognised type, both stay empty.
	 */
	private void BindData() {
		// 最近搜索历史
		history = getSharedPreferences(hisstring, Activity.MODE_PRIVATE);

		hisarrshow = new ArrayList<String>();
		// Reset so that an empty or missing entry leaves no stale items from an earlier bind.
		hisarr = new String[0];
		if (hisstring.equalsIgnoreCase("youhukdhis")) {
			hisnow = history.getString(hisstringname, "");
			if (!hisnow.equals("")) {
				hisarr = hisnow.split(",");
				for (int i = 0; i < hisarr.length; i++) {
					// The groups are greedy, so only the last two " - " separators split the item.
					// For example, "A - B - C - D" gives groups "A - B", "C" and "D", and the row
					// shows "A - B - C".
					Pattern p = Pattern.compile("(.*) - (.*) - (.*)");
					Matcher m = p.matcher(hisarr[i]);
					if (m.find()) {
						hisarrshow.add(m.group(1) + " - " + m.group(2));
					}

				}
			}
		} else if (hisstring.equalsIgnoreCase("youhu_changtuhis")) {
			hisnow = history.getString(hisstringname, "");
			if (!hisnow.equals("")) {
				hisarr = hisnow.split(",");
				for (int i = 0; i < hisarr.length; i++) {
					hisarrshow.add(hisarr[i]);
				}
			}
		} else if (hisstring.equalsIgnoreCase("bstjdorderdata")) {
			hisnow = history.getString(hisstringname, "");
			if (!hisnow.equals("")) {
				hisarr = hisnow.split(",");
				for (int i = 0; i < hisarr.length; i++) {
					// Only the last three underscores split the item. For example, "H_R_123_9pm"
					// shows order number 123, time 9pm, and hotel H followed by R.
					Pattern p = Pattern.compile("(.*)_(.*)_(.*)_(.*)");
					Matcher m = p.matcher(hisarr[i]);
					if (m.find()) {
						hisarrshow.add("订单号：" + m.group(3) + "\n" + "时间："
								+ m.group(4) + "\n" + "酒店：" + m.group(1)
								+ "　" + m.group(2));

					}

				}
			}
		} else if (hisstring.equalsIgnoreCase("youhubaikefav")) {
			hisnow = history.getString(hisstringname, "");
			if (!hisnow.equals("")) {
				hisarr = hisnow.split(",");
				for (int i = 0; i < hisarr.length; i++) {
					// Favourites store only ids in the list, with each title under its own key;
					// for example, id 7 reads bkfav_t_7 and shows an empty row if that key is
					// absent.
					hisarrshow.add(history.getString("bkfav_t_" + hisarr[i], ""));
				}
			}
		} else if (hisstring.equalsIgnoreCase("youhushopfav")) {
			hisnow = history.getString(hisstringname, "");
			if (!hisnow.equals("")) {
				hisarr = hisnow.split(",");
				for (int i = 0; i < hisarr.length; i++) {
					// Uses the same id-to-title scheme with the tbfav_t_ prefix.
					hisarrshow.add(history.getString("tbfav_t_" + hisarr[i], ""));
				}
			}
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getApplicationContext(), R.layout.deletehistoryitem,
				R.id.delhisitem, hisarrshow);
		listviewResult = (ListView) findViewById(R.id.listviewhis);
		listviewResult.setAdapter(adapter);
		listviewResult.setCacheColorHint(Color.TRANSPARENT);

	}

	/**
	 * Walks only the row views the ListView currently holds and ticks or clears the first CheckBox
	 * found directly inside each row. Rows scrolled out of view are not touched.
	 */
	public void checkboxAll(boolean val) {
		for (int i = 0, count = listviewResult.getChildCount(); i < count; i++) {

			// Each row view must be a LinearLayout; any other root would throw ClassCastException.
			LinearLayout layout = (LinearLayout) listviewResult.getChildAt(i);

			for (int k = 0, childCount = layout.getChildCount(); k < childCount; k++) {

				View view = layout.getChildAt(k);

				if (view instanceof CheckBox) {

					((CheckBox) view).setChecked(val); // 点击选中

					break;

				}
			}
		}
	}

	public String getSelected() {
		String selectedlist = "";
		for (int i = 0, count = listviewResult.getChildCount(); i < count; i++) {

			LinearLayout layout = (LinearLayout) listviewResult.getChildAt(i);

			for (int k = 0, childCount = layout.getChildCount(); k < childCount; k++) {

				View view = layout.getChildAt(k);

				if (view instanceof CheckBox) {

					if (((CheckBox) view).isChecked()) { // 已选中则记录行号
						// Child indices count from the first visible row, so the list position is
						// firstVisible + i; for example, with row 3 at the top, child 1 is
						// position 4.
						String n = (listviewResult.getFirstVisiblePosition() + i) + "";
						if (selectedlist.equalsIgnoreCase("")) {
							selectedlist = n;
						} else {
							selectedlist = selectedlist + "," + n;
						}
					}

					break;

				}
			}
		}

		return selectedlist;
	}

	@Override
	protected void onDestroy() {
		// Marks bstshezhi refresh as "1" every time this screen closes, whether or not anything
		// was deleted.
		XytUtil.setShareData("bstshezhi", "refresh", "1", this);
		super.onDestroy();
	}

}
