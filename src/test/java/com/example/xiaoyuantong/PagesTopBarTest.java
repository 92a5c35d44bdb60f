/*
 * Robolectric tests that open asset pages in WebViewActivity through PagesSupport.open and press
 * each page's top-bar action: the R.id.myshop view, or a topItem entry. They then check the toast
 * that appears, the url the activity handed to its page (sent), or the intent that the press
 * started. TestSupport.serverDown and serverUp switch the backing server off and on. Each
 * serverDown is paired with a serverUp in a finally block so that later steps and tests see a
 * working server again.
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

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.example.TestSupport;
import com.example.nearby.MapResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The top-bar actions of huilv, haoma, hotelinfo, plane, planenews and yuebao. */
@RunWith(RobolectricTestRunner.class)
public class PagesTopBarTest {

	@Test
	public void huilvUpdateStoresTheRatesAndSaysWhenOffline() {
		WebViewActivity page = open("huilv.html");
		TextView top = (TextView) page.findViewById(R.id.myshop);
		assertEquals("更新", top.getText().toString());
		// With the server down, the click must show the failure toast. The finally block restores
		// the server even if the toast check throws.
		TestSupport.serverDown();
		try {
			top.performClick();
			toast("更新失败，请检查网络连接后重试。");
		} finally {
			TestSupport.serverUp();
		}
		// The failed update stored nothing, so the stored rates read back as an empty string.
		assertEquals("", page.getHuilv("huilv"));
		// With the server up, the second click must show the success toast. askedOnMain wraps that
		// click, and the assertion requires its result to be false.
		assertFalse(TestSupport.askedOnMain(() -> {
			top.performClick();
			toast("汇率数据更新成功。");
		}));
		String rates = page.getHuilv("huilv");
		// Passing rates as the message prints the whole stored text when the USD entry is missing.
		assertTrue(rates, rates.contains("\"code\": \"USD\", \"name\": \"美元\", \"rate\": \"636.13\""));
	}

	@Test
	public void haomaAndHotelButtonsLoadTheirPagesAndTheHotelMapOpens() {
		WebViewActivity haoma = open("haoma.html");
		haoma.findViewById(R.id.myshop).performClick();
		// sent gives what the activity last passed to its page; here the top button loads the
		// search asset.
		assertEquals("file:///android_asset/haomasearch.html", sent(haoma));

		WebViewActivity hotel = open("hotelinfo.html");
		TextView top = (TextView) hotel.findViewById(R.id.myshop);
		assertEquals("订单", top.getText().toString());
		top.performClick();
		assertEquals("file:///android_asset/vieworder.html", sent(hotel));
		// The method is called directly, as the page would call it. It must start MapResult with
		// name, lng and lat extras, and the zero delta demands exact float values.
		hotel.getHotelLocation("如家酒店", 117.18f, 34.26f);
		Intent map = shadowOf(hotel).getNextStartedActivity();
		assertEquals(MapResult.class.getName(), map.getComponent().getClassName());
		assertEquals("如家酒店", map.getStringExtra("name"));
		assertEquals(117.18f, map.getFloatExtra("lng", 0), 0);
		assertEquals(34.26f, map.getFloatExtra("lat", 0), 0);
	}

	@Test
	public void planeOffersNumbersAndPlanenewsPicksADate() {
		WebViewActivity plane = open("plane.html");
		// Entry 1 of the plane page's top menu dials rather than calls, so the intent is
		// ACTION_DIAL with a tel: uri.
		topItem(plane, 1);
		Intent dial = shadowOf(plane).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4006661166", dial.getDataString());

		WebViewActivity news = open("planenews.html");
		news.findViewById(R.id.myshop).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 8 is September and the page must receive
		// "2015-09-01".
		picker.updateDate(2015, 8, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The chosen date reaches the page later, so waitFor polls until sent shows the ch_time_do
		// call.
		TestSupport.waitFor("the date", () -> "javascript:ch_time_do(\"2015-09-01\")".equals(sent(news)));
	}

	@Test
	public void yuebaoSaysWhenOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the page's check fails as soon as it opens: the offline toast
		// shows and Networkif returns 0.
		shadowOf(cm).setActiveNetworkInfo(null);
		WebViewActivity page = open("yuebao.html");
		toast("联网失败！");
		assertEquals(0, page.Networkif());
	}
}
