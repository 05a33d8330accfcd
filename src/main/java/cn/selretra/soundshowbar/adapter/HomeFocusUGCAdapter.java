/*
 * Adapts a list of post models for a list view of posts from followed users, one row per post,
 * with a publisher header, the post body, action buttons, liker avatars and up to three comments.
 * getView inflates a row once and caches its views in a ViewHolder, and each bind calls showData
 * to fill them. Clicks on avatars, names and the liker count open profile or like-list screens
 * directly. Follow, like, comment, chat and share clicks are handed back to the owning
 * HomeFollowFragment by row position or model, so the fragment and this adapter share the same
 * post list.
 */
package cn.selretra.soundshowbar.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.activity.PersonInfoActivity;
import cn.selretra.soundshowbar.activity.UgcLikeListActivity;
import cn.selretra.soundshowbar.db.model.UGCCommentModel;
import cn.selretra.soundshowbar.db.model.UGCInfoModel;
import cn.selretra.soundshowbar.db.model.UserInfoModel;
import cn.selretra.soundshowbar.fragment.subfragment.HomeFollowFragment;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.utils.TimeUtils;
import cn.selretra.soundshowbar.utils.ToastUtils;
import cn.selretra.soundshowbar.views.CommentTextView;
import cn.selretra.soundshowbar.views.RoundedImageView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are inflated with a null root in getView, which would otherwise raise the lint warning this
 * suppresses.
 */
@SuppressLint("InflateParams")
public class HomeFocusUGCAdapter extends BaseAdapter {
    
	/**
	 * Taken from the fragment's activity at construction and used for inflation, resources,
	 * starting activities and transition animations, so the fragment must be attached when the
	 * adapter is built.
	 */
	Activity mContext;
	HomeFollowFragment homeFollowFragment;
    /**
     * Backing list indexed by row position; getCount replaces a null list with an empty one before
     * size is read.
     */
    List<UGCInfoModel> UGCInfoModels;
    ImageLoader mImageLoader;
    /**
     * Two option sets that differ only in placeholder drawable: a default avatar for user pictures
     * and a default post image for post pictures.
     */
    DisplayImageOptions avatarDefault, ugcDefault;
    
    public HomeFocusUGCAdapter(HomeFollowFragment homeFollowFragment,
    				List<UGCInfoModel> UGCInfoModels) {
    	this.homeFollowFragment = homeFollowFragment;
    	this.mContext = homeFollowFragment.getActivity();
        this.UGCInfoModels = UGCInfoModels;
        // The loader is the shared singleton, so its memory and disk caches are shared with every
        // other screen that uses it.
        mImageLoader = ImageLoader.getInstance();
        avatarDefault = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultavatar) // 设置图片加载或解码过程中的图片显示
				.showImageForEmptyUri(R.drawable.defaultavatar) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.defaultavatar) // 设置图片加载或解码过程中发生错误显示的图片
				.showImageOnLoading(R.drawable.defaultavatar)
		        .resetViewBeforeLoading(true) //设置图片在下载前是否重置，复位
		        .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		        .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		        .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565)
		        // 设置图片的解码类型
		        .build();
        
        ugcDefault = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultugc) // 设置图片加载或解码过程中的图片显示
				.showImageForEmptyUri(R.drawable.defaultugc) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.defaultugc) // 设置图片加载或解码过程中发生错误显示的图片
				.showImageOnLoading(R.drawable.defaultugc)
		        .resetViewBeforeLoading(true) //设置图片在下载前是否重置，复位
		        .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		        .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		        .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565)
		        // 设置图片的解码类型
		        .build();
    }

    @Override
    public int getCount() {
    	// A null list is swapped for a new empty list held in the field, so the count is 0 and
    	// later reads of the field do not hit null.
    	if(UGCInfoModels == null) {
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
        // Every row reports id 0, so ids cannot be used to tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
    	ViewHolder viewHolder;
        
        // A null convertView means no recycled row is available: inflate the layout, look up every
        // child once and store the holder as the view's tag; otherwise reuse the holder from the
        // tag.
        if(convertView==null) {
            // Inflating with no parent means the root layout params from the XML are not applied
            // from a parent here.
            View baseView = LayoutInflater.from(mContext).inflate(R.layout.item_home_focus_ugc, null);
            viewHolder = new ViewHolder();
            //用户信息
            viewHolder.publisherAvatar = (RoundedImageView) baseView
                    .findViewById(R.id.focus_ugc_avatar_riv);
            viewHolder.publihserUserName = (TextView) baseView
                    .findViewById(R.id.focus_ugc_name_tv);
            viewHolder.publisherRelationship = (ImageView) baseView
                    .findViewById(R.id.focus_ugc_add_focus);
            viewHolder.ugcTimeIcon = (ImageView) baseView
                    .findViewById(R.id.focus_ugc_time_iv);
            viewHolder.ugcTime = (TextView) baseView
                    .findViewById(R.id.focus_ugc_time_tv);
            viewHolder.ugcLocationIcon = (ImageView) baseView
                    .findViewById(R.id.focus_ugc_location_iv);
            viewHolder.ugcLocation = (TextView) baseView
                    .findViewById(R.id.focus_ugc_location_tv);
            //动态信息
            viewHolder.ugcImage = (ImageView)baseView
                    .findViewById(R.id.focus_ugc_image);
            viewHolder.ugcTitle = (TextView)baseView
                    .findViewById(R.id.focus_ugc_title);
            viewHolder.ugcTagsLayout = (RelativeLayout)baseView
                    .findViewById(R.id.focus_ugc_tags_rl);
            viewHolder.ugcTags = (TextView) baseView
                    .findViewById(R.id.focus_ugc_tag1_tv);
            //动态操作
            viewHolder.ugcFavour =  (LinearLayout)baseView.findViewById(R.id.focus_ugc_favour_option);
            viewHolder.ugcComment = (LinearLayout)baseView.findViewById(R.id.focus_ugc_comment_option);
            viewHolder.ugcChat = (LinearLayout)baseView.findViewById(R.id.focus_ugc_chat_option);
            viewHolder.ugcShare = (LinearLayout)baseView.findViewById(R.id.focus_ugc_share_option);
            //喜欢
            viewHolder.ugcFavourAvatarLayout = (LinearLayout) baseView.findViewById(R.id.focus_ugc_favour);
            viewHolder.ugcFavourNum = (TextView) baseView.findViewById(R.id.focus_ugc_favour_avatar_num);
            viewHolder.ugcFavourAvatar1 = (RoundedImageView) baseView.findViewById(R.id.focus_ugc_favour_avatar1);
            viewHolder.ugcFavourAvatar2 = (RoundedImageView) baseView.findViewById(R.id.focus_ugc_favour_avatar2);
            viewHolder.ugcFavourAvatar3 = (RoundedImageView) baseView.findViewById(R.id.focus_ugc_favour_avatar3);
            viewHolder.ugcFavourAvatar4 = (RoundedImageView) baseView.findViewById(R.id.focus_ugc_favour_avatar4);
            viewHolder.ugcFavourAvatar5 = (RoundedImageView) baseView.findViewById(R.id.focus_ugc_favour_avatar5);
            viewHolder.ugcFavourAvatar6 = (RoundedImageView) baseView.findViewById(R.id.focus_ugc_favour_avatar6);
            viewHolder.ugcFavourAvatar7 = (RoundedImageView) baseView.findViewById(R.id.focus_ugc_favour_avatar7);
            viewHolder.ugcFavourAvatar8 = (RoundedImageView) baseView.findViewById(R.id.focus_ugc_favour_avatar8);
            viewHolder.ugcFavourAvatar9 = (RoundedImageView) baseView.findViewById(R.id.focus_ugc_favour_avatar9);
            //评论
            viewHolder.ugcCommentLayout = (LinearLayout) baseView.findViewById(R.id.focus_ugc_comment_show);
            viewHolder.ugcComment1 = (CommentTextView) baseView.findViewById(R.id.focus_ugc_comment1);
            viewHolder.ugcComment2 = (CommentTextView) baseView.findViewById(R.id.focus_ugc_comment2);
            viewHolder.ugcComment3 = (CommentTextView) baseView.findViewById(R.id.focus_ugc_comment3);
            baseView.setTag(viewHolder);
            convertView = baseView;
        } else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //展示数据
        showData(viewHolder, position);
        return convertView;
    }

    
    /**
     * Caches child views of one row so binds avoid repeated findViewById calls; the nine favour
     * avatars are shown in order 1 to 9.
     */
    public static class ViewHolder {
        RoundedImageView publisherAvatar, ugcFavourAvatar1, ugcFavourAvatar2, ugcFavourAvatar3,
        		ugcFavourAvatar4, ugcFavourAvatar5, ugcFavourAvatar6, ugcFavourAvatar7, ugcFavourAvatar8, ugcFavourAvatar9;
        ImageView publisherRelationship, ugcTimeIcon, ugcLocationIcon, ugcImage;
        TextView  publihserUserName, ugcTime, ugcLocation, ugcTitle, ugcTags, ugcFavourNum;
        CommentTextView ugcComment1, ugcComment2, ugcComment3;
        RelativeLayout ugcTagsLayout;
        LinearLayout ugcFavour, ugcComment, ugcChat, ugcShare, ugcFavourAvatarLayout, ugcCommentLayout;
        /**
         * This is cleared on each bind, set in onLoadingComplete and handed to the share dialog. It stays null
         * until an image has finished loading into this holder.
         */
        Bitmap thumbBmp;
    }

    /**
     * 展示数据
     * @param vHolder vHolder
     * @param position
     */
    public void showData(ViewHolder vHolder, int position) {
        // Publisher header first, then post body; both read the same model at this position.
        showUGCPublisherData(vHolder, position);
        showUGCInfoData(vHolder, position);
    }

    /**
     * 展示用户信息
     * @param viewHolder vHolder
     * @param position position
     */
    public void showUGCPublisherData(ViewHolder viewHolder, int position) {
    	// Publisher avatar and name both open the profile screen with the publisher's uid and
    	// username.
    	final UGCInfoModel model = UGCInfoModels.get(position);
        // 展示用户头像
        mImageLoader.displayImage(model.getAvatar(),viewHolder.publisherAvatar, avatarDefault);
        //查看用户信息
        viewHolder.publisherAvatar.setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			Intent intent = new Intent(mContext, PersonInfoActivity.class);
        		intent.putExtra("assign_user_id", model.getUid());
        		intent.putExtra("assign_user_uname", model.getUsername());
        		mContext.startActivity(intent);
        		mContext.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    		}
    	});
        // 显示用户名称
        if(!TextUtils.isEmpty(model.getUsername())) {
            viewHolder.publihserUserName.setText(model.getUsername());
    		viewHolder.publihserUserName.setVisibility(View.VISIBLE);
    		//查看用户信息
    		viewHolder.publihserUserName.setOnClickListener(new OnClickListener() {
        		
        		@Override
        		public void onClick(View arg0) {
        			Intent intent = new Intent(mContext, PersonInfoActivity.class);
            		intent.putExtra("assign_user_id", model.getUid());
            		intent.putExtra("assign_user_uname", model.getUsername());
            		mContext.startActivity(intent);
            		mContext.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        		}
        	});
    	}else {
    		// INVISIBLE keeps the name's space in the header; the name's click listener from an
    		// earlier bind is left in place but cannot be tapped while hidden.
    		viewHolder.publihserUserName.setVisibility(View.INVISIBLE);
    	}
        //展示动态时间
        long time = model.getTime();
        // Long.MIN_VALUE marks a post without a time, which hides both the time text and its icon.
        if(time == Long.MIN_VALUE) {
        	viewHolder.ugcTime.setVisibility(View.GONE);
        	viewHolder.ugcTimeIcon.setVisibility(View.GONE);
        }else {
        	viewHolder.ugcTime.setVisibility(View.VISIBLE);
        	viewHolder.ugcTimeIcon.setVisibility(View.VISIBLE);
        	long curTime = System.currentTimeMillis();
	    	// A post time later than the device clock is shown as a fixed "30分钟前" rather than
	    	// computed.
	    	if(time - curTime > 0) {
	    		viewHolder.ugcTime.setText("30分钟前");
	    	}else {
	    		// Minutes below 5 show "刚刚", up to and including 60 show minutes, 61 to 1439 show
	    		// whole hours, and 1440 or more show a day string. For example, 125 minutes gives
	    		// 125/60 = 2, "2小时前".
	    		int gap = TimeUtils.calMinutes(time, curTime);
	    		if(gap < 5) {
	    			viewHolder.ugcTime.setText("刚刚");
	    		}else if(gap <= 60) {
	    			viewHolder.ugcTime.setText(gap +"分钟前");
	    		}else if(60 < gap && gap < 1440) {
	    			viewHolder.ugcTime.setText((gap/60) +"小时前");
	    		}else {
	    			viewHolder.ugcTime.setText(TimeUtils.getDay(time));
	    		}
	    	}
        }
        //展示定位
        if(TextUtils.isEmpty(model.getCity()) && TextUtils.isEmpty(model.getArea())) {
        	viewHolder.ugcLocationIcon.setVisibility(View.GONE);
        	viewHolder.ugcLocation.setVisibility(View.GONE);
    	}else {
    		viewHolder.ugcLocationIcon.setVisibility(View.VISIBLE);
        	viewHolder.ugcLocation.setVisibility(View.VISIBLE);
    		String locationStr = "";
    		if(!TextUtils.isEmpty(model.getCity())) {
    			locationStr = model.getCity();
    		}
    		if(!TextUtils.isEmpty(model.getArea())) {
    			locationStr = locationStr + model.getArea();
    		}
    		viewHolder.ugcLocation.setText(locationStr);
    	}
        // 根据用户类型显示关系
        if ((model.getUid() == PreferencesUtils.getLastLoginUid(mContext))) {
            viewHolder.publisherRelationship.setVisibility(View.GONE);
        }
        // 关注图片显示
        else {
            // 是否关注
            if ((model.getIsFollowing()>=1)) {
                viewHolder.publisherRelationship.setVisibility(View.VISIBLE);
                viewHolder.publisherRelationship.setImageResource(R.drawable.add_focused);
            }
            // 未关注
            else {
                viewHolder.publisherRelationship.setVisibility(View.VISIBLE);
                viewHolder.publisherRelationship.setImageResource(R.drawable.add_focus);
            }
            //对应的设置监听器
            viewHolder.publisherRelationship.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//请求【添加、取消用户关注】接口
                	homeFollowFragment.followUserDS(position);
				}
			});
            
        }
    }

    /**
     * 展示动态信息
     * @param viewHolder vHolder
     * @param position
     */
    public void showUGCInfoData(final ViewHolder viewHolder, final int position) {
    	final UGCInfoModel model = UGCInfoModels.get(position);
        // 展示用户动态图片
        viewHolder.thumbBmp = null;
        mImageLoader.displayImage(model.getImgurl(), viewHolder.ugcImage, ugcDefault, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// Only a completed load fills the thumbnail; start, failure and cancel leave it
				// null.
				viewHolder.thumbBmp = loadedImage;
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});        
        // 显示动态标题
        if(!TextUtils.isEmpty(model.getTitle())) {
            viewHolder.ugcTitle.setVisibility(View.VISIBLE);
            viewHolder.ugcTitle.setText(model.getTitle());
        }else {
            viewHolder.ugcTitle.setVisibility(View.GONE);
        }
        // 显示动态标签
        if(!TextUtils.isEmpty(model.getTags())) {
        	Gson gson = new Gson();
    		// Tags are stored as a JSON array of strings and parsed with Gson on every bind.
    		String[] tags=gson.fromJson(model.getTags(), String[].class);
    		if(tags != null) {
    			String tagsRes = "";
    			for(String string : tags) {
    				// Each tag is followed by four spaces and the trailing run is trimmed, so
    				// ["a","b"] shows as "a    b"; if every tag is blank the whole tag row is
    				// hidden.
    				tagsRes = tagsRes + string +"    ";
    			}
    			if(TextUtils.isEmpty(tagsRes.trim())) {
    				viewHolder.ugcTagsLayout.setVisibility(View.GONE);
    			}else {
    				viewHolder.ugcTagsLayout.setVisibility(View.VISIBLE);
        			viewHolder.ugcTags.setText(tagsRes.trim());
    			}
    		}else {
    			viewHolder.ugcTagsLayout.setVisibility(View.GONE);
    		}
    	}else {
    		viewHolder.ugcTagsLayout.setVisibility(View.GONE);
    	}
        
        //动态意图操作入口
        // 是否喜欢
        if ((model.getIsLiking()>=1)) {
        	((ImageView) viewHolder.ugcFavour.getChildAt(0)).setImageResource(R.drawable.liked);
        }else {
        	((ImageView) viewHolder.ugcFavour.getChildAt(0)).setImageResource(R.drawable.unliked);
        }
        //喜欢数字显示0-99+
        viewHolder.ugcFavour.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(final View v) {
				// Only isLiking equal to 0 sends action 1 (like); any other value sends 0
				// (unlike). The fragment performs the request for this position.
				int action = 0;
				if (model.getIsLiking() == 0) {
					action = 1;// 喜欢
				}
				homeFollowFragment.setUgcActionDS(position, action);
			}
		});
        // The liker layout visibility set in these branches is later overridden by the liker list
        // check, so the list contents have the final say on whether avatars show.
        long likeCount = model.getLikecount();
    	// Counts from 1 to 98 are shown as numbers, 0 shows the bare label, and 99 and above show
    	// "99+". For example, 98 gives "赞  98" and 99 gives "赞 99+".
    	if(likeCount > 0 && likeCount < 99) {
    		((TextView) viewHolder.ugcFavour.getChildAt(1)).setText("赞  " + likeCount);
    		//喜欢的人
    		viewHolder.ugcFavourNum.setText(likeCount +"人赞过");
    		viewHolder.ugcFavourAvatarLayout.setVisibility(View.VISIBLE);
    	}else if(likeCount == 0) {
    		((TextView) viewHolder.ugcFavour.getChildAt(1)).setText("赞");
    		viewHolder.ugcFavourAvatarLayout.setVisibility(View.GONE);
    	}else {
    		((TextView) viewHolder.ugcFavour.getChildAt(1)).setText("赞 99+");
    		viewHolder.ugcFavourAvatarLayout.setVisibility(View.VISIBLE);
    		//喜欢的人
    		viewHolder.ugcFavourNum.setText("99+人赞过");
    	}
    	// Opens the like list screen for this post's ugcid.
    	viewHolder.ugcFavourNum.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UgcLikeListActivity.class);
		        intent.putExtra("like_ugcid", model.getUgcid());
				mContext.startActivity(intent);
				mContext.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
        //是否评论
        long commentCount = model.getCommentcount();
        if(commentCount > 0 && commentCount < 99) {
        	((TextView) viewHolder.ugcComment.getChildAt(1)).setText("评论  " + commentCount);
        }else if(commentCount == 0) {
        	((TextView) viewHolder.ugcComment.getChildAt(1)).setText("评论");
        }else {
        	((TextView) viewHolder.ugcComment.getChildAt(1)).setText("评论 99+  ");
        }
        //是否私聊
        if ((model.getUid() == PreferencesUtils.getLastLoginUid(mContext))) {
            viewHolder.ugcChat.setVisibility(View.INVISIBLE);
        }else{
        	viewHolder.ugcChat.setVisibility(View.VISIBLE);
        }
        //是否分享
        if(model != null && model.getSharecount() > 0) {
        	// Counts above 98 show "99+", so 98 shows "分享-label 98" style text and 99 already
        	// shows "99+"; a count of 0 shows only the label.
        	if(model.getSharecount() > 98) {
        		((TextView) viewHolder.ugcShare.getChildAt(1)).setText(mContext.getResources().getString(R.string.ugc_share) + " 99+");
        	}else {
        		((TextView) viewHolder.ugcShare.getChildAt(1)).setText(mContext.getResources().getString(R.string.ugc_share) + " " + model.getSharecount());
        	}
        }else {
        	((TextView) viewHolder.ugcShare.getChildAt(1)).setText(mContext.getResources().getString(R.string.ugc_share));
        }
    	viewHolder.ugcShare.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// 分享应用
                if (model != null) {
                	//记录被分享的动态ugcid
                	homeFollowFragment.setSharedUgcid(model.getUgcid());
                    homeFollowFragment.shareAppDialog(model, viewHolder.thumbBmp);
                } else {
                    ToastUtils.showShort(mContext, "获取用户信息失败");
                }
			}
		});    	
    	//查看评论列表
    	viewHolder.ugcComment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opens the post detail screen through the fragment; the true flag is passed along
				// with the model.
				homeFollowFragment.skipUGCDetailActivity(model, true);
			}
		});
    	//私聊操作
    	viewHolder.ugcChat.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Private chat is started by the fragment for this row position.
				homeFollowFragment.ugcPrivateChat(position);
			}
		});
        // 喜欢用户
    	final List<UserInfoModel> favourList = model.getLikeUserInfoModels();
        // An empty or null liker list hides the avatar row even when the like count is positive.
        if(favourList == null || favourList.size() == 0) {
        	viewHolder.ugcFavourAvatarLayout.setVisibility(View.GONE);
        }else {
        	viewHolder.ugcFavourAvatarLayout.setVisibility(View.VISIBLE);
        	List<RoundedImageView> roundedImageViews = new ArrayList<RoundedImageView>();
    		roundedImageViews.add(viewHolder.ugcFavourAvatar1);
    		roundedImageViews.add(viewHolder.ugcFavourAvatar2);
    		roundedImageViews.add(viewHolder.ugcFavourAvatar3);
    		roundedImageViews.add(viewHolder.ugcFavourAvatar4);
    		roundedImageViews.add(viewHolder.ugcFavourAvatar5);
    		roundedImageViews.add(viewHolder.ugcFavourAvatar6);
    		roundedImageViews.add(viewHolder.ugcFavourAvatar7);
    		roundedImageViews.add(viewHolder.ugcFavourAvatar8);
    		roundedImageViews.add(viewHolder.ugcFavourAvatar9);
    		int size;
    		// At most nine likers are shown; with 12 likers, avatars 1 to 9 show the first nine.
    		if(favourList.size() >= 9) {
    			size = 9;
    		}else {
    			size = favourList.size();
    		}
    		for(int i=0;i<size;i++) {
    			// The loop index is copied into a final local so each click listener opens the
    			// profile of its own liker.
    			final int j = i;
    	    	roundedImageViews.get(i).setVisibility(View.VISIBLE);
    	    	//加载用户头像iamgeView
                mImageLoader.displayImage(favourList.get(i).getAvatar(), roundedImageViews.get(i), avatarDefault);
                //查看用户信息
                roundedImageViews.get(i).setOnClickListener(new View.OnClickListener() {
            		@Override
            		public void onClick(View v) {
            			Intent intent = new Intent(mContext, PersonInfoActivity.class);
                		intent.putExtra("assign_user_id", favourList.get(j).getUid());
                		intent.putExtra("assign_user_uname", favourList.get(j).getUsername());
                		mContext.startActivity(intent);
                		mContext.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            		}
            	});
    		}
    		// Slots past the liker count are hidden; with 4 likers slots 5 to 9 are hidden, and
    		// with 9 or more the loop does not run.
    		for(int i=favourList.size();i<roundedImageViews.size();i++) {
    			roundedImageViews.get(i).setVisibility(View.GONE);
    		}
        	 
        }
        // 评论
        List<UserInfoModel> commentInfoModels = model.getCommentUserInfoModels();
    	List<UGCCommentModel> commentModels = model.getUgcCommentModels();
        if(commentModels == null || commentModels.size() == 0) {
        	viewHolder.ugcCommentLayout.setVisibility(View.GONE);
        }else {
        	viewHolder.ugcCommentLayout.setVisibility(View.VISIBLE);
        	// Each comment text is keyed by its original index, so the same id picks the matching
        	// entry from commentInfoModels and commentModels; a comment without its user is left out.
        	SparseArray<String> commentStringLists = new SparseArray<String>();
        	//去除评论内容为空的评论
        	for(int i=0;i<commentModels.size();i++) {
        		String commentString = commentModels.get(i).getComment();
        		// A comment is kept only if its text is non-empty and a user entry exists at the
        		// same index, because the two lists are matched by position.
        		if(!TextUtils.isEmpty(commentString) && commentInfoModels != null && i < commentInfoModels.size()) {
        			commentStringLists.put(i, commentString);
        		}
        	}
        	// Up to three kept comments are shown; keyAt returns keys in ascending order, so the
        	// earliest kept comments fill the slots. For example, with comment 0 empty and
        	// comments 1 and 2 kept, slot 1 gets index 1, slot 2 gets index 2 and slot 3 is
        	// hidden.
        	int effectCommentSize = commentStringLists.size();
        	if(effectCommentSize > 3) {
        		effectCommentSize = 3;
        	}
        	if(effectCommentSize == 0) {
        		//空评论，评论区域不显示
        		viewHolder.ugcCommentLayout.setVisibility(View.GONE);
        	}else if(effectCommentSize == 1) {
        		// Slots left unused are hidden here; the filled slots are made visible inside
        		// CommentUserClickList.
        		viewHolder.ugcComment2.setVisibility(View.GONE);
        		viewHolder.ugcComment3.setVisibility(View.GONE);
        		int id = commentStringLists.keyAt(0);
        		CommentUserClickList(viewHolder.ugcComment1 ,commentInfoModels.get(id), commentModels.get(id), commentStringLists.get(id));
        	}else if(effectCommentSize == 2) {
        		viewHolder.ugcComment3.setVisibility(View.GONE);
        		int id = commentStringLists.keyAt(0);
        		CommentUserClickList(viewHolder.ugcComment1 ,commentInfoModels.get(id), commentModels.get(id), commentStringLists.get(id));
        		id = commentStringLists.keyAt(1);
        		CommentUserClickList(viewHolder.ugcComment2 ,commentInfoModels.get(id), commentModels.get(id), commentStringLists.get(id));
        	}else if(effectCommentSize == 3) {
        		int id = commentStringLists.keyAt(0);
        		CommentUserClickList(viewHolder.ugcComment1 ,commentInfoModels.get(id), commentModels.get(id), commentStringLists.get(id));
        		id = commentStringLists.keyAt(1);
        		CommentUserClickList(viewHolder.ugcComment2 ,commentInfoModels.get(id), commentModels.get(id), commentStringLists.get(id));
        		id = commentStringLists.keyAt(2);
        		CommentUserClickList(viewHolder.ugcComment3 ,commentInfoModels.get(id), commentModels.get(id), commentStringLists.get(id));
        	}
        }
    }
    
    /**
     * 是否是回复
     * 
     * @param commentModel
     * @return 是否有被回复的用户名
     */
    private boolean isReply(UGCCommentModel commentModel) {
        // A comment counts as a reply when it names a user it replies to.
        return commentModel.getTousername() != null
                && !TextUtils.isEmpty(commentModel.getTousername());
    }
    
    /**
     * 评论列表显示用户名称点击事件
     * @param commentTextView
     * @param userInfoModel
     * @param commentModel
     * @param str
     */
    private void CommentUserClickList(CommentTextView commentTextView,
            final UserInfoModel userInfoModel,
            final UGCCommentModel commentModel,
            String str) {
    	// Clears the text first because the styled comment is added with append, which would
    	// otherwise pile up on a reused view.
    	if (commentTextView != null) {
    		commentTextView.setText("");
        }
    	
    	// The caller's slot is made visible here, so hidden slots from an earlier bind come back
    	// when reused.
    	commentTextView.setVisibility(View.VISIBLE);
        SpannableString spStr = null;
        if (!isReply(commentModel)) {// 不是回复
        	// Plain comments render as "name：text" with only the name clickable, from index 0 to
        	// the name's length.
        	spStr = new SpannableString(userInfoModel.getUsername()+"："+str);
            spStr.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    // The clickable name is drawn without underline and in the app's accent color.
                    ds.setUnderlineText(false);
                    ds.setColor(mContext
                            .getApplicationContext().getResources().getColor(R.color.color_39C6BE));
                }

                @Override
                public void onClick(View arg0) {
                	//查看用户信息
        			Intent intent = new Intent(mContext, PersonInfoActivity.class);
            		intent.putExtra("assign_user_id", userInfoModel.getUid());
            		intent.putExtra("assign_user_uname", userInfoModel.getUsername());
            		mContext.startActivity(intent);
            		mContext.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    // Clearing the selection after the click removes the highlight
                    // LinkMovementMethod leaves on the tapped span.
                    Spannable spannable = (Spannable) ((TextView) arg0).getText();
                    Selection.removeSelection(spannable);
                }
            }, 0, userInfoModel.getUsername().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {// 回复用户

        	// Replies render as "name 回复 target：text", with both the commenter and the target name
        	// clickable to their own profiles.
        	String strNull = userInfoModel.getUsername() + " 回复 " + commentModel.getTousername() + "：";
        	String strTmp = strNull + str;
            spStr = new SpannableString(strTmp);
            spStr.setSpan(new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                    ds.setColor(mContext
                            .getApplicationContext().getResources().getColor(R.color.color_39C6BE));
                }

                @Override
                public void onClick(View arg0) {
                	//查看用户信息
        			Intent intent = new Intent(mContext, PersonInfoActivity.class);
            		intent.putExtra("assign_user_id", userInfoModel.getUid());
            		intent.putExtra("assign_user_uname", userInfoModel.getUsername());
            		mContext.startActivity(intent);
            		mContext.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    Spannable spannable = (Spannable) ((TextView) arg0).getText();
                    Selection.removeSelection(spannable);
                }
            }, 0, userInfoModel.getUsername().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spStr.setSpan(new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                    ds.setColor(mContext
                            .getApplicationContext().getResources().getColor(R.color.color_39C6BE));
                }

                @Override
                public void onClick(View arg0) {
                	//查看用户信息
        			Intent intent = new Intent(mContext, PersonInfoActivity.class);
            		intent.putExtra("assign_user_id", commentModel.getTouid());
            		intent.putExtra("assign_user_uname", commentModel.getTousername());
            		mContext.startActivity(intent);
            		mContext.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    Spannable spannable = (Spannable) ((TextView) arg0).getText();
                    Selection.removeSelection(spannable);
                }
            }, strNull.length() - commentModel.getTousername().length() - 1,
                    strNull.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (spStr != null) {
        	// LinkMovementMethod is needed for taps on the ClickableSpans to reach their onClick
        	// handlers.
        	commentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        	commentTextView.append(spStr);
        }
    }
}
