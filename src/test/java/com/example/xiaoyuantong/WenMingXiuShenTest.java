/*
 * Robolectric tests that open the two assessment pages from a logged-in main screen and check each
 * page's title, the URL its WebView loads and the fetched page content. The open helper does the
 * shared steps and returns the page, so a test can go on from it. The second test then logs out
 * from that page and checks that an assessment entry now leads to LoginActivity.
 */
package com.example.xiaoyuantong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WenMingXiuShenTest {

	/**
	 * entry is the main-screen view id to click; title, url and record are what the opened page
	 * must show, load and contain.
	 */
	private static WenMingXiuShen open(MainActivity main, int entry, String title, String url, String record) {
		Intent intent = PersonalInfoTest.click(main, entry);
		assertEquals(WenMingXiuShen.class.getName(), intent.getComponent().getClassName());
		// The activity is built from the very Intent the click produced, so whatever extras it
		// carries reach the page.
		WenMingXiuShen page = Robolectric.buildActivity(WenMingXiuShen.class, intent).setup().get();
		assertEquals(title, ((TextView) page.findViewById(R.id.title_wmxs)).getText().toString());
		RelativeLayout holder = (RelativeLayout) page.findViewById(R.id.shopView);
		// The WebView is expected as the first child of the shopView holder; the shadow reports
		// the URL it was asked to load.
		assertEquals(url, shadowOf((WebView) holder.getChildAt(0)).getLastLoadedUrl());
		String html = HttpDownloader.download(url);
		// The page text is the failure message, so a miss shows what was fetched.
		assertTrue(html, html.contains("张晓明") && html.contains(record));
		return page;
	}

	@Test
	public void bothAssessmentPagesShowTheStudentsRecords() {
		MainActivity main = PersonalInfoTest.loggedIn("20130101", "123456").get();
		open(main, R.id.main_jichukaohe, "基础考核",
				"http://xyt.campus.example/xyt_checkinfo.php?year=2015-2016&sid=20130101", "文明礼仪");
		open(main, R.id.main_shuzhifazhan, "素质发展",
				"http://edudata.campus-app.example/fz.php?sid=20130101", "英语演讲比赛三等奖");
	}

	@Test
	public void logOutFromAnAssessmentPageAndTheEntriesAskForALogIn() {
		MainActivity main = PersonalInfoTest.loggedIn("20130101", "123456").get();
		WenMingXiuShen page = open(main, R.id.main_jichukaohe, "基础考核",
				"http://xyt.campus.example/xyt_checkinfo.php?year=2015-2016&sid=20130101", "早操出勤");
		// The returned MainActivity is the screen reached after pressing that page's log-out
		// button.
		MainActivity out = PersonalInfoTest.logOut(page, R.id.log_out_rqpquery);
		PersonalInfoTest.assertLoggedOut(out);
		// Once logged out, the other entry's Intent names LoginActivity instead of an assessment
		// page.
		assertEquals(LoginActivity.class.getName(),
				PersonalInfoTest.click(out, R.id.main_shuzhifazhan).getComponent().getClassName());
	}
}
