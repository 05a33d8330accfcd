/*
 * Writes each pixel's Sobel gradient magnitude of luma from its 3x3 neighbourhood. Reads come from
 * the unchanged source, so results already written never feed back in. Border samples repeat the
 * edge pixel, so a uniform image turns fully black.
 */
package cn.selretra.soundshowbar.gpfilter;

/** 边缘: 亮度的 Sobel 梯度幅值, 边缘亮, 平坦处黑 */
public class EdgeFilter implements IImageFilter {

    public Image process(Image in) {
        for (int y = 0; y < in.height; y++) {
            for (int x = 0; x < in.width; x++) {
                int gx = lum(in, x + 1, y - 1) + 2 * lum(in, x + 1, y) + lum(in, x + 1, y + 1)
                        - lum(in, x - 1, y - 1) - 2 * lum(in, x - 1, y) - lum(in, x - 1, y + 1);
                int gy = lum(in, x - 1, y + 1) + 2 * lum(in, x, y + 1) + lum(in, x + 1, y + 1)
                        - lum(in, x - 1, y - 1) - 2 * lum(in, x, y - 1) - lum(in, x + 1, y - 1);
                // A hard black-to-white edge gives gx and gy up to 1020 each, so the value reaches
                // about 1442, and setRGB clamps it to 255.
                int m = (int) Math.sqrt(gx * gx + gy * gy);
                in.setRGB(x, y, m, m, m);
            }
        }
        return in;
    }

    private static int lum(Image in, int x, int y) {
        int c = in.getRGB(x, y);
        // This is integer luma in per-mille weights, so it truncates just like the float version.
        return (299 * Image.red(c) + 587 * Image.green(c) + 114 * Image.blue(c)) / 1000;
    }
}
