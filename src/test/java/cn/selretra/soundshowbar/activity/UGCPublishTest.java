/*
 * Drives the publish flow that follows the photo step in a Robolectric test, through the real
 * screens, a test server reached via TestSupport, and the upload service. Helpers chain:
 * recordScreen goes from the publish button to the recording screen, clip records one voice clip
 * against the shadow main looper's clock, and sendScreen adds one clip and opens the compose
 * screen. open, answer and pick pass Intents between screens the way the app starts them. Each
 * test signs in a fresh user in setUp, so the server data and local drafts it checks belong to
 * that user only.
 */
package cn.selretra.soundshowbar.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.TestSupport;
import cn.selretra.soundshowbar.biz.UGCDataBiz;
import cn.selretra.soundshowbar.db.DatabaseHelper;
import cn.selretra.soundshowbar.db.model.UGCInfoDraftModel;
import cn.selretra.soundshowbar.db.model.UserInfoModel;
import cn.selretra.soundshowbar.service.UGCSendService;
import cn.selretra.soundshowbar.support.SoundRecordModel;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.utils.StringUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Publishing after the photo step: voices on the photo, compose, send, drafts. The screens are
 * instrumented so that the recording clock is Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "cn.selretra.soundshowbar.activity")
public class UGCPublishTest {

	/**
	 * Keys under which ExitActivity registers the three flow screens; sending or cancelling on the
	 * compose screen must leave every one of them finishing.
	 */
	private static final String[] FLOW = { "UGCTakePhotoActivity", "UGCSoundRecordActivity", "UGCSendActivity" };

	/**
	 * The Robolectric application, used for preferences, system services and the draft database.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private TestSupport.User me;

	/**
	 * Runs before each test; later steps read drafts and the token from whatever user is signed in
	 * here.
	 */
	@Before
	public void setUp() {
		// Same device preparation that the photo-step tests use, since recordScreen goes through
		// that step.
		UGCTakePhotoTest.device();
		// an earlier test's session has ended: its user's database is let go, as the app's logout does
		DatabaseHelper.deleteDataBase(context, 0);
		// A new server user for each test, so counts such as myPosts().size() start from zero.
		me = TestSupport.newUser("publisher");
		TestSupport.signIn(context, me);
	}

	/** From the publish button through the photo step to the recording screen. */
	private static UGCSoundRecordActivity recordScreen() throws Exception {
		// publish() returns the built photo-step controller; get() takes its activity.
		UGCTakePhotoActivity photo = UGCTakePhotoTest.publish().get();
		UGCTakePhotoTest.chooseFromAlbum(photo, UGCTakePhotoTest.writePicture("DCIM", "p.jpg",
				UGCTakePhotoTest.bands(300, 400, Color.RED, Color.BLUE)));
		// "Next step" starts the recording screen; open then takes that Intent and asserts its
		// target class.
		photo.findViewById(R.id.ugc_picture_option_next_step).performClick();
		return open(photo, UGCSoundRecordActivity.class);
	}

	/**
	 * One clip of the given length: the record button, the user's voice (Robolectric's recorder
	 * writes no file, so the test puts the clip where the recorder was told to), the button again.
	 */
	private static void clip(UGCSoundRecordActivity record, long millis, byte... voice) throws Exception {
		// The first click starts recording and appends a SoundRecordModel whose save path is the
		// file the recorder was told to write.
		record.findViewById(R.id.sound_record_control_image).performClick();
		ArrayList<SoundRecordModel> clips = record.soundRecordModels;
		// The last model is the clip just started, so the bytes go into the file for this clip.
		try (FileOutputStream out = new FileOutputStream(clips.get(clips.size() - 1).getSavePath())) {
			out.write(voice);
		}
		// Advances the looper by the clip's length; the screen's recording timer runs on this
		// clock because the package is instrumented.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		// The second click is skipped if the screen has already stopped by itself, as happens at
		// the 30 s cap, where another click would start a new clip.
		if (record.soundRecordState == UGCSoundRecordActivity.UGC_SOUND_RECORD_NOW_STATE) {
			record.findViewById(R.id.sound_record_control_image).performClick();
		}
		// Lets the stop's posted work finish, for example adding the marker to the photo, before
		// the caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
	}

	private static void clip(UGCSoundRecordActivity record, long millis) throws Exception {
		// Default clip content: the readable AMR file header "#!AMR\n" followed by one byte, so
		// the file is not empty; an empty array makes the screen report that recording failed.
		clip(record, millis, (byte) '#', (byte) '!', (byte) 'A', (byte) 'M', (byte) 'R', (byte) '\n', (byte) 1);
	}

	/** The compose screen after a photo and one clip. */
	private static UGCSendActivity sendScreen() throws Exception {
		UGCSoundRecordActivity record = recordScreen();
		// 2000 ms is long enough to be kept; a 500 ms clip is rejected as too short in
		// clipsLastOneToThirtySecondsAndAtMostFive.
		clip(record, 2000);
		record.findViewById(R.id.ugc_sound_record_next_step).performClick();
		return open(record, UGCSendActivity.class);
	}

	/** Starts the screen that the activity started last, with the app's Intent. */
	private static <T extends Activity> T open(Activity from, Class<T> screen) {
		// getNextStartedActivity consumes the Intent, so each started screen can be opened only
		// once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Building with the very Intent that was started carries its extras, such as imagePath and
		// the clip list, into the new screen.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Hands the picker's answer back to the screen that asked for it. */
	private static void answer(Activity asker, Activity picker) {
		// A picker answers only by finishing, so an unfinished picker means the tapped button did
		// not return a result.
		assertTrue(picker.isFinishing());
		// The picker's own starting Intent serves as the request, so the asker gets the result for
		// the request it made.
		shadowOf(asker).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** "发布": the upload service started as the screen asks. */
	private static UGCSendService publish(Activity compose) {
		compose.findViewById(R.id.ugc_send_text).performClick();
		// startCommand(0, 1) runs the upload with no flags and start id 1; the service is returned
		// so callers can check isStoppedBySelf.
		return Robolectric.buildService(UGCSendService.class, shadowOf(compose).getNextStartedService()).create().startCommand(0, 1).get();
	}

	private static void playable(String path) {
		// Registers a 2000 ms duration and no preparation delay for the path, so the shadow media
		// player can prepare and play it. The preview test idles 2200 ms to pass the end of the
		// first clip.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	private JsonArray myPosts() {
		// Newest post first; the tests read get(0) as the one just published.
		return TestSupport.post("/api/user_ugcs.do", "token", me.token, "uid", String.valueOf(me.uid)).getAsJsonArray("data");
	}

	private JsonObject detail(JsonObject post) {
		return TestSupport.post("/api/ugcs_detail.do", "token", me.token, "ugcid", post.get("id").getAsString()).getAsJsonObject("data");
	}

	/** The device's place: a network fix in Shanghai and the addresses around it. */
	private void devicePlace(String... names) {
		LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		fix.setTime(System.currentTimeMillis());
		// The network provider must be enabled as well as given a last location for the screens to
		// read this fix.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		ArrayList<Address> addresses = new ArrayList<Address>();
		// With a (String) null argument, names holds one null element, so a single address without
		// a feature name is built.
		for (int i = 0; i < names.length; i++) {
			Address address = new Address(Locale.CHINA);
			address.setAdminArea("上海市");
			address.setLocality("上海市");
			address.setSubLocality("黄浦区");
			address.setFeatureName(names[i]);
			address.setThoroughfare("人民大道");
			address.setAddressLine(0, "上海市黄浦区人民大道");
			// Each address is 0.01 degree further north than the one before: 31.23, 31.24, and so
			// on.
			address.setLatitude(31.23 + i / 100.0);
			address.setLongitude(121.47);
			addresses.add(address);
		}
		// The list goes to the shadow of the geocoder that GeocodeSearch.getGeocoder returns, so
		// reverse geocoding yields these addresses in this order.
		shadowOf(GeocodeSearch.getGeocoder(context)).setFromLocation(addresses);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Three clips of 2, 3 and 4 s give a photo layout of four children, so clip markers start at
	 * child 1 and the marker of the 3 s clip is child 2. The play-order bar holds one entry per
	 * clip.
	 */
	@Test
	public void recordClipsDragDeleteReorderAndGoOn() throws Exception {
		UGCSoundRecordActivity record = recordScreen();
		ViewGroup photo = (ViewGroup) record.findViewById(R.id.ugc_image_content_layout);
		clip(record, 2000);
		clip(record, 3000);
		clip(record, 4000);
		assertEquals(4, photo.getChildCount());
		assertEquals("3''", ((TextView) photo.getChildAt(2).findViewById(R.id.sound_time_label)).getText().toString());
		ViewGroup order = (ViewGroup) record.findViewById(R.id.play_record_music_order);
		assertEquals(3, order.getChildCount());

		// the second marker dragged to the left edge, low on the photo
		int[] at = new int[2];
		photo.getLocationOnScreen(at);
		long now = SystemClock.uptimeMillis();
		// A MOVE with x 0, 200 px below the layout's top on screen, is sent straight to the second
		// marker, with no DOWN event before it.
		photo.getChildAt(2).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, at[1] + 200, 0));
		// the third deleted, with its file
		String third = record.soundRecordModels.get(2).getSavePath();
		// Child 3 is the third marker, the 4 s clip; deleting it removes the marker, its
		// play-order entry and its file.
		photo.getChildAt(3).findViewById(R.id.ugc_record_music_ok_hint).performClick();
		assertFalse(new File(third).exists());
		assertEquals(3, photo.getChildCount());
		assertEquals(2, order.getChildCount());
		// the first one moved to play after the second
		order.getChildAt(0).findViewById(R.id.record_music_image_hint).performClick();

		record.findViewById(R.id.ugc_sound_record_next_step).performClick();
		Intent send = shadowOf(record).getNextStartedActivity();
		assertEquals(UGCSendActivity.class.getName(), send.getComponent().getClassName());
		// The photo path goes on unchanged as the "imagePath" extra.
		assertEquals(record.imagePath, send.getStringExtra("imagePath"));
		@SuppressWarnings("unchecked")
		ArrayList<SoundRecordModel> clips = (ArrayList<SoundRecordModel>) send.getSerializableExtra("ugc_sound_records");
		assertEquals(2, clips.size());
		// Durations are in whole seconds: the 2000 ms clip reports 2.
		assertEquals(2, clips.get(0).getDuration());
		assertEquals(1, clips.get(0).getOrder());
		// The order tap swapped the two: the first clip now plays second (order 1) and the dragged
		// one first (order 0).
		assertEquals(0, clips.get(1).getOrder());
		// points in ten-thousandths of the photo: the dragged one at the left, below the first
		assertTrue(clips.get(1).getPointX() < 500);
		assertTrue(clips.get(1).getPointY() > clips.get(0).getPointY());
	}

	/**
	 * Follows one friend and places the device before composing, so the @ list has exactly one row
	 * and the location label is filled as the screen opens.
	 */
	@Test
	public void composeTitleTagsAtMusicPlaceAndPreview() throws Exception {
		TestSupport.User friend = TestSupport.newUser("好友" + me.uid);
		TestSupport.post("/api/user_follow.do", "token", me.token, "uid", String.valueOf(friend.uid), "action", "1");
		devicePlace("人民广场", "上海博物馆");
		UGCSoundRecordActivity record = recordScreen();
		clip(record, 2000);
		clip(record, 3000);
		record.findViewById(R.id.ugc_sound_record_next_step).performClick();
		UGCSendActivity send = open(record, UGCSendActivity.class);
		// With both addresses named, the label still shows admin area, locality and sub-locality
		// joined by "|" until a place is picked.
		assertEquals("上海市|上海市|黄浦区", text(send, R.id.ugc_location_label));
		((EditText) send.findViewById(R.id.ugc_title_edit)).setText("周末");

		// tags: the server's keywords, a search, a tag of my own
		send.findViewById(R.id.add_ugc_tag_text).performClick();
		UGCAddTagActivity tags = open(send, UGCAddTagActivity.class);
		// Keywords load from the server in the background; waitFor polls until the list holds one
		// of them.
		TestSupport.waitFor(() -> tags.ugcTagLists.contains("美食"));
		EditText search = (EditText) tags.findViewById(R.id.search_ugc_tag_edit);
		search.setText("美");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The search for "美" narrows the list to a single match, which the item click at position
		// 0 then adds.
		TestSupport.waitFor(() -> tags.ugcTagLists.size() == 1);
		((ListView) tags.findViewById(R.id.ugc_tag_listview)).performItemClick(null, 0, 0);
		search.setText("外滩");
		tags.findViewById(R.id.add_edit_tag_text).performClick();
		tags.findViewById(R.id.ugc_add_tag_finish).performClick();
		answer(send, tags);
		// Chosen tags come back and are shown one per line, the search pick first and the own tag
		// second.
		assertEquals("美食\n外滩", text(send, R.id.edit_send_ugc_tag_tv));

		// @: the people I follow
		send.findViewById(R.id.ugc_at_friend_icon).performClick();
		UGCATUserActivity at = open(send, UGCATUserActivity.class);
		ListView atList = (ListView) at.findViewById(R.id.enable_at_user_list);
		// Only the friend the user follows appears in this test.
		TestSupport.waitFor(() -> at.userInfoModels.size() == 1);
		View row = atList.getAdapter().getView(0, null, atList);
		assertEquals(friend.name, ((TextView) row.findViewById(R.id.ugc_at_user_name)).getText().toString());
		row.findViewById(R.id.item_ugc_at_user_rl).performClick();
		at.findViewById(R.id.at_user_send).performClick();
		answer(send, at);

		// music: the server's list, a song downloaded and played, then chosen
		send.findViewById(R.id.ugc_bg_layout).performClick();
		UGCAddBgMusicActivity music = open(send, UGCAddBgMusicActivity.class);
		// The server offers three songs in this setup.
		TestSupport.waitFor(() -> music.onLineBgMusicModels.size() == 3);
		String url = music.onLineBgMusicModels.get(0).getUrl();
		// Downloaded songs are stored under the external storage directory by the last path
		// segment of their URL; the test derives the same path so it can register it as playable
		// and check the file.
		File song = new File(Environment.getExternalStorageDirectory(),
				"SoundShowBar/sound/online_bg_music_voice/" + url.substring(url.lastIndexOf('/') + 1));
		playable(song.getPath());
		((ListView) music.findViewById(R.id.ugc_bg_music_listview)).performItemClick(null, 0, 0);
		TestSupport.waitFor(() -> music.bgMediaPlayer.isPlaying());
		// A non-empty file shows that the tap downloaded the song before playing it.
		assertTrue(song.length() > 0);
		music.findViewById(R.id.select_bg_music_layout).performClick();
		answer(send, music);
		assertEquals("清晨", text(send, R.id.ugc_bg_music_label));

		// place: the current fix, reverse-geocoded, and a nearby place picked
		send.findViewById(R.id.ugc_location_layout).performClick();
		UGCAddLocationActivity location = open(send, UGCAddLocationActivity.class);
		ListView places = (ListView) location.findViewById(R.id.ugc_location_listview);
		// Two rows, one for each address devicePlace gave; the detail line joins the same three
		// names with " | ".
		TestSupport.waitFor(() -> places.getAdapter().getCount() == 2);
		assertEquals("上海市 | 上海市 | 黄浦区", text(location, R.id.location_detail_show));
		// Row 1 is the second address, so the post's place becomes its feature name.
		places.performItemClick(null, 1, 1);
		answer(send, location);
		assertEquals("上海博物馆", text(send, R.id.ugc_location_label));

		// the full-screen preview plays the clips in order
		for (SoundRecordModel clip : send.soundRecordModels) {
			playable(clip.getSavePath());
		}
		// Tapping the photo opens the full-screen preview, which starts playing at once.
		send.findViewById(R.id.ugc_image_content).performClick();
		View preview = send.findViewById(R.id.ugc_send_preview_layout);
		assertEquals(View.VISIBLE, preview.getVisibility());
		// Three children for two clips, matching the photo layout's extra child seen on the
		// recording screen.
		assertEquals(3, ((ViewGroup) send.findViewById(R.id.ugc_preview_sound_layout)).getChildCount());
		assertTrue(send.mediaPlayer.isPlaying());
		assertEquals(DataSource.toDataSource(send.soundRecordModels.get(0).getSavePath()), shadowOf(send.mediaPlayer).getDataSource());
		// 2200 ms passes the 2000 ms registered in playable, so the first clip completes and the
		// player moves to the second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));
		assertEquals(DataSource.toDataSource(send.soundRecordModels.get(1).getSavePath()), shadowOf(send.mediaPlayer).getDataSource());
		preview.performClick();
		assertEquals(View.GONE, preview.getVisibility());

		// the post holds all of it, and the friend is told
		publish(send);
		// Two messages for the friend: the follow made at the start and the @ from this post.
		TestSupport.waitFor(() -> TestSupport.post("/api/user_message.do", "token", friend.token).getAsJsonArray("data").size() == 2);
		JsonObject post = detail(myPosts().get(0).getAsJsonObject());
		assertEquals("周末", post.get("title").getAsString());
		assertEquals("[\"美食\",\"外滩\"]", post.get("tags").toString());
		assertEquals("上海博物馆", post.get("location").getAsString());
		assertEquals("黄浦区", post.get("area").getAsString());
		JsonArray contents = post.getAsJsonArray("contents");
		// Four content entries; entry 1 is a voice (type 2), and its duration value is the stored
		// 30, not the seconds shown on the marker.
		assertEquals(4, contents.size());
		assertEquals(2, contents.get(1).getAsJsonObject().get("type").getAsInt());
		assertEquals(30, contents.get(1).getAsJsonObject().get("duration").getAsInt());
		// besides the follow, a message of type 3 (@) about the post
		assertTrue(TestSupport.post("/api/user_message.do", "token", friend.token).getAsJsonArray("data").toString()
				.contains("\"type\":3,\"ugcid\":" + post.get("id")));
	}

	/**
	 * One run succeeds and one fails. On success the local draft and its voice file are removed
	 * and the post reaches the user's list and both feeds; without a network the draft is kept and
	 * no post is made.
	 */
	@Test
	public void sendUploadsThePostClosesTheFlowAndAFailureKeepsTheDraft() throws Exception {
		UGCSendActivity send = sendScreen();
		((EditText) send.findViewById(R.id.ugc_title_edit)).setText("一条");
		send.findViewById(R.id.ugc_send_text).performClick();
		// Sending finishes the whole flow before the upload runs, so every screen in FLOW is
		// finishing right after the click.
		for (String screen : FLOW) {
			assertTrue(ExitActivity.getInstance().getMapActivtiy(screen).isFinishing());
		}
		Intent upload = shadowOf(send).getNextStartedService();
		// The compose screen saves the post as a local record and passes only its id to the
		// service; 9999 is only the fallback for a missing extra.
		long draft = upload.getLongExtra("upload_ugc_id", 9999);
		UGCDataBiz drafts = new UGCDataBiz(context);
		// The record is stored with type 2, yet the draft list stays empty, so a record of this
		// type is not offered as a draft.
		assertEquals(2, drafts.getUgcInfoDraftModel(draft).getType());
		assertTrue(drafts.getUGCInfoDraftModelDB().isEmpty());
		String voice = drafts.getUgcRecordContentDraftModels(draft).get(0).getPath();

		UGCSendService service = Robolectric.buildService(UGCSendService.class, upload).create().startCommand(0, 1).get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("正在发布…", ShadowToast.getTextOfLatestToast());
		// The upload runs off the main thread; the test polls until the success toast replaces the
		// progress toast.
		TestSupport.waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shadowOf(service).isStoppedBySelf());
		// On success the record and its voice files are deleted.
		assertNull(drafts.getUgcInfoDraftModel(draft));
		assertFalse(new File(voice).exists());

		JsonObject post = myPosts().get(0).getAsJsonObject();
		assertEquals("一条", post.get("title").getAsString());
		JsonObject image = detail(post).getAsJsonArray("contents").get(0).getAsJsonObject();
		// The server reports the uploaded image's size, here 300 by 225.
		assertEquals(300, image.get("width").getAsInt());
		assertEquals(225, image.get("height").getAsInt());
		for (String feed : new String[] { "/api/home_ugcs.do", "/api/hot_ugcs.do" }) {
			assertTrue(TestSupport.post(feed, "token", me.token).getAsJsonArray("data").toString().contains("\"id\":" + post.get("id")));
		}

		// without a network the upload fails: the draft is kept as failed and the user is told
		UGCSendActivity again = sendScreen();
		again.findViewById(R.id.ugc_send_text).performClick();
		// The network is removed after the click and before the service starts, so the record is
		// already saved when the upload fails.
		shadowOf(context.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
		Robolectric.buildService(UGCSendService.class, shadowOf(again).getNextStartedService()).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("发布失败，已存入草稿箱", ShadowToast.getTextOfLatestToast());
		// The failed record now has type 4 and appears in the draft list.
		assertEquals(4, drafts.getUGCInfoDraftModelDB().get(0).getType());
		// Still one post: the failed upload left nothing on the server.
		assertEquals(1, myPosts().size());
	}

	/** "取消" on the compose screen, then one of the bottom dialog's choices. */
	private static void cancel(UGCSendActivity send, int choice) {
		// The header's right view is the cancel button; it opens a bottom dialog whose option
		// buttons are looked up by id.
		send.findViewById(R.id.common_header_rightview_container).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Either option closes the whole flow; only whether a draft is kept differs.
		dialog.findViewById(choice).performClick();
		for (String screen : FLOW) {
			assertTrue(ExitActivity.getInstance().getMapActivtiy(screen).isFinishing());
		}
	}

	/** A picker's answer as the picker gives it: result 16 with these extras. */
	private static void pick(Activity asker, int button, Intent extras) {
		asker.findViewById(button).performClick();
		// Skips the picker screen: 16 is the result code the pickers set, and the extras are given
		// in the form the pickers put them, so the compose screen handles them as a real answer.
		shadowOf(asker).receiveResult(shadowOf(asker).getNextStartedActivity(), 16, extras);
	}

	/**
	 * Three compose screens are cancelled, with option1, option2 and option1. Only two drafts
	 * appear in the list, so option1 saves and option2 discards. The first draft is then trimmed,
	 * reopened and published.
	 */
	@Test
	public void draftsSaveDiscardEditSelectDeleteAndSendOne() throws Exception {
		TestSupport.User friend = TestSupport.newUser("好友" + me.uid);
		TestSupport.post("/api/user_follow.do", "token", me.token, "uid", String.valueOf(friend.uid), "action", "1");
		devicePlace("人民广场");
		UGCSendActivity first = sendScreen();
		((EditText) first.findViewById(R.id.ugc_title_edit)).setText("草稿一");
		pick(first, R.id.add_ugc_tag_text, new Intent().putExtra("ugc_tag_selection", "旅行,美食"));
		pick(first, R.id.ugc_at_friend_icon, new Intent().putExtra("at_user_select_uids", String.valueOf(friend.uid)));
		pick(first, R.id.ugc_bg_layout, new Intent().putExtra("ugc_bg_music_type", 1).putExtra("ugc_bg_music_id", 1)
				.putExtra("ugc_bg_music_name", "清晨"));
		cancel(first, R.id.btn_dialog_option1);
		cancel(sendScreen(), R.id.btn_dialog_option2);
		UGCSendActivity second = sendScreen();
		((EditText) second.findViewById(R.id.ugc_title_edit)).setText("草稿二");
		cancel(second, R.id.btn_dialog_option1);

		UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
		settings.findViewById(R.id.user_draft_layout).performClick();
		UserUGCDraftActivity drafts = open(settings, UserUGCDraftActivity.class);
		ListView list = (ListView) drafts.findViewById(R.id.ugc_draft_list);
		// Two saved drafts, the first one at row 0.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("草稿一", ((TextView) row.findViewById(R.id.ugc_info_title)).getText().toString());
		// A draft that was never sent shows the unsent reason, unlike the failed record from the
		// upload test.
		assertEquals("未发布", ((TextView) row.findViewById(R.id.ugc_draft_reason)).getText().toString());

		// The edit button switches to selection mode: its text changes and the bottom bar with
		// select-all and delete appears.
		drafts.findViewById(R.id.ugc_draft_edit).performClick();
		assertEquals("完成", text(drafts, R.id.ugc_draft_edit));
		assertEquals(View.VISIBLE, drafts.findViewById(R.id.ugc_draft_option_layout).getVisibility());
		// Select-all toggles: the first tap selects every draft, the second clears every
		// selection.
		drafts.findViewById(R.id.ugc_draft_all_select).performClick();
		assertTrue(drafts.draftModels.get(0).isSelected() && drafts.draftModels.get(1).isSelected());
		drafts.findViewById(R.id.ugc_draft_all_select).performClick();
		assertFalse(drafts.draftModels.get(0).isSelected() || drafts.draftModels.get(1).isSelected());
		// In selection mode a row tap selects the row rather than opening it; here the second
		// draft is selected and deleted.
		list.performItemClick(null, 1, 1);
		drafts.findViewById(R.id.ugc_draft_all_delete).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("草稿一", drafts.draftModels.get(0).getTitle());
		// Leaving selection mode makes the next row tap open the draft.
		drafts.findViewById(R.id.ugc_draft_edit).performClick();

		// opened again where the device is now elsewhere: the draft keeps what it had
		devicePlace("外滩");
		list.performItemClick(null, 0, 0);
		UGCDraftSendActivity draft = open(drafts, UGCDraftSendActivity.class);
		assertEquals("草稿一", text(draft, R.id.ugc_title_edit));
		assertEquals("旅行\n美食", text(draft, R.id.edit_draft_ugc_tag_tv));
		// The place saved with the draft wins over the device's new fix.
		assertEquals("人民广场", text(draft, R.id.ugc_location_label));
		draft.findViewById(R.id.ugc_at_friend_icon).performClick();
		// The saved @ uids go to the picker as "at_user_uids", so the picker can mark them.
		assertEquals(String.valueOf(friend.uid), shadowOf(draft).getNextStartedActivity().getStringExtra("at_user_uids"));
		draft.findViewById(R.id.ugc_bg_layout).performClick();
		UGCAddBgMusicActivity music = open(draft, UGCAddBgMusicActivity.class);
		// The draft's music id 1 is handed to the picker, and the server's first song has that id.
		assertEquals(1, music.getIntent().getIntExtra("ugc_bg_music_id", 0));
		// the chosen song, not yet on this device, is downloaded and played when tapped
		TestSupport.waitFor(() -> music.onLineBgMusicModels.size() == 3);
		assertEquals(1, music.onLineBgMusicModels.get(0).getMusicId());
		String url = music.onLineBgMusicModels.get(0).getUrl();
		playable(new File(Environment.getExternalStorageDirectory(),
				"SoundShowBar/sound/online_bg_music_voice/" + url.substring(url.lastIndexOf('/') + 1)).getPath());
		((ListView) music.findViewById(R.id.ugc_bg_music_listview)).performItemClick(null, 0, 0);
		TestSupport.waitFor(() -> music.bgMediaPlayer.isPlaying());

		publish(draft);
		// Publishing from a draft finishes both the draft screen and the draft list.
		assertTrue(draft.isFinishing());
		assertTrue(drafts.isFinishing());
		TestSupport.waitFor(() -> TestSupport.post("/api/user_message.do", "token", friend.token).getAsJsonArray("data").size() == 2);
		JsonObject post = detail(myPosts().get(0).getAsJsonObject());
		assertEquals("草稿一", post.get("title").getAsString());
		assertEquals("[\"旅行\",\"美食\"]", post.get("tags").toString());
		assertEquals("人民广场", post.get("location").getAsString());
		assertEquals(2, post.getAsJsonArray("contents").get(1).getAsJsonObject().get("type").getAsInt());
		// After a successful upload no draft is left.
		assertTrue(new UGCDataBiz(context).getUGCInfoDraftModelDB().isEmpty());
	}

	/**
	 * Each of the three pickers loads from the server as it opens. With a token the server
	 * rejects, the session ends: the stored token is cleared, only the login option screen is
	 * started, and both the picker and the compose screen finish.
	 */
	@Test
	public void expiredTokenOnThePickersEndsTheSession() throws Exception {
		UGCSendActivity send = sendScreen();
		ArrayList<Intent> pickers = new ArrayList<Intent>();
		for (int id : new int[] { R.id.add_ugc_tag_text, R.id.ugc_at_friend_icon, R.id.ugc_bg_layout }) {
			send.findViewById(id).performClick();
			// Only the started Intents are kept, so each picker can be built later under the
			// expired token.
			pickers.add(shadowOf(send).getNextStartedActivity());
		}
		for (Intent picker : pickers) {
			// Set again on every pass because the previous picker cleared the stored token.
			PreferencesUtils.setLastLoginToken(context, StringUtils.reversal("expired"));
			PreferencesUtils.setLastLoginUserId(context, me.uid);
			Activity screen = Robolectric.buildActivity(Class.forName(picker.getComponent().getClassName()).asSubclass(Activity.class), picker)
					.setup().get();
			// The rejection is handled in the background; the test waits until the token
			// preference is gone.
			TestSupport.waitFor(() -> PreferencesUtils.getString(context, "last_login_user_token") == null);
			// Gives any delayed navigation a second of looper time before asserting.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(LoginOptionActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			// Nothing else is started after the login screen.
			assertNull(shadowOf(screen).getNextStartedActivity());
			assertTrue(screen.isFinishing());
			assertTrue(send.isFinishing());
		}
	}

	/**
	 * Next with no clips is refused. A 500 ms clip is dropped as too short and an empty file
	 * raises the failure dialog, so neither adds a marker. A long clip stops at 30 s, and a sixth
	 * clip is refused.
	 */
	@Test
	public void clipsLastOneToThirtySecondsAndAtMostFive() throws Exception {
		UGCSoundRecordActivity record = recordScreen();
		ViewGroup photo = (ViewGroup) record.findViewById(R.id.ugc_image_content_layout);
		record.findViewById(R.id.ugc_sound_record_next_step).performClick();
		assertEquals(context.getString(R.string.ugc_sound_record_no_one), ShadowToast.getTextOfLatestToast());
		clip(record, 500);
		assertEquals(context.getString(R.string.ugc_sound_record_time_short), ShadowToast.getTextOfLatestToast());
		clip(record, 2000, new byte[0]);
		assertEquals(context.getString(R.string.ugc_open_record_failed),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.prompt_contents_tv)).getText().toString());
		// One child means no marker was added by either failed clip.
		assertEquals(1, photo.getChildCount());
		// left running, a clip stops itself at 30 s
		clip(record, 40000);
		assertEquals("30''", ((TextView) photo.getChildAt(1).findViewById(R.id.sound_time_label)).getText().toString());
		for (int i = 0; i < 4; i++) {
			clip(record, 1000);
		}
		// One 30 s clip and four 1 s clips: five markers plus the extra child make 6.
		assertEquals(6, photo.getChildCount());
		// A sixth start shows the limit toast, and the list of clips stays at five.
		record.findViewById(R.id.sound_record_control_image).performClick();
		assertEquals(context.getString(R.string.ugc_sound_record_limit), ShadowToast.getTextOfLatestToast());
		assertEquals(5, record.soundRecordModels.size());
	}

	/**
	 * Ten followers, so the @ list needs two pages; two tags are chosen before the tag picker is
	 * reopened.
	 */
	@Test
	public void tagsAtMostFiveNeverTwiceAndTheAtListComesEightAPage() throws Exception {
		TestSupport.User[] fans = new TestSupport.User[10];
		for (int i = 0; i < fans.length; i++) {
			// Names carry the index and the user's uid, so they stay distinct across test runs on
			// the same server.
			fans[i] = TestSupport.newUser("fan" + i + "x" + me.uid);
			TestSupport.post("/api/user_follow.do", "token", fans[i].token, "uid", String.valueOf(me.uid), "action", "1");
		}
		UGCSendActivity send = sendScreen();
		pick(send, R.id.ugc_at_friend_icon, new Intent().putExtra("at_user_select_uids", String.valueOf(fans[9].uid)));
		pick(send, R.id.add_ugc_tag_text, new Intent().putExtra("ugc_tag_selection", "旅行,美食"));

		// @: eight a page, more at the end of the list, the one chosen before marked, search by name
		send.findViewById(R.id.ugc_at_friend_icon).performClick();
		UGCATUserActivity at = open(send, UGCATUserActivity.class);
		ListView atList = (ListView) at.findViewById(R.id.enable_at_user_list);
		// The first page holds eight users.
		TestSupport.waitFor(() -> at.userInfoModels.size() == 8);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Reports the list as scrolled to its end (first row 1, eight visible, nine in total);
		// going idle there loads the next page.
		at.onScroll(atList, 1, 8, 9);
		at.onScrollStateChanged(atList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The second page brings the remaining two, ten in all.
		TestSupport.waitFor(() -> at.userInfoModels.size() == 10);
		for (UserInfoModel fan : at.userInfoModels) {
			// Only the user picked earlier is marked selected (1); every other has 0.
			assertEquals(fan.getUid() == fans[9].uid ? 1 : 0, fan.getSelect());
		}
		EditText search = (EditText) at.findViewById(R.id.search_username_keyword);
		search.setText("fan3x");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A name search replaces the list with the single match.
		TestSupport.waitFor(() -> at.userInfoModels.size() == 1);
		assertEquals(fans[3].uid, at.userInfoModels.get(0).getUid());

		// tags: the ones chosen before, then up to five, none twice, a tap takes one off
		send.findViewById(R.id.edit_send_ugc_tag_tv).performClick();
		UGCAddTagActivity tags = open(send, UGCAddTagActivity.class);
		ViewGroup chosen = (ViewGroup) tags.findViewById(R.id.ugc_tag_selected_layout);
		// The two tags chosen before are shown on opening.
		assertEquals(2, chosen.getChildCount());
		EditText own = (EditText) tags.findViewById(R.id.search_ugc_tag_edit);
		for (String tag : new String[] { "一", "二", "三", "四" }) {
			own.setText(tag);
			tags.findViewById(R.id.add_edit_tag_text).performClick();
		}
		// Two earlier tags plus three own ones reach five, so "四" is refused with the limit toast.
		assertEquals(context.getString(R.string.ugc_tag_has_selected_limit), ShadowToast.getTextOfLatestToast());
		assertEquals(5, chosen.getChildCount());
		// The chosen row is 旅行, 美食, 一, 二, 三; tapping child 3 removes 二.
		chosen.getChildAt(3).performClick();
		own.setText("旅行");
		tags.findViewById(R.id.add_edit_tag_text).performClick();
		// A tag already chosen is refused with its own toast and is not added twice.
		assertEquals(context.getString(R.string.ugc_tag_has_selected), ShadowToast.getTextOfLatestToast());
		tags.findViewById(R.id.ugc_add_tag_finish).performClick();
		// The result joins the chosen tags with commas in the order shown: 旅行,美食,一,三.
		assertEquals("旅行,美食,一,三", shadowOf(tags).getResultIntent().getStringExtra("ugc_tag_selection"));
	}

	/**
	 * Opened with a plain Intent, so no song is preselected.
	 */
	@Test
	public void musicPickerFooterDoesNothingAndNoMusicDropsTheChoice() throws Exception {
		UGCAddBgMusicActivity music = Robolectric.buildActivity(UGCAddBgMusicActivity.class,
				new Intent(context, UGCAddBgMusicActivity.class)).setup().get();
		ListView list = (ListView) music.findViewById(R.id.ugc_bg_music_listview);
		TestSupport.waitFor(() -> music.onLineBgMusicModels.size() == 3);
		// Position 3 lies past the three songs, on the list footer; tapping it changes nothing.
		list.performItemClick(null, 3, 3);
		list.performItemClick(null, 1, 1);
		// Tapping row 1 selects that song's music id.
		assertEquals(music.onLineBgMusicModels.get(1).getMusicId(), music.selectMusicID);
		music.findViewById(R.id.clear_bg_music_layout).performClick();
		assertTrue(music.isFinishing());
		assertEquals(16, shadowOf(music).getResultCode());
		// Clearing still returns 16, but without a music type extra, so the asker drops its music
		// choice.
		assertFalse(shadowOf(music).getResultIntent().hasExtra("ugc_bg_music_type"));
	}

	@Test
	public void aPlaceNeedsANameAClearedPlaceSendsNoCoordinatesAndThePickerStartsAtTheLastFix() throws Exception {
		// a fix without a place name is shown but not kept as the post's place
		devicePlace((String) null);
		UGCSendActivity send = sendScreen();
		// An address without a feature name still fills the label with its area names.
		assertEquals("上海市|上海市|黄浦区", text(send, R.id.ugc_location_label));
		publish(send);
		TestSupport.waitFor(() -> myPosts().size() == 1);
		// No place name means no place is sent, so the post has no "province".
		assertFalse(myPosts().get(0).getAsJsonObject().has("province"));

		// a draft's place and @ cleared on the draft screen
		TestSupport.User friend = TestSupport.user("被@");
		devicePlace("人民广场");
		UGCSendActivity compose = sendScreen();
		pick(compose, R.id.ugc_at_friend_icon, new Intent().putExtra("at_user_select_uids", String.valueOf(friend.uid)));
		cancel(compose, R.id.btn_dialog_option1);
		// The saved draft kept the named place from the fix.
		UGCInfoDraftModel saved = new UGCDataBiz(context).getUGCInfoDraftModelDB().get(0);
		assertEquals("人民广场", saved.getLocation());
		UGCDraftSendActivity draft = Robolectric.buildActivity(UGCDraftSendActivity.class,
				new Intent(context, UGCDraftSendActivity.class).putExtra("ugc_draft_id", saved.getUgcid())).setup().get();
		draft.findViewById(R.id.ugc_location_layout).performClick();
		// An empty answer from the place picker clears the draft's place.
		shadowOf(draft).receiveResult(shadowOf(draft).getNextStartedActivity(), 16, new Intent());
		// With no place, the label shows only its prefix.
		assertEquals("我的地址：", text(draft, R.id.ugc_location_label));
		// An empty answer from the @ picker clears the @ users as well.
		pick(draft, R.id.ugc_at_friend_icon, new Intent());
		UGCSendService service = publish(draft);
		// Waits for both the second post and the service's stop, so the checks below see the
		// finished upload.
		TestSupport.waitFor(() -> myPosts().size() == 2 && shadowOf(service).isStoppedBySelf());
		JsonObject post = myPosts().get(0).getAsJsonObject();
		assertFalse(post.has("location"));
		assertFalse(post.has("longitude"));
		// The friend gets no message, because the @ was cleared before sending.
		assertEquals(0, TestSupport.post("/api/user_message.do", "token", friend.token).getAsJsonArray("data").size());

		// with no fix yet, the place picker starts where the last fix was
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		// The last fix is stored as a long of degrees times 100000000: 3990000000 gives 39.9 and
		// 11640000000 gives 116.4.
		PreferencesUtils.putLong(context, "last_know_lat", 3990000000L);
		PreferencesUtils.putLong(context, "last_know_lng", 11640000000L);
		UGCAddLocationActivity location = Robolectric.buildActivity(UGCAddLocationActivity.class).setup().get();
		// With no current fix, the picker's starting point comes from these stored values.
		assertEquals(39.9, location.latLonPoint.getLatitude(), 1e-9);
		assertEquals(116.4, location.latLonPoint.getLongitude(), 1e-9);
	}
}
