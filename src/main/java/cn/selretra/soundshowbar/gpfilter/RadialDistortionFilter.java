/*
 * Remaps every pixel to a source point nearer the centre inside a circle, and copies the pixel
 * unchanged outside it.
 */
package cn.selretra.soundshowbar.gpfilter;

/** 鱼眼: 以中心为圆心、短边一半为半径的圆内放大中心, 圆外不变 */
public class RadialDistortionFilter implements IImageFilter {

    private static final double DISTORTION = 1.5;

    public Image process(Image in) {
        float cx = in.width / 2f, cy = in.height / 2f;
        float radius = Math.min(cx, cy);
        for (int y = 0; y < in.height; y++) {
            for (int x = 0; x < in.width; x++) {
                float dx = x - cx, dy = y - cy;
                double t = Math.sqrt(dx * dx + dy * dy) / radius;
                // 源点离中心 t^DISTORTION 倍半径, t<1 时比目标点近, 中心被放大
                double scale = t < 1 ? Math.pow(t, DISTORTION - 1) : 1;
                // Casting truncates towards zero, and getRGB clamps any out-of-range result to the
                // edge.
                int c = in.getRGB((int) (cx + dx * scale), (int) (cy + dy * scale));
                in.setRGB(x, y, Image.red(c), Image.green(c), Image.blue(c));
            }
        }
        return in;
    }
}
