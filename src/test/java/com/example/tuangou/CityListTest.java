/*
 * Tests CityList as Tuangou's city button opens it. Tuangou starts it with page "tuangou_city",
 * the list loads six cities from the server, typed text filters them by characters or by Latin
 * letters, and a tap finishes the list. Tuangou is then taken through a return to the foreground
 * and shows the choice on its label and through the bridge. Without the server the list stays
 * empty and a toast says so.
 */
package com.example.tuangou;

import static com.example.tuangou.PageBridge.data;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.TestSupport;
import com.example.xiaoyuantong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.youhu.input.CityList;

/** The city list of 全城: typing filters it, a choice is stored and 全城 shows it on its return. */
@RunWith(RobolectricTestRunner.class)
public class CityListTest {

	private static String name(ListView list, int row) {
		// Builds the row view from the adapter at that position, so the row need not be on screen.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.name)).getText().toString();
	}

	@Test
	public void theChosenCityIsShownByTuangou() throws Exception {
		ActivityController<Tuangou> controller = Robolectric.buildActivity(Tuangou.class, new Intent()).setup();
		Tuangou tg = controller.get();
		tg.findViewById(R.id.tg_citych).performClick();
		Intent intent = shadowOf(tg).getNextStartedActivity();
		assertEquals("tuangou_city", intent.getStringExtra("page"));

		CityList cities = Robolectric.buildActivity(CityList.class, intent).setup().get();
		final ListView list = (ListView) cities.findViewById(R.id.city_list);
		// The filter counts below are taken against this full list of six.
		TestSupport.waitFor("the cities", () -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
		((EditText) cities.findViewById(R.id.input_search)).setText("州");
		// The count is read right after setText, so the filter applies without a wait.
		assertEquals(2, list.getAdapter().getCount());
		((EditText) cities.findViewById(R.id.input_search)).setText("nan");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("南京", name(list, 0));
		// The row's view is passed as well, in case the listener reads it.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(cities.isFinishing());

		// After the blank, a later check of the last loaded URL shows whether Tuangou loaded its
		// page again on return.
		PageBridge.blank(tg.webview);
		// Pause through resume is the path Tuangou takes when CityList finishes and it comes back
		// to the front.
		controller.pause().stop().restart().start().resume();
		assertEquals("南京", ((TextView) tg.findViewById(R.id.tg_city)).getText().toString());
		assertEquals("南京", data(tg.webview, "city"));
		assertEquals("不限地区", data(tg.webview, "zone"));
		assertEquals("file:///android_asset/tuangou.html", shadowOf(tg.webview).getLastLoadedUrl());
	}

	@Test
	public void withoutTheServerTheListSaysSo() {
		TestSupport.serverDown();
		try {
			CityList cities = Robolectric.buildActivity(CityList.class, new Intent().putExtra("page", "tuangou_city")).setup().get();
			TestSupport.waitFor("the message", () -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("获取城市失败，请检查网络", ShadowToast.getTextOfLatestToast());
			// On failure the list still gets an adapter, with no rows.
			assertEquals(0, ((ListView) cities.findViewById(R.id.city_list)).getAdapter().getCount());
		} finally {
			TestSupport.serverUp();
		}
	}
}
