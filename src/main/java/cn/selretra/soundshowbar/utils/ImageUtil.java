/*
 * Turns a bitmap into a readable stream of its JPEG bytes, all held in memory.
 */
package cn.selretra.soundshowbar.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;

public class ImageUtil {

	public static ByteArrayInputStream bitmap2ByteArrayInputStream(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG keeps no alpha, so transparency is lost.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return new ByteArrayInputStream(out.toByteArray());
	}
}
