/*
 * This is a no-argument callback for a click on a right option.
 */
package cn.selretra.soundshowbar.interfaces;

public interface OnRightOptionClickListener {
	void onClick();
}
