/*
 * Drives the metro page's bridge methods on WebViewActivity and reads every answer as the last url
 * or javascript the activity sent to its WebView. The first test needs the database that its own
 * update step installs, so its steps run in a fixed order. They go from the prompt, through a
 * failed and then a successful download, to the city, line, station and route queries, and end
 * with a repeated update. The other tests cover a failed database download and the download and
 * display of line maps.
 */
package com.example.xiaoyuantong;

import static com.example.xiaoyuantong.PagesSupport.open;
import static com.example.xiaoyuantong.PagesSupport.sent;
import static com.example.xiaoyuantong.PagesSupport.toast;
import static com.example.xiaoyuantong.PagesSupport.topItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import com.example.TestSupport;
import com.example.util.XytUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** metro.html: 更新 (database, line map) and the queries over MetroUtil. */
@RunWith(RobolectricTestRunner.class)
public class PagesMetroTest {

	@Test
	public void updateInstallsTheDatabaseAndTheQueriesAnswer() {
		final WebViewActivity page = open("metro.html");
		page.CheckMetrodb();
		// Before any database exists, checking it raises a dialog telling the user to download it
		// first.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("首次使用前请先下载数据库"));

		TestSupport.serverDown();
		try {
			topItem(page, 0);
			// Item 0 of the top menu is the database update; with the server down, it asks the
			// user to go online instead.
			toast("请先联网再更新数据。");
		} finally {
			TestSupport.serverUp();
		}
		topItem(page, 0);
		toast("下载完毕");
		assertEquals("ok", page.getMetroDbStatus());
		assertTrue(new File(XytUtil.getDBPath("metro.db")).exists());
		// After unpacking, metro.db is present and the downloaded zip has been removed.
		assertFalse(new File(XytUtil.getDBPath("metro.zip")).exists());

		page.SetMetroCityShow("cityname", "citysel", "", "");
		// City options are sent as option tags whose values are codes, with 025 as the value for
		// 南京.
		assertTrue(sent(page), sent(page).contains("value='025'>南京</option>") && sent(page).contains("上海"));
		page.getLineByCity("025");
		for (String s : new String[] { "1号线", "2号线", "3号线（环线）", "4号线", "北站", "机场" }) {
			assertTrue(s, sent(page).contains(s));
		}
		// 2号线 (06:10 - 22:40 from both ends): each direction's times grow from the end it starts at
		page.getLineInfo("2");
		// Tags are stripped so that the assertions match only the visible text.
		String line = sent(page).replaceAll("<[^>]*>", "");
		for (String s : new String[] { "西门往 西门06:22-22:52往 东湖06:10-22:40",
				"中心广场往 西门06:19-22:49往 东湖06:13-22:43", "东湖往 西门06:10-22:40往 东湖06:22-22:52" }) {
			assertTrue(line, line.contains(s));
		}
		Map<String, String> ids = stations(page, "1", "2", "3", "4");
		page.getStationInfo(ids.get("中心广场"), "025");
		assertTrue(sent(page), sent(page).contains("A出口") && sent(page).contains("city=南京") && sent(page).contains("<option value=12路>"));
		assertTrue(sent(page).contains("href='bus_metro.html?city=南京&bus='+encodeURIComponent(this.value)>"));
		page.getStationInfo(ids.get("西门"), "025");
		assertTrue(sent(page).contains("暂无信息"));
		// an exit without bus, guide or street is shown by its name
		SQLiteDatabase db = SQLiteDatabase.openDatabase(XytUtil.getDBPath("metro.db"), null, SQLiteDatabase.OPEN_READWRITE);
		// A row with only sid and name has no bus, guide or street data, which is the case the
		// next assertion covers.
		db.execSQL("insert into metro_exit (sid, name) values (?, 'C')", new Object[] { ids.get("西门") });
		db.close();
		page.getStationInfo(ids.get("西门"), "025");
		assertTrue(sent(page), sent(page).contains("<li><b>C出口</b><br/></li>"));

		// routes with 0 to 3 changes; each leg is answered
		String[][] routes = { { "北站", "南站", "1号线往南站方向(4站)" }, { "北站", "大学城", "2号线往东湖方向(1站)" },
				{ "北站", "会展中心", "3号线（环线）往会展中心方向(1站)" }, { "北站", "机场", "4号线往机场方向(3站)" } };
		// Each route's index equals the number of changes it needs, so the loop checks 0, 1, 2 and
		// 3 changes.
		for (int changes = 0; changes < routes.length; changes++) {
			String[] r = routes[changes];
			page.getHcResult(ids.get(r[0]), r[0], ids.get(r[1]), r[1]);
			String result = sent(page).replaceAll("<[^>]*>", "");
			// split with limit -1 keeps trailing empty parts, so the piece count minus one is the
			// number of 换乘 occurrences: a换乘b换乘c gives three pieces, which is two changes.
			assertEquals(result, changes, result.split("换乘", -1).length - 1);
			// The result is sent as a quoted javascript argument, hence the closing quote after
			// the destination.
			assertTrue(result, result.contains(r[2]) && result.endsWith("到达" + r[1] + "\""));
		}

		// A third update press, with the data current, only toasts that it is up to date, and
		// askedOnMain must report false for it.
		assertFalse(TestSupport.askedOnMain(() -> {
			topItem(page, 0);
			toast("已经是最新版本了，不需要更新。");
		}));
	}

	@Test
	public void aFailedDownloadIsTold() {
		WebViewActivity page = open("metro.html");
		new DBManager(page).closeDatabase();
		TestSupport.serverDown();
		try {
			// execute() runs the task as the app does, so the failure is reported through the
			// task's normal completion path.
			new DownloadTask(18, page, "地铁数据库下载", "metro_db_status").execute("http://wap.campusapp.example/metro/metro.zip", "metro.zip");
			toast("下载失败，请检查网络连接后重试。");
		} finally {
			TestSupport.serverUp();
		}
	}

	/** The ids of the stations of the lines, from the page's station options. */
	private static Map<String, String> stations(WebViewActivity page, String... lines) {
		// A station on several lines keeps the id from the last line listed, because put replaces
		// the earlier entry.
		Map<String, String> ids = new HashMap<String, String>();
		for (String line : lines) {
			page.setStationOption(line, "s");
			// Each option has the form value='id'>name<, which gives the id in group 1 and the
			// name in group 2.
			Matcher m = Pattern.compile("value='(\\d+)'>([^<]+)<").matcher(sent(page));
			while (m.find()) {
				ids.put(m.group(2), m.group(1));
			}
		}
		return ids;
	}

	@Test
	public void lineMapIsDownloadedAndShown() {
		final WebViewActivity page = open("metro.html");
		page.setMetroCity("南京", "025");
		TestSupport.serverDown();
		try {
			// Item 1 of the top menu downloads the current city's line map.
			topItem(page, 1);
			toast("下载失败，请检查网络连接后重试。");
		} finally {
			TestSupport.serverUp();
		}
		topItem(page, 1);
		toast("下载成功。");
		// The map is saved in the database directory as the city code plus .jpg.
		String map = XytUtil.getDBPath("025.jpg");
		assertTrue(new File(map).length() > 0);
		page.metromap_display("025");
		// With the map present, display starts the image screen at once, passing the file path as
		// imgurl.
		assertEquals(map, shadowOf(page).getNextStartedActivity().getStringExtra("imgurl"));

		// a map not yet here: asks, downloads, then shows it
		page.metromap_display("021");
		// For a city without a map, display asks first; confirming downloads the map and then
		// starts BigImageShow.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final Intent[] shown = new Intent[1];
		// The assignment inside the condition keeps the intent that ended the wait, because a
		// second getNextStartedActivity call would find the queue empty.
		TestSupport.waitFor("the map", () -> (shown[0] = shadowOf(page).getNextStartedActivity()) != null);
		assertEquals(BigImageShow.class.getName(), shown[0].getComponent().getClassName());
		assertTrue(new File(shown[0].getStringExtra("imgurl")).length() > 0);
		BigImageShow big = Robolectric.buildActivity(BigImageShow.class, shown[0]).setup().get();
		WebView image = (WebView) ((android.view.ViewGroup) big.findViewById(R.id.helpView)).getChildAt(0);
		assertEquals("<img src=\"file://" + XytUtil.getDBPath("021.jpg") + "\" />",
				shadowOf(image).getLastLoadDataWithBaseURL().data);
	}
}
