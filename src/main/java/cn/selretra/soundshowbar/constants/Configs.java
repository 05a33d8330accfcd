package cn.selretra.soundshowbar.constants;

import java.io.File;

import android.os.Environment;

/**
 * Folders of the app on external storage, all under STORAGE_PATH/SoundShowBar.
 */
public class Configs {

	public static class Dir {
		public static final String STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
		/** Relative to STORAGE_PATH, as DownloadManager's public directory type takes it. */
		public static final String APP_UPDATE = "SoundShowBar" + File.separator + "Apk";
		private static final String APP_DIR = STORAGE_PATH + File.separator + "SoundShowBar";
		public static final String AVATAR_DIR = APP_DIR + File.separator + "avatar";
		/** The folder that FileDeskAllocator.allocateDir puts the downloaded voices in. */
		public static final String UGC_VOICE_DIR = APP_DIR + File.separator + "sound";
		public static final String RECORD_SOUND_DIR = APP_DIR + File.separator + "record";
		public static final String LOG_DIR = APP_DIR + File.separator + "log";
		public static final String THUMB_MSG_DIR = APP_DIR + File.separator + "thumb";
	}
}
