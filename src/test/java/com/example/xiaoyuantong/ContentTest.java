/*
 * Robolectric tests of the campus content screens against the test server at BASE. The public
 * helpers rows, waitRows and tap drive a ListView as a user would: rows keeps only Map items so
 * the loading footer is skipped. waitRows keeps scrolling to the end so every further page is
 * requested until n rows exist. tap scrolls a row into view, clicks it and returns the started
 * intent. Tests that preset globalparam yuanxi and title_change read the lists without answering
 * the college dialog. Server-down tests restore the server in finally.
 */
package com.example.xiaoyuantong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.TestSupport;
import com.example.util.XytUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The content screens as the main screen starts them (no extras), against the replacement server's
 * articles (stubs/content.py, 5 a page): each list, its tabs, its second page, and the article page.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

	/**
	 * Root of the test server's list API; firstId appends a category query to it.
	 */
	private static final String BASE = "http://xyt.campus.example/";

	/** The rows that the list holds (the loading footer left out). */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> rows(ListView listView) {
		// Non-Map items such as the footer are skipped. Without an adapter the loop never runs and
		// the result is empty.
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = 0; listView.getAdapter() != null && i < listView.getAdapter().getCount(); i++) {
			if (listView.getAdapter().getItem(i) instanceof Map) {
				rows.add((Map<String, Object>) listView.getAdapter().getItem(i));
			}
		}
		return rows;
	}

	/** Scrolls to the end, as the user does, until the list holds n rows; the rows' values of the key, one a line. */
	public static String waitRows(final ListView listView, final int n, String key) {
		// The loop selects the last position on every check because reaching the bottom is what
		// requests the next page. With 5 rows a page, waiting alone would never get past the first
		// 5.
		TestSupport.waitFor(n + " rows", () -> {
			if (listView.getAdapter() != null && listView.getAdapter().getCount() > 0) {
				listView.setSelection(listView.getAdapter().getCount() - 1);
			}
			return rows(listView).size() == n;
		});
		StringBuilder texts = new StringBuilder();
		for (Map<String, Object> row : rows(listView)) {
			// A row without the key appends the text null, since Map.get gives null and
			// StringBuilder prints it.
			texts.append(row.get(key)).append('\n');
		}
		return texts.toString();
	}

	/** Taps the row, as the user does, and returns the screen it starts. */
	public static Intent tap(Activity activity, final ListView listView, final int position) {
		// performItemClick needs the row's child view, which exists only while visible, so the row
		// is scrolled in first. The child index is the position minus the first visible position.
		listView.setSelection(position);
		TestSupport.waitFor("row " + position + " shown", () -> listView.getFirstVisiblePosition() <= position
				&& position < listView.getFirstVisiblePosition() + listView.getChildCount());
		listView.performItemClick(listView.getChildAt(position - listView.getFirstVisiblePosition()), position, position);
		// This is null when the tap started nothing, as when the footer is tapped.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static String firstId(String list) {
		// The regex takes the first "id": "digits" pair from the raw list JSON that the server
		// returns.
		Matcher m = Pattern.compile("\"id\": \"(\\d+)\"").matcher(HttpDownloader.download(BASE + list));
		m.find();
		return m.group(1);
	}

	@Test
	public void newsFirstVisitAsksForTheCollegeThenPages() {
		NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog offers 8 colleges. Item 2 is stored as yuanxi "2", and getYuanxiName()[2]
		// becomes the title and the prefix of every college title.
		assertEquals(8, shadowOf(dialog).getItems().length);
		shadowOf(dialog).clickOnItem(2);
		String college = XytUtil.getYuanxiName()[2];
		assertEquals(college, ((TextView) activity.findViewById(R.id.titlename_titlecanchange)).getText());
		assertEquals("2", XytUtil.getShareData("globalparam", "yuanxi", "", activity));
		ListView listView = (ListView) activity.findViewById(R.id.dongtai_show);
		String titles = waitRows(listView, 6, "title1");
		assertTrue(titles, titles.startsWith(college + "迎新晚会节目征集\n" + college + "篮球联赛开赛\n"));
		assertTrue(titles, titles.endsWith(college + "组织学生参观实训基地\n"));
		// the college tab's window for the "new" mark is 5 days: the match of 4 days ago is new
		assertEquals(R.drawable.newmessage, rows(listView).get(1).get("img"));
		assertEquals(R.drawable.onepoint, rows(listView).get(2).get("img"));

		click(activity, R.id.secondsubitem_tv_titlecanchange);
		// The school tab holds 7 articles, so waitRows must load its second page.
		assertTrue(waitRows(listView, 7, "title1").startsWith("我校举行新学期开学典礼\n"));
		// the school tab keeps the 3-day window: 4 days ago is not new there
		assertEquals(R.drawable.onepoint, rows(listView).get(3).get("img"));
	}

	@Test
	public void newsOpenedRowTurnsGreyAndStaysGrey() {
		XytUtil.setShareData("globalparam", "yuanxi", "0", RuntimeEnvironment.getApplication());
		XytUtil.setShareData("globalparam", "title_change", "0", RuntimeEnvironment.getApplication());
		NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
		ListView listView = (ListView) activity.findViewById(R.id.dongtai_show);
		// Index 3 of the six college titles is the row opened below.
		String title = waitRows(listView, 6, "title1").split("\n")[3];
		assertTrue(title, title.startsWith(XytUtil.getYuanxiName()[0]));
		Intent intent = tap(activity, listView, 3);
		assertEquals(NewsDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals(rows(listView).get(3).get("id"), intent.getStringExtra("id"));
		assertEquals("校园动态", intent.getStringExtra("titleshow"));
		TextView shown = (TextView) listView.getChildAt(3 - listView.getFirstVisiblePosition()).findViewById(R.id.news_title);
		assertEquals(Color.GRAY, shown.getCurrentTextColor());

		NewsActivity again = Robolectric.buildActivity(NewsActivity.class).setup().get();
		ListView listView2 = (ListView) again.findViewById(R.id.dongtai_show);
		// On a new screen the opened row's title moves to title2 and its title1 is empty. The
		// other rows have an empty title2, which gives three newlines on each side of the title.
		assertEquals("\n\n\n" + title + "\n\n\n", waitRows(listView2, 6, "title2"));
		assertEquals("", rows(listView2).get(3).get("title1"));
	}

	@Test
	public void noticesFirstVisitPagesTheCollegeAndTheSchool() {
		InformationActivity activity = Robolectric.buildActivity(InformationActivity.class).setup().get();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		String college = XytUtil.getYuanxiName()[0];
		ListView listView = (ListView) activity.findViewById(R.id.dongtai_show);
		String titles = waitRows(listView, 6, "title1");
		assertTrue(titles, titles.startsWith(college + "关于期末考试安排的通知\n"));
		assertTrue(titles, titles.endsWith(college + "教学周历调整说明\n"));

		click(activity, R.id.secondsubitem_tv_titlecanchange);
		assertTrue(waitRows(listView, 7, "title1").startsWith("关于国庆节放假安排的通知\n"));
		// A notice row passes titleshow 通知公告 to the article screen.
		assertEquals("通知公告", tap(activity, listView, 0).getStringExtra("titleshow"));
	}

	@Test
	public void jobsShowTheirSourceAndAdmissionsDoNot() {
		EmploymentActivity activity = Robolectric.buildActivity(EmploymentActivity.class).setup().get();
		ListView listView = (ListView) activity.findViewById(R.id.dongtai_show);
		// The jobs list spans two pages, 7 rows, and prefixes each title with its source in 【】.
		// The first sub-item switches to the admissions list, whose 6 titles have no prefix.
		String titles = waitRows(listView, 7, "title1");
		assertTrue(titles, titles.startsWith("【就业办】秋季大型双选会企业名单\n【建筑工程技术学院】市建工集团招聘施工员\n"));
		assertTrue(titles, titles.endsWith("【经济管理与人文学院】物业公司招聘管理储备干部\n"));

		click(activity, R.id.firstsubitem_tv_titlecanchange);
		titles = waitRows(listView, 6, "title1");
		assertTrue(titles, titles.startsWith("单独招生报名须知\n") && titles.endsWith("专升本考试报名通知\n"));
		assertEquals("就业信息", tap(activity, listView, 5).getStringExtra("titleshow"));
	}

	@Test
	public void faqCategoriesAndTheKeywordSearch() {
		FAQActivity activity = Robolectric.buildActivity(FAQActivity.class).setup().get();
		final ListView listView = (ListView) activity.findViewById(R.id.faq_list);
		assertTrue(waitRows(listView, 6, "title1").startsWith("如何查询期末考试成绩？\n"));
		assertTrue(rows(listView).get(0).get("adddate").toString().startsWith("发布时间:"));
		// The adapter's identity marks the switch, since a category change installs a new adapter
		// rather than adding rows.
		final Object first = listView.getAdapter();
		click(activity, R.id.secondsubitem_name);
		TestSupport.waitFor("the category", () -> listView.getAdapter() != first);
		assertTrue(waitRows(listView, 6, "title1").startsWith("校园卡丢失了如何挂失？\n"));

		// every title with the word, from all five categories, a page at a time
		((EditText) activity.findViewById(R.id.faq_search_content)).setText("如何");
		click(activity, R.id.faq_search2);
		// The 12 matches span more than one page. Splitting with limit -1 counts every occurrence,
		// so exactly 12 occurrences means each title contains the word once.
		String found = waitRows(listView, 12, "title1");
		assertEquals(12, found.split("如何", -1).length - 1);
		assertTrue(found, found.contains("就业协议书如何签订？") && found.contains("团员关系如何转接？"));
		// and no page past the last is asked for
		final long later = System.currentTimeMillis() + 1500;
		TestSupport.waitFor("a while", () -> System.currentTimeMillis() > later);
		assertEquals(activity.tp, activity.p);
		assertEquals("常见问题", tap(activity, listView, 11).getStringExtra("titleshow"));

		// an empty search box finds nothing and breaks nothing
		final Object before = listView.getAdapter();
		((EditText) activity.findViewById(R.id.faq_search_content)).setText("");
		// The empty keyword still installs a new adapter, which the test waits for before counting
		// zero rows.
		click(activity, R.id.faq_search2);
		TestSupport.waitFor("the empty result", () -> listView.getAdapter() != before);
		assertEquals(0, rows(listView).size());
	}

	@Test
	public void faqCategoryTapsNeitherWaitNorMixNorKeepAFooter() {
		FAQActivity activity = Robolectric.buildActivity(FAQActivity.class).setup().get();
		final ListView listView = (ListView) activity.findViewById(R.id.faq_list);
		TestSupport.waitFor("the first page", () -> rows(listView).size() == 5);
		// a double tap while the first category still has a page coming
		long start = System.currentTimeMillis();
		// Both taps must return within 700 ms in total, so a tap never waits for the first
		// category's pending page. Only the second category's 6 rows and no footer may remain.
		click(activity, R.id.secondsubitem_name);
		click(activity, R.id.secondsubitem_name);
		assertTrue(System.currentTimeMillis() - start < 700);
		assertTrue(waitRows(listView, 6, "title1").startsWith("校园卡丢失了如何挂失？\n"));
		TestSupport.waitFor("no footer left", () -> listView.getFooterViewsCount() == 0);
	}

	@Test
	public void moodRowTappedAfterATabTapIsTheOneShown() {
		MoodActivity activity = Robolectric.buildActivity(MoodActivity.class).setup().get();
		ListView listView = (ListView) activity.findViewById(R.id.mood_list);
		TestSupport.waitFor("the first page", () -> rows(listView).size() == 5);
		Object id = rows(listView).get(0).get("id");
		click(activity, R.id.mood_read);
		click(activity, R.id.mood_read);
		// Row 0 is tapped right after the double tab tap, before the new tab's rows arrive. It
		// must open the row captured before the taps, not a row from the incoming list.
		listView.performItemClick(listView.getChildAt(0), 0, 0);
		assertEquals(id, shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
		assertTrue(waitRows(listView, 6, "title").startsWith("读《平凡的世界》有感\n"));
	}

	@Test
	public void moodShowsThePictureOfEachPagesFirstRow() {
		MoodActivity activity = Robolectric.buildActivity(MoodActivity.class).setup().get();
		ListView listView = (ListView) activity.findViewById(R.id.mood_list);
		assertTrue(waitRows(listView, 6, "title").startsWith("秋日校园里的银杏大道\n"));
		// Only rows 0 and 5, each the first of its page, carry an img path; the other rows hold
		// empty strings.
		assertEquals("uploads/article/jianwen.jpg\n\n\n\n\nuploads/article/jianwen.jpg\n", waitRows(listView, 6, "img"));
		assertTrue(rows(listView).get(0).get("content").toString().startsWith("十月的银杏大道"));
		listView.setSelection(0);
		TestSupport.waitFor("the first row", () -> listView.getFirstVisiblePosition() == 0);
		final ImageView picture = (ImageView) listView.getChildAt(0).findViewById(R.id.moodlist_newmessage);
		TestSupport.waitFor("the picture", () -> picture.getDrawable() instanceof BitmapDrawable);
		// back from page 2 the picture has moodlist.xml's size, though its row view was a row without one
		assertEquals(XytUtil.dip2px(activity, 96), picture.getLayoutParams().width);
		assertEquals(XytUtil.dip2px(activity, 72), picture.getLayoutParams().height);
		assertEquals(1, listView.getChildAt(1).findViewById(R.id.moodlist_newmessage).getLayoutParams().width);

		final Object first = listView.getAdapter();
		click(activity, R.id.mood_read);
		TestSupport.waitFor("the tab", () -> listView.getAdapter() != first);
		assertTrue(waitRows(listView, 6, "title").startsWith("读《平凡的世界》有感\n"));
		assertEquals("心情", tap(activity, listView, 0).getStringExtra("titleshow"));
	}

	@Test
	public void articleShowsTitleDateCountPictureAndBody() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetail.class);
		// The article id is the first one in the news list for xid 100, page 1.
		intent.putExtra("id", firstId("category.php?name=news&xid=100&p=1"));
		intent.putExtra("titleshow", "校园动态");
		final NewsDetail first = Robolectric.buildActivity(NewsDetail.class, intent).setup().get();
		final TextView count = (TextView) first.findViewById(R.id.newsdetail_count);
		TestSupport.waitFor("the article", () -> count.getText().length() > 0);
		// Stripping non-digits from 阅读(n) leaves n. The second open must then show 阅读(n+1).
		int reads = Integer.parseInt(count.getText().toString().replaceAll("\\D", ""));
		assertEquals("我校举行新学期开学典礼", ((TextView) first.findViewById(R.id.newsdetail_title)).getText());
		// The first 10 characters of the shown time must equal today's date from getDate(0, "").
		assertEquals(XytUtil.getDate(0, ""), ((TextView) first.findViewById(R.id.newsdetail_time)).getText().toString().substring(0, 10));
		assertEquals("校园动态", ((TextView) first.findViewById(R.id.newsdetail_titlename)).getText());
		String body = shadowOf((WebView) first.findViewById(R.id.newsdetail_content)).getLastLoadDataWithBaseURL().data;
		assertTrue(body, body.startsWith("<p>新学期开学典礼在体育馆隆重举行"));
		final ImageView picture = (ImageView) first.findViewById(R.id.news_img);
		TestSupport.waitFor("the picture", () -> picture.getDrawable() instanceof BitmapDrawable);

		// the server counts each read
		NewsDetail again = Robolectric.buildActivity(NewsDetail.class, intent).setup().get();
		final TextView count2 = (TextView) again.findViewById(R.id.newsdetail_count);
		TestSupport.waitFor("the article again", () -> count2.getText().length() > 0);
		assertEquals("阅读(" + (reads + 1) + ")", count2.getText().toString());

		// an article without a picture hides the picture
		intent.putExtra("id", firstId("category.php?name=tongzhi&xid=100&p=1"));
		// The first notice in the list has no picture, so news_img must be GONE.
		NewsDetail plain = Robolectric.buildActivity(NewsDetail.class, intent).setup().get();
		final TextView title = (TextView) plain.findViewById(R.id.newsdetail_title);
		TestSupport.waitFor("the plain article", () -> title.getText().length() > 0);
		assertEquals(View.GONE, plain.findViewById(R.id.news_img).getVisibility());
	}

	@Test
	public void listWithTheServerDownStaysEmpty() {
		TestSupport.serverDown();
		try {
			EmploymentActivity activity = Robolectric.buildActivity(EmploymentActivity.class).setup().get();
			final ListView listView = (ListView) activity.findViewById(R.id.dongtai_show);
			// With the server down, the list still gets an adapter but holds no rows.
			TestSupport.waitFor("the list", () -> listView.getAdapter() != null);
			assertEquals(0, rows(listView).size());
		} finally {
			TestSupport.serverUp();
		}
	}

	/**
	 * The other tab's first page shown, its next page's load begun: a tap on the loading footer opens
	 * nothing; the load is in (it waits 1 s) when the user goes back, and taps a row still shown.
	 */
	private static void backWhileTheNextPageLoads(Activity activity, int other, int back, int n, String last)
			throws Exception {
		// First the starting tab loads all n rows, so the later return to it has a full list to
		// show.
		final ListView listView = (ListView) activity.findViewById(R.id.dongtai_show);
		waitRows(listView, n, "id");
		click(activity, other);
		TestSupport.waitFor("the first page and its footer", () -> {
			// Selecting position 5 after a 5-row page brings the footer into view. The condition
			// holds once the other tab's first page and its footer are both shown.
			listView.setSelection(5);
			return listView.getFooterViewsCount() == 1 && listView.getLastVisiblePosition() == 5;
		});
		assertNull(tap(activity, listView, 5));
		// The 1.5 s pause covers the 1 s delayed load, so the next page has arrived before the
		// user goes back.
		Thread.sleep(1500);
		int shown = listView.getFirstVisiblePosition();
		Object id = rows(listView).get(shown).get("id");
		click(activity, back);
		// Child 0 is tapped at the position shown before going back. It must open the row captured
		// then, not a row of the list going away.
		listView.performItemClick(listView.getChildAt(0), shown, shown);
		assertEquals(id, shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
		// The tab returned to must again page up to n rows, end on its last title, and keep no
		// footer.
		assertTrue(waitRows(listView, n, "title1").endsWith(last + "\n"));
		assertEquals(0, listView.getFooterViewsCount());
	}

	@Test
	public void listsTabChangedWhileTheNextPageLoads() throws Exception {
		XytUtil.setShareData("globalparam", "yuanxi", "0", RuntimeEnvironment.getApplication());
		XytUtil.setShareData("globalparam", "title_change", "0", RuntimeEnvironment.getApplication());
		int college = R.id.firstsubitem_tv_titlecanchange, school = R.id.secondsubitem_tv_titlecanchange;
		backWhileTheNextPageLoads(Robolectric.buildActivity(InformationActivity.class).setup().get(),
				school, college, 6, "教学周历调整说明");
		backWhileTheNextPageLoads(Robolectric.buildActivity(NewsActivity.class).setup().get(),
				school, college, 6, "组织学生参观实训基地");
		// For employment the first sub-item is the other tab, because its jobs list is on the
		// second.
		backWhileTheNextPageLoads(Robolectric.buildActivity(EmploymentActivity.class).setup().get(),
				college, school, 7, "物业公司招聘管理储备干部");
	}

	@Test
	public void articleWithTheServerDownSaysSo() {
		TestSupport.serverDown();
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetail.class).putExtra("id", "1001");
			NewsDetail activity = Robolectric.buildActivity(NewsDetail.class, intent).setup().get();
			// A failed load shows this toast and leaves the read count empty.
			TestSupport.waitFor("the message", () -> "网络连接失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("", ((TextView) activity.findViewById(R.id.newsdetail_count)).getText().toString());
		} finally {
			TestSupport.serverUp();
		}
	}
}
