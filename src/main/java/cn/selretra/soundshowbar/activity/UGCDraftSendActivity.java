/*
 * Reopens one saved post draft (image, ordered voice recordings, optional background music, tags,
 * location and @-user ids) so it can be edited, previewed and sent. onCreate runs initData, which
 * loads the draft rows through UGCDataBiz, then initView, which binds the views, fills them in
 * initUGCInfo and asks AMap for the current location when the draft holds none. Each edit goes
 * through a child screen started for a result, and a result with code 16 updates the matching
 * field. Sending writes the fields back with updateIntoDraft and hands the draft id to
 * UGCSendService. The preview plays the recordings one after another on a single MediaPlayer,
 * animating the matching marker on the image.
 */
package cn.selretra.soundshowbar.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.biz.UGCDataBiz;
import cn.selretra.soundshowbar.db.model.UGCContentDraftModel;
import cn.selretra.soundshowbar.db.model.UGCInfoDraftModel;
import cn.selretra.soundshowbar.interfaces.OnLeftOptionClickListener;
import cn.selretra.soundshowbar.service.UGCSendService;
import cn.selretra.soundshowbar.utils.ToastUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 草稿箱内容发布
 */
public class UGCDraftSendActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public final static int UGC_SEND_AT_USER = 1;
	public final static int UGC_ADD_BG_MUSIC = 2;
	public final static int UGC_ADD_TAG = 3;
	public final static int UGC_ADD_LOCATION = 4;
	public final static String TAG = "UGCDraftSendActivity";
	public final static String ACTION_BAR_TITLE = "发布";
	
	Context context;
	Resources res;
    RelativeLayout ugcBgLayout;
    RelativeLayout ugcLocationLayout;
    
    TextView addUGCTagText;
    EditText ugcTitleEditText;
    TextView ugcLocationText;
    TextView ugcBgMusicText;
    TextView ugcSendText;
    ImageView ugcImage;
    ImageView ugcATFriendIcon;
    ImageView ugcBgDeleteIcon;
    ImageView ugcOptionIcon;
	
	/**
	 * One Animation instance is shared by every marker; setAnimation attaches it to the marker
	 * that is playing.
	 */
	Animation scaleAnimationsOpen;
	
	/**
	 * 0 means no background music (the default and the state after the delete icon), 1 means a
	 * track chosen by bgMusicID, 2 means a file at bgMusicPath.
	 */
	int bgMusicType;
	int bgMusicID;
	String bgMusicPath;
    String bgMusicName;
    String selectionLocation;
    PoiItem selectPoiItem;
    
    String imagePath;
    Bitmap bitmap;
    
    /**
     * Tags joined with commas, the form sent to and read back from UGCAddTagActivity and split
     * again in updateIntoDraft.
     */
    String selectionTag;
    String uids;
    
    int imageWidth;
    int imageHeight;
    int imageShowWidth;
    int imageShowHeight;
    
    Handler mHandler;
    MediaPlayer mediaPlayer;
    int order;  //第几段录音
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ugc_draft_send);
        initData();
        initView();
    }
    
    /**
     * Shows the selected tags one per line. It and addUGCTagText are toggled so that only one of
     * them is visible at a time.
     */
    TextView editUGCTagLayout;

    long ugcid;
    @SuppressWarnings("deprecation")
	public void initData(){
    	context = this;
    	res = getResources();
    	ugcDataBiz = new UGCDataBiz(context);
    	// Falls back to 9999 when the extra is absent, and the lookup below then decides whether
    	// the draft exists.
    	ugcid = getIntent().getLongExtra("ugc_draft_id", 9999);
    	
    	model = ugcDataBiz.getUgcInfoDraftModel(ugcid);
    	// A missing draft returns result code 1 and closes the screen with the same slide used by
    	// the back button.
    	if (model == null) {
			ToastUtils.showShort(context, "草稿箱内容已删除，请重试");
			setResult(1);
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		}
    	recordContentModels = ugcDataBiz.getUgcRecordContentDraftModels(ugcid);
    	bgMusicModel = ugcDataBiz.getUgcBgContentDraftModel(ugcid);
    	// 草稿里的背景音乐：bg_type 2 为在线音乐(按ID)，1 为本地文件
    	if (bgMusicModel != null) {
    		// Maps the stored bg_type onto this screen's bgMusicType; updateIntoDraft applies the
    		// reverse mapping when saving.
    		bgMusicType = bgMusicModel.getBgType() == 2 ? 1 : 2;
    		bgMusicID = bgMusicModel.getBgid();
    		bgMusicPath = bgMusicModel.getPath();
    	}
    	imagePath = ugcDataBiz.getUgcDraftInfoImagePath(ugcid);
    	
    	scaleAnimationsOpen = AnimationUtils.loadAnimation(context, R.anim.scale_anim);
    	mHandler = new Handler();
    	
    	ugcDataBiz = new UGCDataBiz(context);
    	// Registers this screen with ExitActivity under its simple name, the same key passed to
    	// removeActivity after sending.
    	ExitActivity.getInstance().addMapActivityInMapActivity(UGCDraftSendActivity.class.getSimpleName(), this);
    }

    /**
     * 初始化内容视图
     */
    public void initView(){
    	// The left back icon returns result code 1 and finishes with a slide-out, matching the
    	// hardware back key outside preview.
    	initActionBarForLeftImageOptionAndTitle(ACTION_BAR_TITLE, R.drawable.back_icon, -1, new OnLeftOptionClickListener() {
			
			@Override
			public void onClick() {
				setResult(1);
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
    	setHeaderLayout(Color.parseColor("#FFFFFF"));
    	setHeaderTitleColor(Color.parseColor("#000000"));
    	
    	ugcImage = (ImageView) findViewById(R.id.ugc_image_content);
    	ugcTitleEditText = (EditText) findViewById(R.id.ugc_title_edit);
    	ugcATFriendIcon = (ImageView) findViewById(R.id.ugc_at_friend_icon);
    	ugcBgLayout = (RelativeLayout) findViewById(R.id.ugc_bg_layout);
    	ugcBgMusicText = (TextView) findViewById(R.id.ugc_bg_music_label);
    	ugcBgDeleteIcon = (ImageView) findViewById(R.id.ugc_bg_delete_icon);
    	ugcOptionIcon = (ImageView) findViewById(R.id.ugc_bg_option_icon);
    	ugcLocationLayout = (RelativeLayout) findViewById(R.id.ugc_location_layout);
    	ugcLocationText = (TextView) findViewById(R.id.ugc_location_label);
    	addUGCTagText = (TextView) findViewById(R.id.add_ugc_tag_text);
    	editUGCTagLayout = (TextView) findViewById(R.id.edit_draft_ugc_tag_tv);
    	ugcSendText = (TextView) findViewById(R.id.ugc_send_text);
    	
    	ugcImage.setOnClickListener(this);
    	ugcATFriendIcon.setOnClickListener(this);
    	ugcBgLayout.setOnClickListener(this);
    	ugcBgDeleteIcon.setOnClickListener(this);
    	ugcLocationLayout.setOnClickListener(this);
    	addUGCTagText.setOnClickListener(this);
    	editUGCTagLayout.setOnClickListener(this);
    	ugcSendText.setOnClickListener(this);
    	
    	initUGCInfo(); //初始化 内容：文字、标签、图片
    	// selectPoiItem is still null here only when the draft had no saved location, so a stored
    	// place is never replaced at start-up.
    	if (selectPoiItem == null) {
    		getPositionInfo();  //默认位置
    	}
    }
    
    /**
     * The draft row being edited; updateIntoDraft writes the current screen state into it before
     * it is saved.
     */
    UGCInfoDraftModel model;
    UGCContentDraftModel bgMusicModel;
    /**
     * Recordings in playback order. Recording i is drawn by child i + 1 of ugcDetailLayout,
     * because child 0 is the base view.
     */
    List<UGCContentDraftModel> recordContentModels;
    UGCDataBiz ugcDataBiz;
    /**
     * 初始化 内容：文字、标签、图片
     */
	public void initUGCInfo() {
		if (model != null) {
			if (!TextUtils.isEmpty(model.getTitle())) {
				ugcTitleEditText.setText(model.getTitle().toString().trim());
			}
			if (!TextUtils.isEmpty(model.getTags())) {
				try {
					if (selectionTag == null) {
						selectionTag = "";
					}
					// Tags are stored as a JSON array. For ["a","b"] the label becomes "a\nb" and
					// selectionTag becomes "a,b". A single tag replaces both values outright.
					JSONArray tagArray = new JSONArray(model.getTags());
					
					String newSelectTag = "";
					for (int i = 0; i < tagArray.length(); i++) {
						if (tagArray.length() > 1) {
							if (i == tagArray.length() - 1) {
								newSelectTag += tagArray.getString(i);
								selectionTag += tagArray.getString(i);
							} else {
								newSelectTag += (tagArray.getString(i) + "\n");
								selectionTag += (tagArray.getString(i) + ",");
							}
						} else {
							newSelectTag = tagArray.getString(i);
							selectionTag = tagArray.getString(i);
						}
					}
					if (!TextUtils.isEmpty(newSelectTag)) {
						editUGCTagLayout.setText(newSelectTag);
						editUGCTagLayout.setVisibility(View.VISIBLE);
						addUGCTagText.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// An empty at-list keeps uids as it was, so updateIntoDraft then clears the stored
			// ids.
			if (!TextUtils.isEmpty(model.getAtids())) {
				uids = model.getAtids();
			}
			// 草稿里保存的位置
			if (!TextUtils.isEmpty(model.getLocation())) {
				selectionLocation = model.getLocation();
				ugcLocationText.setText(selectionLocation);
				// Coordinates are stored as longs scaled by 1E08, so a stored latitude of
				// 3123000000 becomes 31.23. The stored area is kept in the PoiItem direction
				// field, where updateIntoDraft reads it back.
				selectPoiItem = new PoiItem(null, new LatLonPoint(model.getLatitude() / 1E08, model.getLongtitude() / 1E08), selectionLocation, null);
				selectPoiItem.setProvinceName(model.getProvince());
				selectPoiItem.setCityName(model.getCity());
				selectPoiItem.setDirection(model.getArea());
			}
		}
		
		// The decoded bitmap is kept in the field so the full-screen preview can size itself from
		// it.
		if (!TextUtils.isEmpty(imagePath)) {
			bitmap = BitmapFactory.decodeFile(imagePath);
			if (bitmap != null) {
				ugcImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
			}
		}
		
	}
    
    RelativeLayout ugcFullScreenLayout;
    RelativeLayout ugcDetailLayout;
	ImageView ugcImageFullView;
    /**
     * Set to 1 while the full-screen preview is visible and to 0 once it is closed; onKeyDown uses
     * it to decide what back does.
     */
    int ugcsendPreview;
    /**
     * 全屏预览
     */
    @SuppressWarnings("deprecation")
	public void ugcSendPreview(){
    	// The preview views are looked up and sized only on the first call. Later calls only
    	// rebuild the markers and restart playback.
    	if (ugcFullScreenLayout == null) {
			ugcFullScreenLayout = (RelativeLayout) findViewById(R.id.ugc_send_preview_layout);
			ugcDetailLayout = (RelativeLayout) ugcFullScreenLayout.findViewById(R.id.ugc_preview_sound_layout);
			ugcImageFullView = (ImageView) ugcFullScreenLayout.findViewById(R.id.ugc_full_screen_image);
			
			if (bitmap != null) {
				imageWidth = bitmap.getWidth();
				imageHeight = bitmap.getHeight();
				imageShowWidth = screenWidth;
				// The image is scaled to screen width while keeping its aspect ratio. With
				// screenWidth 1080 and an 800x600 bitmap, the height is 1080 * 600 / 800 = 810
				// (integer division).
				imageShowHeight = imageShowWidth * imageHeight / imageWidth;
			} else {
				// Without a draft image, a bundled drawable is decoded and stored in bitmap, so
				// later previews reuse it.
				bitmap = BitmapFactory.decodeResource(res, R.drawable.landscope1);
				imageWidth = bitmap.getWidth();
				imageHeight = bitmap.getHeight();
				imageShowWidth = screenWidth;
				imageShowHeight = imageShowWidth * imageHeight / imageWidth;
			}
			
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ugcImageFullView.getLayoutParams();
			layoutParams.width = imageShowWidth;
			layoutParams.height = imageShowHeight;
			ugcImageFullView.setLayoutParams(layoutParams);
			ugcImageFullView.setImageBitmap(bitmap);
			
			
		}
    	initSoundRecordPosition();  // 初始化声音位置坐标
    	
    	ugcsendPreview = 1;
    	ugcFullScreenLayout.setVisibility(View.VISIBLE);
    	// Tapping anywhere on the preview closes it and stops playback, the same steps the back
    	// key takes.
    	ugcFullScreenLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ugcFullScreenLayout.setVisibility(View.GONE);
				ugcsendPreview = 0;
				stopRecordPlay();
			}
		});
    }

	/**
	 * 初始化 声音位置
	 */
	public void initSoundRecordPosition() {
		// With no recordings, no markers are drawn and nothing is played.
		if (recordContentModels == null || recordContentModels.size() == 0) {
			
		} else {
			// Removes every child except the base view at index 0, so opening the preview again
			// does not stack duplicate markers.
			ugcDetailLayout.removeViews(1, ugcDetailLayout.getChildCount() - 1);
			
			for (int i = 0; i < recordContentModels.size(); i++) {
				UGCContentDraftModel model = recordContentModels.get(i);
				// Points are stored on a 0 to 10000 scale of the base view's size. With a width of
				// 1080 and pointx 5000, the marker's left margin is 540.
				int positionX = (int) (ugcDetailLayout.getChildAt(0).getLayoutParams().width * model.getPointx() / 10000);
				int positionY = (int) (ugcDetailLayout.getChildAt(0).getLayoutParams().height * model.getPointy() / 10000);
				ImageView imageView = new ImageView(context);
				int voiceSize = (int) res.getDimension(R.dimen.ugc_detail_likes_avatar_width);
				RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(voiceSize, voiceSize);
				lParams.leftMargin = positionX;
				lParams.topMargin = positionY;
				// Each marker is aligned to the base view's top-left corner and then offset by the
				// margins computed above.
				lParams.addRule(RelativeLayout.ALIGN_TOP,  ugcDetailLayout.getChildAt(0).getId());
				lParams.addRule(RelativeLayout.ALIGN_LEFT, ugcDetailLayout.getChildAt(0).getId());
				imageView.setImageResource(R.drawable.ugc_voice_position);
				imageView.setLayoutParams(lParams);
				ugcDetailLayout.addView(imageView);
			}
			
			startPlayRecord();
		}
		
	}

	/**
	 * 开始播放声音
	 */
	public void startPlayRecord() {
		if (recordContentModels == null || recordContentModels.size() == 0) {
			
		} else {
			// A fresh player is created on each start; stopRecordPlay releases it and sets the
			// field back to null.
			mediaPlayer = new MediaPlayer();
			// Stays -1 until the first recording has started.
			order = -1;
			try {
				// The first recording is prepared synchronously. Any failure is only logged, which
				// leaves order at -1 for the check further down.
				mediaPlayer.setDataSource(recordContentModels.get(0).getPath());
				mediaPlayer.prepare();
				mediaPlayer.start();
				//设置声音位置动效
				order = 0;
				for (int i = 0; i < ugcDetailLayout.getChildCount(); i++) {
					ugcDetailLayout.getChildAt(i).clearAnimation();
				}
				// order + 1 skips the base view at child 0, so recording 0 animates marker child
				// 1.
				setAnimation(ugcDetailLayout.getChildAt(order + 1)); //动画效果
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Each completion advances order. With 3 recordings, order goes 0, 1, 2, and the third
			// completion makes it 3, which stops playback and clears the animations.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					order += 1;
					
					if (order >= recordContentModels.size()) {
						stopRecordPlay();
						
						for (int i = 0; i < ugcDetailLayout.getChildCount(); i++) {
							ugcDetailLayout.getChildAt(i).clearAnimation();
						}
						
						return;
					}
					
					// The next recording starts after 150 ms through mHandler, so stopRecordPlay
					// can cancel it by clearing the handler's queue.
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							nextRecordPlay();  //切换到下一曲播放
						}
					}, 150);
				}
			});
			if (order == -1) {
				// The first recording could not start, so playback goes on with the next one.
				order = 1;
				mediaPlayer.reset();
				if (order < recordContentModels.size()) {
					nextRecordPlay();
				}
			}
		}
	}
	
	/**
	 * 停止播放声音
	 */
	public void stopRecordPlay(){
		// Drops any pending next-recording post first, so a closed preview does not start playing
		// again.
		mHandler.removeCallbacksAndMessages(null);
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			// The player is released and set to null, so the next preview always builds a new one
			// in startPlayRecord.
			mediaPlayer.release();
			mediaPlayer = null;
		}
		
		for (int i = 0; i < ugcDetailLayout.getChildCount(); i++) {
			ugcDetailLayout.getChildAt(i).clearAnimation();
		}
	}

	/**
	 * //切换到下一曲播放
	 */
	public void nextRecordPlay() {
		// Reuses the one player: it is stopped if playing, reset and given the recording at order.
		// The failures listed below are only logged.
		String nextPath = recordContentModels.get(order).getPath();
		try {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
			mediaPlayer.setDataSource(nextPath);
			mediaPlayer.prepare();
			mediaPlayer.start();
			//设置声音位置动效
			for (int i = 0; i < ugcDetailLayout.getChildCount(); i++) {
				ugcDetailLayout.getChildAt(i).clearAnimation();
			}
			setAnimation(ugcDetailLayout.getChildAt(order + 1));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
	/**
	 * 播放声音位置动效
	 * @param imageView
	 */
	public void setAnimation(View imageView){
		// Because the Animation is shared, callers clear every child's animation before attaching
		// it to a new marker.
		imageView.setAnimation(scaleAnimationsOpen);
		scaleAnimationsOpen.startNow();
	}
    
	/**
	 * 更新草稿箱
	 * @param type
	 */
    public void updateIntoDraft(int type){
    	// A blank title leaves the stored title unchanged rather than clearing it.
    	if (!TextUtils.isEmpty(ugcTitleEditText.getText().toString())) {
    		model.setTitle(ugcTitleEditText.getText().toString());
		}
    	
    	if (!TextUtils.isEmpty(selectionTag)) {
			// The comma list is saved as a JSON array. "a,b" becomes ["a","b"], and no tags become
			// [].
			String[] tags  = selectionTag.split(",");
			Gson tagJson = new Gson();
			model.setTags(tagJson.toJson(tags));
		} else {
			String[] tags = new String[0];
			Gson tagJson = new Gson();
			model.setTags(tagJson.toJson(tags));
		}
    	//配置位置（默认为我的位置）
		if (!TextUtils.isEmpty(selectionLocation)) {
			// selectPoiItem is non-null whenever selectionLocation is non-empty, because every
			// place that sets the text also sets the PoiItem. Coordinates are multiplied by 1E08
			// and truncated to long, the inverse of initUGCInfo.
			model.setLocation(selectionLocation);
			model.setNation("中国");
			model.setProvince(selectPoiItem.getProvinceName());
			model.setCity(selectPoiItem.getCityName());
			model.setArea(selectPoiItem.getDirection());
			model.setLongtitude((long) (selectPoiItem.getLatLonPoint().getLongitude() * 100000000));
			model.setLatitude((long) (selectPoiItem.getLatLonPoint().getLatitude() * 100000000));
		} else {
			// With no location, the text fields become null and both coordinates become -1.
			model.setLocation(null);
			model.setNation(null);
			model.setProvince(null);
			model.setCity(null);
			model.setArea(null);
			model.setLongtitude(-1);
			model.setLatitude(-1);
		}
		
		if (!TextUtils.isEmpty(uids)) {
			model.setAtids(uids);
		} else {
			model.setAtids(null);
		}
		
		// The caller chooses the stored type; the send button passes 2 before starting the upload
		// service.
		model.setType(type);
		List<UGCContentDraftModel> models = new ArrayList<UGCContentDraftModel>();
		
		//如果选择背景音乐
		if (bgMusicType == 1) {
			UGCContentDraftModel bgDraftModel = new UGCContentDraftModel();
			bgDraftModel.setUgcid(model.getUgcid());
			bgDraftModel.setBgType(2);
			bgDraftModel.setBgid(bgMusicID);
			bgDraftModel.setId(-1);
			bgDraftModel.setState(1);
			bgDraftModel.setType(2);
			models.add(bgDraftModel);
		} else if (bgMusicType == 2) {
			UGCContentDraftModel bgDraftModel = new UGCContentDraftModel();
			bgDraftModel.setUgcid(model.getUgcid());
			bgDraftModel.setBgType(1);
			bgDraftModel.setPath(bgMusicPath);
			bgDraftModel.setId(-1);
			bgDraftModel.setState(1);
			bgDraftModel.setType(2);
			models.add(bgDraftModel);
		} else {
			ugcDataBiz.deleteUGCBgMusicDB(model.getUgcid());
		}
		
		// The info row is saved before the content rows; models may be empty when no background
		// music is selected.
		ugcDataBiz.saveUGCInfoDraftDB(model);
		ugcDataBiz.saveDraftDB(models);
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ugc_image_content:
			hideSoftInputView();
			ugcSendPreview(); //全屏预览
			break;
			
		case R.id.ugc_at_friend_icon:
			Intent intent = new Intent(context, UGCATUserActivity.class);
			intent.putExtra("at_user_type", 1);
			// The current @-user ids are passed only when some are set, so the picker can
			// preselect them.
			if (uids != null) {
				intent.putExtra("at_user_uids", uids);
			}
			startActivityForResult(intent, UGC_SEND_AT_USER);
			break;
		case R.id.ugc_bg_layout:
			Intent intentBg = new Intent(context, UGCAddBgMusicActivity.class);
			// The current background choice, including its display name, is handed to the picker
			// so it can show it as selected.
			if (bgMusicType != 0) {
				if (bgMusicType == 1) {
					intentBg.putExtra("ugc_bg_music_type", 1);
					intentBg.putExtra("ugc_bg_music_id", bgMusicID);
					intentBg.putExtra("ugc_bg_music_name", bgMusicName);
				} else {
					intentBg.putExtra("ugc_bg_music_type", 2);
					intentBg.putExtra("ugc_bg_music_path", bgMusicPath);
					intentBg.putExtra("ugc_bg_music_name", bgMusicName);
				}
			} 
			startActivityForResult(intentBg, UGC_ADD_BG_MUSIC);
			break;
		case R.id.ugc_bg_delete_icon:
			// Only the screen state is reset here. The stored background row is removed the next
			// time updateIntoDraft runs.
			bgMusicType = 0;
			ugcBgMusicText.setText("请添加背景音乐");
			ugcBgDeleteIcon.setVisibility(View.GONE);
			ugcOptionIcon.setVisibility(View.VISIBLE);
			break;
		case R.id.ugc_location_layout:
			Intent intentLocation = new Intent(context, UGCAddLocationActivity.class);
			startActivityForResult(intentLocation, UGC_ADD_LOCATION);
			break;
		case R.id.add_ugc_tag_text:
			Intent intentTag = new Intent(context, UGCAddTagActivity.class);
			if (!TextUtils.isEmpty(selectionTag)) {
				intentTag.putExtra("ugc_tag_selection", selectionTag);
			}
			startActivityForResult(intentTag, UGC_ADD_TAG);
			break;
		case R.id.edit_draft_ugc_tag_tv:
			Intent intentTagEdit = new Intent(context, UGCAddTagActivity.class);
			if (!TextUtils.isEmpty(selectionTag)) {
				intentTagEdit.putExtra("ugc_tag_selection", selectionTag);
			}
			startActivityForResult(intentTagEdit, UGC_ADD_TAG);
			break;
		case R.id.ugc_send_text:
			// The draft is saved first, so the service reads the edited content when it loads this
			// ugc id.
			updateIntoDraft(2); //更新到草稿箱
			Intent intentSend = new Intent(context, UGCSendService.class);
			intentSend.putExtra("upload_ugc_id", model.getUgcid());
			startService(intentSend);
			// These screens are removed from ExitActivity using the same simple-name keys under
			// which they were registered.
			ExitActivity.getInstance().removeActivity(UGCDraftSendActivity.class.getSimpleName());
			ExitActivity.getInstance().removeActivity(UserUGCDraftActivity.class.getSimpleName());
			ExitActivity.getInstance().removeActivity(UserSettingActivity.class.getSimpleName());
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case UGC_SEND_AT_USER:
			// Only result code 16 applies a choice. A result with no data clears the @-user ids.
			if (resultCode == 16) {
				if (data != null) {
					uids = data.getStringExtra("at_user_select_uids");
				} else {
					uids = null;
				}
			}
			break;
            		
		case UGC_ADD_BG_MUSIC:
			if (resultCode == 16) {
				// The name is read for either type; an empty name resets the label and icons to
				// the no-music state.
				bgMusicType = data.getIntExtra("ugc_bg_music_type", 0);
				if (bgMusicType == 1) {
					bgMusicID = data.getIntExtra("ugc_bg_music_id", 0);
				} else if (bgMusicType == 2) {
					bgMusicPath = data.getStringExtra("ugc_bg_music_path");
				}
				bgMusicName = data.getStringExtra("ugc_bg_music_name");
				if (!TextUtils.isEmpty(bgMusicName)) {
					ugcBgMusicText.setText(bgMusicName);
					ugcBgDeleteIcon.setVisibility(View.VISIBLE);
					ugcOptionIcon.setVisibility(View.GONE);
				} else {
					ugcBgMusicText.setText("请添加背景音乐");
					ugcBgDeleteIcon.setVisibility(View.GONE);
					ugcOptionIcon.setVisibility(View.VISIBLE);
				}
			}
			break;
            
		case UGC_ADD_TAG:
			if (resultCode == 16) {
				selectionTag = data.getStringExtra("ugc_tag_selection");
				// The comma list is shown one tag per line, so "a,b" is displayed as "a\nb". An
				// empty result brings back the add-tag prompt.
				if (!TextUtils.isEmpty(selectionTag)) {
					editUGCTagLayout.setVisibility(View.VISIBLE);
					addUGCTagText.setVisibility(View.GONE);
					
					String[] tags  = selectionTag.split(",");
					String newSelectTag = "";
					for (int i = 0; i < tags.length; i++) {
						if (tags.length > 1) {
							if (i == tags.length - 1) {
								newSelectTag += tags[i];
							} else {
								newSelectTag += (tags[i] + "\n");
							}
						} else {
							newSelectTag = tags[i];
						}
					}
					editUGCTagLayout.setText(newSelectTag);
				} else {
					editUGCTagLayout.setText("");
					editUGCTagLayout.setVisibility(View.GONE);
					addUGCTagText.setVisibility(View.VISIBLE);
				}
			}
			break;
            
		case UGC_ADD_LOCATION:
			if (resultCode == 16) {
				selectPoiItem = data.getParcelableExtra("ugc_location_selection");
				// A result without a titled PoiItem clears the location, and updateIntoDraft then
				// saves null text with -1 coordinates.
				if (selectPoiItem != null && !TextUtils.isEmpty(selectPoiItem.getTitle())) {
					selectionLocation = selectPoiItem.getTitle();
					ugcLocationText.setText(selectionLocation);
				} else {
					selectionLocation = null;
					ugcLocationText.setText("我的地址：");
				}
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		boolean off = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Back first closes an open preview and stops playback. Only when no preview is open
			// does it leave with result code 1. The key is always consumed.
			if (ugcsendPreview == 1) {
				ugcFullScreenLayout.setVisibility(View.GONE);
				ugcsendPreview = 0;
				stopRecordPlay();
			} else {
				setResult(1);
				finish();
			}
			
			off = true;
        } else {
            off = super.onKeyDown(keyCode, event);
        }
        return off;
	}
	
	
	LocationManagerProxy mLocationProxy;
	AMapLocationListener mLocationListener;

	@Override
	protected void onDestroy() {
		// The proxy and listener kept by getPositionInfo are used here to stop location updates
		// and destroy the proxy when the screen goes away.
		if (mLocationProxy != null) {
			mLocationProxy.removeUpdates(mLocationListener);
			mLocationProxy.destory();
		}
		super.onDestroy();
	}

	 /**
	   * 定位函数
	   */
		public void getPositionInfo(){
			LocationManagerProxy mAMapLocationManager;
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// The proxy and listener are kept in fields so onDestroy can unregister them.
			mLocationProxy = mAMapLocationManager;
			mAMapLocationManager.requestLocationData(
					"lbs", -1, 2000, mLocationListener = new AMapLocationListener() {

						@Override
						public void onStatusChanged(String provider, int status, Bundle extras) {
						}

						@Override
						public void onProviderEnabled(String provider) {
						}

						@Override
						public void onProviderDisabled(String provider) {
						}

						@Override
						public void onLocationChanged(Location location) {
						}

						@Override
						public void onLocationChanged(AMapLocation arg0) {
							// A fix is used only when it carries an error object whose code is 0.
							// The location text becomes "province|city|district", and the district
							// is kept in the PoiItem direction field, which updateIntoDraft saves
							// as the area. A fix that arrives later replaces whatever location is
							// selected at that moment.
							if (arg0 != null && arg0.getAMapException() != null && arg0.getAMapException().getErrorCode() == 0) {
								LatLonPoint latLonPoint = new LatLonPoint(arg0.getLatitude(), arg0.getLongitude());
								selectionLocation=arg0.getProvince()+"|"+arg0.getCity()+"|"+arg0.getDistrict();
								ugcLocationText.setText(selectionLocation);
								selectPoiItem = new PoiItem(arg0.getPoiId(), latLonPoint, selectionLocation, arg0.getStreet());
								selectPoiItem.setProvinceName(arg0.getProvince());
								selectPoiItem.setCityName(arg0.getCity());
								selectPoiItem.setDirection(arg0.getDistrict());
							}
						}
					});

		}
	



}
