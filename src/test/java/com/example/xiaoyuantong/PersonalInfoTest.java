/*
 * Tests of the personal-info screen: the student's page url, feedback, replacing the avatar, and
 * logging out. The helpers chain screens together. loggedIn builds the main screen from
 * LoginActivityTest's log-in intent, open follows the user area to PersonalInfo, and logOut
 * confirms the dialog and builds the main screen it starts. Each step builds its next activity
 * from the intent the previous one started. pickAndCrop stands in for the platform's picker,
 * camera and crop by writing images and feeding results back. MediaStand, registered under the
 * media store authority, answers the camera branch's call.
 */
package com.example.xiaoyuantong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.TestSupport;
import com.example.fankui.FanKui;
import com.example.fankui.FanKuiDetail;
import com.example.login.LoginActivity;
import com.example.login.LoginActivityTest;
import com.example.util.XytUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest {

	/** The main screen after logging in as the student. */
	static ActivityController<MainActivity> loggedIn(String id, String pwd) {
		// setup runs create, start and resume, so the main screen has already read the log-in
		// intent when it is returned.
		return Robolectric.buildActivity(MainActivity.class, LoginActivityTest.logIn(id, pwd)).setup();
	}

	/** What a click on the screen's view starts. */
	static Intent click(Activity a, int id) {
		// getNextStartedActivity consumes the intent, so each call sees only what this click
		// started. It returns null if the click started nothing, and callers that read the
		// component would then fail.
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	static PersonalInfo open(MainActivity main) {
		Intent intent = click(main, R.id.userinfo_ll_main);
		// When a user is logged in, the user area leads to PersonalInfo; after log-out it leads to
		// LoginActivity instead (see assertLoggedOut).
		assertEquals(PersonalInfo.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PersonalInfo.class, intent).setup().get();
	}

	/** Confirms the log-out dialog of a screen; gives the main screen that it opens. */
	static MainActivity logOut(final Activity a, int button) {
		a.findViewById(button).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The main screen is started some time after the confirmation. peekNextStartedActivity
		// waits without consuming the intent, and the next line then takes it.
		TestSupport.waitFor("the main screen", () -> shadowOf(a).peekNextStartedActivity() != null);
		Intent intent = shadowOf(a).getNextStartedActivity();
		// The "logout" extra of "1" is what marks the new main screen as coming from a log-out.
		assertEquals("1", intent.getStringExtra("logout"));
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** After logging out the main screen shows nobody, and its user area asks for a log-in. */
	static void assertLoggedOut(MainActivity main) {
		assertEquals("点击登录", ((TextView) main.findViewById(R.id.name_tv_main)).getText().toString());
		assertEquals(LoginActivity.class.getName(), click(main, R.id.userinfo_ll_main).getComponent().getClassName());
	}

	private static Bitmap solid(int color) {
		// The bitmap is 120x120, so the pixel at (48, 48) that shows samples lies inside it.
		Bitmap b = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	private static void writeJpeg(File f, int color) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		// JPEG at quality 90 is lossy, which is why shows allows a difference of up to 40 per
		// channel instead of demanding exact colours.
		solid(color).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/**
	 * Chooses 相册 (0) or 拍照 (1) in the upload dialog and hands back the results as the platform does: the
	 * gallery's picked uri, or the camera's shot written to its EXTRA_OUTPUT file; then the crop's bitmap in "data".
	 */
	private static void pickAndCrop(PersonalInfo info, int item, File picture) throws Exception {
		info.findViewById(R.id.base_upload_picture).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
		IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		// Only the camera intent carries EXTRA_OUTPUT. For the camera the shot is written there;
		// for the gallery it is written to picture, whose uri becomes the picked result.
		Uri output = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeJpeg(output != null ? new File(output.getPath()) : picture, Color.BLUE);
		// The camera answers with no data intent because its shot is already in the output file.
		// The gallery answers with the picked file uri as data.
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK,
				output != null ? null : new Intent().setData(Uri.fromFile(picture)));
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop must be asked for the very image just produced: the camera's output uri, or the
		// picked file.
		assertEquals(output != null ? output : Uri.fromFile(picture), crop.intent.getData());
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", solid(Color.rgb(0, 160, 0))));
	}

	@Test
	public void showsTheStudentsPageAndOpensFeedback() {
		PersonalInfo info = open(loggedIn("20130101", "123456").get());
		String url = shadowOf((WebView) info.findViewById(R.id.base_info_wv)).getLastLoadedUrl();
		// The url carries the logged-in student's id as sid.
		assertEquals("http://xyt.campus.example/stuinfo2.php?sid=20130101", url);
		// The shadow WebView only records the url, so the page is fetched with HttpDownloader to
		// check its content.
		String page = HttpDownloader.download(url);
		assertTrue(page, page.contains("张晓明") && page.contains("建工1301"));
		assertEquals(FanKuiDetail.class.getName(), click(info, R.id.base_fankui_error).getComponent().getClassName());
	}

	private static boolean shows(ImageView photo, int color) {
		// A view with no bitmap yet, such as before the photo loads, counts as not showing the
		// colour.
		if (!(photo.getDrawable() instanceof BitmapDrawable)) {
			return false;
		}
		// For example, a shown pixel of (250, 140, 3) against orange (252, 139, 0) differs by 2, 1
		// and 3, so it counts as orange.
		int shown = ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(48, 48);
		return Math.abs(Color.red(shown) - Color.red(color)) < 40 && Math.abs(Color.green(shown) - Color.green(color)) < 40
				&& Math.abs(Color.blue(shown) - Color.blue(color)) < 40;
	}

	@Test
	public void replacedAvatarIsShownOnTheMainScreenOnReturn() throws Exception {
		ActivityController<MainActivity> main = loggedIn("20130101", "123456");
		final ImageView photo = (ImageView) main.get().findViewById(R.id.userphoto);
		// Before the upload, the main screen must show the student's earlier orange photo.
		TestSupport.waitFor("the earlier (orange) photo", () -> shows(photo, Color.rgb(252, 139, 0)));
		PersonalInfo info = open(main.get());
		// The main screen is paused and stopped, as when PersonalInfo covers it. The later restart
		// and resume are the return that must reload the avatar.
		main.pause().stop();
		// The upload runs in the background, so the test waits for the toast count to rise above
		// this baseline.
		int before = ShadowToast.shownToastCount();
		pickAndCrop(info, 0, new File(info.getCacheDir(), "gallery.jpg"));
		TestSupport.waitFor("the upload", () -> ShadowToast.shownToastCount() > before);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// A successful upload stores the server path userimg/<id>.jpg under xytuser_img in the
		// xytuserdata preferences.
		assertEquals("userimg/20130101.jpg", XytUtil.getShareData("xytuserdata", "xytuser_img", "", info));

		info.finish();
		// Back on the main screen, the photo must switch to the green crop that was just uploaded.
		main.restart().resume();
		TestSupport.waitFor("the uploaded (green) photo", () -> shows(photo, Color.rgb(0, 160, 0)));
	}

	/** The platform's media store as far as the camera intent asks it (scan_file): the shot keeps its file uri. */
	public static class MediaStand extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * The method name is ignored: for any call, a bundle holding the path's file uri as
		 * EXTRA_STREAM is returned.
		 */
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		/**
		 * The remaining operations answer nothing: null or 0.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void cameraShotThatCannotBeSentSaysSo() throws Exception {
		// Registering under MediaStore.AUTHORITY routes the camera branch's media store call to
		// MediaStand.
		Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);
		PersonalInfo info = open(loggedIn("20130101", "123456").get());
		int before = ShadowToast.shownToastCount();
		TestSupport.serverDown();
		try {
			// The camera intent supplies EXTRA_OUTPUT, so pickAndCrop never touches the null
			// picture file.
			pickAndCrop(info, 1, null);
			TestSupport.waitFor("the upload", () -> ShadowToast.shownToastCount() > before);
		} finally {
			TestSupport.serverUp();
		}
		// With the server down, the upload must report the network failure rather than success.
		assertEquals("由于网络原因，图片上传失败，请稍候重试", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Camera shots while the media store gives no path: each is written and sent anew. A picked picture that
	 * cannot be read (here: no uri) is cropped at 200x200, and a crop result without extras uploads nothing.
	 */
	@Test
	public void cameraShotsAreSentEachTimeAndUnreadablePicksAreNoCrash() throws Exception {
		Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);
		PersonalInfo info = open(loggedIn("20130102", "654321").get());
		// Two rounds show that a second shot is written and uploaded again, not skipped as a
		// repeat.
		for (int i = 0; i < 2; i++) {
			int before = ShadowToast.shownToastCount();
			pickAndCrop(info, 1, null);
			TestSupport.waitFor("the upload", () -> ShadowToast.shownToastCount() > before);
			assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		}
		info.findViewById(R.id.base_upload_picture).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		// A gallery result without a data uri cannot be read, yet it must still start a crop
		// rather than crash.
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		// That crop asks for a 200-pixel output height.
		assertEquals(200, crop.intent.getIntExtra("outputY", 0));
		int before = ShadowToast.shownToastCount();
		// A crop result with no "data" extra uploads nothing, so no toast appears and the count
		// stays the same.
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		assertEquals(before, ShadowToast.shownToastCount());
	}

	@Test
	public void logOutLeavesTheMainScreenWithoutAUser() {
		// Each helper consumes the previous one's screen: log in, open the info page, log out,
		// then check that the main screen shows no user.
		assertLoggedOut(logOut(open(loggedIn("20130101", "123456").get()), R.id.log_out));
	}

	/** 联系我们 after 注销 lists and files the visitor's feedback; logged in again, the student's. */
	@Test
	public void afterLogOutFeedbackIsTheVisitors() {
		// After log-out, the feedback list's first asker must be the visitor (游客), not the
		// student.
		MainActivity main = logOut(open(loggedIn("20130101", "123456").get()), R.id.log_out);
		FanKui fankui = Robolectric.buildActivity(FanKui.class, click(main, R.id.main_lianxiwomen)).setup().get();
		assertEquals("游客", firstAsker(fankui));

		final FanKuiDetail form = Robolectric.buildActivity(FanKuiDetail.class, click(fankui, R.id.detail_fankui)).setup().get();
		// nanoTime makes the message unique, so finding it in a list proves it came from this
		// submission.
		String message = "注销后的留言 #" + System.nanoTime();
		((EditText) form.findViewById(R.id.content_enter_fankuidetai)).setText(message);
		form.findViewById(R.id.submmit_fankuidetai).performClick();
		// The form finishes once the server has replied to the submission.
		TestSupport.waitFor("the reply", () -> form.isFinishing());
		// The message is filed under an empty uid, which is the visitor's list, and not under the
		// student's id.
		assertFalse(HttpDownloader.download("http://xyt.campus.example/fankuilist.php?uid=20130101").contains(message));
		assertTrue(HttpDownloader.download("http://xyt.campus.example/fankuilist.php?uid=").contains(message));

		// Logging in again makes the student the first asker once more.
		main = loggedIn("20130101", "123456").get();
		assertEquals("20130101", firstAsker(Robolectric.buildActivity(FanKui.class, click(main, R.id.main_lianxiwomen)).setup().get()));
	}

	private static String firstAsker(FanKui fankui) {
		final LinearLayout ll = (LinearLayout) fankui.findViewById(R.id.replay_display_ll_fankui);
		// Rows are added after the list loads, so the test waits for at least one before reading
		// the first row's asker id.
		TestSupport.waitFor("the feedback list", () -> ll.getChildCount() > 0);
		return ((TextView) ll.getChildAt(0).findViewById(R.id.ask_person_id_fankui_list)).getText().toString();
	}
}
