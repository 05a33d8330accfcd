/*
 * Lets the user write feedback text, optionally attach one photo from the camera or the gallery,
 * and post both to the feedback endpoint. Clicks route through onClick: the image slot opens a
 * bottom sheet of options whose result returns in onActivityResult, which fills the shared bitmap
 * and sets isImageLoad. The send button checks the text and calls sendFeedBackMsgDS. The HTTP
 * callbacks post codes to InComingHandler rather than touching views. The handler closes the
 * progress dialog and then finishes, shows a toast, or, on a re-login code, clears the stored
 * session and returns to login.
 */
package cn.selretra.soundshowbar.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.biz.SystemBiz;
import cn.selretra.soundshowbar.db.DatabaseHelper;
import cn.selretra.soundshowbar.entity.BaseEntity;
import cn.selretra.soundshowbar.exception.BusinessException;
import cn.selretra.soundshowbar.exception.ReLoginException;
import cn.selretra.soundshowbar.utils.HttpUtils;
import cn.selretra.soundshowbar.utils.ImageUtil;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.utils.ToastUtils;
import cn.selretra.soundshowbar.views.CustomProgressDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.Header;

@SuppressLint("InflateParams")
public class FeedBackActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Posted 500 ms after each send; the handler does not dismiss the dialog for it, and 0x10
	 * matches no case.
	 */
	protected final static int SEND_FEEDBACK_MSG_FINISH = 0x10;
	protected final static int REQUEST_CODE_PHOTO_CAMERA = 0x1001;
	protected final static int REQUEST_CODE_PHOTO_ALBUM = 0x1002;
	protected static final String MIME_TYPE_IMAGE = "image/*";
	public static final String TAG = "FeedBackActivity";
	EditText textMsgEditText;
	TextView sendTextView;
	RelativeLayout backIconLayout;
	ImageView mImageMsgImageView;
	ImageView mImageDeleteImageView;
	Dialog mDealDialog;
	Context context;
	/**
	 * The current attachment, set from the camera result or a decoded gallery file; sending reads
	 * it only while isImageLoad is true.
	 */
	Bitmap bitmap;
	Handler mHandler;
	/**
	 * True once an image is shown; while set, tapping the image does nothing and sending attaches
	 * the bitmap.
	 */
	boolean isImageLoad = false;
	TextView mAddImageLabel;
	SystemBiz systemBiz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		initData();
		initView();
	}

	protected void initData() {
		context = this;
		// The handler must exist before any send, because both the delayed message and the HTTP
		// callbacks post to it.
		mHandler = new InComingHandler(this);
		mDealDialog = new CustomProgressDialog(context);
		mDealDialog.setCancelable(false);
		mDealDialog.setCanceledOnTouchOutside(false);
		// Registered under TAG so ExitActivity.exit() can finish this screen.
		ExitActivity.getInstance().addMapActivityInMapActivity(TAG, this);
		systemBiz = new SystemBiz(context);
	}

	public void initView() {
		backIconLayout = (RelativeLayout) findViewById(R.id.back_icon_layout);
		sendTextView = (TextView) findViewById(R.id.feedback_send_btn);
		textMsgEditText = (EditText) findViewById(R.id.feed_back_text_msg_edit);
		mImageMsgImageView = (ImageView) findViewById(R.id.feedback_image);
		mImageDeleteImageView = (ImageView) findViewById(R.id.feedback_cancel_image);
		mAddImageLabel = (TextView) findViewById(R.id.add_img_label);
		backIconLayout.setOnClickListener(this);
		sendTextView.setOnClickListener(this);
		mImageMsgImageView.setOnClickListener(this);
		mImageDeleteImageView.setOnClickListener(this);
		// The delete icon is visible only while an image is attached.
		mImageDeleteImageView.setVisibility(View.GONE);
	}

	protected void feedbackMsgSend() {

		// Whitespace-only input counts as empty, so "   " shows a toast and nothing is sent.
		if (TextUtils.isEmpty(textMsgEditText.getText().toString().trim())) {
			ToastUtils.showShort(context, "请添加内容");			
		} else {
			String textMsg = textMsgEditText.getText().toString().trim();
			sendFeedBackMsgDS(textMsg);
		}
	}

	protected void addFeedbackImageMsg() {
	
		// Opens the picker only when no image is attached, so the user must delete the current one
		// first.
		if (!isImageLoad) {			
			View edit_avatar_option_view = LayoutInflater.from(context)
					.inflate(R.layout.dialog_list_option_layout, null);
			final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
			alertDialog.show();
			final TextView dialog_option_1 = (TextView) edit_avatar_option_view
					.findViewById(R.id.btn_dialog_option1);
			final TextView dialog_option_2 = (TextView) edit_avatar_option_view
					.findViewById(R.id.btn_dialog_option2);
			final TextView dialog_option_3 = (TextView) edit_avatar_option_view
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

			Point outSize = new Point();
			display.getSize(outSize);
			// Stretches the dialog to the full display width and pins it to the bottom, e.g. 1080
			// px wide on a 1080x1920 screen, so it shows as a bottom sheet.
			lp.width = outSize.x;
			alertDialog.getWindow().setAttributes(lp);
			alertDialog.getWindow().setGravity(Gravity.BOTTOM);
			dialog_option_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					final Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// Checks that some app can handle the capture intent before starting it, since
					// starting an intent with no handler throws; otherwise a toast is shown.
					List<ResolveInfo> listInfos = getPackageManager()
							.queryIntentActivities(intent, 0);
					if (listInfos != null && listInfos.size() > 0) {
						startActivityForResult(intent, REQUEST_CODE_PHOTO_CAMERA);
					} else {
						ToastUtils.showShort(context, "您的设备不支持此功能");		
					}
				}
			});

			dialog_option_2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					// ACTION_PICK on the external images collection lets the user choose a stored
					// picture, which returns with REQUEST_CODE_PHOTO_ALBUM.
					final Intent intent = new Intent(
							Intent.ACTION_PICK, null);
					intent.setType(MIME_TYPE_IMAGE);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							MIME_TYPE_IMAGE);
					startActivityForResult(intent, REQUEST_CODE_PHOTO_ALBUM);

				}
			});

			dialog_option_3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
		}
	}

	protected void cancelFeedbackImageMsg() {
		// Recycles the old bitmap and restores the placeholder; clearing isImageLoad keeps that
		// bitmap from being attached on the next send.
		if (bitmap != null) {
			bitmap.recycle();
		}
		mImageMsgImageView.setImageResource(R.drawable.add_feed_back_image);
		mImageDeleteImageView.setVisibility(View.GONE);
		isImageLoad = false;
		mAddImageLabel.setVisibility(View.VISIBLE);
	}

	protected void sendFeedBackMsgDS(String textMsg) {
		// Without a network only a toast is shown; no request is made and no dialog opens.
		if (!HttpUtils.isNetworkAvailable(context)) {
			ToastUtils.showShort(context, getResources().getString(R.string.network_invalid));
			
			return;
		} else {
			try {
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils
						.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);
				params.put("text", textMsg);
				// The image is encoded into memory and sent as the uploadfile part only when one
				// is attached.
				if (isImageLoad&& bitmap != null) {
					ByteArrayInputStream bais = ImageUtil
							.bitmap2ByteArrayInputStream(bitmap);
					params.put("uploadfile", bais);
				}
				mHandler.sendEmptyMessageDelayed(SEND_FEEDBACK_MSG_FINISH, 500);
				client.post("https://app.service.example/api/feedback_create.do", params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								try {
									// SystemBiz parses the body; the entity's code becomes the
									// message's what and its text the obj, so a code of 0 closes
									// the screen in the handler.
									BaseEntity entity = systemBiz
											.sendFeedBackMsgDS(new String(responseBody));
									Message message = new Message();
									message.what = entity.getCode();
									message.obj = entity.getMsg();
									mHandler.sendMessage(message);
								} catch (BusinessException e) {
									// A business error maps to 1004 and a re-login signal to 1000,
									// the codes the handler acts on.
									mHandler.obtainMessage(1004).sendToTarget();
									e.printStackTrace();
								} catch (ReLoginException e) {
									mHandler.obtainMessage(1000).sendToTarget();
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								// Any transport or HTTP error becomes 99999, which closes the
								// dialog and shows a failure toast.
								mHandler.obtainMessage(99999).sendToTarget();
							}
						});

				// The dialog opens after the request is queued and cannot be cancelled, so it
				// stays until a handler message other than SEND_FEEDBACK_MSG_FINISH arrives.
				if (!mDealDialog.isShowing()) {
					mDealDialog.show();
				}

			} catch (ReLoginException e) {
				// A ReLoginException raised while building the request takes the same 1000 path as
				// one from the response.
				mHandler.obtainMessage(1000).sendToTarget();
				e.printStackTrace();
			}
		}
	}

	public String getRealPathFromURI(Uri contentUri) {
		String res = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			// Reads the file path from the MediaStore DATA column of the chosen row; on any
			// exception, such as a null cursor or missing column, it falls back to the URI's own
			// path.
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

	private void setImageView(String realPath, int inSamleSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A sample size of n decodes each side at 1/n, e.g. 4 turns a 4000x3000 photo into
		// 1000x750.
		opts.inSampleSize = inSamleSize;
		try {
			bitmap = BitmapFactory.decodeFile(realPath,
					opts);
			// decodeFile returns null for an unreadable file; the slot then stays unchanged.
			if (bitmap == null) {
				ToastUtils.showShort(context, "图片选择失败，请重试");
				return;
			}
			mAddImageLabel.setVisibility(View.GONE);
			mImageDeleteImageView.setVisibility(View.VISIBLE);
			isImageLoad = true;
			int degree = readPictureDegree(realPath);
			// A rotated EXIF tag is applied by building a rotated copy, e.g. 90 degrees turns
			// 1000x750 into 750x1000, so the photo displays upright.
			if (degree <= 0) {
				mImageMsgImageView.setImageBitmap(bitmap);
			} else {
				Matrix matrix = new Matrix();
				matrix.postRotate(degree);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(),
						matrix, true);
				mImageMsgImageView.setImageBitmap(bitmap);
			}
		} catch (OutOfMemoryError ex) {
			// When memory runs out it retries with double the sample size, 4 then 8 then 16, with
			// no limit on the number of retries.
			ex.printStackTrace();
			setImageView(realPath, inSamleSize * 2);

		}
	}

	/**
	 * 判断图片是否旋转过
	 * 
	 * @param path
	 *            图片路径
	 * @return 旋转角度，0表示没有旋转过
	 */
	public static int readPictureDegree(String path) {
		// Maps only the 90, 180 and 270 rotation tags to degrees; any other orientation, a missing
		// tag or an unreadable file yields 0.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_icon_layout:
			// Returns result code 1 to the caller before closing.
			setResult(1);
			finish();
			break;
		case R.id.feedback_send_btn:
			feedbackMsgSend();
			break;
		case R.id.feedback_image:
			addFeedbackImageMsg();
			break;
		case R.id.feedback_cancel_image:
			cancelFeedbackImageMsg();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick is ignored, and the current image stays as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_PHOTO_CAMERA:
				// The camera is started without an output file, so the picture comes back as a
				// Bitmap in the "data" extra; if the extra is missing, the slot stays unchanged.
				Bundle extras = data == null ? null : data.getExtras();
				if (extras == null || extras.getParcelable("data") == null) {
					break;
				}
				// The previous bitmap is recycled before it is replaced.
				if (bitmap != null) {
					bitmap.recycle();
				}
				bitmap = (Bitmap) data.getExtras().get("data");
				mImageMsgImageView.setImageBitmap(bitmap);
				mAddImageLabel.setVisibility(View.GONE);
				mImageDeleteImageView.setVisibility(View.VISIBLE);
				isImageLoad = true;
				break;
			case REQUEST_CODE_PHOTO_ALBUM:
				if (resultCode != RESULT_OK) {
					break;
				}
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						String imagePath = getRealPathFromURI(uri);
						// Gallery images start at a sample size of 4 to limit memory use.
						setImageView(imagePath, 4);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	static class InComingHandler extends Handler {
		/**
		 * Held weakly so queued messages do not keep a finished activity alive; messages that
		 * arrive after it is collected are dropped.
		 */
		private WeakReference<FeedBackActivity> mActivity;

		public InComingHandler(FeedBackActivity paramActivity) {
			mActivity = new WeakReference<FeedBackActivity>(paramActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			FeedBackActivity activity = mActivity.get();
			if (activity != null) {
				// Every message except the delayed SEND_FEEDBACK_MSG_FINISH closes the progress
				// dialog.
				if (msg.what != SEND_FEEDBACK_MSG_FINISH && activity.mDealDialog.isShowing()) {
					activity.mDealDialog.dismiss();
				}
				switch (msg.what) {
				// Server code 0 means success: the screen closes with a slide animation.
				case 0:
					activity.finish();
					activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
					break;
				case 1004:
					Log.e(TAG, "业务错误消息.");
					ToastUtils.showShort(activity, "反馈失败");
					break;
				// Codes 10001 and 10002 are only logged; the dialog closes with no toast.
				case 10001:
					Log.e(TAG, "缺少请求参数");
					break;
				case 10002:
					Log.e(TAG, "toke错误或无效");
					break;
				case 1000:
					// A re-login clears the user's local database and stored session keys and
					// finishes every registered activity. It then opens the login screen unless an
					// activity is registered under the LoginOptionActivity tag.
					if (!activity.isDestroyed()) {
						DatabaseHelper.deleteDataBase(activity, PreferencesUtils.getLastLoginUid(activity));
						PreferencesUtils.removeKey(activity, "last_login_user_id");
						PreferencesUtils.removeKey(activity, "last_login_user_token");
						// 结束所有activity并退出APP
						ExitActivity.getInstance().exit();
						if (ExitActivity.getInstance().getMapActivtiy("LoginOptionActivity") == null) {
							Intent intent = new Intent(activity, LoginOptionActivity.class);
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
						}
					}
					break;
				case 99999:
					ToastUtils.showShort(activity, "反馈失败");
					break;
				}
				super.handleMessage(msg);
			}
		}
	}
}
