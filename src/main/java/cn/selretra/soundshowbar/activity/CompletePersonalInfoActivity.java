/*
 * Runs the "complete your profile" screen, where a signed-in user sets an avatar, a user name, a
 * gender and a birthday before entering the app. For the avatar, an option sheet starts the camera
 * or gallery, then a system crop step returns a 144x144 bitmap; that bitmap is compressed to JPEG
 * and uploaded by setAvatarDS. The birthday comes from three WheelViews, and tempLeapDays clamps
 * their positions after every scroll and on confirm. The next-step button posts the name, gender
 * and birthday through setUserInfoDS. Both requests report back by posting message codes to
 * IncomingHandler, which closes the progress dialog, shows toasts, moves on to the home flow or
 * forces a fresh login. The UI handlers and the requests share birthdayStr, selectGender and
 * mUserInfoModel, and flag lets the re-login message be posted at most once.
 */
package cn.selretra.soundshowbar.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.adapter.WheelAdapter;
import cn.selretra.soundshowbar.biz.UserInfoBiz;
import cn.selretra.soundshowbar.constants.Configs;
import cn.selretra.soundshowbar.db.DatabaseHelper;
import cn.selretra.soundshowbar.db.model.UserInfoModel;
import cn.selretra.soundshowbar.entity.BaseEntity;
import cn.selretra.soundshowbar.entity.SetUserImageEntity;
import cn.selretra.soundshowbar.exception.BusinessException;
import cn.selretra.soundshowbar.exception.ReLoginException;
import cn.selretra.soundshowbar.interfaces.OnLeftOptionClickListener;
import cn.selretra.soundshowbar.utils.FileUtils;
import cn.selretra.soundshowbar.utils.HttpUtils;
import cn.selretra.soundshowbar.utils.PixelUtils;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.utils.SystemInfoUtils;
import cn.selretra.soundshowbar.utils.ToastUtils;
import cn.selretra.soundshowbar.views.CustomProgressDialog;
import cn.selretra.soundshowbar.views.RoundedImageView;
import cn.selretra.soundshowbar.views.wheeltools.OnWheelScrollListener;
import cn.selretra.soundshowbar.views.wheeltools.WheelView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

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
 * 
 * describe:完善个人资料界面
 * 
 */
public class CompletePersonalInfoActivity extends BaseActivity implements
		OnClickListener {

	private final static String TAG = "CompletePersonalInfoActivity";
	private static final String ACTION_BAR_TITLE = "完善资料";
	/**
	 * IncomingHandler switches on these codes. The callbacks also post the literal codes 1000
	 * (re-login) and 10001/10002/10008 (server codes passed through unchanged), so any new code
	 * must not clash with those.
	 */
	public final static int SET_INFO_BIZ_SUCCESS = 24;
	public final static int SET_INFO_BIZ_FAIL = 16;
	public final static int SET_AVATAR_BIZ_SUCCESS = 96;
	public final static int SET_AVATAR_BIZ_FAIL = 48;
	/** 相机/相册 */
	public static final int REQUEST_CODE_PHOTO_CAMERA = 0x00001001;
	/**
	 * onActivityResult matches on these codes. Both the camera and the album path end in the crop
	 * step, so the final bitmap always arrives under REQUEST_CODE_PHOTO_COMPRESS.
	 */
	public static final int REQUEST_CODE_PHOTO_COMPRESS = 0x00001002; // 系统裁剪后的图片
	public static final int REQUEST_CODE_PHOTO_ALBUM = 0x00001003; // 相册
	private static final String MIME_TYPE_IMAGE = "image/*";
	/**
	 * These keys name the form fields in the profile request and also key the map handed to
	 * UserInfoBiz.setUserInfoDS, so both sides use the same names.
	 */
	private static final String UNAME = "username";
	private static final String GENDER = "gender";
	private static final String BIRTHDAT = "birthday";
	/**
	 * The profile request sends these values as they are. setGender restyles the views only for
	 * these two values.
	 */
	private static final int GENDER_MALE = 1;
	private static final int GENDER_FEMALE = 2;

	private Context mContext;
	private RoundedImageView mAvatarRiv;
	private EditText mUserName;
	private LinearLayout maleLayout;
	private ImageView maleIV;
	private TextView maleLabel;
	private LinearLayout femaleLayout;
	private ImageView femaleIV;
	private TextView femaleLabel;
	private Button mNextStepBtn;
	private TextView mBirthdayTv;
	private InputMethodManager manager;
	private LinearLayout mBirthdayLayout;
	private ImageLoader mImageLoader;
	DisplayImageOptions avatarDefault;
	private Handler mHandler;
	private Dialog mDealDialog;
	private Dialog mReminderDialog;
	UserInfoBiz userInfoBiz;
	UserInfoModel mUserInfoModel;
	private WheelAdapter yearAdapter;
	private WheelAdapter monthAdapter;
	private WheelAdapter dayAdapter;
	private ArrayList<String> yearList;
	private ArrayList<String> monthList;
	private ArrayList<String> dayList;

	/**
	 * Holds the bytes of the last compressed avatar; onActivityResult fills it and passes it to
	 * setAvatarDS.
	 */
	private ByteArrayInputStream bais;
	/**
	 * Kept in "yyyy-MM-dd" form, the form the date confirm handler writes. modifyUserBirth reads
	 * it back by fixed character positions.
	 */
	private String birthdayStr;
	/**
	 * Starts as male and is replaced by the stored model's gender in initData when a model exists.
	 */
	private int selectGender = 1;
	private int toYear;
	/**
	 * Taken straight from Calendar.MONTH, so it is zero-based (January is 0), unlike toYear and
	 * toDay. tempLeapDays relies on this when it uses the value as a wheel index.
	 */
	private int toMonth;
	private int toDay;
	/**
	 * Becomes 1 when the first re-login message is posted and is never reset here, so further
	 * ReLoginExceptions on this screen post nothing.
	 */
	int flag = 0;
	/**
	 * tempLeapDays moves the year wheel back up to this year when a smaller year is picked.
	 */
	private int limitMinYear = 1900;
	private int defaultYear = 1970;
	/**
	 * initDatePickerDialog builds these wheel and dialog objects once, and every call to
	 * modifyUserBirth shows them again.
	 */
	WheelView mYearWheelView;
	WheelView mMonthWheelView;
	WheelView mDayWheelView;
	View mDatePickerDialogView;
	AlertDialog mDatePickerDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_personalinfo);
		// Order matters here. initVar loads mUserInfoModel and the image loader that initData
		// uses, and initView finds the views that initData and setGender write to.
		initVar();
		initView();
		initDatePickerDialog();
		initData();
	}

	private void initVar() {
		mContext = this;
		// The handler holds only a weak reference to the activity, so messages still queued after
		// the activity goes away cannot keep it in memory.
		mHandler = new IncomingHandler(this);
		mImageLoader = ImageLoader.getInstance();
		// These options show the default avatar drawable while loading, for an empty uri and on
		// failure. Only the post-upload display uses them; initData displays the stored avatar
		// without options.
		avatarDefault = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultavatar)
				.showImageForEmptyUri(R.drawable.defaultavatar)
				.showImageOnFail(R.drawable.defaultavatar)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		userInfoBiz = new UserInfoBiz(mContext);
		// Reads the signed-in user's profile from the local database. It can be null, so every
		// later use checks it first.
		mUserInfoModel = userInfoBiz.getSelfInfoModelDB();
		// The progress dialog cannot be closed by the user. Only IncomingHandler or the inline
		// error branches in setUserInfoDS dismiss it.
		mDealDialog = new CustomProgressDialog(mContext);
		mDealDialog.setCanceledOnTouchOutside(false);
		mDealDialog.setCancelable(false);
	}

	private void initView() {
		mAvatarRiv = (RoundedImageView) findViewById(R.id.complete_avatar_iv);
		mAvatarRiv.setOnClickListener(this);
		mUserName = (EditText) findViewById(R.id.complete_user_name);
		maleLayout = (LinearLayout) findViewById(R.id.complete_gender_male_layout);
		maleLayout.setOnClickListener(this);
		maleIV = (ImageView) findViewById(R.id.complete_gender_male);
		maleLabel = (TextView) findViewById(R.id.complete_gender_male_label);
		femaleLayout = (LinearLayout) findViewById(R.id.complete_gender_female_layout);
		femaleLayout.setOnClickListener(this);
		femaleIV = (ImageView) findViewById(R.id.complete_gender_female);
		femaleLabel = (TextView) findViewById(R.id.complete_gender_female_label);
		mBirthdayLayout = (LinearLayout) findViewById(R.id.commplete_birtday_ll);
		mBirthdayLayout.setOnClickListener(this);
		mBirthdayTv = (TextView) findViewById(R.id.complete_birthday_label);
		mBirthdayTv.setOnClickListener(this);
		mNextStepBtn = (Button) findViewById(R.id.commplete_next_step_btn);
		mNextStepBtn.setOnClickListener(this);
		// The back arrow opens the same reminder dialog as the hardware back key, instead of
		// leaving directly.
		initActionBarForLeftImageOptionAndTitle(ACTION_BAR_TITLE,
				R.drawable.back_icon, R.drawable.action_bar_back_selector,
				new OnLeftOptionClickListener() {
					@Override
					public void onClick() {
						showConfirmDialog();
					}
				});
		setHeaderLayout(getResources().getColor(R.color.color_F5F5F5));
		setHeaderTitleColor(getResources().getColor(R.color.black));
		// Every callback is empty; the name is read only when it is submitted.
		mUserName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		// Input is capped at 32 characters. The server can still reject a name as too long (code
		// 10021 in setUserInfoDS).
		mUserName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				32) });
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens the reminder dialog. Returning true consumes the key so the activity
		// is not finished here; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showConfirmDialog();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private void initData() {
		// Registers this activity in the ExitActivity list, so the later ExitActivity.exit() calls
		// in goHome and the handler act on the list this screen is in.
		ExitActivity.getInstance().pushActivityInListActivtiy(this);
		if (mUserInfoModel != null) {
			if (!TextUtils.isEmpty(mUserInfoModel.getAvatar())) {
				mImageLoader.displayImage(mUserInfoModel.getAvatar(),
						mAvatarRiv);
			}
			if (!TextUtils.isEmpty(mUserInfoModel.getBirthday())) {
				birthdayStr = mUserInfoModel.getBirthday();
				mBirthdayTv.setText(birthdayStr);
			}
			// The gender is taken from the model without a check. If the value is neither 1 nor 2,
			// setGender changes no views but still stores it.
			selectGender = mUserInfoModel.getGender();
		}
		setGender(selectGender);
	}

	@Override
	public void onClick(View v) {
		// The reminder dialog's buttons also arrive here, because showConfirmDialog registers this
		// activity as their listener.
		switch (v.getId()) {
		case R.id.complete_avatar_iv:
			hideSoftInputView();
			modifyUserAvatar();
			break;
		case R.id.complete_gender_male_layout:
			// Clicking the gender that is already selected does nothing.
			if (selectGender != GENDER_MALE) {
				setGender(GENDER_MALE);
			}
			break;
		case R.id.complete_gender_female_layout:
			if (selectGender != GENDER_FEMALE) {
				setGender(GENDER_FEMALE);
			}
			break;
		case R.id.commplete_birtday_ll:
			hideSoftInputView();
			modifyUserBirth();
			break;
		case R.id.complete_birthday_label:
			modifyUserBirth();
			break;
		case R.id.commplete_next_step_btn:
			setUserInfoDS();
			break;
		// Confirming the reminder clears the saved login id and token and then leaves the screen
		// with a slide animation.
		case R.id.btn_reminder_comfirm:
			cleanUserInfo();
			finish();
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
			break;
		case R.id.btn_reminder_cancel:
			if (mReminderDialog != null && mReminderDialog.isShowing()) {
				mReminderDialog.dismiss();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumed hide the keyboard while the name field has focus.
		if (mUserName.hasFocus()) {
			hideSoftInputView();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Restyles the two gender options as selected or unselected and copies the choice into the
	 * model, so the model and selectGender stay in step.
	 */
	public void setGender(int checked) {
		hideSoftInputView();
		if (checked == GENDER_MALE) {
			maleIV.setImageResource(R.drawable.report_reason_selected);
			maleLabel.setTextColor(Color.rgb(77, 77, 77));
			femaleIV.setImageResource(R.drawable.report_reason_unselected);
			femaleLabel.setTextColor(Color.rgb(204, 204, 204));
		} else if (checked == GENDER_FEMALE) {
			femaleIV.setImageResource(R.drawable.report_reason_selected);
			femaleLabel.setTextColor(Color.rgb(77, 77, 77));
			maleIV.setImageResource(R.drawable.report_reason_unselected);
			maleLabel.setTextColor(Color.rgb(204, 204, 204));
		}
		selectGender = checked;
		if (mUserInfoModel != null) {
			mUserInfoModel.setGender(selectGender);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// A cancelled or failed result is ignored, so the avatar stays as it was.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_PHOTO_CAMERA:
				// 拍照完成
				File file = new File(Configs.Dir.AVATAR_DIR, "temp.jpg");
				startPhotoZoom(Uri.fromFile(file));
				break;
			case REQUEST_CODE_PHOTO_ALBUM:
				if (data != null) {
					startPhotoZoom(data.getData());
				}
				break;
			case REQUEST_CODE_PHOTO_COMPRESS:
				// Crop results carry the bitmap in the "data" extra because startPhotoZoom asks
				// for return-data. Without that extra, nothing is uploaded.
				Bundle extras = data == null ? null : data.getExtras();
				if (extras != null && extras.getParcelable("data") != null) {
					Bitmap bmpPhoto = extras.getParcelable("data");
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					// Re-encodes the cropped bitmap as JPEG at quality 70 in memory and uploads it
					// without writing a file.
					bmpPhoto.compress(Bitmap.CompressFormat.JPEG, 70, os);
					bais = new ByteArrayInputStream(os.toByteArray());
					setAvatarDS(bais);
				}
			default:
				break;
			}
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {
		// Asks a system crop activity for a square (aspect 1:1) 144x144 image. The result comes
		// back to onActivityResult as REQUEST_CODE_PHOTO_COMPRESS.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, MIME_TYPE_IMAGE);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 144); // 输出图片大小
		intent.putExtra("outputY", 144);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_PHOTO_COMPRESS);
	}

	/**
	 * 修改用户头像
	 */
	protected void modifyUserAvatar() {
		// Builds a bottom sheet with three options (camera, album, cancel). The dialog is shown
		// first and then given its content view, the full screen width and bottom gravity.
		View edit_avatar_option_view = LayoutInflater.from(mContext).inflate(R.layout.dialog_list_option_layout,
				null);
		final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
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
		WindowManager.LayoutParams lp = alertDialog.getWindow()
				.getAttributes();
		Point outSize = new Point();
		display.getSize(outSize);
		lp.width = outSize.x;
		alertDialog.getWindow().setAttributes(lp);
		alertDialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog_option_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// 判断是否支持相机
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				PackageManager packageManager = getPackageManager();
				// Checks whether any activity can take a picture and shows a toast when none can.
				List<ResolveInfo> listInfos = packageManager
						.queryIntentActivities(intent, 0);
				if (listInfos != null && listInfos.size() > 0) {
					// Creates the avatar directory before the camera writes temp.jpg into it.
					// onActivityResult reads the same path back.
					FileUtils.createDir(Configs.Dir.AVATAR_DIR); // 创建照片的存储目录
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
							Configs.Dir.AVATAR_DIR, "temp.jpg")));
					startActivityForResult(intent,
							REQUEST_CODE_PHOTO_CAMERA);
				} else {
					ToastUtils.showShort(mContext, "您的设备不支持此功能");
				}
			}
		});
		dialog_option_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// The pick intent is checked for handlers before its data type is set. It is then
				// pointed at the external image store, filtered to images.
				Intent intent = new Intent(Intent.ACTION_PICK,
						null);
				// 获取相册
				List<ResolveInfo> listResolveInfos = getPackageManager()
						.queryIntentActivities(intent, 0);
				if (listResolveInfos.size() > 0) {
					intent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							MIME_TYPE_IMAGE);
					startActivityForResult(intent,
							REQUEST_CODE_PHOTO_ALBUM);
				} else {
					ToastUtils.showShort(mContext, "您的设备暂不支持此功能");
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
	 * 修改用户生日
	 */
	protected void modifyUserBirth() {
		// When no birthday has been chosen, the label's text is parsed instead. Either source must
		// have the "yyyy-MM-dd" shape.
		if (birthdayStr == null || TextUtils.isEmpty(birthdayStr)) {
			birthdayStr = mBirthdayTv.getText().toString();
		}
		// Parses by fixed positions. For example, "1990-05-07" gives year 1990 from characters
		// 0–3, month 5 from characters 5–6 and day 7 from character 8 on.
		int year = Integer.parseInt(birthdayStr.substring(0, 4));
		int month = Integer.parseInt(birthdayStr.substring(5, 7));
		int day = Integer.parseInt(birthdayStr.substring(8));
		// Each wheel list starts at 1, so a value's index is the value minus 1. For example, 1990
		// becomes index 1989 and May becomes index 4.
		mYearWheelView.setCurrentItem(year - 1);
		mMonthWheelView.setCurrentItem(month - 1);
		mDayWheelView.setCurrentItem(day - 1);
		mDatePickerDialog.show();
		mDatePickerDialog.setContentView(mDatePickerDialogView);
		mDatePickerDialog.setCancelable(false);
		mDatePickerDialog.setCanceledOnTouchOutside(false);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mDatePickerDialog.getWindow()
				.getAttributes();
		Point outSize = new Point();
		display.getSize(outSize);
		lp.width = outSize.x;
		// The window width is set to the screen width, the height is a fixed 245dp, and the dialog
		// sits at the bottom.
		lp.height = PixelUtils.dp2px(245.0f, mContext);
		mDatePickerDialog.getWindow().setAttributes(lp);
		mDatePickerDialog.getWindow().setGravity(Gravity.BOTTOM);
	}

	/***WheelView initData*/
	private void initDateData() {
		// Records today's date for tempLeapDays, which uses it to keep the chosen date from going
		// past today.
		Calendar c = Calendar.getInstance();
		toYear = c.get(Calendar.YEAR);
		toMonth = c.get(Calendar.MONTH);
		toDay = c.get(Calendar.DATE);
		yearList = new ArrayList<String>();
		// Builds years 1 to 9998, so index i always stands for year i+1. That mapping is why both
		// reading and setting the wheels add or subtract 1.
		for (int i = 1; i < 9999; i++) {
			yearList.add(i + " 年");
		}
		monthList = new ArrayList<String>();
		for (int i = 1; i < 13; i++) {
			if (i < 10) {
				// Single-digit months get two spaces before the unit so their labels line up with
				// the two-digit ones.
				monthList.add(i + "  月");
			} else {
				monthList.add(i + " 月");
			}
		}

		dayList = new ArrayList<String>();
		// Every month offers 31 days. tempLeapDays pulls invalid days back after scrolling.
		for (int i = 1; i < 32; i++) {
			if (i < 10) {
				dayList.add(i + "  日");
			} else {
				dayList.add(i + " 日");
			}
		}
	}

	/***init Date Picker Dialog*/
	protected void initDatePickerDialog() {
		initDateData();
		mDatePickerDialogView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_date_picker, null);
		mDatePickerDialog = new AlertDialog.Builder(mContext).create();
		TextView mCancelTextView = (TextView) mDatePickerDialogView
				.findViewById(R.id.date_cancel_option);
		TextView mConfirmTextView = (TextView) mDatePickerDialogView
				.findViewById(R.id.date_confirm_option);
		RelativeLayout dataPickerRelativeLayout = (RelativeLayout) mDatePickerDialogView
				.findViewById(R.id.date_picker_selected);

		mYearWheelView = (WheelView) dataPickerRelativeLayout
				.findViewById(R.id.year_part_wv);
		mMonthWheelView = (WheelView) dataPickerRelativeLayout
				.findViewById(R.id.month_part_wv);
		// Month and day wheels wrap around; the year wheel does not.
		mMonthWheelView.setCyclic(true);
		mDayWheelView = (WheelView) dataPickerRelativeLayout
				.findViewById(R.id.day_part_wv);
		mDayWheelView.setCyclic(true);

		yearAdapter = new WheelAdapter(mContext, yearList);
		monthAdapter = new WheelAdapter(mContext, monthList);
		dayAdapter = new WheelAdapter(mContext, dayList);

		mYearWheelView.setViewAdapter(yearAdapter);
		mMonthWheelView.setViewAdapter(monthAdapter);
		mDayWheelView.setViewAdapter(dayAdapter);

		mCancelTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDatePickerDialog.isShowing()) {
					mDatePickerDialog.dismiss();
				}
			}
		});
		mConfirmTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops any running fling and clamps the values before reading them, so a wheel
				// still moving cannot produce an out-of-range date.
				mYearWheelView.stopScrolling();
				mMonthWheelView.stopScrolling();
				mDayWheelView.stopScrolling();
				tempLeapDays();
				if (mDatePickerDialog.isShowing()) {
					mDatePickerDialog.dismiss();
				}
				int year = mYearWheelView.getCurrentItem() + 1;
				int month = mMonthWheelView.getCurrentItem() + 1;
				int day = mDayWheelView.getCurrentItem() + 1;
				// The year is not padded, but tempLeapDays keeps it at 1900 or later, so it has
				// four digits. For example, 1990, 5 and 7 give "1990-05-07".
				String birth = year + "-"
						+ String.format("%02d", month) + "-"
						+ String.format("%02d", day);
				birthdayStr = birth;
				mBirthdayTv.setText(birthdayStr);
				if (mUserInfoModel != null) {
					mUserInfoModel.setBirthday(birthdayStr);
				}
			}
		});
		// Each wheel re-clamps the whole date once its scroll settles.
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

	/**时间改变**/
	private void tempLeapDays() {
		int year = mYearWheelView.getCurrentItem() + 1;
		int month = mMonthWheelView.getCurrentItem() + 1;
		int day = mDayWheelView.getCurrentItem() + 1;

		boolean isLeap = false;
		// Applies the Gregorian rule. For example, 2024 and 2000 are leap years, while 1900 and
		// 1990 are not.
		if ((year) % 4 == 0 && (year) % 100 != 0 || (year) % 400 == 0) {
			isLeap = true;
		}
		// The string comparison matches exactly when year equals toYear. In the current year only
		// the "not after today" clamps run; the month-length clamps further down apply only to
		// other years.
		if (String.valueOf(year).trim().equals(String.valueOf(toYear))) {
			// Because toMonth is zero-based, setting index toMonth selects the current month. For
			// example, in March toMonth is 2, so picking July (7) moves the wheel to index 2,
			// which is March.
			if (month > toMonth) {
				mMonthWheelView.setCurrentItem(toMonth);
			}
			// The day is pulled back to today only when the month was also later than the current
			// month.
			if (month > toMonth && day > toDay) {
				mDayWheelView.setCurrentItem(toDay - 1);
			}
		} else {
			// A year below 1900 jumps to 1900, index 1899.
			if ((mYearWheelView.getCurrentItem() + 1) < limitMinYear) {
				mYearWheelView.setCurrentItem(limitMinYear - 1);
			}
			// A future year snaps back to the current year, and the month and day get the same
			// clamps as above. Those clamps use the month and day read before this correction.
			if ((mYearWheelView.getCurrentItem() + 1) > toYear) {
				mYearWheelView.setCurrentItem(toYear - 1);
				if (month > toMonth) {
					mMonthWheelView.setCurrentItem(toMonth);
				}
				if (month > toMonth && day > toDay) {
					mDayWheelView.setCurrentItem(toDay - 1);
				}
			}
			// The index is the day minus 1, so 28 and 27 select the 29th and the 28th. For
			// example, 1990 with February 31 becomes February 28.
			if (month == 2) {
				if (isLeap) {
					if (day > 29) {
						mDayWheelView.setCurrentItem(28);
					}
				} else {
					if (day > 28) {
						mDayWheelView.setCurrentItem(27);
					}
				}
			} else if (month == 4 || month == 6 || month == 9 || month == 11) {
				if (day > 30) {
					mDayWheelView.setCurrentItem(29);
				}
			}
		}

	}

	/**
	 * 设置用户基本资料
	 */
	private void setUserInfoDS() {
		// The avatar is required only when a stored model exists and has no avatar url yet;
		// setAvatarDS fills that url in after a successful upload.
		hideSoftInputView();
		if (mUserInfoModel != null && TextUtils.isEmpty(mUserInfoModel.getAvatar())) {
			ToastUtils.showShort(mContext, "请设置头像");
		} else {
			final String uName = mUserName.getText().toString().trim();
			// A name that is empty after trimming is rejected before any network check.
			if (TextUtils.isEmpty(uName) && uName.length() < 1) {
				ToastUtils.showShort(mContext, "请输入用户名");
			} else {
				if (!HttpUtils.isNetworkAvailable(mContext)) {
					ToastUtils.showShort(mContext,
							getResources().getString(R.string.network_invalid));
				} else {
					try {
						String token = PreferencesUtils.getToken(mContext);
						AsyncHttpClient client = HttpUtils
								.getAsyncHttpClient(mContext);
						RequestParams params = new RequestParams();
						// The birthday is sent as birthdayStr, which can still be null if the user
						// never opened or confirmed the picker.
						params.put("token", token);
						params.put(UNAME, uName);
						params.put(GENDER, selectGender);
						params.put(BIRTHDAT, birthdayStr);
						mHandler.sendEmptyMessageDelayed(99999, 600L);
						client.post("https://app.example/api/user/setuserinfo.do", params,
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode,
											Header[] headers, byte[] responseBody) {
										if (statusCode == 200) {
											Log.i(TAG, new String(responseBody));
											try {
												// The submitted values go to UserInfoBiz together
												// with the response body, and it returns the parsed
												// result entity.
												Map<String, Object> paramsMap = new HashMap<String, Object>();
												paramsMap.put(UNAME, uName);
												paramsMap.put(GENDER, selectGender);
												paramsMap.put(BIRTHDAT, birthdayStr);
												BaseEntity baseEntity = userInfoBiz
														.setUserInfoDS(new String(
																responseBody),
																paramsMap);
												// Routes the server result code. 0 means success;
												// 10001, 10002 and 10008 are posted to the handler
												// under the same numbers; 10021 and any other code
												// are handled right here with a toast after closing
												// the progress dialog.
												if (baseEntity.getCode() == 0) {
													mHandler.obtainMessage(SET_INFO_BIZ_SUCCESS).sendToTarget();
												} else if (baseEntity.getCode() == 10001) {
													mHandler.obtainMessage(10001).sendToTarget();
												} else if (baseEntity.getCode() == 10002) {
													mHandler.obtainMessage(10002).sendToTarget();
												} else if (baseEntity.getCode() == 10008) {
													mHandler.obtainMessage(10008).sendToTarget();
												} else if (baseEntity.getCode() == 10021) {
													mDealDialog.dismiss();
													ToastUtils.showShort(mContext, "用户名超出长度");
												} else {
													mDealDialog.dismiss();
													ToastUtils.showShort(mContext, baseEntity.getMsg());
												}
											} catch (BusinessException e) {
												e.printStackTrace();
												mHandler.obtainMessage(SET_INFO_BIZ_FAIL).sendToTarget();
											} catch (ReLoginException e) {
												e.printStackTrace();
												// Posts the re-login message only while the activity
												// is alive and only for the first ReLoginException
												// (see flag).
												if (!isDestroyed() && flag == 0) {
													flag = 1;
													mHandler.obtainMessage(1000).sendToTarget();
												}
											}
										} else {
											// Any status other than 200 counts as a failed save.
											mHandler.obtainMessage(SET_INFO_BIZ_FAIL).sendToTarget();
										}
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											byte[] responseBody, Throwable error) {
										mHandler.obtainMessage(SET_INFO_BIZ_FAIL).sendToTarget();
									}

								});
						// The progress dialog opens after the request is queued. The handler
						// closes it for every message except 99999.
						if (!mDealDialog.isShowing()) {
							mDealDialog.show();
						}
					} catch (ReLoginException e) {
						e.printStackTrace();
						if (!isDestroyed() && flag == 0) {
							flag = 1;
							mHandler.obtainMessage(1000).sendToTarget();
						}
					}
				}

			}
		}
	}

	/**
	 * 设置头像接口
	 */
	protected void setAvatarDS(ByteArrayInputStream bais) {
		if (!HttpUtils.isNetworkAvailable(mContext)) {
			ToastUtils.showShort(mContext,
					getResources().getString(R.string.network_invalid));
		} else {
			try {
				String token = PreferencesUtils.getToken(mContext);
				AsyncHttpClient client = HttpUtils
						.getAsyncHttpClient(mContext);
				RequestParams params = new RequestParams();
				params.put("token", token);
				params.put("pictype", 1);
				params.put("uploadfile", bais);
				client.post("https://app.example/api/user/setuserpicture.do", params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								if (statusCode == 200) {
									try {
										SetUserImageEntity entity = userInfoBiz
												.setUserImageDS(new String(
														responseBody),
														1);
										if (entity.getCode() == 0) {
											// Storing the returned url in the model is what lets
											// setUserInfoDS pass its "avatar set" check.
											if (mUserInfoModel != null) {
												mUserInfoModel.setAvatar(entity.getImgurl());
											}
											// The url travels in msg.obj, and the handler displays
											// it in the avatar view.
											mHandler.obtainMessage(SET_AVATAR_BIZ_SUCCESS, entity.getImgurl()).sendToTarget();
										} else {
											mHandler.obtainMessage(SET_AVATAR_BIZ_FAIL).sendToTarget();
										}
									} catch (BusinessException e) {
										e.printStackTrace();
										mHandler.obtainMessage(SET_AVATAR_BIZ_FAIL).sendToTarget();
									} catch (ReLoginException e) {
										e.printStackTrace();
										if (!isDestroyed() && flag == 0) {
											flag = 1;
											mHandler.obtainMessage(1000).sendToTarget();
										}
									}
								} else {
									mHandler.obtainMessage(SET_AVATAR_BIZ_FAIL).sendToTarget();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								mHandler.obtainMessage(SET_AVATAR_BIZ_FAIL).sendToTarget();
							}
						});
			} catch (ReLoginException e) {
				if (!isDestroyed() && flag == 0) {
					flag = 1;
					mHandler.obtainMessage(1000).sendToTarget();
				}
				e.printStackTrace();
			}
		}
	}

	/**
	 * 进入首页 1.之前没进入过应用,从引导页出来进入首页.2,进入过应用直接进入首页
	 * 
	 */
	public void goHome() {
		// The first-run flag is keyed by the app version name and defaults to true. So a version
		// with no stored flag opens the guide, and this activity is left as it is.
		SharedPreferences preferences = getSharedPreferences(
				"configs_pref", Context.MODE_PRIVATE);
		boolean isFirstIn = preferences.getBoolean(
				"isFirstIn"
						+ SystemInfoUtils.getAppVersionName(mContext), true);
		if (isFirstIn) {
			Intent intent = new Intent(this, GuideActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			// Opens the main screen, then calls exit on the ExitActivity list that this activity
			// joined in initData.
			ExitActivity.getInstance().exit();
		}
	}

	/**
	 * 提示语
	 */
	private void showConfirmDialog() {
		// Closes any reminder dialog already open before building a new one, so repeated back
		// presses do not stack dialogs.
		if (mReminderDialog != null && mReminderDialog.isShowing()) {
			mReminderDialog.dismiss();
		}
		View view = LayoutInflater
				.from(mContext)
				.inflate(
						R.layout.dialog_reminder_message_confirm_or_cancel_layout,
						null);
		TextView prompt_tv = (TextView) view
				.findViewById(R.id.prompt_contents_tv);
		prompt_tv.setText(mContext.getResources().getString(
				R.string.prompt_contens));
		Button mCancelBtn = (Button) view.findViewById(R.id.btn_reminder_cancel);
		// The cancel button is hidden, so only the confirm button is reachable. Touching outside
		// or pressing back still closes the dialog, because both are enabled below.
		mCancelBtn.setVisibility(View.GONE);
		mCancelBtn.setText(mContext.getResources().getString(
				R.string.continuing_improvement));
		Button mComfirmBtn = (Button) view
				.findViewById(R.id.btn_reminder_comfirm);
		mComfirmBtn.setText(mContext.getResources().getString(
				R.string.after_improvement));
		// Both buttons use the activity's onClick, which switches on their ids.
		mCancelBtn.setOnClickListener(this);
		mComfirmBtn.setOnClickListener(this);
		mReminderDialog = new Dialog(mContext, R.style.Theme_dialog);
		mReminderDialog.setContentView(view);
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		Window window = mReminderDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		// The dialog is centred and 80% of the display width wide.
		params.width = (int) (display.getWidth() * 0.8);
		mReminderDialog.onWindowAttributesChanged(params);
		mReminderDialog.setCanceledOnTouchOutside(true);
		mReminderDialog.setCancelable(true);
		mReminderDialog.show();
	}

	/**
	 * Removes the two stored login keys. The 1000 and 10002 handler branches clear the same keys.
	 */
	private void cleanUserInfo() {
		PreferencesUtils.removeKey(mContext,
				"last_login_user_id");
		PreferencesUtils.removeKey(mContext,
				"last_login_user_token");
	}

	@Override
	public void hideSoftInputView() {
		// The input method manager is looked up once and cached.
		if (manager == null) {
			manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		}
		// Skips the call when the window's soft input mode is the hidden state or when no view has
		// focus, since a window token is needed to hide the keyboard.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				&& getCurrentFocus() != null) {
			manager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * A static class, so it holds no implicit reference to the activity. Messages that arrive
	 * after the activity has been collected are dropped.
	 */
	static class IncomingHandler extends Handler {

		private WeakReference<CompletePersonalInfoActivity> activity;

		public IncomingHandler(CompletePersonalInfoActivity activity) {
			this.activity = new WeakReference<CompletePersonalInfoActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CompletePersonalInfoActivity completePersonalInfoActivity = activity.get();
			if (completePersonalInfoActivity != null) {
				// Every message except 99999 closes the progress dialog before it is handled.
				if (msg.what != 99999 && completePersonalInfoActivity.mDealDialog.isShowing()) {
					completePersonalInfoActivity.mDealDialog.dismiss();
				}
				switch (msg.what) {
				case SET_INFO_BIZ_SUCCESS:
					// A successful save continues to the guide or main screen.
					completePersonalInfoActivity.goHome();
					break;
				case SET_INFO_BIZ_FAIL:
					ToastUtils.showShort(completePersonalInfoActivity, "设置信息失败,请重试");
					break;
				case SET_AVATAR_BIZ_SUCCESS:
					completePersonalInfoActivity.mImageLoader.displayImage(
							(String) msg.obj,
							completePersonalInfoActivity.mAvatarRiv,
							completePersonalInfoActivity.avatarDefault);
					Log.i(TAG, "设置头像成功");
					break;
				case SET_AVATAR_BIZ_FAIL:
					ToastUtils.showShort(completePersonalInfoActivity, "设置头像失败");
					break;
				// A forced re-login deletes the local database of the last logged-in user and
				// clears the stored login keys. It then calls exit on the activity list and opens
				// LoginOptionActivity, but only if the list holds no entry under that name.
				case 1000:
					if (!completePersonalInfoActivity.isDestroyed()) {
						// 重新登录
						DatabaseHelper.deleteDataBase(completePersonalInfoActivity,
								PreferencesUtils.getLastLoginUid(completePersonalInfoActivity));
						PreferencesUtils.removeKey(completePersonalInfoActivity,
								"last_login_user_id");
						PreferencesUtils.removeKey(completePersonalInfoActivity,
								"last_login_user_token");
						ExitActivity.getInstance().exit();
						if (ExitActivity.getInstance().getMapActivtiy(
								"LoginOptionActivity") == null) {
							Intent intent = new Intent(completePersonalInfoActivity,
									LoginOptionActivity.class);
							completePersonalInfoActivity.startActivity(intent);
							completePersonalInfoActivity.overridePendingTransition(
									R.anim.slide_left_in, R.anim.slide_right_out);
						}
					}
					break;
				case 10001:
					// 缺少请求参数
					Log.e(TAG, "缺少请求参数");
					ToastUtils.showShort(completePersonalInfoActivity, "设置信息失败,请重试");
					break;
				// An invalid or expired token clears the login keys and always opens
				// LoginOptionActivity. Unlike case 1000, it keeps the local database and does not
				// check for an existing login screen.
				case 10002:
					// token错误或失效
					PreferencesUtils.removeKey(completePersonalInfoActivity,
							"last_login_user_id");
					PreferencesUtils.removeKey(completePersonalInfoActivity,
							"last_login_user_token");
					ToastUtils.showShort(completePersonalInfoActivity, "请重新登录");
					Intent intent = new Intent(completePersonalInfoActivity, LoginOptionActivity.class);
					completePersonalInfoActivity.startActivity(intent);
					ExitActivity.getInstance().exit();
					Log.i(TAG, "token 错误或失效");
					break;
				// The name is already taken. Only a toast is shown, so the user can edit the name
				// and submit again.
				case 10008:
					// 用户名已存在
					ToastUtils.showShort(completePersonalInfoActivity, "用户名已存在,请输入其他用户名");
					break;
				default:
					break;
				}
			}
		}
	}
}
