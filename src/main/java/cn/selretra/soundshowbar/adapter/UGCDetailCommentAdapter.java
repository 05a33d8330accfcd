/*
 * Shows the comments on a UGC detail screen as list rows. getView inflates a row or reuses a
 * recycled one, keeping its child views in a ViewHolder stored as the row's tag. showData then
 * binds one UGCCommentModel to the row: it loads the avatar through the shared ImageLoader, builds
 * a name line with clickable spans that open PersonInfoActivity for the tapped user, and formats
 * the timestamp relative to the current time. The adapter keeps the caller's list by reference, so
 * changes to that list show only after notifyDataSetChanged.
 */
package cn.selretra.soundshowbar.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.activity.PersonInfoActivity;
import cn.selretra.soundshowbar.activity.UGCDetailActivity;
import cn.selretra.soundshowbar.db.model.UGCCommentModel;
import cn.selretra.soundshowbar.utils.TimeUtils;
import cn.selretra.soundshowbar.views.CommentTextView;
import cn.selretra.soundshowbar.views.RoundedImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class UGCDetailCommentAdapter extends BaseAdapter {

	UGCDetailActivity activity;
	/**
	 * Holds one comment per row. getCount swaps a null list for an empty one, so getItem and
	 * showData are only reached with a real list.
	 */
	List<UGCCommentModel> models; // content show
	ImageLoader imageLoader;
	DisplayImageOptions avatarDefault;

	public UGCDetailCommentAdapter(UGCDetailActivity activity, List<UGCCommentModel> models) {
		this.activity = activity;
		this.models = models;
		imageLoader = ImageLoader.getInstance();
		// Uses the default avatar while loading, for an empty URI and on failure.
		// resetViewBeforeLoading clears a recycled row's previous avatar before the new one
		// arrives.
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
		if (models == null) {
			models = new ArrayList<UGCCommentModel>();
		}
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell comments apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means there is no recycled row to reuse. The child views are looked
		// up once here and then reached through the tag on later reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_ugc_detail_comment, null);
			viewHolder = new ViewHolder();
			viewHolder.commentAvatar = (RoundedImageView) convertView.findViewById(R.id.ugc_comment_avatar);
			viewHolder.commentTextView = (CommentTextView) convertView.findViewById(R.id.ugc_comment_name);
			viewHolder.commentContent = (TextView) convertView.findViewById(R.id.ugc_comment_content);
			viewHolder.commentTime = (TextView) convertView.findViewById(R.id.ugc_comment_time);
			viewHolder.commentTimeImage = (ImageView) convertView.findViewById(R.id.ugc_comment_image);
			viewHolder.commentView = convertView.findViewById(R.id.item_divider_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		showData(viewHolder, position);
		return convertView;
	}

	/**
	 * Rebinds every field and listener for the comment at this position, since a recycled row
	 * still carries the state of whatever comment it showed last.
	 */
	public void showData(ViewHolder viewHolder, int position) {
		final UGCCommentModel model = models.get(position);
		imageLoader.displayImage(model.getAvatar(), viewHolder.commentAvatar, avatarDefault);
		// The listener is set again on each bind. It captures the final model, so a tap opens the
		// user of the comment currently shown rather than the row's earlier one.
		viewHolder.commentAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, PersonInfoActivity.class);
				intent.putExtra("assign_user_id", model.getUid());
				intent.putExtra("assign_user_uname", model.getUsername());
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			}
		});
		// The name line is built with append below. Clearing it first stops a recycled row from
		// showing the previous comment's names in front of the new ones.
		viewHolder.commentTextView.setText("");
		if (TextUtils.isEmpty(model.getUsername())) {
			viewHolder.commentTextView.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.commentTextView.setVisibility(View.VISIBLE);
			SpannableString spStr = null;
			// When touid is 0 the line is just the author and a full-width colon, such as "Ann：".
			// The span runs from 0 to the name's length, so only the name is clickable and the
			// colon is not.
			if (model.getTouid() == 0) {
				spStr = new SpannableString(model.getUsername() + "："); 
				spStr.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						Intent intent = new Intent(activity, PersonInfoActivity.class);
						intent.putExtra("assign_user_id", model.getUid());
						intent.putExtra("assign_user_uname", model.getUsername());
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
						// Removes the selection that LinkMovementMethod leaves on the text after
						// the tap.
						Spannable spannable = (Spannable) ((TextView) widget).getText();
						Selection.removeSelection(spannable);
					}
					@Override
					public void updateDrawState(TextPaint ds) {
						// The link is drawn without an underline, in a fixed color taken from
						// resources.
						ds.setUnderlineText(false);
						ds.setColor(activity.getApplicationContext().getResources().getColor(R.color.color_39C6BE));
					}
				}, 0, model.getUsername().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				// Otherwise the line reads author, the reply word, target user, then colon. The
				// first span below covers the author's name, and the second covers the target's
				// name.
				String nameStr = model.getUsername() + " 回复 " + model.getTousername() + "：";
				spStr = new SpannableString(nameStr);
				spStr.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						Intent intent = new Intent(activity, PersonInfoActivity.class);
						intent.putExtra("assign_user_id", model.getUid());
						intent.putExtra("assign_user_uname", model.getUsername());
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
						Spannable spannable = (Spannable) ((TextView) widget).getText();
						Selection.removeSelection(spannable);
					}
					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setUnderlineText(false);
						ds.setColor(activity.getApplicationContext().getResources().getColor(R.color.color_39C6BE));
					}
				}, 0, model.getUsername().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The second span ends one character before the end of the line so that the colon
				// stays plain. For author "Ann" and target "Bo", nameStr has length 3+4+2+1=10, so
				// the span runs from 10-2-1=7 to 9, which covers exactly "Bo".
				spStr.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						Intent intent = new Intent(activity, PersonInfoActivity.class);
						intent.putExtra("assign_user_id", model.getTouid());
						intent.putExtra("assign_user_uname", model.getTousername());
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
						Spannable spannable = (Spannable) ((TextView) widget).getText();
						Selection.removeSelection(spannable);
					}
					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setUnderlineText(false);
						ds.setColor(activity.getApplicationContext().getResources().getColor(R.color.color_39C6BE));
					}
				}, nameStr.length() - model.getTousername().length() - 1, nameStr.length()- 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (spStr != null) {
				// ClickableSpan only receives taps when the TextView has LinkMovementMethod set.
				viewHolder.commentTextView.setMovementMethod(LinkMovementMethod.getInstance());
				viewHolder.commentTextView.append(spStr);
			}
		}
		long time = model.getTime();
		// A time of 0 hides both the time text and its icon.
		if (time == 0) {
			viewHolder.commentTime.setVisibility(View.GONE);
			viewHolder.commentTimeImage.setVisibility(View.GONE);
		} else {
			viewHolder.commentTime.setVisibility(View.VISIBLE);
			viewHolder.commentTimeImage.setVisibility(View.GONE);
			long curTime = System.currentTimeMillis();
			// A timestamp later than the device clock shows the one-minute label instead of a
			// negative gap.
			if (time-curTime > 0) {
				viewHolder.commentTime.setText("1分钟前");
			} else {
				// A gap under 60 minutes shows as a minute count, and 0 shows the just-now label.
				// Anything older is formatted by TimeUtils.getHomeTime.
				int gap = TimeUtils.calMinutes(time,curTime);
				if (gap < 60) {
					if (gap == 0) {
						viewHolder.commentTime.setText("刚刚");
					} else {
						viewHolder.commentTime.setText(gap+"分钟前");
					}
				} else {
					viewHolder.commentTime.setText(TimeUtils.getHomeTime(time));
				}
			}
		}
		// INVISIBLE rather than GONE, so an empty comment still keeps its space in the row layout.
		if (TextUtils.isEmpty(model.getComment())) {
			viewHolder.commentContent.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.commentContent.setVisibility(View.VISIBLE);
			viewHolder.commentContent.setText(model.getComment());
		}
	}

	/**
	 * Holds the child views of one row, found by id in getView and stored as the row's tag.
	 */
	public static class ViewHolder {
		RoundedImageView commentAvatar;
		CommentTextView commentTextView;
		TextView commentUsername;
		TextView commentReplyLabel;
		TextView commentReplyUsername;
		TextView commentContent;
		TextView commentTime;
		ImageView commentTimeImage;
		View commentView;
	}

}
