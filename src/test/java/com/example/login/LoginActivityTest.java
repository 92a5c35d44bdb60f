/*
 * Drives the log-in screen the way a user would: the main screen's user area opens it, the number
 * and password are typed, the button is pressed, and the server's answer is read from the newest
 * toast. ResetActivityTest reuses these helpers and reaches its own screen through logIn. The
 * toast count is always taken before a press, so replyToast waits only for a toast raised after
 * that press. The field checks made on the screen itself are read straight after the press, with
 * no wait.
 */
package com.example.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.example.TestSupport;
import com.example.util.XytUtil;
import com.example.xiaoyuantong.MainActivity;
import com.example.xiaoyuantong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/** The log-in screen as the main screen's user area opens it when nobody is logged in. */
	static LoginActivity openFromMain() {
		// setup() takes the activity through create, start and resume, so its click handlers are
		// attached before the tap.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.userinfo_ll_main).performClick();
		// getNextStartedActivity removes the intent from the shadow's queue, so a later call sees
		// only activities started after this one.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		// Building from the caught intent hands the log-in screen whatever extras the main screen
		// put in it.
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	/** Types the fields of a screen and presses its button. */
	static void fill(Activity a, int button, int[] ids, String... values) {
		// ids and values are paired by index. values needs at least ids.length entries or the loop
		// throws ArrayIndexOutOfBoundsException, and any extra values are ignored.
		for (int i = 0; i < ids.length; i++) {
			((EditText) a.findViewById(ids[i])).setText(values[i]);
		}
		a.findViewById(button).performClick();
	}

	/** The server's reply as a toast: waits for a new toast and gives its text. */
	static String replyToast(final int before) {
		// The wait compares counts rather than text, so two equal replies in a row are still told
		// apart. For example, with before = 3 the press's reply makes the count 4 and the wait
		// ends.
		TestSupport.waitFor("the reply", () -> ShadowToast.shownToastCount() > before);
		return ShadowToast.getTextOfLatestToast();
	}

	static String tryLogIn(LoginActivity login, String id, String pwd) {
		// The count is taken before the press, so a reply that comes back quickly still counts as
		// new.
		int before = ShadowToast.shownToastCount();
		fill(login, R.id.user_login, new int[] { R.id.username, R.id.password }, id, pwd);
		return replyToast(before);
	}

	/** Logs in from the main screen; gives the intent that opens the main screen with the user. */
	public static Intent logIn(String id, String pwd) {
		final LoginActivity login = openFromMain();
		assertEquals("登录成功", tryLogIn(login, id, pwd));
		// peek leaves the intent queued so the getNextStartedActivity below can still return it,
		// and the wait covers a main screen that is started only after the reply toast.
		TestSupport.waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	@Test
	public void logsInAndTheMainScreenShowsTheName() {
		Intent intent = logIn("20130101", "123456");
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertEquals("张晓明", ((TextView) main.findViewById(R.id.name_tv_main)).getText().toString());
		// The name and number are also stored in the login_user_info shared data. They are read
		// with an empty default, so a missing entry fails the comparison instead of throwing.
		assertEquals("张晓明", XytUtil.getShareData("login_user_info", "uname", "", main));
		assertEquals("20130101", XytUtil.getShareData("login_user_info", "uId", "", main));
	}

	@Test
	public void wrongPasswordAndUnknownNumberAreToldApart() {
		LoginActivity login = openFromMain();
		assertEquals("密码错误", tryLogIn(login, "20130101", "000000"));
		assertEquals("用户名不存在", tryLogIn(login, "20139999", "123456"));
		// Neither rejected attempt starts another screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void emptyFieldsAndNoNetworkAreCheckedBeforeAsking() {
		LoginActivity login = openFromMain();
		int[] ids = { R.id.username, R.id.password };
		fill(login, R.id.user_login, ids, "", "123456");
		assertEquals("请输入学号", ShadowToast.getTextOfLatestToast());
		fill(login, R.id.user_login, ids, "20130101", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// With the active network cleared, the third press stops at the network check even though
		// both fields are filled.
		shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		fill(login, R.id.user_login, ids, "20130101", "123456");
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
