/*
 * Blurs each pixel into a random nearby colour and then lightens it towards white. A new Random is
 * made per pass, so two runs give different results.
 */
package cn.selretra.soundshowbar.gpfilter;

import java.util.Random;

/** 雾: 每个像素取附近随机一点的颜色, 再向白色混合 30% */
public class MistFilter implements IImageFilter {

    private static final int SPREAD = 10;
    private static final float WHITE = 0.3f;

    public Image process(Image in) {
        Random random = new Random();
        for (int y = 0; y < in.height; y++) {
            for (int x = 0; x < in.width; x++) {
                // Each offset is drawn from -10 to 10, and samples that fall off the image are
                // clamped to the edge by getRGB.
                int c = in.getRGB(x + random.nextInt(2 * SPREAD + 1) - SPREAD,
                        y + random.nextInt(2 * SPREAD + 1) - SPREAD);
                in.setRGB(x, y, mist(Image.red(c)), mist(Image.green(c)), mist(Image.blue(c)));
            }
        }
        return in;
    }

    private static int mist(int c) {
        // Moves the channel 30% of the way to 255 and truncates, so 0 becomes 76 while 255 stays
        // 255.
        return (int) (c + (255 - c) * WHITE);
    }
}
