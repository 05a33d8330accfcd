/*
 * Supplies a list of tag strings to a list-style view, one item_ugc_tag row per string. Rows are
 * recycled: the first bind stores a ViewHolder as the view's tag, and later binds reuse the
 * TextView it holds. An empty tag still gets a row, but its text is hidden.
 */
package cn.selretra.soundshowbar.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.activity.UGCAddTagActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @category 显示标签适配器
 */
@SuppressLint("InflateParams")
public class UGCTagAdapter extends BaseAdapter {

	/**
	 * Kept by reference, so changes the activity makes to the same list show after the view
	 * refreshes.
	 */
	List<String> ugcTagLists;
	UGCAddTagActivity activity;

	public UGCTagAdapter(UGCAddTagActivity activity, List<String> ugcTagLists) {
		super();
		this.activity = activity;
		this.ugcTagLists = ugcTagLists;
	}
	@Override
	public int getCount() {
		// A null list is swapped for an empty one, so the view sees zero rows instead of a
		// NullPointerException.
		if(ugcTagLists == null)
		{
			ugcTagLists = new ArrayList<String>();
		}
		return ugcTagLists.size();
	}

	@Override
	public Object getItem(int position) {
		return ugcTagLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_ugc_tag, null);
			holder = new ViewHolder();
			holder.tagText = (TextView) convertView
					.findViewById(R.id.ugc_add_tag_show);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// TextUtils.isEmpty is true for null and for "", and both hide the text. INVISIBLE keeps
		// the row's space, so row positions still match list indexes.
		if(!TextUtils.isEmpty(ugcTagLists.get(position)))
		{
			holder.tagText.setVisibility(View.VISIBLE);
			holder.tagText.setText(ugcTagLists.get(position));
		}else{
			holder.tagText.setVisibility(View.INVISIBLE);
			// Clearing the text stops a recycled row from keeping the tag it showed before.
			holder.tagText.setText("");
		}
		return convertView;
	}

	static final class ViewHolder {

		TextView tagText;
	}
}
