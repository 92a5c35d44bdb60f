/*
 * Tests XinRen through the ContentTest helpers: waitRows waits for a row count and joins one
 * column with newlines, and tap clicks a row and returns the started intent. The list is paged,
 * with five rows first and seven in all once the second page comes in. Tapping an article greys
 * its title in the list, and a second instance built afterwards has its title2 column set only for
 * the tapped row.
 */
package com.example.shenghuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.TestSupport;
import com.example.xiaoyuantong.ContentTest;
import com.example.xiaoyuantong.NewsDetail;
import com.example.xiaoyuantong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 新人看过来 as the main screen's 数字迎新 tile starts it: the newcomers' articles, paged, opening the article page. */
@RunWith(RobolectricTestRunner.class)
public class XinRenTest {

	@Test
	public void newcomersListPagesAndOpensTheArticle() {
		XinRen activity = Robolectric.buildActivity(XinRen.class).setup().get();
		assertEquals("新人看过来", ((TextView) activity.findViewById(R.id.titlename_titlecanchange)).getText());
		// The title bar's total layout is hidden on this screen.
		assertEquals(View.GONE, activity.findViewById(R.id.titlecanchange_total_ll).getVisibility());
		ListView listView = (ListView) activity.findViewById(R.id.dongtai_show);
		// Waits for all seven rows, both pages, before reading the title1 column.
		String titles = ContentTest.waitRows(listView, 7, "title1");
		assertTrue(titles, titles.startsWith("【学工处】新生入学报到流程\n【后勤处】新生宿舍分配与入住须知\n"));
		assertTrue(titles, titles.endsWith("【财务处】学费缴纳方式说明\n"));

		Intent intent = ContentTest.tap(activity, listView, 1);
		assertEquals(NewsDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals("新人看过来", intent.getStringExtra("titleshow"));
		assertEquals(ContentTest.rows(listView).get(1).get("id"), intent.getStringExtra("id"));
		// getChildAt counts from the first visible row, so the first visible position is
		// subtracted from the adapter position.
		TextView shown = (TextView) listView.getChildAt(1 - listView.getFirstVisiblePosition()).findViewById(R.id.news_title);
		assertEquals(Color.GRAY, shown.getCurrentTextColor());

		XinRen again = Robolectric.buildActivity(XinRen.class).setup().get();
		ListView listView2 = (ListView) again.findViewById(R.id.dongtai_show);
		// Seven lines, one per row, all empty except row 1, the row tapped above.
		assertEquals("\n【后勤处】新生宿舍分配与入住须知\n\n\n\n\n\n", ContentTest.waitRows(listView2, 7, "title2"));
	}

	@Test
	public void footerTapOpensNothingAndAFailedPageIsAskedAgain() {
		XinRen activity = Robolectric.buildActivity(XinRen.class).setup().get();
		ListView listView = (ListView) activity.findViewById(R.id.dongtai_show);
		// Five rows are the first page, and row 5 is the loading footer that is tapped next.
		TestSupport.waitFor("the first page", () -> ContentTest.rows(listView).size() == 5);
		TestSupport.serverDown();
		try {
			// the user taps the loading footer
			assertNull(ContentTest.tap(activity, listView, 5));
			// the second page fails while the server is down, and comes once it is back
			final long later = System.currentTimeMillis() + 1500;
			// Waits about 1.5 seconds of wall time so that the second page is asked for while the
			// server is still down.
			TestSupport.waitFor("a while", () -> System.currentTimeMillis() > later);
		} finally {
			TestSupport.serverUp();
		}
		// Once the server is back the list still reaches seven rows, so the failed page was
		// requested again.
		assertTrue(ContentTest.waitRows(listView, 7, "title1").endsWith("【财务处】学费缴纳方式说明\n"));
	}
}
