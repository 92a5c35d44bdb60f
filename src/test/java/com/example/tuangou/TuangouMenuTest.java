/*
 * Tests of the bottom bar shared by the deal screens and of the orders screen. TABS gives, in bar
 * order, the screen each child of the tuangoumenu bar starts. assertHighlighted checks every
 * child's background resource, so exactly one tab uses menubg4. The tab test starts from a fresh
 * 附近 screen each round, because most tabs finish the screen they were tapped on.
 */
package com.example.tuangou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.util.XytUtil;
import com.example.xiaoyuantong.HttpDownloader;
import com.example.xiaoyuantong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bottom bar: 附近, 全城, 地图, 历史, 订单; and the 订单 screen. */
@RunWith(RobolectricTestRunner.class)
public class TuangouMenuTest {

	/**
	 * Index i must match the i-th child of the bar in the layout, since both assertHighlighted and
	 * the tab loop index children by this order.
	 */
	private static final Class<?>[] TABS = {TuangouNear.class, Tuangou.class, TuangouMapResult.class,
			TuangouHistory.class, TuangouOrder.class};

	private static void assertHighlighted(Activity screen, int tab) {
		LinearLayout bar = (LinearLayout) screen.findViewById(R.id.tuangoumenu);
		for (int i = 0; i < TABS.length; i++) {
			// getCreatedFromResId returns the drawable resource the background came from. For
			// example, with tab 3 highlighted, children 0, 1, 2 and 4 must all report menubg3.
			int bg = shadowOf(bar.getChildAt(i).getBackground()).getCreatedFromResId();
			assertEquals(screen + " tab " + i, i == tab ? R.drawable.menubg4 : R.drawable.menubg3, bg);
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void eachTabOpensItsScreenWithItsTabHighlighted() {
		// Category 美食 is stored first, so the map tab's input carries it, as the check of
		// 团购---美食---暂无数据 below expects.
		XytUtil.setTuangouData("tuangou_fenlei", "美食", RuntimeEnvironment.getApplication());
		for (int i = 0; i < TABS.length; i++) {
			TuangouNear near = Robolectric.buildActivity(TuangouNear.class, new Intent()).setup().get();
			assertHighlighted(near, 0);
			((LinearLayout) near.findViewById(R.id.tuangoumenu)).getChildAt(i).performClick();
			Intent intent = shadowOf(near).getNextStartedActivity();
			// Tapping 附近's own tab, child 0, starts nothing.
			if (i == 0) {
				assertNull(intent);
				continue;
			}
			assertEquals(TABS[i].getName(), intent.getComponent().getClassName());
			// the map opens on top; any other tab takes the place of this screen
			assertEquals(i != 2, near.isFinishing());
			if (i == 2) {
				assertEquals("团购---美食---暂无数据", intent.getStringExtra("input"));
			} else {
				// Each other screen, built from the exact intent the tap produced, must highlight
				// its own tab.
				assertHighlighted(Robolectric.buildActivity((Class<Activity>) TABS[i], intent).setup().get(), i);
			}
		}
	}

	@Test
	public void ordersShowTheUsersOrdersPage() {
		// The stored bstuser_id becomes the uid query parameter of the orders page URL checked
		// below.
		XytUtil.setShareData("bstuserdata", "bstuser_id", "20130101", RuntimeEnvironment.getApplication());
		TuangouOrder order = Robolectric.buildActivity(TuangouOrder.class, new Intent()).setup().get();
		assertEquals("我的订单", ((TextView) order.findViewById(R.id.histitle)).getText().toString());
		assertEquals(View.GONE, order.findViewById(R.id.tg).getVisibility());
		String url = shadowOf(order.webview).getLastLoadedUrl();
		assertEquals("http://wap.campusdeals.example/tuangou/orders.php?uid=20130101", url);
		// The loaded URL is fetched directly to confirm that the test server's orders page for
		// this user lists a deal.
		String page = HttpDownloader.download(url);
		assertTrue(page, page.contains("老街火锅双人套餐"));
	}
}
