/*
 * Rotates every pixel's hue by a fixed number of degrees through an HSV round trip, keeping the
 * source alpha.
 */
package cn.selretra.soundshowbar.gpfilter;

import android.graphics.Color;

/** 色相调整: 每个像素的色相转 hue 度, 饱和度和亮度不变 */
public class HslModifyFilter implements IImageFilter {

    private final float hue;

    public HslModifyFilter(float hue) {
        this.hue = hue;
    }

    public Image process(Image in) {
        float[] hsv = new float[3];
        for (int y = 0; y < in.height; y++) {
            for (int x = 0; x < in.width; x++) {
                int c = in.getRGB(x, y);
                // 转色相时 HSV 与 HSL 的最大、最小通道都不变, 结果相同
                Color.RGBToHSV(Image.red(c), Image.green(c), Image.blue(c), hsv);
                // The modulo keeps a positive hue in range, so 350 + 20 gives 10.
                hsv[0] = (hsv[0] + hue) % 360;
                int d = Color.HSVToColor(hsv);
                in.setRGB(x, y, Image.red(d), Image.green(d), Image.blue(d));
            }
        }
        return in;
    }
}
