/*
 * Walks the favourites flow end to end. Favourites seeded in the youhushopfav shared data come out
 * through getTaobaoFav, and the top button opens DeleteHistory on that list. Rows checked there
 * are removed once the dialog is confirmed, and going back to the page reloads it. The second test
 * checks that after scrolling, a checked row is deleted by its list position and not by its index
 * among the visible rows.
 */
package com.example.xiaoyuantong;

import static com.example.xiaoyuantong.PagesSupport.page;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.TestSupport;
import com.example.util.XytUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** myfav.html and DeleteHistory: favourites shown, checked rows removed, the page reloaded. */
@RunWith(RobolectricTestRunner.class)
public class PagesFavTest {

	@Test
	public void checkedFavouritesAreDeletedAndThePageReloads() {
		ActivityController<WebViewActivity> fav = page("myfav.html", "我的收藏");
		WebViewActivity page = fav.get();
		for (String id : new String[] { "11", "22", "33" }) {
			// Each favourite is stored as three keys (title, picture and item address), each
			// suffixed with its id, while tbfav_idlist holds the ids in order.
			XytUtil.setShareData("youhushopfav", "tbfav_t_" + id, "商品" + id, page);
			XytUtil.setShareData("youhushopfav", "tbfav_p_" + id, "http://img/" + id + ".jpg", page);
			XytUtil.setShareData("youhushopfav", "tbfav_u_" + id, "http://item/" + id, page);
		}
		XytUtil.setShareData("youhushopfav", "tbfav_idlist", "11,22,33", page);
		// getTaobaoFav joins each item's id, title, picture and address with commas, and joins the
		// items with ---, in idlist order.
		assertEquals("11,商品11,http://img/11.jpg,http://item/11---22,商品22,http://img/22.jpg,http://item/22"
				+ "---33,商品33,http://img/33.jpg,http://item/33", page.getTaobaoFav());

		TextView top = (TextView) page.findViewById(R.id.myshop);
		assertEquals("删除", top.getText().toString());
		top.performClick();
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(DeleteHistory.class.getName(), intent.getComponent().getClassName());
		assertEquals("youhushopfav", intent.getStringExtra("historyType"));
		assertEquals("tbfav_idlist", intent.getStringExtra("historyName"));
		// Pausing and stopping the page mirrors it going to the back while DeleteHistory is in
		// front; the restart further down brings it back.
		fav.pause().stop();

		ActivityController<DeleteHistory> del = Robolectric.buildActivity(DeleteHistory.class, intent).setup();
		final ListView list = (ListView) del.get().findViewById(R.id.listviewhis);
		// The rows exist only once the list has laid them out, so the test waits for all three.
		TestSupport.waitFor("the rows", () -> list.getChildCount() == 3);
		assertEquals("商品22", ((TextView) list.getChildAt(1).findViewById(R.id.delhisitem)).getText().toString());
		del.get().findViewById(R.id.delhis_all).performClick();
		// getSelected lists the checked positions joined by commas: all three give 0,1,2 and none
		// give the empty string.
		assertEquals("0,1,2", del.get().getSelected());
		del.get().findViewById(R.id.delhis_none).performClick();
		assertEquals("", del.get().getSelected());
		box(list, 0).setChecked(true);
		box(list, 2).setChecked(true);
		del.get().findViewById(R.id.delhis_do).performClick();
		// Confirming the dialog performs the delete, so rows 0 and 2 go and only id 22 stays in
		// the list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor("one row left", () -> list.getChildCount() == 1);
		assertEquals("22", XytUtil.getShareData("youhushopfav", "tbfav_idlist", "", page));
		del.pause().stop().destroy();

		fav.restart().start().resume();
		// On return, the page's WebView is reloaded exactly once and the refresh flag under
		// bstshezhi reads 0.
		assertEquals(1, shadowOf(PagesSupport.webView(page)).getReloadInvocations());
		assertEquals("0", XytUtil.getShareData("bstshezhi", "refresh", "", page));
		assertEquals("22,商品22,http://img/22.jpg,http://item/22", page.getTaobaoFav());
	}

	@Test
	public void theCheckedRowIsDeletedAfterScrolling() {
		Context c = RuntimeEnvironment.getApplication();
		// Sixty entries, h0 to h59, make the list longer than a screen.
		String all = "h0";
		for (int i = 1; i < 60; i++) {
			all += ",h" + i;
		}
		XytUtil.setShareData("youhu_changtuhis", "his", all, c);
		Intent intent = new Intent(c, DeleteHistory.class).putExtra("historyType", "youhu_changtuhis")
				.putExtra("historyName", "his");
		DeleteHistory del = Robolectric.buildActivity(DeleteHistory.class, intent).setup().get();
		final ListView list = (ListView) del.findViewById(R.id.listviewhis);
		list.setSelection(30);
		TestSupport.waitFor("the scroll", () -> list.getFirstVisiblePosition() == 30);
		// getChildAt counts visible rows, so with position 30 at the top, child 1 is position 31,
		// h31.
		box(list, 1).setChecked(true);
		del.findViewById(R.id.delhis_do).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor("59 rows", () -> list.getAdapter().getCount() == 59);
		// Removing h31 turns ",h30,h31,h32," into ",h30,h32,", which is exactly what replace
		// produces.
		assertEquals(all.replace(",h31,", ","), XytUtil.getShareData("youhu_changtuhis", "his", "", c));
	}

	private static CheckBox box(ListView list, int row) {
		// The check box is the first child of each row layout.
		return (CheckBox) ((LinearLayout) list.getChildAt(row)).getChildAt(0);
	}
}
