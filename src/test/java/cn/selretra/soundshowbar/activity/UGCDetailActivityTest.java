/*
 * Exercises the post detail screen end to end against the test server through TestSupport. Posts
 * are opened from the Me tab, an author's page or the follow feed, then comments, likes, likers,
 * shares, reports, privacy, @ mentions, deletion, swiping and voice playback are driven. Each open
 * helper signs in, builds the source screen, taps a post tile, captures the intent it starts and
 * builds UGCDetailActivity from it. It then waits in loaded. Tests read the server back with
 * TestSupport.post to confirm the screen's action took effect.
 */
package cn.selretra.soundshowbar.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.TestSupport;
import cn.selretra.soundshowbar.TestSupport.User;
import cn.selretra.soundshowbar.adapter.UGCDetailCommentAdapter;
import cn.selretra.soundshowbar.biz.UserInfoBiz;
import cn.selretra.soundshowbar.db.model.UGCCommentModel;
import cn.selretra.soundshowbar.db.model.UGCInfoModel;
import cn.selretra.soundshowbar.fragment.Browse;
import cn.selretra.soundshowbar.fragment.PersonFragment;
import cn.selretra.soundshowbar.fragment.subfragment.HomeFollowFragment;
import cn.selretra.soundshowbar.utils.FileDeskAllocator;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.wxapi.WXEntryActivity;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UGCDetailActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Set by openFromMeTab and by the feed test; the detail's result is later fed back to it
	 * through receiveResult.
	 */
	private MainActivity main;
	/** The Me tab's list of my posts. */
	private ListView meList;
	/** The intent with which the Me tab asked for the detail. */
	private Intent asked;

	/** The device: a mounted card with room, and every sound one second long. */
	@Before
	public void device() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers block counts for the external storage directory so free-space checks made
		// before downloading find room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		// Default duration for every data source; soundFiles replaces this provider so its music
		// reports 30 s instead.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Opens the Me tab of a signed-in user, taps the post at index and returns the detail started for it. */
	private ActivityController<UGCDetailActivity> openFromMeTab(User me, int index) {
		// Signing in comes first so the MainActivity built next loads this user's tab.
		TestSupport.signInWithProfile(me);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_person).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Takes the PersonFragment among the activity's fragments; if none were added, person
		// stays null and the next line throws.
		Fragment person = null;
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (f instanceof PersonFragment) {
				person = f;
			}
		}
		ListView list = (ListView) person.getView().findViewById(R.id.list_view);
		meList = list;
		// More than two rows means the posts have arrived from the server, not only the header.
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 2);
		// Posts sit two per row below header row 0: index 1 gives row 1 + 1/2 = 1 and, since 1 % 2
		// is 1, the right-hand tile; index 2 gives row 2, left tile.
		View row = list.getAdapter().getView(1 + index / 2, null, list);
		row.findViewById(index % 2 == 0 ? R.id.person_ugc_item1_layout : R.id.person_ugc_item2_layout).performClick();
		// The tab starts the detail for a result, possibly after a delay, so wait for it; the
		// intent is kept in asked so the result can be returned to the tab later.
		TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		asked = shadowOf(main).getNextStartedActivityForResult().intent;
		// The detail is built from the very intent the tab sent, so it gets the same extras.
		ActivityController<UGCDetailActivity> detail = Robolectric.buildActivity(UGCDetailActivity.class, asked).setup();
		loaded(detail.get());
		return detail;
	}

	/** Opens the author's page as a signed-in viewer, taps the published post at index and returns its detail. */
	private ActivityController<UGCDetailActivity> openFromUserPage(User viewer, User author, int index) {
		TestSupport.signInWithProfile(viewer);
		// The page is told whose posts to list by the author's uid and name extras.
		Intent page = new Intent(context, PersonInfoActivity.class).putExtra("assign_user_id", author.uid)
				.putExtra("assign_user_uname", author.name);
		PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class, page).setup().get();
		ListView list = (ListView) info.findViewById(R.id.list_view);
		// Waits for the row holding the index: with the header at row 0 and two posts per row,
		// index 0 needs more than 2 rows and index 3 more than 3.
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 2 + index / 2);
		View row = list.getAdapter().getView(1 + index / 2, null, list);
		row.findViewById(index % 2 == 0 ? R.id.person_ugc_item1_layout : R.id.person_ugc_item2_layout).performClick();
		// Unlike the Me tab, the user page starts the detail with a plain startActivity, so the
		// plain started-activity queue is checked.
		TestSupport.waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
		ActivityController<UGCDetailActivity> detail = Robolectric.buildActivity(UGCDetailActivity.class, shadowOf(info).getNextStartedActivity()).setup();
		loaded(detail.get());
		return detail;
	}


	/**
	 * Reads the share count straight from the server's post detail, independent of what the screen
	 * shows.
	 */
	private static long sharecount(User viewer, long ugcid) {
		return TestSupport.post("/api/ugcs_detail.do", "token", viewer.token, "ugcid", String.valueOf(ugcid))
				.getAsJsonObject("data").get("sharecount").getAsLong();
	}

	/**
	 * The server's comment list for the post; the tests take element 0 as the most recent comment.
	 */
	private static JsonArray comments(User viewer, long ugcid) {
		return TestSupport.post("/api/ugc_commentlist.do", "token", viewer.token, "ugcid", String.valueOf(ugcid)).getAsJsonArray("data");
	}

	/** Taps the list row at position (the header is row 0). */
	private static void tapRow(ListView list, int position) {
		// Builds a fresh row view for the position and passes it as the clicked view, so the
		// list's item click listener runs without waiting for layout.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	/**
	 * Where the post's voices (by order) and then its music are to lie once downloaded: the voice folder,
	 * named <ugcid>u<file>. The music plays 30 s, a voice 1 s.
	 */
	private String[] soundFiles(User viewer, long ugcid) {
		// Each sound is stored in the voice folder as the ugcid, "u" and the last path segment of
		// its url.
		JsonArray contents = TestSupport.post("/api/ugcs_detail.do", "token", viewer.token, "ugcid", String.valueOf(ugcid))
				.getAsJsonObject("data").getAsJsonArray("contents");
		// One slot fewer than contents, for the type 1 entry the loop skips: a picture, two voices
		// and music give three slots. The voices go to 0 and 1 by order, and the music (type 2) to
		// the last slot.
		String[] files = new String[contents.size() - 1];
		for (int i = 0; i < contents.size(); i++) {
			JsonObject c = contents.get(i).getAsJsonObject();
			String url = c.get("url").getAsString();
			if (c.get("type").getAsInt() != 1) {
				files[c.get("type").getAsInt() == 2 ? files.length - 1 : c.get("order").getAsInt()] = new File(
						FileDeskAllocator.allocateDir(context, false, "voice"), ugcid + "u" + url.substring(url.lastIndexOf('/') + 1)).getPath();
			}
		}
		DataSource music = DataSource.toDataSource(files[files.length - 1]);
		// The provider compares each data source with the music path, giving the music 30000 ms
		// and every voice 1000 ms; callers run this before opening the detail, so it is in place
		// when the players get their sources.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(source.equals(music) ? 30000 : 1000, 0));
		return files;
	}

	/**
	 * Once the picture shows at its full width, draws a finger across it twice, to the right or to the
	 * left: the first stroke scrolls to its edge, the second goes on past it. Then waits for the next
	 * picture and the second after which the screen asks for its post.
	 */
	private static void swipeOver(View header, boolean toRight) {
		View scroll = header.findViewById(R.id.scroll_view);
		RelativeLayout picture = (RelativeLayout) header.findViewById(R.id.ugc_detain_content_layout);
		// A picture no wider than the scroll view has no edge to scroll to, so wait until it is
		// laid out wider.
		TestSupport.waitFor(() -> picture.getChildAt(0).getLayoutParams().width > scroll.getWidth());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View shown = picture.getChildAt(0);
		// Strokes stay 10 px inside the edges at mid-height; to the right, they run from x 10 to
		// width - 10.
		float from = toRight ? 10 : scroll.getWidth() - 10;
		float to = toRight ? scroll.getWidth() - 10 : 10;
		float y = scroll.getHeight() / 2f;
		for (int stroke = 0; stroke < 2; stroke++) {
			long t = SystemClock.uptimeMillis();
			scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
			for (int i = 1; i <= 30; i++) {
				// Thirty moves 20 ms apart, each i/30 of the way: with a width of 480 and toRight,
				// move 15 lands at 10 + 460 * 15 / 30 = 240.
				scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, from + (to - from) * i / 30, y, 0));
			}
			// The up comes at 620 ms, 20 ms after the last move at 600 ms.
			scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 620, MotionEvent.ACTION_UP, to, y, 0));
			// 700 ms of looper time lets each stroke's scroll settle before the next one starts.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		}
		// The next post's picture is a different child view, which must itself be laid out wider
		// before it can be swiped.
		TestSupport.waitFor(() -> picture.getChildAt(0) != shown && picture.getChildAt(0).getLayoutParams().width > scroll.getWidth());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}


	private static String text(View header, int option) {
		// Each option is a LinearLayout whose second child holds its label, such as the like count
		// text.
		return ((TextView) ((LinearLayout) header.findViewById(option)).getChildAt(1)).getText().toString();
	}

	@Test
	public void swipingPastThePictureEdgesMovesThroughTheAuthorsPosts() {
		User me = TestSupport.user("小周");
		TestSupport.newVoicePost(me, "旧的", 5000, 5000);
		TestSupport.newVoicePost(me, "新的", 5000, 5000);
		// Index 1 is the post created first, as the title check below confirms.
		UGCDetailActivity detail = openFromMeTab(me, 1).get();
		View header = detail.ugcInfoView;
		TextView title = (TextView) header.findViewById(R.id.ugc_detail_title);
		assertEquals("旧的", title.getText().toString());

		// Going past the right edge reaches the newer post, and past the left edge goes back to
		// the older one.
		swipeOver(header, true);
		TestSupport.waitFor(() -> title.getText().toString().equals("新的"));
		swipeOver(header, false);
		TestSupport.waitFor(() -> title.getText().toString().equals("旧的"));
	}

	@Test
	public void anotherUsersPostTurnedPrivateShowsAsGone() {
		User author = TestSupport.user("阿青");
		long ugcid = TestSupport.newVoicePost(author, "秘密", 5000, 5000);
		ActivityController<UGCDetailActivity> controller = openFromUserPage(TestSupport.user("阿蓝"), author, 0);
		assertEquals("秘密", ((TextView) controller.get().ugcInfoView.findViewById(R.id.ugc_detail_title)).getText().toString());

		// Action 1 makes the post private; the owner test reads privacy 1 after the same request.
		TestSupport.post("/api/ugc_privacy.do", "token", author.token, "ugcid", String.valueOf(ugcid), "action", "1");
		// Pausing and resuming makes the detail check the post again; seeing it private, the
		// viewer's screen finishes and starts the disappearance screen.
		controller.pause().resume();
		TestSupport.waitFor(() -> controller.get().isFinishing());
		assertEquals(UGCDisappearActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void commentReplyToACommentAndDeleteMyOwn() {
		User author = TestSupport.user("小河");
		long ugcid = TestSupport.newVoicePost(author, "溪水", 5000, 5000);
		User passer = TestSupport.user("过客");
		TestSupport.post("/api/user_comment.do", "token", passer.token, "ugcid", String.valueOf(ugcid), "comment", "好听");
		User me = TestSupport.user("听众");
		UGCDetailActivity detail = openFromUserPage(me, author, 0).get();
		ListView list = detail.commentShowListView;
		EditText edit = (EditText) detail.findViewById(R.id.ugc_detail_comment_text_msg_edit);
		View send = detail.findViewById(R.id.ugc_detail_comment_msg_send);
		// Three rows with the passer's one comment; each comment sent below adds one row.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);

		// a tap on someone else's comment makes the next one a reply to its author
		tapRow(list, 1);
		assertEquals("回复 " + passer.name, edit.getHint().toString());
		edit.setText("谢谢");
		send.performClick();
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 4);
		JsonObject reply = comments(me, ugcid).get(0).getAsJsonObject();
		assertEquals("谢谢", reply.get("comment").getAsString());
		// A reply carries touid, the uid of the comment's author it answers.
		assertEquals(passer.uid, reply.get("touid").getAsLong());
		// The header counts both comments: the passer's and the reply.
		assertEquals("评论  2", text(detail.ugcInfoView, R.id.ugc_detail_comment_option));

		// after a reply the next one is a plain comment again
		assertEquals("说点什么吧", edit.getHint().toString());
		edit.setText("再听一遍");
		send.performClick();
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 5);
		// A plain comment carries no touid at all.
		assertFalse(comments(me, ugcid).get(0).getAsJsonObject().has("touid"));

		// a tap on my own comment offers to delete it
		tapRow(list, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_option1).performClick();
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 4);
		// Two comments remain on the server: the passer's and my reply.
		assertEquals(2, comments(me, ugcid).size());
		// The header count drops from three back to two.
		assertEquals("评论  2", text(detail.ugcInfoView, R.id.ugc_detail_comment_option));
	}

	@Test
	public void commentsComeInPagesOfTenAndTheNextLoadsAtTheBottom() {
		User author = TestSupport.user("话痨");
		long ugcid = TestSupport.newVoicePost(author, "聊聊", 5000, 5000);
		for (int i = 1; i <= 12; i++) {
			TestSupport.post("/api/user_comment.do", "token", author.token, "ugcid", String.valueOf(ugcid), "comment", "第" + i + "条");
		}
		UGCDetailActivity detail = openFromUserPage(TestSupport.user("读者"), author, 0).get();
		UGCDetailCommentAdapter comments = detail.adapter;
		// Only the first page of ten arrives, newest first, so item 0 is the twelfth comment.
		TestSupport.waitFor(() -> comments.getCount() == 10);
		assertEquals("第12条", ((UGCCommentModel) comments.getItem(0)).getComment());

		ListView list = detail.commentShowListView;
		// Scrolling to the last row asks for the next page; Social.later lets the clock run the
		// smooth scroll's frames and delayed loading.
		list.smoothScrollToPosition(list.getCount() - 1);
		Social.later(() -> comments.getCount() == 12);
		// The next page is appended after the first ten, so the oldest comment ends up last.
		assertEquals("第1条", ((UGCCommentModel) comments.getItem(11)).getComment());
	}

	@Test
	public void likeAndUnlikeEvenWhenIAmNotAmongTheLikersShown() {
		User author = TestSupport.user("画家");
		long ugcid = TestSupport.newVoicePost(author, "山", 5000, 5000);
		User me = TestSupport.user("观者");
		UGCDetailActivity detail = openFromUserPage(me, author, 0).get();
		View header = detail.ugcInfoView;
		View like = header.findViewById(R.id.ugc_detail_like_option);

		like.performClick();
		TestSupport.waitFor(() -> text(header, R.id.ugc_detail_like_option).equals("赞  1"));
		// One like shows one avatar and the count line beside it.
		assertEquals("1人赞过", ((TextView) header.findViewById(R.id.ugc_detail_like_avatar_num)).getText().toString());
		assertEquals(1, ((LinearLayout) header.findViewById(R.id.ugc_detail_like_avatar_group)).getChildCount());
		assertEquals(1, TestSupport.post("/api/ugc_like_users.do", "token", me.token, "ugcid", String.valueOf(ugcid)).getAsJsonArray("data").size());
		like.performClick();
		TestSupport.waitFor(() -> text(header, R.id.ugc_detail_like_option).equals("赞"));
		// With no likers left, the whole avatar strip is hidden.
		assertEquals(View.GONE, header.findViewById(R.id.ugc_detail_like_avatars_layout).getVisibility());

		// I like it, ten others after me: the detail shows the ten newest likers only
		like.performClick();
		TestSupport.waitFor(() -> text(header, R.id.ugc_detail_like_option).equals("赞  1"));
		for (int i = 0; i < 10; i++) {
			TestSupport.post("/api/user_like.do", "token", TestSupport.user("赞者").token, "ugcid", String.valueOf(ugcid), "action", "1");
		}
		// A new detail for the same intent loads the header with all eleven likes from the server.
		ActivityController<UGCDetailActivity> again = Robolectric.buildActivity(UGCDetailActivity.class, detail.getIntent()).setup();
		View top = again.get().ugcInfoView;
		TestSupport.waitFor(() -> text(top, R.id.ugc_detail_like_option).equals("赞  11"));
		top.findViewById(R.id.ugc_detail_like_option).performClick();
		TestSupport.waitFor(() -> text(top, R.id.ugc_detail_like_option).equals("赞  10"));
		// My unlike reached the server even though my avatar was not among those shown: ten likers
		// remain.
		assertEquals(10, TestSupport.post("/api/ugc_like_users.do", "token", me.token, "ugcid", String.valueOf(ugcid)).getAsJsonArray("data").size());
	}

	@Test
	public void likersListPagesAtItsEndAndFollowsAndUnfollowsALiker() {
		User author = TestSupport.user("摄影");
		long ugcid = TestSupport.newVoicePost(author, "湖", 5000, 5000);
		// Sixteen likers, then the one to be followed, make seventeen.
		for (int i = 0; i < 16; i++) {
			TestSupport.post("/api/user_like.do", "token", TestSupport.user("赞者").token, "ugcid", String.valueOf(ugcid), "action", "1");
		}
		User liker = TestSupport.user("喜欢者");
		TestSupport.post("/api/user_like.do", "token", liker.token, "ugcid", String.valueOf(ugcid), "action", "1");
		User me = TestSupport.user("来访");
		UGCDetailActivity detail = openFromUserPage(me, author, 0).get();
		TextView likers = (TextView) detail.ugcInfoView.findViewById(R.id.ugc_detail_like_avatar_num);
		TestSupport.waitFor(() -> likers.getText().toString().equals("17人赞过"));

		// fifteen a page, the next ones once the grid is scrolled to its end
		likers.performClick();
		// The liker list is built from the intent that the count text started.
		UgcLikeListActivity list = Robolectric.buildActivity(UgcLikeListActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) list.findViewById(R.id.ugc_liker_gridview);
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == 15);
		// Scrolling the grid to its end loads the next page, the last two likers.
		Browse.scrollToEnd(grid);
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == 17);
		// Item 0 is the last to like, the one followed, as the fan count below confirms.
		TextView follow = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.at_follow_user_action);
		assertEquals("关注", follow.getText().toString());
		follow.performClick();
		// Social.fans asks the server, so this checks that the follow reached it and not just that
		// the label changed.
		TestSupport.waitFor(() -> Social.fans(me, liker) == 1);
		TestSupport.waitFor(() -> ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.at_follow_user_action)).getText().toString().equals("取消关注"));
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.at_follow_user_action).performClick();
		TestSupport.waitFor(() -> Social.fans(me, liker) == 0);

		// the session ended elsewhere: the next follow ends it here too
		TestSupport.post("/api/user/logout.do", "token", me.token);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.at_follow_user_action).performClick();
		// The server rejects the ended session, and the app clears the stored token in response.
		TestSupport.waitFor(() -> PreferencesUtils.getString(list, "last_login_user_token") == null);
	}

	@Test
	public void sharesToWeChatQQAndWeiboAreCountedAndShown() {
		User author = TestSupport.user("旅人");
		long ugcid = TestSupport.newVoicePost(author, "雪", 5000, 5000);
		User me = TestSupport.user("分享者");
		ActivityController<UGCDetailActivity> controller = openFromUserPage(me, author, 0);
		UGCDetailActivity detail = controller.get();
		View share = detail.ugcInfoView.findViewById(R.id.ugc_detail_share_option);

		// WeChat: the request goes to WeChat, its answer comes back through WXEntryActivity
		share.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_option1).performClick();
		// The last entry in SENT_REQUESTS is this share's request; it must target a chat session.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT_REQUESTS.get(WXAPIFactory.SENT_REQUESTS.size() - 1);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		// The detail is stopped while WXEntryActivity is created with a send-message command and
		// error code 0, which reports success. The detail is then brought back to the foreground.
		controller.pause().stop();
		Robolectric.buildActivity(WXEntryActivity.class, new Intent(context, WXEntryActivity.class)
				.putExtra(ConstantsAPI.EXTRA_COMMAND_TYPE, ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX)
				.putExtra(ConstantsAPI.EXTRA_ERR_CODE, 0)).create();
		controller.restart().start().resume();
		TestSupport.waitFor(() -> sharecount(me, ugcid) == 1);
		TestSupport.waitFor(() -> text(detail.ugcInfoView, R.id.ugc_detail_share_option).replace(" ", "").equals("分享1"));

		// QQ: started for result, its answer goes to the listener
		share.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_option3).performClick();
		Intent qq = shadowOf(detail).getNextStartedActivityForResult().intent;
		// Delivers RESULT_OK with a result whose ret is 0, which the listener counts as a
		// completed share.
		shadowOf(detail).receiveResult(qq, Activity.RESULT_OK, new Intent().putExtra(Tencent.EXTRA_RESULT, "{\"ret\":0}"));
		TestSupport.waitFor(() -> sharecount(me, ugcid) == 2);
		TestSupport.waitFor(() -> text(detail.ugcInfoView, R.id.ugc_detail_share_option).replace(" ", "").equals("分享2"));

		// Weibo: its answer comes back as a new Intent
		share.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_option4).performClick();
		// The Weibo text begins with the post's title followed by a space.
		assertTrue(WeiboShareSDK.SENT_REQUESTS.get(WeiboShareSDK.SENT_REQUESTS.size() - 1).multiMessage.textObject.text.startsWith("雪 "));
		// The detail receives Weibo's answer as a new intent, and error code 0 counts as a share.
		controller.newIntent(new Intent().putExtra(WeiboShareSDK.EXTRA_ERR_CODE, 0));
		TestSupport.waitFor(() -> sharecount(me, ugcid) == 3);
		TestSupport.waitFor(() -> text(detail.ugcInfoView, R.id.ugc_detail_share_option).replace(" ", "").equals("分享3"));
	}

	@Test
	public void reportAPostWithAReasonAndText() {
		User author = TestSupport.user("广告商");
		TestSupport.newVoicePost(author, "买买买", 5000, 5000);
		UGCDetailActivity detail = openFromUserPage(TestSupport.user("巡查"), author, 0).get();
		detail.ugcInfoView.findViewById(R.id.ugc_detail_more_option).performClick();
		TextView report = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_option1);
		assertEquals("举报", report.getText().toString());
		report.performClick();
		Intent asked = shadowOf(detail).getNextStartedActivityForResult().intent;

		ReportActivity reporting = Robolectric.buildActivity(ReportActivity.class, asked).setup().get();
		ListView reasons = (ListView) reporting.findViewById(R.id.report_reason_list);
		// Five reasons arrive from the server before one can be picked.
		TestSupport.waitFor(() -> reasons.getAdapter().getCount() == 5);
		// Picks the reason at position 1, with id 1.
		reasons.performItemClick(reasons.getAdapter().getView(1, null, reasons), 1, 1);
		((EditText) reporting.findViewById(R.id.input_report_reason)).setText("刷屏广告");
		reporting.findViewById(R.id.commit_report_reason).performClick();
		// Finishing waits on the upload, so the clock runs until the report screen closes.
		Social.later(reporting::isFinishing);
		assertEquals(ReportActivity.COMMIT_REPORT_REASON_SUCCESS, shadowOf(reporting).getResultCode());

		// Hands the report's result code to the detail's onActivityResult, which shows the success
		// toast.
		shadowOf(detail).receiveResult(asked, shadowOf(reporting).getResultCode(), null);
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
	}

	/** Waits until the detail has its post from the server and its sounds downloaded (the spinner over the picture goes). */
	private static void loaded(UGCDetailActivity detail) {
		TestSupport.waitFor(() -> detail.ugcInfoView.findViewById(R.id.load_progress_bar).getVisibility() == View.GONE);
	}

	private static int privacy(User viewer, long ugcid) {
		// The server's privacy flag: the owner test expects 1 after making the post private and 0
		// after undoing it.
		return TestSupport.post("/api/ugcs_detail.do", "token", viewer.token, "ugcid", String.valueOf(ugcid))
				.getAsJsonObject("data").get("privacy").getAsInt();
	}

	/** Opens the detail's "more" sheet and taps its option. */
	private static TextView more(UGCDetailActivity detail, int option) {
		// The sheet is the latest dialog; the option is looked up in it and tapped.
		detail.ugcInfoView.findViewById(R.id.ugc_detail_more_option).performClick();
		TextView view = (TextView) ShadowDialog.getLatestDialog().findViewById(option);
		view.performClick();
		return view;
	}

	@Test
	public void ownerMakesThePostPrivateAndPublicAgain() {
		User me = TestSupport.user("主人");
		long ugcid = TestSupport.newVoicePost(me, "私语", 5000, 5000);
		UGCDetailActivity detail = openFromMeTab(me, 0).get();
		View lock = detail.ugcInfoView.findViewById(R.id.ugc_detail_lock);

		// The first option is labelled for the action it takes; each tap flips the lock icon and
		// the server's flag.
		assertEquals("设置私访", more(detail, R.id.btn_dialog_option1).getText().toString());
		TestSupport.waitFor(() -> lock.getVisibility() == View.VISIBLE);
		assertEquals(1, privacy(me, ugcid));
		assertEquals("取消私访", more(detail, R.id.btn_dialog_option1).getText().toString());
		TestSupport.waitFor(() -> lock.getVisibility() == View.GONE);
		assertEquals(0, privacy(me, ugcid));
	}

	@Test
	public void ownerAtsAFanAndFollowsBackFromTheAtList() {
		User me = TestSupport.user("发布者");
		long ugcid = TestSupport.newVoicePost(me, "合唱", 5000, 5000);
		User fan = TestSupport.user("老粉");
		TestSupport.post("/api/user_follow.do", "token", fan.token, "uid", String.valueOf(me.uid), "action", "1");
		UGCDetailActivity detail = openFromMeTab(me, 0).get();

		detail.findViewById(R.id.ugc_detail_at_friends).performClick();
		UGCATUserActivity choose = Robolectric.buildActivity(UGCATUserActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		ListView candidates = (ListView) choose.findViewById(R.id.enable_at_user_list);
		TestSupport.waitFor(() -> candidates.getAdapter().getCount() > 1);
		// Tapping the first candidate's row selects them before sending.
		candidates.getAdapter().getView(0, null, candidates).findViewById(R.id.item_ugc_at_user_rl).performClick();
		choose.findViewById(R.id.at_user_send).performClick();
		Social.later(choose::isFinishing);

		assertEquals("@Ta列表", more(detail, R.id.btn_dialog_option2).getText().toString());
		Intent atList = shadowOf(detail).getNextStartedActivity();
		// The @ list is opened with the post's id in at_ugcid.
		assertEquals(ugcid, atList.getLongExtra("at_ugcid", 0));
		ATTAListActivity ats = Robolectric.buildActivity(ATTAListActivity.class, atList).setup().get();
		GridView grid = (GridView) ats.findViewById(R.id.at_ta_gridview);
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == 1);
		View row = grid.getAdapter().getView(0, null, grid);
		assertEquals(fan.name, ((TextView) row.findViewById(R.id.at_user_name)).getText().toString());
		row.findViewById(R.id.at_follow_user_action).performClick();
		// Following from the @ list makes me a fan of that user, which the server's fan count
		// shows.
		TestSupport.waitFor(() -> Social.fans(me, fan) == 1);
	}

	@Test
	public void ownerDeletesThePostAndTheMeTabNoLongerListsIt() {
		User me = TestSupport.user("删帖");
		TestSupport.newVoicePost(me, "留下", 5000, 5000);
		TestSupport.newVoicePost(me, "删掉", 5000, 5000);
		// Index 0 is the post created last.
		ActivityController<UGCDetailActivity> controller = openFromMeTab(me, 0);
		UGCDetailActivity detail = controller.get();

		assertEquals("删除", more(detail, R.id.btn_dialog_option3).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_reminder_comfirm).performClick();
		TestSupport.waitFor(detail::isFinishing);
		// The detail finishes with this exact code, and the tab is given it along with the result
		// intent.
		assertEquals(0x10, shadowOf(detail).getResultCode());

		// Feeding the result to the tab through asked makes it drop the post: row 1's second tile
		// turns invisible and the remaining post is item 1.
		shadowOf(main).receiveResult(asked, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		TestSupport.waitFor(() -> meList.getAdapter().getView(1, null, meList).findViewById(R.id.person_ugc_item2_layout)
				.getVisibility() == View.INVISIBLE);
		assertEquals("留下", ((UGCInfoModel) meList.getAdapter().getItem(1)).getTitle());
	}

	@Test
	public void thePostsChangedInTheDetailGoBackToTheFeedThatAsked() {
		User author = TestSupport.user("连载");
		TestSupport.newVoicePost(author, "上集", 5000, 5000);
		TestSupport.newVoicePost(author, "下集", 5000, 5000);
		User me = TestSupport.user("追更");
		TestSupport.post("/api/user_follow.do", "token", me.token, "uid", String.valueOf(author.uid), "action", "1");
		TestSupport.signInWithProfile(me);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The follow feed lives inside the home fragment, so each fragment's child manager is
		// searched for it.
		main.findViewById(R.id.tab_follow_type_part).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView feed = null;
		for (Fragment home : main.getFragmentManager().getFragments()) {
			for (Fragment f : home.getChildFragmentManager().getFragments()) {
				if (f instanceof HomeFollowFragment) {
					feed = (ListView) f.getView().findViewById(R.id.list_view);
				}
			}
		}
		ListView list = feed;
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 2);
		// A click at position 0 with a null view opens the first post in the feed.
		list.performItemClick(null, 0, 0);
		TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
		UGCDetailActivity detail = Robolectric.buildActivity(UGCDetailActivity.class, asked).setup().get();
		loaded(detail);
		View header = detail.ugcInfoView;
		TextView title = (TextView) header.findViewById(R.id.ugc_detail_title);
		assertEquals("下集", title.getText().toString());

		// like this one, swipe to the one before and comment on it, then go back
		header.findViewById(R.id.ugc_detail_like_option).performClick();
		TestSupport.waitFor(() -> text(header, R.id.ugc_detail_like_option).equals("赞  1"));
		swipeOver(header, false);
		TestSupport.waitFor(() -> title.getText().toString().equals("上集"));
		((EditText) detail.findViewById(R.id.ugc_detail_comment_text_msg_edit)).setText("追完了");
		detail.findViewById(R.id.ugc_detail_comment_msg_send).performClick();
		TestSupport.waitFor(() -> text(header, R.id.ugc_detail_comment_option).equals("评论  1"));
		// The back key sets the detail's result code together with the posts changed in it.
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(UGCDetailActivity.UGCDETAIL_RESULT_CODE, shadowOf(detail).getResultCode());

		// The feed takes both changes back: the like on row 0's post and the comment on the post
		// at row 1.
		shadowOf(main).receiveResult(asked, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals(R.drawable.liked, shadowOf(((ImageView) ((LinearLayout) first.findViewById(R.id.focus_ugc_favour_option))
				.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals("评论  1", text(list.getAdapter().getView(1, null, list), R.id.focus_ugc_comment_option));
	}

	@Test
	public void ownPostOpensFromMeTabAndPlaysItsVoicesInOrderOverTheMusic() {
		User me = TestSupport.user("阿明");
		long ugcid = TestSupport.newVoicePost(me, "海边的风", 2000, 5000, 6000, 3000);

		// Called before the detail opens so the music duration rule is in place when the players
		// get their sources.
		String[] files = soundFiles(me, ugcid);
		UGCDetailActivity detail = openFromMeTab(me, 0).get();
		assertEquals(ugcid, detail.getIntent().getLongExtra(UGCDetailActivity.UGC_ID, 0));
		View header = detail.ugcInfoView;
		// The play button shows once the sounds have downloaded, so the files are checked after it
		// appears.
		TestSupport.waitFor(() -> header.findViewById(R.id.ugc_play).getVisibility() == View.VISIBLE);
		for (String file : files) {
			assertTrue(file, new File(file).exists());
		}
		assertEquals("海边的风", ((TextView) header.findViewById(R.id.ugc_detail_title)).getText().toString());
		assertEquals("海边    清晨", ((TextView) header.findViewById(R.id.ugc_detail_tag_tv)).getText().toString());
		assertEquals("青岛", ((TextView) header.findViewById(R.id.ugc_detail_location_tv)).getText().toString());
		assertEquals(me.name, ((TextView) header.findViewById(R.id.ugc_detail_name_tv)).getText().toString());
		// the author saved from the post leaves the rest of one's own profile as it was
		assertEquals(me.phone, String.valueOf(new UserInfoBiz(detail).getSelfInfoModelDB().getPhone()));
		assertEquals("赞", text(header, R.id.ugc_detail_like_option));
		// the picture, then one marker per voice
		assertEquals(3, ((RelativeLayout) header.findViewById(R.id.ugc_detain_content_layout)).getChildCount());

		header.findViewById(R.id.ugc_play).performClick();
		assertTrue(detail.voicePlayer.isPlaying());
		// files[0] is the voice with order 0, so playback starts with it.
		assertEquals(DataSource.toDataSource(files[0]), shadowOf(detail.voicePlayer).getDataSource());
		assertTrue(detail.bgMediaPlayer.isPlaying());
		assertEquals(DataSource.toDataSource(files[2]), shadowOf(detail.bgMediaPlayer).getDataSource());
		// Each voice lasts 1 s: after 1000 ms the first has ended, and within 350 ms more the
		// second starts while the 30 s music keeps playing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertFalse(detail.voicePlayer.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
		assertTrue(detail.voicePlayer.isPlaying());
		assertEquals(DataSource.toDataSource(files[1]), shadowOf(detail.voicePlayer).getDataSource());
		assertTrue(detail.bgMediaPlayer.isPlaying());
	}
}
