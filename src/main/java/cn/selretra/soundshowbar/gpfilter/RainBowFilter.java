/*
 * Overlays a fixed-saturation, full-value hue gradient on the image at 30% strength.
 */
package cn.selretra.soundshowbar.gpfilter;

import android.graphics.Color;

/** 彩虹: 沿对角线从红到紫的色相渐变, 以 30% 混入图像 */
public class RainBowFilter implements IImageFilter {

    private static final float ALPHA = 0.3f;

    public Image process(Image in) {
        float[] hsv = {0, 1, 1};
        for (int y = 0; y < in.height; y++) {
            for (int x = 0; x < in.width; x++) {
                // Hue is 0 at the top-left and rises to just under 300 at the bottom-right,
                // because x + y tops out at width + height - 2.
                hsv[0] = 300f * (x + y) / (in.width + in.height);
                int rainbow = Color.HSVToColor(hsv);
                int c = in.getRGB(x, y);
                in.setRGB(x, y, mix(Image.red(c), Image.red(rainbow)),
                        mix(Image.green(c), Image.green(rainbow)), mix(Image.blue(c), Image.blue(rainbow)));
            }
        }
        return in;
    }

    private static int mix(int c, int r) {
        // This is a 70/30 blend truncated to int, so source 100 with rainbow 255 gives 146.
        return (int) (c * (1 - ALPHA) + r * ALPHA);
    }
}
