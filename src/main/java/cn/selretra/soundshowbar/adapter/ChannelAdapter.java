/*
 * Binds channel models to rows that show the name on a position-based colour, the ugc and access
 * counts, and a cover image loaded by the shared ImageLoader. When an image finishes loading, its
 * bitmap is cached in the flurBitmap map under the position as a string, unless the flurDrawable
 * map already holds a drawable for that key. Both maps are passed in by the caller and kept by
 * reference, so entries written here are visible to it. Each bind also hands the row matching the
 * fragment's currentPosition to ChannelFragment.onSelect.
 */
package cn.selretra.soundshowbar.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.db.model.ChannelModel;
import cn.selretra.soundshowbar.fragment.subfragment.ChannelFragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class ChannelAdapter extends BaseAdapter {

	private static final String TAG = "ChannelAdapter";
	private Context context;
	private List<ChannelModel> channelModels;
	private ImageLoader mImageLoader;
	private DisplayImageOptions ugcDefault;
	/**
	 * Soft references let the garbage collector clear cached bitmaps under memory pressure. A
	 * cleared entry is refilled the next time that image finishes loading.
	 */
	private HashMap<String, SoftReference<Bitmap>> flurBitmap;
	private HashMap<String, Drawable> flurDrawable;
	private ChannelFragment channelFragment;

	public ChannelAdapter(ChannelFragment channelFragment, Context context, List<ChannelModel> channelModels,
			HashMap<String, SoftReference<Bitmap>> flurBitmap, HashMap<String, Drawable> flurDrawable) {
		this.context = context;
		this.channelFragment = channelFragment;
		this.channelModels = channelModels;
		this.flurBitmap = flurBitmap;
		this.flurDrawable = flurDrawable;
		mImageLoader = ImageLoader.getInstance();
		ugcDefault = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defaultugc)
				.showImageForEmptyUri(R.drawable.defaultugc).showImageOnFail(R.drawable.defaultugc)
				.showImageOnLoading(R.drawable.defaultugc).resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return channelModels.size();
	}

	@Override
	public Object getItem(int position) {
		return channelModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the channel's id, not the position, as the row id.
		return channelModels.get(position).getChannelid();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_channel_item, null);
			viewHolder = new ViewHolder((TextView) convertView.findViewById(R.id.tv_channel_name),
					(ImageView) convertView.findViewById(R.id.iv_channel_img),
					(TextView) convertView.findViewById(R.id.tv_channel_accesscount),
					(TextView) convertView.findViewById(R.id.tv_channel_ugccount));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// getCount returns the list size, so positions passed in are below it and pos equals
		// position; with 10 channels, position 3 gives pos 3. The same pos keys the name colour,
		// both caches and the selection check.
		final int pos = position % channelModels.size();

		viewHolder.channelName.setText(channelModels.get(pos).getName());
		changeChannelName(viewHolder, pos);
		viewHolder.channelUgccount.setText(channelModels.get(pos).getUgccount());
		viewHolder.channelAccesscount.setText(channelModels.get(pos).getAccesscount());
		// 模糊处理
		mImageLoader.displayImage(channelModels.get(pos).getImgurl(), viewHolder.channelImage, ugcDefault,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

						// A bitmap is written only when no non-null drawable exists for this key,
						// and a cached bitmap is kept while its soft reference still holds it.
						// Example: for key "2", a missing entry, a null reference or a cleared
						// reference is replaced by loadedImage, while a live bitmap is left as is.
						if (!flurDrawable.containsKey(String.valueOf(pos))
								|| flurDrawable.get(String.valueOf(pos)) == null) {
							if (loadedImage != null) {
								if (flurBitmap.containsKey(String.valueOf(pos))) {
									SoftReference<Bitmap> softReference = flurBitmap.get(String.valueOf(pos));
									if (softReference == null) {
										flurBitmap.put(String.valueOf(pos), new SoftReference<Bitmap>(loadedImage));
									} else {
										Bitmap bitmap = softReference.get();
										if (bitmap == null) {
											flurBitmap.put(String.valueOf(pos), new SoftReference<Bitmap>(loadedImage));
										}
									}
								} else {
									flurBitmap.put(String.valueOf(pos), new SoftReference<Bitmap>(loadedImage));
								}
							}
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});

		// Hands the row view to the fragment each time the row at its currentPosition is bound, so
		// the fragment gets the current view even after recycling.
		if (channelFragment.currentPosition == pos) {
			channelFragment.onSelect(convertView);
		}
		return convertView;
	}

	private void changeChannelName(ViewHolder viewHolder, int pos) {
		Resources res = context.getResources();
		int tempColor = res.getColor(R.color.color_99291B);
		// Positions 0 to 9 each get their own colour, and any other position gets the same colour
		// as 0. For example, pos 3 gives color_91B5CE and pos 12 gives color_99291B. The value set
		// before the switch is always overwritten.
		switch (pos) {
		case 0:
			tempColor = res.getColor(R.color.color_99291B);
			break;
		case 1:
			tempColor = res.getColor(R.color.color_889B99);
			break;
		case 2:
			tempColor = res.getColor(R.color.color_AA8F7A);
			break;
		case 3:
			tempColor = res.getColor(R.color.color_91B5CE);
			break;
		case 4:
			tempColor = res.getColor(R.color.color_A39048);
			break;
		case 5:
			tempColor = res.getColor(R.color.color_CEA293);
			break;
		case 6:
			tempColor = res.getColor(R.color.color_9B6551);
			break;
		case 7:
			tempColor = res.getColor(R.color.color_E9C684);
			break;
		case 8:
			tempColor = res.getColor(R.color.color_A29178);
			break;
		case 9:
			tempColor = res.getColor(R.color.color_E76522);
			break;
		default:
			tempColor = res.getColor(R.color.color_99291B);
			break;
		}
		viewHolder.channelName.setBackgroundColor(tempColor);

	}

	/**
	 * Built once per inflated row and stored as its tag, then reused when the row view is
	 * recycled.
	 */
	public static class ViewHolder {
		TextView channelName;
		ImageView channelImage;

		TextView channelAccesscount;
		TextView channelUgccount;

		public ViewHolder(TextView channelName, ImageView channelImage, TextView channelAccesscount,
				TextView channelUgccount) {
			super();
			this.channelName = channelName;
			this.channelImage = channelImage;
			this.channelAccesscount = channelAccesscount;
			this.channelUgccount = channelUgccount;
		}

	}
}
