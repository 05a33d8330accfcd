/*
 * Adds one random brightness offset to all three channels of each pixel, so hue is roughly kept.
 */
package cn.selretra.soundshowbar.gpfilter;

import java.util.Random;

/** 噪点: 每个像素三通道加同一个随机偏移, 最多 ±20% */
public class NoiseFilter implements IImageFilter {

    private static final float INTENSITY = 0.2f;

    public Image process(Image in) {
        Random random = new Random();
        // 255 * 0.2 truncates to 51, so each offset d lies in -51..51.
        int range = (int) (255 * INTENSITY);
        for (int y = 0; y < in.height; y++) {
            for (int x = 0; x < in.width; x++) {
                int c = in.getRGB(x, y);
                int d = random.nextInt(2 * range + 1) - range;
                // Sums can leave 0..255, and setRGB clamps them, so white stays white on any
                // positive offset.
                in.setRGB(x, y, Image.red(c) + d, Image.green(c) + d, Image.blue(c) + d);
            }
        }
        return in;
    }
}
