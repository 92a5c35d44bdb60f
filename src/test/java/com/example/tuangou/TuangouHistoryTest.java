/*
 * Records two deals through the list page's tuangouHis bridge method, then opens TuangouHistory
 * and reads them back through its own page's bridge. pageGo there starts a screen carrying the
 * given url. The clear button asks for confirmation: the negative answer keeps the records, and
 * the positive one empties them and loads the history page again.
 */
package com.example.tuangou;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.example.xiaoyuantong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** 历史: the deals recorded from the list page, opened from tuangouhis.html; 清空 after 确定 empties them. */
@RunWith(RobolectricTestRunner.class)
public class TuangouHistoryTest {

	@Test
	public void recordedDealsAreListedOpenedAndCleared() throws Exception {
		Tuangou tg = Robolectric.buildActivity(Tuangou.class, new Intent()).setup().get();
		String cake = "8寸水果蛋糕---79---http://wap.campusdeals.example/tuangou/deal.php?id=3";
		String pot = "老街火锅双人套餐---88---http://wap.campusdeals.example/tuangou/deal.php?id=1";
		// Each record is name---price---url plus the deal id. The history page gets the records
		// joined by |, in the order they were recorded.
		PageBridge.call(PageBridge.of(tg.webview), "tuangouHis", cake, "3");
		PageBridge.call(PageBridge.of(tg.webview), "tuangouHis", pot, "1");

		TuangouHistory his = Robolectric.buildActivity(TuangouHistory.class, new Intent()).setup().get();
		WebView page = (WebView) ((LinearLayout) his.findViewById(R.id.tg_view)).getChildAt(0);
		assertEquals("file:///android_asset/tuangouhis.html", shadowOf(page).getLastLoadedUrl());
		assertEquals(cake + "|" + pot, PageBridge.call(PageBridge.of(page), "getTuangouHis"));
		// The url reaches the started screen's url extra unchanged.
		PageBridge.call(PageBridge.of(page), "pageGo", "http://wap.campusdeals.example/tuangou/deal.php?id=3&uid=0", "tuangouhis");
		assertEquals("http://wap.campusdeals.example/tuangou/deal.php?id=3&uid=0",
				shadowOf(his).getNextStartedActivity().getStringExtra("url"));

		View clear = his.findViewById(R.id.clear);
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative answer leaves the records as they were.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(cake + "|" + pot, PageBridge.call(PageBridge.of(page), "getTuangouHis"));
		clear.performClick();
		// Blanking the page between the click and the confirmation shows that the confirmation
		// itself loads tuangouhis.html again.
		PageBridge.blank(page);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the positive button posted before the history is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("", PageBridge.call(PageBridge.of(page), "getTuangouHis"));
		assertEquals("file:///android_asset/tuangouhis.html", shadowOf(page).getLastLoadedUrl());
	}
}
