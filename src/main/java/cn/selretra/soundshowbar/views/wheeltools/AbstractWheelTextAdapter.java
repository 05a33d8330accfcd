package cn.selretra.soundshowbar.views.wheeltools;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are lines of text: by default each item is a centred TextView showing
 * getItemText(index).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	protected Context context;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		if (view != convertView) {
			int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
			view.setGravity(Gravity.CENTER);
			view.setPadding(0, padding, 0, padding);
		}
		view.setText(getItemText(index));
		return view;
	}
}
