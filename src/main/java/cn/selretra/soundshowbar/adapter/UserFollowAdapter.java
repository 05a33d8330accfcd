/*
 * Binds UserInfoModel entries to rows of a user list, recycling rows through a ViewHolder kept in
 * the view's tag. Each bind sets a zebra background, loads the avatar with Universal Image Loader,
 * sets the name and two counts capped at 999+, and picks a relation icon. Tapping the icon calls
 * followUserDS(position) on the hosting activity. That activity is cast to UserFansActivity when
 * it is one, and to UserFollowActivity otherwise. The row of the user saved as last logged in gets
 * no icon.
 */
package cn.selretra.soundshowbar.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.activity.UserFansActivity;
import cn.selretra.soundshowbar.activity.UserFollowActivity;
import cn.selretra.soundshowbar.db.model.UserInfoModel;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.views.RoundedImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class UserFollowAdapter extends BaseAdapter {

    List<UserInfoModel> userInfoModels;
    Context context;
    ImageLoader mImageLoader;
    /**
     * Shared by every row: defaultavatar shows while loading, for an empty URI and on failure.
     * resetViewBeforeLoading clears a recycled row's old avatar, and RGB_565 uses 2 bytes per
     * pixel.
     */
    DisplayImageOptions avatarDefault;

    /**
     * The activity is kept only to dispatch icon clicks; the context is used for inflating rows
     * and reading preferences.
     */
    public UserFollowAdapter(Activity activity, Context context, List<UserInfoModel> userInfoModels)
    {
        this.context = context;
        this.userInfoModels = userInfoModels;
        mImageLoader = ImageLoader.getInstance();
        avatarDefault =
                new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.defaultavatar)
                        .showImageForEmptyUri(R.drawable.defaultavatar)
                        .showImageOnFail(R.drawable.defaultavatar)
                        .resetViewBeforeLoading(true)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list becomes an empty one, so the list shows no rows.
        if(userInfoModels == null)
        {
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if(convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_user_follow, null);
            holder = new ViewHolder();
            holder.followAvatar = (RoundedImageView) convertView.findViewById(R.id.follow_user_avatar);
            holder.followUserName = (TextView) convertView.findViewById(R.id.follow_user_name);
            holder.followUGCCount = (TextView) convertView.findViewById(R.id.follow_user_ugc_count);
            holder.followRelation = (ImageView) convertView.findViewById(R.id.follow_user_follow_icon);
            holder.followCount = (TextView) convertView.findViewById(R.id.follow_user_follow_count);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // The background is set on every bind because recycled rows keep their old color.
        // Positions 0, 2, 4 get grey 245 and positions 1, 3 get white.
        if(position % 2 == 0)
        {
            convertView.setBackgroundColor(Color.rgb(245, 245, 245));
        }else{
            convertView.setBackgroundColor(Color.rgb(255, 255, 255));
        }

        UserInfoModel userInfoModel = userInfoModels.get(position);
        mImageLoader.displayImage(userInfoModel.getAvatar(), holder.followAvatar, avatarDefault);
        // An empty name hides the view without clearing it, so a recycled row keeps the previous
        // text, invisible.
        if(!TextUtils.isEmpty(userInfoModel.getUsername()))
        {
            holder.followUserName.setVisibility(View.VISIBLE);
            holder.followUserName.setText(userInfoModel.getUsername());
        }else{
            holder.followUserName.setVisibility(View.INVISIBLE);
        }

        long ugcCount = userInfoModel.getUgcCount();
        // For example, 1000 gives "999+个发布" and 999 gives "999 个发布".
        if(ugcCount > 999){
            holder.followUGCCount.setText("999+个发布");
        }else{
            holder.followUGCCount.setText(ugcCount + " 个发布");
        }

        // The count shown with the 个关注 label is read from getFansCount.
        long followCount = userInfoModel.getFansCount();

        if(followCount > 999){
            holder.followCount.setText("999+个关注");
        }else{
            holder.followCount.setText(followCount + " 个关注");
        }

        // On the user's own row, the icon is hidden and the method returns before setting an image
        // or a click listener.
        if(userInfoModel.getUid() == PreferencesUtils.getLastLoginUid(context))
        {
            holder.followRelation.setVisibility(View.INVISIBLE);
            return convertView;
        }else{
            holder.followRelation.setVisibility(View.VISIBLE);
        }

        // The relation icon is add_follow when isFollowing is 0. Otherwise it is followed when
        // isFans is 0, and follow_together when isFans is non-zero.
        if(userInfoModel.getIsFollowing() == 0)
        {
            holder.followRelation.setImageResource(R.drawable.add_follow);
        }else{
              if(userInfoModel.getIsFans() == 0)
              {
                  holder.followRelation.setImageResource(R.drawable.followed);
              }else{
                  holder.followRelation.setImageResource(R.drawable.follow_together);
              }
        }
        // A new listener is set on every bind, capturing this row's position, so a recycled row
        // dispatches its current index.
        holder.followRelation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity instanceof UserFansActivity) {
                    ((UserFansActivity) activity).followUserDS(position);
                } else {
                    ((UserFollowActivity) activity).followUserDS(position);
                }
            }
        });
        return convertView;
    }

    public static class ViewHolder{
        RoundedImageView followAvatar;
        TextView followUserName;
        TextView followUGCCount;
        ImageView followRelation;
        TextView followCount;
    }
    
    /**
     * Assigned in the constructor and read only by the click listener.
     */
    private Activity activity;
}
