/*
 * Shows the UGC list two items per row: row p shows item 2p in its left cell and item 2p+1 in its
 * right cell. getCount rounds the item count up to whole rows. getView inflates a row, or reuses a
 * recycled one through its ViewHolder tag, and then binds each half separately. A half with no
 * item is made invisible. Cell clicks pass the item's ugcid to the listener given to the
 * constructor, and images load through the shared ImageLoader singleton with a single options
 * object.
 */
package cn.selretra.soundshowbar.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.db.model.UGCInfoModel;
import cn.selretra.soundshowbar.interfaces.OnChannelClickListener;
import cn.selretra.soundshowbar.views.RoundedImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChannelUgcAdapter extends BaseAdapter {

	/**
	 * Held by reference from the constructor, so the adapter reads the caller's list directly.
	 */
	private List<UGCInfoModel> ugcInfoModels;
	private Context context;
	private ImageLoader mImageLoader;
	private OnChannelClickListener listener;
	private DisplayImageOptions ugcDefault;
	
	public ChannelUgcAdapter(OnChannelClickListener listener, Context context, List<UGCInfoModel> ugcInfoModels) {
		
		this.ugcInfoModels = ugcInfoModels;
		this.context = context;
		this.listener = listener;
		mImageLoader = ImageLoader.getInstance();
		// The same default drawable is used while loading, for an empty URI and on failure.
		// resetViewBeforeLoading clears a recycled cell so the previous row's picture is not
		// shown. RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4.
		ugcDefault = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.defaultugc)
		.showImageForEmptyUri(R.drawable.defaultugc)
		.showImageOnFail(R.drawable.defaultugc)
		.showImageOnLoading(R.drawable.defaultugc) // 加载图片时的图片
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();// 创建配置过得DisplayImageOption对象
	}

	@Override
	public int getCount() {
		// Rounds up to whole rows: 5 items give (5+1)/2 = 3 rows, 4 items give 2 rows, and a null
		// list gives 0.
		return (ugcInfoModels == null ? 0 : (ugcInfoModels.size() + 1) / 2);
	}

	@Override
	public Object getItem(int position) {
		// Returns only the left item of the row, so row 1 maps to list index 2.
		return ugcInfoModels.get(position * 2);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		// The child views are looked up only once per inflated row and cached in the tag. Recycled
		// rows reuse the holder.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_channel_ugc_list_item, null);
			viewHolder.leftContentLayout = (RelativeLayout)convertView.findViewById(R.id.channel_left_ugc_item_layout);
			viewHolder.leftUgcImage = (RoundedImageView)convertView.findViewById(R.id.channel_left_ugc_item_image);
			viewHolder.leftLikeCount = (TextView)convertView.findViewById(R.id.channel_left_ugc_item_likecount);
			viewHolder.leftTitle = (TextView)convertView.findViewById(R.id.channel_left_ugc_item_title);
			viewHolder.rightContentLayout = (RelativeLayout)convertView.findViewById(R.id.channel_right_ugc_item_layout);
			viewHolder.rightUgcImage = (RoundedImageView)convertView.findViewById(R.id.channel_right_ugc_item_image);
			viewHolder.rightLikeCount = (TextView)convertView.findViewById(R.id.channel_right_ugc_item_likecount);
			viewHolder.rightTitle = (TextView)convertView.findViewById(R.id.channel_right_ugc_item_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// Both halves are rebound on every call, because a recycled row still shows the content of
		// the row it last displayed.
		showLeftView(viewHolder, position);
		showRightView(viewHolder, position);
		
		return convertView;
	}
	
	private void showLeftView(ViewHolder viewHolder, final int position) {
		
		// Left index is 2p: row 0 uses item 0 and row 2 uses item 4.
		int number = position * 2;
		
		if (number < ugcInfoModels.size()) {
			
			final UGCInfoModel leftInfoModel = ugcInfoModels.get(number);
			
			viewHolder.leftContentLayout.setVisibility(View.VISIBLE);
			mImageLoader.displayImage(leftInfoModel.getImgurl(), viewHolder.leftUgcImage, ugcDefault);
			viewHolder.leftLikeCount.setText("" + leftInfoModel.getLikecount());
			viewHolder.leftTitle.setText(leftInfoModel.getTitle());
			viewHolder.leftContentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(leftInfoModel.getUgcid());
				}
			});
		} else {
			// INVISIBLE rather than GONE, so the empty cell keeps its space in the row layout.
			viewHolder.leftContentLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	private void showRightView(ViewHolder viewHolder, final int position) {
		
		// Right index is 2p+1. With 5 items, row 2 asks for index 5, which fails the size check,
		// so that right cell is hidden.
		int number = position * 2 + 1;
		
		if (number < ugcInfoModels.size()) {
			
			viewHolder.rightContentLayout.setVisibility(View.VISIBLE);
			final UGCInfoModel rightInfoModel = ugcInfoModels.get(number);
			mImageLoader.displayImage(rightInfoModel.getImgurl(), viewHolder.rightUgcImage, ugcDefault);
			viewHolder.rightLikeCount.setText("" + rightInfoModel.getLikecount());
			viewHolder.rightTitle.setText(rightInfoModel.getTitle());
			// A new listener is set on each bind and replaces the one left by recycling. It
			// captures this row's final model, so the click reports the right ugcid.
			viewHolder.rightContentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(rightInfoModel.getUgcid());
				}
			});
		} else {
			viewHolder.rightContentLayout.setVisibility(View.INVISIBLE);
		}
	}

	public static class ViewHolder {
		private RelativeLayout leftContentLayout;
		private TextView leftLikeCount;
		private TextView leftTitle;
		private RoundedImageView leftUgcImage;
		private RelativeLayout rightContentLayout;
		private TextView rightLikeCount;
		private TextView rightTitle;
		private RoundedImageView rightUgcImage;
	}
}
