/*
 * Replaces each pixel with its luma, weighted 0.299, 0.587 and 0.114 and truncated, so pure red
 * 255 becomes grey 76 and alpha is kept.
 */
package cn.selretra.soundshowbar.gpfilter;

/** 黑白: 每个像素取亮度 */
public class BlackWhiteFilter implements IImageFilter {

    public Image process(Image in) {
        for (int y = 0; y < in.height; y++) {
            for (int x = 0; x < in.width; x++) {
                int c = in.getRGB(x, y);
                int l = (int) (0.299f * Image.red(c) + 0.587f * Image.green(c) + 0.114f * Image.blue(c));
                in.setRGB(x, y, l, l, l);
            }
        }
        return in;
    }
}
