/*
 * Drives a private chat list with two row layouts: messages with orientation 1 use the received
 * layout and all others use the sent layout. getView inflates or recycles a row of the right type
 * and calls showData. showData shows a time header when enough time has passed since the previous
 * message, loads the avatar, sets its tap target, shows the sending state for outgoing messages,
 * and fills the content area with text or a thumbnail. The adapter reads the owning
 * PrivateChatActivity for the user's own profile and calls back into it to resend a failed
 * message.
 */
package cn.selretra.soundshowbar.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.activity.PersonInfoActivity;
import cn.selretra.soundshowbar.activity.PrivateChatActivity;
import cn.selretra.soundshowbar.db.model.PrivateMsgModel;
import cn.selretra.soundshowbar.utils.TimeUtils;
import cn.selretra.soundshowbar.utils.ToastUtils;
import cn.selretra.soundshowbar.views.RoundedImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 *
 * 私信列表Adapter
 */
@SuppressLint("InflateParams")
public class PrivateMsgAdapter extends BaseAdapter{
	/**
	 * Typed as the chat activity rather than a plain Context because the click handlers call its
	 * profile getters, retrySendMessage and overridePendingTransition.
	 */
	PrivateChatActivity context;
	List<PrivateMsgModel> privateMsgModels;

	ImageLoader mImageLoader; // 图片加载器
	DisplayImageOptions avatarDefault; // 默认头像图标配置
	DisplayImageOptions ugcDefault; // 默认内容图标配置

	public PrivateMsgAdapter(PrivateChatActivity context, List<PrivateMsgModel> privateMsgModels) {
		super();
		this.context = context;
		this.privateMsgModels = privateMsgModels;

		mImageLoader = ImageLoader.getInstance();
		avatarDefault = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defaultavatar) // resource
																									   // or
																									   // drawable
				// 设置图片Uri为空或是错误的时候显示的图片，该参数可为空
				.showImageForEmptyUri(R.drawable.defaultavatar) // resource or drawable
				.showImageOnFail(R.drawable.defaultavatar) // resource or drawable
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		ugcDefault = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defaultugc) // resource or
																									  // drawable
				// 设置图片Uri为空或是错误的时候显示的图片，该参数可为空
				.showImageForEmptyUri(R.drawable.defaultugc) // resource or drawable
				.showImageOnFail(R.drawable.defaultugc) // resource or drawable
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		return privateMsgModels == null ? 0 : privateMsgModels.size();
	}

	@Override
	public Object getItem(int position) {
		return privateMsgModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Two view types make the list recycle a row only into a row of the same layout, so the holder
	 * taken from a recycled view always matches that layout.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Orientation 1 maps to type 0 (received); any other orientation maps to type 1 and uses the
	 * sent layout.
	 */
	@Override
	public int getItemViewType(int position) {
		PrivateMsgModel model = privateMsgModels.get(position);
		// 1 表示收到的消息
		return model.getMsgOriention() == 1 ? 0 : 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only the sent layout has the progress bar and the state icon, so received rows keep
		// those holder fields null.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			if (getItemViewType(position) == 0) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_receive_msg, null);
				viewHolder.msgTime = (TextView) convertView.findViewById(R.id.private_msg_receive_time);
				viewHolder.msgAvatar = (RoundedImageView) convertView.findViewById(R.id.private_msg_receive_avatar);
				viewHolder.msgContentLayout = (LinearLayout) convertView.findViewById(R.id.private_msg_receive_layout);
			} else if (getItemViewType(position) == 1) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_send_msg, null);
				viewHolder.msgTime = (TextView) convertView.findViewById(R.id.private_msg_send_time);
				viewHolder.msgAvatar = (RoundedImageView) convertView.findViewById(R.id.private_msg_send_avatar);
				viewHolder.msgContentLayout = (LinearLayout) convertView.findViewById(R.id.private_msg_send_content);
				viewHolder.sendMsgProgress = (ProgressBar) convertView.findViewById(R.id.private_msg_send_load_progress);
				viewHolder.sendMsgStateIcon = (ImageView) convertView.findViewById(R.id.private_msg_send_state_icon);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		showData(viewHolder, position);
		return convertView;
	}

	public void showData(ViewHolder viewHolder, final int position) {
		final PrivateMsgModel model = privateMsgModels.get(position);
		long msgTime = model.getTime();

		if (position == 0) {
			viewHolder.msgTime.setVisibility(View.VISIBLE);
			viewHolder.msgTime.setText(TimeUtils.getHomeTime(msgTime));
		} else {
			long preMsgTime = privateMsgModels.get(position - 1).getTime();
			// Compares against the previous message in either direction: a gap of 7 or -7 shows
			// the time, and a gap of 5 hides it.
			int gapMinutes = TimeUtils.calMinutes(preMsgTime, msgTime);
			// 如果两条连续消息的间隔时间大于五分钟，那么需要显示时间
			if (Math.abs(gapMinutes) > 5) {
				viewHolder.msgTime.setVisibility(View.VISIBLE);
				viewHolder.msgTime.setText(TimeUtils.getHomeTime(msgTime));
			} else {
				viewHolder.msgTime.setVisibility(View.GONE);
			}
		}

		if (getItemViewType(position) == 0) {
			mImageLoader.displayImage(model.getAvatar(), viewHolder.msgAvatar, avatarDefault);
		} else {
			mImageLoader.displayImage(model.getAvatar(), viewHolder.msgAvatar, avatarDefault);
		}
		// Received messages open the sender's profile. Own messages open the user's profile, taken
		// first from the activity's self model and then from its entity. If both are null, a toast
		// reports the failure and nothing opens.
		viewHolder.msgAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PersonInfoActivity.class);
				if (getItemViewType(position) == 0) {
					// 私信发起者
					intent.putExtra("assign_user_id", model.getUid());
					intent.putExtra("assign_user_uname", model.getUname());
				} else {
					if (context.getmSelfUserInfoModel() != null) {
						// 自己发送的消息，跳转到自己的界面
						intent.putExtra("assign_user_id", context.getmSelfUserInfoModel()
								.getUid());
						intent.putExtra("assign_user_uname", context
								.getmSelfUserInfoModel().getUsername());
					} else {
						if (context.getEntity() == null) {
							ToastUtils.showShort(context, "获取个人中心信息失败");
							return;
						} else {
							intent.putExtra("assign_user_id", context.getEntity()
									.getUserInfoModel().getUid());
							intent.putExtra("assign_user_uname", context.getEntity()
									.getUserInfoModel().getUsername());
						}
					}
				}

				context.startActivity(intent);
				context.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});

		// Only orientation 2 touches the progress bar and state icon, which exist only in the sent
		// layout. State 0 shows the progress bar, 1 shows the clickable failure icon, and any
		// other state hides both.
		if (model.getMsgOriention() == 2) {
			// 如果显示的是发出的消息，那么：检查消息是否发送成功
			int msgState = model.getState();
			if (msgState == 0) {
				// 发送中
				viewHolder.sendMsgStateIcon.setVisibility(View.GONE);
				viewHolder.sendMsgProgress.setVisibility(View.VISIBLE);
				viewHolder.sendMsgStateIcon.setClickable(false);
			} else if (msgState == 1) {
				// 发送失败
				viewHolder.sendMsgProgress.setVisibility(View.GONE);
				viewHolder.sendMsgStateIcon.setVisibility(View.VISIBLE);
				viewHolder.sendMsgStateIcon.setImageResource(R.drawable.send_msg_fail);
				viewHolder.sendMsgStateIcon.setClickable(true);
				// The retry is bound to this row's position, and the listener is set again on each
				// bind so a recycled row resends its current message.
				viewHolder.sendMsgStateIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 重发发送不成功的消息
						context.retrySendMessage(position);
					}
				});
			} else {
				viewHolder.sendMsgStateIcon.setVisibility(View.GONE);
				viewHolder.sendMsgProgress.setVisibility(View.GONE);
				viewHolder.sendMsgStateIcon.setClickable(false);
			}
		}

		int type = model.getType();
		// The content container is cleared before the new view is added, because recycled rows
		// still hold the previous message's content. Thumbnails use the content options, so loading
		// and failure show the default content image.
		if (type == 0 && !TextUtils.isEmpty(model.getText())) {
			viewHolder.msgContentLayout.removeAllViews();
			// A new TextView is built on every bind and is the container's only child once added.
			TextView content = new TextView(context);
			content.setText(model.getText());
			viewHolder.msgContentLayout.addView(content);
		} else if (type == 1 && !TextUtils.isEmpty(model.getThumb())) {
			viewHolder.msgContentLayout.removeAllViews();
			ImageView imageView = new ImageView(context);
			mImageLoader.displayImage(model.getThumb(), imageView, ugcDefault);
			viewHolder.msgContentLayout.addView(imageView);
		}
	}

	/**
	 * Stored as the row's tag. msgTime, msgAvatar and msgContentLayout are filled for both
	 * layouts.
	 */
	static class ViewHolder {
		/* 头像，展示的图片可以是对方发送来的，也可以是自己的 */
		RoundedImageView msgAvatar;
		/* 时间，展示消息的发送时间 */
		TextView msgTime;
		/***
		 * 根据type来展示当前发送的消息类型
		 *
		 * 0 - 文字 1 - 图片
		 */
		LinearLayout msgContentLayout;

		/* 当前发送的消息是否发送成功，只针对自己发送的消息 */
		ProgressBar sendMsgProgress;
		ImageView sendMsgStateIcon;
	}
}
