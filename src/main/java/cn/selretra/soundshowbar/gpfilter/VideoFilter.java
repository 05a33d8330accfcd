/*
 * Doubles one colour channel per pixel in a repeating R, G, B column pattern, with clamping at
 * 255, like a screen's phosphor stripes.
 */
package cn.selretra.soundshowbar.gpfilter;

/** 显像管效果: 每个像素按 R、G、B 轮流加倍一个通道, 错开排列时每两行右移一格 */
public class VideoFilter implements IImageFilter {

    public static class VIDEO_TYPE {
        public static final int VIDEO_STAGGERED = 0;
    }

    private final int type;

    public VideoFilter(int type) {
        this.type = type;
    }

    public Image process(Image in) {
        for (int y = 0; y < in.height; y++) {
            // Rows 0 and 1 shift by 0, rows 2 and 3 by 1, and so on. Any other type value keeps
            // every row unshifted.
            int shift = type == VIDEO_TYPE.VIDEO_STAGGERED ? y / 2 : 0;
            for (int x = 0; x < in.width; x++) {
                int c = in.getRGB(x, y);
                // For example, x = 0 on row 2 gives (0 + 1) % 3 = 1, so green is doubled.
                int channel = (x + shift) % 3;
                in.setRGB(x, y, Image.red(c) * (channel == 0 ? 2 : 1),
                        Image.green(c) * (channel == 1 ? 2 : 1), Image.blue(c) * (channel == 2 ? 2 : 1));
            }
        }
        return in;
    }
}
