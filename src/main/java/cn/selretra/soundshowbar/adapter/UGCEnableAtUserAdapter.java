/*
 * Lists users who can be picked, each row showing an avatar, a name and a selection icon. getView
 * binds a UserInfoModel to a reused or newly inflated row and sets a row click listener. The
 * listener flips the model's select field between 0 and 1 and calls notifyDataSetChanged, so the
 * icon is redrawn from the model. The selection therefore lives in the models themselves, and the
 * caller can read it back from the list it passed in.
 */
package cn.selretra.soundshowbar.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.activity.UGCATUserActivity;
import cn.selretra.soundshowbar.db.model.UserInfoModel;
import cn.selretra.soundshowbar.views.RoundedImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class UGCEnableAtUserAdapter extends BaseAdapter {
	
	UGCATUserActivity activity;
	List<UserInfoModel> userInfoModels;
	ImageLoader mImageLoader;
	DisplayImageOptions avatarDefault;

	public UGCEnableAtUserAdapter(UGCATUserActivity activity, List<UserInfoModel> userInfoModels) {
		this.activity = activity;
		this.userInfoModels = userInfoModels;
		mImageLoader = ImageLoader.getInstance();
		// Uses the default avatar while loading, for an empty URI and on failure.
		// resetViewBeforeLoading stops a recycled row from briefly showing another user's avatar.
		avatarDefault = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.defaultavatar)
		.showImageForEmptyUri(R.drawable.defaultavatar)
		.showImageOnFail(R.drawable.defaultavatar)
		.resetViewBeforeLoading(true).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// A null list is replaced with an empty one, so the list simply shows no rows.
		if (userInfoModels == null) {
			userInfoModels = new ArrayList<UserInfoModel>();
		}
		return userInfoModels.size();
	}

	@Override
	public Object getItem(int position) {
		return userInfoModels.get(position);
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
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_ugc_at_user, null);
			viewHolder = new ViewHolder();
			viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_ugc_at_user_rl);
			viewHolder.userAvatar = (RoundedImageView) convertView.findViewById(R.id.ugc_at_user_avatar);
			viewHolder.username = (TextView) convertView.findViewById(R.id.ugc_at_user_name);
			viewHolder.userSelectionIcon = (ImageView) convertView.findViewById(R.id.ugc_at_user_selector_icon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The model is final so the click listener below can capture it.
		final UserInfoModel model = userInfoModels.get(position);
		mImageLoader.displayImage(model.getAvatar(), viewHolder.userAvatar, avatarDefault);
		// An empty name hides the text but keeps its space in the layout.
		if (TextUtils.isEmpty(model.getUsername())) {
			viewHolder.username.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.username.setVisibility(View.VISIBLE);
			viewHolder.username.setText(model.getUsername());
		}
		// A select value of 0 shows the unselected icon. Any other value counts as selected.
		if (model.getSelect() == 0) {
			viewHolder.userSelectionIcon.setImageResource(R.drawable.at_user_unselector);
		} else {
			viewHolder.userSelectionIcon.setImageResource(R.drawable.at_user_selector);
		}
		// The listener is set again on every bind, so a recycled row toggles the model it
		// currently shows.
		viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any non-zero value toggles to 0, and 0 toggles to 1. notifyDataSetChanged then
				// rebinds the rows so the icon matches the new value.
				if (model.getSelect() == 0) {
					model.setSelect(1);
				} else {
					model.setSelect(0);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * Holds the child views of one row, found by id in getView and stored as the row's tag.
	 */
	public static class ViewHolder {
		RelativeLayout itemLayout;
		RoundedImageView userAvatar;
		ImageView userSelectionIcon;
		TextView username;
	}

}
