/*
 * Lets the user pick a background song from a paged online list or from audio files found on the
 * device, previews it with one shared MediaPlayer, and returns the choice to the caller with
 * result code 16. onCreate runs initData, which reads any incoming selection and creates the
 * lists, dialog, handler and player, then initView, which wires the tabs, list and footer, then
 * requests the first online page. An online song that is not cached is downloaded to a temp
 * folder, then copied into a cache folder, and plays once InComingHandler gets the result.
 * Scrolling to the footer queues a delayed message that loads the next page. The back key, the
 * action bar option and the clear and confirm buttons all build the same result intent from the
 * selection fields.
 */
package cn.selretra.soundshowbar.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.adapter.UGCBgMusicAdapter;
import cn.selretra.soundshowbar.biz.UGCDataBiz;
import cn.selretra.soundshowbar.db.DatabaseHelper;
import cn.selretra.soundshowbar.entity.UGCBgMusicEntity;
import cn.selretra.soundshowbar.exception.BusinessException;
import cn.selretra.soundshowbar.exception.ReLoginException;
import cn.selretra.soundshowbar.interfaces.OnLeftOptionClickListener;
import cn.selretra.soundshowbar.support.BgMusicModel;
import cn.selretra.soundshowbar.utils.FileDeskAllocator;
import cn.selretra.soundshowbar.utils.FileUtil;
import cn.selretra.soundshowbar.utils.HttpUtils;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.utils.ToastUtils;
import cn.selretra.soundshowbar.views.CustomProgressDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * UGC 添加背景音乐
 */
public class UGCAddBgMusicActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener {
	/**
	 * Key under which this screen registers itself with ExitActivity.
	 */
	public static final String TAG = "UGCAddBgMusicActivity";
	public static final String ACTION_BAR_TITLE = "选择背景音乐";
	/**
	 * Message codes for InComingHandler: a download finished, the list was scrolled to its end,
	 * and an online page request returned or failed.
	 */
	protected static final int DOWNLOAD_ONLINE_BG_MUSIC_SUCCESS = 0x30;
	protected static final int GET_MORE_ONLINE_MUSIC_FINISH = 0x20;
	protected static final int GET_ONLINE_MUSIC_FINISH = 0x10;
	/** 上下文. */
	Context context;
	Resources res;

	ListView bgMusicListView;
	UGCBgMusicAdapter adapter;

	RelativeLayout onLineBgMusicLayout;
	RelativeLayout localBgMusicLayout;
	RelativeLayout scanLocalMusicLayout;
	TextView onLineBgMucisText, localBgMucisText;
	View onLineBgMusicView, localBgMusicView;
	
	RelativeLayout clearBgMusicLayout;
	RelativeLayout confirmBgMusicLayout;

	public String[] projection = new String[] {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME,
			MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,
			MediaStore.Audio.Media.SIZE };

	List<BgMusicModel> onLineBgMusicModels;

	List<BgMusicModel> localBgMusicModels;

	/**
	 * 0 shows the online list and 1 the local list; it picks which list the adapter shows and
	 * which kind of selection wins in the result intent.
	 */
	int tabType = 0;
	/**
	 * Kind of selection passed in by the caller: 1 is an online song id, 2 is a local file path,
	 * and anything else means none.
	 */
	int selectMusicType = -1;
	/**
	 * -1 means no online song is selected; a null or empty selectMusicPath means no local file is
	 * selected.
	 */
	int selectMusicID = -1;
	String selectMusicPath;
	String selectMusicName;
	/**
	 * URL of the online song picked last; the handler compares its last "/" segment with the
	 * downloaded file name, so a download that finishes after another song was picked does not
	 * play.
	 */
	String selectionUrl;

	MediaPlayer bgMediaPlayer;

	Dialog mDealDialog;

	/**
	 * Set to 1 once the re-login message has been sent, so later token failures do not send it
	 * again.
	 */
	int flag = 0;

	Handler handler;

	UGCDataBiz ugcDataBiz;

	/** 底部加载更多容器. */
	LinearLayout mFooterLayout;
	/** 加载圈. */
	ProgressBar mFooterPb;
	/** 加载更多文字. */
	TextView mFooterTv;

	/**
	 * The order matters: initData must create the lists, handler and dialog before initView builds
	 * the adapter on the online list and before the first page request uses the dialog and
	 * handler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ugc_add_bg_music);
		// 初始化数据
		initData();
		// 初始化布局
		initView();
		// 默认获取数据
		getOnLineBgMusicDS(1);
	}

	public void initData() {
		context = this;
		res = getResources();

		onLineBgMusicModels = new ArrayList<BgMusicModel>();
		localBgMusicModels = new ArrayList<BgMusicModel>();
		mDealDialog = new CustomProgressDialog(context);
		mDealDialog.setCancelable(false);
		mDealDialog.setCanceledOnTouchOutside(false);

		// Every delayed step (page loading, download results, re-login) goes through this one
		// handler.
		handler = new InComingHandler(this);
		
		ugcDataBiz = new UGCDataBiz(context);

		// An absent extra reads as 0, which matches neither branch, so nothing is preselected.
		selectMusicType = getIntent().getIntExtra("ugc_bg_music_type", 0);
		if (selectMusicType == 1) {
			selectMusicID = getIntent().getIntExtra("ugc_bg_music_id", -1);
			selectMusicName = getIntent().getStringExtra("ugc_bg_music_name");
		} else if (selectMusicType == 2) {
			selectMusicPath = getIntent().getStringExtra("ugc_bg_music_path");
			selectMusicName = getIntent().getStringExtra("ugc_bg_music_name");
		}

		// One player serves every preview; when a song ends, clearing both play markers makes no
		// row show as playing.
		bgMediaPlayer = new MediaPlayer();
		bgMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				adapter.setPlayID(-1);
				adapter.setPlayPath(null);
				adapter.notifyDataSetChanged();
			}
		});
		// 将该Activity加入使用的Activity列表
		ExitActivity.getInstance().addMapActivityInMapActivity(
				UGCAddBgMusicActivity.TAG, this);
	}

	/**
	 * 初始化布局.
	 */
	@SuppressLint("InflateParams")
	public void initView() {
		// Builds the same result as onKeyDown: the current tab's kind of selection wins, and the
		// other kind is the fallback. For example, on the local tab with a path set and id 5 also
		// set, type 2 with the path is returned. With neither set, the intent carries no extras.
		initActionBarForLeftImageOptionAndTitle(
				ACTION_BAR_TITLE,
				R.drawable.back_icon,
				-1, 
				new OnLeftOptionClickListener() {
			@Override
			public void onClick() {
				Intent intent = new Intent();
				if (tabType == 0) {
					if (selectMusicID != -1) {
						intent.putExtra("ugc_bg_music_type", 1);
						intent.putExtra("ugc_bg_music_id", selectMusicID);
						intent.putExtra("ugc_bg_music_name", selectMusicName);
					} else {
						if (!TextUtils.isEmpty(selectMusicPath)) {
							intent.putExtra("ugc_bg_music_type", 2);
							intent.putExtra("ugc_bg_music_path", selectMusicPath);
							intent.putExtra("ugc_bg_music_name", selectMusicName);
						}
					}
				} else if (tabType == 1) {
					if (!TextUtils.isEmpty(selectMusicPath)) {
						intent.putExtra("ugc_bg_music_type", 2);
						intent.putExtra("ugc_bg_music_path", selectMusicPath);
						intent.putExtra("ugc_bg_music_name", selectMusicName);
					} else {
						if (selectMusicID != -1) {
							intent.putExtra("ugc_bg_music_type", 1);
							intent.putExtra("ugc_bg_music_id", selectMusicID);
							intent.putExtra("ugc_bg_music_name", selectMusicName);
						}
					}
				}
				setResult(16, intent);
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});

		setHeaderLayout(Color.parseColor("#FFFFFF"));
		setHeaderTitleColor(Color.parseColor("#000000"));
		// 初始化标签
		onLineBgMusicLayout = (RelativeLayout) findViewById(R.id.online_music_part_layout);
		onLineBgMucisText = (TextView) findViewById(R.id.online_music_storage);
		onLineBgMusicView = (View) findViewById(R.id.online_music_line_view);

		localBgMusicLayout = (RelativeLayout) findViewById(R.id.local_music_part_layout);
		localBgMucisText = (TextView) findViewById(R.id.local_music_storage);
		localBgMusicView = (View) findViewById(R.id.local_music_line_view);
		
		clearBgMusicLayout = (RelativeLayout) findViewById(R.id.clear_bg_music_layout);
		confirmBgMusicLayout = (RelativeLayout) findViewById(R.id.select_bg_music_layout);

		onLineBgMusicLayout.setOnClickListener(this);
		localBgMusicLayout.setOnClickListener(this);
		clearBgMusicLayout.setOnClickListener(this);
		confirmBgMusicLayout.setOnClickListener(this);
		// 初始化本地音乐加载布局和列表布局
		scanLocalMusicLayout = (RelativeLayout) findViewById(R.id.scan_local_music_layout);

		bgMusicListView = (ListView) findViewById(R.id.ugc_bg_music_listview);

		// Inflated with no parent and added before setAdapter, which older platform versions
		// require for footers.
		mFooterLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.footer, null);
		mFooterPb = (ProgressBar) mFooterLayout.findViewById(R.id.pg);
		mFooterTv = (TextView) mFooterLayout.findViewById(R.id.btMore);
		bgMusicListView.addFooterView(mFooterLayout);

		// 给listview设置adapter;
		adapter = new UGCBgMusicAdapter(UGCAddBgMusicActivity.this,
				onLineBgMusicModels);
		bgMusicListView.setAdapter(adapter);
		bgMusicListView.setOnScrollListener(this);
		// Tapping a row makes it the only selection: picking an online song clears the local path,
		// and picking a local song clears the online id and URL.
		bgMusicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the footer view sits past the end of the music list
				if (position >= adapter.getCount()) {
					return;
				}
				// A new online song stops the current preview, records id, name and URL, then
				// plays the cached copy or starts a download whose result plays later through the
				// handler. Tapping the selected song again toggles playback.
				if (tabType == 0) {// 在线音乐
					BgMusicModel model = (BgMusicModel) adapter.getItem(position);
					selectMusicPath = null;
					adapter.setSelectionPath(null);
					if (selectMusicID != model.getMusicId()) {// 选中了另一首
						if (bgMediaPlayer.isPlaying()) {
							stopMusic();
							adapter.setPlayID(-1);
						}
						selectMusicID = model.getMusicId();
						selectMusicName = model.getName();
						selectionUrl = model.getUrl();
						// The adapter marks the selected row by music id and the playing row by
						// play id, which are kept separately.
						adapter.setSelectionID(((BgMusicModel)adapter.getItem(position)).getMusicId());
						String path = getVoiceName(model.getUrl());
						if (TextUtils.isEmpty(path)) {
							String tempPath = getTempVoicePath(model.getUrl());
							if (tempPath == null) {
								return;
							}
							downloadBGMusicDS(model.getUrl(), tempPath);
						} else {
							playMusic(path);
							adapter.setPlayID(selectMusicID);
						}
					} else {
						if (bgMediaPlayer.isPlaying()) {
							stopMusic();
							adapter.setPlayID(-1);
						} else {
							String path = getVoiceName(model.getUrl());
							if (TextUtils.isEmpty(path)) {
								selectionUrl = model.getUrl();
								String tempPath = getTempVoicePath(model.getUrl());
								if (tempPath == null) {
									return;
								}
								downloadBGMusicDS(model.getUrl(), tempPath);
							} else {
								playMusic(path);
								adapter.setPlayID(selectMusicID);
							}
						}
					}
					adapter.notifyDataSetChanged();
				} else {// 本地音乐
					selectMusicID = -1;
					selectionUrl = null;
					adapter.setSelectionID(-1);
					adapter.setPlayID(-1);
					BgMusicModel model = (BgMusicModel) adapter.getItem(position);
					if (model.getPath().equals(selectMusicPath)) {
						if (bgMediaPlayer.isPlaying()) {
							stopMusic();
							adapter.setPlayPath(null);
						} else {
							playMusic(model.getPath());
							adapter.setPlayPath(model.getPath());
						}
					} else {
						if (bgMediaPlayer.isPlaying()) {
							stopMusic();
							adapter.setPlayPath(null);
							adapter.setSelectionPath(null);
						}
						selectMusicPath = model.getPath();
						selectMusicName = model.getName();
						adapter.setPlayPath(selectMusicPath);
						adapter.setSelectionPath(selectMusicPath);
						playMusic(selectMusicPath);
					}
					adapter.notifyDataSetChanged();
				}
			}
		});

		footOption(false);
	}

	/**
	 * The temp_voice path a song downloads to, named by the URL's last "/" segment. Null, after
	 * telling the user, when no storage can be allocated.
	 */
	private String getTempVoicePath(String url) {
		File tempFile = FileDeskAllocator.allocateDir(context, false, "temp_voice");
		if (tempFile == null) {
			ToastUtils.showShort(context, "存储空间不足");
			return null;
		}
		String[] arr = url.split("/");
		return new StringBuilder().append(tempFile.getAbsolutePath()).append("/")
				.append(arr[arr.length - 1]).toString();
	}

	/**
	 * Returns the cached copy's absolute path in online_bg_music_voice when that file exists, and
	 * null for an empty URL, a missing directory or an uncached song. The file name is the URL's
	 * last "/" segment, the same name the temp download uses.
	 */
	public String getVoiceName(String url) {
		String voicePath = null;
		if (!TextUtils.isEmpty(url)) {
			File file = FileDeskAllocator.allocateDir(context, false, "online_bg_music_voice");
			if (file == null) {
				return null;
			}
			String[] arr = url.split("/");
			String voiceName = arr[arr.length - 1];
			File fileVoice = new File(new StringBuilder().append(file.getAbsolutePath())
					.append("/").append(voiceName).toString());
			if (fileVoice.exists()) {
				voicePath = fileVoice.getAbsolutePath();
			}
		}
		return voicePath;
	}

	/**
	 * isdivider is true exactly while the footer shows, so a second load-more cannot start while
	 * one is pending.
	 */
	public void footOption(boolean visible) {
		if (!visible) {
			isdivider = false;
			mFooterLayout.setVisibility(View.GONE);
			mFooterPb.setVisibility(View.GONE);
			mFooterTv.setVisibility(View.GONE);
		} else {
			isdivider = true;
			mFooterLayout.setVisibility(View.VISIBLE);
			mFooterPb.setVisibility(View.VISIBLE);
			mFooterTv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Loads more only on the online tab, once the list rests with at least 10 songs and the footer
	 * row in view. The footer sits at index adapter.getCount(): with 10 songs, the last visible
	 * index 10 equals the size 10. After 700 ms the handler calls getOnLineBgMusicDS(2).
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int size = adapter.getCount();
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& size > 9 && !isdivider && size == lastVisibleItemIndex && tabType == 0) { // 加载更多
			mFooterTv.setText("加载更多");
			footOption(true);
			handler.sendEmptyMessageDelayed(GET_MORE_ONLINE_MUSIC_FINISH, 700);
		}
	}

	/** listview中最后一项的索引. */
	int lastVisibleItemIndex;
	boolean isdivider = false;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Counts list positions, footer included, not just songs.
		lastVisibleItemIndex = firstVisibleItem + visibleItemCount - 1;
	}
	
	/**
	 * Greys both tabs; each tab handler then highlights its own.
	 */
	public void clearTabBg() {
		onLineBgMucisText.setTextColor(Color.parseColor("#808080"));
		localBgMucisText.setTextColor(Color.parseColor("#808080"));

		onLineBgMusicView.setBackgroundColor(Color.parseColor("#E6E6E6"));
		localBgMusicView.setBackgroundColor(Color.parseColor("#E6E6E6"));
		
	}
	
	/**
	 * Does nothing when the tab is already current; switching only swaps the adapter's data and
	 * leaves the selection and any playback as they were.
	 */
	public void onOnLineTabClick() {
		if (tabType != 0) {
			tabType = 0;
			clearTabBg();
			onLineBgMucisText.setTextColor(Color.BLACK);
			onLineBgMusicView.setBackgroundColor(Color.parseColor("#F47566"));
			scanLocalMusicLayout.setVisibility(View.GONE);
			adapter.setModels(onLineBgMusicModels);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Scans only while the local list is empty, so a device with no matching files is scanned
	 * again on each switch.
	 */
	public void onLocalTabClick() {
		if (tabType != 1) {
			tabType = 1;
			clearTabBg();
			localBgMucisText.setTextColor(Color.BLACK);
			localBgMusicView.setBackgroundColor(Color.parseColor("#F47566"));
			if (localBgMusicModels.size() == 0) {
				scanLocalMusicLayout.setVisibility(View.VISIBLE);
				scanLocalMusic();
			} else {
				adapter.setModels(localBgMusicModels);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * type 1 loads the first page, replaces the list and shows the dialog; type 2 appends, sending
	 * the current song count as index. For example, with 20 songs loaded it asks for index 20 with
	 * limit 10. Both outcomes post GET_ONLINE_MUSIC_FINISH after 700 ms, which hides the footer
	 * and dismisses the dialog.
	 */
	public void getOnLineBgMusicDS(final int type) {
		if (!HttpUtils.isNetworkAvailable(context)) {
			ToastUtils.showShort(context, "请检查您的网络连接情况");
			// Without network a pending load-more still needs its footer hidden, after a short
			// delay.
			if (type == 2) {
				handler.postDelayed(new Runnable(){

					@Override
					public void run() {
						footOption(false);
					}
					
				}, 350);
			}
			return;
		} 
		try {
			String token = PreferencesUtils.getToken(context);
			AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
			RequestParams params = new RequestParams();
			params.put("token", token);
			params.put("limit", "10");
			if (type == 2) {
				params.put("index",adapter.getCount());
			}
			client.post("https://app.musicshow.example/api/music_search.do", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// Posted before parsing, so the footer and dialog are cleared even
							// when parsing throws.
							handler.sendEmptyMessageDelayed(GET_ONLINE_MUSIC_FINISH,
									700);
							if (statusCode == 200) {
								try {
									UGCBgMusicEntity entity = ugcDataBiz
											.getUGCBgMusicDS(new String(
													responseBody));
									// Any code other than 0 leaves the list unchanged.
									if (entity.getCode() == 0) {
										if (type == 1) {
											onLineBgMusicModels.clear();
											if ((entity.getBgMusicModels() != null)
													&& (entity.getBgMusicModels()
															.size() > 0)) {
												onLineBgMusicModels.addAll(entity
														.getBgMusicModels());
												// 传入的是在线音乐时标记选中项
												if (selectMusicType == 1) {
													adapter.setSelectionID(selectMusicID);
													// Gets the display name of the song the caller
													// preselected, so the returned name stays current.
													for (BgMusicModel model : entity.getBgMusicModels()) {
														if (selectMusicID == model.getMusicId()) {
															selectMusicName = model.getName();
														}
													}
												}
												adapter.notifyDataSetChanged();
											}
										} else {
											// 判断是否有更多数据
											if (entity.getBgMusicModels() == null
													|| entity.getBgMusicModels()
															.size() == 0) {
												// An empty page shows the end text, which stays
												// visible for 350 ms before the footer hides.
												mFooterTv.setText("没有更多了");
											}
											// 延迟隐藏底部加载更多
											handler.postDelayed(new Runnable() {
												@Override
												public void run() {
													footOption(false);
												}
											}, 350);
											
											if ((entity.getBgMusicModels() != null)
													&& (entity.getBgMusicModels()
															.size() > 0)) {
												onLineBgMusicModels.addAll(entity
														.getBgMusicModels());
												// 传入的是在线音乐时标记选中项
												if (selectMusicType == 1) {
													adapter.setSelectionID(selectMusicID);
												}
												adapter.notifyDataSetChanged();
											}
										}
									}
								} catch (BusinessException e) {
									// 1004 has no case in the handler, so it only dismisses the
									// dialog.
									handler.obtainMessage(1004)
											.sendToTarget();
								} catch (ReLoginException e) {
									if (!isDestroyed() && flag == 0) {
										flag = 1;
										handler.obtainMessage(1000)
												.sendToTarget();
									}
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							handler.sendEmptyMessageDelayed(GET_ONLINE_MUSIC_FINISH,
									700);
						}
					});
			// Shown after the request is queued, and only for the first page; load-more relies on
			// the footer instead.
			if (!mDealDialog.isShowing()) {
				if (type == 1) {
	 				mDealDialog.show();
				} 
			}
		} catch (ReLoginException e) {
			e.printStackTrace();
			if (!isDestroyed() && flag == 0) {
				flag = 1;
				handler.obtainMessage(1000).sendToTarget();
			}
		}
	}
	
	/**
	 * Downloads to the temp path with a 30 s response timeout, copies the file into the cache
	 * folder, deletes the temp file only if the copy succeeded, then posts the cache path to the
	 * handler.
	 */
	public void downloadBGMusicDS(final String url,String tempPath) {
		if (!HttpUtils.isNetworkAvailable(context)) {
			ToastUtils.showShort(context, "请检查您的网络连接情况");
			return;
		} 
		final File file = new File(tempPath);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setResponseTimeout(30000);
		client.get(context, url, new FileAsyncHttpResponseHandler(
				file, false) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					File response) {
				String destFile = null;
				if (!TextUtils.isEmpty(response.getAbsolutePath())) {
					// Example: "/x/temp_voice/song.mp3" becomes
					// "/x/online_bg_music_voice/song.mp3".
					destFile = response.getAbsolutePath().replace("temp_voice", "online_bg_music_voice");
					if (FileUtil.copyFiles(response.getAbsolutePath(), destFile, true)) {
						FileUtil.deleteFile(response.getAbsolutePath());
					}
					handler.obtainMessage(DOWNLOAD_ONLINE_BG_MUSIC_SUCCESS, new File(destFile)).sendToTarget();
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, File response) {
				FileUtil.deleteFile(response.getAbsolutePath());
			}

			@Override
			public void onCancel() {
				super.onCancel();
			}
		});
	}

	/**
	 * Runs the MediaStore query on the calling thread and skips any path containing
	 * "SoundShowBar". It keeps .mp3 and .wav files lasting 11 to 599 whole seconds, then shows the
	 * local list with the caller's path marked.
	 */
	public void scanLocalMusic() {
		ContentResolver resolver = getContentResolver();
		String selection = MediaStore.Audio.Media.DATA + " NOT LIKE '%"
				+ "SoundShowBar" + "%'";
		Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				null, selection, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
				// Integer seconds: 10 999 ms gives 10 and is dropped, and 11 000 ms gives 11 and
				// is kept.
				int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)) / 1000;
				if ((path.endsWith(".mp3") || path.endsWith(".wav"))
						&& duration > 10 && duration < 600) {
					BgMusicModel model = new BgMusicModel();
					model.setType(2);
					model.setDuration(duration);

					String name = cursor
							.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
					model.setName(name);

					model.setPath(path);
					String singer = cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.ARTIST));
					model.setSinger(singer);
					
					localBgMusicModels.add(model);
				}
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		scanLocalMusicLayout.setVisibility(View.GONE);
		bgMusicListView.setVisibility(View.VISIBLE);
		adapter.setSelectionPath(selectMusicPath);
		// Restores the display name of the path the caller passed in.
		for (BgMusicModel musicMode : localBgMusicModels) {
			if (!TextUtils.isEmpty(selectMusicPath) && selectMusicPath.equals(musicMode.getPath())) {
				selectMusicName = musicMode.getName();
			}
		}
		adapter.setModels(localBgMusicModels);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * reset returns the player to its idle state, the only state in which setDataSource is
	 * allowed; prepare then blocks until the file is ready. Any failure shows a toast and leaves
	 * nothing playing.
	 */
	public void playMusic(String path) {
		try {
			if (bgMediaPlayer.isPlaying()) {
				bgMediaPlayer.stop();
			}
			bgMediaPlayer.reset();
			bgMediaPlayer.setDataSource(path);
			bgMediaPlayer.prepare();
			bgMediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showShort(context, "文件已损坏!");
		}
	}
	
	/**
	 * After stop the player cannot start again until playMusic resets it.
	 */
	public void stopMusic() {
		if (bgMediaPlayer.isPlaying()) {
			bgMediaPlayer.stop();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.online_music_part_layout:
			onOnLineTabClick();
			break;
		case R.id.local_music_part_layout:
			onLocalTabClick();
			break;
		// 不使用背景音乐：清掉选择，再和确定一样返回
		case R.id.clear_bg_music_layout:
			selectMusicID = -1;
			selectMusicPath = null;
		// Both buttons finish through onKeyDown, which never reads the event, so passing null
		// works.
		case R.id.select_bg_music_layout:
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only the back key is handled; other keys return false without reaching the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			if (tabType == 0) {
				if (selectMusicID != -1) {
					intent.putExtra("ugc_bg_music_type", 1);
					intent.putExtra("ugc_bg_music_id", selectMusicID);
					intent.putExtra("ugc_bg_music_name", selectMusicName);
				} else {
					if (!TextUtils.isEmpty(selectMusicPath)) {
						intent.putExtra("ugc_bg_music_type", 2);
						intent.putExtra("ugc_bg_music_path", selectMusicPath);
						intent.putExtra("ugc_bg_music_name", selectMusicName);
					}
				}
			} else if (tabType == 1) {
				if (!TextUtils.isEmpty(selectMusicPath)) {
					intent.putExtra("ugc_bg_music_type", 2);
					intent.putExtra("ugc_bg_music_path", selectMusicPath);
					intent.putExtra("ugc_bg_music_name", selectMusicName);
				} else {
					if (selectMusicID != -1) {
						intent.putExtra("ugc_bg_music_type", 1);
						intent.putExtra("ugc_bg_music_id", selectMusicID);
						intent.putExtra("ugc_bg_music_name", selectMusicName);
					}
				}
			}
			setResult(16, intent);
			finish();
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	/**
	 * Holds the activity weakly, so delayed messages do not keep a closed screen alive; once it is
	 * collected, messages are dropped. The dialog is dismissed before any message is handled.
	 */
	static class InComingHandler extends Handler {
		private WeakReference<UGCAddBgMusicActivity> mActivity;

		public InComingHandler(UGCAddBgMusicActivity activity) {
			mActivity = new WeakReference<UGCAddBgMusicActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			final UGCAddBgMusicActivity theActivity = mActivity.get();
			if (theActivity != null) {
			// 在处理消息之前先将弹出框关闭
			if (theActivity.mDealDialog.isShowing()) {
				theActivity.mDealDialog.dismiss();
			}
			switch (msg.what) {
			// Re-login: deletes the last user's database, removes the saved id and token, closes
			// every registered activity, and opens LoginOptionActivity unless one is already
			// registered.
			case 1000:
				if (!theActivity.isDestroyed()) {
					DatabaseHelper.deleteDataBase(theActivity,
							PreferencesUtils.getLastLoginUid(theActivity));
					PreferencesUtils.removeKey(theActivity,
							"last_login_user_id");
					PreferencesUtils.removeKey(theActivity,
							"last_login_user_token");
					ExitActivity.getInstance().exit();
					if (ExitActivity.getInstance().getMapActivtiy(
							"LoginOptionActivity") == null) {
						Intent intent = new Intent(theActivity,
								LoginOptionActivity.class);
						theActivity.startActivity(intent);
						theActivity.overridePendingTransition(R.anim.slide_left_in,
								R.anim.slide_right_out);
					}
				}
				break;
			case UGCAddBgMusicActivity.GET_ONLINE_MUSIC_FINISH:
				theActivity.footOption(false);
				break;
			// Plays only when still on the online tab and the file name matches the last segment
			// of the currently selected URL.
			case UGCAddBgMusicActivity.DOWNLOAD_ONLINE_BG_MUSIC_SUCCESS:
				File file = (File)msg.obj;
				if (theActivity.tabType == 0 && !theActivity.isDestroyed()) {// 在线音乐
					if (file != null && !TextUtils.isEmpty(theActivity.selectionUrl)) {
						String[] spiltUrl = theActivity.selectionUrl.split("/");
						if (spiltUrl.length > 0 && spiltUrl[spiltUrl.length - 1].equals(file.getName())) {
							theActivity.playMusic(file.getAbsolutePath());
							theActivity.adapter.setPlayID(theActivity.selectMusicID);
							theActivity.adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Delayed step from onScrollStateChanged that fetches the next page.
			case UGCAddBgMusicActivity.GET_MORE_ONLINE_MUSIC_FINISH:
				theActivity.getOnLineBgMusicDS(2);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stop playback so the song does not continue after the screen closes, then free the player.
		stopMusic();
		bgMediaPlayer.release();
		super.onDestroy();
	}

}
