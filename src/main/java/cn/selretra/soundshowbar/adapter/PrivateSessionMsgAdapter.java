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
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.activity.PersonInfoActivity;
import cn.selretra.soundshowbar.db.model.PrivateSessionModel;
import cn.selretra.soundshowbar.utils.TimeUtils;
import cn.selretra.soundshowbar.views.RoundedImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for private chat sessions. Each row shows the avatar, user name, a preview of the
 * last message, its send state, the time and an unread marker. The adapter keeps the caller's list
 * object, and getPrivateSessionModels returns that same object.
 */
@SuppressLint("InflateParams")
public class PrivateSessionMsgAdapter extends BaseAdapter {

	Context context;
	private List<PrivateSessionModel> privateSessionModels;
	ImageLoader mImageLoader;
	DisplayImageOptions avatarDefault;

	public PrivateSessionMsgAdapter(Context context,
			List<PrivateSessionModel> privateSessionModels) {
		this.context = context;
		this.privateSessionModels = privateSessionModels;
		mImageLoader = ImageLoader.getInstance();
		// The default avatar covers three cases: while the image loads, when the URI is empty and
		// when loading fails. resetViewBeforeLoading clears a recycled row's old avatar before the
		// new one arrives. RGB_565 stores no alpha and uses half the memory of ARGB_8888.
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
		// A null list is replaced here with an empty one, so getItem and getView always index a
		// real list. The caller who passed null does not see this replacement.
		if (privateSessionModels == null)
			privateSessionModels = new ArrayList<PrivateSessionModel>();
		return privateSessionModels.size();
	}

	@Override
	public Object getItem(int position) {
		return privateSessionModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are inflated and looked up only when there is no recycled row. Recycled rows carry
		// their holder in the tag.
		if (convertView == null) {
			// The parent is null, so layout_* attributes on the layout's root element are ignored.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_private_session_msg, null);
			viewHolder = new ViewHolder();
			viewHolder.avatar = (RoundedImageView) convertView
					.findViewById(R.id.private_msg_avatar);
			viewHolder.unReadView = (ImageView) convertView
					.findViewById(R.id.private_msg_unread_img);
			viewHolder.uname = (TextView) convertView
					.findViewById(R.id.private_msg_user_name);
			viewHolder.msgStateImage = (ImageView) convertView
					.findViewById(R.id.private_msg_send_state_icon);
			viewHolder.msgContent = (TextView) convertView
					.findViewById(R.id.private_msg_content);
			viewHolder.msgStateLabel = (TextView) convertView
					.findViewById(R.id.private_msg_send_state);
			viewHolder.msgTime = (TextView) convertView
					.findViewById(R.id.private_msg_send_time);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();
		showData(viewHolder, privateSessionModels.get(position));
		return convertView;
	}

	/**
	 * Every visible field is set on each call because rows are recycled. A branch that sets
	 * nothing leaves the previous row's value, for example a type other than 0 or 1, or a state
	 * outside 0 to 2.
	 */
	public void showData(ViewHolder viewHolder,
			final PrivateSessionModel model) {

		mImageLoader.displayImage(model.getAvatar(), viewHolder.avatar,
				avatarDefault);
		// The listener is replaced on every bind and captures this row's model. A recycled view
		// therefore opens the profile of the user it currently shows.
		viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PersonInfoActivity.class);
				intent.putExtra("assign_user_id", model.getUid());
				intent.putExtra("assign_user_uname", model.getUname());
				// The cast needs context to be an Activity, or it throws ClassCastException. The
				// transition call must come after startActivity to apply to that launch.
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(
						R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		viewHolder.uname.setText(model.getUname());
		// For type 0 with empty text, the preview is INVISIBLE rather than GONE, so the row keeps
		// its height. Type 1 shows a fixed label instead of the text.
		if (model.getType() == 0) {
			if (!TextUtils.isEmpty(model.getText())) {
				viewHolder.msgContent.setVisibility(View.VISIBLE);
				viewHolder.msgContent.setText(model.getText());
			} else {
				viewHolder.msgContent.setVisibility(View.INVISIBLE);
			}
		} else if (model.getType() == 1) {
			viewHolder.msgContent.setVisibility(View.VISIBLE);
			viewHolder.msgContent.setText("【图片消息】");
		}
		// State 1 shows the failure icon and label. State 2 removes the icon (GONE) but keeps the
		// label's space (INVISIBLE).
		switch (model.getState()) {
		case 0:
			viewHolder.msgStateImage.setVisibility(View.VISIBLE);
			viewHolder.msgStateImage.setImageResource(R.drawable.msg_sending);
			viewHolder.msgStateLabel.setVisibility(View.VISIBLE);
			viewHolder.msgStateLabel.setText("正在发送");
			break;
		case 1:
			viewHolder.msgStateImage.setVisibility(View.VISIBLE);
			viewHolder.msgStateImage.setImageResource(R.drawable.msg_send_fail);
			viewHolder.msgStateLabel.setVisibility(View.VISIBLE);
			viewHolder.msgStateLabel.setText("发送失败");
			break;
		case 2:
			viewHolder.msgStateImage.setVisibility(View.GONE);
			viewHolder.msgStateLabel.setVisibility(View.INVISIBLE);
			break;
		}
		viewHolder.msgTime.setText(TimeUtils.getHourAndMin(model.getTime()));
		if (model.getUnReadNum() <= 1) {
			viewHolder.unReadView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.unReadView.setVisibility(View.GONE);
		}
	}

	static class ViewHolder {
		public ImageView unReadView;
		public RoundedImageView avatar;
		public TextView uname;
		public ImageView msgStateImage;
		public TextView msgContent;
		public TextView msgStateLabel;
		public TextView msgTime;
	}

	public List<PrivateSessionModel> getPrivateSessionModels() {
		return privateSessionModels;
	}
}
