/*
 * Builds a random UUID-named .jpg File inside a plate photo directory under
 * FileUtil.getRootPath(), creating that directory when it is absent.
 */
package cn.selretra.soundshowbar.utils;

import java.io.File;
import java.util.UUID;

public class PathManager {
	public static File getPlatePath() {
		return new File(getPlatePhotoDir().getAbsolutePath() + "/" + UUID.randomUUID()
				+ ".jpg");
	}

	public static File getPlatePhotoDir() {
		String path = FileUtil.getRootPath() + "/yueche8/yueche8Plate/";
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}
}
