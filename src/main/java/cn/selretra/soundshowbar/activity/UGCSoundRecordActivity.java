/*
 * Shows a photo decoded from the Intent path, scaled to the screen width, and lets the user pin up
 * to five short audio recordings onto it, each marked by a draggable colored tag. Recording is
 * driven by soundRecordState, which moves from FINISH to START to NOW and back to FINISH. Starting
 * picks a free color and a preset spot, then runs SoundMeter with an amplitude poll and a
 * 30-second cutoff posted on the handler. Stopping checks the duration and the file size, then
 * builds the tag and appends its color name to soundRecordShowOrder, which backs a tap-to-swap row
 * of play-order icons. The next step turns each tag position into 0–10000 coordinates relative to
 * the image and passes the list, with the image path, to UGCSendActivity.
 */
package cn.selretra.soundshowbar.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.constants.Configs;
import cn.selretra.soundshowbar.interfaces.OnLeftOptionClickListener;
import cn.selretra.soundshowbar.support.SoundMeter;
import cn.selretra.soundshowbar.support.SoundRecordModel;
import cn.selretra.soundshowbar.utils.FileUtil;
import cn.selretra.soundshowbar.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传图片并在图片上录制声音
 */
@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
public class UGCSoundRecordActivity extends BaseActivity implements OnClickListener{

	public static final String TAG ="UGCSoundRecordActivity";

	//声音识别提示语句
	TextView nextStepText,moreSoundRecordHint,soundRecordStateText;

	// ugcImageContentLayout holds the photo plus every hint and tag view added later;
	// soundRecordAmpLayout holds the amplitude meter, whose ImageView is read by index in
	// mPollTask.
	RelativeLayout ugcImageContentLayout,soundRecordAmpLayout;
	
	ImageView ugcImage;
	
	// Set to this activity in initData; used for inflating views, toasts and dialogs.
	Context context;

	Resources res;
	
	//录音控制图标
	ImageView soundRecordControlImage;
	
	//线程处理
	Handler handler;
	
	//图片原始的宽、高和裁剪后的图片的新的宽、高
	int imageWidth,imageHeight,imageShowWidth,imageShowHeight;
	
	//录音回放完成的layout和图片显示的layout的高和宽
	int soundRecordWidth,soundRecordHeight,ugcImageMarginTop;
	
	//保存当前录音列表
	ArrayList<SoundRecordModel> soundRecordModels;
	
	//录音回放提示语--颜色排列顺序
	LinearLayout soundPlayOrderLayout,soundRecordLayout;
	
	//录音的播放顺序(颜色描述)
	ArrayList<String> soundRecordShowOrder;
	
	//保存录音时的一些状态信息--开始录音、正在录音、停止录音
	int soundRecordState;

	// soundRecordState holds one of these three values; START is a short step between the user's
	// request and SoundMeter actually running.
	public static final int UGC_SOUND_RECORD_START_STATE = 1;
	//保存当前录音开始的时间(毫秒为单位)
	long startRecordTime;
	
	//图片的触摸范围
	Rect imageTouchArea;
	
	//预设的录音标记在屏幕上的X坐标和Y坐标
	List<Integer> soundRecordScreenXList,soundRecordScreenYList;

	// NOW means SoundMeter is running; both stop paths act only in this state.
	public static final int UGC_SOUND_RECORD_NOW_STATE = 2;
	//录音的是否结束的boolean
	boolean flag;
	
	//是否添加了一条正在录音的音频(一次录音只能记录一条正在录音的提示信息)
	boolean recordingHintAdded;

	// FINISH is the idle state and the initial value, so the first tap on the control image starts
	// a recording.
	public static final int UGC_SOUND_RECORD_FINISH_STATE = 3;
	
	//录音中
	SoundMeter soundMeter;
	
	//检测录音状态的任务
	Runnable mPollTask = new Runnable() {
		// Reposts itself every 300 ms until stopRecordSound removes it from the handler queue.
		public void run() {
			double amp = soundMeter.getAmplitude();
			// Relies on the meter image being the second child of soundRecordAmpLayout; changing
			// the layout order breaks this cast.
			ImageView soundAmpImageView=(ImageView) soundRecordAmpLayout.getChildAt(1);
			updateRecordImageRecord(amp, soundAmpImageView);
			handler.postDelayed(mPollTask, 300);
		}
	};
	
	//检测录音时间的任务
	Runnable mCountDownTask = new Runnable() {
		public void run() {
			// Posted 30000 ms after a successful start; if the recording is still running this
			// ends it like a normal stop, otherwise stopState 1 shows the failure toast and drops
			// the last model.
			onStopSoundRecord(1);
		}
	};

	//图片路径
	String imagePath;
	
	//上传的图片的Bitmap
	Bitmap ugcImageBitmap;
	
	// initData must run before initView, because initView sizes the image view and builds the
	// touch area from the values initData computes.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置内容界面
		setContentView(R.layout.activity_ugc_record_music);
		initData();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ends any running recording when the activity leaves the screen; passing 2 skips the
		// failure toast and model removal that happen for 1 when nothing is recording.
		onStopSoundRecord(UGC_SOUND_RECORD_NOW_STATE);
	}
	
	// Reads the photo path from the "photoPath" extra, decodes the bitmap once to learn its size,
	// and sets the empty lists, the meter and the idle state.
	public void initData(){
		context=this;
		res=getResources();
		imagePath=getIntent().getStringExtra("photoPath");
		handler=new InComingHandler(this);
		ExitActivity.getInstance().addMapActivityInMapActivity("UGCSoundRecordActivity", this);
		ugcImageBitmap=BitmapFactory.decodeFile(imagePath);
		imageWidth=ugcImageBitmap.getWidth();
		imageHeight=ugcImageBitmap.getHeight();
		imageShowWidth=screenWidth;
		// Keeps the aspect ratio at full screen width, multiplying before dividing to limit
		// integer truncation; e.g. a 4000x3000 photo on a 1080-wide screen gives 1080*3000/4000 =
		// 810.
		imageShowHeight=imageShowWidth*imageHeight/imageWidth;
	    soundRecordWidth=(int) res.getDimension(R.dimen.ugc_recorc_sound_finish_width);
        soundRecordHeight=(int) res.getDimension(R.dimen.ugc_recorc_sound_finish_height);
        ugcImageMarginTop=(int) res.getDimension(R.dimen.ugc_recorc_sound_image_margin_top);
        soundRecordModels=new ArrayList<SoundRecordModel>();
        // Idle start state; onSoundRecordClick only starts a recording from FINISH.
        soundRecordState=UGC_SOUND_RECORD_FINISH_STATE;
        soundMeter = new SoundMeter();
        ExitActivity.getInstance().addMapActivityInMapActivity("UGCSoundRecordActivity", this);
        soundRecordShowOrder=new ArrayList<String>();
	}
	
	public void initView(){
		
		//初始化标题栏
		initActionBarForLeftImageOptionAndTitle("添加声音", R.drawable.back_icon, -1, new OnLeftOptionClickListener() {
			@Override
			public void onClick() {
				// Same rule as the hardware back key in onKeyDown: ask first when recordings
				// exist, otherwise finish with result code 1.
				if(soundRecordModels!=null&&soundRecordModels.size()!=0){
					soundRecordPrompt();
				}else{
					setResult(1);
					finish();
					if(mReminderDialog!=null&&mReminderDialog.isShowing()){
						mReminderDialog.dismiss();
					}
				}
			}
		});
		//设置标题字体颜色
		setHeaderTitleColor(Color.parseColor("#000000"));
		//设置标题栏的背景
		setHeaderLayout(Color.parseColor("#FFFFFF"));
		nextStepText=(TextView) findViewById(R.id.ugc_sound_record_next_step);
		ugcImageContentLayout=(RelativeLayout) findViewById(R.id.ugc_image_content_layout);
		ugcImage=(ImageView) findViewById(R.id.ugc_image_content);
		RelativeLayout.LayoutParams LP=(RelativeLayout.LayoutParams) ugcImage.getLayoutParams();
		// The view is given the computed size so that it matches the rectangle onImageTouchArea
		// builds from the same numbers.
		LP.width=imageShowWidth;
		LP.height=imageShowHeight;
		ugcImage.setLayoutParams(LP);
		ugcImage.setImageBitmap(ugcImageBitmap);
		//录音提示语
		moreSoundRecordHint=(TextView) findViewById(R.id.ugc_record_music_label);
		soundRecordStateText=(TextView) findViewById(R.id.sound_record_state_text);
		soundRecordLayout=(LinearLayout) findViewById(R.id.ugc_record_music_order_layout);
		soundPlayOrderLayout=(LinearLayout) findViewById(R.id.play_record_music_order);
		soundRecordControlImage=(ImageView) findViewById(R.id.sound_record_control_image);
		soundRecordAmpLayout=(RelativeLayout) findViewById(R.id.sound_record_amp_hint);
		moreSoundRecordHint.setText(res.getString(R.string.ugc_sound_record_add_hint));
		soundRecordLayout.setVisibility(View.GONE);
		soundRecordControlImage.setOnClickListener(this);
		nextStepText.setOnClickListener(this);
		// Needs imageShowHeight and ugcImageMarginTop, so it must follow initData.
		onImageTouchArea();
		// Decodes the file a second time and replaces the bitmap only when decoding returns
		// non-null.
		if(!TextUtils.isEmpty(imagePath)){
			Bitmap imageBitMap= BitmapFactory.decodeFile(imagePath);
			if(imageBitMap!=null){
				ugcImage.setImageBitmap(imageBitMap);
			}
		}
	}
	
	// Builds the image rectangle in raw screen coordinates and five preset tag spots: the center,
	// then the four points at 1/5 and 4/5 of the width and 1/4 and 3/4 of the height.
	protected void onImageTouchArea(){
		int left=0;
		int right=screenWidth;
		// The image top on screen is the status bar plus the action bar plus the layout margin
		// above the image.
		int top=statusBarHeight+actionBarHeight+ugcImageMarginTop;
		int bottom=statusBarHeight+actionBarHeight+ugcImageMarginTop+imageShowHeight;
		imageTouchArea=new Rect(left, top, right, bottom);
		soundRecordScreenXList=new ArrayList<Integer>();
		soundRecordScreenYList=new ArrayList<Integer>();
		// Example with screenWidth 1080, top 300 and image height 810: X values 540, 216, 864,
		// 216, 864 and Y values 705, 502, 502, 907, 907, paired by index.
		soundRecordScreenXList.add(right/2);
		soundRecordScreenXList.add(right/5);
		soundRecordScreenXList.add(right*4/5);
		soundRecordScreenXList.add(right/5);
		soundRecordScreenXList.add(right*4/5);
		soundRecordScreenYList.add((bottom-top)/2+top);
		soundRecordScreenYList.add((bottom-top)/4+top);
		soundRecordScreenYList.add((bottom-top)/4+top);
		soundRecordScreenYList.add((bottom-top)*3/4+top);
		soundRecordScreenYList.add((bottom-top)*3/4+top);
	}

	
	// Starts a recording at a touched point, only from FINISH, and rejects touches near the edges,
	// a sixth recording, and touches too close to an existing tag, each with its own toast.
	protected void onStartRecord(final int actionX,final int actionY){
		if(soundRecordState==UGC_SOUND_RECORD_FINISH_STATE){
			boolean rangeState=false;//录音范围标记
			// The point must lie more than 60 px inside every edge; with a rect of 0..1080 by
			// 300..1110, x must be in (60,1020) and y in (360,1050).
			if(actionX>imageTouchArea.left+60&&actionX<imageTouchArea.right-60&&actionY>imageTouchArea.top+60&&actionY<imageTouchArea.bottom-60){
				rangeState=true;
			}
			boolean existState=false;
			if(rangeState){//是否在限制录音范围内
				if(soundRecordModels.size()!=5){
					for(int i=0;i<soundRecordModels.size();i++){
						SoundRecordModel soundRecordModel=soundRecordModels.get(i);
						// Counts as too close only when the point is within 60 px on both axes of
						// a stored tag position.
						if(60>=Math.abs(actionX-soundRecordModel.getScreenX())&&60>=Math.abs(actionY-soundRecordModel.getScreenY())){
							existState=true;
							break;
						}
					}
					if(!existState){//该坐标未曾存在-可以创建录音
						soundRecordState=UGC_SOUND_RECORD_START_STATE;
						final SoundRecordModel soundRecordModel=new SoundRecordModel();
						soundRecordModel.setScreenX(actionX);
						soundRecordModel.setScreenY(actionY);
						if(soundRecordModels.size()==0){//第一条录音
							// The first recording always gets color 0; later ones take the lowest
							// color not yet in use.
							soundRecordModel.setColorType(0);
							soundRecordModel.setOrder(0);
						}else{
							//录音颜色
							soundRecordModel.setColorType(orderColorValue());
							//录音顺序
							soundRecordModel.setOrder(soundRecordModels.size()-1);
						}
						// Posted with no delay so it runs on a later handler turn; the state stays
						// START until then.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								soundRecordState=UGC_SOUND_RECORD_NOW_STATE;
								startRecordTime=System.currentTimeMillis();
								String saveFileName=String.valueOf(startRecordTime)+".amr";
								String savePath= Configs.Dir.RECORD_SOUND_DIR+"/"+saveFileName;
								// startRecordSound itself sets NOW on success and FINISH on
								// failure, overriding the NOW set above.
								boolean recordFlag=startRecordSound(saveFileName);
								// recordingHintAdded allows a single "recording now" hint at a time.
								if(recordFlag&&!recordingHintAdded){
									soundRecordModel.setSavePath(savePath);
									soundRecordModels.add(soundRecordModel);
									View soundHintView=LayoutInflater.from(context).inflate(R.layout.ugc_sound_record_now_hint, null);
									ImageView soundRecordNowImageView=(ImageView) soundHintView.findViewById(R.id.ugc_record_music_sound_hint);
									soundRecordNowImageView.setImageResource(R.drawable.sound_value_02);
									ugcImageContentLayout.addView(soundHintView);
									recordingHintAdded=true;
									RelativeLayout.LayoutParams nowSoundRecordHintLayoutParams=(RelativeLayout.LayoutParams) soundHintView.getLayoutParams();
									// Picks a quadrant from the touch point to place the hint
									// beside it; margins are measured from the image top or image
									// bottom, not from the screen.
									if(actionX<screenWidth/2&&actionY<imageTouchArea.top+imageTouchArea.height()/2){
										//左上
										nowSoundRecordHintLayoutParams.topMargin=actionY-imageTouchArea.top-30;
										nowSoundRecordHintLayoutParams.leftMargin=actionX+50;
									}else if(actionX>screenWidth/2&&actionY<imageTouchArea.top+imageTouchArea.height()/2){
										//右上
										nowSoundRecordHintLayoutParams.topMargin=actionY-imageTouchArea.top-30;
										nowSoundRecordHintLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
										nowSoundRecordHintLayoutParams.rightMargin=screenWidth-actionX+50;
									}else if(actionX<=screenWidth/2&&actionY>=imageTouchArea.top+imageTouchArea.height()/2){
										//左下
										nowSoundRecordHintLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.ugc_image_content);
										nowSoundRecordHintLayoutParams.leftMargin=actionX+50;
										nowSoundRecordHintLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.ugc_image_content);
										// In the lower half the hint is pinned to the image
										// bottom, so its bottom margin is the distance from the
										// touch to the image bottom.
										nowSoundRecordHintLayoutParams.bottomMargin=imageTouchArea.bottom-actionY;
									}else{
										//右下
										nowSoundRecordHintLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
										nowSoundRecordHintLayoutParams.rightMargin=screenWidth-actionX+50;
										nowSoundRecordHintLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.ugc_image_content);
										nowSoundRecordHintLayoutParams.bottomMargin=imageTouchArea.bottom-actionY;
									}
									soundHintView.setLayoutParams(nowSoundRecordHintLayoutParams);
								}
							}
						}, 0);
					}else{
						ToastUtils.showShort(context, res.getString(R.string.ugc_sound_record_near_exist));
					}
				}else{
					ToastUtils.showShort(context, res.getString(R.string.ugc_sound_record_limit));
				}
			}else{
				ToastUtils.showShort(context, res.getString(R.string.ugc_sound_record_near_edge));
			}
		}
	}
	
	//停止录音
	public void onStopRecord(){
		if(soundRecordState==UGC_SOUND_RECORD_NOW_STATE){
			soundRecordState=UGC_SOUND_RECORD_FINISH_STATE;
			long endRecordTime=System.currentTimeMillis();
			// Removes the hint on the handler, assuming the hint is still the last child added to
			// the content layout.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(recordingHintAdded){
						recordingHintAdded=false;
						ugcImageContentLayout.removeViewAt(ugcImageContentLayout.getChildCount()-1);
					}
				}
			});
			stopRecordSound();
			flag=false;
			// Recordings under one second are discarded; the model dropped is the last one, which
			// the start path appended.
			if(endRecordTime-startRecordTime<1000){
				try{
					ToastUtils.showShort(context, res.getString(R.string.ugc_sound_record_time_short));
					// The try block absorbs the exception thrown when the list is empty.
					soundRecordModels.remove(soundRecordModels.size()-1);
				}catch (Exception ex){
					ex.printStackTrace();
				}
			}else{
				// Rebuilds the same file name the start path built from startRecordTime, so both
				// paths must keep the same naming scheme.
				String saveFileName=String.valueOf(startRecordTime)+".amr";
				String savePath= Configs.Dir.RECORD_SOUND_DIR+"/"+saveFileName;
				long fileSize=FileUtil.getFileSize(savePath);
				// An empty file counts as a failed recording: the failure dialog is shown and the
				// model is dropped.
				if(fileSize==0){
					showConfirmDialog();
					try{
						soundRecordModels.remove(soundRecordModels.size()-1);
					}catch (Exception e){

					}
				}else{
					// Whole seconds, truncated; 2999 ms becomes 2.
					int duration=(int)((endRecordTime-startRecordTime)/1000);
					soundRecordModels.get(soundRecordModels.size()-1).setDuration(duration);
					// The tag view is built 150 ms later on the handler, using the last model in
					// the list.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							//保存录音的信息
							final SoundRecordModel soundRecordModel=soundRecordModels.get(soundRecordModels.size()-1);
							//录音播放/停止Layout
							final View soundRecordView=LayoutInflater.from(context).inflate(R.layout.ugc_sound_record_layout, null);
							final LinearLayout leftRecordLayout=(LinearLayout) soundRecordView.findViewById(R.id.ugc_record_music_ok_hint);
							final ImageView leftImageView=(ImageView) soundRecordView.findViewById(R.id.ugc_sound_record_order_left_icon);
							final ImageView rightImageView=(ImageView) soundRecordView.findViewById(R.id.ugc_sound_record_order_right_icon);
							final TextView soundRecordTimeTextView=(TextView) soundRecordView.findViewById(R.id.sound_time_label);
							//设置录音的颜色
							switch (soundRecordModel.getColorType()) {
								case 0:
									leftImageView.setImageResource(R.drawable.record_green_small);
									rightImageView.setImageResource(R.drawable.record_green_small);
									leftImageView.setContentDescription("green");
									rightImageView.setContentDescription("green");
									break;
								case 1:
									leftImageView.setImageResource(R.drawable.record_yellow_small);
									rightImageView.setImageResource(R.drawable.record_yellow_small);
									leftImageView.setContentDescription("yellow");
									rightImageView.setContentDescription("yellow");
									break;
								case 2:
									leftImageView.setImageResource(R.drawable.record_blue_small);
									rightImageView.setImageResource(R.drawable.record_blue_small);
									leftImageView.setContentDescription("blue");
									rightImageView.setContentDescription("blue");
									break;
								case 3:
									leftImageView.setImageResource(R.drawable.record_red_small);
									rightImageView.setImageResource(R.drawable.record_red_small);
									leftImageView.setContentDescription("red");
									rightImageView.setContentDescription("red");
									break;
								case 4:
									leftImageView.setImageResource(R.drawable.record_purple_small);
									rightImageView.setImageResource(R.drawable.record_purple_small);
									leftImageView.setContentDescription("purple");
									rightImageView.setContentDescription("purple");
								default:
									break;
							}
							//设置录音的时长
							soundRecordTimeTextView.setText(String.valueOf(soundRecordModel.getDuration())+"''");
							// Deleting a tag removes its file, its view and its model, then
							// refreshes the hints and the order row; the model must be removed
							// before deleteRecordView, which reads the new list size.
							leftRecordLayout.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									FileUtil.deleteFile(soundRecordModel.getSavePath());
									ugcImageContentLayout.removeView(soundRecordView);
									soundRecordModels.remove(soundRecordModel);
									deleteRecordView(soundRecordModel);
								}
							});
							ugcImageContentLayout.addView(soundRecordView);
							RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) soundRecordView.getLayoutParams();
							// The tag goes to the right of the point when enough room remains;
							// e.g. screenWidth 1080 and soundRecordWidth 300: x 700 leaves 380 >
							// 320, so it is left-aligned at leftMargin 710.
							if((screenWidth-soundRecordModel.getScreenX())>(soundRecordWidth+20)){
								leftImageView.setVisibility(View.VISIBLE);
								rightImageView.setVisibility(View.GONE);
								layoutParams.leftMargin=soundRecordModel.getScreenX()+10;
								// The stored screen position is rewritten to the tag's placed
								// corner, so later distance checks and the exported point use the
								// tag, not the original touch.
								layoutParams.topMargin=soundRecordModel.getScreenY()-imageTouchArea.top-37;
								soundRecordModel.setScreenX(layoutParams.leftMargin);
								soundRecordModel.setScreenY(layoutParams.topMargin+imageTouchArea.top);
							}else{
								leftImageView.setVisibility(View.GONE);
								rightImageView.setVisibility(View.VISIBLE);
								layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
								// Right-aligned case: x 800 leaves 280, so rightMargin is
								// 1080-800+10 = 290 and the stored X becomes 1080-290-74 = 716.
								layoutParams.rightMargin=screenWidth-soundRecordModel.getScreenX()+10;
								layoutParams.topMargin=soundRecordModel.getScreenY()-imageTouchArea.top-37;
								soundRecordModel.setScreenX(screenWidth-layoutParams.rightMargin-74);
								soundRecordModel.setScreenY(layoutParams.topMargin+imageTouchArea.top);
							}
							soundRecordView.setLayoutParams(layoutParams);
							// Dragging clamps Y to 40 px inside the image rectangle, leaves X
							// unclamped, then repeats the same left/right placement with fresh
							// LayoutParams so the alignment rule from the last placement does not
							// carry over.
							soundRecordView.setOnTouchListener(new OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									if(event.getAction()==MotionEvent.ACTION_MOVE){
										int eventXNow=(int)(event.getRawX());
										int eventYNow=(int)(event.getRawY());
										if(eventYNow<(imageTouchArea.top+40)){
											soundRecordModel.setScreenY(imageTouchArea.top + 40);
										}else{
											if(eventYNow>(imageTouchArea.bottom- 40)){
												soundRecordModel.setScreenY(imageTouchArea.bottom - 40);
											}else{
												soundRecordModel.setScreenY(eventYNow);
											}
										}
										soundRecordModel.setScreenX(eventXNow);
										RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(soundRecordWidth, soundRecordHeight);
										if((screenWidth-soundRecordModel.getScreenX())>(soundRecordWidth+20)){
											leftImageView.setVisibility(View.VISIBLE);
											rightImageView.setVisibility(View.GONE);
											layoutParams.leftMargin=soundRecordModel.getScreenX()+10;
											layoutParams.topMargin=soundRecordModel.getScreenY()-imageTouchArea.top-37;
											soundRecordModel.setScreenX(layoutParams.leftMargin);
											soundRecordModel.setScreenY(layoutParams.topMargin+imageTouchArea.top);
										}else{
											leftImageView.setVisibility(View.GONE);
											rightImageView.setVisibility(View.VISIBLE);
											layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
											layoutParams.rightMargin=screenWidth-soundRecordModel.getScreenX()+10;
											layoutParams.topMargin=soundRecordModel.getScreenY()-imageTouchArea.top-37;
											soundRecordModel.setScreenX(screenWidth-layoutParams.rightMargin-74);
											soundRecordModel.setScreenY(layoutParams.topMargin+imageTouchArea.top);
										}
										soundRecordView.setLayoutParams(layoutParams);
									}
									return true;
								}
							});
							//记录每次录音的顺序，并且生成录音顺序的图标显示在上方
							soundRecordShowOrder.add(colorTypeString(soundRecordModel.getColorType()));
							initViewPlayOrder();
						}
					},150);
				}
			}
		}
	}
	
	//返回此时此刻录音颜色
	public int orderColorValue(){
		int colorOrderValue=-1;
		if(!hasColorValue(0)){
			colorOrderValue=0;
		}else if(!hasColorValue(1)){
			colorOrderValue=1;
		}else if(!hasColorValue(2)){
			colorOrderValue=2;
		}else if(!hasColorValue(3)){
			colorOrderValue=3;
		}else if(!hasColorValue(4)){
			colorOrderValue=4;
		}
		return colorOrderValue;
	}
	
	//是否有此颜色值-true代表有
	protected boolean hasColorValue(int orderValue){
		boolean state=false;
		for(int i=0;i<soundRecordModels.size();i++){
			if(orderValue==soundRecordModels.get(i).getColorType()){
				state=true;
				break;
			}
		}
		return state;
	}
	// Sets the hint texts by count (0, 1–4, or 5 recordings), shows the order row only from two
	// recordings up, and rebuilds its items from soundRecordShowOrder.
	protected void initViewPlayOrder(){
		if(soundRecordModels.size() == 0){
			moreSoundRecordHint.setVisibility(View.VISIBLE);
			moreSoundRecordHint.setText(res.getString(R.string.ugc_sound_record_add_hint));
			soundRecordStateText.setText("开始录音");
		}else if(soundRecordModels.size() < 5){
			moreSoundRecordHint.setVisibility(View.VISIBLE);
			moreSoundRecordHint.setText(res.getString(R.string.ugc_sound_record_more_hint));
			soundRecordStateText.setText("继续录音");
		}else{
			moreSoundRecordHint.setVisibility(View.INVISIBLE);
			soundRecordStateText.setText("完成录音，请点击下一步");
		}
		if(soundRecordModels.size()<=1){
			soundRecordLayout.setVisibility(View.GONE);
		}else{
			soundRecordLayout.setVisibility(View.VISIBLE);
			soundPlayOrderLayout.removeAllViews();
			for(int i=0;i<soundRecordShowOrder.size();i++){
				String orderType=soundRecordShowOrder.get(i);
				// Each row item holds the color icon at child 0 and the arrow at child 1, which
				// deleteRecordView and soundRecordOrder rely on.
				View view=LayoutInflater.from(context).inflate(R.layout.item_record_music_play_order, null);
				ImageView playOrderImageView=(ImageView) view.findViewById(R.id.record_music_image_hint);
				ImageView nextImageView=(ImageView) view.findViewById(R.id.record_music_image_next);
				soundRecordIcon(playOrderImageView, colorType(orderType));
				// Hides the arrow on the item whose index equals the last model index, which is
				// the last item when both lists have the same length.
				if(i==(soundRecordModels.size()-1)){
					nextImageView.setVisibility(View.GONE);
				}
				// Tapping an icon swaps it with the next one, both in the icons and in
				// soundRecordShowOrder; tapping the last icon does nothing. E.g. [green, yellow,
				// blue] with green tapped becomes [yellow, green, blue].
				playOrderImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is looked up by color name at tap time rather than taken
						// from i, because earlier swaps may have moved this icon.
						String clickImageValue=((ImageView)v).getContentDescription().toString();
						int clickOrder=findOrder(clickImageValue);
						if(clickOrder!=(soundRecordShowOrder.size()-1)){
							ImageView nextRecordImageView=(ImageView) ((LinearLayout)soundPlayOrderLayout.getChildAt(clickOrder+1)).getChildAt(0);
							ImageView curRecordImageView=(ImageView) ((LinearLayout)soundPlayOrderLayout.getChildAt(clickOrder)).getChildAt(0);
							int nextColorType=colorType(nextRecordImageView.getContentDescription().toString());
							int curColorType=colorType(curRecordImageView.getContentDescription().toString());
							soundRecordIcon(nextRecordImageView, curColorType);
							soundRecordIcon(curRecordImageView, nextColorType);
							String curString=soundRecordShowOrder.get(clickOrder);
							String nextString=soundRecordShowOrder.get(clickOrder+1);
							// Swap by remove and insert at each of the two indexes; the list size
							// never changes in between.
							soundRecordShowOrder.remove(clickOrder);
							soundRecordShowOrder.add(clickOrder, nextString);
							soundRecordShowOrder.remove(clickOrder+1);
							soundRecordShowOrder.add(clickOrder+1,curString);
						}
					}
				});
				soundPlayOrderLayout.addView(view);
			}
		}
	}
	
	//删除录音控件
	public void deleteRecordView(SoundRecordModel soundRecordModel){
		if(soundRecordModels.size() == 0){
			moreSoundRecordHint.setVisibility(View.VISIBLE);
			moreSoundRecordHint.setText(res.getString(R.string.ugc_sound_record_add_hint));
			soundRecordStateText.setText("开始录音");
		}else if(soundRecordModels.size() < 5){
			moreSoundRecordHint.setVisibility(View.VISIBLE);
			moreSoundRecordHint.setText(res.getString(R.string.ugc_sound_record_more_hint));
			soundRecordStateText.setText("继续录音");
		}else{
			moreSoundRecordHint.setVisibility(View.INVISIBLE);
		}
		int colorType=soundRecordModel.getColorType();
		// Maps the color code to the name stored in content descriptions and in
		// soundRecordShowOrder.
		String soundRecordDescription="green";
		switch (colorType) {
		case 0:
			soundRecordDescription="green";
			break;
		case 1:
			soundRecordDescription="yellow";
			break;
		case 2:
			soundRecordDescription="blue";
			break;
		case 3:
			soundRecordDescription="red";
			break;
		case 4:
			soundRecordDescription="purple";
		default:
			break;
		}
		for(int i=0;i<soundPlayOrderLayout.getChildCount();i++){
			LinearLayout recordOrderLayout=(LinearLayout)soundPlayOrderLayout.getChildAt(i);
			ImageView recordImageView=(ImageView) recordOrderLayout.getChildAt(0);
			String imageDescription=recordImageView.getContentDescription().toString();
			if(soundRecordDescription.equals(imageDescription)){
				soundPlayOrderLayout.removeViewAt(i);
				break;
			}
		}
		// A match is removed while the loop keeps going; new recordings only get colors not in
		// use, so a name normally appears once.
		for(int i=0;i<soundRecordShowOrder.size();i++){
			if(soundRecordDescription.equals(soundRecordShowOrder.get(i))){
				soundRecordShowOrder.remove(i);
			}
		}
		// Hides the arrow (child 1) on the item that is now last.
		if(soundPlayOrderLayout.getChildCount()>1){
			((LinearLayout)(soundPlayOrderLayout.getChildAt(soundPlayOrderLayout.getChildCount()-1))).getChildAt(1).setVisibility(View.GONE);
		}
		if(soundRecordModels.size()<=1){
			soundRecordLayout.setVisibility(View.GONE);
		}
	}
	
	//寻找当前点击录音的坐标的orderValue
	public int findOrder(String clickImageValue){
		int clickOrderValue=0;
		for(int i=0;i<soundRecordShowOrder.size();i++){
			if(clickImageValue.equals(soundRecordShowOrder.get(i))){
				clickOrderValue=i;
				break;
			}
		}
		return clickOrderValue;
	}
	
	//录制后的回放图标(颜色图标)
	public void soundRecordIcon(ImageView soundImageView,int colorType){
		switch (colorType){
		case 0:
			soundImageView.setImageResource(R.drawable.record_green_big);
			soundImageView.setContentDescription("green");
			break;
		case 1:
			soundImageView.setImageResource(R.drawable.record_yellow_big);
			soundImageView.setContentDescription("yellow");
			break;
		case 2:
			soundImageView.setImageResource(R.drawable.record_blue_big);
			soundImageView.setContentDescription("blue");
			break;
		case 3:
			soundImageView.setImageResource(R.drawable.record_red_big);
			soundImageView.setContentDescription("red");
			break;
		case 4:
			soundImageView.setImageResource(R.drawable.record_purple_big);
			soundImageView.setContentDescription("purple");
			break;
		default:
			break;
		}
	}
	
	//颜色代表的string
	public String colorTypeString(int colorType){
		String soundRecordDescription="green";
		switch (colorType) {
		case 0:
			soundRecordDescription="green";
			break;
		case 1:
			soundRecordDescription="yellow";
			break;
		case 2:
			soundRecordDescription="blue";
			break;
		case 3:
			soundRecordDescription="red";
			break;
		case 4:
			soundRecordDescription="purple";
		default:
			break;
		}
		return soundRecordDescription;
	}
	
	//颜色描述对应的颜色值
	public int colorType(String soundRecordDescription){
		int colorType=0;
		if("green".equals(soundRecordDescription)){
			colorType=0;
		}else if("yellow".equals(soundRecordDescription)){
			colorType=1;
		}else if("blue".equals(soundRecordDescription)){
			colorType=2;
		}else if("red".equals(soundRecordDescription)){
			colorType=3;
		}else if("purple".equals(soundRecordDescription)){
			colorType=4;
		}
		return colorType;
	}
	
	//获取该录音的顺序(颜色决定)
	public int soundRecordOrder(int colorType){
		String soundRecordDescription="green";
		switch (colorType) {
		case 0:
			soundRecordDescription="green";
			break;
		case 1:
			soundRecordDescription="yellow";
			break;
		case 2:
			soundRecordDescription="blue";
			break;
		case 3:
			soundRecordDescription="red";
			break;
		case 4:
			soundRecordDescription="purple";
		default:
			break;
		}
		int soundRecordOrder=0;
		for(int i=0;i<soundPlayOrderLayout.getChildCount();i++){
			LinearLayout recordOrderLayout=(LinearLayout)soundPlayOrderLayout.getChildAt(i);
			ImageView recordImageView=(ImageView) recordOrderLayout.getChildAt(0);
			String imageDescription=recordImageView.getContentDescription().toString();
			if(imageDescription.equals(soundRecordDescription)){
				soundRecordOrder=i;
				break;
			}
		}
		return soundRecordOrder;
	}
	
	//触摸事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	//开始录音
	public boolean startRecordSound(String fileName){
		boolean recordSuccess = false;
		try {
			int start = soundMeter.start(fileName);
			if(start == 1){
				soundRecordState = UGC_SOUND_RECORD_NOW_STATE;
				handler.postDelayed(mPollTask, 0);
				//单条录音最长30秒
				handler.postDelayed(mCountDownTask, 30000);
				flag=true;
				recordSuccess = true;
			}else{
				if(start == 0){
					soundRecordState = UGC_SOUND_RECORD_FINISH_STATE;
				}else if(start == -1){
					showConfirmDialog();
					soundRecordState = UGC_SOUND_RECORD_FINISH_STATE;
				}
			}
		} catch (Exception e) {
			showConfirmDialog();
			soundRecordState = UGC_SOUND_RECORD_FINISH_STATE;
		}
		return recordSuccess;
	}
	
	//停止录音
	public void stopRecordSound(){
		// Both pending tasks are removed before the meter stops, so neither the poll nor the
		// cutoff fires after this point.
		handler.removeCallbacks(mCountDownTask);
		handler.removeCallbacks(mPollTask);
		soundMeter.stop();
	}
	
	//显示录音失败提示的Dialog
	public void showConfirmDialog() {
		if(mReminderDialog!=null&&mReminderDialog.isShowing()) {
			mReminderDialog.dismiss();
		}
		View convertView= LayoutInflater.from(context).inflate(R.layout.dialog_reminder_message_confirm_layout, null);
		//提示内容
		TextView prompt_tv = (TextView) convertView.findViewById(R.id.prompt_contents_tv);
		prompt_tv.setText(context.getResources().getString(R.string.ugc_open_record_failed));
		//确定按钮
		Button mComfirmBtn = (Button) convertView.findViewById(R.id.btn_reminder_comfirm);
		mComfirmBtn.setText(context.getResources().getString(R.string.dialog_reminder_comfirm_str));
		mComfirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mReminderDialog!=null&&mReminderDialog.isShowing()) {
					mReminderDialog.dismiss();
				}
			}
		});
		//自定义一个Dialog
		mReminderDialog = new Dialog(context, R.style.Theme_dialog);
		mReminderDialog.setContentView(convertView);
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		Window window = mReminderDialog.getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		// Example: on a 1080 px display the dialog is 864 px wide.
		p.width = (int) (display.getWidth() *0.8); // 宽度设置为屏幕的0.8
		mReminderDialog.onWindowAttributesChanged(p);   
		mReminderDialog.setCanceledOnTouchOutside(true);
		mReminderDialog.setCancelable(true);
		mReminderDialog.show();
	}
	//手机上显示的录音图标-amplitude是录音的振幅
	public void updateRecordImageRecord(double amplitude,ImageView soundAmpImageView){
		int soundValue=(int) amplitude;
		switch (soundValue) {
		case 0:
			soundAmpImageView.setImageResource(R.drawable.sound_value_01);
			break;
		case 1:
			soundAmpImageView.setImageResource(R.drawable.sound_value_01);
			break;
		case 2:
			soundAmpImageView.setImageResource(R.drawable.sound_value_03);
			break;
		case 3:
			soundAmpImageView.setImageResource(R.drawable.sound_value_03);
			break;
		case 4:
			soundAmpImageView.setImageResource(R.drawable.sound_value_05);
			break;
		case 5:
			soundAmpImageView.setImageResource(R.drawable.sound_value_05);
			break;
		case 6:
			soundAmpImageView.setImageResource(R.drawable.sound_value_07);
			break;
		case 7:
			soundAmpImageView.setImageResource(R.drawable.sound_value_07);
			break;
		case 8:
			soundAmpImageView.setImageResource(R.drawable.sound_value_09);
			break;
		case 9:
			soundAmpImageView.setImageResource(R.drawable.sound_value_09);
			break;
		case 10:
			soundAmpImageView.setImageResource(R.drawable.sound_value_11);
			break;
		case 11:
			soundAmpImageView.setImageResource(R.drawable.sound_value_11);
			break;
		default:
			soundAmpImageView.setImageResource(R.drawable.sound_value_14);
			break;
		}
	}

	// The back key is always consumed here; other keys go to the superclass.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if(soundRecordModels!=null&&soundRecordModels.size()!=0){
				soundRecordPrompt();
			}else{
				setResult(1);
				finish();
				if(mReminderDialog!=null&&mReminderDialog.isShowing()){
					mReminderDialog.dismiss();
				}
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	
	// Holds the activity only weakly. Runnables posted with post or postDelayed run through the
	// message callback and never reach handleMessage, so this null check only affects plain
	// messages.
	static class InComingHandler extends Handler {
		private WeakReference<UGCSoundRecordActivity> mActivity;
		public InComingHandler(UGCSoundRecordActivity activity) {
			mActivity = new WeakReference<UGCSoundRecordActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			UGCSoundRecordActivity activity = mActivity.get();
			if (activity != null) {
				super.handleMessage(msg);
			}
		}
	}
	
	
	
	
	// Start path for the control button; it uses the preset spots instead of a touch point, and
	// refuses a sixth recording.
	public void onStartSoundRecord(){
		if(soundRecordModels.size() == 5){
			ToastUtils.showShort(context, res.getString(R.string.ugc_sound_record_limit));
			soundRecordState=UGC_SOUND_RECORD_FINISH_STATE;
			soundRecordControlImage.setImageResource(R.drawable.sound_record_start);
		}else{
			soundRecordState=UGC_SOUND_RECORD_START_STATE;
			soundRecordControlImage.setImageResource(R.drawable.sound_record_stop);
			soundRecordStateText.setText("点击结束");
			final SoundRecordModel soundRecordModel=new SoundRecordModel();
			int actionX,actionY;
			if(soundRecordModels.size() == 0){//第一条录音
				soundRecordModel.setColorType(0);
				soundRecordModel.setOrder(0);
				actionX=soundRecordScreenXList.get(0);
				actionY=soundRecordScreenYList.get(0);
			}else{
				//录音颜色
				soundRecordModel.setColorType(orderColorValue());
				//录音顺序  
				soundRecordModel.setOrder(soundRecordModels.size()-1);
				// The fallback search starts at 5 and is decremented before each read, so it tries
				// spots 4, 3, 2, 1, 0 in turn.
				int location=soundRecordScreenXList.size();
				actionX=soundRecordScreenXList.get(soundRecordModels.size());
				actionY=soundRecordScreenYList.get(soundRecordModels.size());
				// Stops at spot 0 even if that spot is still too close, so a position is always
				// chosen.
				while(!setPointSuccess(actionX, actionY)&&location>0){
					location--;
					actionX=soundRecordScreenXList.get(location);
					actionY=soundRecordScreenYList.get(location);
				}
			}
			soundRecordModel.setScreenX(actionX);
			soundRecordModel.setScreenY(actionY);
			// Set before starting; startRecordSound puts FINISH back if the meter fails to start.
			soundRecordState=UGC_SOUND_RECORD_NOW_STATE;
			startRecordTime=System.currentTimeMillis();
			String saveFileName=String.valueOf(startRecordTime)+".amr";
			String savePath=Configs.Dir.RECORD_SOUND_DIR+"/"+saveFileName;
			boolean recordFlag=startRecordSound(saveFileName);
			// The model is stored only when recording really started, with the same path the stop
			// path rebuilds from startRecordTime.
			if(recordFlag){
				soundRecordModel.setSavePath(savePath);
				soundRecordModels.add(soundRecordModel);
				soundRecordAmpLayout.setVisibility(View.VISIBLE);
			}else{
				// On failure the button icon and text go back to their idle values for the current
				// count.
				soundRecordControlImage.setImageResource(R.drawable.sound_record_start);
				soundRecordStateText.setText(soundRecordModels.size()==0?"开始录音":"继续录音");
			}
		}
	}
	//该位置是否与已有录音标记相距足够远
	public boolean setPointSuccess(int recX,int recY){
		boolean farEnough=true;
		for(int i=0;i<soundRecordModels.size();i++){
			int detlaX=Math.abs(recX-soundRecordModels.get(i).getScreenX());
			int detlaY=Math.abs(recY-soundRecordModels.get(i).getScreenY());
			if(detlaX<175&&detlaY<90){
				farEnough=false;
				break;
			}
		}
		return farEnough;
	}

	// Main stop path: in NOW it stops the meter, hides the amplitude meter and keeps or drops the
	// recording as onStopRecord does; otherwise stopState 1 shows the failure toast and drops the
	// last model.
	public void onStopSoundRecord(int stopState) {
		if(UGC_SOUND_RECORD_NOW_STATE==soundRecordState){
			soundRecordState=UGC_SOUND_RECORD_FINISH_STATE;
			soundRecordControlImage.setImageResource(R.drawable.sound_record_start);
			long endRecordTime=System.currentTimeMillis();
			soundRecordAmpLayout.setVisibility(View.GONE);
			stopRecordSound();
			flag=false;
			if(endRecordTime-startRecordTime<1000){
				try{
					ToastUtils.showShort(context, res.getString(R.string.ugc_sound_record_time_short));
					soundRecordModels.remove(soundRecordModels.size()-1);
				}catch (Exception ex){
					ex.printStackTrace();
				}
			}else{
				String saveFileName=String.valueOf(startRecordTime)+".amr";
				String savePath= Configs.Dir.RECORD_SOUND_DIR+"/"+saveFileName;
				long fileSize=FileUtil.getFileSize(savePath);
				if(fileSize==0){
					showConfirmDialog();
					try{
						soundRecordModels.remove(soundRecordModels.size()-1);
					}catch (Exception e){

					}
				}else{
					int duration=(int)((endRecordTime-startRecordTime)/1000);
					// The model is captured now, so the delayed tag build uses this recording even
					// if the list changes within the 150 ms.
					final SoundRecordModel finishedRecordModel=soundRecordModels.get(soundRecordModels.size()-1);
					finishedRecordModel.setDuration(duration);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							//保存录音的信息
							final SoundRecordModel soundRecordModel=finishedRecordModel;
							//录音播放/停止Layout
							final View soundRecordView=LayoutInflater.from(context).inflate(R.layout.ugc_sound_record_layout, null);
							final LinearLayout leftRecordLayout=(LinearLayout) soundRecordView.findViewById(R.id.ugc_record_music_ok_hint);
							final ImageView leftImageView=(ImageView) soundRecordView.findViewById(R.id.ugc_sound_record_order_left_icon);
							final ImageView rightImageView=(ImageView) soundRecordView.findViewById(R.id.ugc_sound_record_order_right_icon);
							final TextView soundRecordTimeTextView=(TextView) soundRecordView.findViewById(R.id.sound_time_label);
							//设置录音的颜色
							switch (soundRecordModel.getColorType()) {
								case 0:
									leftImageView.setImageResource(R.drawable.record_green_small);
									rightImageView.setImageResource(R.drawable.record_green_small);
									leftImageView.setContentDescription("green");
									rightImageView.setContentDescription("green");
									break;
								case 1:
									leftImageView.setImageResource(R.drawable.record_yellow_small);
									rightImageView.setImageResource(R.drawable.record_yellow_small);
									leftImageView.setContentDescription("yellow");
									rightImageView.setContentDescription("yellow");
									break;
								case 2:
									leftImageView.setImageResource(R.drawable.record_blue_small);
									rightImageView.setImageResource(R.drawable.record_blue_small);
									leftImageView.setContentDescription("blue");
									rightImageView.setContentDescription("blue");
									break;
								case 3:
									leftImageView.setImageResource(R.drawable.record_red_small);
									rightImageView.setImageResource(R.drawable.record_red_small);
									leftImageView.setContentDescription("red");
									rightImageView.setContentDescription("red");
									break;
								case 4:
									leftImageView.setImageResource(R.drawable.record_purple_small);
									rightImageView.setImageResource(R.drawable.record_purple_small);
									leftImageView.setContentDescription("purple");
									rightImageView.setContentDescription("purple");
								default:
									break;
							}
							//设置录音的时长
							soundRecordTimeTextView.setText(String.valueOf(soundRecordModel.getDuration())+"''");
							leftRecordLayout.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Deleting a tag is refused while any recording is in
									// progress.
									if(soundRecordState != UGC_SOUND_RECORD_FINISH_STATE){
										ToastUtils.showShort(context, res.getString(R.string.ugc_sound_record_no_stop));
									}else{
										FileUtil.deleteFile(soundRecordModel.getSavePath());
										ugcImageContentLayout.removeView(soundRecordView);
										soundRecordModels.remove(soundRecordModel);
										deleteRecordView(soundRecordModel);
									}
								}
							});
							ugcImageContentLayout.addView(soundRecordView);
							RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) soundRecordView.getLayoutParams();
							if((screenWidth-soundRecordModel.getScreenX())>(soundRecordWidth+20)){
								leftImageView.setVisibility(View.VISIBLE);
								rightImageView.setVisibility(View.GONE);
								layoutParams.leftMargin=soundRecordModel.getScreenX()+10;
								layoutParams.topMargin=soundRecordModel.getScreenY()-imageTouchArea.top-37;
								soundRecordModel.setScreenX(layoutParams.leftMargin);
								soundRecordModel.setScreenY(layoutParams.topMargin+imageTouchArea.top);
							}else{
								leftImageView.setVisibility(View.GONE);
								rightImageView.setVisibility(View.VISIBLE);
								layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
								layoutParams.rightMargin=screenWidth-soundRecordModel.getScreenX()+10;
								layoutParams.topMargin=soundRecordModel.getScreenY()-imageTouchArea.top-37;
								soundRecordModel.setScreenX(screenWidth-layoutParams.rightMargin-74);
								soundRecordModel.setScreenY(layoutParams.topMargin+imageTouchArea.top);
							}
							soundRecordView.setLayoutParams(layoutParams);
							soundRecordView.setOnTouchListener(new OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									if(event.getAction()==MotionEvent.ACTION_MOVE){
										int eventXNow=(int)(event.getRawX());
										int eventYNow=(int)(event.getRawY());
										if(eventYNow<(imageTouchArea.top+40)){
											soundRecordModel.setScreenY(imageTouchArea.top + 40);
										}else{
											if(eventYNow>(imageTouchArea.bottom- 40)){
												soundRecordModel.setScreenY(imageTouchArea.bottom - 40);
											}else{
												soundRecordModel.setScreenY(eventYNow);
											}
										}
										soundRecordModel.setScreenX(eventXNow);
										RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(soundRecordWidth, soundRecordHeight);
										if((screenWidth-soundRecordModel.getScreenX())>(soundRecordWidth+20)){
											leftImageView.setVisibility(View.VISIBLE);
											rightImageView.setVisibility(View.GONE);
											layoutParams.leftMargin=soundRecordModel.getScreenX()+10;
											layoutParams.topMargin=soundRecordModel.getScreenY()-imageTouchArea.top-37;
											soundRecordModel.setScreenX(layoutParams.leftMargin);
											soundRecordModel.setScreenY(layoutParams.topMargin+imageTouchArea.top);
										}else{
											leftImageView.setVisibility(View.GONE);
											rightImageView.setVisibility(View.VISIBLE);
											layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
											layoutParams.rightMargin=screenWidth-soundRecordModel.getScreenX()+10;
											layoutParams.topMargin=soundRecordModel.getScreenY()-imageTouchArea.top-37;
											soundRecordModel.setScreenX(screenWidth-layoutParams.rightMargin-74);
											soundRecordModel.setScreenY(layoutParams.topMargin+imageTouchArea.top);
										}
										soundRecordView.setLayoutParams(layoutParams);
									}
									return true;
								}
							});
							//记录每次录音的顺序，并且生成录音顺序的图标显示在上方
							soundRecordShowOrder.add(colorTypeString(soundRecordModel.getColorType()));
							initViewPlayOrder();
						}
					},150);
				}
			}

		}else{
			// Only 1 triggers the failure handling; onStop passes 2 and only hides the meter.
			if(stopState == 1){
				ToastUtils.showShort(context, res.getString(R.string.ugc_sound_record_fail));
				//删除录音
				if(soundRecordModels.size()>0){
					soundRecordModels.remove(soundRecordModels.size()-1);
				}
			}
			soundRecordAmpLayout.setVisibility(View.GONE);
		}
	}
	
	// Toggles recording: FINISH starts one and NOW stops one; a tap in START is ignored.
	public void onSoundRecordClick(){
		if(soundRecordState == UGC_SOUND_RECORD_FINISH_STATE){
			soundRecordState = UGC_SOUND_RECORD_START_STATE;
			onStartSoundRecord();
		}else if(soundRecordState == UGC_SOUND_RECORD_NOW_STATE){
			onStopSoundRecord(1);
			// This text is set at once; the delayed tag build then calls initViewPlayOrder, which
			// sets it again from the count.
			if(soundRecordModels.size()==0){
				soundRecordStateText.setText("开始录音");
			}else{
				soundRecordStateText.setText("继续录音");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.sound_record_control_image:
				onSoundRecordClick();
				break;
			case R.id.ugc_sound_record_next_step:
				// The next step is refused while recording and when no recording exists.
				if(soundRecordState != UGC_SOUND_RECORD_FINISH_STATE){
					ToastUtils.showShort(context, res.getString(R.string.ugc_sound_record_no_stop));
				}else{
					if(soundRecordModels.size()==0){
						ToastUtils.showShort(context, res.getString(R.string.ugc_sound_record_no_one));
					}else{
						if(soundRecordModels.size() == 1){
							soundRecordModels.get(0).setOrder(0);
						}
						for(int i=0;i<soundRecordModels.size();i++){
							SoundRecordModel soundRecordModel=soundRecordModels.get(i);
							// The final order is the tag color's position in the order row, so the
							// user's swaps decide the play order.
							soundRecordModel.setOrder(soundRecordOrder(soundRecordModel.getColorType()));
							// Positions are scaled to 0–10000; e.g. screenX 540 on a 1080 screen
							// gives 5000, and screenY 705 with image top 300 and height 810 gives
							// 405*10000/810 = 5000.
							soundRecordModel.setPointX(soundRecordModel.getScreenX()*10000/screenWidth);
							soundRecordModel.setPointY(((soundRecordModel.getScreenY()-imageTouchArea.top)*10000/(imageTouchArea.height())));
						}

						Intent intent=new Intent(context,UGCSendActivity.class);
						intent.putExtra("imagePath", imagePath);
						// The image path and the model list are passed to UGCSendActivity under
						// these keys.
						intent.putExtra("ugc_sound_records", soundRecordModels);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
					}
				}
				break;
		}
		
	}
	// Shared by both dialogs and the back paths, so only one reminder dialog is open at a time.
	private Dialog mReminderDialog;
	
	// Confirms leaving while recordings exist: the "返回" button finishes with result code 1, and
	// "不返回" only closes the dialog.
	private void soundRecordPrompt(){
		if(mReminderDialog!=null&&mReminderDialog.isShowing()) {
			mReminderDialog.dismiss();
		}
		View convertView= LayoutInflater.from(context).inflate(R.layout.dialog_reminder_message_notitle_confirm_or_cancel_layout, null);
		//提示内容
		TextView prompt_tv = (TextView) convertView.findViewById(R.id.prompt_contents_tv);
		prompt_tv.setText("亲，您有录音哦，是否返回？");
		//取消按钮
		Button mCancelBtn = (Button) convertView.findViewById(R.id.btn_reminder_cancel);
		mCancelBtn.setText("返回");
		mCancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mReminderDialog.dismiss();
				setResult(1);
				finish();
			}
		});
		//确定按钮
		Button mComfirmBtn = (Button) convertView.findViewById(R.id.btn_reminder_comfirm);
		mComfirmBtn.setText("不返回");
		mComfirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mReminderDialog.dismiss();
			}
		});
		//自定义一个Dialog
		mReminderDialog = new Dialog(context, R.style.Theme_dialog);
		mReminderDialog.setContentView(convertView);
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		Window window = mReminderDialog.getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		p.width = (int) (display.getWidth() *0.8); // 宽度设置为屏幕的0.8
		mReminderDialog.onWindowAttributesChanged(p);   
		mReminderDialog.setCanceledOnTouchOutside(true);
		mReminderDialog.setCancelable(true);
		mReminderDialog.show();
	}

}
