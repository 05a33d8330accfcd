/*
 * Lets the user pick up to five tags from a server-supplied list or by typing their own, and hands
 * them back as one comma-joined string. onCreate loads the first page, then preselects any tags
 * passed in the "ugc_tag_selection" extra. Each selected tag becomes a chip in the flow layout,
 * and tapping a chip removes it. Requests post completion messages to a weak-referenced handler,
 * which dismisses the progress dialog and hides the load-more footer. Scrolling to the footer of a
 * long list fetches the next page. A re-login message clears the stored credentials and opens the
 * login screen.
 */
package cn.selretra.soundshowbar.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.adapter.UGCTagAdapter;
import cn.selretra.soundshowbar.biz.UGCDataBiz;
import cn.selretra.soundshowbar.db.DatabaseHelper;
import cn.selretra.soundshowbar.entity.UGCTagEntity;
import cn.selretra.soundshowbar.exception.BusinessException;
import cn.selretra.soundshowbar.exception.ReLoginException;
import cn.selretra.soundshowbar.interfaces.OnLeftOptionClickListener;
import cn.selretra.soundshowbar.utils.HttpUtils;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.utils.ToastUtils;
import cn.selretra.soundshowbar.views.CustomProgressDialog;
import cn.selretra.soundshowbar.views.FlowLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

@SuppressLint("InflateParams")
public class UGCAddTagActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

	public static final String TAG = "UGCAddTagActivity";
	/**
	 * These codes serve both as the request type passed to getOnLineTagListDS and as the handler's
	 * message what values, so a response is routed back by its own type.
	 */
	public static final int GET_ONLINE_TAG_LIST_FINISH = 1;
	public static final int GET_MORE_ONLINE_TAG_LIST_FINISH = 2;
	public static final String ACTION_BAR_TITLE = "标签";

	Handler handler;

	TextView tagAddFinishText;
	FlowLayout tagSelectedLayout;
	EditText tagSearchEdit;
	TextView addEditTagText;
	/**
	 * Copy of the first non-empty online list, kept so that clearing the search box can restore it
	 * without a new request.
	 */
	private List<String> firstUgcTagLists;

	Dialog mDealDialog;
	Context context;
	Resources res;
	UGCDataBiz ugcDataBiz;

	ListView onLineTagList;
	List<String> ugcTagLists;
	UGCTagAdapter adapter;
	LinearLayout mFooterLayout;
	ProgressBar mFooterPb;
	TextView mFooterTv;

	/**
	 * Set in onScroll and compared with adapter.getCount() in onScrollStateChanged to detect that
	 * the footer row is the last one visible.
	 */
	int lastVisibleItemIndex;

	List<String> selectionTags;
	String selection;

	/**
	 * True while the footer shows a load in progress, which stops a second load-more from being
	 * triggered.
	 */
	boolean isdivider = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ugc_add_tag);
		initData();
		initView();
		getOnLineTagListDS(null, GET_ONLINE_TAG_LIST_FINISH);
	}

	public void initData() {
		context = this;
		res = getResources();
		ugcDataBiz = new UGCDataBiz(context);
		// The handler must exist before getOnLineTagListDS runs in onCreate, because the request
		// callbacks and offline path post to it.
		handler = new InComingHandler(this);
		mDealDialog = new CustomProgressDialog(context);
		mDealDialog.setCancelable(false);
		mDealDialog.setCanceledOnTouchOutside(false);
		// Comma-separated tags chosen earlier by the caller; null or empty means nothing is
		// preselected.
		selection = getIntent().getStringExtra("ugc_tag_selection");
		selectionTags = new ArrayList<String>();
		ExitActivity.getInstance().addMapActivityInMapActivity(TAG, this);

	}

	public void initView() {
		initActionBarForLeftImageOptionAndTitle(ACTION_BAR_TITLE,
				R.drawable.back_icon, -1, new OnLeftOptionClickListener() {
					@Override
					public void onClick() {
						// Result code 1 marks a plain back exit, as opposed to 16 from the finish
						// button, which carries the selection.
						UGCAddTagActivity.this.setResult(1);
						UGCAddTagActivity.this.finish();
						UGCAddTagActivity.this.overridePendingTransition(
								R.anim.slide_left_in, R.anim.slide_right_out);
					}
				});
		setHeaderLayout(Color.parseColor("#FFFFFF"));
		setHeaderTitleColor(Color.parseColor("#000000"));

		tagAddFinishText = (TextView) findViewById(R.id.ugc_add_tag_finish);
		tagSelectedLayout = (FlowLayout) findViewById(R.id.ugc_tag_selected_layout);
		tagSearchEdit = (EditText) findViewById(R.id.search_ugc_tag_edit);
		addEditTagText = (TextView) findViewById(R.id.add_edit_tag_text);
		TextView noContentTextView = (TextView) findViewById(R.id.ugc_tag_no_any_content_tv);
		noContentTextView.setVisibility(View.GONE);
		onLineTagList = (ListView) findViewById(R.id.ugc_tag_listview);
		onLineTagList.setEmptyView(noContentTextView);
		noContentTextView.setText(getResources().getString(
				R.string.no_any_content));

		tagAddFinishText.setOnClickListener(this);
		addEditTagText.setOnClickListener(this);

		tagSearchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The custom-tag button is enabled only while there is text; emptying the box
				// restores the cached first list instead of asking the server again.
				if (s.toString().length() > 0) {
					addEditTagText.setEnabled(true);
				} else {
					addEditTagText.setEnabled(false);
					showFirstUgcTagList();
				}
			}
		});

		tagSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search action loads, and empty text reloads the unfiltered list; the
				// keyboard is hidden and false returned for every action.
				if (EditorInfo.IME_ACTION_SEARCH == actionId) {
					String mKeywords = tagSearchEdit.getText().toString();
					if (!TextUtils.isEmpty(mKeywords)) {
						getOnLineTagListDS(mKeywords,
								GET_ONLINE_TAG_LIST_FINISH);
					} else {
						getOnLineTagListDS(null, GET_ONLINE_TAG_LIST_FINISH);
					}
				}
				hideSoftInputView();
				return false;
			}

		});

		mFooterLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.footer, null);
		mFooterPb = (ProgressBar) mFooterLayout.findViewById(R.id.pg);
		mFooterTv = (TextView) mFooterLayout.findViewById(R.id.btMore);
		// Stores the footer's original label in its tag so footOption(true) can put it back after
		// a page replaced it with the no-more text.
		mFooterTv.setTag(mFooterTv.getText());
		onLineTagList.addFooterView(mFooterLayout);

		ugcTagLists = new ArrayList<String>();
		// Seeds the list with one blank entry until the first successful response clears and
		// refills it.
		ugcTagLists.add("");
		adapter = new UGCTagAdapter(this, ugcTagLists);
		onLineTagList.setAdapter(adapter);
		onLineTagList.setOnScrollListener(this);
		onLineTagList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the footer view sits past the end of the tag list
				if (position >= ugcTagLists.size()) {
					return;
				}
				String tagValue = ugcTagLists.get(position);
				addSelectTag(tagValue);
			}
		});

		footOption(false);
		if (!TextUtils.isEmpty(selection)) {
			// Empty pieces from doubled commas are skipped, and each tag goes through
			// addSelectTag, so the duplicate check and five-tag limit also apply to preselected
			// tags.
			String selections[] = selection .split(",");
			for (int i = 0; i < selections.length; i++) {
				if(!TextUtils.isEmpty(selections[i])){
					addSelectTag(selections[i]);
				}
			}
		}

	}

	/**
	 * Rejects the tag with a toast when five are already chosen or an equal string is present;
	 * otherwise it appends it and adds a chip. For example, with "a" and "b" selected, adding "a"
	 * changes nothing. Matching is exact: case-sensitive and untrimmed.
	 */
	public void addSelectTag(String tag) {
		if (selectionTags.size() != 0) {
			if (selectionTags.size() == 5) {
				ToastUtils.showShort(context,
						res.getString(R.string.ugc_tag_has_selected_limit));
				return;
			}
			boolean isSelected = false;
			for (int i = 0; i < selectionTags.size(); i++) {
				if (selectionTags.get(i).equals(tag)) {
					isSelected = true;
					break;
				}
			}
			if (isSelected) {
				ToastUtils.showShort(context,
						res.getString(R.string.ugc_tag_has_selected));
				return;
			} else {
				selectionTags.add(tag);
			}
		} else {
			selectionTags.add(tag);
		}
		final TextView newTagView = new TextView(context);
		newTagView.setMaxLines(1);
		newTagView.setEllipsize(TextUtils.TruncateAt.END);
		newTagView
				.setMaxHeight((int) res.getDimension(R.dimen.ugc_select_tag_max_width));
		newTagView.setText(tag);
		newTagView.setGravity(Gravity.CENTER);
		newTagView.setBackgroundResource(R.drawable.ugc_tag_selected_bg);
		tagSelectedLayout.addView(newTagView);
		newTagView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removing by text is enough because duplicates are never admitted, so the text
				// matches exactly one entry.
				selectionTags.remove(newTagView.getText().toString());
				tagSelectedLayout.removeView(newTagView);
			}
		});
	}

	/**
	 * true shows the spinner and restores the saved label, and sets isdivider to block further
	 * load-more triggers; false hides the whole footer and re-enables paging.
	 */
	public void footOption(boolean state) {
		if (!state) {
			isdivider = false;
			mFooterLayout.setVisibility(View.GONE);
			mFooterPb.setVisibility(View.GONE);
			mFooterTv.setVisibility(View.GONE);
		} else {
			isdivider = true;
			mFooterTv.setText((CharSequence) mFooterTv.getTag());
			mFooterLayout.setVisibility(View.VISIBLE);
			mFooterPb.setVisibility(View.VISIBLE);
			mFooterTv.setVisibility(View.VISIBLE);
		}
	}

	public void getOnLineTagListDS(String keyword, final int type) {
		// When offline nothing is requested. A load-more still hides its footer after 350 ms, but
		// a full load shows no dialog, so nothing needs dismissing.
		if (!HttpUtils.isNetworkAvailable(context)) {
			ToastUtils.showShort(context, "请检查你的网络连接情况!");
			if (type == GET_MORE_ONLINE_TAG_LIST_FINISH) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						footOption(false);
					}
				}, 350);
			}
		} else {
			try {
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);
				// Page size of 15 rows per request.
				params.put("limit", "15");
				if (!TextUtils.isEmpty(keyword)) {
					params.put("keywords", keyword); // 关键字
				}
				if (type == GET_MORE_ONLINE_TAG_LIST_FINISH) {
					// The offset is the number of rows already loaded, so after a first page of 15
					// rows the next request asks from index 15.
					params.put("index", adapter.getCount());
				}
				client.post("https://app.tagservice.example/api/getkeywords.do", params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] h,
									byte[] b) {
								// The finish message is queued 700 ms later whatever the status or
								// parse result, so the dialog and footer are always cleared.
								if (type == GET_ONLINE_TAG_LIST_FINISH) { // 线上标签
									handler.sendEmptyMessageDelayed(
											GET_ONLINE_TAG_LIST_FINISH, 700);
								} else {
									handler.sendEmptyMessageDelayed(
											GET_MORE_ONLINE_TAG_LIST_FINISH, 700);
								}
								// Non-200 responses only get the delayed finish message and leave
								// the list as it was.
								if (statusCode == 200) {
									try {
										UGCTagEntity entity = ugcDataBiz
												.getUGCTagDS(new String(b));
										if (entity.getCode() == 0) {
											if (type == GET_ONLINE_TAG_LIST_FINISH) { // 线上标签
												// A full load replaces the list; an empty result
												// leaves it empty so the list's empty view can show.
												ugcTagLists.clear();
												if (entity.getOnLineTags() != null
														&& entity
																.getOnLineTags()
																.size() > 0) {
													ugcTagLists.addAll(entity
															.getOnLineTags());
													// Only the first non-empty result is cached, because
													// setFirstUgcTagLists ignores later calls.
													setFirstUgcTagLists(ugcTagLists);
												}
												adapter.notifyDataSetChanged();
											} else { // 加载更多操作
												if (entity.getOnLineTags() == null
														|| entity
																.getOnLineTags()
																.size() == 0) {
													// An empty page only changes the footer label; the
													// footer is hidden 350 ms later and its label is
													// restored from the tag on the next load-more.
													mFooterTv
															.setText("没有更多了");
												}
												if (entity.getOnLineTags() != null
														&& entity
																.getOnLineTags()
																.size() > 0) {
													ugcTagLists.addAll(entity
															.getOnLineTags());
												}
												adapter.notifyDataSetChanged();
												handler.postDelayed(
														new Runnable() {
															@Override
															public void run() {
																footOption(false);
															}
														}, 350);
											}
										} else {
											ToastUtils.showShort(context,
													"请求数据失败");
											ugcTagLists.clear();
											adapter.notifyDataSetChanged();
										}
									} catch (BusinessException e) {
										// Code 1004 has no case in the handler, so it only
										// dismisses the progress dialog.
										handler.obtainMessage(1004).sendToTarget();
									} catch(ReLoginException e){
										// session expired: handled as a forced re-login
										handler.obtainMessage(1000).sendToTarget();
									}
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] h,
									byte[] b, Throwable error) {
								if (type == GET_ONLINE_TAG_LIST_FINISH) { // 线上标签
									handler.sendEmptyMessageDelayed(
											GET_ONLINE_TAG_LIST_FINISH, 700);
								} else {
									handler.sendEmptyMessageDelayed(
											GET_MORE_ONLINE_TAG_LIST_FINISH, 700);
								}
								ToastUtils.showShort(context,
										"网络连接失败,请重试");
							}
						});
				// The dialog is shown only for full loads, because load-more has the footer
				// spinner. It is shown right after the request is queued, and the async callback
				// later clears it through the handler.
				if (!mDealDialog.isShowing() && type == GET_ONLINE_TAG_LIST_FINISH) {
					mDealDialog.show();
				}
			} catch (ReLoginException e) {
				// Reading the token can throw ReLoginException, which takes the same path as an
				// expired session in the response.
				e.printStackTrace();
				handler.obtainMessage(1000).sendToTarget();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging needs more than 11 rows, idle scrolling, no load in progress, and the footer
		// position as the last visible row. A short first page therefore never triggers load-more.
		int itemsLastIndex = adapter.getCount();
		if (scrollState == SCROLL_STATE_IDLE && itemsLastIndex > 11
				&& !isdivider && itemsLastIndex == lastVisibleItemIndex) {
			footOption(true);
			// The request fires 700 ms after the footer appears and uses the current search text;
			// empty text sends no keyword.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getOnLineTagListDS(tagSearchEdit.getText().toString(),
							GET_MORE_ONLINE_TAG_LIST_FINISH);
				}
			}, 700);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, 15 rows at positions 0 to 14 put the footer at 15. Showing rows 5 to 14
		// plus the footer gives 5 + 11 - 1 = 15, which equals the adapter count.
		lastVisibleItemIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key mirrors the action bar's back button with result code 1; other keys keep
		// the default handling.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(1);
			finish();
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ugc_add_tag_finish: {
			Intent intent = new Intent();
			// Joins in selection order, so "a", "b" and "c" become "a,b,c". With nothing selected,
			// no extra is set but the result is still 16.
			if (selectionTags.size()>0) {
				String tagSelection = selectionTags.get(0);
				for(int i=1;i<selectionTags.size();i++){
					tagSelection = tagSelection + "," + selectionTags.get(i);
				}
				intent.putExtra("ugc_tag_selection", tagSelection);
			}
			
			setResult(16,
					intent);
			finish();
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
		}
			break;
		case R.id.add_edit_tag_text:
			hideSoftInputView();
			// The emptiness check trims but the added tag does not, so surrounding spaces are
			// kept. Clearing the box then disables the button and restores the first list through
			// the text watcher.
			if (!TextUtils.isEmpty(tagSearchEdit.getText().toString().trim())) {
				addSelectTag(tagSearchEdit.getText().toString());
				tagSearchEdit.setText("");
			} else {
				ToastUtils.showShort(context, "自定义标签不能为空");
			}
			break;
		}
	}

	/**
	 * Copies only on the first call, so later searches cannot overwrite the list that is restored
	 * when the search box is cleared.
	 */
	public void setFirstUgcTagLists(List<String> ugcTagLists) {
		if (firstUgcTagLists == null) {
			firstUgcTagLists = new ArrayList<String>();
			for (String ugcTag : ugcTagLists) {
				firstUgcTagLists.add(ugcTag);
			}
		}
	}

	private void showFirstUgcTagList() {
		ugcTagLists.clear();
		if (firstUgcTagLists != null && firstUgcTagLists.size() > 0) {
			ugcTagLists.addAll(firstUgcTagLists);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Holds the activity weakly so delayed messages do not keep a finished activity alive;
	 * messages that arrive after it is collected are ignored.
	 */
	static class InComingHandler extends Handler {
		private WeakReference<UGCAddTagActivity> mActivity;

		public InComingHandler(UGCAddTagActivity activity) {
			mActivity = new WeakReference<UGCAddTagActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			UGCAddTagActivity mUgcTag = mActivity.get();
			if (mUgcTag != null) {
				// Every message, including unknown codes, first dismisses the progress dialog if
				// it is open.
				if (mUgcTag.mDealDialog.isShowing()) {
					mUgcTag.mDealDialog.dismiss();
				}
				switch (msg.what) {
				case GET_MORE_ONLINE_TAG_LIST_FINISH:
					mUgcTag.footOption(false);
					break;
				case GET_ONLINE_TAG_LIST_FINISH:
					mUgcTag.footOption(false);
					break;
				case 1000:
					// Deletes the last user's local database, removes the stored id and token keys
					// and calls exit on the registry. It opens the login screen only when no
					// LoginOptionActivity is registered under that key.
					if (!mUgcTag.isDestroyed()){
						DatabaseHelper.deleteDataBase(mUgcTag,
								PreferencesUtils.getLastLoginUid(mUgcTag));
						PreferencesUtils.removeKey(mUgcTag,
								"last_login_user_id");
						PreferencesUtils.removeKey(mUgcTag,
								"last_login_user_token");
						ExitActivity.getInstance().exit();
						if (ExitActivity.getInstance().getMapActivtiy(
								"LoginOptionActivity") == null) {
							Intent loginIntent = new Intent(mUgcTag,
									LoginOptionActivity.class);
							mUgcTag.startActivity(loginIntent);
							mUgcTag.overridePendingTransition(
									R.anim.slide_left_in, R.anim.slide_right_out);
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

}
