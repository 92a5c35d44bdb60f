/*
 * Exercises DownloadTask's finishing step directly, calling doInBackground and onPostExecute on
 * the test thread. A failed download must post no notice that points at WebViewActivity. A
 * successful one posts a notice whose intent opens WebViewActivity on a hot item the server really
 * serves.
 */
package com.example.xiaoyuantong;

import static com.example.xiaoyuantong.PagesSupport.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.example.TestSupport;
import com.example.util.XytUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DownloadTask's hot-news notice: after a download, a notification that opens WebViewActivity on a hot item. */
@RunWith(RobolectricTestRunner.class)
public class PagesHotNewsTest {

	private static Notification hot(NotificationManager nm) {
		// Returns the first notification whose content intent targets WebViewActivity, or null;
		// any other notification the task posts is skipped.
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			Intent intent = shadowOf(n.contentIntent).getSavedIntent();
			if (intent.getComponent().getClassName().equals(WebViewActivity.class.getName())) {
				return n;
			}
		}
		return null;
	}

	@Test
	public void theNoticeOpensItsPage() {
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		TestSupport.serverDown();
		DownloadTask failed = new DownloadTask(18, app, "地铁数据库下载", "metro_db_status");
		try {
			// doInBackground's result goes straight into onPostExecute, in the order execute would
			// use, but without a thread.
			failed.onPostExecute(failed.doInBackground("http://wap.campusapp.example/metro/metro.zip", "metro.zip"));
		} finally {
			TestSupport.serverUp();
		}
		assertEquals(null, hot(nm));
		// After the failed attempt, the status key under bstshezhi still reads ok.
		assertEquals("ok", XytUtil.getShareData("bstshezhi", "metro_db_status", "", app));

		DownloadTask task = new DownloadTask(18, app, "地铁数据库下载", "metro_db_status");
		String result = task.doInBackground("http://wap.campusapp.example/metro/metro.zip", "metro.zip");
		assertEquals("metro.zip", result);
		// the item is picked at random from ten places, and the server has fewer items: try again
		for (int k = 0; k < 200 && hot(nm) == null; k++) {
			// Only the first call gets the real file name; later calls pass "0". The loop stops as
			// soon as a notice appears, with 200 tries as the bound.
			task.onPostExecute(k == 0 ? result : "0");
		}
		Notification notice = hot(nm);
		assertNotNull(notice);
		Intent intent = shadowOf(notice.contentIntent).getSavedIntent();
		String url = intent.getStringExtra("url");
		assertTrue(url, url.startsWith("http://wap.campus-app.example/hot.php?id="));
		assertEquals("2", intent.getStringExtra("menupage"));
		// The ticker is a fixed prefix followed by the item title, so stripping the prefix leaves
		// the title, which the item page must show as its h3 heading.
		String title = notice.tickerText.toString().replace("下载完成。今日热点：", "");
		assertTrue(HttpDownloader.download(url).contains("<h3>" + title + "</h3>"));

		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		// Opening the notice's intent makes the page load exactly the notice's url.
		assertEquals(url, sent(page));
	}
}
