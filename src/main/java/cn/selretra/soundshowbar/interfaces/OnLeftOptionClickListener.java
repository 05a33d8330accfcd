/*
 * This is a no-argument callback for a click on a left option.
 */
package cn.selretra.soundshowbar.interfaces;

public interface OnLeftOptionClickListener {
	void onClick();
}
