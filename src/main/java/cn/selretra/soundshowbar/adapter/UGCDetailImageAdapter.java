/*
 * Pages through the images of a UGC item in a ViewPager. instantiateItem inflates a page, starts
 * an asynchronous load of the item's image URL and adds the page to the container, and destroyItem
 * removes it again. When a load completes, the listener resizes the ImageView and scales the
 * bitmap from a height taken from resources. isViewFromObject works because the page view itself
 * is the object returned as the page key.
 */
package cn.selretra.soundshowbar.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.db.model.UGCInfoModel;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class UGCDetailImageAdapter extends PagerAdapter {

	private List<UGCInfoModel> list;
	private Activity activity;
	private Resources res;

	private ImageLoader mImageLoader;
	private DisplayImageOptions ugcDefault;

	public UGCDetailImageAdapter(Activity activity, List<UGCInfoModel> list) {
		this.list = list;
		this.activity = activity;
		res = this.activity.getResources();

		mImageLoader = ImageLoader.getInstance();
		// Uses the default UGC drawable while loading, for an empty URI and on failure, and caches
		// images in memory and on disk.
		ugcDefault = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.defaultugc)
		.showImageForEmptyUri(R.drawable.defaultugc)
		.showImageOnFail(R.drawable.defaultugc)
		.resetViewBeforeLoading(true).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View imageLayout = activity.getLayoutInflater().inflate(R.layout.item_ugc_detail_image, null);
		final ImageView photoView = (ImageView) imageLayout.findViewById(R.id.ugc_detail_item_img);
		// The load is asynchronous, so the sizing in onLoadingComplete runs after this method has
		// already returned the page.
		mImageLoader.displayImage(list.get(position).getImgurl(), photoView, ugcDefault,new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				int realWidth = loadedImage.getWidth();
				int realHeight = loadedImage.getHeight();
				int defaultH = (int) res.getDimension(R.dimen.ugc_detail_image_height);
				// A wide image keeps its aspect ratio at height defaultH. For example, 1200x800
				// with a defaultH of 600 gives a width of 1200*600/800=900.
				if (realWidth > realHeight) {
					int width = realWidth * defaultH / realHeight;
					FrameLayout.LayoutParams lp0 = new FrameLayout.LayoutParams(width,defaultH);
					photoView.setLayoutParams(lp0);
					Bitmap bmp0 = Bitmap.createScaledBitmap(loadedImage, width, defaultH, false);
					photoView.setImageBitmap(bmp0);
				} else {
					// Other images get a fixed width of 1620 and a height scaled to match. For
					// example, 800x1200 gives a bitmap height of 1200*1620/800=2430, while the
					// view's own layout height stays defaultH.
					int defaultW = 1620;
					int height = realHeight * defaultW / realWidth;
					FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(defaultW, defaultH);
					photoView.setLayoutParams(lp1);
					Bitmap bmp1 = Bitmap.createScaledBitmap(loadedImage, defaultW, height, false);
					photoView.setImageBitmap(bmp1);
				}
				
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		// The page is added to the ViewPager only when its list entry is non-null, but the
		// inflated view is returned either way.
		if (list != null && list.get(position) != null) {
			((ViewPager) container).addView(imageLayout);
		}
		return imageLayout;
	}

	@Override
	public int getCount() {
		// A null list is replaced with an empty one, so the pager shows no pages instead of
		// failing.
		if (list == null) {
			list = new ArrayList<UGCInfoModel>();
		}
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
