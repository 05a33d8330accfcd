/*
 * Blends each pixel towards a fixed colour by its elliptical distance from the centre, leaving the
 * alpha of the source and ignoring any alpha bits in the given colour.
 */
package cn.selretra.soundshowbar.gpfilter;

/** 彩色边框: 离中心越远越多地混入 rgb 颜色, 中心不变, 四角全是该颜色 */
public class PaintBorderFilter implements IImageFilter {

    private final int color;

    public PaintBorderFilter(int rgb) {
        this.color = rgb;
    }

    public Image process(Image in) {
        float cx = in.width / 2f, cy = in.height / 2f;
        for (int y = 0; y < in.height; y++) {
            for (int x = 0; x < in.width; x++) {
                // x and y are normalised so that each image edge midpoint is about 1 and a corner
                // about 1.41.
                float dx = (x + 0.5f - cx) / cx, dy = (y + 0.5f - cy) / cy;
                // 距离 0.6 以内不变, 到 1 以外全是边框色
                float w = Math.max(0, Math.min(1, ((float) Math.sqrt(dx * dx + dy * dy) - 0.6f) / 0.4f));
                int c = in.getRGB(x, y);
                in.setRGB(x, y, mix(Image.red(c), Image.red(color), w),
                        mix(Image.green(c), Image.green(color), w), mix(Image.blue(c), Image.blue(color), w));
            }
        }
        return in;
    }

    private static int mix(int c, int b, float w) {
        return Math.round(c * (1 - w) + b * w);
    }
}
