/*
 * Binds a list of users to rows with an avatar, a name and a follow/unfollow button, for either
 * ATTAListActivity or UgcLikeListActivity. The constructor used sets type to 1 or 2 and stores
 * only that activity, so every click branch must pick the matching reference. Tapping an avatar
 * opens PersonInfoActivity for that user. Tapping the follow button hands the row position and the
 * requested state back to the owning activity's setUserFollowActionDS; the adapter does not change
 * the model's follow state itself.
 */
package cn.selretra.soundshowbar.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.activity.ATTAListActivity;
import cn.selretra.soundshowbar.activity.PersonInfoActivity;
import cn.selretra.soundshowbar.activity.UgcLikeListActivity;
import cn.selretra.soundshowbar.db.model.UserInfoModel;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.views.RoundedImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class AtUserAdapter extends BaseAdapter {
	// ListView当前显示的数据列表
	List<UserInfoModel> userInfoModels;

	Context context;
	// 用于imageLoader加载图片
	ImageLoader mImageLoader;
	DisplayImageOptions avatarDefault;
	ATTAListActivity activity;
	UgcLikeListActivity ugcLikeActivity;
	/**
	 * 1 when built for ATTAListActivity and 2 for UgcLikeListActivity. The activity field of the
	 * other kind stays null.
	 */
	int type = 1;

	public AtUserAdapter(ATTAListActivity activity, List<UserInfoModel> userInfoModels) {
		this.activity = activity;
		context = activity;
		this.userInfoModels = userInfoModels;
		mImageLoader = ImageLoader.getInstance();
		avatarDefault = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defaultavatar)
				.showImageForEmptyUri(R.drawable.defaultavatar).showImageOnFail(R.drawable.defaultavatar)
				.showImageOnLoading(R.drawable.defaultavatar).resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		type = 1;
	}

	public AtUserAdapter(UgcLikeListActivity activity, List<UserInfoModel> userInfoModels) {
		ugcLikeActivity = activity;
		context = activity;
		this.userInfoModels = userInfoModels;
		mImageLoader = ImageLoader.getInstance();
		avatarDefault = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defaultavatar)
				.showImageForEmptyUri(R.drawable.defaultavatar).showImageOnFail(R.drawable.defaultavatar)
				.resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		type = 2;
	}

	@Override
	public int getCount() {
		// A null list is replaced by an empty one here, so the row count is 0 and later
		// getItem/showData calls use this list.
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
		// The id is just the position, not the user's uid.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_at_ta, null);
			viewHolder = new ViewHolder();
			viewHolder.userAvatar = (RoundedImageView) convertView.findViewById(R.id.at_user_avatar);
			viewHolder.username = (TextView) convertView.findViewById(R.id.at_user_name);
			viewHolder.userRelation = (TextView) convertView.findViewById(R.id.at_follow_user_action);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Binding runs on every call, for new and recycled rows alike. Each listener below is
		// therefore rebuilt with this row's model and relation instead of those of the row the
		// view last showed.
		showData(viewHolder, position);
		return convertView;
	}

	public void showData(ViewHolder viewHolder, int position) {

		final UserInfoModel model = userInfoModels.get(position);

		mImageLoader.displayImage(model.getAvatar(), viewHolder.userAvatar, avatarDefault);
		// 头像点击响应事件
		viewHolder.userAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == 1) {
					Intent intent = new Intent(activity, PersonInfoActivity.class);
					intent.putExtra("assign_user_id", model.getUid());
					intent.putExtra("assign_user_uname", model.getUsername());
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

				} else {
					Intent intent = new Intent(ugcLikeActivity, PersonInfoActivity.class);
					intent.putExtra("assign_user_id", model.getUid());
					intent.putExtra("assign_user_uname", model.getUsername());
					ugcLikeActivity.startActivity(intent);
					ugcLikeActivity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
			}
		});
		if (!TextUtils.isEmpty(model.getUsername())) {
			viewHolder.username.setText(model.getUsername());
			viewHolder.username.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the name's space in the layout.
			viewHolder.username.setVisibility(View.INVISIBLE);
		}

		// 0 means not followed and shows 关注; any other value counts as followed and shows 取消关注.
		// The text colour is set only for type 2, so type 1 rows keep the colour given by the
		// layout.
		final int relation = model.getIsFollowing();
		if (relation == 0) {
			viewHolder.userRelation.setText("关注");
			viewHolder.userRelation.setBackgroundResource(R.drawable.follow_user_shape);
			if(type==2){
				viewHolder.userRelation.setTextColor(Color.parseColor("#FFFFFF"));
			}
		} else {
			viewHolder.userRelation.setText("取消关注");
			viewHolder.userRelation.setBackgroundResource(R.drawable.cancel_follow_shape);
			if(type==2){
				viewHolder.userRelation.setTextColor(Color.parseColor("#000000"));
			}

		}
		// 当前登录用户自己不显示关注按钮
		if (model.getUid() == PreferencesUtils.getLastLoginUserId(context)) {
			// Compared by uid with the last logged-in user id stored in preferences. INVISIBLE
			// keeps the button's space in the row.
			viewHolder.userRelation.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.userRelation.setVisibility(View.VISIBLE);
		}
		viewHolder.userRelation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request is the opposite of the relation captured at bind time: relation 0
				// asks for 1, and any other value asks for 0. Example: relation 2 at position 4
				// calls setUserFollowActionDS(4, 0).
				if (type == 1) {
					if (relation == 0) {
						activity.setUserFollowActionDS(position, 1);
					} else {
						activity.setUserFollowActionDS(position, 0);
					}
				} else {
					if (relation == 0) {
						ugcLikeActivity.setUserFollowActionDS(position, 1);
					} else {
						ugcLikeActivity.setUserFollowActionDS(position, 0);
					}
				}
			}
		});

	}

	/**
	 * Holds the three views of one row so recycled rows skip findViewById; it is stored as the row
	 * view's tag.
	 */
	public static class ViewHolder {
		// 用户的頭像
		RoundedImageView userAvatar;
		// 用户的名称
		TextView username;
		// 关注的按钮
		TextView userRelation;

	}

}
