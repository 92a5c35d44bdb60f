/*
 * Tests the 我的生活 list and the screens its rows open, against the test server at BASE. started
 * turns the next started intent into one string: the action and data for an intent with no
 * component, otherwise the class name, plus title and url when a url extra is present. web reaches
 * the shadow of the WebView that the web screens put as the first child of shopView. Tests that
 * stop the server restore it in finally, so the tests that follow find it running.
 */
package com.example.shenghuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.TestSupport;
import com.example.xiaoyuantong.HttpDownloader;
import com.example.xiaoyuantong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

/** The 我的生活 list and the screens it opens (issue 6, jobs 1 to 5). */
@RunWith(RobolectricTestRunner.class)
public class ShenghuoTest {
	static final String BASE = "http://xyt.campus.example/";

	/** What a row starts: the class, and for WebActivity its title and url. */
	static String started(Activity a) {
		// Removes the intent from the queue, and throws NullPointerException if the row started
		// nothing.
		Intent i = shadowOf(a).getNextStartedActivity();
		// An intent with an action and a URI but no component names no class.
		if (i.getComponent() == null) {
			return i.getAction() + " " + i.getData();
		}
		String s = i.getComponent().getClassName();
		// For example, a WebActivity intent with title T and url U gives
		// "com.example.shenghuo.WebActivity T U".
		return i.hasExtra("url") ? s + " " + i.getStringExtra("title") + " " + i.getStringExtra("url") : s;
	}

	static ShadowWebView web(Activity a) {
		return shadowOf((WebView) ((RelativeLayout) a.findViewById(R.id.shopView)).getChildAt(0));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void everyRowOpensItsScreen() {
		ShenghuoActivity a = Robolectric.buildActivity(ShenghuoActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.shenghuo_show);
		String[] expect = { "android.intent.action.VIEW http://jw.jsjzi.edu.cn/st/",
				"com.example.shenghuo.WebActivity 作息时间表 " + BASE + "apppage/zuoxi.php",
				"com.example.shenghuo.WebActivity 常用电话 " + BASE + "apppage/haomalist.php",
				"com.example.shenghuo.WebActivity 常用地点 " + BASE + "apppage/didian.php",
				"com.example.gongjiao.BusActivity", "com.example.shenghuo.JingDian", "com.example.shenghuo.SchoolBigMap",
				"com.example.tuangou.TuangouNear", "com.example.xiaoyuantong.GuangDetail",
				"com.example.shenghuo.ShoujiChongzhi",
				"com.example.shenghuo.WebActivity 订餐 " + BASE + "apppage/dingcan.php" };
		// The count must equal the expected list's length, so an added or removed row fails here.
		assertEquals(expect.length, list.getAdapter().getCount());
		assertEquals("订餐", ((Map<?, ?>) list.getAdapter().getItem(10)).get("itemname"));
		for (int i = 0; i < expect.length; i++) {
			// Rows are clicked in order, and started() removes each intent from the queue, so a
			// row that starts nothing fails at its own index.
			list.performItemClick(null, i, i);
			assertEquals(expect[i], started(a));
		}
	}

	@Test
	public void webPageShowsItsUrlAndBackWalksHistory() {
		for (String page : new String[] { "zuoxi", "haomalist", "didian", "dingcan" }) {
			String url = BASE + "apppage/" + page + ".php";
			// Every page gets the same title. The check below shows the title view takes the extra
			// exactly as given.
			Intent intent = new Intent().putExtra("title", "订餐").putExtra("url", url);
			Activity a = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
			assertEquals("订餐", text(a, R.id.tea_title));
			assertEquals(url, web(a).getLastLoadedUrl());
			// Also fetches each page through HttpDownloader to confirm the server serves a table
			// at that url.
			assertTrue(url, HttpDownloader.download(url).contains("<table"));
		}
		Activity a = Robolectric.buildActivity(WebActivity.class,
				new Intent().putExtra("title", "常用电话").putExtra("url", BASE + "apppage/haomalist.php")).setup().get();
		// setCanGoBack sets what the shadow reports. With history, back calls goBack once and
		// keeps the screen open; without it, back finishes the screen.
		web(a).setCanGoBack(true);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, web(a).getGoBackInvocations());
		assertTrue(!a.isFinishing());
		web(a).setCanGoBack(false);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	@Test
	public void spotListOpensASpotWithItsThreeFields() {
		final JingDian a = Robolectric.buildActivity(JingDian.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.faq_list);
		// The spot list is filled after a server reply, and its adapter stays null until then.
		TestSupport.waitFor("the spots", () -> list.getAdapter() != null);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("徐州景点", text(a, R.id.title_tv));
		list.performItemClick(null, 1, 1);
		Intent intent = shadowOf(a).getNextStartedActivity();
		// Row 1 passes jid "2" to the detail screen as a string extra.
		assertEquals("2", intent.getStringExtra("jid"));
		final JingDianDetail d = Robolectric.buildActivity(JingDianDetail.class, intent).setup().get();
		// All four detail fields fill from one reply, so waiting for the intro is enough before
		// reading the others.
		TestSupport.waitFor("the spot", () -> text(d, R.id.intro_tv_jingdian_detail).length() > 0);
		assertEquals("汉画像石艺术馆", text(d, R.id.title_tv_jingdian_detail));
		assertEquals("乘2路、游2路到汉画像石馆站下车", text(d, R.id.jiaotong_tv_jingdian_detail));
		assertEquals("成人30元，学生半价", text(d, R.id.ticket_tv_jingdian_detail));
		assertEquals("收藏汉代画像石一千余块，记录了两汉时期的生活与信仰。", text(d, R.id.intro_tv_jingdian_detail));
	}

	@Test
	public void emptySpotFieldsShowPlaceholders() {
		final JingDianDetail d = Robolectric.buildActivity(JingDianDetail.class,
				new Intent().putExtra("jid", "4").putExtra("jname", "户部山古民居")).setup().get();
		TestSupport.waitFor("the spot", () -> text(d, R.id.intro_tv_jingdian_detail).length() > 0);
		assertEquals("乘2路、11路到户部山站下车", text(d, R.id.jiaotong_tv_jingdian_detail));
		// With the ticket and intro fields empty, each shows its own placeholder text.
		assertEquals("暂缺", text(d, R.id.ticket_tv_jingdian_detail));
		assertEquals("暂无", text(d, R.id.intro_tv_jingdian_detail));
	}

	@Test
	public void spotListIsEmptyWhenTheServerIsDown() {
		// The server is stopped before the screen is built so that its first request fails.
		// finally brings it back even when an assertion fails.
		TestSupport.serverDown();
		try {
			final JingDian a = Robolectric.buildActivity(JingDian.class).setup().get();
			final ListView list = (ListView) a.findViewById(R.id.faq_list);
			TestSupport.waitFor("the list", () -> list.getAdapter() != null);
			// A failed fetch still sets an adapter, with no rows.
			assertEquals(0, list.getAdapter().getCount());
		} finally {
			TestSupport.serverUp();
		}
	}

	@Test
	public void campusMapPageHoldsTheAssetImage() throws Exception {
		Activity a = Robolectric.buildActivity(SchoolBigMap.class).setup().get();
		ShadowWebView.LoadDataWithBaseURL page = web(a).getLastLoadDataWithBaseURL();
		// The page is loaded as data with the asset base URL, so the img src points at the bundled
		// image. A non-null decodeStream shows that the asset exists and decodes as an image.
		assertEquals("file:///android_asset/", page.baseUrl);
		assertTrue(page.data.contains("src=\"file:///android_asset/images/schoolbigmap.jpg\""));
		assertNotNull(android.graphics.BitmapFactory.decodeStream(a.getAssets().open("images/schoolbigmap.jpg")));
	}

	@Test
	public void topUpPageLoadsOrShowsItsNoticeOffline() {
		String url = "http://wap.shop.example/bsturl.php?type=shop1";
		Activity a = Robolectric.buildActivity(ShoujiChongzhi.class).setup().get();
		WebView page = (WebView) a.findViewById(R.id.request_url_shoujichongzhi);
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		assertEquals(View.GONE, a.findViewById(R.id.bad_network_ll_shoujichongzhi).getVisibility());
		assertTrue(HttpDownloader.download(url).contains("手机充值"));

		ActivityController<ShoujiChongzhi> offline = Robolectric.buildActivity(ShoujiChongzhi.class);
		// The network is cleared on the built but not yet created activity, so onCreate already
		// sees no network.
		shadowOf((ConnectivityManager) offline.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		a = offline.setup().get();
		// Offline, the notice is shown and the WebView is hidden.
		assertEquals(View.VISIBLE, a.findViewById(R.id.bad_network_ll_shoujichongzhi).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.request_url_shoujichongzhi).getVisibility());
	}
}
