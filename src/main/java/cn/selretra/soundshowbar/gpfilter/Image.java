/*
 * Wraps one bitmap for a single filter pass. The constructor reads all pixels into src. Filters
 * read through getRGB and write through setRGB into dest, so a filter never sees its own output.
 * The caller must call copyPixelsFromBuffer before getImage, or the result bitmap still shows the
 * unfiltered copy.
 */
package cn.selretra.soundshowbar.gpfilter;

import android.graphics.Bitmap;

/**
 * 滤镜处理的图像: 源像素只读, 结果写入缓冲区, copyPixelsFromBuffer 后由 getImage 取出.
 */
public class Image {

    public Bitmap image;
    public Bitmap destImage;

    final int width;
    final int height;
    private final int[] src;
    private final int[] dest;

    public Image(Bitmap img) {
        image = img;
        width = img.getWidth();
        height = img.getHeight();
        src = new int[width * height];
        img.getPixels(src, 0, width, 0, 0, width, height);
        // Because dest starts equal to the source, any pixel a filter does not write keeps its
        // input colour.
        dest = src.clone();
        // This is a mutable ARGB_8888 copy that only receives the result in copyPixelsFromBuffer.
        destImage = img.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** 源像素 (ARGB), 越界坐标取最近的边缘像素 */
    int getRGB(int x, int y) {
        x = Math.max(0, Math.min(width - 1, x));
        y = Math.max(0, Math.min(height - 1, y));
        return src[y * width + x];
    }

    /** 写结果像素, 各通道截到 0-255, 保留源透明度 */
    void setRGB(int x, int y, int r, int g, int b) {
        // Unlike getRGB, coordinates are not clamped here, so x and y must lie inside the image.
        int i = y * width + x;
        dest[i] = (src[i] & 0xff000000) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }

    static int red(int c) {
        return (c >> 16) & 0xff;
    }

    static int green(int c) {
        return (c >> 8) & 0xff;
    }

    static int blue(int c) {
        return c & 0xff;
    }

    public void copyPixelsFromBuffer() {
        destImage.setPixels(dest, 0, width, 0, 0, width, height);
    }

    public Bitmap getImage() {
        return destImage;
    }
}
