/*
 * Builds a post from an image path and a list of sound recordings passed in the launching intent.
 * It gathers optional at-user ids, background music, tags and a location from child screens
 * through onActivityResult, then writes everything as draft rows through UGCDataBiz. Tapping the
 * image opens a full-screen preview that places a marker for each recording at its stored
 * coordinates and plays the recordings in sequence, animating the current marker. The field order
 * is shared by startPlayRecord, its completion listener and nextRecordPlay. Sending saves a type 2
 * draft and passes its id to UGCSendService; the cancel dialog can save a type 1 draft instead. A
 * location request started from initView can fill the location, and onDestroy removes it.
 */
package cn.selretra.soundshowbar.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.biz.UGCDataBiz;
import cn.selretra.soundshowbar.db.model.UGCContentDraftModel;
import cn.selretra.soundshowbar.db.model.UGCInfoDraftModel;
import cn.selretra.soundshowbar.interfaces.OnLeftOptionClickListener;
import cn.selretra.soundshowbar.interfaces.OnRightOptionClickListener;
import cn.selretra.soundshowbar.service.UGCSendService;
import cn.selretra.soundshowbar.support.SoundRecordModel;
import cn.selretra.soundshowbar.utils.BitmapUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 发布新的UGC内容
 */
@SuppressLint("InflateParams")
public class UGCSendActivity extends BaseActivity implements View.OnClickListener {

    public final static String TAG = "UGCSendActivity";
    public final static String ACTION_BAR_TITLE = "发布";

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. Each child
     * screen reports a choice with result code 16; any other result code leaves the stored values
     * unchanged.
     */
    public final static int UGC_SEND_AT_USER = 1;//@
    public final static int UGC_ADD_BG_MUSIC = 2;//背景音乐
    public final static int UGC_ADD_TAG = 3;   //标签
    public final static int UGC_ADD_LOCATION = 4;//位置

    /**
     * Set to 1 while the full-screen preview is visible and 0 otherwise; onKeyDown reads it to
     * decide whether Back closes the preview or the whole screen.
     */
    int ugcsendPreview;//全屏预览
    String selectionTag;//选择的标签
    String selectionLocation;//位置
    /**
     * 0 means no background music: the delete icon sets it back to 0, and saveIntoDraft then
     * writes no background row.
     */
    int bgMusicType;//1按ID，2按路径
    int bgMusicID;
    String bgMusicPath;
    String bgMusicName;//音乐名字
    /**
     * Index into soundRecordModels of the recording now playing. Its marker is child order + 1 of
     * ugcDetailLayout, because child 0 is the picture area.
     */
    int order = 0;

    /**
     * Returned by the at-user screen and handed back to it unchanged, so that screen can show the
     * earlier selection.
     */
    String uids;
    String imagePath;
    ArrayList<SoundRecordModel> soundRecordModels;

    Resources res;
    Handler mHandler;
    Context context;
    MediaPlayer mediaPlayer;
    UGCDataBiz ugcDataBiz;
    Bitmap bitmap;
    Animation scaleAnimationsOpen;
    /**
     * Set either by the location screen or by the location listener, whichever reports last;
     * saveIntoDraft reads province, city, direction and coordinates from it.
     */
    PoiItem selectPoiItem;//选择定位
    RelativeLayout ugcFullScreenLayout;//图片全屏预览
    ImageView ugcImage; //配图
    /**
     * Pixel size of the decoded image, stored in the image draft row. imageShowWidth and
     * imageShowHeight are the preview size, scaled to the screen width.
     */
    int imageWidth;
    int imageHeight;
    int imageShowWidth;
    int imageShowHeight;
    ImageView ugcImageFullView;//全屏预览的图片
    RelativeLayout ugcDetailLayout;
    TextView add;
    TextView edit;
    TextView send;
    ImageView ugcATFriend;//@图标
    RelativeLayout ugcBgLayout;//背景音乐布局
    ImageView ugcBgDeleteIcon;//删除背景音乐
    TextView ugcBgMusicLabel;//背景音乐标签
    ImageView ugcOptionUp;//选择背景加号
    private InputMethodManager manager; // 输入法管理
    EditText ugcTitleEdit;//发布内容配文


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ugc_send);

        initData();
        initView();
    }

    /**
     * A missing recordings extra leaves an empty list, so later code only has to test the size.
     * The activity is registered with ExitActivity under the name that the send and cancel paths
     * later remove.
     */
    public void initData() {

        context = this;
        res = getResources();
        ExitActivity.getInstance().addMapActivityInMapActivity("UGCSendActivity", this);

        imagePath = getIntent().getStringExtra("imagePath");
        if (getIntent().hasExtra("ugc_sound_records"))
            soundRecordModels = (ArrayList<SoundRecordModel>) getIntent().getSerializableExtra("ugc_sound_records");
        if (soundRecordModels == null) {
            soundRecordModels = new ArrayList<SoundRecordModel>();
        }
        // Sorts by getOrder ascending, so playback, marker child indices and draft rows all follow
        // the recording sequence. For example, orders 3,1,2 become 1,2,3. Collections.sort is
        // stable, so equal orders keep their incoming order.
        Collections.sort(soundRecordModels, new Comparator<SoundRecordModel>() {

            @Override
            public int compare(SoundRecordModel lhs, SoundRecordModel rhs) {
                // A three-way comparison rather than a subtraction, so large order values cannot
                // overflow the result.
                return lhs.getOrder() < rhs.getOrder() ? -1 : (lhs.getOrder() > rhs.getOrder() ? 1 : 0);
            }
        });
        scaleAnimationsOpen = AnimationUtils.loadAnimation(context, R.anim.scale_anim);
        mHandler = new Handler();
        ugcDataBiz = new UGCDataBiz(context);
        ExitActivity.getInstance().addMapActivityInMapActivity("UGCSendActivity", this);
    }

    public void initView() {

        // The left back icon finishes with result 1 without saving anything. The right text option
        // opens the cancel dialog, which offers save, discard or return.
        initActionBarForLeftImageRightTextOptionAndTitle(ACTION_BAR_TITLE,
                R.drawable.back_icon,
                -1,
                "取消",
                -1, new OnLeftOptionClickListener() {

                    @Override
                    public void onClick() {

                        UGCSendActivity.this.setResult(1);
                        finish();
                    }
                }, new OnRightOptionClickListener() {

                    @Override
                    public void onClick() {

                        cancelUGCSend();
                    }
                });
        setHeaderLayout(Color.parseColor("#FFFFFF"));
        setHeaderTitleColor(Color.parseColor("#000000"));

        ugcImage = (ImageView) findViewById(R.id.ugc_image_content);
        ugcTitleEdit = (EditText) findViewById(R.id.ugc_title_edit);
        ugcATFriend = (ImageView) findViewById(R.id.ugc_at_friend_icon);
        ugcBgLayout = (RelativeLayout) findViewById(R.id.ugc_bg_layout);
        ugcBgMusicLabel = (TextView) findViewById(R.id.ugc_bg_music_label);
        ugcBgDeleteIcon = (ImageView) findViewById(R.id.ugc_bg_delete_icon);
        ugcOptionUp = (ImageView) findViewById(R.id.ugc_bg_option_icon);
        ugcLocationLayout = (RelativeLayout) findViewById(R.id.ugc_location_layout);
        ugcLocation = (TextView) findViewById(R.id.ugc_location_label);
        add = (TextView) findViewById(R.id.add_ugc_tag_text);
        edit = (TextView) findViewById(R.id.edit_send_ugc_tag_tv);
        send = (TextView) findViewById(R.id.ugc_send_text);
        ugcImage.setOnClickListener(this);
        ugcATFriend.setOnClickListener(this);
        ugcBgLayout.setOnClickListener(this);
        ugcBgDeleteIcon.setOnClickListener(this);
        ugcLocationLayout.setOnClickListener(this);
        add.setOnClickListener(this);
        edit.setOnClickListener(this);
        send.setOnClickListener(this);
        // Decoding sets the pixel size used by the draft and the preview. If decodeFile returns
        // null, imageWidth and imageHeight stay 0 and nothing is shown. If it throws an Exception,
        // BitmapUtils.getBitmapFromLocal is tried instead.
        if (!TextUtils.isEmpty(imagePath)) {
            try {
                bitmap = BitmapFactory.decodeFile(imagePath);
                if (bitmap != null) {
                    imageWidth = bitmap.getWidth();
                    imageHeight = bitmap.getHeight();
                    ugcImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                ugcImage.setImageBitmap(BitmapUtils.getBitmapFromLocal(imagePath));
            }
        }
        // Starts the location request here, so the location label may be filled before the user
        // opens the location screen.
        getPositionInfo();
    }

    /**
     * 预览ugc内容
     */
    public void ugcSendPreview() {

        if (ugcFullScreenLayout == null) {
            ugcFullScreenLayout = (RelativeLayout) findViewById(R.id.ugc_send_preview_layout);
            ugcDetailLayout = (RelativeLayout) ugcFullScreenLayout.findViewById(R.id.ugc_preview_sound_layout);
            ugcImageFullView = (ImageView) ugcFullScreenLayout.findViewById(R.id.ugc_full_screen_image);

            // The views are sized only on the first preview.
            if (bitmap != null) {
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight();
                imageShowWidth = screenWidth;
                // Scales the preview to the full screen width while keeping the aspect ratio. For
                // example, screenWidth 1080 and a 2000x1500 image give 1080 * 1500 / 2000 = 810.
                // Multiplying before dividing keeps the integer result exact to the pixel.
                imageShowHeight = imageShowWidth * imageHeight / imageWidth;
            } else {
                // When no image could be decoded, a bundled drawable is shown instead. Its size
                // also overwrites imageWidth and imageHeight, which saveIntoDraft later stores.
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
        // Markers are rebuilt and playback restarts every time the preview opens, not only on the
        // first time.
        initSoundRecordPosition();
        ugcsendPreview = 1;
        ugcFullScreenLayout.setVisibility(View.VISIBLE);
        // Tapping anywhere on the overlay closes it and stops playback, matching the Back handling
        // in onKeyDown.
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
     * 根据记录的音频的坐标初始化
     */
    public void initSoundRecordPosition() {

        // With no recordings, the method adds no markers and starts no playback.
        if (soundRecordModels == null || soundRecordModels.size() == 0) {
            return;
        }
        // Keeps child 0, the picture area whose layout params define the coordinate space, and
        // removes the markers from any earlier preview so they are not duplicated. With only one
        // child, the count is 0 and nothing is removed.
        ugcDetailLayout.removeViews(1, ugcDetailLayout.getChildCount() - 1);
        for (int i = 0; i < soundRecordModels.size(); i++) {
            SoundRecordModel model = soundRecordModels.get(i);
            // Points are stored in units of 1/10000 of the picture's width and height. For
            // example, width 1080 and pointX 2500 give 1080 * 2500 / 10000 = 270 px. This reads
            // the layout params, so child 0 needs explicit pixel sizes there.
            int positionX = ugcDetailLayout.getChildAt(0).getLayoutParams().width
                    * model.getPointX() / 10000;
            int positionY = ugcDetailLayout.getChildAt(0).getLayoutParams().height
                    * model.getPointY() / 10000;

            ImageView imageView = new ImageView(context);
            int voiceSize = (int) res.getDimension(R.dimen.ugc_detail_likes_avatar_width);
            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(voiceSize, voiceSize);
            lParams.leftMargin = positionX;
            lParams.topMargin = positionY;
            // Aligning to the picture's top and left edges makes the margins measure from its
            // top-left corner.
            lParams.addRule(RelativeLayout.ALIGN_TOP, ugcDetailLayout.getChildAt(0).getId());
            lParams.addRule(RelativeLayout.ALIGN_LEFT, ugcDetailLayout.getChildAt(0).getId());
            imageView.setImageResource(R.drawable.ugc_voice_position);
            imageView.setLayoutParams(lParams);
            // Markers are appended in list order, so recording i becomes child i + 1, which is the
            // index that startPlayRecord and nextRecordPlay animate.
            ugcDetailLayout.addView(imageView);
        }
        startPlayRecord();
    }

    /**
     * 开始播放录音并设置动画
     */
    public void startPlayRecord() {

        if (soundRecordModels == null || soundRecordModels.size() == 0) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        // Stays -1 until the first recording has started.
        order = -1;
        try {
            mediaPlayer.setDataSource(soundRecordModels.get(0).getSavePath());
            mediaPlayer.prepare();
            mediaPlayer.start();
            // order becomes 0 only after start succeeds. An exception from setDataSource, prepare
            // or start leaves it at -1, and the check below then takes over.
            order = 0;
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
        }
        // The listener is attached even when the first start failed, because nextRecordPlay reuses
        // this same player for every later recording.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {

                // Each completion advances to the next index. For example, with 3 recordings,
                // after the third ends order is 3 >= 3 and playback stops. Otherwise the next
                // recording starts 150 ms later through mHandler, where stopRecordPlay can cancel
                // it.
                order++;
                if (order >= soundRecordModels.size()) {
                    stopRecordPlay();
                    for (int i = 0; i < ugcDetailLayout.getChildCount(); i++) {
                        ugcDetailLayout.getChildAt(i).clearAnimation();
                    }
                    return;
                }
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        nextRecordPlay();
                    }
                }, 150);
            }
        });
        if (order == -1) {
            // The first recording could not start, so playback goes on with the next one.
            order = 1;
            // reset returns the player to idle so nextRecordPlay can set a new source. With a
            // single recording whose start failed, order 1 is not below size 1, so nothing plays.
            mediaPlayer.reset();
            if (order < soundRecordModels.size()) {
                nextRecordPlay();
            }
        }
    }

    /**
     * 停止播放
     */
    public void stopRecordPlay() {

        // Any pending next-recording task is dropped, and the player is released whether or not
        // it is playing.
        mHandler.removeCallbacksAndMessages(null);
        // Releasing and nulling the player lets stopRecordPlay run again from Back, an overlay tap
        // or the final completion without touching a released player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Needs ugcDetailLayout, which exists once the preview has been opened. Every caller here
        // runs only after that.
        for (int i = 0; i < ugcDetailLayout.getChildCount(); i++) {
            ugcDetailLayout.getChildAt(i).clearAnimation();
        }
    }

    /**
     * 下一个录音播放
     */
    public void nextRecordPlay() {

        // Callers keep order in range: the completion listener checks it against the size, and
        // startPlayRecord checks it before calling.
        String nextPath = soundRecordModels.get(order).getSavePath();
        try {
            // reset is allowed from any player state, so setDataSource always starts from idle. If
            // prepare or start fails here, the error is only logged and no completion follows, so
            // the sequence ends at that recording.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(nextPath);
            mediaPlayer.prepare();
            mediaPlayer.start();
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
     * 开始动画
     */
    public void setAnimation(View imageView) {

        // One shared Animation instance moves to the new marker, and startNow restarts it; callers
        // clear every child's animation first.
        imageView.setAnimation(scaleAnimationsOpen);
        scaleAnimationsOpen.startNow();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            //预览
            case R.id.ugc_image_content:
                hideSoftInputView();
                ugcSendPreview();
                break;

            case R.id.ugc_at_friend_icon:
                Intent intent = new Intent(context, UGCATUserActivity.class);
                // Any earlier selection is passed back so the at-user screen can show it.
                intent.putExtra("at_user_type", 1);
                if (uids != null) {
                    intent.putExtra("at_user_uids", uids);
                }
                startActivityForResult(intent, UGC_SEND_AT_USER);
                break;

            case R.id.ugc_bg_layout:
                Intent bg_mIntent = new Intent(context, UGCAddBgMusicActivity.class);
                // The previous music choice is passed back. With type 0, no music extras are
                // added.
                if (bgMusicType != 0) {
                    if (bgMusicType == 1) {
                        bg_mIntent.putExtra("ugc_bg_music_type", 1);
                        bg_mIntent.putExtra("ugc_bg_music_id", bgMusicID);
                        bg_mIntent.putExtra("ugc_bg_music_name", bgMusicName);
                    } else {
                        bg_mIntent.putExtra("ugc_bg_music_type", 2);
                        bg_mIntent.putExtra("ugc_bg_music_path", bgMusicPath);
                        bg_mIntent.putExtra("ugc_bg_music_name", bgMusicName);
                    }
                }
                startActivityForResult(bg_mIntent, UGC_ADD_BG_MUSIC);
                break;

            case R.id.ugc_bg_delete_icon:
                // Only the type and the label are reset. bgMusicID, bgMusicPath and bgMusicName
                // keep their values, but saveIntoDraft and the music-screen launch both ignore
                // them while the type is 0.
                bgMusicType = 0;
                ugcBgMusicLabel.setText("请添加背景音乐");
                ugcBgDeleteIcon.setVisibility(View.GONE);
                ugcOptionUp.setVisibility(View.VISIBLE);
                break;

            case R.id.ugc_location_layout:
                Intent location = new Intent(context, UGCAddLocationActivity.class);
                startActivityForResult(location, UGC_ADD_LOCATION);
                break;

            case R.id.add_ugc_tag_text:
                Intent tag = new Intent(context, UGCAddTagActivity.class);
                if (!TextUtils.isEmpty(selectionTag)) {
                    tag.putExtra("ugc_tag_selection", selectionTag);
                }
                startActivityForResult(tag, UGC_ADD_TAG);
                break;

            case R.id.ugc_send_text:
                // Saves a type 2 draft and hands its id to UGCSendService. It then removes the
                // three capture screens from ExitActivity under the names they were registered
                // with.
                long curMinId = saveIntoDraft(2);
                Intent ugcIntent = new Intent(context, UGCSendService.class);
                ugcIntent.putExtra("upload_ugc_id", curMinId);
                startService(ugcIntent);
                ExitActivity.getInstance().removeActivity("UGCSendActivity");
                ExitActivity.getInstance().removeActivity("UGCSoundRecordActivity");
                ExitActivity.getInstance().removeActivity("UGCTakePhotoActivity");
                break;

            case R.id.edit_send_ugc_tag_tv:
                Intent editTag = new Intent(context, UGCAddTagActivity.class);
                if (!TextUtils.isEmpty(selectionTag)) {
                    editTag.putExtra("ugc_tag_selection", selectionTag);
                }
                startActivityForResult(editTag, UGC_ADD_TAG);
                break;

            default:
                break;
        }
    }

    /**
     * 取消发布
     */
    protected void cancelUGCSend() {


        // Inflated without a parent view, which is why the class suppresses the InflateParams lint
        // warning.
        View cancel_ugc_send_view = LayoutInflater.from(context).inflate(R.layout.dialog_list_option_layout, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // Shown before setContentView, because AlertDialog installs its own layout when first
        // shown, and that layout would replace a view set earlier.
        alertDialog.show();
        TextView dialog_option_1 = (TextView) cancel_ugc_send_view.findViewById(R.id.btn_dialog_option1);
        TextView dialog_option_2 = (TextView) cancel_ugc_send_view.findViewById(R.id.btn_dialog_option2);
        TextView dialog_option_3 = (TextView) cancel_ugc_send_view.findViewById(R.id.btn_dialog_option3);

        dialog_option_1.setText("存入草稿箱");
        dialog_option_2.setText("放弃发布");
        dialog_option_3.setText("返回");

        alertDialog.setCanceledOnTouchOutside(false);
        //获取窗口信息，获取屏幕信息
        alertDialog.setContentView(cancel_ugc_send_view);
        WindowManager windowManager = getWindowManager();
        @SuppressWarnings("deprecation")
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        Point outSize = new Point();
        display.getSize(outSize);
        // Full display width in pixels, combined with bottom gravity, lays the option list across
        // the bottom of the screen.
        lp.width = outSize.x;
        alertDialog.getWindow().setAttributes(lp);
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);


        dialog_option_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Option 1 saves a type 1 draft and then removes the screens. Option 2 removes
                // them without saving. Option 3 only dismisses the dialog.
                saveIntoDraft(1);
                ExitActivity.getInstance().removeActivity("UGCSendActivity");
                ExitActivity.getInstance().removeActivity("UGCSoundRecordActivity");
                ExitActivity.getInstance().removeActivity("UGCTakePhotoActivity");
            }
        });

        dialog_option_2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                alertDialog.dismiss();
                ExitActivity.getInstance().removeActivity("UGCSendActivity");
                ExitActivity.getInstance().removeActivity("UGCSoundRecordActivity");
                ExitActivity.getInstance().removeActivity("UGCTakePhotoActivity");
            }
        });
        dialog_option_3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * 存入草稿箱
     */
    public long saveIntoDraft(int type) {

        // Draft ids are negative and descending: a new draft takes one below the smallest stored
        // id, so a smallest id of -3 gives -4. The returned id is what UGCSendService receives.
        long curMinId = ugcDataBiz.getMinDraftID() - 1;

        UGCInfoDraftModel model = new UGCInfoDraftModel();
        model.setUgcid(curMinId);
        if (!TextUtils.isEmpty(ugcTitleEdit.getText().toString())) {
            model.setTitle(ugcTitleEdit.getText().toString());
        }
        if (!TextUtils.isEmpty(selectionTag)) {
            // Tags are stored as a JSON array of the comma-separated selection. For example, "a,b"
            // becomes ["a","b"], and no selection stores [].
            String[] strings = selectionTag.split(",");
            Gson gson = new Gson();
            model.setTags(gson.toJson(strings));
        } else {
            String[] strings = new String[0];
            Gson gson = new Gson();
            model.setTags(gson.toJson(strings));
        }
        // Location fields are written only when there is both a location title other than the
        // literal "null" and a PoiItem. The nation is a fixed value.
        if ((!TextUtils.isEmpty(selectionLocation) && !"null".equals(selectionLocation)) && selectPoiItem != null) {

            model.setLocation(selectionLocation);
            String country = "中国";
            model.setNation(country);
            model.setProvince(selectPoiItem.getProvinceName());
            model.setCity(selectPoiItem.getCityName());
            // The location listener fills direction with the district, so area receives the
            // district here.
            model.setArea(selectPoiItem.getDirection());//区域
            // Degrees are scaled by 10^8 in double arithmetic and truncated toward zero. For
            // example, 116.397128 gives about 11639712800.
            model.setLongtitude((long) (selectPoiItem.getLatLonPoint().getLongitude() * (1
                    * 100000000)));
            model.setLatitude((long) (selectPoiItem.getLatLonPoint().getLatitude() * (1 * 100000000)));
        }
        if (!TextUtils.isEmpty(uids)) {
            model.setAtids(uids);
        }
        // 1为存入草稿箱，2为发送
        model.setType(type);

        // One image row is always added, followed by an optional background row and one row per
        // recording, all linked by curMinId.
        List<UGCContentDraftModel> models = new ArrayList<UGCContentDraftModel>();
        //图片
        UGCContentDraftModel imageDraftModel = new UGCContentDraftModel();
        imageDraftModel.setUgcid(curMinId);
        imageDraftModel.setPath(imagePath);
        imageDraftModel.setWidth(imageWidth);
        imageDraftModel.setHeight(imageHeight);
        imageDraftModel.setType(1);   //类型; 1为图片，2为背景音乐，3为录音
        imageDraftModel.setState(1);
        models.add(imageDraftModel);
        //背景音乐
        if (bgMusicType == 1) {
            UGCContentDraftModel bgDraftModel = new UGCContentDraftModel();
            bgDraftModel.setUgcid(curMinId);
            // The ID choice (bgMusicType 1) is stored as bgType 2 with bgid; the path choice is
            // stored as bgType 1 with path.
            bgDraftModel.setBgType(2);
            bgDraftModel.setBgid(bgMusicID);
            bgDraftModel.setId(-1);
            bgDraftModel.setState(1);
            bgDraftModel.setType(2);
            models.add(bgDraftModel);
        } else if (bgMusicType == 2) {
            UGCContentDraftModel bgDraftModel = new UGCContentDraftModel();
            bgDraftModel.setUgcid(curMinId);
            bgDraftModel.setBgType(1);
            bgDraftModel.setPath(bgMusicPath);
            bgDraftModel.setId(-1);
            bgDraftModel.setState(1);
            bgDraftModel.setType(2);
            models.add(bgDraftModel);
        }
        //音频
        if (soundRecordModels != null && soundRecordModels.size() > 0) {
            // cid is decremented before use, so three recordings get ids -1, -2 and -3.
            int cid = 0;
            for (SoundRecordModel soundRecordModel : soundRecordModels) {
                UGCContentDraftModel draftModel = new UGCContentDraftModel();
                draftModel.setDuration(soundRecordModel.getDuration());
                draftModel.setPath(soundRecordModel.getSavePath());
                draftModel.setUgcid(curMinId);
                cid--;
                draftModel.setId(cid);
                draftModel.setPointx(soundRecordModel.getPointX());
                draftModel.setPointy(soundRecordModel.getPointY());
                // Sequence keeps each recording's own order value rather than its list index.
                draftModel.setSequence(soundRecordModel.getOrder());
                draftModel.setType(3);//类型; 3为录音
                draftModel.setState(1);
                models.add(draftModel);
            }
        }
        // The info row is saved before its content rows.
        ugcDataBiz.saveUGCInfoDraftDB(model);
        ugcDataBiz.saveDraftDB(models);
        return curMinId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case UGC_SEND_AT_USER:
                // Result code 16 marks a confirmed choice; a confirmed result without data clears
                // the selection.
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
                    // A missing type extra reads as 0, meaning no music. Whether the name is empty
                    // decides between the label and the placeholder.
                    bgMusicType = data.getIntExtra("ugc_bg_music_type", 0);
                    if (bgMusicType == 1) {
                        bgMusicID = data.getIntExtra("ugc_bg_music_id", 0);
                    } else if (bgMusicType == 2) {
                        bgMusicPath = data.getStringExtra("ugc_bg_music_path");
                    }
                    bgMusicName = data.getStringExtra("ugc_bg_music_name");
                    if (!TextUtils.isEmpty(bgMusicName)) {
                        ugcBgMusicLabel.setText(bgMusicName);
                        ugcBgDeleteIcon.setVisibility(View.VISIBLE);
                        ugcOptionUp.setVisibility(View.GONE);
                    } else {
                        ugcBgMusicLabel.setText("请添加背景音乐");
                        ugcBgDeleteIcon.setVisibility(View.GONE);
                        ugcOptionUp.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case UGC_ADD_TAG:
                if (resultCode == 16) {
                    // Each comma-separated tag is shown on its own line. For example, "a,b,c"
                    // becomes "a\nb\nc" and a single "a" stays "a". An empty selection switches
                    // back to the add button.
                    selectionTag = data.getStringExtra("ugc_tag_selection");
                    if (!TextUtils.isEmpty(selectionTag)) {
                        edit.setVisibility(View.VISIBLE);
                        add.setVisibility(View.GONE);
                        String[] labels = selectionTag.split(",");
                        String newSelectTag = "";
                        for (int i = 0; i < labels.length; i++) {
                            if (labels.length > 1) {
                                if (i == labels.length - 1) {
                                    newSelectTag += labels[i];
                                } else {
                                    newSelectTag += (labels[i] + "\n");
                                }
                            } else {
                                newSelectTag = labels[i];
                            }
                        }
                        edit.setText(newSelectTag);
                    } else {
                        edit.setText("");
                        edit.setVisibility(View.GONE);
                        add.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case UGC_ADD_LOCATION:
                if (resultCode == 16) {
                    // A null or untitled item clears selectionLocation and resets the label.
                    // selectPoiItem still takes the returned value, but saveIntoDraft writes no
                    // location without a title.
                    selectPoiItem = (PoiItem) data.getParcelableExtra("ugc_location_selection");
                    if (selectPoiItem != null && !TextUtils.isEmpty(selectPoiItem.getTitle())) {
                        selectionLocation = selectPoiItem.getTitle();
                        ugcLocation.setText(selectionLocation);
                    } else {
                        selectionLocation = null;
                        ugcLocation.setText("我的地址：");
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Any touch-down that no child view consumes hides the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            hideSoftInputView();
        return super.onTouchEvent(event);
    }

    @Override
    public void hideSoftInputView() {

        if (manager == null)
            manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Skipped when the window's soft input mode is exactly SOFT_INPUT_STATE_HIDDEN. A focused
        // view is needed to supply the window token.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first closes an open preview. Otherwise it finishes with result 1, like the left
        // icon. Other keys return false without calling super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ugcsendPreview == 1) {
                ugcFullScreenLayout.setVisibility(View.GONE);
                ugcsendPreview = 0;
                stopRecordPlay();
            } else {
                setResult(1);
                finish();
            }
            return true;
        }
        return false;
    }


    /**
     * Both are kept so onDestroy can unregister the listener and destroy the proxy.
     */
    LocationManagerProxy mLocationProxy;
    AMapLocationListener mLocationListener;

    @Override
    protected void onDestroy() {
        // The proxy is still null if getPositionInfo never ran.
        if (mLocationProxy != null) {
            mLocationProxy.removeUpdates(mLocationListener);
            mLocationProxy.destory();
        }
        super.onDestroy();
    }

    /**
     * 添加位置
     */
    TextView ugcLocation;
    RelativeLayout ugcLocationLayout;

    @SuppressWarnings("deprecation")
    public void getPositionInfo() {


        mLocationProxy = LocationManagerProxy.getInstance(this);
        // The listener is stored in mLocationListener as it is created, so onDestroy can pass the
        // same instance to removeUpdates.
        mLocationProxy.requestLocationData("lbs", -1, 2000, mLocationListener = new AMapLocationListener() {

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {


            }

            @Override
            public void onProviderEnabled(String provider) {


            }

            @Override
            public void onProviderDisabled(String provider) {


            }

            // The platform Location callback does nothing; results are handled by the AMapLocation
            // overload below.
            @Override
            public void onLocationChanged(Location location) {


            }

            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {


                // A result is accepted only when its exception object exists and reports error
                // code 0. Without a POI name, the previous selectionLocation is kept.
                if (aMapLocation != null && aMapLocation.getAMapException() != null && aMapLocation.getAMapException().getErrorCode() == 0) {
                    LatLonPoint latLonPoint = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    if (aMapLocation.getPoiName() != null) {
                        selectionLocation = aMapLocation.getPoiName();
                    }

                    // The label shows province, city and district joined by "|" rather than the
                    // POI title.
                    ugcLocation.setText(aMapLocation.getProvince() + "|" + aMapLocation.getCity() + "|" + aMapLocation.getDistrict());

                    // The PoiItem uses the street as its snippet. Province, city and district are
                    // copied onto it so saveIntoDraft can read them, with the district stored as
                    // direction.
                    selectPoiItem = new PoiItem(aMapLocation.getPoiId(), latLonPoint, selectionLocation, aMapLocation.getStreet());
                    selectPoiItem.setProvinceName(aMapLocation.getProvince());
                    selectPoiItem.setCityName(aMapLocation.getCity());
                    selectPoiItem.setDirection(aMapLocation.getDistrict());
                }
            }
        });
    }


}
