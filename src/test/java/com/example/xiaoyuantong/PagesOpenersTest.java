/*
 * Calls each opener method of WebViewActivity directly, then uses started() to check the next
 * activity it started and the string extras it set. Two lookups for a city the bus database lacks
 * close the test.
 */
package com.example.xiaoyuantong;

import static com.example.xiaoyuantong.PagesSupport.open;
import static com.example.xiaoyuantong.PagesSupport.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bridge's openers start their screens with their extras. */
@RunWith(RobolectricTestRunner.class)
public class PagesOpenersTest {

	private static void started(WebViewActivity page, Class<?> screen, String... extras) {
		// extras comes in key, value pairs; an odd count would index past the end of the array.
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		for (int i = 0; i < extras.length; i += 2) {
			assertEquals(extras[i], extras[i + 1], intent.getStringExtra(extras[i]));
		}
	}

	@Test
	public void openersStartTheirScreens() {
		WebViewActivity page = open("myfav.html");
		// The positional arguments become extras in order: url, id, pic, title, dprice, zhekou,
		// price, num, credit, backpoint.
		page.shop_Detail("http://item/7", "7", "http://img/7.jpg", "台灯", "19.9", "5.0", "39.9", "120", "4", "2");
		started(page, ShopDetailPage.class, "url", "http://item/7", "id", "7", "pic", "http://img/7.jpg", "title", "台灯",
				"dprice", "19.9", "zhekou", "5.0", "price", "39.9", "num", "120", "credit", "4", "backpoint", "2");
		page.go_Share("http://item/8", "8", "背包", "http://img/8.jpg");
		started(page, ShopDetail.class, "url", "http://item/8", "id", "8", "title", "背包", "pic", "http://img/8.jpg");
		page.pageGoGuang("9", "9.9");
		started(page, GuangDetailPage.class, "id", "9", "dprice", "9.9");
		// goWebPage and pageGo both put the asset url in front of the page name; pageGo sets no
		// title.
		page.goWebPage("metro.html", "3", "地铁查询");
		started(page, WebViewActivity.class, "url", "file:///android_asset/metro.html", "menupage", "3", "title", "地铁查询");
		page.pageGo("kuaidi.html", "2");
		started(page, WebViewActivity.class, "url", "file:///android_asset/kuaidi.html", "menupage", "2");

		// cities the bus database does not know: no airports, and the coach url still has its form
		page.getAirOutCity("无此城", "无此城");
		// An unknown city still yields a call to airout_go, with two empty strings.
		assertEquals("javascript:airout_go(\"\",\"\")", sent(page));
		assertTrue(page.getChangtuUrl("无此城", "无此城").startsWith("http://wap.campusapp.example/getchangtu.php?chufa="));
	}
}
