/*
 * Tests of the 全城 screen. Every filter change follows the same order: blank the web view, tap the
 * filter, pick entries, then check the stored preference, the reload and the value the page
 * receives. The first test stacks zone, category, sort and keyword, so the final pageList request
 * must satisfy all four. The other tests cover the extras the home page passes and the bridge
 * methods tuangouHis, getUserDetail and pageGo.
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
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xiaoyuantong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 全城: each filter is stored, the list page is loaded again, and the bridge gives the page the filter. */
@RunWith(RobolectricTestRunner.class)
public class TuangouTest {

	/**
	 * The local asset that the screen loads first and reloads after every filter change.
	 */
	private static final String PAGE = "file:///android_asset/tuangou.html";

	@Test
	public void filtersAreStoredReloadAndReachThePage() throws Exception {
		Tuangou tg = Robolectric.buildActivity(Tuangou.class, new Intent()).setup().get();
		assertEquals(PAGE, shadowOf(tg.webview).getLastLoadedUrl());
		assertEquals("徐州", ((TextView) tg.findViewById(R.id.tg_city)).getText().toString());
		assertEquals("徐州", data(tg.webview, "city"));

		// zone: the server's list of the city's zones
		blank(tg.webview);
		tg.findViewById(R.id.tg_zone).performClick();
		// Index 1 of the zone list the server gives for 徐州 is 泉山区.
		pick(tg, 1);
		assertStoredAndReloaded(tg, "zone", "tuangou_zone", "泉山区");

		// category 美食, then its sub-category 火锅
		blank(tg.webview);
		LinearLayout fenlei = (LinearLayout) tg.findViewById(R.id.tg_fenlei);
		fenlei.performClick();
		// The first pick chooses 美食 and opens its sub-categories, and the second picks 火锅. The
		// stored value joins both as 美食 - 火锅, while the label shows only the sub-category.
		pick(tg, 1);
		pick(tg, 1);
		assertStoredAndReloaded(tg, "fenlei", "tuangou_fenlei", "美食 - 火锅");
		assertEquals("火锅", ((TextView) fenlei.getChildAt(1)).getText().toString());

		// sort
		blank(tg.webview);
		tg.findViewById(R.id.tg_paixu).performClick();
		// Index 2 of the sort choices is 价格最高.
		pick(tg, 2);
		assertStoredAndReloaded(tg, "paixu", "tuangou_paixu", "价格最高");

		// keyword: the search bar opens, 搜索 stores the word; closing the bar clears it
		blank(tg.webview);
		View bar = tg.findViewById(R.id.linear);
		tg.findViewById(R.id.tg_search).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		((EditText) tg.findViewById(R.id.tg_edt)).setText("老街");
		tg.findViewById(R.id.tg_btn_sea).performClick();
		assertStoredAndReloaded(tg, "key", "tuangou_keynow", "老街");

		// the page's request with these values lists the one deal that fits them all
		String list = PageBridge.pageList(tg, tg.webview);
		assertTrue(list, list.contains("老街火锅双人套餐"));
		assertFalse(list, list.contains("欢唱KTV"));

		// A second tap on the search toggle hides the bar and clears key, so closing the search
		// undoes the keyword filter.
		tg.findViewById(R.id.tg_search).performClick();
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals("", data(tg.webview, "key"));
	}

	@Test
	public void aCategoryFromTheHomePageFiltersAndAnyOtherWordIsTheKeyword() throws Exception {
		// A cate extra naming a category such as 娱乐 goes to fenlei with an empty key. 烤鱼, which is
		// not a category, becomes the keyword instead.
		Intent intent = new Intent().putExtra("city", "南京").putExtra("cate", "娱乐");
		Tuangou tg = Robolectric.buildActivity(Tuangou.class, intent).setup().get();
		assertEquals("南京", data(tg.webview, "city"));
		assertEquals("娱乐", data(tg.webview, "fenlei"));
		assertEquals("", data(tg.webview, "key"));

		intent = new Intent().putExtra("city", "南京").putExtra("cate", "烤鱼");
		tg = Robolectric.buildActivity(Tuangou.class, intent).setup().get();
		assertEquals("烤鱼", data(tg.webview, "key"));
		String list = PageBridge.pageList(tg, tg.webview);
		assertTrue(list, list.contains("江边烤鱼四人餐"));
	}

	@Test
	public void aTappedDealIsRecordedOnceAndOpened() throws Exception {
		Tuangou tg = Robolectric.buildActivity(Tuangou.class, new Intent()).setup().get();
		Object page = PageBridge.of(tg.webview);
		String url = "http://wap.campusdeals.example/tuangou/deal.php?id=3";
		// Each record is "name---price---url" plus the deal id. The repeated id 3 is not added
		// again: idlist stays 3,1 in first-tap order, and itemlist holds two "|"-separated
		// entries.
		PageBridge.call(page, "tuangouHis", "8寸水果蛋糕---79---" + url, "3");
		PageBridge.call(page, "tuangouHis", "老街火锅双人套餐---88---http://wap.campusdeals.example/tuangou/deal.php?id=1", "1");
		PageBridge.call(page, "tuangouHis", "8寸水果蛋糕---79---" + url, "3");
		assertEquals("3,1", tg.getSharedPreferences("bsttuangouhis", 0).getString("idlist", ""));
		assertEquals(2, tg.getSharedPreferences("bsttuangouhis", 0).getString("itemlist", "").split("\\|").length);

		// With no user stored, getUserDetail("id") answers "0". The page appends that as uid=0,
		// and pageGo opens WebViewActivity with the full URL.
		assertEquals("0", PageBridge.call(page, "getUserDetail", "id"));
		PageBridge.call(page, "pageGo", url + "&uid=0", "tuangou");
		Intent opened = shadowOf(tg).getNextStartedActivity();
		assertEquals("com.example.xiaoyuantong.WebViewActivity", opened.getComponent().getClassName());
		assertEquals(url + "&uid=0", opened.getStringExtra("url"));
	}
}
