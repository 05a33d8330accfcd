/*
 * Binds personal notification rows (likes, comments, follows, @ mentions and replies) in a list,
 * reusing inflated rows through a ViewHolder kept in each row's tag. getView inflates or recycles
 * a row and hands it, with the model at that position, to showData. showData sets the type icon
 * and description, the relative time, the sender's avatar, name and tap target, and a shortened
 * text excerpt. Because rows are recycled, showData sets the visibility of the UGC image, time
 * label and content text on every bind instead of relying on their previous state.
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
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.activity.PersonInfoActivity;
import cn.selretra.soundshowbar.db.model.PersonMsgModel;
import cn.selretra.soundshowbar.utils.TimeUtils;
import cn.selretra.soundshowbar.views.RoundedImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

@SuppressLint("InflateParams")
public class PersonMsgAdapter extends BaseAdapter {
    Context context;
    List<PersonMsgModel> personMsgModels;

    ImageLoader mImageLoader; // 图片加载器
    private DisplayImageOptions avatarDefault; // 默认头像配置
    private DisplayImageOptions ugcDefault; // 默认UGC图配置

    /**
     * Builds two option sets, one using the default avatar and one using the default UGC image, as
     * placeholders for loading, empty URIs and failures.
     */
    public PersonMsgAdapter(Context context, List<PersonMsgModel> personMsgModels) {
        super();
        this.context = context;
        this.personMsgModels = personMsgModels;
        mImageLoader = ImageLoader.getInstance();
        avatarDefault = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defaultavatar) // resource or drawable
                // 设置图片Uri为空或是错误的时候显示的图片，该参数可为空
                .showImageForEmptyUri(R.drawable.defaultavatar) // resource or drawable
                .showImageOnFail(R.drawable.defaultavatar) // resource or drawable
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ugcDefault = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defaultugc) // resource or drawable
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

    /**
     * A null list counts as empty, so the list shows no rows instead of failing.
     */
    @Override
    public int getCount() {
        return personMsgModels == null ? 0 : personMsgModels.size();
    }

    @Override
    public Object getItem(int position) {
        return personMsgModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Child views are inflated and looked up only for a new row; a recycled row brings its
        // holder back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_person_msg, null);
            viewHolder.personMsgType = (ImageView) convertView.findViewById(R.id.person_msg_type_icon);
            viewHolder.personMsgTime = (TextView) convertView.findViewById(R.id.person_msg_time);
            viewHolder.personMsgSendAvatar = (RoundedImageView) convertView
                    .findViewById(R.id.person_msg_avatar);
            viewHolder.personMsgSendName = (TextView) convertView.findViewById(R.id.person_msg_user_name);
            viewHolder.personMsgTypeDesc = (TextView) convertView.findViewById(R.id.person_msg_comment_hint);
            viewHolder.personMsgContent = (TextView) convertView.findViewById(R.id.person_msg_comment_content);
            viewHolder.ugcImage = (ImageView) convertView.findViewById(R.id.person_msg_ugc_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder  = (ViewHolder) convertView.getTag();
        }
        showData(viewHolder, personMsgModels.get(position));
        return convertView;
    }

    public void showData(ViewHolder viewHolder, final PersonMsgModel model) {
        int type = model.getType();
        // 复用的条目可能被“关注”类型隐藏了UGC图
        viewHolder.ugcImage.setVisibility(View.VISIBLE);
        // The type picks the icon, the description and whether the UGC thumbnail is loaded; 2
        // (follow) has no UGC and hides the image. Any other value changes none of these, so they
        // keep whatever the recycled row last showed.
        switch (type) {
            case 0:
                // 赞
                viewHolder.personMsgType.setImageResource(R.drawable.like_icon);
                viewHolder.personMsgTypeDesc.setText("赞了一张你的UGC");
                viewHolder.personMsgContent.setVisibility(View.INVISIBLE);
                mImageLoader.displayImage(model.getUgcimg(), viewHolder.ugcImage, ugcDefault);
                break;
            case 1:
                // 评论
                viewHolder.personMsgType.setImageResource(R.drawable.comment_icon);
                viewHolder.personMsgTypeDesc.setText("评论一张你的UGC");
                viewHolder.personMsgContent.setVisibility(View.VISIBLE);
                mImageLoader.displayImage(model.getUgcimg(), viewHolder.ugcImage, ugcDefault);
                break;
            case 2:
                // 关注
                viewHolder.personMsgType.setImageResource(R.drawable.follow_icon);
                viewHolder.personMsgTypeDesc.setText("关注了你");
                viewHolder.personMsgContent.setVisibility(View.INVISIBLE);
                viewHolder.ugcImage.setVisibility(View.INVISIBLE);
                break;
            case 3:
                // @
                viewHolder.personMsgType.setImageResource(R.drawable.at_icon);
                viewHolder.personMsgTypeDesc.setText("向你@了一张UGC");
                viewHolder.personMsgContent.setVisibility(View.INVISIBLE);
                mImageLoader.displayImage(model.getUgcimg(), viewHolder.ugcImage, ugcDefault);
                break;
            case 4:
                // 回复
                viewHolder.personMsgType.setImageResource(R.drawable.comment_icon);
                viewHolder.personMsgTypeDesc.setText("回复你的评论");
                viewHolder.personMsgContent.setVisibility(View.VISIBLE);
                mImageLoader.displayImage(model.getUgcimg(), viewHolder.ugcImage, ugcDefault);
                break;
            default:
                break;
        }

        // Long.MIN_VALUE marks a message without a time and hides the label.
        long time = model.getTime();
        if (time == Long.MIN_VALUE) {
            viewHolder.personMsgTime.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.personMsgTime.setVisibility(View.VISIBLE);
            viewHolder.personMsgTime.setText("30秒");
            long curTime = System.currentTimeMillis();
            // A time later than the device clock shows the fixed 30秒 text instead of a negative
            // gap.
            if (curTime < time) {
                viewHolder.personMsgTime.setText("30秒");
            } else {
                // Uses the minute gap from TimeUtils.calMinutes: 0 shows 刚刚, and 1 to 60 shows the
                // count, so 45 gives 45分钟. Above 60, for example 61, it switches to the text from
                // TimeUtils.getHomeTime.
                int gap = TimeUtils.calMinutes(time, curTime);
                if (gap == 0) {
                    viewHolder.personMsgTime.setText("刚刚");
                } else if (gap > 60) {
                    viewHolder.personMsgTime.setText(TimeUtils.getHomeTime(time));
                } else {
                    viewHolder.personMsgTime.setText(gap + "分钟");
                }
            }
        }

        mImageLoader.displayImage(model.getAvatar(), viewHolder.personMsgSendAvatar, avatarDefault);
        // The listener is replaced on each bind, so a recycled avatar opens the current sender's
        // PersonInfoActivity. The cast requires the adapter's context to be an Activity.
        viewHolder.personMsgSendAvatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PersonInfoActivity.class);
                intent.putExtra("assign_user_id", model.getSendid());
                intent.putExtra("assign_user_uname", model.getUsername());
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_left_out);
            }
        });
        // A missing or empty username falls back to the 未知用户 text.
        if (!TextUtils.isEmpty(model.getUsername())) {
            viewHolder.personMsgSendName.setText(model.getUsername());
        } else {
            viewHolder.personMsgSendName.setText("未知用户");
        }

        // Decides the final visibility of the content view, overriding what the switch set. Text
        // shows only for comments (1) and replies (4) with a non-empty message; otherwise the view
        // is GONE and takes no space.
        String msg = model.getText();
        if (!TextUtils.isEmpty(msg) && (type == 1 || type == 4)) {
            viewHolder.personMsgContent.setVisibility(View.VISIBLE);
            // A 7-character text shows its first 5 characters followed by ……, while a 6-character
            // text is shown whole.
            if (msg.length() > 6) {
                viewHolder.personMsgContent.setText(msg.subSequence(0, 5) + "……");
            } else {
                viewHolder.personMsgContent.setText(msg);
            }
        } else {
            viewHolder.personMsgContent.setVisibility(View.GONE);
        }
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    public static class ViewHolder {
        RoundedImageView personMsgSendAvatar; // 发送消息的人头像
        ImageView personMsgType; // 消息类型图片
        TextView personMsgSendName; // 消息发送人的名字
        TextView personMsgTime; // 消息发送时间
        TextView personMsgTypeDesc; // 消息文字描述
        TextView personMsgContent; // 消息内容，超过6个字符时只取前5个
        ImageView ugcImage; // 消息关联的UGC图片
    }
}
