/*
 * Robolectric tests that drive the Messages tab of a signed-in MainActivity and the chat screens
 * it opens. The other users' side is made directly on the server with TestSupport.post. Every test
 * starts from a wiped local database. Screens are opened through start(), which records their
 * controllers so that closeScreens can destroy them, newest first. Checks wait on conditions
 * because answers and polls arrive asynchronously. The first group covers visible jobs such as
 * lists, opening rows, sending, menus and unread counts. The second covers the rules behind them:
 * when polling runs, what a poll asks for, and how a failed send or an expired token is handled.
 */
package cn.selretra.soundshowbar.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.TestSupport;
import cn.selretra.soundshowbar.TestSupport.User;
import cn.selretra.soundshowbar.activity.LoginOptionActivity;
import cn.selretra.soundshowbar.activity.MainActivity;
import cn.selretra.soundshowbar.activity.PersonInfoActivity;
import cn.selretra.soundshowbar.activity.PrivateChatActivity;
import cn.selretra.soundshowbar.activity.ReportActivity;
import cn.selretra.soundshowbar.activity.UGCDetailActivity;
import cn.selretra.soundshowbar.activity.UGCDisappearActivity;
import cn.selretra.soundshowbar.activity.UGCPrivateChatActivity;
import cn.selretra.soundshowbar.biz.MessageFragmentBiz;
import cn.selretra.soundshowbar.db.DatabaseHelper;
import cn.selretra.soundshowbar.fragment.subfragment.PersonMsgFragment;
import cn.selretra.soundshowbar.fragment.subfragment.PrivateSessionFragment;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.views.MyListView;

import static cn.selretra.soundshowbar.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity's Messages tab, as the app opens it once signed in: messages about me, private chats
 * (and the chat screens they open), system messages and the unread counts, with two users on the
 * replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {

	/**
	 * Application context, used for signing in, wiping the database and reaching the connectivity
	 * service.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Filled only by start(); a screen built directly with Robolectric would not be closed by
	 * closeScreens.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();

	/** Each test is a fresh install: the app keeps its open database in static fields. */
	@Before
	public void freshDatabase() {
		// Runs before every test, and again partway through
		// messageAboutAPostReachesItsAuthorsChats to switch to the author's side.
		DatabaseHelper.deleteDataBase(context, 0);
	}

	/** Lets answers on their way arrive, then closes what the test opened, so that no timer polls on. */
	@After
	public void closeScreens() {
		runFor(300);
		// Walks backwards so a screen started from another closes before it. A screen already
		// destroyed, as after closeScreens has run mid-test, is skipped instead of being destroyed
		// twice.
		for (int i = opened.size() - 1; i >= 0; i--) {
			ActivityController<?> screen = opened.get(i);
			if (!screen.get().isDestroyed()) {
				screen.pause().stop().destroy();
			}
		}
	}

	// ---- jobs

	@Test
	public void messagesAboutMeAppearOnPullAndOpenThePostOrTheFollower() throws Exception {
		User me = user("我"), other = user("小明");
		long ugcid = newPost(me);
		// other follows me before the tab opens, so the first load holds exactly one row: the
		// follow.
		TestSupport.post("/api/user_follow.do", "token", other.token, "uid", "" + me.uid, "action", "1");
		MainActivity main = openMessages(me).get();
		MyListView list = list(main, PersonMsgFragment.class);
		waitFor(() -> count(list) == 1);
		assertEquals("关注了你", text(row(list, 0), R.id.person_msg_comment_hint));

		// A like made after the first load shows only after the pull. Being the newest, it lands
		// on row 0 and pushes the follow down to row 1.
		TestSupport.post("/api/user_like.do", "token", other.token, "ugcid", "" + ugcid, "action", "1");
		pull(list);
		waitFor(() -> count(list) == 2);
		assertEquals("赞了一张你的UGC", text(row(list, 0), R.id.person_msg_comment_hint));
		assertEquals(other.name, text(row(list, 0), R.id.person_msg_user_name));
		// Showing the list reports these messages as read, so the server's count for this kind
		// drops to zero.
		waitFor(() -> unread(me, "usermsg") == 0);

		// A post row opens a screen that depends on the post's state on the server (see the
		// disappeared-screen test below), hence the wait. The follower row then starts the profile
		// page straight from the click.
		click(list, 0);
		Intent detail = waitForStart(main);
		assertEquals(UGCDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(ugcid, detail.getLongExtra("ugcid", 0));
		click(list, 1);
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(PersonInfoActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(other.uid, page.getLongExtra("assign_user_id", 0));
	}

	@Test
	public void privateSessionsShowTheLastMessageOpenTheChatAndGoOnLongPress() {
		User me = user("我"), other = user("小红");
		// The message is sent on the server before the app starts, so the private tab's first load
		// shows one session.
		send(other, me, "在吗");
		MyListView list = sessions(me);
		MainActivity main = (MainActivity) list.getContext();
		View row = row(list, 0);
		assertEquals(other.name, text(row, R.id.private_msg_user_name));
		assertEquals("在吗", text(row, R.id.private_msg_content));
		// The send time shows as two-digit hours and minutes.
		assertTrue(text(row, R.id.private_msg_send_time).matches("\\d\\d:\\d\\d"));
		// The unread dot shows because the session has not been opened yet.
		assertEquals(View.VISIBLE, row.findViewById(R.id.private_msg_unread_img).getVisibility());

		click(list, 0);
		IntentForResult chat = shadowOf(main).getNextStartedActivityForResult();
		// The chat is started for a result with the fragment's request code, so MainActivity
		// learns when it closes.
		assertEquals(PrivateSessionFragment.REQUEST_CODE, chat.requestCode);
		assertEquals(PrivateChatActivity.class.getName(), chat.intent.getComponent().getClassName());
		assertEquals(other.uid, chat.intent.getLongExtra("assign_user_id", 0));

		// Past the list's first poll (2 s after it showed) the next is 30 s away: what comes now
		// shows because the chat's result reaches MainActivity, which refreshes the list.
		runFor(2500);
		send(other, me, "还在吗");
		shadowOf(main).receiveResult(chat.intent, PrivateChatActivity.RESULT_CODE, null);
		waitFor(() -> "还在吗".equals(text(row(list, 0), R.id.private_msg_content)));

		// Position 1 is the first data row behind the list's one header view; a long press asks to
		// confirm the deletion.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 0);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定要删除此会话吗？", ((TextView) confirm.findViewById(R.id.dialog_content_tv)).getText().toString());
		// The right-hand option confirms, and the session leaves both the list and the local
		// database.
		confirm.findViewById(R.id.dialog_right_option).performClick();
		assertEquals(0, count(list));
		assertTrue(new MessageFragmentBiz(main).getPrivateSessionDB().isEmpty());
	}

	@Test
	public void chatSendsAMessageAndReceivesTheOtherUsersByPolling() {
		User me = user("我"), other = user("小红");
		send(other, me, "你好");
		// The chat opens on the conversation so far, with other's message as row 0.
		PrivateChatActivity chat = openChat(me, other);
		MyListView list = (MyListView) chat.findViewById(R.id.pull_list_view);
		assertEquals("你好", chatText(row(list, 0)));

		((EditText) chat.findViewById(R.id.text_msg_edit)).setText("你好呀");
		chat.findViewById(R.id.text_msg_send).performClick();
		// The sent message shows at once with a spinner. Once the server answers, the spinner
		// goes, the failure icon stays hidden, and other can read the message on the server.
		assertEquals("你好呀", chatText(row(list, 1)));
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.private_msg_send_load_progress).getVisibility());
		waitFor(() -> row(list, 1).findViewById(R.id.private_msg_send_load_progress).getVisibility() == View.GONE);
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.private_msg_send_state_icon).getVisibility());
		assertEquals("你好呀", lastReceived(other));

		send(other, me, "吃了吗");
		// There is no pull here: the chat's polling must bring other's next message in as row 2.
		waitFor(() -> count(list) == 3);
		assertEquals("吃了吗", chatText(row(list, 2)));
	}

	@Test
	public void chatMenuVisitsTheirPageBlocksAndUnblocksThemAndReportsThem() {
		User me = user("我"), other = user("小红");
		send(other, me, "你好");
		PrivateChatActivity chat = openChat(me, other);

		// The menu is opened again for each action, and the block option is looked up anew,
		// because its label flips with the blocked state.
		more(chat).findViewById(R.id.visit_person_home_page).performClick();
		Intent page = shadowOf(chat).getNextStartedActivity();
		assertEquals(PersonInfoActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(other.uid, page.getLongExtra("assign_user_id", 0));

		TextView block = (TextView) more(chat).findViewById(R.id.wether_allow_reveive_private_msg);
		assertEquals("不让对方给我发私信", block.getText().toString());
		block.performClick();
		// Waits until the server lists the block and the latest dialog is no longer showing.
		waitFor(() -> blocked(me).size() == 1 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(other.uid, blocked(me).get(0).getAsLong());
		block = (TextView) more(chat).findViewById(R.id.wether_allow_reveive_private_msg);
		assertEquals("允许对方给我发私信", block.getText().toString());
		block.performClick();
		waitFor(() -> blocked(me).size() == 0 && !ShadowDialog.getLatestDialog().isShowing());

		more(chat).findViewById(R.id.report_person).performClick();
		IntentForResult report = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(ReportActivity.class.getName(), report.intent.getComponent().getClassName());
		// The report screen receives the report kind and other's id; a result code of 104 from it
		// makes the chat show the success toast.
		assertEquals(2, report.intent.getIntExtra("report_type", 0));
		assertEquals(other.uid, report.intent.getLongExtra("report_id", 0));
		shadowOf(chat).receiveResult(report.intent, 104, null);
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void messageAboutAPostReachesItsAuthorsChats() throws Exception {
		User author = user("作者"), me = user("读者");
		long ugcid = newPost(author);
		// The author mentions me on the post, which gives me one message about it.
		TestSupport.post("/api/ugc_at.do", "token", author.token, "ugcid", "" + ugcid, "uid", "" + me.uid);
		ActivityController<MainActivity> main = openMessages(me);
		MyListView list = list(main.get(), PersonMsgFragment.class);
		waitFor(() -> count(list) == 1);
		click(list, 0);
		// The detail screen is built from the intent the row click started; its chat option then
		// opens the post-chat screen.
		UGCDetailActivity detail = start(UGCDetailActivity.class, waitForStart(main.get())).get();
		detail.findViewById(R.id.ugc_detail_chat_option).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(UGCPrivateChatActivity.class.getName(), intent.getComponent().getClassName());
		UGCPrivateChatActivity ugcChat = start(UGCPrivateChatActivity.class, intent).get();
		((EditText) ugcChat.findViewById(R.id.input_private_chat_msg)).setText("这张拍得真好");
		ugcChat.findViewById(R.id.ugc_private_chat_msg_send).performClick();
		// The post-chat screen finishes itself once the message has been sent.
		waitFor(ugcChat::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

		// The author, on their own phone.
		closeScreens();
		freshDatabase();
		// The message sent from the post shows up as a private session from me.
		MyListView sessions = sessions(author);
		assertEquals(me.name, text(row(sessions, 0), R.id.private_msg_user_name));
		assertEquals("这张拍得真好", text(row(sessions, 0), R.id.private_msg_content));
	}

	@Test
	public void systemMessagesFromTheServerAreListed() {
		User me = user("我");
		MainActivity main = openMessages(me).get();
		main.findViewById(R.id.tab_system_msg_part).performClick();
		ListView list = (ListView) main.findViewById(R.id.system_msg_list);
		// A new user's server account holds one system message, whose text begins with the welcome
		// words checked below.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertTrue(text(list.getAdapter().getView(0, null, list), R.id.system_msg_content).startsWith("欢迎加入"));
		assertEquals(View.GONE, main.findViewById(R.id.system_msg_no_content_tv).getVisibility());
		// Showing the system list marks it read on the server.
		waitFor(() -> unread(me, "systemmsg") == 0);
	}

	@Test
	public void unreadCountsShowOnTheTabsAndClearOnceRead() {
		User me = user("我"), other = user("小红");
		send(other, me, "在吗");
		MainActivity main = openMessages(me).get();
		TextView privateCount = (TextView) main.findViewById(R.id.tab_private_msg_count);
		TextView systemCount = (TextView) main.findViewById(R.id.tab_system_msg_count);
		waitFor(() -> privateCount.getVisibility() == View.VISIBLE);
		// Before any tab is opened, the counts are one private message, one system message, and
		// nothing about me.
		assertEquals("1", privateCount.getText().toString());
		assertEquals("1", systemCount.getText().toString());
		assertEquals(View.VISIBLE, systemCount.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.tab_person_msg_count).getVisibility());

		// Opening the private tab hides its count at once and marks the messages read on the
		// server.
		privateTab(main);
		assertEquals(View.GONE, privateCount.getVisibility());
		waitFor(() -> unread(me, "privacymsg") == 0);
		// Leaving the tab and coming back fetches the counts again. The private count is now 0 and
		// stays hidden, while the system tab, never opened, still shows 1.
		main.findViewById(R.id.main_tab_home).performClick();
		main.findViewById(R.id.main_tab_message).performClick();
		waitFor(() -> "0".equals(privateCount.getText().toString()));
		assertEquals(View.GONE, privateCount.getVisibility());
		assertEquals("1", systemCount.getText().toString());
	}

	// ---- the rules they rest on

	@Test
	public void theShownTabPollsFromTheStartAndAgainAfterAScreenItOpenedCloses() {
		User me = user("我"), other = user("小明");
		// follow() unfollows and then follows again, so each call leaves me one new message.
		follow(other, me);
		ActivityController<MainActivity> controller = openMessages(me);
		MyListView list = list(controller.get(), PersonMsgFragment.class);
		waitFor(() -> count(list) == 1);
		// There is no pull: the second row must come from the tab's polling.
		follow(other, me);
		waitFor(() -> count(list) == 2);

		// A follow made while the screen is stopped shows after restart, because polling starts
		// again with the screen; the fourth row shows that polling then goes on.
		controller.pause().stop();
		follow(other, me);
		controller.restart().resume();
		waitFor(() -> count(list) == 3);
		follow(other, me);
		waitFor(() -> count(list) == 4);
	}

	@Test
	public void aPollAsksOnlyForWhatIsNewerThanTheNewestShown() {
		User me = user("我"), other = user("小明");
		// Twenty follows fill exactly one page of the list.
		for (int i = 0; i < 20; i++) {
			follow(other, me);
		}
		MainActivity main = openMessages(me).get();
		MyListView list = list(main, PersonMsgFragment.class);
		waitFor(() -> count(list) == 20);
		// A page holds 20: asked from the oldest shown on, the newest of two new ones would stay out.
		follow(other, me);
		follow(other, me);
		pull(list);
		waitFor(() -> count(list) == 22);
	}

	@Test
	public void aRowWhosePostIsGoneOrPrivateOpensTheDisappearedScreen() throws Exception {
		User me = user("我"), other = user("小明");
		long deleted = newPost(other), hidden = newPost(other);
		for (long ugcid : new long[] { deleted, hidden }) {
			TestSupport.post("/api/ugc_at.do", "token", other.token, "ugcid", "" + ugcid, "uid", "" + me.uid);
		}
		// One post is deleted and the other made private after the mentions, so both rows point at
		// posts that me can no longer see.
		TestSupport.post("/api/ugc_delete.do", "token", other.token, "ugcid", "" + deleted);
		TestSupport.post("/api/ugc_privacy.do", "token", other.token, "ugcid", "" + hidden, "action", "1");
		MainActivity main = openMessages(me).get();
		MyListView list = list(main, PersonMsgFragment.class);
		waitFor(() -> count(list) == 2);
		// Each of the two rows must open the disappeared-post screen instead of the detail.
		for (int i = 0; i < 2; i++) {
			click(list, i);
			assertEquals(UGCDisappearActivity.class.getName(), waitForStart(main).getComponent().getClassName());
		}
	}

	@Test
	public void anExpiredSessionOnThePrivateTabLogsOut() {
		User me = user("我");
		MainActivity main = openMessages(me).get();
		// The tab's own count request has had its answer; only the private list asks next.
		waitFor(() -> "0".equals(((TextView) main.findViewById(R.id.tab_private_msg_count)).getText().toString()));
		// Logging out on the server makes the token that the app still holds stale.
		TestSupport.post("/api/user/logout.do", "token", me.token);
		privateTab(main);
		// The private list's request meets the stale token; the app then opens the login options
		// and removes the stored token.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(LoginOptionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertNull(PreferencesUtils.getString(main, "last_login_user_token"));
	}

	@Test
	public void aPrivateTabOpenedWithoutAStoredTokenShowsItsEmptyList() {
		MainActivity main = openMessages(user("我")).get();
		// The token is removed after the tab has loaded, so the private list starts without one.
		PreferencesUtils.removeKey(main, "last_login_user_token");
		privateTab(main);
		assertEquals(View.VISIBLE, main.findViewById(R.id.private_msg_no_any_content_tv).getVisibility());
	}

	@Test
	public void openingTheChatMarksItsMessagesReadHereAndOnTheServer() {
		User me = user("我"), other = user("小红");
		send(other, me, "在吗");
		MyListView list = sessions(me);
		MainActivity main = (MainActivity) list.getContext();
		click(list, 0);
		IntentForResult chat = shadowOf(main).getNextStartedActivityForResult();
		// past the list's first poll, which would otherwise store the messages as unread again
		// while the chat marks them read
		runFor(2500);
		// This message arrives after the poll window. Opening the chat must mark it read on the
		// server, and the chat's result then refreshes the session row.
		send(other, me, "还在吗");
		start(PrivateChatActivity.class, chat.intent);
		waitFor(() -> unread(me, "privacymsg") == 0);
		shadowOf(main).receiveResult(chat.intent, PrivateChatActivity.RESULT_CODE, null);
		waitFor(() -> "还在吗".equals(text(row(list, 0), R.id.private_msg_content))
				&& row(list, 0).findViewById(R.id.private_msg_unread_img).getVisibility() == View.GONE);
	}

	@Test
	public void aFailedSendKeepsPollingAndRetriesOnTap() {
		User me = user("我"), other = user("小红");
		send(other, me, "你好");
		PrivateChatActivity chat = openChat(me, other);
		MyListView list = (MyListView) chat.findViewById(R.id.pull_list_view);
		// Clearing the active network makes the send fail. The original network info is kept so it
		// can be put back.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		((EditText) chat.findViewById(R.id.text_msg_edit)).setText("断网了");
		chat.findViewById(R.id.text_msg_send).performClick();
		View failed = row(list, 1);
		// The failed message stays as row 1, with its failure icon visible.
		assertEquals(View.VISIBLE, failed.findViewById(R.id.private_msg_send_state_icon).getVisibility());
		shadowOf(cm).setActiveNetworkInfo(network);

		// With the network back, polling still brings other's message in as row 2, even after the
		// failed send.
		send(other, me, "收到吗");
		waitFor(() -> count(list) == 3);
		assertEquals("收到吗", chatText(row(list, 2)));

		// Tapping the icon asks whether to resend and the dialog's right option confirms; the icon
		// hides once the resend succeeds.
		row(list, 1).findViewById(R.id.private_msg_send_state_icon).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_option).performClick();
		waitFor(() -> row(list, 1).findViewById(R.id.private_msg_send_state_icon).getVisibility() == View.GONE);
		assertEquals("断网了", lastReceived(other));
	}

	@Test
	public void pullingDownInTheChatPrependsOlderMessagesInTheirOrder() {
		User me = user("我"), other = user("小红");
		// Fourteen messages, numbered 1 to 14 in the order they were sent.
		for (int i = 1; i <= 14; i++) {
			send(other, me, "" + i);
		}
		PrivateChatActivity chat = openChat(me, other);
		MyListView list = (MyListView) chat.findViewById(R.id.pull_list_view);
		// The chat first shows only the newest twelve, 3 to 14 (14 − 12 + 1 = 3), so row 0 reads
		// "3".
		assertEquals("3", chatText(row(list, 0)));
		// The list is scrolled to its top and given time to settle, because the pull gesture
		// starts from the top.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		pull(list);
		// The two older messages, 1 and 2, go in front in their order, so rows 0 to 13 read 1 to
		// 14.
		waitFor(() -> count(list) == 14);
		for (int i = 0; i < 14; i++) {
			assertEquals("" + (i + 1), chatText(row(list, i)));
		}
	}

	// ---- the screens as the app joins them

	/** me signs in, the app opens MainActivity (as the start does, once signed in) and its Messages tab. */
	private ActivityController<MainActivity> openMessages(User me) {
		// Stores me as the signed-in user before MainActivity is created, so it starts signed in.
		TestSupport.signIn(context, me);
		ActivityController<MainActivity> main = start(MainActivity.class, null);
		main.get().findViewById(R.id.main_tab_message).performClick();
		// Idling lets the tab switch, and the work it posts, run before the caller looks for the
		// tab's list.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/**
	 * Builds the screen, records its controller for closeScreens, and runs it through
	 * Robolectric's setup() before handing the controller back.
	 */
	private <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
		opened.add(controller);
		return controller.setup();
	}

	private static MyListView privateTab(MainActivity main) {
		// The looper is idled so the tab's fragment exists before list() looks for it.
		main.findViewById(R.id.tab_private_msg_part).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return list(main, PrivateSessionFragment.class);
	}

	/** The private tab of me, once its one session shows. */
	private MyListView sessions(User me) {
		// Each call opens a new MainActivity for me, so the caller gets the list of a new screen.
		MyListView list = privateTab(openMessages(me).get());
		waitFor(() -> count(list) == 1);
		return list;
	}

	/** me opens the session with other on the private tab, which starts the chat; the chat shows. */
	private PrivateChatActivity openChat(User me, User other) {
		MyListView sessions = sessions(me);
		click(sessions, 0);
		// The click starts the chat for a result on MainActivity, read back here from that
		// activity's shadow.
		Intent intent = shadowOf((Activity) sessions.getContext()).getNextStartedActivityForResult().intent;
		assertEquals(other.uid, intent.getLongExtra("assign_user_id", 0));
		PrivateChatActivity chat = start(PrivateChatActivity.class, intent).get();
		MyListView list = (MyListView) chat.findViewById(R.id.pull_list_view);
		// Waits until the chat shows messages and getmSelfUserInfoModel is no longer null.
		waitFor(() -> count(list) > 0 && chat.getmSelfUserInfoModel() != null);
		return chat;
	}

	/** Opens the chat's "more" menu. */
	private static Dialog more(PrivateChatActivity chat) {
		// The header's right-hand view opens the menu as a dialog, so the newest dialog is that
		// menu.
		chat.findViewById(R.id.common_header_rightview_container).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static MyListView list(MainActivity main, Class<?> tab) {
		// Searches MainActivity's fragments for MessageFragment, then its child fragments for the
		// first instance of tab, and returns the pull list inside that child's view.
		for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
			if (f instanceof MessageFragment) {
				for (android.app.Fragment child : f.getChildFragmentManager().getFragments()) {
					if (tab.isInstance(child)) {
						return (MyListView) child.getView().findViewById(R.id.pull_list_view);
					}
				}
			}
		}
		// Reached when no matching child fragment has been added, as before its tab is opened.
		throw new AssertionError(tab.getSimpleName() + " not shown");
	}

	/** Rows of data, without the refresh header and a footer. */
	private static int count(ListView list) {
		// The cast holds because a ListView wraps its adapter in a HeaderViewListAdapter once it
		// has header or footer views; the wrapped adapter's count leaves those views out.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Row i of the data, as the list draws it. */
	private static View row(ListView list, int i) {
		// Inflates a fresh view from the adapter, offset past the headers, so the result reflects
		// current data even for rows off screen.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	private static void click(ListView list, int i) {
		// The position counts the headers too, and the item id is read at that same position, so
		// the listener gets what a real tap would give.
		int position = i + list.getHeaderViewsCount();
		list.performItemClick(row(list, i), position, list.getAdapter().getItemId(position));
		// Idling runs whatever the click posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pulls the list down from its top and lets go: past its header's height, it refreshes. */
	private static void pull(ListView list) {
		// Drags from y 5 to y 300 in one move; the 1.5 s idle lets the refresh started by the
		// release run on the main looper.
		drag(list, 5, 300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
	}

	/** A finger down at y, moved to toY and lifted (the same y: a tap). */
	private static void drag(View view, float y, float toY) {
		// All three events share one down time and are 50 ms apart. x stays at 10 and no meta keys
		// are set.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The text of a chat row, received or sent. */
	private static String chatText(View row) {
		// A row with the receive layout was received; any other row is taken as sent. In both
		// cases the text is the container's first child.
		View content = row.findViewById(R.id.private_msg_receive_layout);
		ViewGroup box = (ViewGroup) (content != null ? content : row.findViewById(R.id.private_msg_send_content));
		return ((TextView) box.getChildAt(0)).getText().toString();
	}

	private static Intent waitForStart(Activity activity) {
		// peekNextStartedActivity leaves the intent queued; getNextStartedActivity then takes it,
		// so the next call sees the one after.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Runs the main looper for ms of real time, as timers run on their own threads. */
	private static void runFor(long ms) {
		// Each round runs what is queued on the main looper, then sleeps 20 ms so work from other
		// threads can arrive; runFor(2500) makes at most about 125 rounds.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(20);
		}
	}

	// ---- the other user, and what the server holds

	private static final AtomicInteger NAMES = new AtomicInteger();

	/** A user on the server; names are unique there. */
	private static User user(String name) {
		// The counter is static, so suffixes keep rising across every test in the run; the first
		// call in a run adds 1 to the name.
		return TestSupport.newUser(name + NAMES.incrementAndGet());
	}

	private static void send(User from, User to, String text) {
		// Sends straight through the server's API as from, without the app; the tests use it for
		// the other user's side.
		TestSupport.post("/api/privacy_message_send.do", "token", from.token, "uid", "" + to.uid, "text", text);
	}

	/** from follows to anew: unfollows first if need be. */
	private static void follow(User from, User to) {
		TestSupport.post("/api/user_follow.do", "token", from.token, "uid", "" + to.uid, "action", "0");
		TestSupport.post("/api/user_follow.do", "token", from.token, "uid", "" + to.uid, "action", "1");
	}

	private static int unread(User user, String kind) {
		// kind is a key of the counts object; these tests use usermsg, systemmsg and privacymsg.
		return TestSupport.post("/api/new_message_count.do", "token", user.token).getAsJsonObject("data").get(kind).getAsInt();
	}

	/** The newest private message that reached the user on the server. */
	private static String lastReceived(User user) {
		JsonArray all = TestSupport.post("/api/privacy_message.do", "token", user.token).getAsJsonArray("data");
		// The last element of the server's array is taken as the newest; an empty array makes
		// get(-1) throw.
		return all.get(all.size() - 1).getAsJsonObject().get("text").getAsString();
	}

	private static JsonArray blocked(User user) {
		// The users this user has blocked, as ids in the server's data array.
		return TestSupport.post("/api/user_disabled.do", "token", user.token).getAsJsonArray("data");
	}

	/** author posts a picture the way the publish service uploads it: the part, then the post. */
	private static long newPost(User author) throws Exception {
		// The boundary must not appear inside the body; a time-based suffix keeps it distinct
		// between calls.
		String boundary = "part" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Three form parts: the token, a type field, and the file part with an image file name and
		// content type.
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + author.token + "\r\n--" + boundary
				+ "\r\nContent-Disposition: form-data; name=\"type\"\r\n\r\n1\r\n--" + boundary
				+ "\r\nContent-Disposition: form-data; name=\"uploadfile\"; filename=\"photo.png\"\r\nContent-Type: image/png\r\n\r\n")
				.getBytes(StandardCharsets.UTF_8));
		body.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		// The closing boundary ends with two dashes, which ends the multipart body.
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		// The file is sent as multipart form data written by hand; setDoOutput turns the request
		// into a POST with a body.
		HttpURLConnection connection = (HttpURLConnection) new URL("https://app.example/api/upload_ugc_content.do").openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toByteArray());
		}
		JsonObject part;
		try (InputStream in = connection.getInputStream()) {
			part = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
		// The content id from the upload's answer links the file to the post; the metadata request
		// then creates the post and returns its id.
		String cntid = part.getAsJsonObject("data").get("cntid").getAsString();
		return TestSupport.post("/api/upload_ugc_metadata.do", "token", author.token, "cntids", cntid, "title", "海边")
				.getAsJsonObject("data").get("id").getAsLong();
	}
}
