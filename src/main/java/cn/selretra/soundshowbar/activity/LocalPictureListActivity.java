/*
 * Queries the media store for image paths, newest modified first, and groups them by parent folder
 * in the order each folder is first met. The list shows one row per folder, with that folder's
 * newest image as its cover and its picture count. Tapping a row starts ShowLocalPictureActivity
 * with that folder's paths. When that activity returns result code 16, this one hands the same
 * code and Intent to its own caller and finishes. folderNames and folderPaths are parallel lists.
 * initData fills them once, before the adapter is made, and the adapter reads both by position.
 */
package cn.selretra.soundshowbar.activity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.interfaces.OnLeftOptionClickListener;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 本地相册列表：按文件夹分组显示手机里的图片，点击进入ShowLocalPictureActivity选图
 */
public class LocalPictureListActivity extends BaseActivity {
	public static final String TAG = "LocalPictureListActivity";

	/**
	 * Request code that lets onActivityResult know the answer comes from ShowLocalPictureActivity.
	 */
	private static final int SHOW_LOCAL_PICTURE = 1;

	Context context;
	ListView mListView;
	FolderAdapter adapter;
	//文件夹名和其中的图片路径
	List<String> folderNames;
	/**
	 * Parallel to folderNames: index i of both lists describes the same folder. An inner list is
	 * only created when a path is added to it, so none is ever empty.
	 */
	List<ArrayList<String>> folderPaths;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_picture_list);
		// The scan must come first so both lists are filled before initView gives them to the
		// adapter. The query runs directly here on the main thread.
		initData();
		initView();
	}

	public void initData() {
		context = this;
		folderNames = new ArrayList<String>();
		folderPaths = new ArrayList<ArrayList<String>>();
		scanLocalPicture();
		ExitActivity.getInstance().addMapActivityInMapActivity(TAG, this);
	}

	public void initView() {
		initActionBarForLeftImageOptionAndTitle("相册", R.drawable.back_icon, -1, new OnLeftOptionClickListener() {
			@Override
			public void onClick() {
				// Result 1 on back differs from the 16 that onActivityResult forwards when a
				// picture was picked.
				setResult(1);
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		mListView = (ListView) findViewById(R.id.local_picture_folder_list);
		adapter = new FolderAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, ShowLocalPictureActivity.class);
				// Passes the folder's whole path list, still in newest-first order.
				intent.putStringArrayListExtra("data", folderPaths.get(position));
				startActivityForResult(intent, SHOW_LOCAL_PICTURE);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
	}

	//查询手机里的图片，按所在文件夹分组，最新的在前
	public void scanLocalPicture() {
		// Because the map keeps insertion order and rows come newest first, folders end up ordered
		// by their newest image. For example, rows a/1.jpg, b/2.jpg, a/3.jpg give a:[1,3] then
		// b:[2].
		LinkedHashMap<String, ArrayList<String>> folders = new LinkedHashMap<String, ArrayList<String>>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// A null cursor leaves both lists empty, so the list shows no rows.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows without a stored path are skipped rather than grouped.
				if (path == null) {
					continue;
				}
				String folder = new File(path).getParent();
				ArrayList<String> paths = folders.get(folder);
				if (paths == null) {
					paths = new ArrayList<String>();
					folders.put(folder, paths);
				}
				paths.add(path);
			}
			cursor.close();
		}
		for (String folder : folders.keySet()) {
			// Only the last path segment is shown. Two folders with the same name under different
			// parents get the same label but stay separate rows, because the map key is the full
			// parent path.
			folderNames.add(new File(folder).getName());
			folderPaths.add(folders.get(folder));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//选中图片后把路径交回UGCTakePhotoActivity
		if (requestCode == SHOW_LOCAL_PICTURE && resultCode == 16) {
			setResult(16, data);
			finish();
		}
	}

	class FolderAdapter extends BaseAdapter {
		ImageLoader mImageLoader = ImageLoader.getInstance();
		/**
		 * Placeholders cover loading, empty and failed images. The reset clears a recycled row's
		 * old cover, EXIF orientation is honoured, and RGB_565 uses two bytes per pixel instead of
		 * four.
		 */
		DisplayImageOptions imageDefault = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultugc)
				.showImageForEmptyUri(R.drawable.defaultugc)
				.showImageOnFail(R.drawable.defaultugc)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		@Override
		public int getCount() {
			return folderNames.size();
		}

		@Override
		public Object getItem(int position) {
			return folderPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when there is none to recycle, and its child views are
			// kept in the tag so later calls skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_local_picture_folder, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.cover = (ImageView) convertView.findViewById(R.id.local_picture_folder_cover);
				viewHolder.name = (TextView) convertView.findViewById(R.id.local_picture_folder_name);
				viewHolder.count = (TextView) convertView.findViewById(R.id.local_picture_folder_count);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ArrayList<String> paths = folderPaths.get(position);
			//封面用文件夹里最新的一张
			mImageLoader.displayImage("file://" + paths.get(0), viewHolder.cover, imageDefault);
			viewHolder.name.setText(folderNames.get(position));
			viewHolder.count.setText(paths.size() + "张");
			return convertView;
		}
	}

	static class ViewHolder {
		ImageView cover;
		TextView name;
		TextView count;
	}
}
