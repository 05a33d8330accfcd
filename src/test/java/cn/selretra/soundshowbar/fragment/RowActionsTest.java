/*
 * Robolectric tests of the actions on post rows in MainActivity's hot, following, latest and
 * search lists. They cover opening a post, its author or a chat, liking and following, sharing
 * through the WeChat, QQ and Weibo SDKs, results returned by the detail screen, an ended session
 * and the load-more row. Each test seeds the server through TestSupport.newPost and
 * TestSupport.post, drives the screens through Browse, and polls with TestSupport.waitFor until
 * the server and the rows agree. The helpers find a row's view ids by a layout prefix ("hot_ugc",
 * "focus_ugc" or "find_ugc"), so one check runs on every list's layout.
 */
package cn.selretra.soundshowbar.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.TestSupport;
import cn.selretra.soundshowbar.activity.LoginOptionActivity;
import cn.selretra.soundshowbar.activity.MainActivity;
import cn.selretra.soundshowbar.activity.PersonInfoActivity;
import cn.selretra.soundshowbar.activity.SinaResultActivity;
import cn.selretra.soundshowbar.activity.UGCDetailActivity;
import cn.selretra.soundshowbar.activity.UGCDisappearActivity;
import cn.selretra.soundshowbar.activity.UGCPrivateChatActivity;
import cn.selretra.soundshowbar.biz.UGCDataBiz;
import cn.selretra.soundshowbar.db.model.UGCInfoModel;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.fragment.subfragment.FindFragment;
import cn.selretra.soundshowbar.fragment.subfragment.SearchFragment;
import cn.selretra.soundshowbar.wxapi.WXEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RowActionsTest {

	/**
	 * Used only to store a signed-in user before MainActivity is built by hand.
	 */
	private final Context context = RuntimeEnvironment.getApplication();


	@Test
	public void rowOpensThePostOrSaysItIsGoneAndOpensItsAuthorAndAChatAboutIt() {
		TestSupport.User author = TestSupport.user("作者");
		long post = TestSupport.newPost(author, "公开的");
		// This post and the next are hidden and deleted only after the list has loaded them, so
		// their rows are stale when tapped.
		long hidden = TestSupport.newPost(author, "会设为私密的");
		long deleted = TestSupport.newPost(author, "会删掉的");
		TestSupport.User me = TestSupport.user("我");
		ListView list = Browse.openLatest(Browse.start(me).get());
		// Waits until all three posts have rows before any row is tapped.
		TestSupport.waitFor(() -> Browse.shown(list).containsAll(java.util.Arrays.asList(post, hidden, deleted)));
		// The list's context is the activity that hosts it, so that activity's started intents can
		// be read.
		MainActivity main = (MainActivity) list.getContext();

		Browse.tap(list, post);
		// A tapped row must open the detail screen for a result, with the post id and
		// FindFragment.FIND_REQUEST_CODE.
		ShadowActivity.IntentForResult detail = Browse.startedForResult(main);
		assertEquals(UGCDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
		assertEquals(post, detail.intent.getLongExtra("ugcid", -1));
		assertEquals(FindFragment.FIND_REQUEST_CODE, detail.requestCode);
		Browse.row(list, post).findViewById(R.id.find_ugc_comment_option).performClick();
		// The comment button opens a screen asked to show the soft keyboard; false is the default
		// if the extra is absent.
		assertTrue(Browse.started(main).getBooleanExtra("show_SoftKeyBoard", false));

		// Action 1 makes the post private on the server, while the list still shows it.
		TestSupport.post("/api/ugc_privacy.do", "token", author.token, "ugcid", String.valueOf(hidden), "action", "1");
		Browse.tap(list, hidden);
		// A tap on a row whose post is now private opens UGCDisappearActivity rather than the
		// detail screen.
		assertEquals(UGCDisappearActivity.class.getName(), Browse.started(main).getComponent().getClassName());
		TestSupport.post("/api/ugc_delete.do", "token", author.token, "ugcid", String.valueOf(deleted));
		// A tap on a row whose post is now deleted opens UGCDisappearActivity too.
		Browse.tap(list, deleted);
		assertEquals(UGCDisappearActivity.class.getName(), Browse.started(main).getComponent().getClassName());

		Browse.row(list, post).findViewById(R.id.find_ugc_avatar_riv).performClick();
		Intent person = Browse.started(main);
		assertEquals(PersonInfoActivity.class.getName(), person.getComponent().getClassName());
		// The avatar hands the author's uid and name to the profile screen; -1 is the default if
		// the id is missing.
		assertEquals(author.uid, person.getLongExtra("assign_user_id", -1));
		assertEquals(author.name, person.getStringExtra("assign_user_uname"));

		Browse.row(list, post).findViewById(R.id.find_ugc_chat_option).performClick();
		Intent chat = Browse.started(main);
		assertEquals(UGCPrivateChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(post, chat.getLongExtra("ugcid", -1));
		assertEquals(author.uid, chat.getLongExtra("uid", -1));
		assertEquals(author.name, chat.getStringExtra("uname"));
		// The chat must get the same image URL that the server returns for the post.
		assertEquals(TestSupport.post("/api/ugcs_detail.do", "token", me.token, "ugcid", String.valueOf(post))
				.getAsJsonObject("data").get("imgurl").getAsString(), chat.getStringExtra("ugc_imgurl"));
	}

	/**
	 * Returns the server's detail data for the post as seen by me, so fields such as islikeing and
	 * isfollowing are my own state.
	 */
	private static com.google.gson.JsonObject detail(TestSupport.User me, long ugcid) {
		return TestSupport.post("/api/ugcs_detail.do", "token", me.token, "ugcid", String.valueOf(ugcid)).getAsJsonObject("data");
	}

	private static int icon(View view) {
		// Gives the resource id that the drawable was created from, so it can be compared with
		// R.drawable constants.
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Likes a post on its row, then takes the like back: the row shows each at once (icon, count and,
	 * where the row has one, the likers' line), as the server has it.
	 */
	private static void likeAndUnlike(ListView list, long ugcid, String rows, TestSupport.User me) {
		// getIdentifier returns 0 when the layout has no such id; a zero likers id makes the loop
		// skip the likers line.
		int favour = list.getResources().getIdentifier(rows + "_favour_option", "id", list.getContext().getPackageName());
		int likers = list.getResources().getIdentifier(rows + "_favour_avatar_num", "id", list.getContext().getPackageName());
		// The server's count before the first click; the loop expects me not to like the post yet.
		long count = detail(me, ugcid).get("likecount").getAsLong();
		// The first click likes the post (1) and the second takes the like back (0).
		for (int liking : new int[] { 1, 0 }) {
			Browse.row(list, ugcid).findViewById(favour).performClick();
			// Waits for the server to hold the new state before the row is checked.
			TestSupport.waitFor(() -> detail(me, ugcid).get("islikeing").getAsInt() == liking);
			// For example, a count of 1 becomes 2 after the like and 1 again after the unlike.
			long now = count + liking;
			TestSupport.waitFor(() -> icon(((ViewGroup) Browse.row(list, ugcid).findViewById(favour)).getChildAt(0))
					== (liking == 1 ? R.drawable.liked : R.drawable.unliked));
			View row = Browse.row(list, ugcid);
			// A zero count shows only the word; otherwise two spaces and the number follow, as in
			// "赞  2".
			assertEquals(now == 0 ? "赞" : "赞  " + now, ((TextView) ((ViewGroup) row.findViewById(favour)).getChildAt(1)).getText().toString());
			if (likers != 0 && now > 0) {
				// For example, a count of 2 is shown as "2人赞过".
				assertEquals(now + "人赞过", ((TextView) row.findViewById(likers)).getText().toString());
			}
		}
	}

	/** Follows the post's author from its row, then unfollows: every row of the author shows each at once. */
	private static void followAndUnfollow(ListView list, long ugcid, String rows, TestSupport.User me) {
		int focus = list.getResources().getIdentifier(rows + "_add_focus", "id", list.getContext().getPackageName());
		// The author's uid and my current follow state are taken from the server before any click.
		long author = detail(me, ugcid).get("uid").getAsLong();
		int following = detail(me, ugcid).get("isfollowing").getAsInt();
		// Toggles and then restores: a starting state of 1 gives the sequence 0, 1, and a starting
		// state of 0 gives 1, 0.
		for (int now : new int[] { 1 - following, following }) {
			Browse.row(list, ugcid).findViewById(focus).performClick();
			TestSupport.waitFor(() -> detail(me, ugcid).get("isfollowing").getAsInt() == now);
			TestSupport.waitFor(() -> {
				// Each row view is built fresh with getView(i, null, list), so rows off screen are
				// checked too; items that are not posts are passed over.
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					Object item = list.getAdapter().getItem(i);
					if (item instanceof UGCInfoModel && ((UGCInfoModel) item).getUid() == author
							&& icon(list.getAdapter().getView(i, null, list).findViewById(focus)) != (now == 1 ? R.drawable.add_focused : R.drawable.add_focus)) {
						// The poll fails on the first row by this author that still shows the
						// wrong follow icon.
						return false;
					}
				}
				return true;
			});
		}
	}

	@Test
	public void likesAndFollowsShowAtOnceOnEveryList() {
		TestSupport.User author = TestSupport.user("作者");
		// This older post shares the search tag with the next one, so the search must return both,
		// newest first.
		long older = TestSupport.newPost(author, "同一作者的另一条", "晨跑节拍");
		long post = TestSupport.newPost(author, "晨跑", "晨跑节拍");
		// A listener's like makes the count start at 1, so both the like and the unlike leave a
		// nonzero count.
		TestSupport.post("/api/user_like.do", "token", TestSupport.user("听众").token, "ugcid", String.valueOf(post), "action", "1");
		TestSupport.User me = TestSupport.user("我");
		TestSupport.post("/api/user_follow.do", "token", me.token, "uid", String.valueOf(author.uid), "action", "1");
		MainActivity main = Browse.start(me).get();
		ListView hot = Browse.hot(main);
		// Whatever post is first on the hot list is used, since the server decides that order.
		long top = Browse.first(hot);
		likeAndUnlike(hot, top, "hot_ugc", me);
		followAndUnfollow(hot, top, "hot_ugc", me);

		ListView followed = Browse.openFollowing(main);
		TestSupport.waitFor(() -> Browse.shown(followed).contains(post));
		likeAndUnlike(followed, post, "focus_ugc", me);
		followAndUnfollow(followed, post, "focus_ugc", me);

		ListView latest = Browse.openLatest(main);
		TestSupport.waitFor(() -> Browse.shown(latest).contains(post));
		likeAndUnlike(latest, post, "find_ugc", me);
		followAndUnfollow(latest, post, "find_ugc", me);

		ListView found = Browse.search(main, "晨跑节拍");
		// The search must list exactly the newer post and then the older one.
		TestSupport.waitFor(() -> Browse.shown(found).equals(java.util.Arrays.asList(post, older)));
		likeAndUnlike(found, post, "find_ugc", me);
		followAndUnfollow(found, post, "find_ugc", me);
	}


	/** Taps a share option of the dialog that a row's share button opened. */
	private static void shareTo(View row, int shareId, int option) {
		row.findViewById(shareId).performClick();
		ShadowDialog.getLatestDialog().findViewById(option).performClick();
	}

	/** Plays another app answering a share, then the user comes back to the app. */
	private static void answers(ActivityController<MainActivity> main, Runnable app) {
		// The activity pauses before the other app answers and resumes after it, as when the user
		// leaves for that app and comes back.
		main.pause();
		app.run();
		main.resume();
	}

	private static void weChatAnswers(ActivityController<MainActivity> main, int errCode) {
		// Builds the WeChat entry activity with a send-message command and the given error code;
		// the tests pass 0 and then expect the share to be counted.
		answers(main, () -> Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra(ConstantsAPI.EXTRA_COMMAND_TYPE, ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX)
				.putExtra(ConstantsAPI.EXTRA_ERR_CODE, errCode)).setup());
	}

	@Test
	public void sharesGoToWeChatQQAndWeiboAndAllThreeAreCounted() {
		TestSupport.User author = TestSupport.user("作者");
		long post = TestSupport.newPost(author, "分享这条");
		TestSupport.User me = TestSupport.user("我");
		TestSupport.post("/api/user_follow.do", "token", me.token, "uid", String.valueOf(author.uid), "action", "1");
		ActivityController<MainActivity> controller = Browse.start(me);
		MainActivity main = controller.get();
		ListView list = Browse.openFollowing(main);
		TestSupport.waitFor(() -> Browse.shown(list).contains(post));
		String url = detail(me, post).get("snsshareurl").getAsString();

		shareTo(Browse.row(list, post), R.id.focus_ugc_share_option, R.id.btn_dialog_option1);
		// Takes the latest request recorded in WXAPIFactory.SENT_REQUESTS, which the WeChat option
		// just sent.
		SendMessageToWX.Req wx = (SendMessageToWX.Req) WXAPIFactory.SENT_REQUESTS.get(WXAPIFactory.SENT_REQUESTS.size() - 1);
		assertEquals("分享这条", wx.message.title);
		assertEquals(url, ((WXWebpageObject) wx.message.mediaObject).webpageUrl);
		weChatAnswers(controller, 0);
		TestSupport.waitFor(() -> detail(me, post).get("sharecount").getAsInt() == 1);
		// The share label has one space before the count, unlike the like and comment labels.
		TestSupport.waitFor(() -> "分享 1".equals(((TextView) ((ViewGroup) Browse.row(list, post).findViewById(R.id.focus_ugc_share_option)).getChildAt(1)).getText().toString()));

		shareTo(Browse.row(list, post), R.id.focus_ugc_share_option, R.id.btn_dialog_option3);
		ShadowActivity.IntentForResult qq = Browse.startedForResult(main);
		assertEquals(Tencent.ACTION_SHARE_TO_QQ, qq.intent.getAction());
		assertEquals(url, qq.intent.getStringExtra(QQShare.SHARE_TO_QQ_TARGET_URL));
		// QQ answers through the activity result, with "{}" as its result extra.
		answers(controller, () -> shadowOf(main).receiveResult(qq.intent, Activity.RESULT_OK, new Intent().putExtra(Tencent.EXTRA_RESULT, "{}")));
		TestSupport.waitFor(() -> detail(me, post).get("sharecount").getAsInt() == 2);

		shareTo(Browse.row(list, post), R.id.focus_ugc_share_option, R.id.btn_dialog_option4);
		SendMultiMessageToWeiboRequest weibo = WeiboShareSDK.SENT_REQUESTS.get(WeiboShareSDK.SENT_REQUESTS.size() - 1);
		// The Weibo text is the title, a space and the share URL.
		assertEquals("分享这条 " + url, weibo.multiMessage.textObject.text);
		answers(controller, () -> Robolectric.buildActivity(SinaResultActivity.class, new Intent().putExtra(WeiboShareSDK.EXTRA_ERR_CODE, 0)).setup());
		// After the Weibo answer the server must hold three shares, one from each app.
		TestSupport.waitFor(() -> detail(me, post).get("sharecount").getAsInt() == 3);
	}

	@Test
	public void aShareCancelledOnOneListIsNotCountedWhenAnotherListShares() {
		TestSupport.User author = TestSupport.user("作者");
		long post = TestSupport.newPost(author, "最新的一条");
		TestSupport.User me = TestSupport.user("我");
		ActivityController<MainActivity> controller = Browse.start(me);
		ListView hot = Browse.hot(controller.get());
		long top = Browse.first(hot);
		// The top post's share count is read before its share dialog is opened and cancelled
		// without sharing.
		int topShares = detail(me, top).get("sharecount").getAsInt();
		Browse.row(hot, top).findViewById(R.id.hot_ugc_share_option).performClick();
		ShadowDialog.getLatestDialog().cancel();

		ListView latest = Browse.openLatest(controller.get());
		TestSupport.waitFor(() -> Browse.shown(latest).contains(post));
		// This share is then answered by the WeChat entry activity, and the server must count it
		// for the new post only.
		shareTo(Browse.row(latest, post), R.id.find_ugc_share_option, R.id.btn_dialog_option2);
		weChatAnswers(controller, 0);
		TestSupport.waitFor(() -> detail(me, post).get("sharecount").getAsInt() == 1);
		// The cancelled hot-list share must leave the top post's count unchanged.
		assertEquals(topShares, detail(me, top).get("sharecount").getAsInt());
	}

	/** Plays the detail screen returning the post as the server has it after the user's actions there. */
	private static void detailReturns(MainActivity main, TestSupport.User me, long ugcid) {
		// Must follow the tap on a row, since it takes the detail screen's start intent.
		ShadowActivity.IntentForResult opened = Browse.startedForResult(main);
		// The like and comment are made on the server, as if the user made them in the detail
		// screen.
		TestSupport.post("/api/user_like.do", "token", me.token, "ugcid", String.valueOf(ugcid), "action", "1");
		TestSupport.post("/api/user_comment.do", "token", me.token, "ugcid", String.valueOf(ugcid), "comment", "在详情里评论");
		try {
			// The app's own parser turns the server's detail JSON into the model that the result
			// carries.
			UGCInfoModel model = new UGCDataBiz(main).getUGCDetailDS(TestSupport.post("/api/ugcs_detail.do", "token", me.token,
					"ugcid", String.valueOf(ugcid)).toString()).getUgcInfoModel();
			Intent data = new Intent().putExtra(UGCDetailActivity.OPERATION_UGC_MODELS, new java.util.ArrayList<UGCInfoModel>(
					java.util.Collections.singletonList(model)));
			// The result has UGCDETAIL_RESULT_CODE and a list of one model under
			// OPERATION_UGC_MODELS, delivered to the intent that opened the detail screen.
			shadowOf(main).receiveResult(opened.intent, UGCDetailActivity.UGCDETAIL_RESULT_CODE, data);
		} catch (Exception e) {
			// Parsing can throw a checked exception, which is wrapped so that the test fails.
			throw new IllegalStateException(e);
		}
	}

	/** The row shows the like and the comment made in the detail screen. */
	private static void rowShowsDetailChanges(ListView list, long ugcid, String rows, TestSupport.User me) {
		View row = Browse.row(list, ugcid);
		int favour = list.getResources().getIdentifier(rows + "_favour_option", "id", list.getContext().getPackageName());
		int comment = list.getResources().getIdentifier(rows + "_comment_option", "id", list.getContext().getPackageName());
		// The row must show the liked icon and the server's counts, with two spaces after each
		// label.
		assertEquals(R.drawable.liked, icon(((ViewGroup) row.findViewById(favour)).getChildAt(0)));
		assertEquals("赞  " + detail(me, ugcid).get("likecount").getAsLong(), ((TextView) ((ViewGroup) row.findViewById(favour)).getChildAt(1)).getText().toString());
		assertEquals("评论  " + detail(me, ugcid).get("commentcount").getAsLong(), ((TextView) ((ViewGroup) row.findViewById(comment)).getChildAt(1)).getText().toString());
	}

	@Test
	public void changesMadeInTheDetailReachTheListThatOpenedIt() {
		TestSupport.User author = TestSupport.user("作者");
		long followedPost = TestSupport.newPost(author, "关注的人发的");
		long searched = TestSupport.newPost(author, "搜得到", "夏夜蝉鸣");
		long newest = TestSupport.newPost(author, "最新的");
		TestSupport.User me = TestSupport.user("我");
		TestSupport.post("/api/user_follow.do", "token", me.token, "uid", String.valueOf(author.uid), "action", "1");
		MainActivity main = Browse.start(me).get();
		ListView hot = Browse.hot(main);
		long top = Browse.first(hot);
		Browse.tap(hot, top);
		detailReturns(main, me, top);
		rowShowsDetailChanges(hot, top, "hot_ugc", me);

		ListView followed = Browse.openFollowing(main);
		TestSupport.waitFor(() -> Browse.shown(followed).contains(followedPost));
		Browse.tap(followed, followedPost);
		detailReturns(main, me, followedPost);
		rowShowsDetailChanges(followed, followedPost, "focus_ugc", me);

		// The search, before the latest tab was ever opened.
		ListView found = Browse.search(main, "夏夜蝉鸣");
		TestSupport.waitFor(() -> Browse.shown(found).contains(searched));
		Browse.tap(found, searched);
		detailReturns(main, me, searched);
		rowShowsDetailChanges(found, searched, "find_ugc", me);

		// The back key leaves the search before the latest tab is opened for the first time.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ListView latest = Browse.openLatest(main);
		TestSupport.waitFor(() -> Browse.shown(latest).contains(newest));
		Browse.tap(latest, newest);
		detailReturns(main, me, newest);
		rowShowsDetailChanges(latest, newest, "find_ugc", me);
	}

	/** Ends the user's session on the server (as when the token expires), then does what the list needs the server for. */
	private static void expiredTokenEndsTheSession(MainActivity main, TestSupport.User me, Runnable askServer) {
		// Logging out on the server ends the token, so the next server call from the app meets an
		// ended session.
		TestSupport.post("/api/user/logout.do", "token", me.token);
		askServer.run();
		// Polls until MainActivity finishes, then expects it to have started the login options and
		// cleared the stored user id (-1) and token.
		TestSupport.waitFor(main::isFinishing);
		Intent login = Browse.started(main);
		assertEquals(LoginOptionActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(-1, PreferencesUtils.getLastLoginUserId(main));
		assertTrue(TextUtils.isEmpty(PreferencesUtils.getString(main, "last_login_user_token")));
	}

	@Test
	public void anExpiredTokenOnTheHomeTabEndsTheSessionAndOpensLoginOptions() {
		TestSupport.User me = TestSupport.user("我");
		// The user is stored as signed in, then the token is ended before MainActivity is built,
		// so the home tab's first load meets the ended session.
		TestSupport.signIn(context, me);
		TestSupport.post("/api/user/logout.do", "token", me.token);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.waitFor(main::isFinishing);
		assertEquals(LoginOptionActivity.class.getName(), Browse.started(main).getComponent().getClassName());
		assertEquals(-1, PreferencesUtils.getLastLoginUserId(main));
	}

	@Test
	public void anExpiredTokenOnTheLatestTabOrInTheSearchEndsTheSessionToo() {
		TestSupport.User me = TestSupport.user("我");
		MainActivity main = Browse.start(me).get();
		Browse.openLatest(main);
		View latest = Browse.discover(main, FindFragment.class);
		// A pull on the latest tab's refresh layout is the server call that meets the ended
		// session.
		expiredTokenEndsTheSession(main, me, () -> Browse.pull((SwipeRefreshLayout) latest.findViewById(R.id.find_ugc_refreshable_view)));

		// A fresh user and MainActivity are needed because the first session has ended.
		TestSupport.User other = TestSupport.user("另一个");
		MainActivity again = Browse.start(other).get();
		EditText box = Browse.openSearch(again, "随便");
		// The search is sent as the editor's search action.
		expiredTokenEndsTheSession(again, other, () -> box.onEditorAction(EditorInfo.IME_ACTION_SEARCH));
	}


	@Test
	public void tappingTheLoadMoreRowOfTheLatestTabOrTheSearchOpensNothing() {
		TestSupport.User author = TestSupport.user("作者");
		TestSupport.newPost(author, "一", "脚注测试");
		TestSupport.newPost(author, "二", "脚注测试");
		MainActivity main = Browse.start(TestSupport.user("我")).get();
		ListView latest = Browse.openLatest(main);
		TestSupport.waitFor(() -> Browse.shown(latest).size() >= 2);
		ListView found = Browse.search(main, "脚注测试");
		TestSupport.waitFor(() -> Browse.shown(found).size() == 2);
		for (ListView list : new ListView[] { latest, found }) {
			// The last adapter position holds the load-more footer.
			int footer = list.getAdapter().getCount() - 1;
			list.performItemClick(list.getAdapter().getView(footer, null, list), footer, footer);
			// Idling the looper lets any start posted by the click happen before the check.
			shadowOf(Looper.getMainLooper()).idle();
			// peekNextStartedActivity looks without removing, and nothing must have been started.
			assertEquals(null, shadowOf(main).peekNextStartedActivity());
		}
	}
}
