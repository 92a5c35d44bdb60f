/*
 * Robolectric tests for the map result screen. Each test builds it from an "input" extra of three
 * "---"-separated fields (团购, a category, a keyword) and waits until the notice leaves its loading
 * text. Only then does it read the notice and the labels through the shared open and text helpers.
 * The server-down check restores the server in finally, so later tests still reach it.
 */
package com.example.tuangou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.example.TestSupport;
import com.example.xiaoyuantong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 地图: the deals of the input's category and keyword in the chosen city, listed with their places. */
@RunWith(RobolectricTestRunner.class)
public class TuangouMapResultTest {

	/**
	 * The helper sets up the screen with the input as its only extra, then blocks until the notice
	 * is no longer 加载中…. Every caller therefore reads a finished result: the deal list, 暂无数据, or
	 * the network message.
	 */
	private static TuangouMapResult open(String input) {
		Intent intent = new Intent().putExtra("input", input);
		final TuangouMapResult map = Robolectric.buildActivity(TuangouMapResult.class, intent).setup().get();
		TestSupport.waitFor("the deals", () -> !text(map, R.id.map_notice).equals("加载中…"));
		return map;
	}

	private static String text(TuangouMapResult map, int id) {
		return ((TextView) map.findViewById(id)).getText().toString();
	}

	@Test
	public void theDealsOfTheInputAreListedWithTheirPlaces() {
		// Category 美食 with keyword 暂无数据 gives three deals, and each deal name in the notice is
		// followed by its address in full-width brackets.
		TuangouMapResult map = open("团购---美食---暂无数据");
		assertEquals("美食", text(map, R.id.tg_fenlei));
		String notice = text(map, R.id.map_notice);
		assertTrue(notice, notice.startsWith("共3个团购") && notice.contains("老街火锅双人套餐（泉山区学府路12号）"));
		assertTrue(text(map, R.id.map_ptxt).startsWith("1/3 "));
		// Back on the first of three places leaves the counter at 1/3. Three forward taps from 1/3
		// must end on 3/3, and that place's text carries coordinates starting with 117. and 34.
		map.findViewById(R.id.map_back).performClick();
		assertTrue(text(map, R.id.map_ptxt).startsWith("1/3 "));
		map.findViewById(R.id.map_forward).performClick();
		map.findViewById(R.id.map_forward).performClick();
		map.findViewById(R.id.map_forward).performClick();
		String last = text(map, R.id.map_ptxt);
		assertTrue(last, last.startsWith("3/3 ") && last.contains("(117.") && last.contains(",34."));

		// 全部分类 lifts the category filter, so the keyword 蛋糕 alone selects the single cake deal.
		notice = text(open("团购---全部分类---蛋糕"), R.id.map_notice);
		assertTrue(notice, notice.startsWith("共1个团购") && notice.contains("8寸水果蛋糕"));
	}

	@Test
	public void noDealsAndNoServerAreSaid() {
		assertEquals("暂无数据", text(open("团购---购物---火锅"), R.id.map_notice));
		TestSupport.serverDown();
		try {
			assertEquals("网络不给力，请稍后再试", text(open("团购---美食---暂无数据"), R.id.map_notice));
		} finally {
			TestSupport.serverUp();
		}
	}
}
