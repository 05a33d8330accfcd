/*
 * Drives the account screens in Robolectric against the replacement server and checks both what
 * the screens show and what the server then holds. The first group walks whole jobs: registration,
 * phone login, password reset, profile completion, and the WeChat, QQ and Weibo logins. The second
 * group pins the rules those jobs rest on. Screens are reached by clicking and following started
 * intents with the Screens helpers, and server state is read back through TestSupport.post and
 * profile(); each test makes fresh users with unseen phones and unique names.
 */
package cn.selretra.soundshowbar.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.TestSupport;
import cn.selretra.soundshowbar.biz.UserInfoBiz;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.utils.SecurityUtils;
import cn.selretra.soundshowbar.views.InputField;
import cn.selretra.soundshowbar.views.wheeltools.WheelView;
import cn.selretra.soundshowbar.wxapi.WXEntryActivity;
import stubserver.StubServer;

import static cn.selretra.soundshowbar.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in (phone, WeChat, QQ, Weibo), reset the password and complete the profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The Robolectric application, used as the Context for reading the stored session and
	 * preferences.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// The list of requests sent to WeChat is static, so it is emptied before each test to keep
		// one test's requests out of the next.
		WXAPIFactory.SENT_REQUESTS.clear();
	}

	/**
	 * Reaches the login screen as a user does, by tapping login on the option screen and taking
	 * the activity it started.
	 */
	private LoginActivity loginScreen() {
		LoginOptionActivity option = Robolectric.buildActivity(LoginOptionActivity.class).setup().get();
		click(option, R.id.login_option_login_btn);
		return next(LoginActivity.class);
	}

	/**
	 * Only types and clicks; callers wait for the outcome themselves with arrived, next or
	 * waitForToast.
	 */
	private static void logIn(LoginActivity login, String account, String password) {
		type(login, R.id.login_account_et, account);
		type(login, R.id.login_password_et, password);
		click(login, R.id.login_login_btn);
	}

	/**
	 * The JSON the QQ SDK hands back in Tencent.EXTRA_RESULT; the token is built from the openid,
	 * so two logins with one openid send the same token. expires_in 7776000 s is 90 days (7776000
	 * / 86400).
	 */
	private static String qqAnswer(String openid) {
		return "{\"access_token\":\"qq-token-" + openid + "\",\"openid\":\"" + openid + "\",\"expires_in\":7776000}";
	}

	// ---- jobs

	@Test
	public void theAgreementLinkOpensTheAgreementPage() throws IOException {
		LoginOptionActivity option = Robolectric.buildActivity(LoginOptionActivity.class).setup().get();
		click(option, R.id.login_option_selretra_protocol_tv);
		ProtocolActivity protocol = next(ProtocolActivity.class);
		assertTrue(loadedPage((WebView) protocol.findViewById(R.id.wv)).contains("<title>用户使用协议</title>"));
	}

	@Test
	public void registerWithPhoneCodeAndPasswordOpensProfileCompletion() {
		LoginOptionActivity option = Robolectric.buildActivity(LoginOptionActivity.class).setup().get();
		click(option, R.id.login_option_register_btn);
		RegisterActivity register = next(RegisterActivity.class);

		// A number unseen by the server, so the code request is not refused as already registered.
		String phone = TestSupport.newPhone();
		type(register, R.id.include_request_code_phone_num_et, phone);
		click(register, R.id.request_check_code_btn);
		waitForToast("已发送,请留意短信");

		// The code is taken from what the replacement server records for this phone.
		type(register, R.id.include_request_code_vericode_et, StubServer.smsCode(phone));
		click(register, R.id.include_request_code_next_btn);
		View passwordPart = register.findViewById(R.id.register_set_password_part);
		// The password part appears only after the server accepts the code, which comes back
		// asynchronously, hence the bounded wait.
		TestSupport.waitFor(() -> passwordPart.getVisibility() == View.VISIBLE);

		type(register, R.id.include_set_password_et, "secret1");
		type(register, R.id.include_set_password_agin_et, "secret1");
		click(register, R.id.include_set_password_next_btn);
		next(CompletePersonalInfoActivity.class);
		assertTrue(register.isFinishing());
		assertEquals(Long.parseLong(phone), profile(sessionToken()).get("phone").getAsLong());
		// Code 0 from a direct login shows the password was stored so that SecurityUtils.encrypt
		// of the same text matches it.
		assertEquals(0, TestSupport.post("/api/user/login.do", "account", phone, "password",
				SecurityUtils.encrypt("secret1")).get("code").getAsInt());
	}

	@Test
	public void loginWithPhoneAndPasswordEntersTheApp() {
		// A name is set, so login skips profile completion and goes to the guide; the nanoTime
		// suffix keeps the name apart from other users, as names must be unique.
		TestSupport.User user = TestSupport.newUser("登录者" + System.nanoTime() % 100000);
		LoginActivity login = loginScreen();
		logIn(login, user.phone, user.password);
		assertEquals(GuideActivity.class.getName(), arrived());
		assertEquals(user.uid, PreferencesUtils.getLastLoginUserId(app));
		assertEquals(user.name, profile(sessionToken()).get("username").getAsString());
	}

	@Test
	public void forgottenPasswordIsResetBySmsCodeAndTheNewOneLogsIn() {
		TestSupport.User user = TestSupport.newUser("忘记者" + System.nanoTime() % 100000);
		LoginActivity login = loginScreen();
		click(login, R.id.login_forget_password_tv);
		ForgetPasswordActivity forget = next(ForgetPasswordActivity.class);
		type(forget, R.id.include_request_code_phone_num_et, user.phone);
		click(forget, R.id.request_check_code_btn);
		waitForToast("已发送,请留意短信");
		type(forget, R.id.include_request_code_vericode_et, StubServer.smsCode(user.phone));
		click(forget, R.id.include_request_code_next_btn);
		View passwordPart = forget.findViewById(R.id.register_set_password_part);
		TestSupport.waitFor(() -> passwordPart.getVisibility() == View.VISIBLE);
		type(forget, R.id.include_set_password_et, "newpass9");
		type(forget, R.id.include_set_password_agin_et, "newpass9");
		click(forget, R.id.include_set_password_next_btn);
		// The reset screen closes itself once the server has taken the new password; the same
		// login screen is then reused.
		TestSupport.waitFor(forget::isFinishing);

		logIn(login, user.phone, "newpass9");
		assertEquals(GuideActivity.class.getName(), arrived());
	}

	@Test
	public void profileIsCompletedWithAlbumAvatarNameGenderAndBirthdayThenTheAppOpens() {
		offerApp(Intent.ACTION_PICK);
		// Another user takes this name first, so the later attempt to use it is refused.
		TestSupport.newUser("已有名字");
		// No name, so login leads to profile completion.
		TestSupport.User user = TestSupport.newUser(null);
		logIn(loginScreen(), user.phone, user.password);
		CompletePersonalInfoActivity complete = next(CompletePersonalInfoActivity.class);

		click(complete, R.id.commplete_next_step_btn);
		// The missing avatar is reported at once, with no wait, so this check happens on the
		// screen itself.
		assertEquals("请设置头像", ShadowToast.getTextOfLatestToast());
		click(complete, R.id.complete_avatar_iv);
		// The second dialog option is the album path; the two answers that follow are the picked
		// image and then the crop result carrying a 144x144 bitmap under "data".
		clickInDialog(R.id.btn_dialog_option2);
		answer(complete, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Bitmap cropped = Bitmap.createBitmap(144, 144, Bitmap.Config.ARGB_8888);
		answer(complete, new Intent().putExtra("data", cropped));
		// The avatar counts as uploaded once the locally stored own profile has one; the server's
		// profile must then hold it too.
		TestSupport.waitFor(() -> !TextUtils.isEmpty(new UserInfoBiz(app).getSelfInfoModelDB().getAvatar()));
		assertTrue(profile(user.token).has("avatar"));

		EditText name = (EditText) complete.findViewById(R.id.complete_user_name);
		name.setText("已有名字");
		click(complete, R.id.commplete_next_step_btn);
		// Uniqueness is decided by the server, so this refusal comes back asynchronously.
		waitForToast("用户名已存在,请输入其他用户名");
		name.setText("新来的" + user.uid);
		// Female is stored on the server as gender 2, checked at the end.
		click(complete, R.id.complete_gender_female_layout);

		click(complete, R.id.commplete_birtday_ll);
		Dialog picker = ShadowDialog.getLatestDialog();
		// Lets the dialog finish its pending main-looper work before its wheels are read.
		shadowOf(Looper.getMainLooper()).idle();
		WheelView year = (WheelView) picker.findViewById(R.id.year_part_wv);
		WheelView month = (WheelView) picker.findViewById(R.id.month_part_wv);
		WheelView day = (WheelView) picker.findViewById(R.id.day_part_wv);
		// The year wheel's index is the year minus one: 1990 sits at index 1989.
		assertEquals(1990 - 1, year.getCurrentItem());
		drag(year, 5);
		drag(month, 2);
		drag(day, -3);
		// Dragging the year wheel by 5 moved it back five years, 1990 to 1985, index 1984.
		assertEquals(1985 - 1, year.getCurrentItem());
		picker.findViewById(R.id.date_confirm_option).performClick();
		// The label shows the picked date as yyyy-MM-dd, the same string the server holds at the
		// end.
		assertEquals("1985-11-04", ((TextView) complete.findViewById(R.id.complete_birthday_label)).getText().toString());

		click(complete, R.id.commplete_next_step_btn);
		assertEquals(GuideActivity.class.getName(), arrived());
		JsonObject saved = profile(user.token);
		assertEquals("新来的" + user.uid, saved.get("username").getAsString());
		assertEquals(2, saved.get("gender").getAsInt());
		assertEquals("1985-11-04", saved.get("birthday").getAsString());
	}

	@Test
	public void weChatLoginOfAnUnknownAccountRegistersItFromUnRegister() {
		// Keeps the controller, not just the activity, so the screen can be paused and resumed
		// around the WeChat answer, as the declined case below does step by step.
		ActivityController<LoginOptionActivity> option = Robolectric.buildActivity(LoginOptionActivity.class).setup();
		click(option.get(), R.id.login_option_wechat_login_iv);
		// A fresh openid each run, so the server has never seen this WeChat account.
		weChatAnswers(option, "wx-new-" + TestSupport.newPhone());
		UnRegisterActivity unregistered = next(UnRegisterActivity.class);
		click(unregistered, R.id.enter_audio_visual_btn);
		assertEquals(MainActivity.class.getName(), arrived());
		String name = profile(sessionToken()).get("username").getAsString();
		// The account gets a name beginning with this prefix without the user typing one.
		assertTrue(name, name.startsWith("微信用户"));
	}

	@Test
	public void qqLoginOfAnUnknownAccountBindsItToAPhoneAccount() {
		TestSupport.User user = TestSupport.newUser("QQ绑定者" + System.nanoTime() % 100000);
		// The openid is tied to this phone, so it is unknown to the server until it is bound here.
		String openid = "qq-" + user.phone;
		LoginOptionActivity option = Robolectric.buildActivity(LoginOptionActivity.class).setup().get();
		click(option, R.id.tencent_option_login_iv);
		answer(option, new Intent().putExtra(Tencent.EXTRA_RESULT, qqAnswer(openid)));
		UnRegisterActivity unregistered = next(UnRegisterActivity.class);
		click(unregistered, R.id.enter_bind_account_btn);
		LoginActivity bind = next(LoginActivity.class);
		// Opened for binding, the login screen relabels its button.
		assertEquals("绑定", ((Button) bind.findViewById(R.id.login_login_btn)).getText().toString());
		logIn(bind, user.phone, user.password);
		assertEquals(GuideActivity.class.getName(), arrived());
		// thirdpart lists the bound login types: 2 for QQ here; WeChat shows as [1] below and
		// Weibo registers with logintype 3.
		assertEquals("[2]", profile(user.token).get("thirdpart").toString());

		// the bound QQ account now logs in by itself
		TestSupport.post("/api/user/logout.do", "token", sessionToken());
		// After the server-side logout, the same QQ answer now signs in directly as the phone
		// user.
		click(option, R.id.tencent_option_login_iv);
		answer(option, new Intent().putExtra(Tencent.EXTRA_RESULT, qqAnswer(openid)));
		assertEquals(GuideActivity.class.getName(), arrived());
		assertEquals(user.uid, PreferencesUtils.getLastLoginUserId(app));
	}

	@Test
	public void weiboLoginOfAKnownAccountEntersTheApp() {
		String uid = "wb-" + TestSupport.newPhone();
		// The Weibo account is created on the server first, so the app's answer finds a known
		// account.
		TestSupport.post("/api/user/thirdpartregister.do", "logintype", "3", "access_token", "wb-token", "openid", uid);
		LoginOptionActivity option = Robolectric.buildActivity(LoginOptionActivity.class).setup().get();
		click(option, R.id.sina_option_login_iv);
		// The Weibo answer carries its token and uid as plain intent extras.
		answer(option, new Intent().putExtra("access_token", "wb-token").putExtra("uid", uid));
		assertEquals(GuideActivity.class.getName(), arrived());
		String name = profile(sessionToken()).get("username").getAsString();
		assertTrue(name, name.startsWith("微博用户"));
	}

	// ---- rules the jobs rest on

	@Test
	public void smsCodeStepShowsTheServersRefusalsAndCountsDownSixtySeconds() {
		TestSupport.User taken = TestSupport.newUser("占用者" + System.nanoTime() % 100000);
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		Button request = (Button) register.findViewById(R.id.request_check_code_btn);
		type(register, R.id.include_request_code_phone_num_et, taken.phone);
		click(register, R.id.request_check_code_btn);
		waitForToast("手机号已注册");
		// A refused request leaves the button usable, with no countdown started.
		assertTrue(request.isEnabled());

		String phone = TestSupport.newPhone();
		type(register, R.id.include_request_code_phone_num_et, phone);
		click(register, R.id.request_check_code_btn);
		waitForToast("已发送,请留意短信");
		assertFalse(request.isEnabled());
		assertEquals("60s后获取验证码", request.getText().toString());
		// 30 of the 60 seconds pass, so the label shows 30 left.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("30s后获取验证码", request.getText().toString());
		// 31 more seconds, 61 in total, pass the 60-second end, so the button is enabled and its
		// label reset.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertTrue(request.isEnabled());
		assertEquals("获取验证码", request.getText().toString());

		// Picks a code that surely differs from the real one.
		String wrong = StubServer.smsCode(phone).equals("000000") ? "111111" : "000000";
		type(register, R.id.include_request_code_vericode_et, wrong);
		click(register, R.id.include_request_code_next_btn);
		waitForToast("验证码错误,请重新输入");
		// A wrong code clears the field and keeps the password part hidden.
		assertEquals("", ((InputField) register.findViewById(R.id.include_request_code_vericode_et)).getText());
		assertEquals(View.GONE, register.findViewById(R.id.register_set_password_part).getVisibility());
	}

	@Test
	public void passwordStepSendsTheRandcodeOnlyForTwoEqualPasswordsOfSixOrMore() {
		String phone = TestSupport.newPhone();
		ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
		RegisterActivity register = controller.get();
		type(register, R.id.include_request_code_phone_num_et, phone);
		click(register, R.id.request_check_code_btn);
		waitForToast("已发送,请留意短信");
		type(register, R.id.include_request_code_vericode_et, StubServer.smsCode(phone));
		click(register, R.id.include_request_code_next_btn);
		TestSupport.waitFor(() -> register.findViewById(R.id.register_set_password_part).getVisibility() == View.VISIBLE);

		// Five characters are rejected at once, with no wait; six or more pass this check.
		type(register, R.id.include_set_password_et, "abc12");
		type(register, R.id.include_set_password_agin_et, "abc12");
		click(register, R.id.include_set_password_next_btn);
		assertEquals("请输入6位以上的密码", ShadowToast.getTextOfLatestToast());
		type(register, R.id.include_set_password_et, "abc123");
		type(register, R.id.include_set_password_agin_et, "abc124");
		click(register, R.id.include_set_password_next_btn);
		assertEquals("密码与确认密码不一致", ShadowToast.getTextOfLatestToast());
		// The phone still cannot log in (code 10007), so neither invalid attempt registered the
		// account.
		assertEquals(10007, TestSupport.post("/api/user/login.do", "account", phone, "password",
				SecurityUtils.encrypt("abc123")).get("code").getAsInt());

		// the action bar's back returns to the code step
		register.findViewById(R.id.common_header_leftview_container).performClick();
		assertEquals(View.VISIBLE, register.findViewById(R.id.register_request_vericode_part).getVisibility());
		// The screen stays open: back only switched parts.
		assertFalse(register.isFinishing());
	}

	@Test
	public void loginRoutesByTheServersAnswer() {
		TestSupport.User nameless = TestSupport.newUser(null);
		LoginActivity login = loginScreen();
		logIn(login, nameless.phone, "wrong-password");
		waitForToast("账号或密码错误");
		assertFalse(login.isFinishing());
		// A failed login starts no activity at all.
		assertNull(shadowOf(app).peekNextStartedActivity());

		logIn(login, nameless.phone, nameless.password);
		assertEquals(CompletePersonalInfoActivity.class.getName(), arrived());

		// An account the replacement server knows as a forum account goes through the forum
		// confirmation screen.
		logIn(login, "forum_user", "forum123");
		AccreditationForumActivity forum = next(AccreditationForumActivity.class);
		click(forum, R.id.confirm_login_btn);
		assertEquals(MainActivity.class.getName(), arrived());
		assertEquals("论坛老友", profile(sessionToken()).get("username").getAsString());
	}

	@Test
	public void completingLaterAsksFirstThenLogsOut() {
		TestSupport.User user = TestSupport.newUser(null);
		logIn(loginScreen(), user.phone, user.password);
		ActivityController<CompletePersonalInfoActivity> controller = nextController(CompletePersonalInfoActivity.class);
		CompletePersonalInfoActivity complete = controller.get();
		// Back is sent as a key down and up pair, as a device delivers it.
		complete.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		complete.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(complete.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(PreferencesUtils.getLastLoginUserId(app) > 0);

		clickInDialog(R.id.btn_reminder_comfirm);
		assertTrue(complete.isFinishing());
		// Confirming logs out: the stored user id falls back to -1 and the stored token is
		// removed.
		assertEquals(-1, PreferencesUtils.getLastLoginUserId(app));
		assertNull(PreferencesUtils.getString(app, "last_login_user_token"));
	}

	@Test
	public void weChatAnswersReachTheScreenThatAskedWhateverWasLeftInCode() {
		// a share result left as an int does not trouble the login screens
		PreferencesUtils.putInt(app, "code", 0);
		ActivityController<LoginOptionActivity> option = Robolectric.buildActivity(LoginOptionActivity.class).setup();
		// Building the option screen leaves the int under "code" as it was.
		assertEquals(0, PreferencesUtils.getInt(app, "code"));

		// the user declines in WeChat: nothing is asked of the server
		click(option.get(), R.id.login_option_wechat_login_iv);
		// The asking screen is paused while WXEntryActivity runs and resumed afterward, as when
		// WeChat comes to the front and returns.
		option.pause();
		// A SendAuth answer with errCode -4; WXEntryActivity stores nothing for a failed login, so
		// the resumed screen has no new code to use.
		Robolectric.buildActivity(WXEntryActivity.class, new Intent()
				.putExtra(ConstantsAPI.EXTRA_COMMAND_TYPE, ConstantsAPI.COMMAND_SENDAUTH)
				.putExtra(ConstantsAPI.EXTRA_ERR_CODE, -4)).setup();
		option.resume();
		shadowOf(Looper.getMainLooper()).idle();
		// No waiting dialog is showing and no access token is stored.
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertNull(PreferencesUtils.getString(app, "access_token"));

		// an unknown WeChat account from the login, register and reset screens goes to UnRegister as a WeChat account
		Class<?>[] screens = { LoginActivity.class, RegisterActivity.class, ForgetPasswordActivity.class };
		// Each screen has its own WeChat icon, in the same order as the screens above.
		int[] icons = { R.id.register_part_iv, R.id.register_option_wechat_login_iv, R.id.register_option_wechat_login_iv };
		for (int i = 0; i < screens.length; i++) {
			ActivityController<?> screen = Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class)).setup();
			click(screen.get(), icons[i]);
			// A new openid for each screen, so each one reaches UnRegister as an unknown account.
			weChatAnswers(screen, "wx-" + i + "-" + TestSupport.newPhone());
			UnRegisterActivity unregistered = next(UnRegisterActivity.class);
			click(unregistered, R.id.enter_audio_visual_btn);
			assertEquals(MainActivity.class.getName(), arrived());
			assertEquals("[1]", profile(sessionToken()).get("thirdpart").toString());
		}
	}

	@Test
	public void qqAndWeiboFailuresShowLoginFailedAndCancelsDoNothing() {
		LoginOptionActivity option = Robolectric.buildActivity(LoginOptionActivity.class).setup().get();
		click(option, R.id.tencent_option_login_iv);
		// An error code from QQ is a failure and shows the failure toast.
		answer(option, new Intent().putExtra(Tencent.EXTRA_ERROR_CODE, -6));
		waitForToast("登录失败");

		// Clears earlier toasts so the next check sees only what the cancels produce.
		ShadowToast.reset();
		click(option, R.id.sina_option_login_iv);
		// A null answer is a cancel, for Weibo and then QQ.
		answer(option, null);
		click(option, R.id.tencent_option_login_iv);
		answer(option, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).peekNextStartedActivity());

		click(option, R.id.sina_option_login_iv);
		// A Weibo answer carrying "error" is a failure, as QQ's error code is.
		answer(option, new Intent().putExtra("error", "denied"));
		waitForToast("登录失败");
	}
}
