/*
 * Starts screens directly under Robolectric and checks their list contents and the screens they
 * open in turn. rows and cell read a ListView's adapter, whose items are maps from column keys to
 * values, so a test compares one field of one row. MenuHost exists only in this test: it builds
 * MenuList's bottom menu into the shenghuo layout so the menu entries can be tapped.
 */
package com.example.shenghuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xiaoyuantong.MenuList;
import com.example.xiaoyuantong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The screens that nothing in the code starts (issue 6, job 7), started as their callers would. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Returns null if the screen has not set an adapter yet, and callers then fail with
	 * NullPointerException.
	 */
	static ListAdapter rows(Activity a, int id) {
		return ((ListView) a.findViewById(id)).getAdapter();
	}

	static Object cell(ListAdapter rows, int i, String key) {
		// Throws ClassCastException unless the adapter's items are maps.
		return ((Map<?, ?>) rows.getItem(i)).get(key);
	}

	@Test
	public void busStopListHasEveryStop() {
		Activity a = Robolectric.buildActivity(GongjiaoActivity.class).setup().get();
		ListAdapter rows = rows(a, R.id.listView_gongjiao);
		assertEquals("建筑学院", cell(rows, 0, "gongjiao"));
		// Only the first row and the last row, at index count - 1, are checked.
		assertEquals("居乐园", cell(rows, rows.getCount() - 1, "gongjiao"));
	}

	@Test
	public void timetableTabsSwitchBetweenSummerAndWinter() {
		Activity a = Robolectric.buildActivity(ZuoxiActivity.class).setup().get();
		TextView summer = (TextView) a.findViewById(R.id.xiaji_zuoxi), winter = (TextView) a.findViewById(R.id.dongji_zuoxi);
		// The summer list shows first. Each tab click replaces the adapter, so the rows are read
		// again after every click instead of being kept.
		assertEquals("6：10", cell(rows(a, R.id.listView_zuoxi), 0, "time"));
		winter.performClick();
		assertEquals("6：30", cell(rows(a, R.id.listView_zuoxi), 0, "time"));
		// The selected tab's text turns black and the other tab's turns white.
		assertEquals(Color.BLACK, winter.getCurrentTextColor());
		assertEquals(Color.WHITE, summer.getCurrentTextColor());
		summer.performClick();
		// Switching back brings back the summer list with all 24 rows.
		assertEquals(24, rows(a, R.id.listView_zuoxi).getCount());
		assertEquals("6：10", cell(rows(a, R.id.listView_zuoxi), 0, "time"));
	}

	@Test
	public void phoneBookOpensACategoryAndARowDials() {
		Activity a = Robolectric.buildActivity(TelephoneActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.telephone_list);
		assertEquals(14, list.getAdapter().getCount());
		// Position 13 is the last of the 14 categories. A null view is passed because the
		// listeners here go by position.
		list.performItemClick(null, 13, 13);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(TelephoneDetail.class.getName(), intent.getComponent().getClassName());
		Activity d = Robolectric.buildActivity(TelephoneDetail.class, intent).setup().get();
		assertEquals("校外常用电话", ((TextView) d.findViewById(R.id.teldetail_title)).getText().toString());
		ListView numbers = (ListView) d.findViewById(R.id.teldetail_listView);
		assertEquals(9, numbers.getAdapter().getCount());
		numbers.performItemClick(null, 0, 0);
		Intent dial = shadowOf(d).getNextStartedActivity();
		// The first number opens the dialler with a tel: URI through ACTION_DIAL rather than
		// placing a call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:95105105", dial.getDataString());
	}

	/** A screen that takes MenuList's bottom menu, as a subclass would. */
	public static class MenuHost extends MenuList {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// super.onCreate runs first. buildCustomLayout comes after setContentView so that the
			// views R.id.shenghuo and R.id.menu already exist.
			super.onCreate(savedInstanceState);
			setContentView(R.layout.shenghuo);
			buildCustomLayout(this, R.id.shenghuo, 2, 0);
		}
	}

	@Test
	public void menuListEntriesOpenTheirScreens() {
		Activity a = Robolectric.buildActivity(MenuHost.class).setup().get();
		LinearLayout menu = (LinearLayout) a.findViewById(R.id.menu);
		String[] names = { "主页", "通知", "号码", "设置" };
		String[] opens = { "com.example.xiaoyuantong.MainActivity", "com.example.xiaoyuantong.InformationActivity",
				TelephoneActivity.class.getName() };
		// Each entry is a LinearLayout whose second child holds the label. opens has only three
		// items, so the i < 3 branch keeps the index in range, and the fourth entry must start
		// nothing.
		for (int i = 0; i < 4; i++) {
			LinearLayout entry = (LinearLayout) menu.getChildAt(i);
			assertEquals(names[i], ((TextView) entry.getChildAt(1)).getText().toString());
			entry.performClick();
			// Taking the intent off the queue means each round sees only the start caused by its
			// own tap.
			Intent next = shadowOf(a).getNextStartedActivity();
			if (i < 3) {
				assertEquals(opens[i], next.getComponent().getClassName());
			} else {
				assertNull(next);
			}
		}
	}
}
