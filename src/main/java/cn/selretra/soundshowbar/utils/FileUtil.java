/*
 * Wraps file operations so that most report failure as false or 0 rather than throwing.
 */
package cn.selretra.soundshowbar.utils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import android.os.Environment;

public class FileUtil {

	public static boolean copyFiles(String src, String dest, boolean overwrite) {
		File destFile = new File(dest);
		// An existing destination is left untouched unless overwrite is true, and an IOException
		// during the copy also gives false.
		if (destFile.exists() && !overwrite) {
			return false;
		}
		try {
			FileUtils.copyFile(new File(src), destFile);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean deleteFile(String path) {
		// This gives false for a null path as well as for a failed delete.
		return path != null && new File(path).delete();
	}

	public static void deleteDirectory(File dir) {
		FileUtils.deleteQuietly(dir);
	}

	/**
	 * In bytes, 0 for a missing file.
	 */
	public static long getFileSize(String path) {
		return new File(path).length();
	}

	/**
	 * In KB, 0 for a missing folder.
	 */
	public static long getFolderSize(File dir) {
		// Integer division floors the result, so a 1500-byte folder reports 1 KB and anything
		// under 1024 bytes reports 0.
		return dir.isDirectory() ? FileUtils.sizeOfDirectory(dir) / 1024 : 0;
	}

	public static String getRootPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
