/*
 * Exercises the settings screen and the screens it opens: phone binding and change, name and
 * avatar, third-party binding, cache, update download, about, feedback and logout. Each test makes
 * its own account on the stub server through TestSupport, stores its session, and drives the
 * screens with the statically imported Screens helpers, which also play the camera, album, WeChat,
 * QQ and Weibo apps. Results are checked both on screen and on the server through profile(token).
 * The last group checks that when the server has ended a session, every listed screen returns to
 * the login choice and clears the stored session.
 */
package cn.selretra.soundshowbar.activity;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.TestSupport;
import cn.selretra.soundshowbar.constants.Configs;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.utils.StringUtils;
import cn.selretra.soundshowbar.views.wheeltools.WheelView;
import stubserver.StubServer;

import static cn.selretra.soundshowbar.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The application is used for sessions, preferences, intents and system services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// The list is static, so without this step the requests sent by earlier tests in the same
		// process would remain; weChatAnswers reads the last entry.
		WXAPIFactory.SENT_REQUESTS.clear();
	}

	/** Opens the settings as the person tab does, and waits for the profile from the server. */
	private UserSettingActivity settings(TestSupport.User user) {
		return settingsController(user).get();
	}

	private ActivityController<UserSettingActivity> settingsController(TestSupport.User user) {
		// The session is stored before the screen is built, since the screen asks for the profile
		// while it opens.
		TestSupport.signIn(app, user);
		return openSettings(user.name);
	}

	private ActivityController<UserSettingActivity> openSettings(String userName) {
		ActivityController<UserSettingActivity> controller = Robolectric.buildActivity(UserSettingActivity.class,
				new Intent(app, UserSettingActivity.class)).setup();
		TextView name = (TextView) controller.get().findViewById(R.id.user_name);
		// A null name makes the wait pass at once, so the screen is returned without waiting for a
		// name from the profile.
		TestSupport.waitFor(() -> userName == null || userName.equals(name.getText().toString()));
		// Runs what is still queued on the main looper after the name has arrived, so the other
		// rows are filled before the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private static String text(UserSettingActivity s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	/** A phone number as the settings' phone row shows it. */
	private static String masked(String phone) {
		// Keeps the first three and the last four digits of an eleven-digit number, so 12345678901
		// shows as 123****8901.
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	private static int imageOf(UserSettingActivity s, int id) {
		// Reads which drawable resource the image was set from, which is how bound and unbound
		// icons are told apart.
		return shadowOf(((ImageView) s.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The first step of a phone change: the code sent to the current phone; returns the new number's field. */
	private static View checkCurrentPhone(ChangePhoneActivity change, String phone) {
		// The toast marks the server's answer to the code request, and only after it is the code
		// that StubServer holds for this phone typed in.
		click(change, R.id.request_validate_phone_code_btn);
		waitForToast("已发送,请留意短信");
		type(change, R.id.include_validate_vericode_et, StubServer.smsCode(phone));
		click(change, R.id.include_validate_phone_code_next_btn);
		View newPhoneField = change.findViewById(R.id.validate_change_phone_et);
		// The new-number field becomes visible only once the first step is accepted.
		TestSupport.waitFor(() -> newPhoneField.getVisibility() == View.VISIBLE);
		return newPhoneField;
	}

	// ---- jobs

	@Test
	public void settingsOpenFromThePersonTabAndShowTheProfileFromTheServer() {
		TestSupport.User user = TestSupport.newUser("设置者" + System.nanoTime() % 100000);
		// Gender 2 is expected to show as 女, and binding logintype 2 is what turns only the QQ
		// icon to its bound image below.
		TestSupport.post("/api/user/setuserinfo.do", "token", user.token, "gender", "2", "birthday", "1992-03-04");
		TestSupport.post("/api/user/thirdpartbind.do", "token", user.token, "logintype", "2", "access_token", "t",
				"openid", "qq-" + user.phone);
		TestSupport.signIn(app, user);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_person).performClick();
		// The tab's views are laid in before the settings entry on it is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.person_setting_enter).performClick();
		UserSettingActivity s = next(UserSettingActivity.class);
		TestSupport.waitFor(() -> user.name.equals(text(s, R.id.user_name)));

		assertEquals("酷ID：" + (800000 + user.uid), text(s, R.id.user_coolid));
		assertEquals("女", text(s, R.id.user_gender_tv));
		assertEquals("1992-03-04", text(s, R.id.user_birth_tv));
		assertEquals(masked(user.phone), text(s, R.id.user_phone_tv));
		assertEquals(R.drawable.wx_unbind, imageOf(s, R.id.user_wx_bind_image));
		assertEquals(R.drawable.tencent_bind, imageOf(s, R.id.user_tencent_bind_image));
		assertEquals(R.drawable.weibo_unbind, imageOf(s, R.id.user_weibo_bind_image));
	}

	@Test
	public void genderAndBirthdayAreChanged() {
		TestSupport.User user = TestSupport.newUser("改生日" + System.nanoTime() % 100000);
		UserSettingActivity s = settings(user);
		click(s, R.id.user_gender_layout);
		clickInDialog(R.id.btn_dialog_option2);
		// waitWithClock advances the main looper's clock, because the new gender is handed to the
		// row after a delay.
		waitWithClock(() -> "女".equals(text(s, R.id.user_gender_tv)));

		click(s, R.id.user_birth_layout);
		Dialog picker = ShadowDialog.getLatestDialog();
		// The dialog is laid out first, because drag reads the wheel's width and height.
		shadowOf(Looper.getMainLooper()).idle();
		// Negative row counts move the wheels toward later items: three rows on the year and nine
		// on the day.
		drag((WheelView) picker.findViewById(R.id.year_part_wv), -3);
		drag((WheelView) picker.findViewById(R.id.day_part_wv), -9);
		picker.findViewById(R.id.date_confirm_option).performClick();
		// The row shows the date as soon as the dialog is confirmed, while saving it to the server
		// happens later, hence the wait below.
		assertEquals("1993-01-10", text(s, R.id.user_birth_tv));
		TestSupport.waitFor(() -> profile(user.token).has("birthday") && "1993-01-10".equals(profile(user.token).get("birthday").getAsString()));
		assertEquals(2, profile(user.token).get("gender").getAsInt());
	}

	@Test
	public void nameAndAvatarAreChangedOnTheirOwnScreen() {
		// Without a resolving app, the album choice would have nothing to start.
		offerApp(Intent.ACTION_PICK);
		TestSupport.User user = TestSupport.newUser("旧名字" + System.nanoTime() % 100000);
		ActivityController<UserSettingActivity> controller = settingsController(user);
		click(controller.get(), R.id.user_avatar_layout);
		UserNameSettingActivity edit = next(UserNameSettingActivity.class);
		EditText name = (EditText) edit.findViewById(R.id.user_name_edit);
		assertEquals(user.name, name.getText().toString());

		click(edit, R.id.user_avatar_layout);
		clickInDialog(R.id.btn_dialog_option2);
		// The album answers with a picked image; the screen then starts another activity for a
		// result, and that one is answered with a 144 by 144 bitmap in the "data" extra.
		answer(edit, new Intent().setData(Uri.parse("content://media/external/images/media/3")));
		answer(edit, new Intent().putExtra("data", Bitmap.createBitmap(144, 144, Bitmap.Config.ARGB_8888)));
		String newName = "新名字" + user.uid;
		name.setText(newName);
		click(edit, R.id.user_name_change_confirm);
		// The name screen finishes after the save, so the server's profile is read only then.
		TestSupport.waitFor(edit::isFinishing);
		JsonObject saved = profile(user.token);
		assertEquals(newName, saved.get("username").getAsString());
		assertTrue(saved.has("avatar"));

		// Pausing and resuming is what returning from the name screen does to the settings; the
		// new name is checked after that.
		controller.pause().resume();
		assertEquals(newName, ((TextView) controller.get().findViewById(R.id.user_name)).getText().toString());
	}

	@Test
	public void aPhoneIsBoundToAnAccountWithoutOne() {
		String openid = "qq-" + TestSupport.newPhone();
		// The account is registered through QQ alone, so it has no phone to show.
		JsonObject session = TestSupport.post("/api/user/thirdpartregister.do", "logintype", "2", "access_token", "t",
				"openid", openid).getAsJsonObject("data");
		String token = session.get("token").getAsString();
		// Signs in without TestSupport.signIn: the token goes into preferences passed through
		// StringUtils.reversal, with the user id stored beside it.
		PreferencesUtils.setLastLoginToken(app, StringUtils.reversal(token));
		PreferencesUtils.setLastLoginUserId(app, session.get("uid").getAsLong());
		ActivityController<UserSettingActivity> controller = openSettings("QQ用户" + session.get("uid").getAsLong());
		UserSettingActivity s = controller.get();
		TestSupport.waitFor(() -> "未绑定手机号".equals(text(s, R.id.user_phone_tv)));

		click(s, R.id.user_phone_layout);
		BindPhoneActivity bind = next(BindPhoneActivity.class);
		String phone = TestSupport.newPhone();
		type(bind, R.id.include_request_code_phone_num_et, phone);
		click(bind, R.id.request_check_code_btn);
		waitForToast("已发送,请留意短信");
		type(bind, R.id.include_request_code_vericode_et, StubServer.smsCode(phone));
		click(bind, R.id.include_request_code_next_btn);
		TestSupport.waitFor(bind::isFinishing);
		// The server keeps the phone as a number, so it is compared as a long.
		assertEquals(Long.parseLong(phone), profile(token).get("phone").getAsLong());

		// back on the settings, the row shows the phone now bound and opens the change screen
		controller.pause().resume();
		TestSupport.waitFor(() -> masked(phone).equals(text(s, R.id.user_phone_tv)));
		click(s, R.id.user_phone_layout);
		assertEquals(phone, ((TextView) next(ChangePhoneActivity.class).findViewById(R.id.validate_current_phone_tv)).getText().toString());
	}

	@Test
	public void thePhoneIsChangedInTwoSteps() {
		TestSupport.User user = TestSupport.newUser("换手机" + System.nanoTime() % 100000);
		ActivityController<UserSettingActivity> controller = settingsController(user);
		UserSettingActivity s = controller.get();
		click(s, R.id.user_phone_layout);
		ChangePhoneActivity change = next(ChangePhoneActivity.class);
		assertEquals(user.phone, ((TextView) change.findViewById(R.id.validate_current_phone_tv)).getText().toString());
		checkCurrentPhone(change, user.phone);

		String phone = TestSupport.newPhone();
		type(change, R.id.validate_change_phone_et, phone);
		// The first step left a toast with the same text, so the toasts are reset to make
		// waitForToast wait for the answer to the second request.
		ShadowToast.reset();
		click(change, R.id.request_validate_phone_code_btn);
		waitForToast("已发送,请留意短信");
		type(change, R.id.include_validate_vericode_et, StubServer.smsCode(phone));
		click(change, R.id.include_validate_phone_code_next_btn);
		TestSupport.waitFor(change::isFinishing);
		assertEquals(Long.parseLong(phone), profile(user.token).get("phone").getAsLong());
		controller.pause().resume();
		TestSupport.waitFor(() -> masked(phone).equals(text(s, R.id.user_phone_tv)));
	}

	@Test
	public void weChatQqAndWeiboAreBoundToTheAccount() {
		TestSupport.User user = TestSupport.newUser("绑三方" + System.nanoTime() % 100000);
		ActivityController<UserSettingActivity> controller = settingsController(user);
		UserSettingActivity s = controller.get();

		click(s, R.id.user_wx_bind_image);
		// The auth code includes the phone, so each test's WeChat binding is distinct.
		weChatAnswers(controller, "wx-bind-" + user.phone);
		TestSupport.waitFor(() -> imageOf(s, R.id.user_wx_bind_image) == R.drawable.wx_bind);
		click(s, R.id.user_tencent_bind_image);
		answer(s, new Intent().putExtra(Tencent.EXTRA_RESULT,
				"{\"access_token\":\"qq-t\",\"openid\":\"qq-" + user.phone + "\",\"expires_in\":1}"));
		TestSupport.waitFor(() -> imageOf(s, R.id.user_tencent_bind_image) == R.drawable.tencent_bind);
		click(s, R.id.user_weibo_bind_image);
		answer(s, new Intent().putExtra("access_token", "wb-t").putExtra("uid", "wb-" + user.phone));
		TestSupport.waitFor(() -> imageOf(s, R.id.user_weibo_bind_image) == R.drawable.weibo_bind);
		// After WeChat, QQ and Weibo, in that order, the server lists the bindings as 1, 2 and 3.
		assertEquals("[1,2,3]", profile(user.token).get("thirdpart").toString());
	}

	@Test
	public void theCacheSizeIsShownAndTheCacheEmptied() throws IOException {
		File cache = new File(Configs.Dir.UGC_VOICE_DIR, "clip.amr");
		cache.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cache)) {
			// 3 MiB of zeros in the voice folder is expected to show as "3 M".
			out.write(new byte[3 * 1024 * 1024]);
		}
		UserSettingActivity s = settings(TestSupport.newUser(null));
		assertEquals("3 M", text(s, R.id.user_cache_size));
		click(s, R.id.user_clear_cache_layout);
		clickInDialog(R.id.btn_dialog_option1);
		// After the clear, the size row shows 0Kb and the file is gone.
		assertEquals("0Kb", text(s, R.id.user_cache_size));
		assertFalse(cache.exists());
	}

	@Test
	@Config(shadows = { DeviceDownloads.Manager.class, DeviceDownloads.Request.class })
	public void aNewerVersionIsDownloadedAndOfferedForInstall() {
		UserSettingActivity s = settings(TestSupport.newUser(null));
		View newIcon = s.findViewById(R.id.app_newest_version_iv);
		// The marker appears once the version check has answered with a newer version.
		TestSupport.waitFor(() -> newIcon.getVisibility() == View.VISIBLE);
		click(s, R.id.app_version_layout);
		assertEquals("1. 录音更清晰\n2. 修复已知问题",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.prompt_contents_tv)).getText().toString());
		clickInDialog(R.id.btn_reminder_comfirm);

		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		long id;
		// A query with no filter returns every download; the first row must be the new version's
		// file.
		try (Cursor c = downloads.query(new DownloadManager.Query())) {
			assertTrue(c.moveToFirst());
			assertEquals("http://ugc.host.example/files/app-1.1.apk", c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)));
			id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
		}
		// Plays the DownloadManager finishing the download with this id.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// Runs the receiver, which starts the install screen.
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The path is also the assertion's message, so a failure shows where the file went.
		assertTrue(install.getData().getPath(), install.getData().getPath().endsWith("SoundShowBar/Apk/SoundShowBar.apk"));
	}

	@Test
	public void aboutOpensTheBbsPage() throws IOException {
		UserSettingActivity s = settings(TestSupport.newUser(null));
		click(s, R.id.user_about_us_layout);
		AboutUsActivity about = next(AboutUsActivity.class);
		click(about, R.id.enter_bbs_layout);
		EnterBbsActivity bbs = next(EnterBbsActivity.class);
		// The web view is the first child of the content view, with no layout id to find it by.
		WebView page = (WebView) ((ViewGroup) bbs.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://m.vendor.example/portal.php?mod=list&catid=7&mobile=2", shadowOf(page).getLastLoadedUrl());
		// loadedPage fetches the URL the view loaded, so this checks what the stub server serves
		// there.
		assertTrue(loadedPage(page).contains("<title>论坛</title>"));
	}

	@Test
	public void feedbackIsSentWithAPhoto() {
		offerApp(MediaStore.ACTION_IMAGE_CAPTURE);
		UserSettingActivity s = settings(TestSupport.newUser(null));
		click(s, R.id.user_feedback_layout);
		FeedBackActivity feedback = next(FeedBackActivity.class);
		// Sending with neither text nor photo only shows a toast.
		click(feedback, R.id.feedback_send_btn);
		waitForToast("请添加内容");
		click(feedback, R.id.feedback_image);
		// The first option takes a photo; the camera offered above answers with a 64 by 48 bitmap.
		clickInDialog(R.id.btn_dialog_option1);
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		answer(feedback, new Intent().putExtra("data", photo));
		assertEquals(View.VISIBLE, feedback.findViewById(R.id.feedback_cancel_image).getVisibility());
		((EditText) feedback.findViewById(R.id.feed_back_text_msg_edit)).setText("录音按钮太小了");
		click(feedback, R.id.feedback_send_btn);
		TestSupport.waitFor(feedback::isFinishing);
	}

	@Test
	public void logoutEndsTheSessionAndOpensTheLoginChoice() {
		TestSupport.User user = TestSupport.newUser(null);
		UserSettingActivity s = settings(user);
		click(s, R.id.user_login_out);
		clickInDialog(R.id.btn_reminder_comfirm);
		assertEquals(LoginOptionActivity.class.getName(), arrived());
		assertNull(PreferencesUtils.getString(app, "last_login_user_token"));
		// The server answers 10002 for the old token, so logging out ended the session there as
		// well as on the device.
		assertEquals(10002, TestSupport.post("/api/user/getuserinfo.do", "token", user.token).get("code").getAsInt());
	}

	// ---- rules the jobs rest on

	@Test
	public void anExpiredTokenOnAnyOfTheseScreensEndsTheSessionAndOpensTheLoginChoice() {
		// UserNameSettingActivity, opened from the settings while the session was good: a new name
		TestSupport.User user = TestSupport.newUser("将过期" + System.nanoTime() % 100000);
		UserSettingActivity s = settings(user);
		click(s, R.id.user_avatar_layout);
		UserNameSettingActivity name = next(UserNameSettingActivity.class);
		// The session is ended on the server while the name screen is open, so the next request
		// from that screen is the first to meet the ended session.
		TestSupport.post("/api/user/logout.do", "token", user.token);
		((EditText) name.findViewById(R.id.user_name_edit)).setText("过期" + user.uid);
		click(name, R.id.user_name_change_confirm);
		assertSessionEnded();

		// UserSettingActivity: the profile it asks for on opening
		TestSupport.signIn(app, user);
		// Setup alone triggers the profile request the screen sends on opening.
		Robolectric.buildActivity(UserSettingActivity.class).setup();
		assertSessionEnded();

		// BindPhoneActivity: the binding
		TestSupport.signIn(app, user);
		// Each part signs in again, because the previous part cleared the stored session.
		BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
		type(bind, R.id.include_request_code_phone_num_et, TestSupport.newPhone());
		type(bind, R.id.include_request_code_vericode_et, "123456");
		click(bind, R.id.include_request_code_next_btn);
		assertSessionEnded();

		// FeedBackActivity: the sending
		TestSupport.signIn(app, user);
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		((EditText) feedback.findViewById(R.id.feed_back_text_msg_edit)).setText("过期");
		click(feedback, R.id.feedback_send_btn);
		assertSessionEnded();

		// CompletePersonalInfoActivity: the profile
		TestSupport.signIn(app, user);
		CompletePersonalInfoActivity complete = Robolectric.buildActivity(CompletePersonalInfoActivity.class).setup().get();
		((EditText) complete.findViewById(R.id.complete_user_name)).setText("过期");
		click(complete, R.id.commplete_next_step_btn);
		assertSessionEnded();

		// AccreditationForumActivity: the forum authorisation
		TestSupport.signIn(app, user);
		AccreditationForumActivity forum = Robolectric.buildActivity(AccreditationForumActivity.class).setup().get();
		click(forum, R.id.confirm_login_btn);
		assertSessionEnded();
	}

	/**
	 * An ended session leaves no stored token and a user id of -1, with the login choice as the
	 * next screen.
	 */
	private void assertSessionEnded() {
		assertEquals(LoginOptionActivity.class.getName(), arrived());
		assertNull(PreferencesUtils.getString(app, "last_login_user_token"));
		assertEquals(-1, PreferencesUtils.getLastLoginUserId(app));
	}

	@Test
	public void backInTheSecondPhoneStepReturnsToTheFirst() {
		TestSupport.User user = TestSupport.newUser(null);
		TestSupport.signIn(app, user);
		ChangePhoneActivity change = Robolectric.buildActivity(ChangePhoneActivity.class,
				new Intent(app, ChangePhoneActivity.class).putExtra("phone", user.phone)).setup().get();
		View newPhoneField = checkCurrentPhone(change, user.phone);

		// A key press needs both the down and the up event; the first back only hides the second
		// step, and the second back finishes the screen.
		change.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		change.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(change.isFinishing());
		assertEquals(View.GONE, newPhoneField.getVisibility());
		change.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		change.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(change.isFinishing());
	}
}
