/*
 * Rotates a bitmap about its origin through a matrix handed to BitmapUtils.
 */
package cn.selretra.soundshowbar.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class Util {

	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		// For 0 degrees or a null bitmap, the input reference itself is returned.
		if (degrees == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return BitmapUtils.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
