/*
 * Binds one UGC item per row for a host Fragment that may be a FindFragment or a SearchFragment.
 * getView inflates a row or reuses a recycled one, then showData fills the publisher part (avatar,
 * name, relative time, location, follow icon) and then the content part (image, title, tags,
 * like/comment/share labels, chat visibility). Follow, like, share, comment and chat clicks are
 * passed back to the host through instanceof checks, with either the row position or the model.
 * Avatar and name clicks open PersonInfoActivity directly. The holder also keeps the loaded image
 * bitmap so the share action can hand it to the host.
 */
package cn.selretra.soundshowbar.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.activity.PersonInfoActivity;
import cn.selretra.soundshowbar.db.model.UGCInfoModel;
import cn.selretra.soundshowbar.fragment.subfragment.FindFragment;
import cn.selretra.soundshowbar.fragment.subfragment.SearchFragment;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.utils.TimeUtils;
import cn.selretra.soundshowbar.utils.ToastUtils;
import cn.selretra.soundshowbar.views.RoundedImageView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/** 发现与搜索页面的UGC列表Adapter **/
@SuppressLint("InflateParams")
public class FindUGCAdapter extends BaseAdapter {

	/**
	 * Used both as the source of the Activity and as the target of the action callbacks. A host of
	 * any other type gets no callbacks from the row's buttons.
	 */
	Fragment fragment;
	Activity mContext;
	List<UGCInfoModel> UGCInfoModels;
	ImageLoader mImageLoader;
	DisplayImageOptions avatarDefault;
	DisplayImageOptions ugcDefault;

	public FindUGCAdapter(Fragment fragment, List<UGCInfoModel> UGCInfoModels) {
		this.fragment = fragment;
		// getActivity is read once here. That Activity is then used for inflating, starting
		// activities, reading resources and looking up the last login uid.
		this.mContext = fragment.getActivity();
		this.UGCInfoModels = UGCInfoModels;
		mImageLoader = ImageLoader.getInstance();

		// Each showImageOnLoading call replaces the one before it, so the loading placeholder is
		// the last one in the chain.
		avatarDefault = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultavatar)
				.showImageForEmptyUri(R.drawable.defaultavatar)
				.showImageOnFail(R.drawable.defaultavatar)
				.showImageOnLoading(R.drawable.default_avatar) // 加载图片时的图片
				.showImageOnLoading(R.drawable.defaultavatar).resetViewBeforeLoading(true)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();// 创建配置过得DisplayImageOption对象
		ugcDefault = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultugc)
				.showImageForEmptyUri(R.drawable.defaultugc)
				.showImageOnFail(R.drawable.defaultugc)
				.showImageOnLoading(R.drawable.defaultugc) // 加载图片时的图片
				.showImageOnLoading(R.drawable.defaultugc).resetViewBeforeLoading(true)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();// 创建配置过得DisplayImageOption对象
	}

	@Override
	public int getCount() {
		// A null list is replaced with a new empty list, so the count is 0. Later reads use this
		// new list, not a list the caller holds.
		if (UGCInfoModels == null) {
			UGCInfoModels = new ArrayList<UGCInfoModel>();
		}
		return UGCInfoModels.size();
	}

	@Override
	public Object getItem(int position) {
		return UGCInfoModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated without a parent. The holder built next caches every child so findViewById
			// runs once per inflated row.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_find_search_ugc, null);
			viewHolder = new ViewHolder();

			viewHolder.publisherAvatar = (RoundedImageView) convertView
					.findViewById(R.id.find_ugc_avatar_riv);
			viewHolder.publihserUserName = (TextView) convertView
					.findViewById(R.id.find_ugc_name_tv);
			viewHolder.publisherRelationship = (ImageView) convertView
					.findViewById(R.id.find_ugc_add_focus);

			viewHolder.ugcTimeIcon = (ImageView) convertView
					.findViewById(R.id.find_ugc_time_iv);
			viewHolder.ugcTime = (TextView) convertView
					.findViewById(R.id.find_ugc_time_tv);
			viewHolder.ugcLocationIcon = (ImageView) convertView
					.findViewById(R.id.find_ugc_location_iv);
			viewHolder.ugcLocation = (TextView) convertView
					.findViewById(R.id.find_ugc_location_tv);

			viewHolder.ugcImage = (ImageView) convertView
					.findViewById(R.id.find_ugc_image);
			viewHolder.ugcTitle = (TextView) convertView
					.findViewById(R.id.find_ugc_title);
			viewHolder.ugcTagsLayout = (RelativeLayout) convertView
					.findViewById(R.id.find_ugc_tags_rl);
			viewHolder.ugcTags = (TextView) convertView
					.findViewById(R.id.find_ugc_tag1_tv);

			viewHolder.ugcFavour = (LinearLayout) convertView
					.findViewById(R.id.find_ugc_favour_option);
			viewHolder.ugcComment = (LinearLayout) convertView
					.findViewById(R.id.find_ugc_comment_option);
			viewHolder.ugcChat = (LinearLayout) convertView
					.findViewById(R.id.find_ugc_chat_option);
			viewHolder.ugcShare = (LinearLayout) convertView
					.findViewById(R.id.find_ugc_share_option);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Every field is set on each bind, because recycled rows keep the state of the item they
		// showed before.
		showData(viewHolder, position);

		return convertView;
	}

	public void showData(ViewHolder viewHolder, int position) {
		showUGCPublisherData(viewHolder, position);
		showUGCInfoData(viewHolder, position);
	}

	public void showUGCPublisherData(ViewHolder viewHolder, final int position) {
		// model and position are final so the click listeners below capture this row's item.
		final UGCInfoModel model = UGCInfoModels.get(position);
		// 显示ugc发布者头像
		mImageLoader.displayImage(model.getAvatar(),
				viewHolder.publisherAvatar, avatarDefault);
		// 添加头像监听
		viewHolder.publisherAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The avatar and name listeners send the same two extras, uid and username, and
				// play the same slide animation after the activity starts.
				Intent intentAvatar = new Intent(mContext,
						PersonInfoActivity.class);
				intentAvatar.putExtra("assign_user_id", model.getUid());
				intentAvatar.putExtra("assign_user_uname", model.getUsername());
				mContext.startActivity(intentAvatar);
				mContext.overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		});
		// 显示ugc发布者昵称
		if (!TextUtils.isEmpty(model.getUsername())) {
			viewHolder.publihserUserName.setText(model.getUsername());
			viewHolder.publihserUserName.setVisibility(View.VISIBLE);
			viewHolder.publihserUserName
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intentUserName = new Intent(mContext,
									PersonInfoActivity.class);
							intentUserName.putExtra("assign_user_id",
									model.getUid());
							intentUserName.putExtra("assign_user_uname",
									model.getUsername());
							mContext.startActivity(intentUserName);
							mContext.overridePendingTransition(
									R.anim.slide_right_in,
									R.anim.slide_left_out);
						}
					});

		} else {
			// INVISIBLE keeps the name's space in the header when the username is empty.
			viewHolder.publihserUserName.setVisibility(View.INVISIBLE);
		}
		// 显示ugc发布时间
		long time = model.getTime();
		// Long.MIN_VALUE is treated as "no time": both the time text and its icon are removed from
		// the layout.
		if (time == Long.MIN_VALUE) {
			viewHolder.ugcTime.setVisibility(View.GONE);
			viewHolder.ugcTimeIcon.setVisibility(View.GONE);
		} else {
			viewHolder.ugcTime.setVisibility(View.VISIBLE);
			viewHolder.ugcTimeIcon.setVisibility(View.VISIBLE);
			// 本机的当前时间
			long curTime = System.currentTimeMillis();
			// 发布时间与当前时间的差距
			long gapToNow = time - curTime;
			// 发布时间晚于当前时间
			if (gapToNow > 0) {
				// A timestamp later than the device clock shows this fixed label.
				viewHolder.ugcTime.setText("30分钟前");
			} else {
				// Minutes since posting select the label. For example, 3 gives "刚刚" and 45 gives
				// "45分钟前". 150 gives 150/60 = 2 by integer division, so "2小时前". Anything over 1440
				// (24 hours) uses TimeUtils.getDay(time).
				int gap = TimeUtils.calMinutes(time, curTime);
				if (gap <= 5) {
					viewHolder.ugcTime.setText("刚刚");
				} else if (gap <= 60) {
					viewHolder.ugcTime.setText(gap + "分钟前");
				} else if (60 < gap && gap <= 1440) {
					viewHolder.ugcTime.setText((gap / 60) + "小时前");
				} else {
					viewHolder.ugcTime.setText(TimeUtils.getDay(time));
				}
			}
		}
		// 显示ugc发布者当前所在位置
		if (!TextUtils.isEmpty(model.getCity())
				|| !TextUtils.isEmpty(model.getArea())) {
			viewHolder.ugcLocationIcon.setVisibility(View.VISIBLE);
			viewHolder.ugcLocation.setVisibility(View.VISIBLE);
			// City and area are joined with no separator. If only one is non-empty, only that one
			// is shown.
			String locationStr = "";
			if (!TextUtils.isEmpty(model.getCity())) {
				locationStr = model.getCity();
			}
			if (!TextUtils.isEmpty(model.getArea())) {
				locationStr = locationStr + model.getArea();
			}
			viewHolder.ugcLocation.setText(locationStr);
		} else {
			viewHolder.ugcLocationIcon.setVisibility(View.GONE);
			viewHolder.ugcLocation.setVisibility(View.GONE);
		}

		// 如果ugc是自己发布的,则不显示ugc发布者与自己的关注状态
		if (model.getUid() == PreferencesUtils.getLastLoginUid(mContext)) {
			viewHolder.publisherRelationship.setVisibility(View.GONE);
		} else { // 别人发布的ugc
			// A value of 1 or more shows the followed icon, and anything else shows the add-follow
			// icon. Either way, a click sends only the position to followUserDS.
			if (model.getIsFollowing() >= 1) {// 已关注用户
				viewHolder.publisherRelationship.setVisibility(View.VISIBLE);
				viewHolder.publisherRelationship
						.setImageResource(R.drawable.add_focused);// 已关注

			} else {// 未关注用户
				viewHolder.publisherRelationship.setVisibility(View.VISIBLE);
				viewHolder.publisherRelationship
						.setImageResource(R.drawable.add_focus);// 添加关注
				
			}
			viewHolder.publisherRelationship
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (fragment instanceof FindFragment) {
								FindFragment findFragment = (FindFragment) fragment;
								findFragment.followUserDS(position);
							}
							if (fragment instanceof SearchFragment) {
								SearchFragment searchFragment = (SearchFragment) fragment;
								searchFragment.followUserDS(position);
							}
						}
					});
		}
	}

	public void showUGCInfoData(final ViewHolder viewHolder, final int position) {
		final UGCInfoModel model = UGCInfoModels.get(position);
		viewHolder.thumbBmp = null;
		// ugc图片
		mImageLoader.displayImage(model.getImgurl(), viewHolder.ugcImage,
				ugcDefault, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// Keeps the loaded bitmap so the share click can pass it on. The field is
						// cleared at bind and set only when a load completes.
						viewHolder.thumbBmp = loadedImage;
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
		// ugc标题
		if (!TextUtils.isEmpty(model.getTitle())) {
			viewHolder.ugcTitle.setVisibility(View.VISIBLE);
			viewHolder.ugcTitle.setText(model.getTitle());
		} else {
			viewHolder.ugcTitle.setVisibility(View.GONE);
		}
		// ugc标签
		if (!TextUtils.isEmpty(model.getTags())) {
			Gson gson = new Gson();
			// tags holds a JSON string array. Each entry gets four trailing spaces and the result
			// is trimmed, so ["a","b"] becomes "a    b". If every entry is empty, the tag row is
			// hidden. Malformed JSON makes Gson throw here, and this method does not catch it.
			String tags[] = gson.fromJson(model.getTags(), String[].class);
			if (tags != null) {
				String tagsRes = "";
				for (String string : tags) {
					tagsRes = tagsRes + string + "    ";
				}
				if (TextUtils.isEmpty(tagsRes.trim())) {
					viewHolder.ugcTagsLayout.setVisibility(View.GONE);
				} else {
					viewHolder.ugcTagsLayout.setVisibility(View.VISIBLE);
					viewHolder.ugcTags.setText(tagsRes.trim());
				}
			} else {
				viewHolder.ugcTagsLayout.setVisibility(View.GONE);
			}
		} else {
			viewHolder.ugcTagsLayout.setVisibility(View.GONE);

		}
		// ugc喜欢状态
		if (model.getIsLiking() >= 1) {
			((ImageView) viewHolder.ugcFavour.getChildAt(0))
					.setImageResource(R.drawable.liked);
		} else {
			((ImageView) viewHolder.ugcFavour.getChildAt(0))
					.setImageResource(R.drawable.unliked);
		}
		// This assumes the option layout has an ImageView at child 0 and a TextView at child 1.
		// The casts above and below fail if that order changes.
		viewHolder.ugcFavour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int action = 0; // 取消喜欢
				// Sends 1 (like) only when isLiking is exactly 0. Any other value sends 0
				// (unlike).
				if (model.getIsLiking() == 0) {
					action = 1; // 喜欢
				}
				if (fragment instanceof FindFragment) {
					FindFragment findFragment = (FindFragment) fragment;
					findFragment.setUgcActionDS(position, action);
				}
				if (fragment instanceof SearchFragment) {
					SearchFragment searchFragment = (SearchFragment) fragment;
					searchFragment.setUgcActionDS(position, action);
				}
			}
		});

		// ugc喜欢数量
		long likeCount = model.getLikecount();
		// 1 to 98 shows "赞  N" with two spaces. 0 shows "赞" alone. 99 or more, and any negative
		// value, show "赞 99+". For example, 98 gives "赞  98" and 99 gives "赞 99+".
		if (likeCount > 0 && likeCount <= 98) {
			((TextView) viewHolder.ugcFavour.getChildAt(1)).setText("赞  "
					+ likeCount);
		} else if (likeCount == 0) {
			((TextView) viewHolder.ugcFavour.getChildAt(1)).setText("赞");
		} else {
			((TextView) viewHolder.ugcFavour.getChildAt(1)).setText("赞 99+");
		}
		// ugc私聊状态
		if (model.getUid() == PreferencesUtils.getLastLoginUid(mContext)) {
			// INVISIBLE rather than GONE, so the other options keep their positions in the bar.
			viewHolder.ugcChat.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.ugcChat.setVisibility(View.VISIBLE);
		}

		// ugc分享数量
		if (model != null && model.getSharecount() > 0) {
			// Same bands as the like count, with the ugc_share string as the prefix: over 98 shows
			// " 99+", 1 to 98 shows the number, and 0 or less shows the prefix alone.
			if (model.getSharecount() > 98) {
				((TextView) viewHolder.ugcShare.getChildAt(1)).setText(mContext
						.getResources().getString(R.string.ugc_share) + " 99+");
			} else {
				((TextView) viewHolder.ugcShare.getChildAt(1)).setText(mContext
						.getResources().getString(R.string.ugc_share)
						+ " "
						+ model.getSharecount());
			}
		} else {
			((TextView) viewHolder.ugcShare.getChildAt(1)).setText(mContext
					.getResources().getString(R.string.ugc_share));
		}
		// 分享的点击状态
		viewHolder.ugcShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (model != null) {
					if (fragment instanceof FindFragment) {
						FindFragment findFragment = (FindFragment) fragment;
						// The host records the ugcid before the dialog opens. The bitmap is
						// whatever the load listener last stored in this holder.
						findFragment.setSharedUgcid(model.getUgcid());
						// thumbBmp is null until the current item's image load has completed.
						findFragment.shareAppDialog(model, viewHolder.thumbBmp);
						
					}
					if (fragment instanceof SearchFragment) {
						SearchFragment searchFragment = (SearchFragment) fragment;
						searchFragment.setSharedUgcid(model.getUgcid());
						searchFragment.shareAppDialog(model, viewHolder.thumbBmp);
					}					
				} else {
					ToastUtils.showShort(mContext, "获取用户信息失败");
				}

			}
		});
		// 评论的点击状态
		viewHolder.ugcComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (fragment instanceof FindFragment) {
					FindFragment findFragment = (FindFragment) fragment;
					// Opens the detail screen for this model, passing true.
					findFragment.skipUGCDetailActivity(model, true);
				}
				if (fragment instanceof SearchFragment) {
					SearchFragment searchFragment = (SearchFragment) fragment;
					searchFragment.skipUGCDetailActivity(model, true);
				}
			}
		});
		// 私聊的点击状态
		viewHolder.ugcChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fragment instanceof FindFragment) {
					FindFragment findFragment = (FindFragment) fragment;
					// Only the row position is passed, and the host resolves the item from it.
					findFragment.ugcPrivateChat(position);
				}
				if (fragment instanceof SearchFragment) {
					SearchFragment searchFragment = (SearchFragment) fragment;
					searchFragment.ugcPrivateChat(position);
				}
			}
		});
		// ugc评论数量
		long commentCount = model.getCommentcount();
		// Same bands as likes: 1 to 98 shows the number after two spaces, 0 shows the bare label,
		// and anything else shows "评论 99+  " with trailing spaces.
		if (commentCount > 0 && commentCount <= 98) {
			((TextView) viewHolder.ugcComment.getChildAt(1)).setText("评论  "
					+ commentCount);
		} else if (commentCount == 0) {
			((TextView) viewHolder.ugcComment.getChildAt(1)).setText("评论");
		} else {
			((TextView) viewHolder.ugcComment.getChildAt(1)).setText("评论 99+  ");
		}
	}

	/**
	 * Caches the row's child views in the row's tag. thumbBmp holds the last bitmap delivered for
	 * the item bound to this row.
	 */
	public static class ViewHolder {
		// ugc发布者ui数据
		RoundedImageView publisherAvatar;
		TextView publihserUserName;
		ImageView publisherRelationship;
		// ugc发布时间与位置ui数据
		ImageView ugcTimeIcon;
		TextView ugcTime;
		ImageView ugcLocationIcon;
		TextView ugcLocation;
		// ugc信息ui数据
		ImageView ugcImage;
		TextView ugcTitle;
		RelativeLayout ugcTagsLayout;
		TextView ugcTags;
		// ugc操作列表ui数据
		LinearLayout ugcFavour;
		LinearLayout ugcComment;
		LinearLayout ugcChat;
		LinearLayout ugcShare;

		// ugc原始图片数据，用于分享显示
		Bitmap thumbBmp;
	}
}
