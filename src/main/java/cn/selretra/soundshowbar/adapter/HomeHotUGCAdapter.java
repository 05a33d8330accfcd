/*
 * Binds a list of UGCInfoModel posts to feed rows. Each row shows the publisher's avatar, name and
 * follow icon, the relative post time, the location, the image, title and tags, like, comment,
 * chat and share buttons, and up to nine avatars of users who liked the post. getView inflates a
 * row once and caches its views in a ViewHolder; showData then fills the publisher part and the
 * content part from the model at that position. Taps open PersonInfoActivity or
 * UgcLikeListActivity directly, or hand the position or model to the HomeHotFragment for follow,
 * like, share, chat and detail actions. The adapter only reads the models and never changes them.
 */
package cn.selretra.soundshowbar.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import cn.selretra.soundshowbar.activity.UgcLikeListActivity;
import cn.selretra.soundshowbar.db.model.UGCInfoModel;
import cn.selretra.soundshowbar.db.model.UserInfoModel;
import cn.selretra.soundshowbar.fragment.subfragment.HomeHotFragment;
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

/**
 * @ClassName: HomeHotUGCAdapter
 * @Description: 主页的热门UGC适配器
 */
@SuppressLint("InflateParams")
public class HomeHotUGCAdapter extends BaseAdapter {
	private Context mContext;
	private ImageLoader mImageLoader;
	/**
	 * The avatar and post image options differ only in their placeholder drawable, which is shown
	 * while loading, for an empty URI and on failure. Both cache in memory and on disk, and both
	 * reset the view before each load so a recycled row drops its old picture. Both decode as
	 * RGB_565, which takes two bytes per pixel instead of four.
	 */
	private DisplayImageOptions avatarDefault;
	private DisplayImageOptions ugcDefault;
	private List<UGCInfoModel> UGCInfoModels;
	private HomeHotFragment fragment;

	public HomeHotUGCAdapter(HomeHotFragment fragment, List<UGCInfoModel> UGCInfoModels) {
		this.fragment = fragment;
		this.mContext = fragment.getActivity();
		this.UGCInfoModels = UGCInfoModels;
		mImageLoader = ImageLoader.getInstance();
		avatarDefault = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultavatar)
				.showImageForEmptyUri(R.drawable.defaultavatar)
				.showImageOnFail(R.drawable.defaultavatar)
				.showImageOnLoading(R.drawable.defaultavatar)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ugcDefault = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.defaultugc)
		.showImageForEmptyUri(R.drawable.defaultugc)
		.showImageOnFail(R.drawable.defaultugc)
		.showImageOnLoading(R.drawable.defaultugc).resetViewBeforeLoading(true)
		.cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// Replacing a null list with an empty one makes the feed show zero rows rather than fail
		// when no data was supplied.
		if (UGCInfoModels == null)
			UGCInfoModels = new ArrayList<UGCInfoModel>();
		return UGCInfoModels.size();
	}

	@Override
	public Object getItem(int position) {
		return UGCInfoModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Lookups by id run only when a new row is inflated, and recycled rows reuse the views
		// saved in the tag. Every field filled later must therefore be set on every call, because
		// a recycled row keeps whatever the previous position set.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_home_hot_ugc, null);
			viewHolder = new ViewHolder();
			viewHolder.publisherAvatar = (RoundedImageView) convertView
					.findViewById(R.id.hot_ugc_avatar_riv);
			viewHolder.publisherUserName = (TextView) convertView
					.findViewById(R.id.hot_ugc_name_tv);
			viewHolder.publisherRelationship = (ImageView) convertView
					.findViewById(R.id.hot_ugc_add_focus);
			viewHolder.ugcTimeIcon = (ImageView) convertView
					.findViewById(R.id.hot_ugc_time_iv);
			viewHolder.ugcTime = (TextView) convertView
					.findViewById(R.id.hot_ugc_time_tv);
			viewHolder.ugcLocationIcon = (ImageView) convertView
					.findViewById(R.id.hot_ugc_location_iv);
			viewHolder.ugcLocation = (TextView) convertView
					.findViewById(R.id.hot_ugc_location_tv);
			viewHolder.ugcImage = (ImageView) convertView
					.findViewById(R.id.hot_ugc_image);
			viewHolder.ugcTitle = (TextView) convertView
					.findViewById(R.id.hot_ugc_title);
			viewHolder.ugcTagsLayout = (RelativeLayout) convertView
					.findViewById(R.id.hot_ugc_tags_rl);
			viewHolder.ugcTags = (TextView) convertView
					.findViewById(R.id.hot_ugc_tag1_tv);
			viewHolder.ugcFavour = (LinearLayout) convertView
					.findViewById(R.id.hot_ugc_favour_option);
			viewHolder.ugcComment = (LinearLayout) convertView
					.findViewById(R.id.hot_ugc_comment_option);
			viewHolder.ugcChat = (LinearLayout) convertView
					.findViewById(R.id.hot_ugc_chat_option);
			viewHolder.ugcShare = (LinearLayout) convertView
					.findViewById(R.id.hot_ugc_share_option);
			viewHolder.ugcFavourAvatarLayout = (LinearLayout) convertView
					.findViewById(R.id.hot_ugc_favour);
			viewHolder.ugcFavourNum = (TextView) convertView
					.findViewById(R.id.hot_ugc_favour_avatar_num);
			viewHolder.ugcFavourAvatar1 = (RoundedImageView) convertView
					.findViewById(R.id.hot_ugc_favour_avatar1);
			viewHolder.ugcFavourAvatar2 = (RoundedImageView) convertView
					.findViewById(R.id.hot_ugc_favour_avatar2);
			viewHolder.ugcFavourAvatar3 = (RoundedImageView) convertView
					.findViewById(R.id.hot_ugc_favour_avatar3);
			viewHolder.ugcFavourAvatar4 = (RoundedImageView) convertView
					.findViewById(R.id.hot_ugc_favour_avatar4);
			viewHolder.ugcFavourAvatar5 = (RoundedImageView) convertView
					.findViewById(R.id.hot_ugc_favour_avatar5);
			viewHolder.ugcFavourAvatar6 = (RoundedImageView) convertView
					.findViewById(R.id.hot_ugc_favour_avatar6);
			viewHolder.ugcFavourAvatar7 = (RoundedImageView) convertView
					.findViewById(R.id.hot_ugc_favour_avatar7);
			viewHolder.ugcFavourAvatar8 = (RoundedImageView) convertView
					.findViewById(R.id.hot_ugc_favour_avatar8);
			viewHolder.ugcFavourAvatar9 = (RoundedImageView) convertView
					.findViewById(R.id.hot_ugc_favour_avatar9);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		showData(viewHolder, position);

		return convertView;
	}

	/**
	 * The publisher part is filled first and the content part second. Both read UGCInfoModels at
	 * the same position, and neither depends on the other's output.
	 */
	public void showData(ViewHolder viewHolder, int position) {
		showUGCPublisherData(viewHolder, position);
		showUGCInfoData(viewHolder, position);
	}

	/**
	 * 填充每个UGC的上面用户信息部分数据
	 * 
	 * @param viewHolder
	 * @param position
	 */
	public void showUGCPublisherData(final ViewHolder viewHolder, final int position) {
		// The final model is captured by the click listeners below, so a tap acts on the post the
		// row was most recently filled with.
		final UGCInfoModel model = UGCInfoModels.get(position);
		// 加载头像，头像的处理
		mImageLoader.displayImage(model.getAvatar(),
				viewHolder.publisherAvatar, avatarDefault);

		// 用户昵称的填充
		if (!TextUtils.isEmpty(model.getUsername())) {
			viewHolder.publisherUserName.setText(model.getUsername());
			viewHolder.publisherUserName.setVisibility(View.VISIBLE);
			// Tapping the name or the avatar opens the publisher's profile with the same two
			// extras, uid and username, followed by a slide transition on the fragment's activity.
			viewHolder.publisherUserName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(mContext, PersonInfoActivity.class);
					i.putExtra("assign_user_id", model.getUid());
					i.putExtra("assign_user_uname", model.getUsername());
					mContext.startActivity(i);
					fragment.getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
			});
		} else {
			viewHolder.publisherUserName.setVisibility(View.INVISIBLE);
		}

		// 用户头像点击事件
		viewHolder.publisherAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, PersonInfoActivity.class);
				i.putExtra("assign_user_id", model.getUid());
				i.putExtra("assign_user_uname", model.getUsername());
				mContext.startActivity(i);
				fragment.getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});

		// 用户关系
		if (model.getUid() == PreferencesUtils.getLastLoginUid(mContext)) {
			viewHolder.publisherRelationship.setVisibility(View.GONE);
		} else {
			if (model.getIsFollowing() >= 1) {
				// 已关注
				viewHolder.publisherRelationship.setVisibility(View.VISIBLE);
				viewHolder.publisherRelationship.setImageResource(R.drawable.add_focused);
			} else {
				// 未关注
				viewHolder.publisherRelationship.setVisibility(View.VISIBLE);
				viewHolder.publisherRelationship.setImageResource(R.drawable.add_focus);
			}
			// 点击关注或取消关注
			viewHolder.publisherRelationship.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the position is passed; the fragment resolves the post and handles the
					// follow or unfollow.
					fragment.followUserDS(position);
				}
			});
		}

		// 时间的处理，时间戳
		long ugcTime = model.getTime();
		// Long.MIN_VALUE marks a post without a time, and it hides both the time text and its
		// icon.
		if (ugcTime == Long.MIN_VALUE) {
			// 没有时间，隐藏
			viewHolder.ugcTime.setVisibility(View.GONE);
			viewHolder.ugcTimeIcon.setVisibility(View.GONE);
		} else {
			viewHolder.ugcTime.setVisibility(View.VISIBLE);
			viewHolder.ugcTimeIcon.setVisibility(View.VISIBLE);
			long nowTime = System.currentTimeMillis();
			// A timestamp later than the device clock gets a fixed label instead of a negative
			// age.
			if (ugcTime - nowTime > 0) {
				// 传过来的毫秒戳错误
				viewHolder.ugcTime.setText("30分钟前");
			} else {
				// The label depends on the age in minutes from TimeUtils.calMinutes. Under 5 gives
				// "刚刚", 5 to 60 gives "N分钟前", 61 to 1439 gives whole hours, and 1440 or more falls
				// to TimeUtils.getDay. For example, 150 minutes gives 150 / 60 = 2, shown as
				// "2小时前".
				int minutes = TimeUtils.calMinutes(ugcTime, nowTime);
				if (minutes < 5) {
					viewHolder.ugcTime.setText("刚刚");
				} else {
					if (minutes <= 60) {
						viewHolder.ugcTime.setText(minutes + "分钟前");
					} else {
						// 超过60分钟
						if (60 < minutes && minutes < 24 * 60) {
							// 超过一个小时，小于一天
							viewHolder.ugcTime.setText(minutes / 60 + "小时前");
						} else {
							viewHolder.ugcTime.setText(TimeUtils.getDay(ugcTime));
						}
					}
				}

			}
		}

		// 地点
		if (TextUtils.isEmpty(model.getCity())&&TextUtils.isEmpty(model.getArea())) {
			viewHolder.ugcLocationIcon.setVisibility(View.GONE);
			viewHolder.ugcLocation.setVisibility(View.GONE);
		}else{
			viewHolder.ugcLocationIcon.setVisibility(View.VISIBLE);
			viewHolder.ugcLocation.setVisibility(View.VISIBLE);
			// City and area are joined with no separator, and either one may be missing. City "X"
			// with area "Y" shows "XY", and an area alone shows just the area. The location is
			// hidden only when both are empty.
			String locationLabel = "";
			if(!TextUtils.isEmpty(model.getCity())){
				locationLabel = model.getCity();
			}
			if(!TextUtils.isEmpty(model.getArea())){
				locationLabel = locationLabel + model.getArea();
			}
			viewHolder.ugcLocation.setText(locationLabel);
		}
	}

	/**
	 * 填充每个UGC的图片部分数据
	 * 
	 * @param viewHolder
	 * @param position
	 */
	public void showUGCInfoData(final ViewHolder viewHolder, final int position) {
		final UGCInfoModel model = UGCInfoModels.get(position);

		// UGC图片
		viewHolder.thumbBmp = null;
		// thumbBmp is cleared before the load starts so a recycled row cannot pass the previous
		// post's bitmap to the share dialog. onLoadingComplete stores the decoded bitmap, and the
		// other callbacks leave the field null.
		mImageLoader.displayImage(model.getImgurl(), viewHolder.ugcImage,
				ugcDefault, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String uri, View view) {
					}

					@Override
					public void onLoadingFailed(String uri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String uri, View view, Bitmap loadBitmap) {
						// 获取缩略图的bitmap
						viewHolder.thumbBmp = loadBitmap;
					}

					@Override
					public void onLoadingCancelled(String uri, View view) {
					}
				});

		// UGC标题，可能为空
		if (!TextUtils.isEmpty(model.getTitle())) {
			viewHolder.ugcTitle.setVisibility(View.VISIBLE);
			viewHolder.ugcTitle.setText(model.getTitle());
		} else {
			viewHolder.ugcTitle.setVisibility(View.GONE);
		}

		// UGC标签，可能为空的数组字符串
		if (!TextUtils.isEmpty(model.getTags())) {
			// Tags arrive as a JSON string array that Gson turns into String[]. A JSON null yields
			// a null array, which hides the tag area.
			Gson gson = new Gson();
			String[] tagsArray = gson.fromJson(model.getTags(), String[].class);
			if (tagsArray != null) {
				String tags = "";
				for (String str : tagsArray) {
					// Each tag is followed by four spaces and the trailing run is trimmed, so
					// ["a","b"] shows "a    b". An empty array or all-blank tags trim to an empty
					// string and hide the area.
					tags += str + "    ";
				}
				if (!TextUtils.isEmpty(tags.trim())) {
					viewHolder.ugcTagsLayout.setVisibility(View.VISIBLE);
					viewHolder.ugcTags.setText(tags.trim());
				} else {
					viewHolder.ugcTagsLayout.setVisibility(View.GONE);
				}
			} else {
				viewHolder.ugcTagsLayout.setVisibility(View.GONE);
			}
		} else {
			viewHolder.ugcTagsLayout.setVisibility(View.GONE);
		}

		// 赞、评论、聊天、分享
		// 是否点过赞
		if (model.getIsLiking() >= 1) {
			((ImageView) viewHolder.ugcFavour.getChildAt(0))
					.setImageResource(R.drawable.liked);
		} else {
			((ImageView) viewHolder.ugcFavour.getChildAt(0))
					.setImageResource(R.drawable.unliked);
		}
		viewHolder.ugcFavour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int flag = 0;// 0表示取消赞，1表示赞
				// The flag requests the opposite of the current state. isLiking 0 asks for a like
				// (1), and any other value asks to cancel (0). The fragment receives the position
				// and the flag.
				if (model.getIsLiking() == 0) {
					flag = 1;
				}
				fragment.setUgcActionDS(position, flag);
			}
		});

		// 点赞人数
		long ugcLikeCount = model.getLikecount();
		// Counts from 1 to 98 are shown exactly. A count of 0 shows the bare label and hides the
		// avatar strip. Anything else, such as 99, 150 or a negative count, shows "99+". This
		// visibility is provisional, because the likers list further down sets the avatar strip
		// again.
		if (ugcLikeCount > 0 && ugcLikeCount < 99) {
			((TextView) viewHolder.ugcFavour.getChildAt(1))
					.setText("赞  " + ugcLikeCount);
			viewHolder.ugcFavourNum.setText(ugcLikeCount + "人赞过");
			viewHolder.ugcFavourAvatarLayout.setVisibility(View.VISIBLE);
		} else {
			if (ugcLikeCount == 0) {
				// 无人点赞
				((TextView) viewHolder.ugcFavour.getChildAt(1)).setText("赞");
				viewHolder.ugcFavourAvatarLayout.setVisibility(View.GONE);
			} else {
				((TextView) viewHolder.ugcFavour.getChildAt(1)).setText("赞 99+");
				viewHolder.ugcFavourAvatarLayout.setVisibility(View.VISIBLE);
				viewHolder.ugcFavourNum.setText("99+人赞过");
			}
		}
		viewHolder.ugcFavourNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到点赞详情列表
				Intent intent = new Intent(mContext, UgcLikeListActivity.class);
				// Opens the full likers list for this post by its id, since the row itself shows
				// at most nine avatars.
				intent.putExtra("like_ugcid", model.getUgcid());
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		});

		// 分享
		if (model != null && model.getSharecount() > 0) {
			// A share count above 98 shows "99+", so 99 already shows "99+". Counts from 1 to 98
			// show the number after the string resource label, and zero or below shows the label
			// alone. The casts assume child 1 of the share, like and comment layouts is a
			// TextView, and child 0 of the like layout is an ImageView.
			if (model.getSharecount() > 98) {
				((TextView) viewHolder.ugcShare.getChildAt(1)).setText(mContext
						.getResources().getString(R.string.ugc_share) + " 99+");
			} else {
				((TextView) viewHolder.ugcShare.getChildAt(1)).setText(mContext
						.getResources().getString(R.string.ugc_share)
						+ " " + model.getSharecount());
			}
		} else {
			((TextView) viewHolder.ugcShare.getChildAt(1)).setText(mContext
					.getResources().getString(R.string.ugc_share));
		}
		// The post id is stored on the fragment before the dialog opens. The dialog receives the
		// model and whatever bitmap the image load has produced so far.
		viewHolder.ugcShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 分享
				if (model != null) {
					fragment.setSharedUgcid(model.getUgcid());
					// Passes the holder's loaded bitmap, which is null if this row's image has
					// not finished loading.
					fragment.shareAppDialog(model, viewHolder.thumbBmp);
				} else {
					ToastUtils.showShort(mContext, "获取用户信息失败");
				}
			}
		});

		// 评论
		long ugcCommentCount = model.getCommentcount();
		// Comments use the same thresholds as likes. Counts from 1 to 98 are exact, 0 shows the
		// bare label, and 99 or more, or a negative count, shows "评论 99+".
		if (ugcCommentCount > 0 && ugcCommentCount < 99) {
			((TextView) viewHolder.ugcComment.getChildAt(1))
					.setText("评论  " + ugcCommentCount);
		} else {
			if (ugcCommentCount == 0) {
				// 无人评论
				((TextView) viewHolder.ugcComment.getChildAt(1)).setText("评论");
			} else {
				((TextView) viewHolder.ugcComment.getChildAt(1))
						.setText("评论 99+  ");
			}
		}
		viewHolder.ugcComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 进入评论详情页
				fragment.skipUGCDetailActivity(model, true);
			}
		});

		// 聊天，如果是自己发布的UGC，则隐藏
		if (model.getUid() == PreferencesUtils.getLastLoginUid(mContext)) {
			// INVISIBLE keeps the chat button's space on the signed-in user's own posts, and the
			// click listener below is still attached.
			viewHolder.ugcChat.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.ugcChat.setVisibility(View.VISIBLE);
		}
		viewHolder.ugcChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 私聊
				fragment.ugcPrivateChat(position);
			}
		});

		// 点赞的人的列表
		final List<UserInfoModel> favourList = model.getLikeUserInfoModels();
		// This block decides the final visibility of the avatar strip. A null or empty likers list
		// hides it even when the like count above is positive.
		if (favourList != null && favourList.size() != 0) {
			viewHolder.ugcFavourAvatarLayout.setVisibility(View.VISIBLE);
			List<RoundedImageView> riv = new ArrayList<RoundedImageView>();
			riv.add(viewHolder.ugcFavourAvatar1);
			riv.add(viewHolder.ugcFavourAvatar2);
			riv.add(viewHolder.ugcFavourAvatar3);
			riv.add(viewHolder.ugcFavourAvatar4);
			riv.add(viewHolder.ugcFavourAvatar5);
			riv.add(viewHolder.ugcFavourAvatar6);
			riv.add(viewHolder.ugcFavourAvatar7);
			riv.add(viewHolder.ugcFavourAvatar8);
			riv.add(viewHolder.ugcFavourAvatar9);
			int size;
			// There are nine avatar slots, so 12 likers fill all nine and 3 likers fill slots 1 to
			// 3.
			if (favourList.size() > 9) {
				size = 9;
			} else {
				size = favourList.size();
			}
			for (int j = 0; j < size; j++) {
				// Each listener needs its own final copy of the index so it opens the profile of
				// the liker shown in that slot.
				final int i = j;
				riv.get(j).setVisibility(View.VISIBLE);
				mImageLoader.displayImage(favourList.get(i).getAvatar(),
						riv.get(j), avatarDefault);
				riv.get(j).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								PersonInfoActivity.class);
						intent.putExtra("assign_user_id", favourList.get(i)
								.getUid());
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(
								R.anim.slide_right_in, R.anim.slide_left_out);
					}
				});
			}
			// Slots beyond the list are hidden, because a recycled row may still show avatars from
			// a post with more likers. With 3 likers, slots 4 to 9 are hidden; with 9 or more, the
			// loop does not run.
			for (int j = favourList.size(); j < riv.size(); j++) {
				riv.get(j).setVisibility(View.GONE);
			}
		} else {
			viewHolder.ugcFavourAvatarLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds the row's views, found once at inflation. thumbBmp is the only field written later:
	 * the image-loading callback sets it, and the share action reads it.
	 */
	public static class ViewHolder {
		RoundedImageView publisherAvatar;// 发布用户头像
		TextView publisherUserName;// 发布用户名
		ImageView publisherRelationship;// 用户关系

		ImageView ugcTimeIcon;// UGC发布后的时间icon
		TextView ugcTime;// UGC发布后的时间
		ImageView ugcLocationIcon;// UGC定位icon
		TextView ugcLocation;// UGC定位

		ImageView ugcImage;// UGC图片

		TextView ugcTitle;// UGC标题
		RelativeLayout ugcTagsLayout;// UGC标签外层布局
		TextView ugcTags;// UGC标签

		LinearLayout ugcFavour;// 点赞
		LinearLayout ugcComment;// 评论
		LinearLayout ugcChat;// 私聊
		LinearLayout ugcShare;// 分享

		LinearLayout ugcFavourAvatarLayout;// 点赞人的头像外层布局
		TextView ugcFavourNum;// UGC点赞数

		RoundedImageView ugcFavourAvatar1;
		RoundedImageView ugcFavourAvatar2;
		RoundedImageView ugcFavourAvatar3;
		RoundedImageView ugcFavourAvatar4;
		RoundedImageView ugcFavourAvatar5;
		RoundedImageView ugcFavourAvatar6;
		RoundedImageView ugcFavourAvatar7;
		RoundedImageView ugcFavourAvatar8;
		RoundedImageView ugcFavourAvatar9;

		Bitmap thumbBmp;// 图片显示的时候加载到的bitmap
	}
}
