/*
 * Tests of the shopping screens, driven without running JavaScript. firstItem reads the shop
 * server's item list the way the pages do. The tests then call the activities' bridge methods
 * (guangGo, shop_Detail, go_Share) as a page would. next checks and consumes the screen each call
 * starts, and the next activity is built from that intent. Several tests switch the server off;
 * the @After method switches it back on after every test.
 */
package com.example.xiaoyuantong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.TestSupport;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URLEncoder;

/**
 * The shopping jobs: the 特惠包邮 page, the keyword page, item detail, discount item detail and the shop
 * browser with its favourites. No JavaScript runs here: the tests do what the pages do (read the shop
 * server's item list, call the xytjs bridge) and follow the screens that the calls start.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	private static final String ASSET = "file:///android_asset/";

	@After
	public void serverUp() {
		TestSupport.serverUp();
	}

	/** The first item of the given type that the shop server lists for a keyword, as the pages load it. */
	private static JsonObject firstItem(String key, String type) throws Exception {
		// The keyword is URL-encoded as UTF-8 because it is Chinese. The query asks for page 1
		// with an empty category.
		String reply = HttpDownloader.download("http://wap.campus-app.example/tmall/itemlist.php?p=1&cate=&key="
				+ URLEncoder.encode(key, "UTF-8"));
		for (JsonElement item : JsonParser.parseString(reply).getAsJsonObject().getAsJsonArray("list")) {
			// A null type accepts the first item of any type.
			if (type == null || item.getAsJsonObject().get("type").getAsString().equals(type)) {
				return item.getAsJsonObject();
			}
		}
		// When no item matches, the failure message carries the server's whole reply.
		throw new AssertionError("no " + type + " item for '" + key + "' in " + reply);
	}

	private static String s(JsonObject item, String key) {
		// A missing key makes get return null, so the call fails with a NullPointerException.
		return item.get(key).getAsString();
	}

	private static WebView pageOf(GuangDetail activity) {
		// The page's WebView is the first child of the guang_d_scroll container.
		return (WebView) ((ViewGroup) activity.findViewById(R.id.guang_d_scroll)).getChildAt(0);
	}

	private static Intent next(Activity activity, Class<?> screen) {
		// The intent is consumed, and it must target the expected screen class.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The discount item intent as the 特惠包邮 page makes it for an item that carries its own data. */
	private static Intent discountItem(JsonObject item) {
		// The activity is started with an empty intent, as 我的生活 starts it. shop_Detail receives
		// the item's ten fields in the order the page passes them.
		GuangDetail page = Robolectric.buildActivity(GuangDetail.class, new Intent()).setup().get();
		page.shop_Detail(s(item, "url"), s(item, "id"), s(item, "pic"), s(item, "title"), s(item, "dprice"),
				s(item, "zhekou"), s(item, "price"), s(item, "num"), s(item, "credit"), s(item, "backpoint"));
		return next(page, ShopDetailPage.class);
	}

	@Test
	public void tehuiPageListsItemsSearchesAndOpensThem() throws Exception {
		// 我的生活 starts it with no extras
		GuangDetail activity = Robolectric.buildActivity(GuangDetail.class, new Intent()).setup().get();
		assertEquals("特惠包邮", ((TextView) activity.findViewById(R.id.baikegridtitle)).getText().toString());
		WebView page = pageOf(activity);
		assertEquals(ASSET + "zhekou.html", shadowOf(page).getLastLoadedUrl());
		// The page's xytjs bridge is the activity itself.
		assertSame(activity, shadowOf(page).getJavascriptInterface("xytjs"));
		// Opening the asset proves zhekou.html ships with the app; the stream is only closed.
		InputStream asset = activity.getAssets().open("zhekou.html");
		asset.close();

		// the page's list: a tap on a plain item opens the item detail
		JsonObject item = firstItem(activity.getSearchkey() + activity.getCurrentShopkeyword(), "guang");
		activity.guangGo(s(item, "id"), s(item, "dprice"));
		Intent intent = next(activity, GuangDetailPage.class);
		assertEquals(s(item, "id"), intent.getStringExtra("id"));
		assertEquals(s(item, "dprice"), intent.getStringExtra("dprice"));
		// With no extras the category is empty. No user is stored in this test, and the user id
		// reads "0".
		assertEquals("", activity.getCate());
		assertEquals("0", activity.getUserDetail("id"));

		// a link to a list page: back goes back in the page
		shadowOf(page).pushEntryToHistory(ASSET + "zhekou.html");
		shadowOf(page).pushEntryToHistory(ASSET + "zdlist.html");
		activity.back_do();
		assertEquals(ASSET + "zhekou.html", page.getUrl());
		assertFalse(activity.isFinishing());

		// the search bar stores the keyword and reloads the page, which then lists that keyword's items
		activity.findViewById(R.id.shop_d_sea).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linear).getVisibility());
		((EditText) activity.findViewById(R.id.tg_edt)).setText("面膜");
		activity.findViewById(R.id.tg_btn_sea).performClick();
		assertEquals("面膜", activity.getSearchkey());
		assertEquals(ASSET + "zhekou.html", shadowOf(page).getLastLoadedUrl());
		// The reloaded page queries with the stored keyword alone, and the first item's title must
		// contain it.
		assertTrue(s(firstItem(activity.getSearchkey(), null), "title").contains("面膜"));
		activity.findViewById(R.id.shop_d_sea).performClick();
		assertEquals("", activity.getSearchkey());

		// back on the list page closes
		activity.back_do();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void keywordPageOpensTheListOfItsKeyword() throws Exception {
		ZheKouActivity activity = Robolectric.buildActivity(ZheKouActivity.class).setup().get();
		// An empty keyword shows a toast and starts nothing.
		activity.findViewById(R.id.shopsubmit).performClick();
		assertEquals("请输入搜索关键词。", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The first keyword is the first view of the first row inside shopcate1's first child.
		ViewGroup row = (ViewGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.shopcate1)).getChildAt(0)).getChildAt(0);
		TextView keyword = (TextView) row.getChildAt(0);
		assertEquals("毛衣", keyword.getText().toString());
		keyword.performClick();
		Intent intent = next(activity, GuangDetail.class);
		// A keyword opens the list page zhekoutmall.html and passes the keyword as shopkeyword.
		assertEquals(ASSET + "zhekoutmall.html", intent.getStringExtra("url"));
		assertEquals("毛衣", intent.getStringExtra("shopkeyword"));

		GuangDetail list = Robolectric.buildActivity(GuangDetail.class, intent).setup().get();
		assertEquals(ASSET + "zhekoutmall.html", shadowOf(pageOf(list)).getLastLoadedUrl());
		// When the screen is given a shopkeyword, the search toggle is hidden.
		assertEquals(View.GONE, list.findViewById(R.id.shop_d_sea).getVisibility());
		list.getAssets().open("zhekoutmall.html").close();
		// This list queries with the shopkeyword alone.
		JsonObject item = firstItem(list.getCurrentShopkeyword(), null);
		assertTrue(s(item, "title").contains("毛衣"));
		list.guangGo(s(item, "id"), s(item, "dprice"));
		assertEquals(s(item, "id"), next(list, GuangDetailPage.class).getStringExtra("id"));
	}

	@Test
	public void itemDetailShowsTheServersItem() throws Exception {
		JsonObject item = firstItem("毛衣", "guang");
		Intent start = new Intent().putExtra("id", s(item, "id")).putExtra("dprice", s(item, "dprice"));
		final GuangDetailPage activity = Robolectric.buildActivity(GuangDetailPage.class, start).setup().get();
		// shop_d_default disappears once the item has loaded, so the test polls for it.
		TestSupport.waitFor("the item", () -> activity.findViewById(R.id.shop_d_default).getVisibility() == View.GONE);

		assertEquals(s(item, "title"), ((TextView) activity.findViewById(R.id.shop_d_name)).getText().toString());
		assertEquals("￥ " + s(item, "dprice"), ((TextView) activity.findViewById(R.id.shop_d_dprice)).getText().toString());
		// credit 12: the third kind of mark, twice
		LinearLayout credit = (LinearLayout) activity.findViewById(R.id.shop_d_credit);
		assertEquals(2, credit.getChildCount());
		assertEquals(R.drawable.credit_3, shadowOf(((ImageView) credit.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals("暖冬服饰旗舰店", ((TextView) activity.findViewById(R.id.shop_d_shop)).getText().toString());
		assertEquals("4.7", ((TextView) activity.findViewById(R.id.shop_d_service_s)).getText().toString());
		WebView sales = (WebView) ((ViewGroup) activity.findViewById(R.id.shop_d_num)).getChildAt(0);
		// The sales count is loaded from getcrate.php with the item's id.
		assertEquals("http://wap.mall.example/tmall/getcrate.php?id=101", shadowOf(sales).getLastLoadedUrl());

		GridView grid = (GridView) activity.findViewById(R.id.shop_d_com);
		// The item's three related items fill the grid, and a tap on the first opens it in
		// ShopDetail.
		assertEquals(3, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		Intent intent = next(activity, ShopDetail.class);
		// Each outgoing link gets &unid= and &ttid= appended; with no stored user, unid is 0.
		assertEquals("http://wap.mall.example/item.php?id=102&unid=0&ttid=TTID_PLACEHOLDER", intent.getStringExtra("url"));
		activity.findViewById(R.id.shop_d_buy).performClick();
		intent = next(activity, ShopDetail.class);
		assertEquals(s(item, "url") + "&unid=0&ttid=TTID_PLACEHOLDER", intent.getStringExtra("url"));
		assertEquals("101", intent.getStringExtra("id"));
		activity.findViewById(R.id.shop_d_goshop).performClick();
		intent = next(activity, ShopDetail.class);
		assertEquals("http://wap.mall.example/shop.php?id=s1&unid=0&ttid=TTID_PLACEHOLDER", intent.getStringExtra("url"));
		// The shop link's id extra is "0", while the buy link carries the item's own id.
		assertEquals("0", intent.getStringExtra("id"));

		// a tap on the description: the page calls the bridge; it shows large, back shows the item again
		WebView description = (WebView) activity.findViewById(R.id.shop_d_imgdetail);
		// The description HTML is loaded as data and calls the bridge's ImgDetailShow.
		assertTrue(shadowOf(description).getLastLoadData().data.contains("xytjs.ImgDetailShow()"));
		RelativeLayout main = (RelativeLayout) activity.findViewById(R.id.shop_d_main);
		int views = main.getChildCount();
		// the page reaches its one method, not the activity
		Object bridge = shadowOf(description).getJavascriptInterface("xytjs");
		assertFalse(bridge instanceof Activity);
		// The bridge is called by reflection, as the page's script would call it.
		bridge.getClass().getMethod("ImgDetailShow").invoke(bridge);
		// The large view is added later, one more child of shop_d_main.
		TestSupport.waitFor("the large description", () -> main.getChildCount() == views + 1);
		// Back removes the large description instead of finishing the screen.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(views, main.getChildCount());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void discountItemDetailShowsItsItemAndBuys() throws Exception {
		JsonObject item = firstItem("牛仔", "zhekou");
		// The stored user id becomes the unid of the buy link below.
		setUser("20150001");
		final ShopDetailPage activity = Robolectric.buildActivity(ShopDetailPage.class, discountItem(item)).setup().get();
		TestSupport.waitFor("the item", () -> activity.findViewById(R.id.shop_d_default).getVisibility() == View.GONE);

		assertEquals(s(item, "title"), ((TextView) activity.findViewById(R.id.shop_d_name)).getText().toString());
		assertEquals(" (4.7折)", ((TextView) activity.findViewById(R.id.shop_d_zhekou)).getText().toString());
		// The main image view's tag holds the url of the 400x400 picture.
		assertEquals("http://wap.mall.example/pic/103_400x400.jpg", activity.findViewById(R.id.shop_d_mainimg).getTag());
		assertEquals(2, ((LinearLayout) activity.findViewById(R.id.shop_d_credit)).getChildCount());
		assertEquals("暖冬服饰旗舰店", ((TextView) activity.findViewById(R.id.shop_d_shop)).getText().toString());
		assertEquals(2, ((GridView) activity.findViewById(R.id.shop_d_com)).getAdapter().getCount());
		activity.findViewById(R.id.shop_d_buy).performClick();
		Intent intent = next(activity, ShopDetail.class);
		assertEquals(s(item, "url") + "&unid=20150001&ttid=YOUR_TTID", intent.getStringExtra("url"));
	}

	private static void setUser(String id) {
		// commit writes the preference at once, so the activity built next reads the new id.
		RuntimeEnvironment.getApplication().getSharedPreferences("bstuserdata", 0).edit()
				.putString("bstuser_id", id).commit();
	}

	@Test
	public void discountItemWithTheServerDownShowsWhatThePageGave() throws Exception {
		// The intent is made while the server is up, because firstItem needs the server.
		Intent start = discountItem(firstItem("面膜", "zhekou"));
		TestSupport.serverDown();
		final ShopDetailPage activity = Robolectric.buildActivity(ShopDetailPage.class, start).setup().get();
		final TextView name = (TextView) activity.findViewById(R.id.shop_d_name);
		// With the server down, the screen still fills from the intent's own fields. The
		// placeholder stays visible, the related grid gets no adapter, and a failure toast
		// appears.
		TestSupport.waitFor("the item's own data", () -> name.getText().length() > 0);
		assertEquals("￥ 39.90", ((TextView) activity.findViewById(R.id.shop_d_dprice)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.shop_d_default).getVisibility());
		assertNull(((GridView) activity.findViewById(R.id.shop_d_com)).getAdapter());
		assertEquals("加载失败，请稍后再试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void itemDetailWithTheServerDownSaysSo() {
		TestSupport.serverDown();
		// With only an id and the server down, the screen must end with the failure toast.
		Robolectric.buildActivity(GuangDetailPage.class, new Intent().putExtra("id", "101")).setup();
		TestSupport.waitFor("the failure", () -> "加载失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void shopBrowserMovesSharesAndKeepsFavourites() throws Exception {
		JsonObject item = firstItem("洁面", "guang");
		GuangDetail page = Robolectric.buildActivity(GuangDetail.class, new Intent()).setup().get();
		// go_Share opens ShopDetail at the item's url.
		page.go_Share(s(item, "url"), s(item, "id"), s(item, "title"), s(item, "pic"));
		ShopDetail activity = Robolectric.buildActivity(ShopDetail.class, next(page, ShopDetail.class)).setup().get();
		WebView web = (WebView) ((ViewGroup) activity.findViewById(R.id.shop_main)).getChildAt(0);
		assertEquals(s(item, "url"), shadowOf(web).getLastLoadedUrl());

		// a link opens the shop; back and forward move in the history
		shadowOf(web).pushEntryToHistory(s(item, "url"));
		shadowOf(web).pushEntryToHistory("http://wap.mall.example/shop.php?id=s2");
		activity.findViewById(R.id.pageback).performClick();
		assertEquals(s(item, "url"), web.getUrl());
		activity.findViewById(R.id.pageforward).performClick();
		assertEquals("http://wap.mall.example/shop.php?id=s2", web.getUrl());

		activity.findViewById(R.id.pageshare).performClick();
		// The started intent wraps the send intent in its EXTRA_INTENT, as a chooser does.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text is the title, a space, then the url.
		assertEquals(s(item, "title") + " " + s(item, "url"), share.getStringExtra(Intent.EXTRA_TEXT));

		// favourite, twice: stored once, as the favourites page reads it
		activity.findViewById(R.id.pagefav).performClick();
		activity.findViewById(R.id.pagefav).performClick();
		assertEquals("已加入收藏", ShadowToast.getTextOfLatestToast());
		// the bus screen's GPS page: its id is a label
		Intent gps = new Intent().putExtra("url", "http://wap.campusbus.example/bus/gps.php?city=x").putExtra("menupage", "2")
				.putExtra("id", "GPS候车");
		ShopDetail gpsPage = Robolectric.buildActivity(ShopDetail.class, gps).setup().get();
		gpsPage.findViewById(R.id.pagefav).performClick();
		// The GPS page's title is read so the test knows what its favourite stored.
		String gpsTitle = ((WebView) ((ViewGroup) gpsPage.findViewById(R.id.shop_main)).getChildAt(0)).getTitle();

		activity.findViewById(R.id.pageuser).performClick();
		Intent favPage = next(activity, WebViewActivity.class);
		assertEquals(ASSET + "myfav.html", favPage.getStringExtra("url"));
		// getTaobaoFav is read without running the activity's lifecycle.
		WebViewActivity myfav = Robolectric.buildActivity(WebViewActivity.class, favPage).get();
		// Favourites are joined by "---", each stored as id,title,pic,url. The GPS entry has no
		// picture, so it reads GPS候车,<title>,,<url>.
		assertEquals(s(item, "id") + "," + s(item, "title") + "," + s(item, "pic") + "," + s(item, "url")
				+ "---GPS候车," + gpsTitle + ",," + gps.getStringExtra("url"), myfav.getTaobaoFav());

		activity.findViewById(R.id.pageback).performClick();
		// After stepping back to the start of the history, back finishes the browser.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
