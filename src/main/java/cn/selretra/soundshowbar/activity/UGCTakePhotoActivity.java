/*
 * Runs a two-step photo screen: a camera preview step that captures a 4:3 picture or loads one
 * picked from the album, then an edit step that shows the picture, applies a chosen filter, and
 * crops a band of it to save. ugcType switches between the steps. takePictureFinish moves from
 * capture to edit and takePictureAgain moves back; both swap layout visibility, and the camera is
 * released on the way to edit and reopened on the way back. Camera work runs through the
 * SurfaceHolder, shutter and JPEG callbacks. onPictureTaken rotates the image by the last
 * orientation quadrant and posts it to InComingHandler on the main thread. Filters run in an
 * AsyncTask on takeSrcPicture and report back through the same handler, which stores filterBitmap
 * and redraws; the crop is saved to a file whose path goes to UGCSoundRecordActivity.
 */
package cn.selretra.soundshowbar.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.gpfilter.BlackWhiteFilter;
import cn.selretra.soundshowbar.gpfilter.ColorQuantizeFilter;
import cn.selretra.soundshowbar.gpfilter.EdgeFilter;
import cn.selretra.soundshowbar.gpfilter.HslModifyFilter;
import cn.selretra.soundshowbar.gpfilter.IImageFilter;
import cn.selretra.soundshowbar.gpfilter.Image;
import cn.selretra.soundshowbar.gpfilter.MistFilter;
import cn.selretra.soundshowbar.gpfilter.NoiseFilter;
import cn.selretra.soundshowbar.gpfilter.PaintBorderFilter;
import cn.selretra.soundshowbar.gpfilter.RadialDistortionFilter;
import cn.selretra.soundshowbar.gpfilter.RainBowFilter;
import cn.selretra.soundshowbar.gpfilter.VideoFilter;
import cn.selretra.soundshowbar.gpfilter.VideoFilter.VIDEO_TYPE;
import cn.selretra.soundshowbar.gpfilter.YCBCrLinearFilter;
import cn.selretra.soundshowbar.utils.FileUtils;
import cn.selretra.soundshowbar.utils.ToastUtils;
import cn.selretra.soundshowbar.utils.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera, bitmaps and step state are fields shared by all callbacks. The activity itself is the
 * click listener, surface callback, shutter callback and JPEG callback, so
 * camera.takePicture(this, null, this) routes back into onShutter and onPictureTaken.
 */
@SuppressLint("InflateParams")
public class UGCTakePhotoActivity extends BaseActivity implements
        OnClickListener, SurfaceHolder.Callback, PictureCallback,
        ShutterCallback {

    public static final String TAG = "UGCTakePhotoActivity";
    
    // 图片分割的步骤
    public static final int UGC_TAKE_PICTURE_STEP = 1;
    public static final int UGC_PICTURE_OPTION_STEP = 2;

    /**
     * Tells takePictureFinish where a bitmap came from; TAKE_PICTURE_ALBUM is also the request
     * code used for the album picker.
     */
    public static final int TAKE_PICTURE_CAMERA = 1;
    public static final int TAKE_PICTURE_ALBUM = 2;

    /**
     * Message codes for InComingHandler: one for a captured bitmap from onPictureTaken, one for a
     * filtered bitmap from ImageFilterTask.
     */
    public static final int HANDLER_TAKE_PICTURE_FINISH = 16;
    public static final int HANDLER_FILTER_PICTURE_FINISH = 17;

    // 主要结构控件
    RelativeLayout ugcTakePictureLayout;
    RelativeLayout ugcPictureOptionLayout;

    // 拍摄图片的布局
    RelativeLayout ugcTakePictureCancelLayout;
    RelativeLayout takePictureBottomLayout;
    ImageView flashLightSwitch;
    ImageView cameraTypeSwitch;
    ImageView takePictureSwitch;
    TextView takePictureFromAlbum;

    /**
     * Single dialog slot shared by the discard prompt and the camera-failure prompt; each
     * dismisses any showing dialog before replacing it.
     */
    private Dialog mReminderDialog;

    // 图片编辑布局
    RelativeLayout ugcPictureAgainLayout;
    TextView ugcPictureOptionNextStep;

    RelativeLayout landscopeImageLayout;
    ScrollView landscopeScrollView;
    ImageView landscopeImageView;

    RelativeLayout portraitImageLayout;
    ScrollView portraitScrollView;
    ImageView portraitImageView;

    /**
     * Container of filter items; a child's index equals its filter index in filters.
     */
    LinearLayout imageFilterEffectLayout;

    SeekBar imageContrastSeekBar;

    // 共享控件
    SurfaceView cameraPreview;

    /**
     * Null whenever no camera is held; resetCamera, surfaceDestroyed and the null checks in the
     * click and touch handlers rely on that.
     */
    Camera camera;
    /**
     * Unfiltered picture for the edit step; every filter run starts from it, so picking a new
     * filter replaces the previous effect rather than stacking on it.
     */
    Bitmap takeSrcPicture;
    Resources resources;
    Context context;
    /**
     * Parameters read in initCameraParameters; flashLightControl edits and re-applies this same
     * object.
     */
    android.hardware.Camera.Parameters parameters;

    /**
     * Current step; onResume reopens the camera and onKeyDown shows the discard prompt based on
     * this value.
     */
    int ugcType = UGC_TAKE_PICTURE_STEP;

    // 主要机制控件
    ToneGenerator toneGenerator;

    /**
     * Target preview size in pixels: the full screen width and a 4:3 height, both set in initData.
     */
    int width;
    int height;

    // 图片裁剪的控件
    View cutLandscopeImageHeightView;
    /**
     * Marker views whose measured height sets the height of the crop band in
     * ugcPictureContentFinish.
     */
    View cutPortraitImageHeightView;

    // 是否是预览界面和是否拍照状态
    boolean isFocused = false;
    /**
     * isFocused is true while a touch autofocus runs and blocks the shutter. isTakePicture is true
     * from the shutter press until the picture is delivered, so repeat presses are ignored.
     */
    boolean isPreview = false;
    boolean isTakePicture = false;

    // 分割选择图片的两种类型，横图，和竖图
    public static final int UGC_PICTURE_LANDSCOPE = 0x11;
    public static final int UGC_PICTURE_PORTRAIT = 0x12;
    /**
     * Stays 0 until the first picture arrives; any value other than UGC_PICTURE_LANDSCOPE makes
     * showFilterImage and the crop use the portrait views.
     */
    int pictureType = 0;

    Handler handler;
    SurfaceHolder previewHolder;

    /**
     * Value handed to contrastImage after a filter finishes and when the seek bar is released;
     * reset to 0.5 for each new picture.
     */
    float contrast = 0.5f;

    /**
     * Flash cycle state: 0 auto, 1 on, 2 off. Each tap in flashLightControl moves to the next
     * state and swaps the icon.
     */
    int flashLight = 0;
    /**
     * 0 selects the back camera and 1 the front one; the front camera's id is stored by
     * hasFacingCamera.
     */
    int cameraType = 0;
    int frontCameraId = 0;

    /**
     * initData must run first because initView sizes the preview from width and height and uses
     * context. initImageFilter needs the filter container found by initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ugc_take_phote);

        initData();
        initView();
        initImageFilter();
    }

    /**
     * Drops any camera still held, then reopens one only in the capture step, so returning to the
     * edit step leaves the camera closed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resetCamera();
        if (ugcType == UGC_TAKE_PICTURE_STEP) {
            orientationChange.enable();
            getCameraInstance();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    /**
     * Stops the preview and releases the camera, then clears the field so later null checks see no
     * camera; errors are only printed.
     */
    @SuppressWarnings("deprecation")
    private void resetCamera() {
        try {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the camera if surfaceDestroyed has not already done so.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        resetCamera();
    }

    /**
     * Opens the back camera, or the front one at frontCameraId when cameraType is 1, then applies
     * parameters and starts the preview. If opening throws, the error is dropped and camera keeps
     * its prior value, which is null after resetCamera.
     */
    @SuppressLint("NewApi")
    public void getCameraInstance() {
        try {
            if (Build.VERSION.SDK_INT >= 9) {
                if (cameraType == 0) {
                    camera = Camera.open(CameraInfo.CAMERA_FACING_BACK);
                } else {
                    camera = Camera.open(frontCameraId);
                }
            } else {
                camera = Camera.open();
            }
            initCameraParameters();
        } catch (Exception e) {

        }
    }

    /**
     * Preview height is 4/3 of the screen width using integer division: width 1080 gives height
     * 1440, and width 720 gives 960. The handler is created here on the main thread, so its
     * messages are handled there.
     */
    public void initData() {
        context = UGCTakePhotoActivity.this;
        resources = getResources();

        ExitActivity.getInstance().addMapActivityInMapActivity(
                "UGCTakePhotoActivity", UGCTakePhotoActivity.this);

        width = screenWidth;
        height = width * 4 / 3;

        handler = new InComingHandler(this);
        ExitActivity.getInstance().addMapActivityInMapActivity(
                "UGCTakePhotoActivity", UGCTakePhotoActivity.this);
    }
    
    /**
     * Holds the activity weakly so queued messages don't keep a finished activity alive; a message
     * that arrives after the activity is collected is dropped.
     */
    static class InComingHandler extends Handler{
        private WeakReference<UGCTakePhotoActivity> mActivity;
        
        public InComingHandler(UGCTakePhotoActivity th){
            mActivity = new WeakReference<UGCTakePhotoActivity>(th);
        }
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UGCTakePhotoActivity activity = mActivity.get();
            if(null != activity) {
                switch (msg.what) {
                // A non-null capture clears the busy flag and enters the edit step as a camera
                // picture.
                case HANDLER_TAKE_PICTURE_FINISH:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    if(null != bitmap){
                        activity.isTakePicture = false;
                        activity.takePictureFinish(bitmap,TAKE_PICTURE_CAMERA);
                    }
                    break;
                // A finished filter result becomes the base bitmap, and the contrast step then
                // redraws it into the view.
                case HANDLER_FILTER_PICTURE_FINISH: {
                    Bitmap fiterImage = (Bitmap) msg.obj;
                    if (null == fiterImage) {
                        activity.filterBitmap = activity.takeSrcPicture;
                    }
                    activity.filterBitmap = fiterImage;
                    activity.contrastImage(activity.contrast);
                    break;
                }
                default:
                    break;
                }
            }
        }
    }

    /**
     * Builds both step layouts, then creates and enables the orientation listener. onPause and
     * takePictureFinish disable the listener; onResume and takePictureAgain enable it again.
     */
    public void initView() {
        initTakePictureView();
        initPicureOptionView();

        // Maps the sensor angle to a quadrant stored in degree, which onPictureTaken reads. (0,45]
        // and (315,360] give 0, (45,135] gives 1, (135,225] gives 3, and (225,315] gives 2.
        // Anything else, such as exactly 0 or the unknown value, gives 0. For example, 100 gives 1
        // and 270 gives 2.
        orientationChange = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                orient = orientation;
                // Angles are mapped only when the device can report orientation; otherwise degree
                // keeps its last value.
                if (orientationChange.canDetectOrientation()) {
                    if (orientation <= 45 && orientation > 0
                            || orientation > 315 && orientation <= 360) {
                        degree = 0;
                    } else if (orientation > 45 && orientation <= 135) {
                        degree = 1;
                    } else if (orientation > 225 && orientation <= 315) {
                        degree = 2;
                    } else if (orientation > 135 && orientation <= 225) {
                        degree = 3;
                    } else {
                        degree = 0;
                    }
                }
            }
        };

        orientationChange.enable();

    }

    /**
     * hasFacingCamera runs here, before onResume opens any camera, and also stores frontCameraId
     * for later switching. The preview surface is resized to width by height to match the 4:3
     * sizes chosen in initCameraParameters.
     */
    public void initTakePictureView() {
        ugcTakePictureLayout = (RelativeLayout) findViewById(R.id.ugc_take_picture_part);
        ugcTakePictureCancelLayout = (RelativeLayout) ugcTakePictureLayout
                .findViewById(R.id.cancel_back_iv);
        flashLightSwitch = (ImageView) ugcTakePictureLayout
                .findViewById(R.id.frash_light_switch);
        cameraTypeSwitch = (ImageView) ugcTakePictureLayout
                .findViewById(R.id.camera_switch);
        takePictureBottomLayout = (RelativeLayout) ugcTakePictureLayout
                .findViewById(R.id.take_picture_bottom_layout);
        takePictureSwitch = (ImageView) ugcTakePictureLayout
                .findViewById(R.id.take_picture_control_iv);
        takePictureFromAlbum = (TextView) ugcTakePictureLayout
                .findViewById(R.id.take_picture_from_album_btn);

        cameraPreview = (SurfaceView) ugcTakePictureLayout
                .findViewById(R.id.take_picture_preview_sv);

        ugcTakePictureLayout.setVisibility(View.VISIBLE);

        ugcTakePictureCancelLayout.setOnClickListener(this);
        flashLightSwitch.setOnClickListener(this);
        cameraTypeSwitch.setOnClickListener(this);
        takePictureSwitch.setOnClickListener(this);
        takePictureFromAlbum.setOnClickListener(this);

        if (hasFacingCamera()) {
            cameraTypeSwitch.setVisibility(View.VISIBLE);
        } else {
            cameraTypeSwitch.setVisibility(View.INVISIBLE);
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cameraPreview
                .getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        cameraPreview.setLayoutParams(layoutParams);

        initCameraPreview();
    }

    /**
     * The edit layout and the contrast bar both start hidden; releasing the bar re-runs
     * contrastImage with the stored contrast.
     */
    public void initPicureOptionView() {
        ugcPictureOptionLayout = (RelativeLayout) findViewById(R.id.ugc_picture_option_part);
        ugcPictureAgainLayout = (RelativeLayout) ugcPictureOptionLayout
                .findViewById(R.id.repart_picture_again);
        ugcPictureOptionNextStep = (TextView) ugcPictureOptionLayout
                .findViewById(R.id.ugc_picture_option_next_step);

        landscopeImageLayout = (RelativeLayout) ugcPictureOptionLayout
                .findViewById(R.id.landscope_image_option_layout);
        landscopeScrollView = (ScrollView) ugcPictureOptionLayout
                .findViewById(R.id.landscope_image_scroll_view);
        landscopeImageView = (ImageView) ugcPictureOptionLayout
                .findViewById(R.id.ugc_select_image);
        cutLandscopeImageHeightView = (View) ugcPictureOptionLayout
                .findViewById(R.id.left_line_view);

        portraitImageLayout = (RelativeLayout) ugcPictureOptionLayout
                .findViewById(R.id.portrait_image_option_layout);
        portraitScrollView = (ScrollView) ugcPictureOptionLayout
                .findViewById(R.id.portrait_image_scroll_view);
        portraitImageView = (ImageView) ugcPictureOptionLayout
                .findViewById(R.id.portrait_ugc_select_image);
        cutPortraitImageHeightView = (View) ugcPictureOptionLayout
                .findViewById(R.id.portrait_left_line_view);

        imageFilterEffectLayout = (LinearLayout) ugcPictureOptionLayout
                .findViewById(R.id.image_filter_layout);
        imageContrastSeekBar = (SeekBar) ugcPictureOptionLayout
                .findViewById(R.id.constrast_seekbar);

        ugcPictureOptionLayout.setVisibility(View.GONE);

        ugcPictureAgainLayout.setOnClickListener(this);
        ugcPictureOptionNextStep.setOnClickListener(this);

        imageContrastSeekBar
                .setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        contrastImage(contrast);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                            int progress, boolean fromUser) {
                    }
                });
        imageContrastSeekBar.setVisibility(View.GONE);
    }

    // 设置surfaceview
    public void initCameraPreview() {
        // Registers the activity for surface callbacks, so surfaceCreated later binds the camera
        // to this holder; the screen stays on while the surface is shown.
        previewHolder = cameraPreview.getHolder();
        previewHolder.setKeepScreenOn(true);
        previewHolder.addCallback(this);
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
    }

    /**
     * Configures the open camera and starts its preview. It is run from getCameraInstance,
     * cameraTypeSwitch and surfaceCreated. Clearing isFocused first means a focus left pending on
     * a previous camera cannot block the shutter.
     */
    public void initCameraParameters() {
        isFocused = false;
        try {
            parameters = camera.getParameters();

            // Flash, focus mode and white-balance lock are set only for the back camera.
            if (cameraType == 0) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                parameters.setFocusMode("auto");
                parameters.setAutoWhiteBalanceLock(true);
            }
            parameters.setPreviewFrameRate(24);

            // 设置获得的拍摄图片的最终尺寸
            List<android.hardware.Camera.Size> pic_list = parameters
                    .getSupportedPictureSizes();
            // Keeps only exact 4:3 sizes (width*3 == height*4) that are at least as wide as width,
            // then picks the one whose width is closest to height. With width 1080 and height
            // 1440, 1600x1200 (gap 160) beats 2048x1536 (gap 608).
            List<android.hardware.Camera.Size> pictureSizes = new ArrayList<android.hardware.Camera.Size>();
            for (int i = 0; i < pic_list.size(); i++) {
                android.hardware.Camera.Size curSize = pic_list.get(i);
                if (curSize.width * 3 == curSize.height * 4) {
                    if (curSize.width >= width) {
                        pictureSizes.add(curSize);
                    }
                }
            }

            // A starting gap of 10000 exceeds any real difference, and the strict < keeps the
            // first of equal gaps.
            int index = 0;
            int minGap = 10000;

            for (int i = 0; i < pictureSizes.size(); i++) {
                int gap = Math.abs(pictureSizes.get(i).width - height);
                if (gap < minGap) {
                    minGap = gap;
                    index = i;
                }
            }
            parameters.setPictureSize(pictureSizes.get(index).width, pictureSizes.get(index).height);

            // 设置喝相机的预览界面
            List<android.hardware.Camera.Size> pre_size = parameters
                    .getSupportedPreviewSizes();
            // Preview sizes must also be exactly 4:3 but have no minimum width; the closest width
            // to height wins as above.
            List<android.hardware.Camera.Size> previewSizes = new ArrayList<android.hardware.Camera.Size>();
            for (int i = 0; i < pre_size.size(); i++) {
                android.hardware.Camera.Size tempSize = pre_size.get(i);
                if (tempSize.width * 3 == tempSize.height * 4) {
                    previewSizes.add(tempSize);
                }
            }
            index = 0;
            minGap = 10000;
            for (int i = 0; i < previewSizes.size(); i++) {
                int gap = Math.abs(previewSizes.get(i).width - height);
                if (gap < minGap) {
                    minGap = gap;
                    index = i;
                }
            }

            parameters.setPreviewSize(previewSizes.get(index).width,
                    previewSizes.get(index).height);
            // The JPEG produced here is what onPictureTaken decodes.
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setJpegQuality(100);

            camera.setParameters(parameters);
            // Sizes above are compared by width against the tall height because the display is
            // rotated 90 degrees here.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(previewHolder);
            camera.startPreview();
            camera.cancelAutoFocus();
        } catch (Exception e) {
            // Any failure in this method, including no qualifying 4:3 size making the list lookup
            // throw, ends with the camera-failure dialog while in the capture step.
            e.printStackTrace();
            
            showConfirmDialog();
        }
    }

    /**
     * Adds one item per filters entry, taking images[i] and filterString[i] at the same index, so
     * the three arrays must stay the same length. Each item's listener keeps its own index.
     */
    public void initImageFilter() {
        imageFilterEffectLayout.removeAllViews();

        for (int i = 0; i < filters.length; i++) {
            View convertView = (View) LayoutInflater.from(this).inflate(
                    R.layout.item_image_filter, null);
            ImageView imageFilterImage = (ImageView) convertView
                    .findViewById(R.id.image_filter_effect_image);
            ImageView imageFilterSelector = (ImageView) convertView
                    .findViewById(R.id.image_filter_effect_select_tag);
            TextView imageFilterName = (TextView) convertView
                    .findViewById(R.id.iamge_filter_effect_name);

            imageFilterImage.setImageResource(images[i]);
            imageFilterSelector.setVisibility(View.GONE);
            imageFilterName.setText(filterString[i]);
            imageFilterName.setTextColor(Color.parseColor("#808080"));

            imageFilterEffectLayout.addView(convertView);
            convertView.setOnClickListener(new ImageFilterEffectClick(i));
        }
    }

    /**
     * 图片处理器点击事件处理接口
     */
    public class ImageFilterEffectClick implements OnClickListener {
        private int index;

        public ImageFilterEffectClick(int index) {
            this.index = index;
        }

        /**
         * Highlights the item at once but delays the filter by 300 ms, removing any pending run
         * first, so quick successive taps filter only with the last choice.
         */
        @Override
        public void onClick(View v) {
            imageFilterSelector(index);
            handler.removeCallbacks(imageFilterRunnable);
            handler.postDelayed(imageFilterRunnable, 300);
        }
    }

    /**
     * Colours the chosen item and shows its mark while resetting all others, then records the
     * index for imageFilterRunnable. The casts assume each item root is a RelativeLayout whose
     * child 1 is the mark ImageView and child 2 the name TextView.
     */
    public void imageFilterSelector(int index) {
        for (int i = 0; i < imageFilterEffectLayout.getChildCount(); i++) {
            RelativeLayout imageFilterLayout = (RelativeLayout) imageFilterEffectLayout
                    .getChildAt(i);
            if (index == i) {
                ((TextView) imageFilterLayout.getChildAt(2))
                        .setTextColor(Color.parseColor("#39C6BE"));
                ((ImageView) imageFilterLayout.getChildAt(1))
                        .setVisibility(View.VISIBLE);
            } else {
                ((TextView) imageFilterLayout.getChildAt(2))
                        .setTextColor(Color.parseColor("#808080"));
                ((ImageView) imageFilterLayout.getChildAt(1))
                        .setVisibility(View.GONE);
            }
        }
        imageFilterIndex = index;
    }

    /**
     * Set by imageFilterSelector and read when the delayed runnable fires.
     */
    int imageFilterIndex;
    Runnable imageFilterRunnable = new Runnable() {
        @Override
        public void run() {
            filterImage(imageFilterIndex);
        }
    };

    // 闪光灯控制类
    @SuppressLint("NewApi")
    public void flashLightControl() {
        // Does nothing until both a camera and its parameters exist. State 0 turns the flash on
        // and shows the open icon, state 1 turns it off, and state 2 returns to auto.
        if (null == camera || null == parameters) {
            return;
        }
        try {
            switch (flashLight) {
            case 0:
                flashLightSwitch
                        .setImageResource(R.drawable.flash_light_open);
                flashLight = 1;
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                camera.setParameters(parameters);
                break;
            case 1:
                flashLightSwitch.setImageResource(R.drawable.flash_light_close);
                flashLight = 2;
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                break;
            case 2:
                flashLightSwitch.setImageResource(R.drawable.flash_light_auto);
                flashLight = 0;
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                camera.setParameters(parameters);
                break;
            default:
                break;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans camera ids and stops at the first front-facing one, storing its id in frontCameraId.
     * Below API 9 cameras cannot be enumerated, so it reports false.
     */
    public boolean hasFacingCamera() {
        if (Build.VERSION.SDK_INT >= 9) {
            int cameraCount = Camera.getNumberOfCameras();
            CameraInfo info = new CameraInfo();
            for (int i = 0; i < cameraCount; i++) {
                Camera.getCameraInfo(i, info);
                if (CameraInfo.CAMERA_FACING_FRONT == info.facing) {
                    frontCameraId = i;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Acts only while a camera is open: it releases it, opens the other facing, flips cameraType
     * and reapplies parameters, which restarts the preview on the same holder.
     */
    public void cameraTypeSwitch() {
        if (null != camera) {
            resetCamera();
            if (cameraType == 0) {
                camera = Camera.open(frontCameraId);
                cameraType = 1;
            } else {
                camera = Camera.open(CameraInfo.CAMERA_FACING_BACK);
                cameraType = 0;
            }

            initCameraParameters();
        }
    }

    /**
     * Only stops orientation updates; the camera is released through surfaceDestroyed when the
     * surface goes away.
     */
    @Override
    protected void onPause() {
        super.onPause();
        orientationChange.disable();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.repart_picture_again:
            repartPictureAgain();
            break;
        case R.id.ugc_picture_option_next_step: {
            ugcPictureContentFinish();
            break;
        }
        // Leaving the screen reports result code 1 to the caller.
        case R.id.cancel_back_iv:
            setResult(1);
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            break;
        case R.id.camera_switch:
            cameraTypeSwitch();
            break;
        case R.id.frash_light_switch:
            flashLightControl();
            break;
        case R.id.take_picture_control_iv:
            onTakePictureClick();
            break;
        case R.id.take_picture_from_album_btn:
            takePictureFromAlbum();
            break;
        default:
            break;
        }
    }
    
    /**
     * Asks whether to give up the current picture. The button with the cancel id is the give-up
     * choice and calls takePictureAgain; the confirm-id button only closes the dialog. The dialog
     * is 80% of the display width, e.g. 864 px on a 1080 px display, and touching outside or
     * pressing back closes it.
     */
    public void repartPictureAgain() {

        if (null != mReminderDialog && mReminderDialog.isShowing()) {
            mReminderDialog.dismiss();
        }
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_reminder_message_notitle_confirm_or_cancel_layout,
                null);
        TextView prompt_tv = (TextView) view
                .findViewById(R.id.prompt_contents_tv);
        prompt_tv.setText("是否要放弃？");

        Button mCancelBtn = (Button) view.findViewById(R.id.btn_reminder_cancel);
        mCancelBtn.setText("放弃");
        mCancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mReminderDialog.dismiss();
                takePictureAgain();
            }
        });

        Button mComfirmBtn = (Button) view.findViewById(R.id.btn_reminder_comfirm);
        mComfirmBtn.setText("不放弃");
        mComfirmBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mReminderDialog.dismiss();
            }

        });
        mReminderDialog = new Dialog(context, R.style.Theme_dialog);
        mReminderDialog.setContentView(view);

        WindowManager manager = getWindowManager();
        Display display = manager.getDefaultDisplay();
        Window window = mReminderDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.width = (int) (display.getWidth() * 0.8);
        mReminderDialog.onWindowAttributesChanged(params);
        mReminderDialog.setCanceledOnTouchOutside(true);
        mReminderDialog.setCancelable(true);
        mReminderDialog.show();
    
    }

    /**
     * In the edit step, back opens the discard prompt and consumes the key instead of leaving the
     * screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ugcType == UGC_PICTURE_OPTION_STEP) {
                // 当处于图片编辑时按回拍照
                repartPictureAgain();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * degree is the quadrant 0..3 set by the orientation listener and read by onPictureTaken;
     * orient holds the raw angle.
     */
    int degree;
    int orient;
    OrientationEventListener orientationChange;

    /**
     * Recycles the source and filtered bitmaps, which may be the same object, and clears both
     * fields before the next picture.
     */
    public void resetBitmap() {
        if (null != takeSrcPicture) {
            takeSrcPicture.recycle();
            takeSrcPicture = null;
        }

        if (null != filterBitmap) {
            filterBitmap.recycle();
            filterBitmap = null;
        }
        System.gc();
    }

    /**
     * Ignores the press when there is no camera and shows a wait message while touch focus runs.
     * Otherwise it takes one picture at a time, because isTakePicture stays true until the JPEG
     * arrives. No raw callback is passed.
     */
    protected void onTakePictureClick() {
        if (null != camera) {
            if (isFocused) {
                ToastUtils.showShort(context, "正在对焦，请稍等");
            } else {
                if (!isTakePicture) {
                    isTakePicture = true;
                    camera.takePicture(this, null, this);
                }
            }
        }
    }

    /**
     * The picker's answer comes back in onActivityResult under TAKE_PICTURE_ALBUM.
     */
    protected void takePictureFromAlbum() {
        Intent intent = new Intent(context, LocalPictureListActivity.class);
        startActivityForResult(intent, TAKE_PICTURE_ALBUM);
    }

    /**
     * Enters the edit step with a new picture. The source and filtered bitmaps start as the same
     * object. The camera is released only for camera pictures, and contrast and seek bar are reset
     * before the view is chosen.
     */
    protected void takePictureFinish(Bitmap bitmap, int bitmapWay) {
        takeSrcPicture = bitmap;
        filterBitmap = takeSrcPicture;

        if(bitmapWay == TAKE_PICTURE_CAMERA) {
            resetCamera();
        }
        ugcType = UGC_PICTURE_OPTION_STEP;

        orientationChange.disable();

        ugcTakePictureLayout.setVisibility(View.GONE);
        ugcPictureOptionLayout.setVisibility(View.VISIBLE);

        contrast = 0.5f;
        imageContrastSeekBar.setProgress(50);
        contrastImage(0.5f);

        // Wider than tall counts as landscape. Otherwise the portrait view gets the screen width
        // and a proportional height: a 1200x1600 bitmap on a 1080 px screen gets 1080*1600/1200 =
        // 1440.
        if (bitmap.getWidth() > bitmap.getHeight()) {
            portraitImageLayout.setVisibility(View.GONE);
            landscopeImageLayout.setVisibility(View.VISIBLE);

            landscopeImageView.setImageBitmap(takeSrcPicture);
            landscopeImageView.setVisibility(View.VISIBLE);

            pictureType = UGC_PICTURE_LANDSCOPE;
        } else {
            landscopeImageLayout.setVisibility(View.GONE);
            portraitImageLayout.setVisibility(View.VISIBLE);

            portraitImageView.setImageBitmap(takeSrcPicture);

            portraitImageView.setVisibility(View.VISIBLE);
            pictureType = UGC_PICTURE_PORTRAIT;

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) portraitImageView
                    .getLayoutParams();
            params.width = screenWidth;
            params.height = screenWidth * bitmap.getHeight() / bitmap.getWidth();
            portraitImageView.setLayoutParams(params);
        }

        // Highlights the first item without running a filter, since the source is already shown.
        imageFilterSelector(0);
    }

    /**
     * Crops the band of the displayed, already filtered bitmap that lies under the cut marker and
     * passes the saved file to the sound-record screen. View offsets are scaled to bitmap rows by
     * bitmap height over view height. Nothing starts if the view holds no bitmap or the save
     * returns an empty path.
     */
    public void ugcPictureContentFinish() {
        String photoPath = "";
        if (pictureType == UGC_PICTURE_LANDSCOPE) {
            // The landscape band is the marker height plus 6 px.
            int cutImageShowHeight = cutLandscopeImageHeightView
                    .getMeasuredHeight() + 6;
            int startShowHeight = landscopeScrollView.getScrollY();

            Bitmap bitmap = ((BitmapDrawable) landscopeImageView.getDrawable())
                    .getBitmap();
            if (null != bitmap) {
                // Example: a bitmap of 1200 rows in a view measured at 2400 px, with scroll 600
                // and band 900, gives start 300 and height 450. If start plus height reaches the
                // bitmap end, start is pulled back so the band ends at the last row: scroll 1800
                // gives start 900, 900+450 >= 1200, so start becomes 750.
                double startHeight = (double) (bitmap.getHeight() * startShowHeight)
                        / landscopeImageView.getMeasuredHeight();
                double bitmapHeight = (double) bitmap.getHeight() * cutImageShowHeight
                        / landscopeImageView.getMeasuredHeight();

                if (bitmapHeight + startHeight >= bitmap.getHeight()) {
                    startHeight = bitmap.getHeight() - bitmapHeight;
                }

                Bitmap reFilterBitmap = Bitmap.createBitmap(bitmap, 0,
                        (int) startHeight, bitmap.getWidth(),
                        (int) bitmapHeight);

                photoPath = FileUtils.Bitmap2File(context, reFilterBitmap);
                if (!TextUtils.isEmpty(photoPath)) {
                    Intent intent = new Intent(context,
                            UGCSoundRecordActivity.class);
                    intent.putExtra("photoPath", photoPath);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in,
                            R.anim.slide_left_out);
                }
            }
        } else {
            // The portrait band uses the marker height without the extra 6 px; scaling and
            // clamping match the landscape branch.
            int cutImageShowHeight = cutPortraitImageHeightView
                    .getMeasuredHeight();
            int startShowHeight = portraitScrollView.getScrollY();

            Bitmap bitmap = ((BitmapDrawable) portraitImageView.getDrawable())
                    .getBitmap();
            if (null != bitmap) {
                double startHeight = (double) (bitmap.getHeight() * startShowHeight)
                        / portraitImageView.getMeasuredHeight();
                double bitmapHeight = (double) bitmap.getHeight() * cutImageShowHeight
                        / portraitImageView.getMeasuredHeight();

                if (bitmapHeight + startHeight >= bitmap.getHeight()) {
                    startHeight = bitmap.getHeight() - bitmapHeight;
                }

                Bitmap reFilterBitmap = Bitmap.createBitmap(bitmap, 0,
                        (int) startHeight, bitmap.getWidth(),
                        (int) bitmapHeight);

                photoPath = FileUtils.Bitmap2File(context, reFilterBitmap);
                if (!TextUtils.isEmpty(photoPath)) {
                    Intent intent = new Intent(context,
                            UGCSoundRecordActivity.class);
                    intent.putExtra("photoPath", photoPath);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in,
                            R.anim.slide_left_out);
                }
            }
        }
    }

    /**
     * Returns to the capture step: frees the bitmaps, re-enables orientation updates, swaps the
     * layouts and reopens the camera with the current cameraType.
     */
    protected void takePictureAgain() {
        resetBitmap();
        
        ugcType = UGC_TAKE_PICTURE_STEP;
        
        orientationChange.enable();
        
        ugcTakePictureLayout.setVisibility(View.VISIBLE);
        ugcPictureOptionLayout.setVisibility(View.GONE);
        getCameraInstance();
    }

    /**
     * Touch focus. Only a press in the capture step counts, and only between 135 px from the top
     * and the top of the bottom bar. It always focuses on the fixed area Rect(100,100,300,300) in
     * camera area coordinates, not at the touch point, with focus weight 600 and metering weight
     * 1000 where areas are supported. Returns true for every event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (null != camera && null != cameraPreview) {
            try {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!(event.getY() > screenHeight
                            - takePictureBottomLayout.getMeasuredHeight())) {
                        if (!(event.getY() < 135)) {
                            if (null != camera && ugcType == UGC_TAKE_PICTURE_STEP) {
                                Camera.Parameters parameters = camera
                                        .getParameters();
                                parameters.setFocusMode("auto");

                                if (parameters.getMaxNumFocusAreas() > 0) {
                                    List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                                    focusAreas.add(new Camera.Area(new Rect(
                                            100, 100, 300, 300), 600));
                                    parameters.setFocusAreas(focusAreas);
                                }

                                if (parameters.getMaxNumMeteringAreas() > 0) {
                                    List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
                                    meteringAreas.add(new Camera.Area(
                                            new Rect(100, 100, 300, 300), 1000));
                                    parameters.setMeteringAreas(meteringAreas);
                                }

                                camera.cancelAutoFocus();
                                camera.setParameters(parameters);
                                // Stays true until the focus callback fires, blocking the shutter
                                // meanwhile; an exception clears it.
                                isFocused = true;
                                camera.autoFocus(new Camera.AutoFocusCallback() {

                                    @Override
                                    public void onAutoFocus(boolean success,
                                            Camera camera) {
                                        isFocused = false;
                                    }
                                });
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                isFocused = false;
            }
        }

        return true;
    }

    /**
     * Applies parameters and starts the preview once the surface exists; it expects a camera
     * opened by onResume or takePictureAgain.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        initCameraParameters();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    }

    /**
     * Releases the camera when its surface goes away and clears the field, so the camera must be
     * reopened before the next capture.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (null != camera) {
            if (isPreview) {
                camera.stopPreview();
                isPreview = false;
            }
            camera.release();
            camera = null;
        }
    }

    /**
     * Decodes the JPEG and rotates it by the saved quadrant. Quadrant 0 rotates 90 for the back
     * camera and 270 for the front; quadrant 3 is the reverse (270 back, 90 front). Quadrant 1
     * rotates 180, and quadrant 2 passes 0. The result goes to the main thread through the
     * handler, which switches to the edit step.
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        Bitmap takePicture = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (degree == 0) {
            if (cameraType == 0) {
                takePicture = Util.rotate(takePicture, 90);
            } else {
                takePicture = Util.rotate(takePicture, 270);
            }
        } else if (degree == 1) {
            takePicture = Util.rotate(takePicture, 180);
        } else if (degree == 2) {
            takePicture = Util.rotate(takePicture, 0);
        } else if (degree == 3) {
            if (cameraType == 0) {
                takePicture = Util.rotate(takePicture, 270);
            } else {
                takePicture = Util.rotate(takePicture, 90);
            }
        }
        
        handler.obtainMessage(HANDLER_TAKE_PICTURE_FINISH, takePicture).sendToTarget();
        
        isTakePicture = false;
        
    }

    /**
     * Plays a short beep on the music stream at volume 100 of the 0..100 range, creating the
     * generator on the first shutter.
     */
    @Override
    public void onShutter() {
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
        }
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2);
    }

    // 对比度调节
    public void contrastImage(float value) {
        // Draws filterBitmap onto a fresh ARGB_8888 bitmap of the same size and shows that copy in
        // the current view. The matrix built from value scales red, green and blue by value and
        // keeps alpha. filterBitmap must be non-null when this runs.
        Bitmap bitmap = Bitmap.createBitmap(filterBitmap.getWidth(),
                filterBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix cMatrix = new ColorMatrix();
        cMatrix.set(new float[] { value, 0, 0, 0, 0, 0, value, 0, 0, 0, 0, 0,
                value, 0, 0, 0, 0, 0, 1, 0 });

        Paint paint = new Paint();
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(filterBitmap, 0, 0, paint);
        showFilterImage(bitmap);
    }

    /**
     * Filter for each strip position, parallel to filterString and images. Slot 0 stays null;
     * filterImage treats index 0 as showing the unfiltered source, so that null is never passed to
     * a task.
     */
    IImageFilter[] filters = new IImageFilter[14];
    {
        filters[1] = new VideoFilter(VIDEO_TYPE.VIDEO_STAGGERED);
        filters[2] = new YCBCrLinearFilter(new  YCBCrLinearFilter.Range(0.3f, 0.3f));
        filters[3] = new HslModifyFilter(60);
        filters[4] = new HslModifyFilter(200);
        filters[5] = new PaintBorderFilter(0xffff);
        filters[6] = new PaintBorderFilter(0xff0000);
        filters[7] = new BlackWhiteFilter();
        filters[8] = new EdgeFilter();
        filters[9] = new NoiseFilter();
        filters[10] = new MistFilter();
        filters[11] = new RadialDistortionFilter();
        filters[12] = new ColorQuantizeFilter();
        filters[13] = new RainBowFilter();
    };
    
    /**
     * Name resource for each strip item, in the same order as filters.
     */
    int[] filterString = {R.string.text_filter_normal,R.string.text_filter_in1977,R.string.text_filter_amaro,
            R.string.text_filter_brannan,R.string.text_filter_early_bird,R.string.text_filter_hefe,
            R.string.text_filter_hudson,R.string.text_filter_inkwell,R.string.text_filter_lomofi,
            R.string.text_filter_lord_kelvin,R.string.text_filter_nashville,R.string.text_filter_rise,
            R.string.text_filter_sierra,R.string.text_filter_sutro
    };
    
    /**
     * Thumbnail resource for each strip item, in the same order as filters.
     */
    int[] images = {R.drawable.filter_normal,R.drawable.filter1,R.drawable.filter2,
            R.drawable.filter3,R.drawable.filter4,R.drawable.filter5,R.drawable.filter6,
            R.drawable.filter7,R.drawable.filter8,R.drawable.filter9,R.drawable.filter10,
            R.drawable.filter11,R.drawable.filter12,R.drawable.filter13
    };
    
    /**
     * Base bitmap for contrastImage: the source right after a picture arrives, then each finished
     * filter result.
     */
    Bitmap filterBitmap;

    // 图像处理
    public void filterImage(int filterIndex) {
        // Non-zero indexes run their filter in the background; index 0 shows the source directly
        // and leaves filterBitmap unchanged.
        if (filterIndex != 0) {
            new ImageFilterTask(UGCTakePhotoActivity.this,
                    filters[filterIndex]).execute();
        } else {
            showFilterImage(takeSrcPicture);
        }
    }

    /**
     * Runs one filter off the main thread on takeSrcPicture and hands a non-null result to the
     * handler. An exception inside the filter leaves the result null, and nothing is posted.
     */
    public class ImageFilterTask extends AsyncTask<Void, Void, Bitmap> {
        Activity activity = null;
        IImageFilter filter;

        public ImageFilterTask(Activity activity, IImageFilter imageFilter) {
            this.filter = imageFilter;
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap image = null;
            Image img = null;
            try {
                // Wraps the source; after process, copyPixelsFromBuffer runs before getImage reads
                // the result bitmap.
                img = new Image(takeSrcPicture);
                if (filter != null) {
                    img = filter.process(img);
                    img.copyPixelsFromBuffer();
                }
                image = img.getImage();
            } catch (Exception e) {
                if (img != null && img.destImage.isRecycled()) {
                    img.destImage.recycle();
                    img.destImage = null;
                    System.gc();
                }
            } finally {
                if (img != null && img.image.isRecycled()) {
                    img.image.recycle();
                    img.image = null;
                    System.gc();
                }

            }
            return image;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (null != result) {
                super.onPostExecute(result);
                
                handler.obtainMessage(HANDLER_FILTER_PICTURE_FINISH,result).sendToTarget();
            }
            super.onPostExecute(result);
        }
        
    }

    /**
     * Puts the bitmap into the view for the current pictureType; only UGC_PICTURE_LANDSCOPE uses
     * the landscape view.
     */
    public void showFilterImage(Bitmap bitmap) {
        if (pictureType == UGC_PICTURE_LANDSCOPE) {
            landscopeImageView.setImageBitmap(bitmap);
        } else {
            portraitImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Reports that the camera could not be opened, and only while in the capture step. Its single
     * button just closes the dialog, and the user stays on this screen.
     */
    private void showConfirmDialog() {
        // 当前界面为拍照界面时需要弹出此确认对话框
        if (ugcType == UGC_TAKE_PICTURE_STEP) {

            if (null != mReminderDialog && mReminderDialog.isShowing()) {
                mReminderDialog.dismiss();
            }
            View view = LayoutInflater.from(context).inflate(
                    R.layout.dialog_reminder_message_confirm_layout, null);
            TextView prompt_tv = (TextView) view
                    .findViewById(R.id.prompt_contents_tv);
            prompt_tv.setText(context.getResources().getString(
                    R.string.ugc_open_camera_failed));

            Button mComfirmBtn = (Button) view
                    .findViewById(R.id.btn_reminder_comfirm);
            mComfirmBtn.setText(context.getResources().getString(
                    R.string.dialog_reminder_comfirm_str));
            mComfirmBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if(null != mReminderDialog && mReminderDialog.isShowing()) {
                        mReminderDialog.dismiss();
                    }
                }
            });
            mReminderDialog = new Dialog(context, R.style.Theme_dialog);
            mReminderDialog.setContentView(view);

            WindowManager manager = getWindowManager();
            Display display = manager.getDefaultDisplay();
            Window window = mReminderDialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            params.width = (int) (display.getWidth() * 0.8);
            mReminderDialog.onWindowAttributesChanged(params);
            mReminderDialog.setCanceledOnTouchOutside(true);
            mReminderDialog.setCancelable(true);
            mReminderDialog.show();
        }
    }

    /**
     * For the album request, result code 16 with a non-null selected_local_image_path loads that
     * file. Code 16 without a path shows a failure toast, and any other result code clears
     * isTakePicture.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case TAKE_PICTURE_ALBUM: {
            if(resultCode == 16) {
                if (null != data && data.hasExtra("selected_local_image_path") && 
                        null != data.getStringExtra("selected_local_image_path")) {
                    String selected_image_path = data
                            .getStringExtra("selected_local_image_path");
                    setImageView(selected_image_path, 0);
                } else {
                    ToastUtils.showShort(context, "图片选择失败，请重试");
                }
            } else {
                isTakePicture = false;
            }
            break;
        }
        }
    }

    
    // 获取真实路径

    public String getRealPathFromURI(Uri contentUri) {
        // Reads the file path from the MediaStore data column of the first row. Any exception,
        // such as a null cursor or a missing column, falls back to the URI's own path.
        String res;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            Cursor cursor = managedQuery(contentUri, proj, null, null, null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            res = cursor.getString(column_index);
        } catch (Exception e) {
            res = contentUri.getPath();
        }
        return res;
    }

    /**
     * Decodes the file, rotates it by its EXIF angle when that angle is positive, and enters the
     * edit step; a null decode shows a failure toast. On OutOfMemoryError it retries with
     * inSampleSize one higher. Sample sizes 0 and 1 both decode at full size and 2 halves each
     * side, so the second retry is the first smaller decode.
     */
    private void setImageView(String realPath, int inSamleSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = inSamleSize;
        try {
            Bitmap bm = BitmapFactory.decodeFile(realPath, opts);
            if (null == bm) {
                ToastUtils.showShort(context, "图片选择失败，请重试");
                return;
            }
            int degree = readPictureDegree(realPath);
            if (degree <= 0) {
                takePictureFinish(bm,TAKE_PICTURE_ALBUM);
            } else {
                Matrix matrix = new Matrix();
                // Rotating by the EXIF angle swaps the sides for 90 or 270: a 90 tag turns
                // 1600x1200 into 1200x1600, which then counts as portrait.
                matrix.postRotate(degree);
                Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0,
                        bm.getWidth(), bm.getHeight(), matrix, true);
                takePictureFinish(resizedBitmap,TAKE_PICTURE_ALBUM);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            setImageView(realPath, inSamleSize + 1);
        }
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270. A missing tag, the normal or mirrored
     * values, or an unreadable file all give 0.
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return degree;
    }
    
}
