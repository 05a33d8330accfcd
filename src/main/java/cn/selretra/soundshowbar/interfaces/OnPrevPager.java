/*
 * This is a no-argument callback that asks its owner for the previous page.
 */
package cn.selretra.soundshowbar.interfaces;

public interface OnPrevPager {
	void onPrev();
}
