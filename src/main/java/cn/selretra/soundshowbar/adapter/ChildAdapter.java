package cn.selretra.soundshowbar.adapter;

import java.io.File;
import java.util.List;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.activity.ShowLocalPictureActivity;
import cn.selretra.soundshowbar.utils.ToastUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 一个相册文件夹里图片的九宫格，点击图片把它选给ShowLocalPictureActivity
 */
public class ChildAdapter extends BaseAdapter {

	Context context;
	ShowLocalPictureActivity activity;
	List<String> list;
	ImageLoader mImageLoader;
	DisplayImageOptions imageDefault;

	public ChildAdapter(Context context, List<String> list, GridView mGridView) {
		this.context = context;
		// Any other context type throws ClassCastException here.
		this.activity = (ShowLocalPictureActivity) context;
		this.list = list;
		mImageLoader = ImageLoader.getInstance();
		imageDefault = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultugc)
				.showImageForEmptyUri(R.drawable.defaultugc)
				.showImageOnFail(R.drawable.defaultugc)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 图片已被删除时提示，不返回路径
				if (!new File(ChildAdapter.this.list.get(position)).exists()) {
					ToastUtils.showShort(ChildAdapter.this.context, "图片已失效");
					return;
				}
				// Only the position is passed, so the activity must look it up in a list in the
				// same order as this one.
				activity.selectLocalImagePath(position);
			}
		});
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_child_image, parent, false);
			imageView = (ImageView) convertView.findViewById(R.id.child_image);
			// The tag holds the ImageView itself, since each cell has just one child to find.
			convertView.setTag(imageView);
		} else {
			imageView = (ImageView) convertView.getTag();
		}
		mImageLoader.displayImage("file://" + list.get(position), imageView, imageDefault);
		return convertView;
	}
}
