/*
 * Drives MainActivity under Robolectric against the server that TestSupport can take down and
 * bring back. Each test starts a fresh activity through start(), then reads its views, clicks its
 * title, tiles and menu, and checks the intents, dialogs, shared data and files that result. A
 * test that stops the server restores it in a finally block, so later tests always see it up.
 * Views filled from the network are read only after TestSupport.waitFor has seen the condition
 * hold.
 */
package com.example.xiaoyuantong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.TestSupport;
import com.example.fankui.FanKui;
import com.example.login.LoginActivity;
import com.example.shenghuo.ShenghuoActivity;
import com.example.shenghuo.XinRen;
import com.example.teacher.TeacherActivity;
import com.example.util.XytUtil;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * setup() runs the whole start-up, create through resume, so the returned activity has its
	 * layout and has begun its start-up requests.
	 */
	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * The cast fails if the id is not a TextView, so a wrong id cannot pass silently.
	 */
	private static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsDateWeekAndTheServersWeather() {
		final MainActivity a = start();
		// The weather field starts empty, so any text at all shows that the reply has been
		// applied.
		TestSupport.waitFor("the weather", () -> text(a, R.id.news_wendu).length() > 0);
		assertEquals("26℃~17℃", text(a, R.id.news_wendu));
		// 多云转晴: the icon of what comes after the last 转
		ImageView icon = (ImageView) a.findViewById(R.id.weatherpic_iv_main);
		assertEquals(R.drawable.tq_qing, shadowOf(icon.getBackground()).getCreatedFromResId());
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH counts from zero, hence the +1: in March it is 2 and the expected text
		// shows 3月.
		assertEquals(c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DATE) + "日",
				text(a, R.id.main_date));
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the index is one less: on a
		// Wednesday it is 4, and charAt(3) gives 三.
		assertEquals("星期" + "天一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1), text(a, R.id.main_week));
		// The third date field shows either a teaching-week number or the summer-holiday text, and
		// nothing else.
		assertTrue(text(a, R.id.main_week2).matches("第\\d+周|暑假"));
	}

	@Test
	public void opensWithoutTheServerAndSaysDataMissing() {
		TestSupport.serverDown();
		try {
			final MainActivity a = start();
			TestSupport.waitFor("the weather reply", () -> text(a, R.id.news_wendu).length() > 0);
			// With no server reply, the weather field falls back to the data-missing text instead
			// of staying empty.
			assertEquals("数据暂缺", text(a, R.id.news_wendu));
		} finally {
			TestSupport.serverUp();
		}
	}

	@Test
	public void fetchesTheBannerAndShowsItAtTheNextStart() {
		final MainActivity first = start();
		final File banner = new File(XytUtil.getDBPath("mainpic_20150901.jpg"));
		// The first start downloads the banner into the database directory, and the key under
		// update then records which banner it is.
		TestSupport.waitFor("the banner download", () -> banner.exists());
		assertEquals("20150901", XytUtil.getShareData("update", "xyt_mainpic", "", first));
		// A second activity in the same test reads the saved file, so its banner is a
		// BitmapDrawable.
		MainActivity second = start();
		ImageView iv = (ImageView) second.findViewById(R.id.banner_iv);
		assertTrue(iv.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void titleChoosesTheCollegeAndKeepsIt() {
		MainActivity a = start();
		a.findViewById(R.id.title_ll_main).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请选择院系", shadowOf(dialog).getTitle().toString());
		// The college list offers eight entries, and item 2 must show the name
		// XytUtil.getYuanxiName() holds at index 2.
		assertEquals(8, shadowOf(dialog).getItems().length);
		shadowOf(dialog).clickOnItem(2);
		String name = XytUtil.getYuanxiName()[2];
		assertEquals(name, text(a, R.id.title_canchange));
		// A fresh start shows the chosen name too, so the choice is persisted and not held only in
		// the view.
		assertEquals(name, text(start(), R.id.title_canchange));
	}

	@Test
	public void bottomMenuHighlightsHomeAndOpensLifeAndTeacher() {
		MainActivity a = start();
		LinearLayout menu = (LinearLayout) a.findViewById(R.id.xytmenu);
		String[] names = { "我的生活", "回到主页", "教师入口" };
		for (int i = 0; i < 3; i++) {
			// Each menu entry is a LinearLayout whose second child is its label.
			TextView t = (TextView) ((LinearLayout) menu.getChildAt(i)).getChildAt(1);
			assertEquals(names[i], t.getText().toString());
			// Only the middle entry, home, uses the highlight colour; the other two are grey.
			assertEquals(i == 1 ? 0xff0099ff : 0xff666666, t.getCurrentTextColor());
		}
		menu.getChildAt(2).performClick();
		// getNextStartedActivity removes the intent it returns, so each click is checked against
		// its own intent.
		assertEquals(TeacherActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		menu.getChildAt(0).performClick();
		assertEquals(ShenghuoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Going to the life screen also finishes the main screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void tilesStartTheirScreens() {
		MainActivity a = start();
		int[] tiles = { R.id.userinfo_ll_main, R.id.main_news, R.id.main_inform, R.id.main_jiuye, R.id.main_faq,
				R.id.main_jichukaohe, R.id.main_xinqing, R.id.main_lianxiwomen, R.id.main_shuzixy };
		// Screens are matched to tiles by index; the first and sixth tiles both lead to
		// LoginActivity.
		Class<?>[] screens = { LoginActivity.class, NewsActivity.class, InformationActivity.class,
				EmploymentActivity.class, FAQActivity.class, LoginActivity.class, MoodActivity.class, FanKui.class,
				XinRen.class };
		for (int i = 0; i < tiles.length; i++) {
			a.findViewById(tiles[i]).performClick();
			Intent started = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
		// The three query tiles start no screen of the app; each sends a view intent on an http
		// address.
		for (int id : new int[] { R.id.main_jiaowucx, R.id.main_caiwucx, R.id.main_tushucx }) {
			a.findViewById(id).performClick();
			Intent started = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			assertTrue(started.getDataString().startsWith("http://"));
		}
	}

	@Test
	public void backAsksAndYesFinishesEveryActivity() {
		// A second MainActivity is started first, to check that the confirm button finishes every
		// activity and not only the one showing the dialog.
		ActivityController<MainActivity> other = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = start();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals("退出校园通", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Draining the main looper lets any work posted by the button run before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertTrue(other.get().isFinishing());
	}

	@Test
	public void setsThePushAliasOnceAndRetriesItAfterATimeout() throws Exception {
		MainActivity a = start();
		// After start-up, setting the tag and alias is recorded as success in the MainActivity
		// shared data; the default would read fail.
		assertEquals("success", XytUtil.getShareData("MainActivity", "setTagAndAlias", "fail", a));
		Field alias = JPushInterface.class.getDeclaredField("alias");
		Field callback = MainActivity.class.getDeclaredField("mTagsCallback");
		alias.setAccessible(true);
		callback.setAccessible(true);
		// The alias is cleared through reflection so that only a retry can set it again. The
		// callback is then handed code 6002, the result this test expects to be retried with the
		// alias passed in.
		alias.set(null, null);
		((TagAliasCallback) callback.get(a)).gotResult(6002, "test_again", null);
		// Advancing the main looper by three seconds lets the delayed retry run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("test_again", alias.get(null));
	}
}
