/*
 * Converts each pixel to YCbCr, linearly remaps only Cb, and converts back with luma and Cr
 * unchanged.
 */
package cn.selretra.soundshowbar.gpfilter;

/** YCbCr 线性调整: Cb (-0.5~0.5) 在 inCb 范围内的值线性拉伸到整个范围, 范围外截断; min==max 时按 min 二分 */
public class YCBCrLinearFilter implements IImageFilter {

    public static class Range {
        final float min;
        final float max;

        public Range(float min, float max) {
            this.min = min;
            this.max = max;
        }
    }

    private final Range inCb;

    public YCBCrLinearFilter(Range inCb) {
        this.inCb = inCb;
    }

    public Image process(Image in) {
        for (int y = 0; y < in.height; y++) {
            for (int x = 0; x < in.width; x++) {
                int c = in.getRGB(x, y);
                float r = Image.red(c) / 255f, g = Image.green(c) / 255f, b = Image.blue(c) / 255f;
                float lum = 0.299f * r + 0.587f * g + 0.114f * b;
                float cb = -0.168736f * r - 0.331264f * g + 0.5f * b;
                float cr = 0.5f * r - 0.418688f * g - 0.081312f * b;
                // The value t is where cb falls within inCb as a fraction from 0 to 1. With inCb
                // -0.25..0.25, cb 0.25 gives t = 1, and cb 0 gives 0.5.
                float t = inCb.max > inCb.min ? (cb - inCb.min) / (inCb.max - inCb.min) : (cb < inCb.min ? 0 : 1);
                // t is clamped to 0..1 and then shifted back to the Cb range, so that example maps
                // 0.25 to 0.5 and 0 to 0.
                cb = Math.max(0, Math.min(1, t)) - 0.5f;
                // Out-of-gamut results are rounded and then clamped by setRGB.
                in.setRGB(x, y, Math.round(255 * (lum + 1.402f * cr)),
                        Math.round(255 * (lum - 0.344136f * cb - 0.714136f * cr)), Math.round(255 * (lum + 1.772f * cb)));
            }
        }
        return in;
    }
}
