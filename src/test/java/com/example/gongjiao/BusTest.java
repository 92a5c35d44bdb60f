/*
 * Runs the bus screens under Robolectric as their callers start them. Online cases use the
 * replacement server, and offline cases use the city database downloaded from it as a zip. Each
 * test starts with newbst.db rewritten, 徐州 as the current city, online mode and no xuzhou.db, so
 * offline cases must call download first and then set bus_method to 1. The helpers wait on the
 * main looper for lists, dialogs and texts filled by background threads, and follow each started
 * Intent into the next screen to check the whole path.
 */
package com.example.gongjiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.TestSupport;
import com.example.nearby.MapResult;
import com.example.util.XytUtil;
import com.example.xiaoyuantong.DBManager;
import com.example.xiaoyuantong.DownloadTask;
import com.example.xiaoyuantong.MainActivity;
import com.example.xiaoyuantong.R;
import com.example.xiaoyuantong.ShopDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.youhu.input.InputList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The bus jobs, through the screens as their callers start them, against the replacement server
 * (online) and the city database it serves as a zip (offline).
 */
@RunWith(RobolectricTestRunner.class)
public class BusTest {

	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// newbst.db holds the province, city, airport and city-code tables that the tests below
		// read.
		new DBManager(app).createDatabase(app, "newbst.db", R.raw.weather, true);
		XytUtil.setShareData("gj", "gjdb", "xuzhou", app);
		XytUtil.setShareData("gj", "gjdb_city", "徐州", app);
		// bus_method 0 is online mode; tests switch to 1 only after download has put xuzhou.db in
		// place.
		XytUtil.setShareData("gj", "bus_method", "0", app);
		// Deleting xuzhou.db puts each test back in the state where offline data is missing.
		new File(XytUtil.getDBPath("xuzhou.db")).delete();
	}

	@After
	public void tearDown() {
		// Some tests leave the server down (stopQueryPicksAStopAndKeepsIt does), so it is restored
		// after every test.
		TestSupport.serverUp();
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Starts what the activity started last, as it asked. */
	private static <T extends Activity> T follow(Activity from, Class<T> cls) {
		// The Intent is reused as sent, so its extras reach the started screen just as the app
		// passed them.
		Intent intent = next(from);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	private static AlertDialog dialog(String title) {
		// Dialogs can open after background work, and an earlier dialog may still be the latest
		// one, so the title must match too.
		TestSupport.waitFor("the dialog " + title, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static List<String> items(AlertDialog dialog) {
		List<String> list = new ArrayList<String>();
		for (CharSequence item : shadowOf(dialog).getItems()) {
			list.add(item.toString());
		}
		return list;
	}

	/** The rows of a list, once it has some (or its subtitle says none were found). */
	private static List<String> rows(Activity activity, int listId) {
		final ListView list = (ListView) activity.findViewById(listId);
		TestSupport.waitFor("the list", () -> list.getAdapter() != null);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Adapters built from maps are read under their checi key and others by toString, so
			// every kind of list compares as plain strings.
			rows.add(item instanceof java.util.Map ? (String) ((java.util.Map<?, ?>) item).get("checi") : item.toString());
		}
		return rows;
	}

	private static void clickRow(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		// Fires the item click listener directly, with no row view and the position doubling as
		// id.
		list.performItemClick(null, position, position);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void waitText(Activity activity, int id, String expected) {
		TestSupport.waitFor(expected, () -> text(activity, id).equals(expected));
	}

	private static Button button(Activity activity, String word) {
		// Looks only among the direct children of the result bar, matching a button by its exact
		// label.
		ViewGroup bar = (ViewGroup) activity.findViewById(R.id.bus_result_t);
		for (int i = 0; i < bar.getChildCount(); i++) {
			View child = bar.getChildAt(i);
			if (child instanceof Button && ((Button) child).getText().toString().equals(word)) {
				return (Button) child;
			}
		}
		throw new AssertionError(word);
	}

	private static void clickGrid(BusActivity home, int position) {
		GridView grid = (GridView) home.findViewById(R.id.busgridview);
		grid.performItemClick(null, position, position);
	}

	/** The city's database, fetched as 更新数据 does it (DownloadTask, then unzipped to <code>.db). */
	private void download() {
		// The same task the 更新数据 tile starts; it records its progress under gongjiao_db_status,
		// which the offline test reads as ok.
		new DownloadTask(18, app, "徐州公交数据下载", "gongjiao_db_status")
				.execute("http://wap.campusbus.example/db/xuzhou.zip", "xuzhou.zip");
		// Done only when xuzhou.db exists and the zip is gone, so unzipping has finished and not
		// just the download.
		TestSupport.waitFor("xuzhou.db", () -> new File(XytUtil.getDBPath("xuzhou.db")).exists()
				&& !new File(XytUtil.getDBPath("xuzhou.zip")).exists());
	}

	/** The stops BusCheciResult shows for a line and direction in the current mode. */
	private List<String> lineRows(String line, boolean back) {
		BusCheciResult result = start(BusCheciResult.class, new Intent().putExtra("queryType", "checi").putExtra("checi", line));
		List<String> rows = rows(result, R.id.listviewResult);
		if (back) {
			button(result, "返程").performClick();
			// 返程 reloads the list in the background, so the test waits until the rows differ from
			// the first direction before reading them again.
			TestSupport.waitFor("the other direction", () -> !rows(result, R.id.listviewResult).equals(rows));
			return rows(result, R.id.listviewResult);
		}
		return rows;
	}

	@Test
	public void newbstIsWrittenWhenTheAppStarts() {
		new File(XytUtil.getDBPath("newbst.db")).delete();
		Robolectric.buildActivity(MainActivity.class).setup();
		// MainActivity writes newbst.db in the background; province index 2 holds four cities once
		// it is ready.
		TestSupport.waitFor("newbst.db", () -> new BusUtils(app, "newbst.db").getCity(2).length == 4);
		assertEquals(Arrays.asList("南京", "徐州", "苏州", "无锡"), Arrays.asList(new BusUtils(app, "newbst.db").getCity(2)));
		assertEquals("北京_首都_PEK,北京_大兴_PKX", new BusUtils(app, "newbst.db").getAirout("北京"));
		assertEquals("320300", new BusUtils(app, "newbst.db").getChcitycode("徐州"));
	}

	@Test
	public void homePicksProvinceAndCityAndOpensTheGrid() {
		XytUtil.setShareData("gj", "gjdb_city", "no city", app);
		BusActivity home = start(BusActivity.class, new Intent());
		assertEquals("http://wap.campusbus.example/bus/notice.php",
				shadowOf((android.webkit.WebView) home.findViewById(R.id.tips)).getLastLoadedUrl());
		home.findViewById(R.id.changeCity_button).performClick();
		AlertDialog provinces = dialog("选择省份");
		assertEquals("江苏", items(provinces).get(2));
		shadowOf(provinces).clickOnItem(2);
		AlertDialog cities = dialog("选择城市");
		assertEquals(Arrays.asList("南京", "徐州", "苏州", "无锡"), items(cities));
		shadowOf(cities).clickOnItem(1);
		assertEquals("当前城市：徐州", text(home, R.id.bus_cityshow));
		assertEquals("xuzhou", XytUtil.getShareData("gj", "gjdb", "", app));
		// a one-city province is the city
		home.findViewById(R.id.changeCity_button).performClick();
		shadowOf(dialog("选择省份")).clickOnItem(0);
		assertEquals("当前城市：北京", text(home, R.id.bus_cityshow));
		assertEquals("beijing", XytUtil.getShareData("gj", "gjdb", "", app));

		// Grid positions 0 to 2 open the transfer, line and stop queries; position 3 is the update
		// tile tested elsewhere.
		Class<?>[] opens = { BusHuanchengActivity.class, BusCheciActivity.class, BusChezhanActivity.class };
		for (int i = 0; i < opens.length; i++) {
			clickGrid(home, i);
			assertEquals(opens[i].getName(), next(home).getComponent().getClassName());
		}
		clickGrid(home, 4);
		Intent gps = next(home);
		assertEquals(ShopDetail.class.getName(), gps.getComponent().getClassName());
		// The GPS page gets the current city percent-encoded in its query string.
		assertEquals("http://wap.campusbus.example/bus/gps.php?city=%E5%8C%97%E4%BA%AC", gps.getStringExtra("url"));
		clickGrid(home, 5);
		Intent his = next(home);
		// Position 5 opens the city history and closes the home screen.
		assertEquals("yes", his.getStringExtra("commonCityFlag"));
		assertTrue(home.isFinishing());
	}

	@Test
	public void offlineModeNeedsTheDatabaseAndUpdateSaysNewest() {
		BusActivity home = start(BusActivity.class, new Intent());
		home.findViewById(R.id.bus_method).performClick();
		AlertDialog ask = dialog("下载数据");
		// Declining the download keeps online mode and creates no xuzhou data, so line lookups
		// give nothing and newbst.db does not list the city.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("0", XytUtil.getShareData("gj", "bus_method", "", app));
		assertEquals(0, new BusUtils(app, "xuzhou.db").getCheciSelection("1").length);
		assertFalse(new BusUtils(app, "newbst.db").dbExist("xuzhou"));

		clickGrid(home, 3);
		assertEquals("开始下载徐州公交数据库", ShadowToast.getTextOfLatestToast());
		// The status preference reads ok and newbst.db lists xuzhou once the database is in place.
		TestSupport.waitFor("the download", () -> new BusUtils(app, "newbst.db").dbExist("xuzhou")
				&& XytUtil.getShareData("bstshezhi", "gongjiao_db_status", "", app).equals("ok"));
		assertEquals("20261201080000", new BusUtils(app, "xuzhou.db").getBusDbVersion());
		// the version check asks the server from its own thread, not from the UI thread
		assertFalse(TestSupport.askedOnMain(() -> clickGrid(home, 3)));
		// With the downloaded database current, the second tap only toasts.
		TestSupport.waitFor("the check", () -> "公交数据库已经是最新了，不需要下载。".equals(ShadowToast.getTextOfLatestToast()));
		home.findViewById(R.id.bus_method).performClick();
		// Now that xuzhou.db exists, the mode button switches to offline without asking.
		assertEquals("1", XytUtil.getShareData("gj", "bus_method", "", app));
	}

	@Test
	public void lineQueryOnlineAndOfflineShowTheSameStops() {
		BusCheciActivity query = start(BusCheciActivity.class, new Intent());
		((EditText) query.findViewById(R.id.checi)).setText("1");
		query.findViewById(R.id.bus_cc_submit).performClick();
		AlertDialog choose = dialog("选择线路");
		// Every line whose name contains 1 is offered, including 11路 and 环城1路.
		assertEquals(Arrays.asList("1路", "11路", "18路", "环城1路"), items(choose));
		shadowOf(choose).clickOnItem(0);
		Intent intent = next(query);
		assertEquals("1路", intent.getStringExtra("checi"));
		// The chosen line is saved to history as the city code, a spaced dash, then the line name.
		assertEquals("xuzhou - 1路", XytUtil.getShareData("gjhistory", "gjcchistory", "", app));

		List<String> out = lineRows("1路", false);
		// Row 0 is the line summary, followed by the stops numbered from 1 in travel order.
		assertEquals(Arrays.asList("首末班 6:00-21:00，票价1元", "1:火车站", "2:淮海广场", "3:彭城广场", "4:市立医院", "5:和平桥",
				"6:矿大文昌校区", "7:泉山", "8:奎山"), out);
		List<String> back = lineRows("1路", true);
		// The return direction starts from the other terminal, 奎山.
		assertEquals("1:奎山", back.get(1));
		download();
		XytUtil.setShareData("gj", "bus_method", "1", app);
		// Offline reads must give exactly the online rows for both directions.
		assertEquals(out, lineRows("1路", false));
		assertEquals(back, lineRows("1路", true));
		// Started without queryType, the subtitle still names both terminals once the line is
		// loaded.
		BusCheciResult offline = start(BusCheciResult.class, new Intent().putExtra("checi", "1路"));
		waitText(offline, R.id.subtitle, "1路（火车站—奎山）");
	}

	@Test
	public void circularLineHasNoReturnAndUnknownLineSaysSo() {
		BusCheciResult result = start(BusCheciResult.class, new Intent().putExtra("checi", "环城1路"));
		// A line with no return direction shows 环线 in its subtitle, and 返程 only toasts.
		waitText(result, R.id.subtitle, "环城1路（环线）");
		button(result, "返程").performClick();
		assertEquals("该线路为环线/单程线。", ShadowToast.getTextOfLatestToast());
		download();
		XytUtil.setShareData("gj", "bus_method", "1", app);
		BusCheciResult none = start(BusCheciResult.class, new Intent().putExtra("checi", "99路"));
		waitText(none, R.id.subtitle, "没有找到该线路");
		// An unknown line still sets an adapter with one row, so rows returns instead of timing
		// out.
		assertEquals(1, rows(none, R.id.listviewResult).size());
	}

	@Test
	public void emptyQueriesAreRefused() {
		BusCheciActivity line = start(BusCheciActivity.class, new Intent());
		line.findViewById(R.id.bus_cc_submit).performClick();
		assertEquals("请输入查询线路。", ShadowToast.getTextOfLatestToast());
		BusChezhanActivity stop = start(BusChezhanActivity.class, new Intent());
		stop.findViewById(R.id.bus_cz_submit).performClick();
		assertEquals("请输入查询车站。", ShadowToast.getTextOfLatestToast());
		BusHuanchengActivity way = start(BusHuanchengActivity.class, new Intent());
		((EditText) way.findViewById(R.id.station1)).setText("火车站");
		way.findViewById(R.id.bus_hc_submit).performClick();
		assertEquals("请输入起点和终点。", ShadowToast.getTextOfLatestToast());
		// A one-sided transfer query starts no screen.
		assertEquals(null, next(way));
	}

	@Test
	public void stopRowListsItsLinesAndALineOpens() {
		BusCheciResult result = start(BusCheciResult.class, new Intent().putExtra("checi", "1路"));
		rows(result, R.id.listviewResult);
		// Row 0 is the line summary and opens nothing; row 1 is the first stop, 火车站.
		clickRow(result, R.id.listviewResult, 0);
		assertEquals(null, next(result));
		clickRow(result, R.id.listviewResult, 1);
		BusChezhanResult stop = follow(result, BusChezhanResult.class);
		assertEquals("火车站", stop.getIntent().getStringExtra("chezhan"));
		// The stop page lists the lines through it and gives their count in its subtitle; row 1
		// opens 18路.
		assertEquals(Arrays.asList("1路", "18路"), rows(stop, R.id.listviewResult));
		assertEquals("经过火车站的线路共2条", text(stop, R.id.subtitle));
		clickRow(stop, R.id.listviewResult, 1);
		assertEquals("18路", next(stop).getStringExtra("checi"));
	}

	@Test
	public void stopQueryPicksAStopAndKeepsIt() {
		BusChezhanActivity query = start(BusChezhanActivity.class, new Intent());
		((EditText) query.findViewById(R.id.chezhan)).setText("矿大");
		query.findViewById(R.id.bus_cz_submit).performClick();
		AlertDialog choose = dialog("选择车站");
		// Two stops contain 矿大; item 1 is the one served by 1路 and 环城1路.
		assertEquals(Arrays.asList("矿大南湖校区", "矿大文昌校区"), items(choose));
		shadowOf(choose).clickOnItem(1);
		BusChezhanResult stop = follow(query, BusChezhanResult.class);
		assertEquals(Arrays.asList("1路", "环城1路"), rows(stop, R.id.listviewResult));
		assertEquals("xuzhou - 矿大文昌校区", XytUtil.getShareData("gjhistory", "gjczhistory", "", app));

		// Not restored here, because tearDown does it: with no server, a stop query ends in the
		// no-match toast and opens no page.
		TestSupport.serverDown();
		((EditText) query.findViewById(R.id.chezhan)).setText("泉山");
		query.findViewById(R.id.bus_cz_submit).performClick();
		TestSupport.waitFor("the toast", () -> "没有找到相符的车站。".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void transferGivesDirectAndOneChangeRoutesOnlineAndOffline() {
		BusHuanchengActivity query = start(BusHuanchengActivity.class, new Intent());
		((EditText) query.findViewById(R.id.station1)).setText("建筑学院");
		((EditText) query.findViewById(R.id.station2)).setText("火车站");
		// The swap button exchanges the two fields, so the query runs from 火车站 to 建筑学院, as title2
		// and the history show.
		query.findViewById(R.id.bus_hc_exchange).performClick();
		query.findViewById(R.id.bus_hc_submit).performClick();
		// Results open in a new BusHuanchengActivity and not in a separate result class.
		BusHuanchengActivity result = follow(query, BusHuanchengActivity.class);
		List<String> change = rows(result, R.id.listviewResult);
		// The only route found changes at 泉山, and each leg shows its stop count.
		assertEquals(Arrays.asList("1路：火车站 → 泉山（6站），换乘11路：泉山 → 建筑学院（4站）"), change);
		assertEquals("火车站 → 建筑学院", text(result, R.id.title2));
		assertEquals("xuzhou - 火车站 - 建筑学院", XytUtil.getShareData("gjhistory", "gjhchistory", "", app));
		clickRow(result, R.id.listviewResult, 0);
		// A route row opens its first line.
		assertEquals("1路", next(result).getStringExtra("checi"));
		// The start and end extras skip the form and query at once; the direct route is listed
		// before the one with a change.
		Intent both = new Intent().putExtra("start", "云龙公园").putExtra("end", "大学城");
		List<String> online = rows(start(BusHuanchengActivity.class, both), R.id.listviewResult);
		assertEquals(Arrays.asList("26路：云龙公园 → 大学城（3站）",
				"环城1路：云龙公园 → 苏堤路口（2站），换乘11路：苏堤路口 → 大学城（2站）"), online);

		download();
		XytUtil.setShareData("gj", "bus_method", "1", app);
		// Offline search must return the same routes in the same order.
		assertEquals(online, rows(start(BusHuanchengActivity.class, both), R.id.listviewResult));
		assertEquals(change, rows(start(BusHuanchengActivity.class, new Intent().putExtra("start", "火车站")
				.putExtra("end", "建筑学院")), R.id.listviewResult));
	}

	@Test
	public void historiesReopenCitiesAndQueries() {
		// The city history is a comma-separated list, shown in the order stored.
		XytUtil.setShareData("gj", "bus_cityhis", "徐州,北京", app);
		BusHistory cities = start(BusHistory.class, new Intent().putExtra("commonCityFlag", "yes"));
		assertEquals(Arrays.asList("徐州", "北京"), rows(cities, android.R.id.list));
		clickRow(cities, android.R.id.list, 1);
		BusActivity home = follow(cities, BusActivity.class);
		assertEquals("当前城市：北京", text(home, R.id.bus_cityshow));
		assertEquals("beijing", XytUtil.getShareData("gj", "gjdb", "", app));

		XytUtil.setShareData("gjhistory", "gjcchistory", "xuzhou - 2路,beijing - 1路", app);
		BusCheciActivity query = start(BusCheciActivity.class, new Intent());
		query.findViewById(R.id.bus_cc_his).performClick();
		BusHistory lines = follow(query, BusHistory.class);
		// The line history keeps only entries for the current city, now beijing, so 2路 from xuzhou
		// is left out.
		assertEquals(Arrays.asList("1路"), rows(lines, android.R.id.list));
		clickRow(lines, android.R.id.list, 0);
		BusCheciActivity again = follow(lines, BusCheciActivity.class);
		// Choosing an entry reopens the query with the line filled in.
		assertEquals("1路", ((EditText) again.findViewById(R.id.checi)).getText().toString());
	}

	@Test
	public void mapStepsThroughTheLineAndShowsAPlace() {
		BusCheciResult result = start(BusCheciResult.class, new Intent().putExtra("checi", "11路"));
		button(result, "地图").performClick();
		MapResult map = follow(result, MapResult.class);
		// The map gets the current city's name, not its code.
		assertEquals("徐州", map.getIntent().getStringExtra("buscity"));
		waitText(map, R.id.map_notice, "徐州 11路：奎山 → 建筑学院，共6站");
		assertEquals("1/6 奎山", text(map, R.id.map_ptxt));
		// Back at the first stop stays there, so one step forward reaches stop 2 of 6.
		map.findViewById(R.id.map_back).performClick();
		map.findViewById(R.id.map_forward).performClick();
		assertEquals("2/6 泉山", text(map, R.id.map_ptxt));

		// Given a position and a name instead of a line, the map shows the place and its
		// coordinates.
		MapResult place = start(MapResult.class, new Intent().putExtra("lat", 34.25f).putExtra("lng", 117.5f)
				.putExtra("name", "徐州东站"));
		assertEquals("徐州东站", text(place, R.id.map_notice));
		assertEquals("纬度 34.25，经度 117.5", text(place, R.id.map_ptxt));
	}

	@Test
	public void inputListSuggestsAsTheUserTypes() {
		BusCheciActivity query = start(BusCheciActivity.class, new Intent());
		// A long click on the line field opens the suggestion screen for lines.
		query.findViewById(R.id.checi).performLongClick();
		InputList input = follow(query, InputList.class);
		((EditText) input.findViewById(R.id.input_search2)).setText("1");
		// setText fired the watcher, which queries off the main thread, so the list fills only
		// after the looper delivers the reply.
		TestSupport.waitFor("the suggestions", () -> ((ListView) input.findViewById(R.id.city_list2)).getAdapter() != null);
		assertEquals(Arrays.asList("1路", "11路", "18路", "环城1路"), rows(input, R.id.city_list2));
		clickRow(input, R.id.city_list2, 3);
		assertEquals("环城1路", follow(input, BusCheciResult.class).getIntent().getStringExtra("checi"));

		// Started directly with page chezhan and a city code, the screen suggests stops.
		InputList stops = start(InputList.class, new Intent().putExtra("page", "chezhan").putExtra("bus_city", "xuzhou"));
		((EditText) stops.findViewById(R.id.input_search2)).setText("湖");
		// rows waits for the adapter itself; 湖 matches two stops.
		assertEquals(Arrays.asList("云龙湖", "矿大南湖校区"), rows(stops, R.id.city_list2));
		clickRow(stops, R.id.city_list2, 0);
		assertEquals("云龙湖", follow(stops, BusChezhanResult.class).getIntent().getStringExtra("chezhan"));
	}
}
