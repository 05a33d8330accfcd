package cn.selretra.soundshowbar.views.wheeltools;

/**
 * Told when a WheelView starts moving and when it has stopped on an item.
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
