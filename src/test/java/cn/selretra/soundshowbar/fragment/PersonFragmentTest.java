/*
 * Robolectric tests of the Me tab in MainActivity. Each test signs a user in with Browse.start,
 * clicks the person tab and finds the PersonFragment view. The first test checks the profile
 * texts, the switch between the posts and likes lists, and the activities that the fans, follow
 * and setting entries start. The second test drives the avatar and background changes through the
 * option dialog, the pick or camera result and the crop result. It then polls the server profile
 * and the local user database until both hold the uploaded image. device() runs before each test
 * so that camera and pick intents resolve.
 */
package cn.selretra.soundshowbar.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.TestSupport;
import cn.selretra.soundshowbar.TestSupport.User;
import cn.selretra.soundshowbar.activity.MainActivity;
import cn.selretra.soundshowbar.activity.UserFansActivity;
import cn.selretra.soundshowbar.activity.UserFollowActivity;
import cn.selretra.soundshowbar.activity.UserSettingActivity;
import cn.selretra.soundshowbar.biz.UserInfoBiz;
import cn.selretra.soundshowbar.constants.Configs;
import cn.selretra.soundshowbar.db.model.UGCInfoModel;
import cn.selretra.soundshowbar.db.model.UserInfoModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonFragmentTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Set by meTab; nextStarted and both tests read it afterwards, so meTab must run first.
	 */
	private MainActivity main;

	/** The device: a mounted card, its media store, a camera and a gallery. */
	@Before
	public void device() {
		// Runs before every test, so the image flows always see external storage as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers the test media store provider under MediaStore.AUTHORITY, so content URIs
		// under that authority, such as the picked image URI, resolve.
		Robolectric.buildContentProvider(TestSupport.MediaStore.class).create(MediaStore.AUTHORITY);
		// Robolectric's package manager resolves no activity for an intent until one is added, so
		// one ResolveInfo is registered for each action; the capture action, for example, gets the
		// package "device." plus that action.
		for (String action : new String[] { MediaStore.ACTION_IMAGE_CAPTURE, Intent.ACTION_PICK }) {
			ResolveInfo app = new ResolveInfo();
			app.activityInfo = new ActivityInfo();
			app.activityInfo.packageName = "device." + action;
			app.activityInfo.name = "device." + action + ".Activity";
			shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(action), app);
		}
	}

	/** Signs in, opens the Me tab and returns its content view. */
	private View meTab(User me) {
		main = Browse.start(me).get();
		main.findViewById(R.id.main_tab_person).performClick();
		// Idling the main looper lets the tab switch's fragment transaction and view creation
		// finish before the fragments are searched.
		shadowOf(Looper.getMainLooper()).idle();
		// The first PersonFragment in the framework fragment manager is taken; support-library
		// fragments are not in this list.
		for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
			if (f instanceof PersonFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no Me tab");
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String left(ListView list) {
		// Reads adapter position 1, not 0, so the first post of whichever list is selected is
		// expected at position 1.
		return ((UGCInfoModel) list.getAdapter().getItem(1)).getTitle();
	}

	private String nextStarted() {
		// getNextStartedActivity removes the intent it returns, so successive calls walk through
		// the started activities in order.
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void meTabShowsMyProfilePostsLikesAndEntries() {
		User me = TestSupport.user("我自己");
		TestSupport.newPost(me, "我的歌");
		User friend = TestSupport.user("朋友");
		long liked = TestSupport.newPost(friend, "朋友的歌");
		// Me likes the friend's post and the friend follows me, so the tab should show one fan and
		// zero follows.
		TestSupport.post("/api/user_like.do", "token", me.token, "ugcid", String.valueOf(liked), "action", "1");
		TestSupport.post("/api/user_follow.do", "token", friend.token, "uid", String.valueOf(me.uid), "action", "1");

		View tab = meTab(me);
		ListView list = (ListView) tab.findViewById(R.id.list_view);
		// Polls until the profile has loaded, and only then asserts the name, ID and follow count.
		TestSupport.waitFor(() -> text(tab, R.id.person_fans_num_tv).equals("粉丝 1"));
		assertEquals(me.name, text(tab, R.id.person_user_name));
		// The shown ID is the uid plus 800000; for example, uid 5 is expected as 800005.
		assertEquals("酷ID：" + (800000 + me.uid), text(tab, R.id.person_user_coolid));
		assertEquals("关注 0", text(tab, R.id.person_focus_num_tv));
		// Waits for three adapter items with my own post at position 1, before the likes list is
		// chosen.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 3 && "我的歌".equals(left(list)));
		// Switching to the likes list puts the liked post at position 1 in the same ListView.
		tab.findViewById(R.id.user_like_layout).performClick();
		assertEquals("朋友的歌", left(list));

		tab.findViewById(R.id.person_fans_num_tv).performClick();
		Intent fans = shadowOf(main).getNextStartedActivity();
		assertEquals(UserFansActivity.class.getName(), fans.getComponent().getClassName());
		// The fans screen must get my uid under "userid"; 0 is the default if the extra is
		// missing.
		assertEquals(me.uid, fans.getLongExtra("userid", 0));
		tab.findViewById(R.id.person_focus_num_tv).performClick();
		assertEquals(UserFollowActivity.class.getName(), nextStarted());
		tab.findViewById(R.id.person_setting_enter).performClick();
		assertEquals(UserSettingActivity.class.getName(), nextStarted());
	}

	@Test
	public void avatarFromTheAlbumAndBackgroundFromTheCameraAreCroppedAndUploaded() {
		User me = TestSupport.user("换头像");
		View tab = meTab(me);
		TestSupport.waitFor(() -> text(tab, R.id.person_user_name).equals(me.name));
		// A 144 by 144 bitmap is returned as the "data" extra of both crop results.
		Bitmap photo = Bitmap.createBitmap(144, 144, Bitmap.Config.ARGB_8888);

		// avatar: album, then a square crop
		tab.findViewById(R.id.person_user_avatar).performClick();
		// In the avatar dialog, option 2 leads to the album pick intent.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_option2).performClick();
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// A picked image URI in the result makes the fragment start the crop as its next activity
		// for result.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The avatar crop must be 144 wide.
		assertEquals(144, crop.intent.getIntExtra("outputX", 0));
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// Polls the server until the profile has an avatar, then waits for the local database to
		// hold the same value.
		TestSupport.waitFor(() -> profile(me).has("avatar"));
		String avatar = profile(me).get("avatar").getAsString();
		TestSupport.waitFor(() -> avatar.equals(self().getAvatar()));
		// Nothing has set the background yet, so the local model has none.
		assertNull(self().getBgimg());

		// background: camera, then a 20:11 crop of the photo it took
		tab.findViewById(R.id.person_user_bg).performClick();
		// In the background dialog, option 1 starts the camera.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_option1).performClick();
		IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera result has no data intent, so the crop must read the photo from temp.jpg in
		// the avatar directory.
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Uri.fromFile(new File(Configs.Dir.AVATAR_DIR, "temp.jpg")), crop.intent.getData());
		// With the 20:11 ratio above, an output 220 high matches 400 wide, though only the height
		// is asserted.
		assertEquals(220, crop.intent.getIntExtra("outputY", 0));
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		TestSupport.waitFor(() -> profile(me).has("bgimg"));
		String background = profile(me).get("bgimg").getAsString();
		TestSupport.waitFor(() -> background.equals(self().getBgimg()));
		// Uploading the background must leave the avatar stored earlier unchanged.
		assertEquals(avatar, self().getAvatar());
	}

	private static JsonObject profile(User me) {
		// Asks the server for the profile with the user's token and returns its "data" object.
		return TestSupport.post("/api/user/getuserinfo.do", "token", me.token).getAsJsonObject("data");
	}

	private UserInfoModel self() {
		// Reads the signed-in user's model from the local database rather than from the server.
		return new UserInfoBiz(context).getSelfInfoModelDB();
	}
}
