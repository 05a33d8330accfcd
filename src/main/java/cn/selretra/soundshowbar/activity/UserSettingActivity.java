/*
 * Account settings screen that shows the signed-in user's profile and lets the user change gender,
 * birthday and avatar, bind WeChat, QQ and Weibo accounts, clear cached voice files, check for an
 * app update and log out. onCreate builds the helpers, views and date picker. onResume then
 * reloads the profile model from the local database, redraws it and asks the server for a fresh
 * copy. Each network callback records its outcome in mUserInfoModel or the bind flags and posts a
 * Message. IncomingHandler redraws profile fields or runs the logout path, and WxHandler handles
 * third-party binding replies. Both handlers first close the shared progress dialog mDealDialog,
 * so every posted message also ends the busy state.
 */
package cn.selretra.soundshowbar.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.adapter.WheelAdapter;
import cn.selretra.soundshowbar.application.MyApplication;
import cn.selretra.soundshowbar.biz.MemberBiz;
import cn.selretra.soundshowbar.biz.SystemBiz;
import cn.selretra.soundshowbar.biz.UserInfoBiz;
import cn.selretra.soundshowbar.biz.WechatBiz;
import cn.selretra.soundshowbar.constants.Configs;
import cn.selretra.soundshowbar.db.DatabaseHelper;
import cn.selretra.soundshowbar.db.model.UserInfoModel;
import cn.selretra.soundshowbar.entity.AppVersionEntity;
import cn.selretra.soundshowbar.entity.BaseEntity;
import cn.selretra.soundshowbar.entity.SetUserImageEntity;
import cn.selretra.soundshowbar.entity.UserInfoEntity;
import cn.selretra.soundshowbar.exception.BusinessException;
import cn.selretra.soundshowbar.exception.ReLoginException;
import cn.selretra.soundshowbar.interfaces.OnLeftOptionClickListener;
import cn.selretra.soundshowbar.utils.FileUtil;
import cn.selretra.soundshowbar.utils.FileUtils;
import cn.selretra.soundshowbar.utils.HttpUtils;
import cn.selretra.soundshowbar.utils.PixelUtils;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.utils.StringUtils;
import cn.selretra.soundshowbar.utils.SystemInfoUtils;
import cn.selretra.soundshowbar.utils.ToastUtils;
import cn.selretra.soundshowbar.utils.WxUtils;
import cn.selretra.soundshowbar.views.CustomProgressDialog;
import cn.selretra.soundshowbar.views.RoundedImageView;
import cn.selretra.soundshowbar.views.wheeltools.OnWheelScrollListener;
import cn.selretra.soundshowbar.views.wheeltools.WheelView;
import cn.selretra.soundshowbar.wxapi.ThridPartyAction;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * The activity is its own click listener, so every settings row and both buttons of the logout
 * confirm dialog arrive in onClick and are told apart by view id.
 */
@SuppressLint("InflateParams")
public class UserSettingActivity extends BaseActivity implements OnClickListener {
	
	protected final static String TAG = "UserSettingActivity";
	
	/**
	 * Sent as the "request_code" extra to LoginActivity when a binding reply has code 10002,
	 * together with the login type that was being bound.
	 */
	public static final int CODE_USER_SET_TOKEN_EXPIRES = 105;
	protected static final String MIME_TYPE_IMAGE = "image/*";
	/**
	 * The camera and album requests both lead to startPhotoZoom, which starts the crop request
	 * (REQUEST_CODE_PHOTO_COMPRESS). The crop result is the bitmap that gets uploaded.
	 */
	protected static final int REQUEST_CODE_PHOTO_CAMERA = 4097;
	protected static final int REQUEST_CODE_PHOTO_COMPRESS = 4098;
	protected static final int REQUEST_CODE_PHOTO_ALBUM = 4099;
	
	/**
	 * Message.what values for mHandler, sent after each profile call. They must stay distinct from
	 * 0 and 1000, which IncomingHandler treats as the logout path.
	 */
	protected static final int REQUEST_USER_INFO_FINISH = 16;
	protected static final int SET_USER_INFO_GENDER_FINISH = 32;
	protected static final int SET_USER_INFO_BIRTHDAY_FINISH = 48;
	protected static final int SET_USER_INFO_AVATAR_FINISH = 64;
	RelativeLayout mEditAvatarLayout;
	RoundedImageView mAvatarRiv;
	TextView mUserNameTv;
	TextView mUserCoolIdTv;
	RelativeLayout mUserGenderLayout;
	TextView mUserGenderTv;
	RelativeLayout mUserBirthLayout;
	TextView mUserBirthTv;
	RelativeLayout mUserPhoneLayout;
	TextView mUserPhoneTv;
	ImageView mUserWxBindIv;
	ImageView mUserWeiboIv;
	ImageView mUserTencentIv;
	RelativeLayout mUGCDraftLayout;
	RelativeLayout mClearCacheLayout;
	TextView mClearFileSizeTv;
	RelativeLayout mAppVersionLayout;
	TextView mAppVersionTv;
	TextView mAppVersionNewTv;
	ImageView mAppVersionNewIv;
	RelativeLayout mAboutUsLayout;
	RelativeLayout mFeedBackLayout;
	TextView mLoginOutBtn;
	
	//位图相关
	DisplayImageOptions avatarDefault;
	ImageLoader mImageLoader;
	
	
	/**
	 * An IncomingHandler holding this activity weakly, created in initData. Network callbacks post
	 * here instead of touching views directly.
	 */
	Handler mHandler;
	
	Context context;
	/**
	 * Holds one bottom or centre dialog at a time (cache, logout, update, download failure). Each
	 * builder dismisses whatever is in it before replacing it.
	 */
	private Dialog mReminderDialog;
	
	//数据信息相关
	UserInfoBiz mUserInfoBiz;
	/**
	 * The profile shown on screen. It is loaded from the database in initData and onResume,
	 * replaced by getUserInfoDS, and patched by the set* callbacks before their FINISH messages
	 * redraw from it.
	 */
	UserInfoModel mUserInfoModel;
	
	/**
	 * Progress dialog shared by all network calls and by ThridPartyAction. It is shown after a
	 * request is posted and closed by whichever handler message arrives first.
	 */
	Dialog mDealDialog;
	
	//时间选取相关变量
	WheelView mYearWheelView;
	WheelView mMonthWheelView;
	WheelView mDayWheelView;
	
	private WheelAdapter yearAdapter;
	private WheelAdapter monthAdapter;
	private WheelAdapter dayAdapter;
	
	/**
	 * Filled by initDateData; for every wheel, the item at index i shows the value i + 1.
	 */
	private ArrayList<String> yearList;
	private ArrayList<String> monthList;
	private ArrayList<String> dayList;
	
	//限制最小时间为1900；
	private int limitMinYear = 1900;
	/**
	 * Today's date. toMonth comes from Calendar.MONTH and is zero-based, so it equals the month
	 * wheel's index for the current month, while toDay is the one-based day of month.
	 */
	private int toYear;
	private int toMonth;
	private int toDay;
	
	//时间选取对话框
	AlertDialog mDatePickerDialog;
	View mDatePickerDialogView;
	private int defaultYear = 1980;
	
	//保存选取的生日
	private String birthdayStr;
	
	//绑定第三方平台变量
	private boolean isWxBind = false;
	/**
	 * The three bind flags start false and are only ever set to true, by parsing thirdPart in
	 * initUserInfo or by WxHandler on a successful bind. Once set, the matching modifyUser*Bind
	 * method only shows an "already bound" toast.
	 */
	private boolean isTencentBind = false;
	private boolean isWeiboBind = false;
	
	//版本更新相关
	private AppVersionEntity entity;
	
	//微信相关
	private IWXAPI iwxApi;
	private ThridPartyAction thridPartyAction;
	private WechatBiz wechatBiz;
	private WxHandler wxHandler;
	private MemberBiz mMemberBiz;
	/**
	 * Which platform the user tapped last. thirdPartBindDs reads it to pick token keys, WxHandler
	 * case 0 reads it to flip the right flag, and case 10002 forwards it as "logintype".
	 */
	private int selectLoginType;
	
	//腾讯相关
	public static Tencent mTencent;
	
	/**
	 * Used by loginOutDs to parse the logout reply; thirdPartBindDs uses the separate mMemberBiz
	 * instance.
	 */
	private MemberBiz memberBiz;
	/**
	 * Measured once in initView. The clear-cache confirm only deletes when this first measurement
	 * was above zero.
	 */
	private long clearSize;
	
	//防止重复跳转重新登录
	int flag = 0;
	
	/**
	 * Order matters here: initData creates the context, biz objects and handlers that initView,
	 * initUserInfo and the network calls all dereference. initDatePickerDialog must run before any
	 * tap on the birthday row.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use_setting);
		initData();
		initView();
		initDatePickerDialog();
		initUserInfo();
		wxRegister();
		getAppVersionDS();
	}

	/**
	 * Runs after onCreate and on every return from child screens such as phone binding. It reloads
	 * the model from the database so local edits show up, then refreshes it from the server.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String code = PreferencesUtils.getString(context, "code");
		mUserInfoModel = mUserInfoBiz.getSelfInfoModelDB();
		initUserInfo();
		getUserInfoDS();
		// A stored "code" preference is removed before it is exchanged through
		// getAccessTokenToWxServer. The same code is therefore used at most once, even if the
		// activity resumes again.
		if (!(StringUtils.isNull(code) || TextUtils.isEmpty(code))) {
			PreferencesUtils.removeKey(context, "code");
			thridPartyAction.getAccessTokenToWxServer(code, false);
		}
	}

	/**
	 * Creates every helper used later and wires ThridPartyAction to the same progress dialog,
	 * WechatBiz, WxHandler and MemberBiz. Its binding flow therefore reports back through
	 * wxHandler.
	 */
	protected void initData(){
		context = this;
		memberBiz = new MemberBiz(context);
		mUserInfoBiz = new UserInfoBiz(context);
		mUserInfoModel = mUserInfoBiz.getSelfInfoModelDB();
		mImageLoader = ImageLoader.getInstance();
		// The default avatar is shown while loading, for an empty URI and on failure. Images are
		// cached in memory and on disk, which clearUserCache later empties.
		avatarDefault = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultavatar)
				.showImageForEmptyUri(R.drawable.defaultavatar)
				.showImageOnFail(R.drawable.defaultavatar)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		mHandler = new IncomingHandler(this);
		// The dialog cannot be cancelled by touch or back, so only handler messages and explicit
		// dismiss calls close it.
		mDealDialog = new CustomProgressDialog(context);
		mDealDialog.setCanceledOnTouchOutside(false);
		mDealDialog.setCancelable(false);
		
		wechatBiz = new WechatBiz(context);
		wxHandler = new WxHandler(this);
		mMemberBiz = new MemberBiz(context);
		thridPartyAction = new ThridPartyAction(context, mDealDialog, wechatBiz, wxHandler, mMemberBiz);
		
		// Registers this activity with ExitActivity under the key "UserSettingActivity"; initView
		// registers it again under the same key.
		ExitActivity.getInstance().addMapActivityInMapActivity("UserSettingActivity",  this);
	}
	
	/**
	 * Sets the black-on-white title bar, looks up every row view, routes their clicks to onClick,
	 * and fills the cache-size and version labels.
	 */
	protected void initView(){
		//添加标题
		initActionBarForLeftImageOptionAndTitle("设置", R.drawable.back_icon,
				-1, new OnLeftOptionClickListener() {

					@Override
					public void onClick() {
						// Result code 1 is returned to the caller whenever the title-bar back icon
						// closes this screen.
						setResult(1);
						finish();
					}

				});
		setHeaderTitleColor(Color.rgb(0x00, 0x00, 0x00));
		setHeaderLayout(Color.parseColor("#FFFFFF"));
		
		mEditAvatarLayout = (RelativeLayout)findViewById(R.id.user_avatar_layout);
		mAvatarRiv = (RoundedImageView)findViewById(R.id.user_avatar);
		mUserNameTv = (TextView)findViewById(R.id.user_name);
		mUserCoolIdTv = (TextView)findViewById(R.id.user_coolid);
		mUserGenderLayout = (RelativeLayout)findViewById(R.id.user_gender_layout);
		mUserGenderTv = (TextView)findViewById(R.id.user_gender_tv);
		mUserBirthLayout = (RelativeLayout)findViewById(R.id.user_birth_layout);
		mUserBirthTv = (TextView)findViewById(R.id.user_birth_tv);
		mUserPhoneLayout = (RelativeLayout)findViewById(R.id.user_phone_layout);
		mUserPhoneTv = (TextView)findViewById(R.id.user_phone_tv);
		mUserWxBindIv = (ImageView)findViewById(R.id.user_wx_bind_image);
		mUserTencentIv = (ImageView)findViewById(R.id.user_tencent_bind_image);
		mUserWeiboIv = (ImageView)findViewById(R.id.user_weibo_bind_image);
		mUGCDraftLayout = (RelativeLayout)findViewById(R.id.user_draft_layout);
		mClearCacheLayout = (RelativeLayout)findViewById(R.id.user_clear_cache_layout);
		mClearFileSizeTv = (TextView)findViewById(R.id.user_cache_size);
		mAppVersionTv = (TextView) findViewById(R.id.app_version_text);
		mAppVersionNewTv = (TextView) findViewById(R.id.app_newest_version_tv);
		mAppVersionNewIv = (ImageView) findViewById(R.id.app_newest_version_iv);
		mAboutUsLayout = (RelativeLayout)findViewById(R.id.user_about_us_layout);
		mFeedBackLayout = (RelativeLayout)findViewById(R.id.user_feedback_layout);
		mLoginOutBtn = (TextView)findViewById(R.id.user_login_out);
		mAppVersionLayout = (RelativeLayout)findViewById(R.id.app_version_layout);
		
		mAppVersionLayout.setOnClickListener(this);
		mEditAvatarLayout.setOnClickListener(this);
		mUserGenderLayout.setOnClickListener(this);
		mUserBirthLayout.setOnClickListener(this);
		mUserPhoneLayout.setOnClickListener(this);
		mUserWxBindIv.setOnClickListener(this);
		mUserTencentIv.setOnClickListener(this);
		mUserWeiboIv.setOnClickListener(this);
		mUGCDraftLayout.setOnClickListener(this);
		mClearCacheLayout.setOnClickListener(this);
		mAboutUsLayout.setOnClickListener(this);
		mFeedBackLayout.setOnClickListener(this);
		mLoginOutBtn.setOnClickListener(this);
		
		ExitActivity.getInstance().addMapActivityInMapActivity("UserSettingActivity",  this);
		
		//显示文件大小
		try{
			// The folder size is taken as kilobytes. Any exception while measuring falls through
			// to a "0 Kb" label, and clearSize then keeps its default of 0.
			clearSize = FileUtil.getFolderSize(new File(Configs.Dir.UGC_VOICE_DIR));
			
			// Integer division drops the fraction: 2048 shows "2 M", 1536 shows "1 M" and 512
			// shows "512 Kb".
			if (clearSize >= 1024) {
				mClearFileSizeTv.setText(new StringBuilder().append(clearSize / 1024).append(" M").toString());
			} else {
				mClearFileSizeTv.setText(new StringBuilder().append(clearSize).append(" Kb").toString());
			}
		} catch ( Exception e) {
			e.printStackTrace();
			mClearFileSizeTv.setText(new StringBuilder().append("0").append(" Kb").toString());
		}
		
		mAppVersionTv.setText(SystemInfoUtils.getAppVersionName(context));
	}
	
	/**
	 * Copies mUserInfoModel into the views and does nothing when the model is null. It is called
	 * from onCreate, onResume and the REQUEST_USER_INFO_FINISH message.
	 */
	protected void initUserInfo(){
		if(mUserInfoModel != null){
			mImageLoader.displayImage(mUserInfoModel.getAvatar(), mAvatarRiv, avatarDefault);
			// An empty username hides the label instead of clearing it. No branch sets it back to
			// VISIBLE, so it stays hidden for the rest of this activity.
			if(TextUtils.isEmpty(mUserInfoModel.getUsername())){
				mUserNameTv.setVisibility(View.INVISIBLE);
			} else {
				mUserNameTv.setText(mUserInfoModel.getUsername());
			}
			if(TextUtils.isEmpty(mUserInfoModel.getCoolid())){
				mUserCoolIdTv.setVisibility(View.INVISIBLE);
			} else {
				mUserCoolIdTv.setVisibility(View.VISIBLE);
				mUserCoolIdTv.setText("酷ID："+mUserInfoModel.getCoolid());
			}
			// Gender 1 is shown as male and 2 as female; 0 or any other value is shown as "保密"
			// (private).
			if(mUserInfoModel.getGender() == 1){
				mUserGenderTv.setText("男");
			} else if(mUserInfoModel.getGender() == 2){
				mUserGenderTv.setText("女");
			} else {
				mUserGenderTv.setText("保密");
			}
			if(!TextUtils.isEmpty(mUserInfoModel.getBirthday())){
				mUserBirthTv.setText(mUserInfoModel.getBirthday());
				birthdayStr = mUserInfoModel.getBirthday();
			}
			// Phone 0 means no phone is bound. Otherwise only numbers longer than 10 digits are
			// masked, keeping the first 3 and the digits from index 7: 12345678901 becomes
			// "123****8901". Shorter numbers leave the label as it was.
			if(mUserInfoModel.getPhone() == 0){
				mUserPhoneTv.setText("未绑定手机号");
			} else {
				String phone = new StringBuilder().append(mUserInfoModel.getPhone()).toString();
				if(phone.length() > 10){
					mUserPhoneTv.setText(phone.subSequence(0, 3) + "****" + phone.substring(7));
				}
			}
			// Parsing is skipped when thirdPart is empty or when all three flags are already true.
			// In either case the bind icons keep whatever images they had.
			if(!(TextUtils.isEmpty(mUserInfoModel.getThirdPart())
					||(isWxBind && isTencentBind && isWeiboBind))){
				Gson gson = new Gson();
				// thirdPart holds a JSON array of platform ids: 1 is WeChat, 2 is QQ and 3 is
				// Weibo. For example, "[1,3]" marks WeChat and Weibo as bound and leaves QQ
				// unbound. Other ids are ignored.
				Integer[] thridTypeArray = gson.fromJson(mUserInfoModel.getThirdPart(), Integer[].class);
				for(int i=0; i<thridTypeArray.length; i++){
					if(thridTypeArray[i] == 1){
						isWxBind = true;
					} else if(thridTypeArray[i] == 2){
						isTencentBind = true;
					} else if(thridTypeArray[i] == 3){
						isWeiboBind = true;
					}
				}
				if(isWxBind){
					mUserWxBindIv.setImageResource(R.drawable.wx_bind);
				} else{
					mUserWxBindIv.setImageResource(R.drawable.wx_unbind);
				}
				if(isTencentBind){
					mUserTencentIv.setImageResource(R.drawable.tencent_bind);
				} else{
					mUserTencentIv.setImageResource(R.drawable.tencent_unbind);
				}
				if(isWeiboBind){
					mUserWeiboIv.setImageResource(R.drawable.weibo_bind);
				} else{
					mUserWeiboIv.setImageResource(R.drawable.weibo_unbind);
				}
			}
		}
	}
	
	/**
	 * Captures today's date for the upper bound and builds the wheel labels. The years run from 1
	 * to 9998, the months from 1 to 12 and the days from 1 to 31, so the day wheel always has 31
	 * entries and tempLeapDays clamps invalid days.
	 */
	private void initDateData(){
		Calendar c = Calendar.getInstance();
		toYear = c.get(Calendar.YEAR);
		toMonth = c.get(Calendar.MONTH);
		toDay = c.get(Calendar.DAY_OF_MONTH);
		
		yearList = new ArrayList<String>();
		for(int i=1; i<9999; i++){
			yearList.add(new StringBuilder().append(i).append(" ").append("年").toString());
		}
		monthList = new ArrayList<String>();
		for(int i=1; i<13; i++){
			if(i<10){
				monthList.add(new StringBuilder().append(i).append("  ").append("月").toString());
			} else{
				monthList.add(new StringBuilder().append(i).append(" ").append("月").toString());
			}
		}
		dayList = new ArrayList<String>();
		for(int i=1; i<32; i++){
			if(i<10){
				dayList.add(new StringBuilder().append(i).append("  ").append("日").toString());
			} else{
				dayList.add(new StringBuilder().append(i).append(" ").append("日").toString());
			}
		}
	}
	
	/**
	 * Builds the birthday dialog once and reuses it. modifyUserBirth only positions the wheels and
	 * shows it, and the confirm button sends the chosen date to the server.
	 */
	protected void initDatePickerDialog(){
		initDateData();
		mDatePickerDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_date_picker, null);
		mDatePickerDialog = new AlertDialog.Builder(context).create();
		TextView mCancelTextView = (TextView) mDatePickerDialogView.findViewById(R.id.date_cancel_option);
		TextView mConfirmTextView = (TextView) mDatePickerDialogView.findViewById(R.id.date_confirm_option);
		RelativeLayout dataPickerRelativeLayout = (RelativeLayout) mDatePickerDialogView.findViewById(R.id.date_picker_selected);
		
		mYearWheelView = (WheelView) dataPickerRelativeLayout.findViewById(R.id.year_part_wv);
		mMonthWheelView = (WheelView) dataPickerRelativeLayout.findViewById(R.id.month_part_wv);
		// The month and day wheels wrap around, so scrolling past 12 or 31 returns to 1; the year
		// wheel does not wrap.
		mMonthWheelView.setCyclic(true);
		mDayWheelView = (WheelView)dataPickerRelativeLayout.findViewById(R.id.day_part_wv);
		mDayWheelView.setCyclic(true);
		
		yearAdapter = new WheelAdapter(context, yearList);
		monthAdapter = new WheelAdapter(context, monthList);
		dayAdapter = new WheelAdapter(context, dayList);
		mYearWheelView.setViewAdapter(yearAdapter);
		mMonthWheelView.setViewAdapter(monthAdapter);
		mDayWheelView.setViewAdapter(dayAdapter);
		
		mCancelTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mDatePickerDialog.isShowing()){
					mDatePickerDialog.dismiss();
				}
			}
		});
		mConfirmTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stopping every wheel first makes a fling in progress settle before tempLeapDays
				// clamps and the current items are read.
				mYearWheelView.stopScrolling();
				mMonthWheelView.stopScrolling();
				mDayWheelView.stopScrolling();
				tempLeapDays();
				if(mDatePickerDialog.isShowing()){
					mDatePickerDialog.dismiss();
				}
				// Adding 1 turns wheel indexes back into real values. The date is written as
				// year-MM-dd, with month and day zero-padded, for example 1985, 3, 7 giving
				// "1985-03-07". modifyUserBirth parses exactly this shape.
				int year = mYearWheelView.getCurrentItem() + 1;
				int month = mMonthWheelView.getCurrentItem() + 1;
				int day = mDayWheelView.getCurrentItem() + 1;
				String birth = new StringBuilder().append(year).append("-").append(String.format("%02d", month)).append("-").append(String.format("%02d", day)).toString();
				birthdayStr = birth;
				mUserBirthTv.setText(birthdayStr);
				// The label is updated at once, before the request. If the save fails, the later
				// SET_USER_INFO_BIRTHDAY_FINISH message redraws the label from the model's old
				// birthday.
				setUserBirthdayDS(birth);
			}
		});
		// Each wheel re-validates the whole date when its scroll ends, so changing the year or
		// month can also pull the day back, for example Feb 29 becoming Feb 28 in a non-leap year.
		mYearWheelView.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				tempLeapDays();
			}
		});
		mDayWheelView.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				tempLeapDays();
			}
		});
		mMonthWheelView.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				tempLeapDays();
			}
		});
	}
	
	/**
	 * 时间选择器的闰年2月和其他月份的处理
	 */
	private void tempLeapDays(){
		// Clamps the wheels to a real date no earlier than year 1900 and no later than today. It
		// only moves wheel positions; callers read the result afterwards.
		int year = mYearWheelView.getCurrentItem() + 1;
		int month = mMonthWheelView.getCurrentItem() + 1;
		int day = mDayWheelView.getCurrentItem() + 1;
		boolean isLeap = false;
		// This is the Gregorian rule: 2024 and 2000 are leap years, while 1900 is not because it
		// is divisible by 100 but not by 400.
		if ((year % 4 == 0 && year % 100 != 0)
				|| year % 400 == 0) {
			isLeap = true;
		}
		// Because toMonth is zero-based, choosing the current month also enters this branch. For
		// example, on 2024-05-10 (toMonth 4), choosing 2024-07-20 sets the month index to 4 (May)
		// and the day index to 9, giving 2024-05-10. Choosing an earlier month of the current year
		// goes to the else branch.
		if(String.valueOf(year).trim().equals(String.valueOf(toYear)) && month > toMonth){
			mMonthWheelView.setCurrentItem(toMonth);
			if(day > toDay){
				mDayWheelView.setCurrentItem(toDay-1);
			}
		} else{
			// Years below 1900 snap to index 1899, which is year 1900.
			if(mYearWheelView.getCurrentItem() + 1 < limitMinYear){
				mYearWheelView.setCurrentItem(limitMinYear-1);
			}
			// A future year snaps to the current year. The month is pulled back when it is after
			// toMonth, and the day only when both the month and the day exceed today's values.
			if(mYearWheelView.getCurrentItem() + 1 > toYear){
				mYearWheelView.setCurrentItem(toYear-1);
				if(month > toMonth){
					mMonthWheelView.setCurrentItem(toMonth);
				}
				if(month > toMonth && day > toDay){ 
					mDayWheelView.setCurrentItem(toDay-1);
				}
			}
			// In February, a day above the limit snaps to index 28 (day 29) in leap years and to
			// index 27 (day 28) otherwise.
			if(month == 2){
				if(isLeap){
					if (day > 29) {
						mDayWheelView.setCurrentItem(28);
					}
				} else{
					if (day > 28) {
						mDayWheelView.setCurrentItem(27);
					}
				}
			} else if(month==4 || month==6 || month==9 || month==11){
				// In April, June, September and November, day 31 snaps to index 29, which is day
				// 30.
				if(day > 30){
					mDayWheelView.setCurrentItem(29);
				}
			}
		}
	}
	
	/**
	 * Bottom sheet offering camera, album or cancel. Both picture paths end in onActivityResult,
	 * which crops the image and uploads it.
	 */
	protected void modifyUserAvatar(){
		View edit_avatar_option_view = LayoutInflater.from(context).inflate(R.layout.dialog_list_option_layout, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		// setContentView is called after show() so that it replaces the content AlertDialog
		// installs when it is first shown.
		alertDialog.show();
		
		TextView dialog_option_1 = (TextView) edit_avatar_option_view.findViewById(R.id.btn_dialog_option1);
		TextView dialog_option_2 = (TextView) edit_avatar_option_view.findViewById(R.id.btn_dialog_option2);
		TextView dialog_option_3 = (TextView) edit_avatar_option_view.findViewById(R.id.btn_dialog_option3);
		
		dialog_option_1.setText("拍一张");
		dialog_option_2.setText("从相册选");
		dialog_option_3.setText("取消");
		
		alertDialog.setCanceledOnTouchOutside(false);
		
		alertDialog.setContentView(edit_avatar_option_view);

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();

		Point outSize = new Point();
		display.getSize(outSize);
		// The dialog is made as wide as the display and pinned to the bottom, so it appears as a
		// full-width bottom sheet.
		lp.width = outSize.x;
		alertDialog.getWindow().setAttributes(lp);
		
		alertDialog.getWindow().setGravity(Gravity.BOTTOM);
		
		dialog_option_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera is only started when some activity can take the capture intent;
				// otherwise the user gets a "not supported" toast.
				List<ResolveInfo> listInfos = getPackageManager().queryIntentActivities(intent,0);
				if (listInfos != null && listInfos.size() > 0) {
					FileUtils.createDir(Configs.Dir.AVATAR_DIR);
					// The photo is written to the fixed file temp.jpg in AVATAR_DIR. The
					// REQUEST_CODE_PHOTO_CAMERA branch reads that same path, since no image data
					// comes back in the result intent.
					intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Configs.Dir.AVATAR_DIR,"temp.jpg")));
					startActivityForResult(intent, REQUEST_CODE_PHOTO_CAMERA);
				} else {
					ToastUtils.showShort(context, "您的设备不支持此功能");
				}
			}
		});
		
		dialog_option_2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Resolution is checked on the bare ACTION_PICK intent before the image URI and
				// type are set. The check therefore does not depend on an image picker
				// specifically.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				List<ResolveInfo> listResolveInfos = getPackageManager().queryIntentActivities(intent,0);
				if (listResolveInfos.size() > 0) {
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MIME_TYPE_IMAGE);
					startActivityForResult(intent, REQUEST_CODE_PHOTO_ALBUM);
				}else{
					ToastUtils.showShort(context, "您的设备暂不支持此功能");
				}
			}
		});
		
		dialog_option_3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	
	/**
	 * Same bottom-sheet layout as the avatar picker; the first option sends 1 and the second sends
	 * 2 to setUserGenderDS.
	 */
	protected void modifyUserGender(){
		View edit_avatar_option_view = LayoutInflater.from(context).inflate(R.layout.dialog_list_option_layout, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.show();
		
		TextView dialog_option_1 = (TextView) edit_avatar_option_view.findViewById(R.id.btn_dialog_option1);
		TextView dialog_option_2 = (TextView) edit_avatar_option_view.findViewById(R.id.btn_dialog_option2);
		TextView dialog_option_3 = (TextView) edit_avatar_option_view.findViewById(R.id.btn_dialog_option3);
		
		dialog_option_1.setText("男");
		dialog_option_2.setText("女");
		dialog_option_3.setText("取消");
		
		alertDialog.setCanceledOnTouchOutside(false);
		
		alertDialog.setContentView(edit_avatar_option_view);

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();

		Point outSize = new Point();
		display.getSize(outSize);
		lp.width = outSize.x;
		alertDialog.getWindow().setAttributes(lp);
		
		alertDialog.getWindow().setGravity(Gravity.BOTTOM);
		
		dialog_option_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Gender codes here match initUserInfo: 1 is male and 2 is female.
				setUserGenderDS(1);
			}
		});
		
		dialog_option_2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				setUserGenderDS(2);
			}
		});
		
		dialog_option_3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	
	/**
	 * Positions the wheels on the stored birthday and opens the picker dialog at the bottom of the
	 * screen, 245dp tall.
	 */
	protected void modifyUserBirth(){
		if(birthdayStr == null || TextUtils.isEmpty(birthdayStr)){
			birthdayStr = mUserBirthTv.getText().toString();
		}
		// Requires a year-MM-dd string with a four-digit year: "1985-03-07" gives year 1985, month
		// 3 and day 7. If neither birthdayStr nor the label holds that shape, substring or
		// parseInt throws here.
		int year = Integer.parseInt(birthdayStr.substring(0, 4));
		int month = Integer.parseInt(birthdayStr.substring(5, 7));
		int day = Integer.parseInt(birthdayStr.substring(8));
		
		// Wheel index = value - 1, the reverse of the +1 in the confirm handler.
		mYearWheelView.setCurrentItem(year-1);
		mMonthWheelView.setCurrentItem(month-1);
		mDayWheelView.setCurrentItem(day-1);
		
		// As with the other dialogs, the content view is set after show() so it is not replaced by
		// the AlertDialog's own layout.
		mDatePickerDialog.show();
		mDatePickerDialog.setContentView(mDatePickerDialogView);
		mDatePickerDialog.setCancelable(false);
		mDatePickerDialog.setCanceledOnTouchOutside(false);
		
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mDatePickerDialog.getWindow().getAttributes();

		Point outSize = new Point();
		display.getSize(outSize);
		lp.width = outSize.x;
		lp.height = PixelUtils.dp2px(245f, context);
		mDatePickerDialog.getWindow().setAttributes(lp);
		
		mDatePickerDialog.getWindow().setGravity(Gravity.BOTTOM);
	}
	
	/**
	 * Opens BindPhoneActivity when no phone is stored (0). Otherwise it opens ChangePhoneActivity
	 * and passes the current number as a string extra "phone".
	 */
	protected void modifyUserPhone(){
		Log.v(TAG, "修改用户手机号");
		if(mUserInfoModel.getPhone() == 0) {			
			Intent intent = new Intent(this,BindPhoneActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		} else {			
			String phone = new StringBuilder().append(mUserInfoModel.getPhone()).toString();
			Intent intent = new Intent(this,ChangePhoneActivity.class);
			intent.putExtra("phone",phone);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
	}
	
	/**
	 * Starts WeChat authorization only when not yet bound and the WeChat app is installed. The
	 * result returns through onResume's "code" preference path and then wxHandler.
	 */
	protected void modifyUserWXBind(){
		if(isWxBind){
			ToastUtils.showShort(context, "你已经绑定微信");
		} else{
			
			boolean  wxInstalled = WxUtils.isWXAppInstalled(context);
			if(!wxInstalled){
				ToastUtils.showShort(context, "请先安装微信");
			} else {
				// This local flag only holds wxLogin's result and hides the field flag that guards
				// re-login.
				boolean flag = WxUtils.wxLogin(context);
				if(!flag){
					ToastUtils.showShort(context, "微信绑定失败");
				}
				// The type is recorded even when wxLogin returned false.
				selectLoginType = LoginOptionActivity.WX_LOGIN_TYPE;
			}
		}
	}
	
	/** 
     * 微信注册
     */
	private void wxRegister() {
		// The API object is created and registered only once per activity instance, using the same
		// app ID string for createWXAPI and registerApp.
		if (iwxApi == null) {
			iwxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
			iwxApi.registerApp("YOUR_WX_APP_ID");
		}
	}
	
	/**
	 * Marks ThridPartyAction as binding rather than logging in, then starts QQ authorization with
	 * the listener ThridPartyAction provides. Its result is delivered through onActivityResult.
	 */
	private void modifyUserTencentBind(){
		if(isTencentBind){
			ToastUtils.showShort(context, "你已经绑定QQ");
		} else {			
			thridPartyAction.setIsLogin(false);
			if (mTencent == null) {
				mTencent = MyApplication.getTencentInStance();
			}
			// A valid session is logged out first, so every tap runs a fresh QQ authorization.
			if (!mTencent.isSessionValid()) {
				mTencent.login(this, "all", thridPartyAction.getTencentLoginListener());
			} else {
				mTencent.logout(this);
				mTencent.login(this, "all", thridPartyAction.getTencentLoginListener());
			}
			selectLoginType = LoginOptionActivity.TENCENT_LOGIN_TYPE;
		}
	}

	/**
	 * Same binding setup as QQ, but authorization is started through ThridPartyAction.weiboLogin.
	 * Its SSO handler is fed from onActivityResult.
	 */
	private void modifyUserWeiboBind(){
		if(isWeiboBind){
			ToastUtils.showShort(context, "你已经绑定新浪微博");
		} else {			
			thridPartyAction.setIsLogin(false);
			selectLoginType = LoginOptionActivity.SINA_LOGIN_YTPE;
			thridPartyAction.weiboLogin();
		}
	}
	
	/**
	 * Sends the stored platform token and id to the bind endpoint. The reply's code is then
	 * handled by WxHandler.
	 */
	public void thirdPartBindDs() throws ReLoginException{
		if (!HttpUtils.isNetworkAvailable(context)) {
			ToastUtils.showShort(context, getResources().getString(R.string.network_invalid));
		} else {
			String token = PreferencesUtils.getToken(context);
			AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
			String access_token = "";
			String openid = "";
			// Each platform reads its own preference keys. If selectLoginType matches none of the
			// three, empty strings are sent.
			if(selectLoginType == LoginOptionActivity.WX_LOGIN_TYPE){
				access_token = PreferencesUtils.getString(context, "access_token");
				openid = PreferencesUtils.getString(context, "open_id");
			} else if(selectLoginType == LoginOptionActivity.TENCENT_LOGIN_TYPE){
				access_token = PreferencesUtils.getString(context, "tencent_access_token");
				openid = PreferencesUtils.getString(context, "tencent_open_id");
			} else if (selectLoginType == LoginOptionActivity.SINA_LOGIN_YTPE){
				access_token = PreferencesUtils.getString(context, "weibo_access_token");
				openid = PreferencesUtils.getString(context, "weibo_uid");
			}
			RequestParams params = new RequestParams();
			params.put("token", token);
			params.put("logintype", String.valueOf(selectLoginType));
			params.put("access_token", access_token);
			params.put("openid", openid);
			// WxHandler has no case for 96, so this delayed message only runs its dismiss step. It
			// closes the progress dialog after about a second even if no reply has come.
			wxHandler.sendEmptyMessageDelayed(96, 1000);
			client.post("https://app.service.example/api/user/thirdpartbind.do", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (statusCode == 200) {
								try {
									BaseEntity baseEntity = mMemberBiz.getResponseBaseEntityDS(new String(responseBody));
									// The server's code becomes the message's what, so replies
									// such as 0, 10002, 10011 and 10012 go straight to the
									// matching WxHandler case.
									wxHandler.obtainMessage(baseEntity.getCode()).sendToTarget();
								} catch (BusinessException e) {
									e.printStackTrace();
									wxHandler.obtainMessage(99999).sendToTarget();
								} catch (ReLoginException e) {
									e.printStackTrace();
									// Only the first ReLoginException while this activity lives
									// posts 1000, because flag is set to 1 and never reset here.
									if(!isDestroyed() && flag == 0){
										flag = 1;
										mHandler.obtainMessage(1000).sendToTarget();
									}
								}
							} else {
								wxHandler.obtainMessage(99999).sendToTarget();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							wxHandler.obtainMessage(99999).sendToTarget();
						}
					});
			if (!mDealDialog.isShowing()) {
				mDealDialog.show();
			}
		}
	}
	
	protected void enterUserUGCDraftr(){
		Intent intent = new Intent(context, UserUGCDraftActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
	
	/**
	 * Bottom sheet with "clear" and "cancel"; the layout's third option is hidden and a slide
	 * animation style is applied.
	 */
	private void clearUserCacheDialog() {
		// Any earlier reminder dialog is closed before mReminderDialog is overwritten, so no
		// dialog is left showing without a reference.
		if (mReminderDialog != null) {
			if (mReminderDialog.isShowing()) {
				mReminderDialog.dismiss();
			}
		}
		View commentOptionView = LayoutInflater.from(context).inflate(R.layout.dialog_list_option_layout, null);
		TextView dialog_option_1 = (TextView) commentOptionView.findViewById(R.id.btn_dialog_option1);
		TextView dialog_option_2 = (TextView) commentOptionView.findViewById(R.id.btn_dialog_option2);

		dialog_option_1.setText("清除");
		dialog_option_2.setText("取消");
		View view = commentOptionView.findViewById(R.id.btn_dialog_option3);
		view.setVisibility(View.GONE);

		mReminderDialog = new AlertDialog.Builder(context).create();
		mReminderDialog.show();

		mReminderDialog.setCanceledOnTouchOutside(true);
		mReminderDialog.setContentView(commentOptionView);

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mReminderDialog.getWindow().getAttributes();
		// 为获取屏幕宽、高
		Point outSize = new Point();
		display.getSize(outSize);
		// 设置宽度
		lp.width = outSize.x;
		// 将动画添加到Dialog中
		mReminderDialog.getWindow().setWindowAnimations(R.style.main_menu_animstyle);
		mReminderDialog.getWindow().setAttributes(lp);
		mReminderDialog.getWindow().setGravity(Gravity.BOTTOM);

		dialog_option_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mReminderDialog.dismiss();
				// Uses the size measured in initView. When the folder was empty or could not be
				// measured, confirming does nothing.
				if(clearSize > 0){					
					clearUserCache();
				}
			}
		});

		dialog_option_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mReminderDialog != null && mReminderDialog.isShowing()){
					mReminderDialog.dismiss();				
				}
			}
		});
		
	}
	
	/**
	 * Deletes the voice draft folder and empties the image loader's memory and disk caches. This
	 * includes cached avatars, which are then fetched again when next displayed.
	 */
	protected void clearUserCache(){
		FileUtil.deleteDirectory(new File(Configs.Dir.UGC_VOICE_DIR));
		mClearFileSizeTv.setText("0Kb");
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}
	
	protected void enterAboutUS(){
		Intent intent = new Intent(context, AboutUsActivity.class);
		startActivity(intent);
	}
	
	protected void enterFeedback(){
		Intent intent = new Intent(context, FeedBackActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Logout confirmation dialog, centred and 80% of the display width (1080 px gives 864 px).
	 * Both of its buttons are handled in this activity's onClick.
	 */
	private void showConfirmDialog() {
		if (mReminderDialog != null) {
			if (mReminderDialog.isShowing()) {
				mReminderDialog.dismiss();
			}
		}
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_reminder_message_confirm_or_cancel_layout, null);
		Button mCancelBtn = (Button) view.findViewById(R.id.btn_reminder_cancel);
		Button mComfirmBtn = (Button) view.findViewById(R.id.btn_reminder_comfirm);
		
		mCancelBtn.setOnClickListener(this);
		mComfirmBtn.setOnClickListener(this);
		
		mReminderDialog = new Dialog(context, R.style.Theme_dialog);
		mReminderDialog.setContentView(view);
		
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高

		Window dialogWindow = mReminderDialog.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的80%
		mReminderDialog.onWindowAttributesChanged(p);
		mReminderDialog.setCanceledOnTouchOutside(true);
		mReminderDialog.setCancelable(true);
		mReminderDialog.show();
	}
	
	/**
	 * Tells the server to end the session. Only a reply with code 0 posts message 0, and only that
	 * message (or the re-login case) clears the local login.
	 */
	protected void loginOutDs(){
		try {
			if(!HttpUtils.isNetworkAvailable(context)){
				ToastUtils.showShort(context, getResources().getString(R.string.network_invalid));
			} else {
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", PreferencesUtils.getToken(context));
				// IncomingHandler has no case for 99999, so this only closes the progress dialog
				// after about a second. That keeps the screen usable if the reply is slow.
				mHandler.sendEmptyMessageDelayed(99999, 1000);
				client.post("https://app.service.example/api/user/logout.do", params, new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						if(statusCode == 200){
							try {
								BaseEntity baseEntity = memberBiz.getResponseBaseEntityDS(new String(responseBody));
								// A failed or non-zero reply only shows a toast, so the user stays
								// signed in and can retry.
								if(baseEntity.getCode() == 0){
									mHandler.obtainMessage(0).sendToTarget();
								} else{
									ToastUtils.showShort(context, "退出登录失败,请重试");
								}
							} catch (BusinessException e) {
								ToastUtils.showShort(context, "退出登录失败,请重试");
								e.printStackTrace();
							} catch (ReLoginException e) {
								if(!isDestroyed() && flag == 0){
									flag = 1;
									mHandler.obtainMessage(1000).sendToTarget();
								}
								e.printStackTrace();
							}
						} else {
							ToastUtils.showShort(context, "退出登录失败,请重试");
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						ToastUtils.showShort(context, "退出登录失败,请重试");
					}
				});
				if (!mDealDialog.isShowing()) {
					mDealDialog.show();
				}
			}
		} catch (ReLoginException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Refreshes the profile from the server when a network is available; without one, nothing is
	 * requested and the database copy stays on screen.
	 */
	public void getUserInfoDS(){
		if(HttpUtils.isNetworkAvailable(context)){
			try {
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);
				client.post("https://app.service.example/api/user/getuserinfo.do", params, new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						if(statusCode == 200){
							try {
								UserInfoEntity entity = mUserInfoBiz.getUserInfoDS(new String(responseBody));
								// A null entity closes the dialog and returns early, which also
								// skips the trailing delayed message below.
								if(entity == null){
									if(mDealDialog != null && mDealDialog.isShowing()){
										mDealDialog.dismiss();
									}
									ToastUtils.showShort(context, "获取个人信息失败");
									return;
								} else if (entity.getCode() == 0) {
									// The server model replaces the local one. arg1 = 0 tells the
									// handler to redraw, and a null model is tolerated by
									// initUserInfo.
									mUserInfoModel = entity.getUserInfoModel();
									Message msg = new Message();
									msg.what = REQUEST_USER_INFO_FINISH;
									msg.arg1 = entity.getCode();
									mHandler.sendMessageDelayed(msg, 0);
								} else {
									mHandler.sendEmptyMessageDelayed(REQUEST_USER_INFO_FINISH, 500);
								}
							} catch (BusinessException e) {
								e.printStackTrace();
								mHandler.obtainMessage(1004).sendToTarget();
							} catch (ReLoginException e) {
								e.printStackTrace();
								if(!isDestroyed() && flag == 0){
									flag = 1;
									mHandler.obtainMessage(1000).sendToTarget();
								}
							}
						} 
						// Posted after every non-null reply, successful or not. An empty message
						// has arg1 0, so the handler redraws from whatever model is held and
						// closes the dialog.
						mHandler.sendEmptyMessageDelayed(REQUEST_USER_INFO_FINISH, 500);
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						mHandler.sendEmptyMessageDelayed(REQUEST_USER_INFO_FINISH, 500);
					}
				});
				mDealDialog.show();
			} catch (ReLoginException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Saves a gender code (1 or 2) on the server and redraws the gender label from the model once
	 * it is saved.
	 */
	public void setUserGenderDS(final int gender){
		if(!HttpUtils.isNetworkAvailable(context)){
			ToastUtils.showShort(context, "请检查网络连接");
		} else if(mUserInfoModel.getGender() != gender){
			try{
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);
				params.put("gender", gender);
				client.post("https://app.service.example/api/user/setuserinfo.do", params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if(statusCode == 200){
							// The changed field is passed to setUserInfoDS together with the raw
							// reply.
							Map<String, Object> infoMap = new HashMap<String, Object>();
							infoMap.put("gender", gender);
							try{
								BaseEntity entity = mUserInfoBiz.setUserInfoDS(new String(responseBody), infoMap);
								// The model changes only on code 0. Other codes still post the
								// FINISH message, which redraws the unchanged value and closes the
								// dialog.
								if(entity.getCode() == 0){
									if(mUserInfoModel != null){
										mUserInfoModel.setGender(gender);
									}
									Message msg = new Message();
									msg.what = SET_USER_INFO_GENDER_FINISH;
									mHandler.sendMessageDelayed(msg, 200);
								} else {
									mHandler.sendEmptyMessageDelayed(SET_USER_INFO_GENDER_FINISH, 500);
								}
							} catch (BusinessException e) {
								e.printStackTrace();
								mHandler.obtainMessage(1004).sendToTarget();
							} catch (ReLoginException e) {
								e.printStackTrace();
								if(!isDestroyed() && flag == 0){
									flag = 1;
									mHandler.obtainMessage(1000).sendToTarget();
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						mHandler.sendEmptyMessageDelayed(SET_USER_INFO_GENDER_FINISH, 500);
					}
				});
				mDealDialog.show();
			} catch(ReLoginException e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Saves a year-MM-dd birthday on the server. As with gender, an unchanged value sends nothing,
	 * and mUserInfoModel must be non-null.
	 */
	public void setUserBirthdayDS(final String birthday){
		if(!HttpUtils.isNetworkAvailable(context)){
			ToastUtils.showShort(context, "请检查网络连接");
		} else if(!birthday.equals(mUserInfoModel.getBirthday())){
			try{
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);
				params.put("birthday", birthday);
				client.post("https://app.service.example/api/user/setuserinfo.do", params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if(statusCode == 200){
							Map<String, Object> infoMap = new HashMap<String, Object>();
							infoMap.put("birthday", birthday);
							try{
								BaseEntity entity = mUserInfoBiz.setUserInfoDS(new String(responseBody), infoMap);
								if(entity.getCode() == 0){
									if(mUserInfoModel != null){
										mUserInfoModel.setBirthday(birthday);
									}
									Message msg = new Message();
									msg.what = SET_USER_INFO_BIRTHDAY_FINISH;
									mHandler.sendMessageDelayed(msg, 200);
								} else {
									mHandler.sendEmptyMessageDelayed(SET_USER_INFO_BIRTHDAY_FINISH, 500);
								}
							} catch (BusinessException e) {
								e.printStackTrace();
								mHandler.obtainMessage(1004).sendToTarget();
							} catch (ReLoginException e) {
								e.printStackTrace();
								if(!isDestroyed() && flag == 0){
									flag = 1;
									mHandler.obtainMessage(1000).sendToTarget();
								}
							}
						}
						// Like the trailing message in getUserInfoDS, this always redraws from the
						// model. After a rejected save, the label therefore returns to the old
						// birthday set before the picker was used.
						mHandler.sendEmptyMessageDelayed(SET_USER_INFO_BIRTHDAY_FINISH, 500);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						mHandler.sendEmptyMessageDelayed(SET_USER_INFO_BIRTHDAY_FINISH, 500);
					}
				});
				mDealDialog.show();
			} catch(ReLoginException e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 修改用户头像信息
	 * @param bais
	 */
	protected void setAvatarDS(ByteArrayInputStream bais) {
		// Uploads the cropped JPEG stream as "uploadfile". On success the model's avatar becomes
		// the returned image URL and is loaded into the round avatar view.
		if (!HttpUtils.isNetworkAvailable(context)) {
			ToastUtils.showShort(context, getResources().getString(R.string.network_invalid));
		} else {
			try {
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);
				// Picture type 1 is sent here and the same 1 is passed to setUserImageDS when
				// parsing the reply.
				params.put("pictype", 1);
				params.put("uploadfile", bais);
				client.post("https://app.service.example/api/user/setuserpicture.do", params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (statusCode == 200) {
							try {
								SetUserImageEntity entity = mUserInfoBiz.setUserImageDS(new String(responseBody), 1);
								if(entity.getCode() == 0){
									if(mUserInfoModel != null){
										mUserInfoModel.setAvatar(entity.getImgurl());
									}
									Message msg = new Message();
									msg.what = SET_USER_INFO_AVATAR_FINISH;
									mHandler.sendMessageDelayed(msg, 200);
								} else {
									mHandler.sendEmptyMessageDelayed(SET_USER_INFO_AVATAR_FINISH, 500);
								}
							} catch (BusinessException e) {
								e.printStackTrace();
								mHandler.obtainMessage(1004).sendToTarget();
							} catch (ReLoginException e) {
								e.printStackTrace();
								if(!isDestroyed() && flag == 0){
									flag = 1;
									mHandler.obtainMessage(1000).sendToTarget();
								}
							}
						} 
						// The avatar is reloaded from the model 500 ms after every reply, so a
						// failed upload shows the previous picture again.
						mHandler.sendEmptyMessageDelayed(SET_USER_INFO_AVATAR_FINISH, 500);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						mHandler.sendEmptyMessageDelayed(SET_USER_INFO_AVATAR_FINISH, 500);
					}
				});
			} catch (ReLoginException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Feeds results to the QQ SDK and the Weibo SSO handler first, whatever the result code. Only
	 * then does it handle this screen's own photo requests, and only when they succeeded.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// QQ登录与应用吧请求码
		if (requestCode == 11101
                || requestCode == 10102) {
			Tencent.onActivityResultData(requestCode, resultCode, data,thridPartyAction.getTencentLoginListener());
        }
		// The SSO handler only exists after a Weibo authorization was started, so the check keeps
		// other results from reaching a null handler.
		if (thridPartyAction.getSsoHandler() != null){
			thridPartyAction.getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
        }
		if (resultCode == RESULT_OK) {
			switch(requestCode){
			case REQUEST_CODE_PHOTO_COMPRESS:
				// With "return-data" set, the crop screen returns the bitmap itself in the "data"
				// extra. A missing bundle or bitmap uploads nothing.
				Bundle bundle = data == null ? null : data.getExtras();
				if(bundle != null && bundle.getParcelable("data") != null){
					Bitmap bmpPhoto = bundle.getParcelable("data");
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					// The bitmap is compressed to JPEG at quality 70 in memory and wrapped in a
					// stream for setAvatarDS, so no file is written.
					bmpPhoto.compress(Bitmap.CompressFormat.JPEG,70 , outputStream);
					ByteArrayInputStream bais = new ByteArrayInputStream(outputStream.toByteArray());
					setAvatarDS(bais);
				}
				break;
			case REQUEST_CODE_PHOTO_ALBUM:
				if(data != null){
					startPhotoZoom(data.getData());
				}
				break;
			case REQUEST_CODE_PHOTO_CAMERA:
				// The camera wrote to temp.jpg in AVATAR_DIR via EXTRA_OUTPUT, so the same path is
				// handed to the cropper.
				File file = new File(Configs.Dir.AVATAR_DIR,"temp.jpg");
				startPhotoZoom(Uri.fromFile(file));
				break;
			}
		}
	}
	
	/**
	 * Asks for the newest version with type 2. The reply is kept in entity for the version row's
	 * click and, when it is newer, shows the "new" badge.
	 */
	public void getAppVersionDS(){
		if(HttpUtils.isNetworkAvailable(context)){
			try {
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);
				params.put("type", 2);
				client.post("https://app.service.example/api/get_newest_app.do", params, new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						if(statusCode == 200){
							SystemBiz systemBiz = new SystemBiz(context);
							try{
								// entity is stored even when the code is non-zero, and
								// appVersionCheck then judges it by version code and URL alone.
								// The badge is shown only for code 0.
								entity = systemBiz.getAppVersionDS(new String(responseBody));
								if(entity != null && entity.getCode() == 0){
									initAppVersionView(entity);							
								} 
							} catch (BusinessException e) {
								e.printStackTrace();
							} catch (ReLoginException e) {
								e.printStackTrace();
								if(!isDestroyed() && flag == 0){
									flag = 1;
									mHandler.obtainMessage(1000).sendToTarget();
								}
							}
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

					}
				});
			} catch(ReLoginException e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The badge is shown only when the server's version code is above the installed one and a
	 * download URL exists, and the version text is hidden at the same time.
	 */
	private void initAppVersionView(AppVersionEntity entity){
		if(entity != null){
			if(entity.getVersionCode() > SystemInfoUtils.getAppVersionCode(context)){
				if(!TextUtils.isEmpty(entity.getUrl())){					
					mAppVersionNewIv.setVisibility(View.VISIBLE);
					mAppVersionNewTv.setVisibility(View.GONE);
				}
			} 
		}
	}
	
	/**
	 * Deletes an earlier downloaded package first. It then offers a download dialog only when the
	 * server version is newer and has a URL. A null entity, which is the case before
	 * getAppVersionDS succeeds, gives the "已是最新版本" (already latest) toast.
	 */
	public void appVersionCheck(final AppVersionEntity entity){
		//删除已下载的旧安装包
		File ddFile = new File(Configs.Dir.STORAGE_PATH+File.separator+"SoundShowBar"+File.separator+"Apk","SoundShowBar.apk");
		// The file is removed on every tap of the version row, whether or not an update is
		// offered.
		if(ddFile.exists()){
			ddFile.delete();
		}
		if(entity != null){
			if(entity.getVersionCode() > SystemInfoUtils.getAppVersionCode(context)
					&& !TextUtils.isEmpty(entity.getUrl())){
				if (mReminderDialog != null) {
					if (mReminderDialog.isShowing()) {
						mReminderDialog.dismiss();
					}
				}
				View view = LayoutInflater.from(context).inflate(R.layout.dialog_reminder_message_confirm_or_cancel_layout, null);
				((TextView) view.findViewById(R.id.reminder_title_tv)).setText("版本更新");
				TextView promptTv = (TextView) view.findViewById(R.id.prompt_contents_tv);
				promptTv.setText(entity.getVersionDescription());
				Button mCancelBtn = (Button) view.findViewById(R.id.btn_reminder_cancel);
				mCancelBtn.setText("取消");
				Button mComfirmBtn = (Button) view.findViewById(R.id.btn_reminder_comfirm);
				mComfirmBtn.setText("立即下载");
				
				mCancelBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						mReminderDialog.dismiss();
					}
				});
				mComfirmBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						mReminderDialog.dismiss();
						// The dialog is closed before the download is queued, so a failure dialog
						// from downLoadApk can take over mReminderDialog.
						downLoadApk(context, entity.getUrl());
					}
				});
				
				mReminderDialog = new Dialog(context, R.style.Theme_dialog);
				mReminderDialog.setContentView(view);
				
				WindowManager m = getWindowManager();
				Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高

				Window dialogWindow = mReminderDialog.getWindow();
				WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
				dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
				p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的80%
				mReminderDialog.onWindowAttributesChanged(p);
				mReminderDialog.setCanceledOnTouchOutside(true);
				mReminderDialog.setCancelable(true);
				mReminderDialog.show();
			} else{
				ToastUtils.showShort(context, "已是最新版本");
			}
		} else{
			ToastUtils.showShort(context, "已是最新版本");
		}
	}
	
	/**
	  * 直接使用DownloadManager来下载apk  
	  *  
	  * @param context 
	  * @param url 
	  * 下载链接地址 
	*/  
	public void downLoadApk(Context context,String url ) {
		// Hands the APK download to the system DownloadManager, which shows progress in a
		// notification and keeps the entry in the downloads UI. Any exception, such as an
		// unparsable URL, shows the failure dialog instead.
		try {
			// 创建下载任务
			DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			// The file is saved as SoundShowBar.apk under the public external directory named by
			// Configs.Dir.APP_UPDATE.
			request.setDestinationInExternalPublicDir(Configs.Dir.APP_UPDATE, "SoundShowBar.apk");
			request.setTitle("一声");
			request.setDescription("正在下载……");
			request.setVisibleInDownloadsUi(true);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			// 将下载请求放入队列
			downloadManager.enqueue(request);
		} catch(Exception e){
			downLoadApkFailed();
			e.printStackTrace();
		}
	}
	
	/**
	 * Single-button "下载失败" (download failed) dialog, sized and placed like the logout
	 * confirmation; it replaces whatever reminder dialog was showing.
	 */
	private void downLoadApkFailed(){
		if (mReminderDialog != null) {
			if (mReminderDialog.isShowing()) {
				mReminderDialog.dismiss();
			}
		}
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_reminder_message_confirm_layout, null);
		
		TextView promptTv = (TextView) view.findViewById(R.id.prompt_contents_tv);
		promptTv.setText("下载失败");
		
		Button mComfirmBtn = (Button) view.findViewById(R.id.btn_reminder_comfirm);
		
		mComfirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mReminderDialog.dismiss();
			}
		});
		
		mReminderDialog = new Dialog(context, R.style.Theme_dialog);
		mReminderDialog.setContentView(view);
		
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高

		Window dialogWindow = mReminderDialog.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的80%
		mReminderDialog.onWindowAttributesChanged(p);
		mReminderDialog.setCanceledOnTouchOutside(true);
		mReminderDialog.setCancelable(true);
		mReminderDialog.show();
	}
	
	/**
	 * Asks a crop activity for a square image through the "com.android.camera.action.CROP" extras.
	 * The result comes back under REQUEST_CODE_PHOTO_COMPRESS.
	 */
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// An aspect of 1:1 with a 144 x 144 output keeps the returned bitmap small enough to pass
		// back inside the result intent.
		intent.putExtra("outputX", 144);
		intent.putExtra("outputY", 144);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_PHOTO_COMPRESS);
	}
	  
	/**
	 * Dispatches by view id for the settings rows and for the two buttons of the logout dialog
	 * built in showConfirmDialog.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The avatar row opens UserNameSettingActivity with the slide transition.
		case R.id.user_avatar_layout:
			Intent intent = new Intent(context, UserNameSettingActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		case R.id.user_gender_layout:
			modifyUserGender();
			break;
		case R.id.user_birth_layout:
			modifyUserBirth();
			break;
		case R.id.user_phone_layout:
			modifyUserPhone();
			break;
		case R.id.user_wx_bind_image:
			modifyUserWXBind();
			break;
		case R.id.user_tencent_bind_image:
			modifyUserTencentBind();
			break;
		case R.id.user_weibo_bind_image:
			modifyUserWeiboBind();
			break;
		case R.id.user_draft_layout:
			enterUserUGCDraftr();
			break;
		case R.id.user_clear_cache_layout:
			clearUserCacheDialog();
			break;
		// entity is whatever getAppVersionDS last stored, which is null before its reply arrives.
		case R.id.app_version_layout:
			appVersionCheck(entity);
			break;
		case R.id.user_about_us_layout:
			enterAboutUS();
			break;
		case R.id.user_feedback_layout:
			enterFeedback();
			break;
		case R.id.user_login_out:
			showConfirmDialog();
			break;
		// Logout confirm. Without a network, message 0 clears the local login directly. With one,
		// loginOutDs asks the server first and clears it only on success.
		case R.id.btn_reminder_comfirm:
			mReminderDialog.dismiss();
			if(!HttpUtils.isNetworkAvailable(context)){
				mHandler.obtainMessage(0).sendToTarget();
			} else {
				loginOutDs();
			}
			break;
		case R.id.btn_reminder_cancel:
			if(mReminderDialog != null && mReminderDialog.isShowing()){
				mReminderDialog.dismiss();
			}
			break;
			
		}
		
	}
	
	/**
	 * Static handler holding the activity weakly. Messages that arrive after the activity is gone
	 * are ignored instead of touching dead views.
	 */
	static class IncomingHandler extends Handler{
		
		private WeakReference<UserSettingActivity> activity;

		public IncomingHandler(UserSettingActivity activity) {
			this.activity = new WeakReference<UserSettingActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final UserSettingActivity activity = this.activity.get();
			if(activity != null){
				// Every message, including ones with no matching case such as 99999 or 1004,
				// closes the progress dialog first.
				if (activity.mDealDialog.isShowing()) {
					activity.mDealDialog.dismiss();
				}
				switch(msg.what){
				// Server logout success (0) and a token that needs re-login (1000) share this
				// path. It deletes the database for the last login uid, drops the saved user id
				// and token, opens LoginOptionActivity, and calls ExitActivity.exit().
				case 1000:
				case 0:
					activity.mDealDialog.dismiss();
					DatabaseHelper.deleteDataBase(activity.context, PreferencesUtils.getLastLoginUid(activity.context));
					PreferencesUtils.removeKey(activity,  "last_login_user_id");
					PreferencesUtils.removeKey(activity, "last_login_user_token");
					Intent intent = new Intent(activity, LoginOptionActivity.class);
					activity.startActivity(intent);
					ExitActivity.getInstance().exit();
					Log.v(TAG,"退出绑定");
					break;
				case REQUEST_USER_INFO_FINISH:
					// Only arg1 0 redraws. Empty messages also carry 0, so the 500 ms fallback
					// messages redraw as well.
					int iBizCode = msg.arg1;
					if(iBizCode == 0){						
						activity.initUserInfo();
					}
					break;
				case SET_USER_INFO_GENDER_FINISH:
					if(activity.mUserInfoModel == null){
						break;
					}
					if(activity.mUserInfoModel.getGender() == 1){
						activity.mUserGenderTv.setText("男");
					} else if(activity.mUserInfoModel.getGender() == 2){
						activity.mUserGenderTv.setText("女");
					} else {
						activity.mUserGenderTv.setText("保密");
					}
					break;
				case SET_USER_INFO_BIRTHDAY_FINISH:
					if(activity.mUserInfoModel == null){
						break;
					}
					activity.mUserBirthTv.setText(activity.mUserInfoModel.getBirthday());
					break;
				case SET_USER_INFO_AVATAR_FINISH:
					if(activity.mUserInfoModel == null){
						break;
					}
					activity.mImageLoader.displayImage(activity.mUserInfoModel.getAvatar(), activity.mAvatarRiv, activity.avatarDefault);
					break;
				}
			}
		}
	}
	
	/**
	 * 第三方平台绑定处理消息 Handle
	 */
	private class WxHandler extends Handler {
		/**
		 * Handles binding outcomes. Unqualified names such as isWxBind and mUserWxBindIv refer to
		 * the enclosing activity. wxHandler is also handed to ThridPartyAction, and its case 104
		 * is what starts thirdPartBindDs.
		 */
		private WeakReference<UserSettingActivity> activity;
		public WxHandler(UserSettingActivity activity) {
			this.activity = new WeakReference<UserSettingActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final UserSettingActivity activity = this.activity.get();
			if(activity != null){
				if (activity.mDealDialog.isShowing()) {
					activity.mDealDialog.dismiss();
				}
				switch (msg.what) {
				// Code 0 marks the platform chosen in selectLoginType as bound and swaps its icon.
				// The flag stays true, so later taps only show the "already bound" toast.
				case 0:
					if(activity.selectLoginType == LoginOptionActivity.WX_LOGIN_TYPE){
						isWxBind = true;
						mUserWxBindIv.setImageDrawable(getResources().getDrawable(R.drawable.wx_bind));
					} else if(activity.selectLoginType == LoginOptionActivity.TENCENT_LOGIN_TYPE){
						isTencentBind = true;
						mUserTencentIv.setImageDrawable(getResources().getDrawable(R.drawable.tencent_bind));
					} else if(activity.selectLoginType == LoginOptionActivity.SINA_LOGIN_YTPE){
						isWeiboBind = true;
						mUserWeiboIv.setImageDrawable(getResources().getDrawable(R.drawable.weibo_bind));
					}
					ToastUtils.showShort(activity, "绑定成功");
					break;
				// Sends the bind request with the tokens stored for selectLoginType; a
				// ReLoginException is only printed.
				case 104:
					try {
						activity.thirdPartBindDs();
					} catch (ReLoginException e) {
						e.printStackTrace();
					}
					break;
				case 11001:
					ToastUtils.show(activity, "微信绑定失败");
					break;
				// Opens LoginActivity with CODE_USER_SET_TOKEN_EXPIRES and the pending login type
				// rather than clearing the session as IncomingHandler does.
				case 10002:
					Log.e(TAG, "token 错误或失效");
					Intent intent = new Intent(activity, LoginActivity.class);
					intent.putExtra("request_code", CODE_USER_SET_TOKEN_EXPIRES);
					intent.putExtra("logintype", activity.selectLoginType);
					startActivity(intent);
					break;
				case 10011:
					ToastUtils.showShort(activity, "该微信账号已被绑定");
					break;
					
				case 10012:
					ToastUtils.showShort(activity, "用户已绑定微信平台账号");
					break;
				case 11003:
					Log.e(TAG, "请求第三方平台接口失败");
					ToastUtils.show(activity, "微信登录失败");
					break;
				// 99999 is posted on network failure, a non-200 status or a BusinessException from
				// parsing, and the user is asked to retry.
				case 99999:
					ToastUtils.showShort(activity, "绑定失败,请重试");
					break;
				}
			}
		}
	}
	
}
