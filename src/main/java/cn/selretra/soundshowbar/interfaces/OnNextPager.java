/*
 * This is a no-argument callback that asks its owner for the next page.
 */
package cn.selretra.soundshowbar.interfaces;

public interface OnNextPager {
	void onNext();
}
