/*
 * Tests the password change screen, reached by logging in through LoginActivityTest.logIn and then
 * tapping the user area and the modify-password entry. Each change fills the old, new and confirm
 * fields in IDS order and returns the reply toast, using the same toast-count wait as the log-in
 * tests. The tests use different student numbers, and the one that sets a new password sets it
 * back afterwards, so a change made in one test does not meet another test's log-in.
 */
package com.example.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.example.TestSupport;
import com.example.xiaoyuantong.MainActivity;
import com.example.xiaoyuantong.PersonalInfo;
import com.example.xiaoyuantong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetActivityTest {

	/**
	 * The order is old, new, confirm, and every values list passed with IDS follows it.
	 */
	private static final int[] IDS = { R.id.old_password, R.id.new_password, R.id.confirm_password };

	/** Logs in, opens personal information from the main screen, and from there the password screen. */
	private static ResetActivity open(String id, String pwd) {
		// logIn has already asserted success. The main screen built from its intent carries the
		// user, so here the user area opens PersonalInfo, not the log-in screen as in
		// openFromMain.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, LoginActivityTest.logIn(id, pwd)).setup().get();
		main.findViewById(R.id.userinfo_ll_main).performClick();
		Intent info = shadowOf(main).getNextStartedActivity();
		assertEquals(PersonalInfo.class.getName(), info.getComponent().getClassName());
		PersonalInfo personal = Robolectric.buildActivity(PersonalInfo.class, info).setup().get();
		personal.findViewById(R.id.base_modify_password).performClick();
		Intent reset = shadowOf(personal).getNextStartedActivity();
		assertEquals(ResetActivity.class.getName(), reset.getComponent().getClassName());
		return Robolectric.buildActivity(ResetActivity.class, reset).setup().get();
	}

	private static String change(ResetActivity reset, String... values) {
		int before = ShadowToast.shownToastCount();
		LoginActivityTest.fill(reset, R.id.user_confirm, IDS, values);
		return LoginActivityTest.replyToast(before);
	}

	@Test
	public void changedPasswordIsTheOneThatLogsIn() {
		final ResetActivity reset = open("20130103", "111111");
		// The server rejects a wrong old password and the password stays unchanged, so the next
		// call with the right old password still succeeds.
		assertEquals("旧密码有误", change(reset, "999999", "222222", "222222"));
		assertEquals("密码修改成功", change(reset, "111111", "222222", "222222"));
		TestSupport.waitFor("the main screen", () -> shadowOf(reset).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());

		// A fresh log-in screen built without an intent: the old password is now refused and the
		// new one accepted.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("密码错误", LoginActivityTest.tryLogIn(login, "20130103", "111111"));
		assertEquals("登录成功", LoginActivityTest.tryLogIn(login, "20130103", "222222"));
	}

	/** Passwords keep their URL characters (& + #): set, logged in with, and set back. */
	@Test
	public void passwordsAreSentAsTyped() {
		ResetActivity reset = open("20130102", "654321");
		// Sent unencoded, the characters & + # would split or cut a query string. Logging in with
		// the new password afterwards shows that the stored password equals the typed one.
		assertEquals("密码修改成功", change(reset, "654321", "a&b+c#1", "a&b+c#1"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("登录成功", LoginActivityTest.tryLogIn(login, "20130102", "a&b+c#1"));
		// Sets the starting password back so that this account's other log-ins still hold.
		assertEquals("密码修改成功", change(reset, "a&b+c#1", "654321", "654321"));
	}

	@Test
	public void screenChecksComeBeforeTheServer() {
		ResetActivity reset = open("20130101", "123456");
		// These refusals raise their toast without a server round trip, so each is read at once.
		// The order checked is mismatch, new equal to old, empty new, then empty old.
		LoginActivityTest.fill(reset, R.id.user_confirm, IDS, "123456", "abc", "abd");
		assertEquals("新密码和确认密码不一致", ShadowToast.getTextOfLatestToast());
		LoginActivityTest.fill(reset, R.id.user_confirm, IDS, "123456", "123456", "123456");
		assertEquals("新旧密码不能相同", ShadowToast.getTextOfLatestToast());
		LoginActivityTest.fill(reset, R.id.user_confirm, IDS, "123456", "", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		LoginActivityTest.fill(reset, R.id.user_confirm, IDS, "", "abc", "abc");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// None of the refused attempts leaves the screen.
		assertNull(shadowOf(reset).getNextStartedActivity());
	}
}
