/*
 * Lists the user's saved UGC drafts. getView reuses rows through a ViewHolder, and showData binds
 * one UGCInfoDraftModel: it asks UGCDataBiz for the draft's image path and loads that image as a
 * local file, then fills in the title and status labels. An edit flag, changed with setEdit,
 * controls whether each row shows its selection icon, and the icon's image follows the model's
 * selected state. setEdit does not refresh the list, so rows pick up the new flag only when they
 * are next bound.
 */
package cn.selretra.soundshowbar.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.activity.UserUGCDraftActivity;
import cn.selretra.soundshowbar.biz.UGCDataBiz;
import cn.selretra.soundshowbar.db.model.UGCInfoDraftModel;
import cn.selretra.soundshowbar.views.RoundedImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class UGCDraftAdapter extends BaseAdapter {

	Context context;
	UserUGCDraftActivity activity;
	List<UGCInfoDraftModel> draftModels;
	ImageLoader mImageLoader;
	DisplayImageOptions ugcDefault;
	boolean isEdit;
	UGCDataBiz ugcDataBiz;
	
	public UGCDraftAdapter(Context context, List<UGCInfoDraftModel> draftModels) {
		this.context = context;
		// The context must be a UserUGCDraftActivity, otherwise this cast throws
		// ClassCastException.
		this.activity = (UserUGCDraftActivity) context;
		this.draftModels = draftModels;
		mImageLoader = ImageLoader.getInstance();
		ugcDefault = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultugc)
				.showImageForEmptyUri(R.drawable.defaultugc)
				.showImageOnFail(R.drawable.defaultugc)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Every adapter starts outside edit mode, so selection icons are hidden until
		// setEdit(true) is called.
		isEdit = false;
		ugcDataBiz=new UGCDataBiz(context);
	}

	@Override
	public int getCount() {
		if (draftModels == null) {
			draftModels = new ArrayList<UGCInfoDraftModel>();
		}
		return draftModels.size();
	}

	@Override
	public Object getItem(int position) {
		return draftModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the row position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_ugc_draft, null);
			viewHolder = new ViewHolder();
			viewHolder.draftImageSelectIcon = (ImageView) convertView.findViewById(R.id.ugc_draft_selector_icon);
			viewHolder.ugcImage = (RoundedImageView) convertView.findViewById(R.id.ugc_info_image);
			viewHolder.ugcDescription = (TextView) convertView.findViewById(R.id.ugc_info_title);
			viewHolder.ugcDraftReason = (TextView) convertView.findViewById(R.id.ugc_draft_reason);
			viewHolder.ugcDraftDivider = convertView.findViewById(R.id.ugc_draft_divider);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		showData(position, viewHolder);
		return convertView;
	}

	public void showData(int position, ViewHolder viewHolder) {
		UGCInfoDraftModel model = draftModels.get(position);
		// The image path is looked up again on every bind. The model's stored path is only
		// overwritten when the lookup returns a non-empty value, so an existing path is kept
		// otherwise.
		String path = ugcDataBiz.getUgcDraftInfoImagePath(model.getUgcid());
		if (!TextUtils.isEmpty(path)) {
			model.setUgcImagePath(path);
		}
		mImageLoader.displayImage("file://" + model.getUgcImagePath(), viewHolder.ugcImage, ugcDefault);
		// Both branches make the title visible. An empty title shows the fallback label instead.
		if (!TextUtils.isEmpty(model.getTitle())) {
			viewHolder.ugcDescription.setVisibility(View.VISIBLE);
			viewHolder.ugcDescription.setText(model.getTitle());
		} else {
			viewHolder.ugcDescription.setVisibility(View.VISIBLE);
			viewHolder.ugcDescription.setText("无发布主题");
		}
		// Only types 1 and 4 set a status label. Any other type leaves whatever text the view
		// already had.
		if (model.getType() == 1) {
			viewHolder.ugcDraftReason.setText("未发布");
		} else if (model.getType() == 4) {
			viewHolder.ugcDraftReason.setText("发布失败");
		}
		// The edit flag controls whether the icon is shown at all, while isSelected only decides
		// which image the icon uses.
		if (isEdit) {
			viewHolder.draftImageSelectIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.draftImageSelectIcon.setVisibility(View.GONE);
		}
		if (model.isSelected()) {
			viewHolder.draftImageSelectIcon.setImageResource(R.drawable.ugc_draft_selected);
		} else {
			viewHolder.draftImageSelectIcon.setImageResource(R.drawable.ugc_draft_unselector);
		}
		// The last row hides its divider, so no line is drawn below the final draft.
		if (position == draftModels.size() - 1) {
			viewHolder.ugcDraftDivider.setVisibility(View.GONE);
		} else {
			viewHolder.ugcDraftDivider.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Only stores the flag. The caller has to call notifyDataSetChanged for visible rows to show
	 * or hide their icons.
	 */
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}
	
	public boolean isEdit() {
		return isEdit;
	}
	
	public static class ViewHolder {
		RoundedImageView ugcImage;
		TextView ugcDescription;
		TextView ugcDraftReason;
		View ugcDraftDivider;
		ImageView draftImageSelectIcon;
	}

}
