/*
 * Tests of 附近, which loads the same tuangou.html asset as 全城 and hands filters to it through
 * PageBridge. The PageBridge helpers work as follows: data reads a value the bridge gives the
 * page, and pick chooses an entry by index after a filter tap. Each filter change is preceded by
 * blank and checked by assertStoredAndReloaded against the preference key and the page value. The
 * tests also move between 附近, 全城, CityList and SearchActivity by building each screen from the
 * intent Robolectric captured from the previous one.
 */
package com.example.tuangou;

import static com.example.tuangou.PageBridge.assertStoredAndReloaded;
import static com.example.tuangou.PageBridge.blank;
import static com.example.tuangou.PageBridge.data;
import static com.example.tuangou.PageBridge.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.TestSupport;

import com.example.util.XytUtil;
import com.example.xiaoyuantong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.youhu.input.CityList;

/** 附近 (我的生活 → 团购): the range instead of the zone, the same page; its search opens SearchActivity. */
@RunWith(RobolectricTestRunner.class)
public class TuangouNearTest {

	@Test
	public void theRangeIsStoredAndGivenToThePage() throws Exception {
		// ShenghuoActivity starts it with a new Intent and no extras
		TuangouNear near = Robolectric.buildActivity(TuangouNear.class, new Intent()).setup().get();
		// Even with no extras, the screen loads the list page with the default city 徐州 and range
		// 不限范围.
		assertEquals("file:///android_asset/tuangou.html", shadowOf(near.webview).getLastLoadedUrl());
		assertEquals("徐州", data(near.webview, "city"));
		assertEquals("不限范围", data(near.webview, "fanwei"));

		blank(near.webview);
		near.findViewById(R.id.tg_wangzhan).performClick();
		// Index 1 of the range choices is 周围500米. It is stored under tuangou_wangzhan and reaches
		// the page both as fanwei and as wangzhan, while zone stays empty.
		pick(near, 1);
		assertStoredAndReloaded(near, "fanwei", "tuangou_wangzhan", "周围500米");
		assertEquals("周围500米", data(near.webview, "wangzhan"));
		assertEquals("", data(near.webview, "zone"));

		// where the user is: the page's request lists only the deals within 500 m of it
		XytUtil.setShareData("bstchuxingdata", "lng", "117.19", near);
		XytUtil.setShareData("bstchuxingdata", "lat", "34.22", near);
		// The position is stored before pageList runs, so the page's request carries lng 117.19
		// and lat 34.22. Each deal returned includes a distance field, and a deal outside 500 m is
		// left out.
		String list = PageBridge.pageList(near, near.webview);
		assertTrue(list, list.contains("老街火锅双人套餐") && list.contains("\"distance\""));
		assertFalse(list, list.contains("海港自助午餐"));
	}

	/** 全城's district 泉山区, then 北京 chosen on 附近: 全城 shows 北京 with 不限地区 and 北京's deals. */
	@Test
	public void aCityChosenOnNearResetsTheDistrictOfTuangou() throws Exception {
		TuangouNear near = Robolectric.buildActivity(TuangouNear.class, new Intent()).setup().get();
		// tab(near, 1) captures the intent for 全城. In its zone choices, index 1 is 泉山区 for 徐州.
		Tuangou tg = Robolectric.buildActivity(Tuangou.class, tab(near, 1)).setup().get();
		tg.findViewById(R.id.tg_zone).performClick();
		pick(tg, 1);
		assertEquals("泉山区", data(tg.webview, "zone"));

		// The controller is kept so this 附近 screen can be paused, stopped and resumed after
		// CityList returns, which is how it picks up the chosen city.
		ActivityController<TuangouNear> back = Robolectric.buildActivity(TuangouNear.class, tab(tg, 0)).setup();
		back.get().findViewById(R.id.tg_citych2).performClick();
		CityList cities = Robolectric.buildActivity(CityList.class, shadowOf(back.get()).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) cities.findViewById(R.id.city_list);
		// CityList fills its list asynchronously, so the test waits for all six cities before
		// typing a filter.
		TestSupport.waitFor("the cities", () -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
		((EditText) cities.findViewById(R.id.input_search)).setText("beijing");
		// The search text beijing narrows the list, so row 0 is 北京.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		back.pause().stop().restart().start().resume();

		// The new 全城 screen shows 北京 with the zone reset to 不限地区, so 泉山区 from 徐州 does not carry
		// over into 北京's request.
		tg = Robolectric.buildActivity(Tuangou.class, tab(back.get(), 1)).setup().get();
		assertEquals("北京", ((TextView) tg.findViewById(R.id.tg_city)).getText().toString());
		assertEquals("不限地区", ((TextView) tg.findViewById(R.id.tg_zone)).getText().toString());
		assertEquals("不限地区", data(tg.webview, "zone"));
		String deals = PageBridge.pageList(tg, tg.webview);
		assertTrue(deals, deals.contains("双人咖啡下午茶"));
	}

	/**
	 * Taps the i-th child of the screen's bottom bar and returns the intent that tap started.
	 */
	private static Intent tab(TuangouMenu screen, int i) {
		((LinearLayout) screen.findViewById(R.id.tuangoumenu)).getChildAt(i).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void searchOpensTheSearchScreenWithTheWord() throws Exception {
		TuangouNear near = Robolectric.buildActivity(TuangouNear.class, new Intent()).setup().get();
		((EditText) near.findViewById(R.id.tg_edt2)).setText("蛋糕");
		// The word typed on 附近 goes to SearchActivity. It shows the word in its own box, gives it
		// to the page as key, and keeps the city 徐州.
		near.findViewById(R.id.tg_btn_sea2).performClick();
		Intent intent = shadowOf(near).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());

		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		assertEquals("蛋糕", ((EditText) search.findViewById(R.id.tg_edt)).getText().toString());
		assertEquals("蛋糕", data(search.webview, "key"));
		assertEquals("徐州", data(search.webview, "city"));
		String list = PageBridge.pageList(search, search.webview);
		assertTrue(list, list.contains("8寸水果蛋糕"));

		blank(search.webview);
		((EditText) search.findViewById(R.id.tg_edt)).setText("火锅");
		// A second search on SearchActivity replaces key and reloads the same asset page, which
		// blank makes observable.
		search.findViewById(R.id.tg_btn_sea).performClick();
		assertEquals("火锅", data(search.webview, "key"));
		assertEquals("file:///android_asset/tuangou.html", shadowOf(search.webview).getLastLoadedUrl());
	}
}
