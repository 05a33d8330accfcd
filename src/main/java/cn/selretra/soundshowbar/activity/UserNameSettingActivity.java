/*
 * Screen where the signed-in user edits their username and avatar and sends the changes to the
 * server. At creation it fills the views from the local user record. Tapping the avatar row opens
 * a bottom option sheet for camera or album, and either path ends in a 144-pixel square crop that
 * is compressed to JPEG and held in memory. Tapping confirm posts the name first and uploads the
 * held image only after the server answers the name with code 0; with only one change, only that
 * one is posted. Each network callback reports through IncomingHandler, which dismisses the
 * progress dialog and then shows errors, leaves the screen, or clears the stored login and opens
 * the login screen when the token is rejected.
 */
package cn.selretra.soundshowbar.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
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
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.utils.ToastUtils;
import cn.selretra.soundshowbar.views.CustomProgressDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 类描述：设置个人信息Activity 
 */
@SuppressLint("InflateParams")
public class UserNameSettingActivity extends BaseActivity implements View.OnClickListener{
	public static final String TAG = "UserNameSettingActivity";
	
	/**
	 * Type given to the album pick intent so that image content is offered.
	 */
	protected static final String MIME_TYPE_IMAGE = "image/*";
	/**
	 * Request codes tell onActivityResult which avatar step returned: camera capture, crop, or
	 * album pick.
	 */
	protected static final int REQUEST_CODE_PHOTO_CAMERA = 0x1001; // 照相
	protected static final int REQUEST_CODE_PHOTO_COMPRESS = 0x1002; // 压缩
	protected static final int REQUEST_CODE_PHOTO_ALBUM = 0x1003; // 相册
	/**
	 * Handler what values for the end of each upload. modifyUserName also forwards raw server
	 * codes as what values, so these share one number space with 999, 1000, 1004, 10001, 10002,
	 * 10008 and 10021 seen in IncomingHandler.
	 */
	protected static final int SET_USER_INFO_USERNAME_FINISH = 0x0020;	//设置用户名结束
	protected static final int SET_USER_INFO_AVATAR_FINISH = 0x0040;	//修改头像
	
	/**
	 * Set only when a crop returned a bitmap, so while true, bais holds the JPEG bytes to upload.
	 */
	private boolean isAvatarChange = false;	
	/**
	 * Set in onClick when the edited name differs from the stored one; nothing in this class sets
	 * it back to false.
	 */
	private boolean isNameChange = false;	
	RelativeLayout userAvatarLayout;
	ImageView userAvatarImage;
	EditText userNameEdit;
	TextView userNameConfirm;
	Context context;
	Resources res;
	UserInfoModel userInfoModel;
	UserInfoBiz userInfoBiz;
	ImageLoader mImageLoader;
	DisplayImageOptions avatarDefault;
	Dialog mDealDialog; 	//处理提示
	Handler mHandler;  //回调处理UI
	/**
	 * Goes from 0 to 1 on the first caught ReLoginException, so message 1000 is posted at most
	 * once per instance.
	 */
	int flag = 0; // 是否重新登录标识
	/**
	 * Compressed avatar JPEG waiting for upload; setAvatarDS rewinds it before each send.
	 */
	private ByteArrayInputStream bais;
	/**
	 * Fetched lazily on the first hideSoftInputView call and reused afterwards.
	 */
	private InputMethodManager manager;
	
	/** 
	 * 功能描述：初始化Activity 
	 * @see android.app.Activity#onCreate(android.os.Bundle) 
	 */ 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run before initView, because initView reads userInfoModel, mImageLoader
		// and avatarDefault, which initData sets.
		setContentView(R.layout.activity_user_name_setting);
		//初始化Data数据
		initData();
		//初始化View视图对象
		initView();
	}
	
	/**
	 * 初始化数据
	 */
	public void initData() {
		// Assigned first because UserInfoBiz and CustomProgressDialog below are built from it.
		context = this;
        res = getResources();						//获得资源文件
        userInfoBiz = new UserInfoBiz(context);		//初始化User Info DB服务
        // Can be null; every use of userInfoModel in this class checks for that first.
        userInfoModel = userInfoBiz.getSelfInfoModelDB();	//初始化个人用户 DB Info Model		
        mImageLoader = ImageLoader.getInstance();	//初始用户头像加载器
        // The default avatar drawable is shown while loading, for an empty URI and on failure;
        // RGB_565 stores two bytes per pixel instead of four.
        avatarDefault = new DisplayImageOptions.Builder()//自定义头像加载器静态属性
				.showImageOnLoading(R.drawable.defaultavatar)
				.showImageForEmptyUri(R.drawable.defaultavatar)
				.showImageOnFail(R.drawable.defaultavatar)
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
        mHandler = new IncomingHandler(this);	//初始化异步消息处理
        mDealDialog = new CustomProgressDialog(context);	//初始化处理对话框
        // Neither an outside touch nor the back key closes the progress dialog, so only
        // IncomingHandler dismisses it.
        mDealDialog.setCanceledOnTouchOutside(false);		//设置取消模态事件
        mDealDialog.setCancelable(false);					//设置无法取消对话框
        ExitActivity.getInstance().addMapActivityInMapActivity(TAG, this);//添加Activizy容器
	}
	
	/**
	 * 初始化视图组件
	 */
	public void initView() {
		//初始化公共ActionBar
		initActionBarForLeftImageOptionAndTitle("",
				R.drawable.back_icon , -1,
				new OnLeftOptionClickListener() {
			@Override
			public void onClick() {
				backActivity();
			}
		});
		userAvatarLayout = (RelativeLayout) findViewById(R.id.user_avatar_layout);
		userAvatarImage = (ImageView) findViewById(R.id.user_avatar);
		userNameEdit = (EditText) findViewById(R.id.user_name_edit);
		userNameConfirm = (TextView) findViewById(R.id.user_name_change_confirm);	
		
		//设置点击事件
		userAvatarLayout.setOnClickListener(this);
		// Both taps are routed to this class's onClick, which switches on the view id.
		userNameConfirm.setOnClickListener(this);
		
		//设置初始头像
		if (userInfoModel != null && !TextUtils.isEmpty(userInfoModel.getAvatar()))
			mImageLoader.displayImage(userInfoModel.getAvatar(), userAvatarImage, avatarDefault);
		//设置初始化用户名
		if (userInfoModel != null && !TextUtils.isEmpty(userInfoModel.getUsername())) {
			userNameEdit.setText(userInfoModel.getUsername());
			// Puts the cursor after the last character, for example at index 5 for a five-letter
			// name.
			userNameEdit.setSelection(userInfoModel.getUsername().length());
		}
	}
	
	/** 
	 * 功能描述：按回退键返回上一页
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent) 
	 */ 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isListenBackPressed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed by returning true; any other key returns false without going to
			// super.
			isListenBackPressed = true;
			backActivity();	//返回上一页
		}
		return isListenBackPressed;
	}
	
	/** 
	 * 功能描述：重载 Activity onResume方法
	 * @see android.app.Activity#onResume() 
	 */ 
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 功能描述：修改用户名
	 */
	protected void modifyUserName() {
		// Because of trim, whitespace-only input counts as empty, and the same trimmed text is
		// compared and sent below.
		if (TextUtils.isEmpty(userNameEdit.getText().toString().trim())){
			ToastUtils.showShort(context, "用户名不能为空");
		} else if ( userInfoModel != null && userNameEdit.getText().toString().trim().equals(userInfoModel.getUsername())) {
			//用户名未改变，直接返回
			backActivity();
		} else {
			if(!HttpUtils.isNetworkAvailable(context)) {
				ToastUtils.showShort(context, getResources().getString(R.string.network_invalid));
			} else {
				try {
					String token = PreferencesUtils.getToken(context);
					AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
					RequestParams params = new RequestParams();
					params.put("token", token);
					params.put("username", userNameEdit.getText().toString().trim());
					// IncomingHandler dismisses the progress dialog on every message before its
					// switch, and no case matches 999, so this message only dismisses the dialog
					// about half a second from now.
					mHandler.sendEmptyMessageDelayed(999, 500); 
					client.post("https://service.example/api/user/setuserinfo.do", params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							// A success callback with any other status posts nothing here, so the
							// dialog is left to the earlier 999 message.
							if (statusCode == 200) {
								Map<String, Object> infoMap = new HashMap<String, Object>();
								infoMap.put("username", userNameEdit.getText().toString().trim());
								try {
									// The parser receives the response text together with the new
									// name in infoMap, and the entity code it returns decides
									// which message is sent.
									BaseEntity entity = userInfoBiz.setUserInfoDS(new String(responseBody), infoMap);
									if(entity.getCode() == 0) {//获取成功
									    // obj carries code 0 so the handler's bizCode check
									    // passes, and the handler then either leaves or starts the
									    // avatar upload.
									    Message msg = new Message();
									    msg.what = SET_USER_INFO_USERNAME_FINISH;
									    msg.obj = entity.getCode();
									    mHandler.sendMessageDelayed(msg, 0);
									} else if (entity.getCode() == 10008) {//用户名已存在
										// The toast shows at once; the follow-up message has no
										// obj, so the handler only dismisses the dialog and the
										// user stays on the screen to edit.
										ToastUtils.showShort(context, "用户名已存在，请重新设置");
										mHandler.sendEmptyMessageDelayed(SET_USER_INFO_USERNAME_FINISH, 700); 
									} else {
										// Any other code becomes the message what after 300 ms:
										// for example, 10021 shows the length toast, 10002 runs
										// the logout path, and an unmatched code only dismisses
										// the dialog.
										mHandler.sendEmptyMessageDelayed(entity.getCode(), 300); 
									}
								} catch (BusinessException e) {
									e.printStackTrace();
									mHandler.obtainMessage(1004).sendToTarget();
								} catch (ReLoginException e) {
									e.printStackTrace();
									// isDestroyed and flag stop a late callback on a finished
									// screen, or a second failure, from repeating the logout.
									if(!isDestroyed() && flag == 0) {
										flag = 1;
										mHandler.obtainMessage(1000).sendToTarget();
									}
								}
							}
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							// Empty message: the handler dismisses the dialog, does not navigate,
							// and keeps the input.
							mHandler.sendEmptyMessageDelayed(SET_USER_INFO_USERNAME_FINISH, 300); 
						}
					});
					// The dialog opens after post returns, because the request runs
					// asynchronously.
					if (mDealDialog != null && !mDealDialog.isShowing()) {
						mDealDialog.show(); 	//显示Dialog
					}
				} catch (ReLoginException e) {
					e.printStackTrace();
					if(!isDestroyed() && flag == 0) {
						flag = 1;
						mHandler.obtainMessage(1000).sendToTarget();
					}
				}
				
			}
		}
	}
	
	/**
	 * 功能描述：修改用户头像
	 */
	protected void modifyUserAvatar() {
		hideSoftInputView();
		View edit_avatar_option_view = LayoutInflater.from(context)
				.inflate(R.layout.dialog_list_option_layout, null);
		// show comes before setContentView because AlertDialog builds its own content when first
		// shown, which would replace a view set earlier.
		final AlertDialog alertDialog = (new AlertDialog.Builder(context))
				.create();
		alertDialog.show();
		TextView dialog_option_1 = (TextView) edit_avatar_option_view
				.findViewById(R.id.btn_dialog_option1);
		TextView dialog_option_2 = (TextView) edit_avatar_option_view
				.findViewById(R.id.btn_dialog_option2);
		TextView dialog_option_3 = (TextView) edit_avatar_option_view
				.findViewById(R.id.btn_dialog_option3);
		dialog_option_1.setText("拍一张");
		dialog_option_2.setText("从相册选");
		dialog_option_3.setText("取消");
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(edit_avatar_option_view);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = alertDialog.getWindow()
				.getAttributes();
		//对话框宽度铺满屏幕
		Point outSize = new Point();
		display.getSize(outSize);
		// Width equals the display width in pixels, for example 1080 on a 1080-pixel-wide screen,
		// and BOTTOM gravity docks the sheet at the bottom edge.
		lp.width = outSize.x;
		alertDialog.getWindow().setAttributes(lp);
		alertDialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog_option_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				List<ResolveInfo> listInfos = getPackageManager()
						.queryIntentActivities(intent, 0);
				// Capture is offered only when at least one app resolves the capture intent.
				if (listInfos != null && listInfos.size() > 0) {
					FileUtils.createDir(Configs.Dir.AVATAR_DIR);
					// The camera writes the full photo to temp.jpg in AVATAR_DIR, and the camera
					// result branch reads that same path, so the two names must match.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
							Configs.Dir.AVATAR_DIR, "temp.jpg")));
					startActivityForResult(intent, REQUEST_CODE_PHOTO_CAMERA);
				} else {
					ToastUtils.showShort(context,
							"您的设备不支持此功能");
				}
			}
		});
		dialog_option_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// 从相册中选取
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				List<ResolveInfo> listResolveInfos = getPackageManager()
						.queryIntentActivities(intent, 0);
				// If the user backs out of the picker, the result is not RESULT_OK, and
				// onActivityResult also checks for null data.
				if (listResolveInfos.size() > 0) {
					// 启动后有可能用户什么也没选择就按了back键，所以也要判断uri是否为空。
					intent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MIME_TYPE_IMAGE);
					startActivityForResult(intent, REQUEST_CODE_PHOTO_ALBUM);
				} else {
					ToastUtils.showShort(context,
							"您的设备暂不支持此功能");
				}
			}
		});
		dialog_option_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	
	private void startPhotoZoom(Uri uri) {  
        // Crop request with a 1:1 aspect and 144x144 output; return-data true makes the cropped
        // bitmap come back in the result extras under "data" instead of as a file.
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/*");  
        intent.putExtra("crop", "true");  
        // aspectX aspectY 是宽高的比例  
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
        // outputX outputY 是裁剪图片宽高  
        intent.putExtra("outputX", 144);  
        intent.putExtra("outputY", 144);  
        intent.putExtra("return-data", true);  
        startActivityForResult(intent, REQUEST_CODE_PHOTO_COMPRESS);
	}
	
	/**
	 * 功能描述：修改用户头像
	 */
	protected void setAvatarDS(ByteArrayInputStream bais) {
		if(!HttpUtils.isNetworkAvailable(context)) {
			ToastUtils.showShort(context, "请检查网络连接");
		} else {
			try {
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);
				//set pictype to 1 which means set user avatar image
				params.put("pictype", 1);
				// Rewinds the stream to its start so a repeated upload, such as after a failure,
				// sends every byte again. bais must be non-null, which holds because callers reach
				// here only when isAvatarChange is true.
				bais.reset();
				params.put("uploadfile", bais); 
				mHandler.sendEmptyMessageDelayed(999, 500); 
				client.post("https://service.example/api/user/setuserpicture.do", params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						if (statusCode == 200) {
							try {
								SetUserImageEntity entity = userInfoBiz.setUserImageDS(new String(responseBody), 1);
								if(entity.getCode() == 0) {//获取成功
								    //如果云更新成功，那么更新本地头像
								    if(userInfoModel != null) userInfoModel.setAvatar(entity.getImgurl());
								    Message msg = new Message();
								    msg.what = SET_USER_INFO_AVATAR_FINISH;
								    // obj 0 lets the handler's avatarCode check pass, so the
								    // screen closes.
								    msg.obj = 0;
								    mHandler.sendMessageDelayed(msg, 0);
								} else {
									mHandler.sendEmptyMessageDelayed(SET_USER_INFO_AVATAR_FINISH, 300); 
								}
							} catch (BusinessException e) {
								e.printStackTrace();
								mHandler.obtainMessage(1004).sendToTarget();
							} catch (ReLoginException e) {
								e.printStackTrace();
								if(!isDestroyed() && flag == 0) {
									flag = 1;
									mHandler.obtainMessage(1000).sendToTarget();
								}
							}
						} 
						// Posted after every onSuccess, whatever the status; with a null obj it
						// only dismisses the dialog.
						mHandler.sendEmptyMessageDelayed(SET_USER_INFO_AVATAR_FINISH,300);
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						mHandler.sendEmptyMessageDelayed(SET_USER_INFO_AVATAR_FINISH,300);
					}
				});
				if(!mDealDialog.isShowing()) {
					mDealDialog.show(); 	//显示Dialog
				}
			} catch (ReLoginException e) {
				e.printStackTrace();
				if(!isDestroyed() && flag == 0) {
					flag = 1;
					mHandler.obtainMessage(1000).sendToTarget();
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // 检测拍摄或者图片插入的结果。
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_PHOTO_CAMERA:
				// 拍摄一张，裁剪拍摄的临时图片
				File file = new File(Configs.Dir.AVATAR_DIR, "temp.jpg" );
				// The camera result is not used directly; the saved file goes on to the crop step.
				startPhotoZoom(Uri.fromFile(file));
				break;
			case REQUEST_CODE_PHOTO_COMPRESS:
				// data or its extras can be absent when the crop app returns nothing; in that case
				// no change is recorded.
				Bundle bundle = data == null ? null : data.getExtras();
				if(bundle != null && bundle.getParcelable("data") != null){
					Bitmap bmpPhoto = (Bitmap) bundle.getParcelable("data");
					//读取写切图片数据
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					// JPEG at quality 70 out of 100; the resulting byte array becomes the upload
					// stream.
					bmpPhoto.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
					bais = new ByteArrayInputStream(outputStream.toByteArray());
					// The preview updates locally before any upload happens.
					userAvatarImage.setImageBitmap(bmpPhoto);
					isAvatarChange = true;
				}
				break;
			case REQUEST_CODE_PHOTO_ALBUM:
				// 选取相册图片，不用处理返回结果，直接把uri传进去
				if (data != null)
					startPhotoZoom(data.getData());
				break;
			default:
				break;
			}
		}
	}
	
	/** 
	 * 功能描述：View组件Click监听事件
	 * @see android.view.View.OnClickListener#onClick(android.view.View) 
	 */ 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_avatar_layout:
			modifyUserAvatar();
			break;
		case R.id.user_name_change_confirm:
			// A null model counts as a change, so the name is always posted when there is no
			// stored record.
			if( userInfoModel == null || !userNameEdit.getText().toString().trim().equals(userInfoModel.getUsername())) {
				isNameChange = true;
			} 
			
			// With no change the screen closes. onClick does not return here, but with both flags
			// false none of the branches below runs.
			if(!isAvatarChange && !isNameChange)
				backActivity();
			
			// With both changes the name goes first, and the handler starts the avatar upload only
			// after the name succeeds with code 0, so a rejected name sends no image.
			if(isNameChange && isAvatarChange) {
				modifyUserName();
			} else if(!isNameChange && isAvatarChange) {//只修改头像
				setAvatarDS(bais);
			} else if(isNameChange && !isAvatarChange) {//只修改用户名
				modifyUserName();
			}
			break;
		}
	}
	
	/**
	 * 功能描述：进入上一个页面
	 */
	public void backActivity() {
		hideSoftInputView();
		// Result code 1 goes to the caller whatever was changed.
		setResult(1);
		finish();
		// The transition override comes right after finish so that it applies to this exit.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes reach here; a press outside the field while it has
		// focus closes the keyboard.
		if(event.getAction() == MotionEvent.ACTION_DOWN && userNameEdit.hasFocus()) {
			//输入法消失
			hideSoftInputView();
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * 功能描述：隐藏Soft Input
	 */
	@Override
	public void hideSoftInputView() {
		  if(manager == null) {
			  manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
		  }
		  // Hides the keyboard only when a focused view can supply the window token and the
		  // window's soft input mode is not set to hidden.
		  if(getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
		  		&& getCurrentFocus() != null)
		      manager.hideSoftInputFromWindow(getCurrentFocus()
		    		  .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * 通过弱引用持有Activity，避免Handler导致的内存泄漏
	 */
	static class IncomingHandler extends Handler {
	    /**
	     * Static nested handler that holds the activity only weakly, so delayed messages do not
	     * keep a finished screen alive; once the activity is collected, each message does nothing.
	     */
	    private WeakReference<UserNameSettingActivity> activity;
	    public IncomingHandler(UserNameSettingActivity activity) {
	        this.activity = new WeakReference<UserNameSettingActivity>(activity);
	    }
		@Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        UserNameSettingActivity my = activity.get();
	        // Every message, whatever its what value, first dismisses the progress dialog.
	        if (my != null) {
	        	//Dialog处理框退出
	        	if (my.mDealDialog.isShowing()) {
		        	my.mDealDialog.dismiss();
		        }
	        	switch (msg.what) {
                //用户名设置结束
	            case SET_USER_INFO_USERNAME_FINISH :
	            	// obj is null for messages sent with the sendEmptyMessage methods, so those
	            	// only dismiss the dialog here.
	            	Integer bizCode = (Integer)msg.obj;
	            	if (bizCode != null && bizCode == 0) {
	            		// Name saved: leave the screen, or go on to the pending avatar upload.
	            		if(!my.isAvatarChange) {
	            			my.backActivity();
	            		} else {
	            			my.setAvatarDS(my.bais);
	            		}
	            	} 
	            	break;
	            case SET_USER_INFO_AVATAR_FINISH :
	            	Integer avatarCode = (Integer)msg.obj;
	            	if (avatarCode != null && avatarCode == 0)
	            		my.backActivity();
	            	break;
                //用户名已经存在
	            case 10008 :
	            		ToastUtils.showShort(my, "用户名已经存在");
	            	break;
                //用户名超出长度
	            case 10021 :
	            		ToastUtils.showShort(my, "用户名超出长度");
	            	break;
	            case 1004:
	            	Log.e(TAG, "业务异常");	
					ToastUtils.showShort(my, "设置失败");
	            	break;
                //请求参数错误
	            case 10001 :
	            	Log.e(TAG, "缺少请求参数");
					ToastUtils.showShort(my, "设置失败");
					break;
                //用户票据错误，需要重新登录
	            case 1000:
	            case 10002 :
	            	Log.e(TAG, "需要重新登录");
					ToastUtils.showShort(my, "设置失败");
	            	//删除本地登录用户的DB数据库
					if(!my.isDestroyed()) {
						// Deletes the local database for the last logged-in uid, then removes both
						// stored login keys; the uid is read before its key is removed.
						DatabaseHelper.deleteDataBase(my, PreferencesUtils.getLastLoginUid(my));
						//清除上次登录的用户ID和Token存储信息
						PreferencesUtils.removeKey(my, "last_login_user_id");
						PreferencesUtils.removeKey(my, "last_login_user_token");	
						//退出应用
			            ExitActivity.getInstance().exit();
			            // A login screen is started only when ExitActivity has none registered
			            // under that name.
			            if(ExitActivity.getInstance().getMapActivtiy("LoginOptionActivity") == null) {
			                Intent intent = new Intent(my, LoginOptionActivity.class);
						    my.startActivity(intent);
						    my.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			            }
					}
	            	break;
		        default:
		            break;
	        }
        }
	  }
}
}
