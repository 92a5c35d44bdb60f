/*
 * Tests how TeacherActivity chooses between its login page and its search page, which depends on
 * the teacherinfo shared data: teacherid and the day stored under teacherid_day. No JavaScript
 * runs, so the tests call the bridge methods themselves, as the page would. The first test empties
 * teacherid, and the second rewinds the stored day to yesterday and then leaves through the exit
 * dialog.
 */
package com.example.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.example.util.XytUtil;
import com.example.xiaoyuantong.HttpDownloader;
import com.example.xiaoyuantong.PathMenu;
import com.example.xiaoyuantong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The teacher portal (issue 6, job 6): login page until a teacher logged in today, then the search page. */
@RunWith(RobolectricTestRunner.class)
public class TeacherTest {
	static final String BASE = "http://xyt.campus.example/";

	static ShadowWebView web(TeacherActivity a) {
		return shadowOf((WebView) ((RelativeLayout) a.findViewById(R.id.shopView)).getChildAt(0));
	}

	static TeacherActivity start() {
		return Robolectric.buildActivity(TeacherActivity.class).setup().get();
	}

	@Test
	public void loginPageThenSearchPageAfterSaveteacher() throws Exception {
		// An empty teacherid makes the next screen load the login page.
		XytUtil.setShareData("teacherinfo", "teacherid", "", RuntimeEnvironment.getApplication());
		TeacherActivity a = start();
		assertEquals(BASE + "tea_login.php", web(a).getLastLoadedUrl());
		// the page reaches the activity through the bridge, and only annotated methods are seen there
		assertSame(a, web(a).getJavascriptInterface("xytjs"));
		// getMethod finds only public methods, and the annotation check shows the page is allowed
		// to call them.
		assertTrue(TeacherActivity.class.getMethod("saveteacher", String.class).isAnnotationPresent(JavascriptInterface.class));
		assertTrue(TeacherActivity.class.getMethod("getxueyuan").isAnnotationPresent(JavascriptInterface.class));
		// The server's reply to correct credentials holds the saveteacher call with the id, and
		// the reply to a wrong password holds none.
		assertTrue(HttpDownloader.download(BASE + "tea_login.php?tid=T2001&pwd=888888").contains("xytjs.saveteacher(\"T2001\")"));
		assertTrue(!HttpDownloader.download(BASE + "tea_login.php?tid=T2001&pwd=000000").contains("saveteacher"));

		a.saveteacher("T2001");
		// getxueyuan returns the yuanxi value stored in globalparam, "1" here.
		XytUtil.setShareData("globalparam", "yuanxi", "1", a);
		a = start();
		assertEquals(BASE + "tea_search.php", web(a).getLastLoadedUrl());
		assertEquals("1", a.getxueyuan());
		assertTrue(HttpDownloader.download(BASE + "tea_search.php?xueyuan=1&q=").contains("张晓明"));
	}

	@Test
	public void loginOfAnotherDayOrExitAsksAgain() {
		TeacherActivity a = start();
		a.saveteacher("T2001");
		// getNextNDay(-1, ...) gives yesterday as yyyy-MM-dd. Storing it as the log-in day makes a
		// new screen ask for the login page again, even though the id is kept.
		XytUtil.setShareData("teacherinfo", "teacherid_day", XytUtil.getNextNDay(-1, "yyyy-MM-dd"), a);
		assertEquals(BASE + "tea_login.php", web(start()).getLastLoadedUrl());

		a.saveteacher("T2001");
		AlertDialog exit = PathMenu.createExitDialog(a);
		exit.show();
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper's queued work lets the confirmed exit take effect before the
		// next screen is built.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BASE + "tea_login.php", web(start()).getLastLoadedUrl());
	}
}
