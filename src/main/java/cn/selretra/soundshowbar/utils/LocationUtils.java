/*
 * Declares an empty class with no fields or methods.
 */
package cn.selretra.soundshowbar.utils;

public class LocationUtils {
}
