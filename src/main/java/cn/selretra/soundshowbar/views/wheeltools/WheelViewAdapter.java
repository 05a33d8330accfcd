package cn.selretra.soundshowbar.views.wheeltools;

import android.view.View;
import android.view.ViewGroup;

/**
 * Items of a WheelView: how many there are and the view of each.
 */
public interface WheelViewAdapter {
	int getItemsCount();

	/**
	 * @param convertView a view of an item that went out of sight, or null
	 * @param parent null: the wheel draws its items itself and never attaches them
	 */
	View getItem(int index, View convertView, ViewGroup parent);
}
