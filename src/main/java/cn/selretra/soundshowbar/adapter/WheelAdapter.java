/*
 * Feeds a list of strings to the wheel picker. The count and each item's text come straight from
 * the list. getItem inflates a fresh whee_item view on every call, without using convertView, and
 * puts the string at that index into it.
 */
package cn.selretra.soundshowbar.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.views.wheeltools.AbstractWheelTextAdapter;

import java.util.List;

/**
 * @comment 滚轮选择控件适配器
 */
@SuppressLint("InflateParams")
public class WheelAdapter extends AbstractWheelTextAdapter {

	private Context mContext;
	private List<String> strList;

	public WheelAdapter(Context context, List<String> lists) {
		super(context);
		mContext = context;
		strList = lists;
	}

	@Override
	public int getItemsCount() {
		return strList.size();
	}

	@Override
	protected CharSequence getItemText(int index) {
		// A null entry in the list makes this call throw.
		return strList.get(index).toString();

	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		LayoutInflater factory = LayoutInflater.from(mContext);
		// A new view is inflated per call, so the passed convertView is never reused.
		View item = factory.inflate(R.layout.whee_item, null);
		TextView tv = (TextView) item.findViewById(R.id.wheel_item_text);
		tv.setText(strList.get(index));
		return item;
	}

}
