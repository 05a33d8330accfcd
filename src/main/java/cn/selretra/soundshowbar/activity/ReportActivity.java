/*
 * Shows a list of report reasons plus an optional free-text box, and posts the chosen reason
 * against a piece of content or a user. Reasons are first read from the local store in initData,
 * then refreshed from the server on every onResume; a good refresh re-reads the local store into
 * the same list the adapter holds. Tapping the commit view sends the report. Every network outcome
 * becomes a Message for InComingHandler, which dismisses the progress dialog and then either
 * finishes with a result code or, for 1000, clears the login and opens the login screen. flag lets
 * that re-login path be posted at most once per activity instance.
 */
package cn.selretra.soundshowbar.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.adapter.ReportReasonAdapter;
import cn.selretra.soundshowbar.biz.SystemBiz;
import cn.selretra.soundshowbar.db.DatabaseHelper;
import cn.selretra.soundshowbar.db.model.ReportResonModel;
import cn.selretra.soundshowbar.entity.BaseEntity;
import cn.selretra.soundshowbar.entity.ReportReasonEntitiy;
import cn.selretra.soundshowbar.exception.BusinessException;
import cn.selretra.soundshowbar.exception.ReLoginException;
import cn.selretra.soundshowbar.interfaces.OnLeftOptionClickListener;
import cn.selretra.soundshowbar.utils.HttpUtils;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.utils.ToastUtils;
import cn.selretra.soundshowbar.views.CustomProgressDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 举报界面
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener{
	public static final String TAG = "ReportActivity";
	Handler mHandler; 
	Context context;
	SystemBiz systemBiz;
	Dialog mDealDialog;
	/**
	 * Message code for the end of the reason refresh; InComingHandler has no case for it, so it
	 * only dismisses the progress dialog.
	 */
	public static final int GET_REPORT_REASON_FINISH = 0x00000010;
	ReportReasonAdapter adapter;
	/**
	 * Shared with the adapter: after initView this list object is only cleared and refilled, never
	 * replaced, so notifyDataSetChanged is enough to redraw it.
	 */
	List<ReportResonModel> reportReasonModels;
	ListView reportReasonListView;
	EditText editReportReasonView;
	TextView editReportReasonTextNum;
	TextView commitReportReasonTextView;
	/**
	 * Intent extra keys read in initData; a missing extra leaves type or id at 0, and
	 * commitReportReasonDS then sends nothing because type is neither 1 nor 2.
	 */
	public static final String REPORT_TYPE = "report_type";
	public static final String REPORT_ID = "report_id";
	/**
	 * Result codes handed back through setResult; COMMIT_REPORT_REASON_FAILED is also used as the
	 * handler message code for failed commits.
	 */
	public static final int COMMIT_REPORT_REASON_SUCCESS = 0x00000068;
	public static final int COMMIT_REPORT_REASON_FAILED = 0x00000036;
	/**
	 * Token过期或失效标志
	 */
	int flag = 0;
	/**
	 * 举报类型: 1=按ugcid举报, 2=按uid举报
	 */
	int type = 0;
	/**
	 * 被举报的ugcid或uid
	 */
	long id = 0;
	/**
	 * Row of the tapped reason in reportReasonModels, or -1 while none is picked; commit refuses
	 * to send at -1, and a refresh that shrinks the list below it resets it to -1.
	 */
	int selectionIndex = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		// initData must run first: initView builds the adapter on reportReasonModels, which
		// initData fills from the local store.
		initData();
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here rather than in onCreate re-fetches the reasons each time the screen
		// returns to the front.
		getReportReasonDS();
	}
	public void initData(){
		context = this;
		// The handler holds this activity only weakly, so delayed messages do not keep a finished
		// activity in memory.
		mHandler = new InComingHandler(this);
		systemBiz = new SystemBiz(context);
		// May be null; initView swaps in an empty list before building the adapter.
		reportReasonModels = systemBiz.getReportResonDB();
		mDealDialog = new CustomProgressDialog(context);
		// Not cancelable, so it stays up until InComingHandler dismisses it on the next message.
		mDealDialog.setCancelable(false);
		mDealDialog.setCanceledOnTouchOutside(false);
		type = getIntent().getIntExtra(REPORT_TYPE, 0);
		id = getIntent().getLongExtra(REPORT_ID, 0);
		Log.v(TAG, "type  "+type);
		Log.v(TAG, "id   "+id);
		// Registers this screen under its simple class name in ExitActivity's map.
		ExitActivity.getInstance().addMapActivityInMapActivity(ReportActivity.class.getSimpleName(), this);
	}
	public void initView(){
		initActionBarForLeftImageOptionAndTitle("举报", R.drawable.back_icon, -1, new OnLeftOptionClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
		setHeaderTitleColor(Color.rgb(0, 0, 0));
		reportReasonListView = (ListView)findViewById(R.id.report_reason_list);
		editReportReasonView = (EditText)findViewById(R.id.input_report_reason);
		editReportReasonTextNum = (TextView)findViewById(R.id.input_report_reason_text_num);
		commitReportReasonTextView = (TextView)findViewById(R.id.commit_report_reason);
		editReportReasonView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the current length over 120, e.g. 15 typed characters show 15/120.
				editReportReasonTextNum.setText(new StringBuilder().append(editReportReasonView.getText().length()).append("/120"));
			}
		});
		// Guarantees the adapter never gets null, so the later clear and addAll calls act on the
		// very list it displays.
		if(reportReasonModels == null){
			reportReasonModels = new ArrayList<ReportResonModel>();
		}
		adapter = new ReportReasonAdapter(ReportActivity.this, reportReasonModels);
		reportReasonListView.setAdapter(adapter);
		commitReportReasonTextView.setOnClickListener(this);
		reportReasonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the already selected row does nothing; any other row moves the highlight
				// and redraws the list.
				if(selectionIndex != position){
					selectionIndex = position;
					adapter.setSelectionPosition(selectionIndex);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	public void getReportReasonDS(){
		// Without a network only a toast is shown, and the list keeps what the local store held.
		if (!HttpUtils.isNetworkAvailable(context)) {
    		ToastUtils.showShort(context, getResources().getString(R.string.network_invalid));
    	} else {
    		try {
				// getToken may throw ReLoginException, which the outer catch turns into the
				// re-login path.
				final String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);
				client.post("https://app.host.example/api/get_reporttypes.do", params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// Only a 200 response is parsed.
						if(statusCode == 200){
							try {
								// The displayed list is then rebuilt from
								// systemBiz.getReportResonDB, not from entitiy itself.
								ReportReasonEntitiy entitiy = systemBiz.getReportReasonDS(new String(responseBody));
								if(entitiy.getCode() == 0){
									// Cleared in place so the adapter keeps pointing at the same
									// list object.
									reportReasonModels.clear();
									List<ReportResonModel> newreportReasonModels = systemBiz.getReportResonDB();
									if(newreportReasonModels != null && newreportReasonModels.size() > 0){
										reportReasonModels.addAll(newreportReasonModels);
										adapter.notifyDataSetChanged();
									}
									// Keeps the selection inside the new list, e.g. if row 5 was
									// picked and the refresh returns 3 reasons, the selection goes
									// back to -1.
									if(selectionIndex >= reportReasonModels.size()){
										selectionIndex = -1;
										adapter.setSelectionPosition(selectionIndex);
									}
								}
								// Posted for any server code, carrying the code as obj; its what
								// value only makes the handler close the dialog.
								mHandler.obtainMessage(GET_REPORT_REASON_FINISH, entitiy.getCode()).sendToTarget();
							} catch (BusinessException e) {
								e.printStackTrace();
								// 1004 makes the handler finish with the failed result.
								mHandler.obtainMessage(1004).sendToTarget();
							} catch (ReLoginException e) {
								e.printStackTrace();
								// Only the first token failure posts 1000, and none is posted once
								// the activity is destroyed.
								if(!isDestroyed() && flag == 0){
									flag = 1;
									mHandler.obtainMessage(1000).sendToTarget();
								}
							}
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// 关闭加载对话框
						mHandler.sendEmptyMessage(GET_REPORT_REASON_FINISH);
					}
				});
				// The post is asynchronous, so the dialog is shown now and dismissed when the
				// handler gets the outcome.
				mDealDialog.show();
			} catch (ReLoginException e1) {
				e1.printStackTrace();
				if(!isDestroyed() && flag == 0){
					flag = 1;
					mHandler.obtainMessage(1000).sendToTarget();
				}
			}
    	}
	}
	public void commitReportReasonDS(){
		// With no reason selected only a toast appears and nothing is sent.
		if(selectionIndex == -1){
			ToastUtils.showShort(context, "请选择举报原因");
		}else{
			if(!HttpUtils.isNetworkAvailable(context)){
				ToastUtils.showShort(context, "请检查您的网络连接情况");
			}else{
				// Any other type, including 0 from a missing extra, sends nothing and shows
				// nothing.
				if(type == 1 || type == 2){
					try {
						final String token = PreferencesUtils.getToken(context);
						AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
						RequestParams params = new RequestParams();
						params.put("token", token);
						// The same id goes under a different key by type, e.g. type 2 with id 42
						// sends uid=42.
						if(type == 1){
							params.put("ugcid", id);
						}else{
							params.put("uid", id);
						}
						// Sends the selected reason's own id, not its row position.
						params.put("type", reportReasonModels.get(selectionIndex).getId());
						// Whitespace-only text counts as no custom reason and the parameter is
						// left out.
						if(!TextUtils.isEmpty(editReportReasonView.getText().toString().trim())){
							params.put("customreason", editReportReasonView.getText().toString().trim());
						}
						client.post("https://app.host.example/api/ugc_report.do", params, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								if(statusCode == 200){
									try {
										BaseEntity entity = systemBiz.getResponseBaseEntityDS(new String(responseBody));
										Message msg = new Message();
										// The server code becomes the message what: 0 finishes
										// with success, 10001 or 10002 finish with failure plus a
										// log line, and codes without a case only dismiss the
										// dialog.
										msg.what = entity.getCode();
										msg.obj = entity.getMsg();
										// Delayed 700 ms, so the dialog stays up that long before
										// the handler acts.
										mHandler.sendMessageDelayed(msg, 700);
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
								}else{
									// Non-200 replies and transport failures both end as
									// COMMIT_REPORT_REASON_FAILED after the same 700 ms delay.
									mHandler.sendEmptyMessageDelayed(COMMIT_REPORT_REASON_FAILED, 700);
								}
							}
							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
								mHandler.sendEmptyMessageDelayed(COMMIT_REPORT_REASON_FAILED, 700);
							}
						});
						mDealDialog.show();
					} catch (ReLoginException e1) {
						e1.printStackTrace();
						if(!isDestroyed() && flag == 0){
							flag = 1;
							mHandler.obtainMessage(1000).sendToTarget();
						}
					}
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.commit_report_reason:
			commitReportReasonDS();
			break;
		}
	}
	/**
	 * Each message first dismisses the progress dialog and is then routed by what; if the weak
	 * reference has been cleared the message is ignored.
	 */
	static class InComingHandler extends Handler {
		private WeakReference<ReportActivity> mActivity;
		public InComingHandler(ReportActivity mActivity) {
			this.mActivity = new WeakReference<>(mActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			ReportActivity activity = mActivity.get();
			if (activity != null) {
				if (activity.mDealDialog.isShowing()) {
					activity.mDealDialog.dismiss();
				}
				Intent intent;
				switch (msg.what) {
				case 0:
					activity.onReportSuccess();
					break;
				case COMMIT_REPORT_REASON_FAILED:
					activity.onReportFeated();
					break;
				case 1004:
					activity.onReportFeated();
					break;
				case 10001:
					activity.onReportFeated();
					Log.e(TAG, "缺少请求参数");
					break;
				case 10002:
					activity.onReportFeated();
					Log.e(TAG, "token 错误或失效");
					break;
				// Re-login path: deletes the last user's database, removes the stored uid and
				// token, calls ExitActivity.exit, and opens LoginOptionActivity unless one is
				// already registered.
				case 1000:
					if(!activity.isDestroyed()){
						DatabaseHelper.deleteDataBase(activity, PreferencesUtils.getLastLoginUid(activity));
						PreferencesUtils.removeKey(activity,
								"last_login_user_id");
						PreferencesUtils.removeKey(activity,
								"last_login_user_token");
						ExitActivity.getInstance().exit();
						if(ExitActivity.getInstance().getMapActivtiy("LoginOptionActivity") == null){
							intent = new Intent(activity, LoginOptionActivity.class);
							activity.startActivity(intent);
							activity.overridePendingTransition(
									R.anim.slide_left_in,
									R.anim.slide_right_out);
						}
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	}
	private void onReportSuccess(){
		// The caller reads the outcome from the result code alone; no data intent is attached.
		setResult(COMMIT_REPORT_REASON_SUCCESS);
		finish();
	}
	private void onReportFeated(){
		// Parse errors, server error codes and network failures all end here and close the screen.
		setResult(COMMIT_REPORT_REASON_FAILED);
		finish();
	}
}
