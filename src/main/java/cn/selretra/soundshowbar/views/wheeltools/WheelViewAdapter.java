package cn.selretra.soundshowbar.views.wheeltools;

import android.view.View;
import android.view.ViewGroup;

/**
 * Items of a WheelView: how many there are and the view of each.
 */
public interface WheelViewAdapter {
	int getItemsCount();

	/**
	 * The wheel passes null for convertView and parent: it keeps the views of the items in sight,
	 * draws them itself and never attaches them.
	 */
	View getItem(int index, View convertView, ViewGroup parent);
}
