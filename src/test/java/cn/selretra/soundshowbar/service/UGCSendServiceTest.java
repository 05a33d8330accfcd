package cn.selretra.soundshowbar.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.selretra.soundshowbar.TestSupport;
import cn.selretra.soundshowbar.biz.UGCDataBiz;
import cn.selretra.soundshowbar.db.DatabaseHelper;
import cn.selretra.soundshowbar.db.model.UGCContentDraftModel;
import cn.selretra.soundshowbar.db.model.UGCInfoDraftModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The upload of a stored draft: its steps, their order, and what a failed step leaves. */
@RunWith(RobolectricTestRunner.class)
public class UGCSendServiceTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	private TestSupport.User me;
	private UGCDataBiz drafts;

	@Before
	public void setUp() {
		me = TestSupport.newUser("uploader");
		// an earlier test's session has ended: its user's database is let go, as the app's logout does
		DatabaseHelper.deleteDataBase(context, 0);
		TestSupport.signIn(context, me);
		drafts = new UGCDataBiz(context);
	}

	private File file(String name, byte[] bytes) throws Exception {
		File file = new File(context.getFilesDir(), System.nanoTime() + name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
		return file;
	}

	private static UGCContentDraftModel part(long draft, long id, int type, String path) {
		UGCContentDraftModel part = new UGCContentDraftModel();
		part.setUgcid(draft);
		part.setId(id);
		part.setType(type);
		part.setPath(path);
		part.setState(1);
		return part;
	}

	/**
	 * A draft stored for sending as the compose screen stores it: the photo, the online song
	 * (0: none), the voices (the first plays last), the @ users.
	 */
	private long draft(int musicId, int voices, String atids) throws Exception {
		long id = drafts.getMinDraftID() - 1;
		UGCInfoDraftModel info = new UGCInfoDraftModel();
		info.setUgcid(id);
		info.setTitle("草稿" + id);
		info.setTags("[]");
		info.setAtids(atids);
		info.setType(2);
		List<UGCContentDraftModel> parts = new ArrayList<UGCContentDraftModel>();
		UGCContentDraftModel photo = part(id, 0, 1, file(".jpg", new byte[] { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9 }).getPath());
		photo.setWidth(300);
		photo.setHeight(225);
		parts.add(photo);
		if (musicId != 0) {
			UGCContentDraftModel music = part(id, -1, 2, null);
			music.setBgType(2);
			music.setBgid(musicId);
			parts.add(music);
		}
		for (int i = 0; i < voices; i++) {
			UGCContentDraftModel voice = part(id, -1 - i, 3, file(".amr", "#!AMR\n".getBytes()).getPath());
			voice.setSequence(voices - 1 - i);
			voice.setPointx(1000 * (i + 1));
			voice.setPointy(5000);
			voice.setDuration(2);
			parts.add(voice);
		}
		drafts.saveUGCInfoDraftDB(info);
		drafts.saveDraftDB(parts);
		return id;
	}

	/** Started the way the compose screen starts it. */
	private UGCSendService send(long draft) {
		return Robolectric.buildService(UGCSendService.class, new Intent(context, UGCSendService.class).putExtra("upload_ugc_id", draft))
				.create().startCommand(0, 1).get();
	}

	/** The states that the service broadcast, in order. */
	private List<Integer> states() {
		List<Integer> states = new ArrayList<Integer>();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("ugc_send_state_broad_action".equals(intent.getAction())) {
				states.add(intent.getIntExtra("ugc_send_state", 0));
			}
		}
		return states;
	}

	private JsonArray myPosts() {
		return TestSupport.post("/api/user_ugcs.do", "token", me.token, "uid", String.valueOf(me.uid)).getAsJsonArray("data");
	}

	@Test
	public void partsGoUpOneByOneInDraftOrderThenTheMetadataThenTheAt() throws Exception {
		TestSupport.User friend = TestSupport.newUser("friend");
		long draft = draft(2, 2, String.valueOf(friend.uid));
		List<UGCContentDraftModel> parts = drafts.getUgcContentDraftModels(draft);
		UGCSendService service = send(draft);
		TestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf());
		assertEquals(List.of(2, 3), states());

		JsonObject post = TestSupport.post("/api/ugcs_detail.do", "token", me.token, "ugcid", myPosts().get(0).getAsJsonObject().get("id").getAsString())
				.getAsJsonObject("data");
		// the post lists photo, song, then the voices by play order; the server numbered the parts as
		// they came: photo, song, first voice, second voice
		JsonArray contents = post.getAsJsonArray("contents");
		long[] ids = new long[4];
		for (int i = 0; i < 4; i++) {
			ids[i] = contents.get(i).getAsJsonObject().get("id").getAsLong();
		}
		assertTrue(ids[0] < ids[1] && ids[1] < ids[3] && ids[3] < ids[2]);
		assertEquals(2000, contents.get(2).getAsJsonObject().get("pointx").getAsInt());
		// the @ comes after the post exists
		JsonObject told = TestSupport.post("/api/user_message.do", "token", friend.token).getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals(3, told.get("type").getAsInt());
		assertEquals(post.get("id"), told.get("ugcid"));
		// sent: the draft and the voice files are gone
		assertNull(drafts.getUgcInfoDraftModel(draft));
		assertTrue(drafts.getUgcContentDraftModels(draft).isEmpty());
		assertTrue(new File(parts.get(0).getPath()).exists());
		assertFalse(new File(parts.get(2).getPath()).exists());
	}

	@Test
	public void aFailedStepMarksTheDraftFailedAndGoesNoFurther() throws Exception {
		NetworkInfo online = network.getActiveNetworkInfo();
		// the network lost while the photo goes up: the voice does not follow
		long lostAtVoice = draft(0, 1, null);
		UGCSendService service = send(lostAtVoice);
		shadowOf(network).setActiveNetworkInfo(null);
		TestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf());
		assertEquals(List.of(2, 4), states());
		assertEquals(4, drafts.getUgcInfoDraftModel(lostAtVoice).getType());

		// the network lost once the last part is up: the metadata does not go
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		shadowOf(network).setActiveNetworkInfo(online);
		long lostAtMetadata = draft(0, 1, null);
		UGCSendService metadataService = send(lostAtMetadata);
		UGCContentDraftModel voice = metadataService.upLoadUGCContents.get(lostAtMetadata).get(1);
		long end = System.currentTimeMillis() + 10000;
		while (voice.getId() <= 0) {
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			} else if (System.currentTimeMillis() > end) {
				fail("the voice was not sent");
			} else {
				Thread.sleep(10);
			}
		}
		shadowOf(network).setActiveNetworkInfo(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(2, 4), states());
		assertEquals(4, drafts.getUgcInfoDraftModel(lostAtMetadata).getType());
		assertTrue(shadowOf(metadataService).isStoppedBySelf());

		assertEquals(2, drafts.getUGCInfoDraftModelDB().size());
		assertEquals(0, myPosts().size());
	}
}
