/*
 * Backs a list of report reasons in which at most one row shows the selected icon. getView
 * inflates a row or reuses one, keeps its icon and label in a ViewHolder stored as the view's tag,
 * and hands the row to showData. showData fills the label from the model at that position and
 * picks the icon by comparing the position with selectionPosition. setSelectionPosition only
 * stores the index, and rows show it the next time getView runs for them.
 */
package cn.selretra.soundshowbar.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.activity.ReportActivity;
import cn.selretra.soundshowbar.db.model.ReportResonModel;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class ReportReasonAdapter extends BaseAdapter {

	ReportActivity activity;
	List<ReportResonModel> models;
	/**
	 * Index of the highlighted row. The constructor sets it to -1, which matches no position, so
	 * no row starts selected.
	 */
	int selectionPosition;

	public ReportReasonAdapter(ReportActivity activity,
			List<ReportResonModel> models) {
		this.activity = activity;
		this.models = models;
		selectionPosition = -1;
	}

	@Override
	public int getCount() {
		// A null list is swapped for an empty one, so the count is 0 rather than a
		// NullPointerException.
		if (models == null)
			models = new ArrayList<ReportResonModel>();
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row's position is used as its id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled row already carries its ViewHolder tag, so the view lookups run only when a
		// row is first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_report_reason, null);
			viewHolder = new ViewHolder();
			viewHolder.reportReasonSelectImageView = (ImageView) convertView
					.findViewById(R.id.report_reason_icon);
			viewHolder.reportReasonTextView = (TextView) convertView
					.findViewById(R.id.report_reason_label);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		showData(viewHolder, position);
		return convertView;
	}

	public void showData(ViewHolder viewHolder, int position) {
		ReportResonModel model = models.get(position);
		// Both branches set the drawable, so a recycled row never keeps the selected icon from the
		// position it showed before.
		if (position == selectionPosition) {
			viewHolder.reportReasonSelectImageView
					.setImageResource(R.drawable.report_reason_selected);
		} else {
			viewHolder.reportReasonSelectImageView
					.setImageResource(R.drawable.report_reason_unselected);
		}
		viewHolder.reportReasonTextView.setText(model.getReason());
	}

	/**
	 * Only stores the index and does not redraw the rows.
	 */
	public void setSelectionPosition(int selectionPosition) {
		this.selectionPosition = selectionPosition;
	}

	final static class ViewHolder {
		ImageView reportReasonSelectImageView;
		TextView reportReasonTextView;
	}
}
