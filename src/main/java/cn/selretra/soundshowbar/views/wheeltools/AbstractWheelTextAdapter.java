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
	private Context mContext;

	protected AbstractWheelTextAdapter(Context context) {
		mContext = context;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view = new TextView(mContext);
		int padding = (int) (10 * mContext.getResources().getDisplayMetrics().density);
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, padding, 0, padding);
		view.setText(getItemText(index));
		return view;
	}
}
