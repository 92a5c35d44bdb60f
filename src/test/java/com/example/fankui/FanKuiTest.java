/*
 * Drives the feedback screens under Robolectric against the replacement server. The main tile and
 * the personal-info row open them, and the list fetched on start and on resume shows each question
 * with its answer. The form refuses empty text, sends a filled one, and closes once the server
 * replies or fails. Login state is written straight into the shared preferences the app reads.
 */
package com.example.fankui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.TestSupport;
import com.example.util.XytUtil;
import com.example.xiaoyuantong.HttpDownloader;
import com.example.xiaoyuantong.MainActivity;
import com.example.xiaoyuantong.PersonalInfo;
import com.example.xiaoyuantong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The feedback screens: 联系我们 lists the user's feedback with its answers, the form sends a new item.
 */
@RunWith(RobolectricTestRunner.class)
public class FanKuiTest {

	private static void login(String uId) {
		// An empty uId also sets autolog to no, so the screens run as if nobody were logged in.
		XytUtil.setShareData("login_user_info", "uId", uId, RuntimeEnvironment.getApplication());
		XytUtil.setShareData("globalparam", "autolog", uId.equals("") ? "no" : "yes", RuntimeEnvironment.getApplication());
	}

	/** The list's rows, once the list has been fetched. */
	private static LinearLayout rows(final Activity fankui, final int atLeast) {
		final LinearLayout ll = (LinearLayout) fankui.findViewById(R.id.replay_display_ll_fankui);
		// The list fills from a background fetch, so the rows appear only after the main looper
		// has delivered the reply.
		TestSupport.waitFor("the feedback list", () -> ll.getChildCount() >= atLeast);
		return ll;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void mainTileListsTheEarlierFeedbackWithItsAnswer() {
		login("");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_lianxiwomen).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(FanKui.class.getName(), intent.getComponent().getClassName());

		FanKui fankui = Robolectric.buildActivity(FanKui.class, intent).setup().get();
		LinearLayout ll = rows(fankui, 1);
		View row = ll.getChildAt(ll.getChildCount() - 1); // newest first: the earlier item is last
		assertEquals("游客", text(row, R.id.ask_person_id_fankui_list));
		assertEquals("怎样查看公交换乘？", text(row, R.id.ask_content_fankui_list));
		assertEquals("回复：在“我的生活”里打开公交查询，选择换乘即可。", text(row, R.id.answer_fankui_list));
		// An answered item shows its answer block; the newly sent item in the test below has it
		// GONE.
		assertEquals(View.VISIBLE, row.findViewById(R.id.answer_content_ll_fankui_list).getVisibility());
	}

	@Test
	public void listButtonOpensTheFormAndBackCloses() {
		FanKui fankui = Robolectric.buildActivity(FanKui.class).setup().get();
		fankui.findViewById(R.id.detail_fankui).performClick();
		assertEquals(FanKuiDetail.class.getName(),
				shadowOf(fankui).getNextStartedActivity().getComponent().getClassName());
		fankui.findViewById(R.id.back_fankui).performClick();
		assertTrue(fankui.isFinishing());
	}

	@Test
	public void personalInfoReportRowOpensTheForm() {
		PersonalInfo info = Robolectric.buildActivity(PersonalInfo.class).setup().get();
		info.findViewById(R.id.base_fankui_error).performClick();
		assertEquals(FanKuiDetail.class.getName(),
				shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyMessageIsRefused() {
		FanKuiDetail form = Robolectric.buildActivity(FanKuiDetail.class).setup().get();
		((EditText) form.findViewById(R.id.content_enter_fankuidetai)).setText("  ");
		// Whitespace-only text counts as empty: the form toasts and stays open.
		form.findViewById(R.id.submmit_fankuidetai).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}

	@Test
	public void filledFormArrivesAndShowsInTheOpenList() {
		login("20130102");
		ActivityController<FanKui> list = Robolectric.buildActivity(FanKui.class).setup();
		// Paused while the form is in front, so the later resume is what must refresh the list.
		list.pause();

		// nanoTime keeps the text unique across runs against the same server, and the & and # must
		// reach it unaltered for the equality check below.
		String message = "图书查询打不开 a&b #" + System.nanoTime();
		final FanKuiDetail form = Robolectric.buildActivity(FanKuiDetail.class).setup().get();
		((EditText) form.findViewById(R.id.content_enter_fankuidetai)).setText(message);
		form.findViewById(R.id.select_xueyuan_fankuidetai).performClick();
		// Item 4 of the college dialog is 机电工程学院, which the button then shows; item 2 of the
		// problem dialog is stored as 功能建议.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		assertEquals("机电工程学院", text(form.getWindow().getDecorView(), R.id.select_xueyuan_fankuidetai));
		form.findViewById(R.id.select_wenti_fankuidetai).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		((EditText) form.findViewById(R.id.contact_fankuidetai)).setText("QQ 12345");
		form.findViewById(R.id.submmit_fankuidetai).performClick();
		// Sending happens off the main thread, so the test waits until the reply has been handled
		// and the form has finished.
		TestSupport.waitFor("the reply", () -> form.isFinishing());
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());

		list.resume();
		final LinearLayout ll = (LinearLayout) list.get().findViewById(R.id.replay_display_ll_fankui);
		// The newest item is row 0, so the wait ends once the resumed list has been refetched with
		// this message at the top.
		TestSupport.waitFor("the new item", () -> ll.getChildCount() > 0
				&& text(ll.getChildAt(0), R.id.ask_content_fankui_list).equals(message));
		View row = ll.getChildAt(0);
		assertEquals("20130102", text(row, R.id.ask_person_id_fankui_list));
		assertEquals(View.GONE, row.findViewById(R.id.answer_content_ll_fankui_list).getVisibility());
		// Reads the server's stored record for this user directly; the assert prints the whole
		// body when the fields are missing.
		String stored = HttpDownloader.download("http://xyt.campus.example/fankuilist.php?uid=20130102");
		assertTrue(stored, stored.contains("\"xueyuan\": \"机电工程学院\", \"wenti\": \"功能建议\", \"contact\": \"QQ 12345\""));
	}

	@Test
	public void serverDownIsToldAndTheFormCloses() {
		// Points requests at a closed port; the finally restores the server so later tests are
		// unaffected.
		TestSupport.serverDown();
		try {
			Robolectric.buildActivity(FanKui.class).setup();
			TestSupport.waitFor("the list's toast", () -> "网络连接失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));

			final FanKuiDetail form = Robolectric.buildActivity(FanKuiDetail.class).setup().get();
			((EditText) form.findViewById(R.id.content_enter_fankuidetai)).setText("提交不了");
			form.findViewById(R.id.submmit_fankuidetai).performClick();
			TestSupport.waitFor("the form's toast", () -> "提交失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
			// Unlike the empty-text case, a failed send still closes the form.
			assertTrue(form.isFinishing());
		} finally {
			TestSupport.serverUp();
		}
	}
}
