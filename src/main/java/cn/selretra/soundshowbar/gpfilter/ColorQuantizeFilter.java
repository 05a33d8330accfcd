/*
 * Snaps each colour channel on its own to the nearest of five evenly spaced levels, reading from
 * the source and writing the result.
 */
package cn.selretra.soundshowbar.gpfilter;

/** 色彩量化: 每个通道减到 5 级 (0, 63, 127, 191, 255) */
public class ColorQuantizeFilter implements IImageFilter {

    private static final int STEPS = 4;

    public Image process(Image in) {
        for (int y = 0; y < in.height; y++) {
            for (int x = 0; x < in.width; x++) {
                int c = in.getRGB(x, y);
                in.setRGB(x, y, level(Image.red(c)), level(Image.green(c)), level(Image.blue(c)));
            }
        }
        return in;
    }

    private static int level(int c) {
        // The float division is rounded first and then multiplied out in integers, so 100 gives
        // round(1.57) = 2, then 510 / 4 = 127.
        return Math.round(c * STEPS / 255f) * 255 / STEPS;
    }
}
