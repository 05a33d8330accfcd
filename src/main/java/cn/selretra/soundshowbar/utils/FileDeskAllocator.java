/*
 * Chooses directories for app files, preferring external storage and falling back to the app's
 * internal directories. Both allocators use external storage only when it is mounted, writable and
 * has more than 5 MiB free. Otherwise they return the internal files or cache directory if that
 * has more than 5 MiB free, or null if not. Free space comes from StatFs as available blocks times
 * block size.
 */
package cn.selretra.soundshowbar.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public class FileDeskAllocator {

	/**
	 * 5 × 1024 × 1024 = 5,242,880 bytes; both checks require strictly more than this.
	 */
	private static final long LOW_STORAGE_THRESHOLD = 1024L * 1024L * 5L;
	private static final String TAG = "FileDeskAllocator";

	static String voiceFile = "selretraVoice";
	/**
	 * Built once at class load from voiceFile, so later changes to voiceFile do not change this
	 * path.
	 */
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/" + voiceFile;

	/**
	 * The external result is <storage>/SoundShowBar/sound/<dirName>. The internal fallback ignores
	 * dirName and returns the app directory itself.
	 */
	public static File allocateDir(final Context context, final boolean cache, final String dirName) {
		
		File file = null;
		if(getExternalStoragePath()!=null && getAvailableStore(getExternalStoragePath())>LOW_STORAGE_THRESHOLD){
			
			file = new File(getExternalStoragePath() + "/" + 	"SoundShowBar" + "/" + 	"sound" + "/", dirName);
			if(!file.exists()){
				file.mkdirs();
			}
		}else{
			// 手机空间
			long availableDesk = getAvailableStore(context.getFilesDir().toString());
			Log.i(TAG, "available desk:" + availableDesk);
			if (availableDesk > LOW_STORAGE_THRESHOLD) {
				if (!cache) {
					file = context.getFilesDir();
				} else {
					file = context.getCacheDir();
				}
			}
		}
		

		return file;
	}
	
	
	/**
	 * Follows the same rules as allocateDir, but under SoundShowBar/Images.
	 */
	public static File imageDir(final Context context, final boolean cache, final String dirName) {
		
		File file = null;
		if(getExternalStoragePath()!=null && getAvailableStore(getExternalStoragePath())>LOW_STORAGE_THRESHOLD){
			
			file = new File(getExternalStoragePath() + "/" + 	"SoundShowBar" + "/" + 	"Images" + "/", dirName);
			if(!file.exists()){
				file.mkdirs();
			}
		}else{
			// 手机空间
			long availableDesk = getAvailableStore(context.getFilesDir().toString());
			Log.i(TAG, "available desk:" + availableDesk);
			if (availableDesk > LOW_STORAGE_THRESHOLD) {
				if (!cache) {
					file = context.getFilesDir();
				} else {
					file = context.getCacheDir();
				}
			}
		}
		

		return file;
	}
	

	/**
	 * 检查SdCard是否存在
	 */
	public static boolean isCardExist() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static String getExternalStoragePath() {

		// 首先判断盘符
		String state = Environment.getExternalStorageState();
		String path = null;
		if (Environment.MEDIA_MOUNTED.equals(state)) {

			// A mounted but unwritable card also yields null, which sends callers to internal
			// storage.
			if (Environment.getExternalStorageDirectory().canWrite()) {
				path = Environment.getExternalStorageDirectory().getPath();
			}

		}
		return path;
	}

	public static void createFile(Context context) {

		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (!sdCardExist) { // 如果不存在,
			Toast.makeText(context, "请插入外部SD存储卡", Toast.LENGTH_SHORT).show();

		} else { // 如果存在，判断文件是否存在，如果不存在则创建文件夹
			// mkdir makes only the final directory, whose parent is the external storage root.
			File dirFirstFile = new File(ALBUM_PATH); // 新建一级主目录
			if (!dirFirstFile.exists()) { // 判断文件夹是否存在，如果不存在就新建一个
				dirFirstFile.mkdir();
			}
		}
	}

	/**
	 * 获取指定路径所在存储的可用空间大小
	 */
	private static long getAvailableStore(String filePath) {
		// 取得该路径的文件系统信息
		StatFs statFs = new StatFs(filePath);
		// 获取block的SIZE
		long blocSize = statFs.getBlockSize();
		// 可使用的Block的数量
		long availaBlock = statFs.getAvailableBlocks();

		// Both factors are long, so the product does not overflow int range on large volumes.
		return availaBlock * blocSize;
	}

}
