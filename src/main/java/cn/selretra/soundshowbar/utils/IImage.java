package cn.selretra.soundshowbar.utils;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Image source exposing a mini thumbnail, its full-size URI and when it was taken.
 */
public interface IImage {

    /**
     * ////////////////////////////////////////////////////////////////////////////////////////////
     * 常量定义
     * ////////////////////////////////////////////////////////////////////////////////////////////
     */
    public int UNCONSTRAINED = -1;

    /**
     * Constants used to specify the rotation of the bitmap.
     */
    public boolean ROTATE_AS_NEEDED = true;
    public boolean NO_ROTATE = false;

    /**
     * 缩略图相关常量
     */

    /**
     * The size used to convert a full-size image to a thumbnail.
     */
    public int THUMBNAIL_TARGET_SIZE = 320;
    /**
     * 196608 equals 512 × 384.
     */
    public int THUMBNAIL_MAX_NUM_PIXELS = 196608;

    /**
     * The size used for mini thumbnails.
     */
    public int MINI_THUMB_TARGET_SIZE = 96;
    /**
     * 16384 equals 128 × 128.
     */
    public int MINI_THUMB_MAX_NUM_PIXELS = 16384;

    /**
     * Returns image's mini thumbnail bitmap.
     */
    public Bitmap miniThumbBitmap();

    /**
     * Returns full size image when specifying URI.
     */
    public Uri fullSizeImageUri();

    /**
     * Returns the date the image was taken.
     */
    public long getDateTaken();
}
