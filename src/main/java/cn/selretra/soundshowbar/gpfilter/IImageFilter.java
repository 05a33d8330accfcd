/*
 * A filter reads an Image and returns it with its result buffer filled.
 */
package cn.selretra.soundshowbar.gpfilter;

public interface IImageFilter {
    Image process(Image in);
}
