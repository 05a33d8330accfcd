/*
 * Runs a keyword search over user content and shows the results in a pull-to-refresh list that
 * loads further pages as the user scrolls. Typing asks the server for up to six keyword
 * suggestions, and the IME search action or a pull-down runs a search of ten items that replaces
 * the list. Scrolling to the bottom appends the next page, using the current item count as the
 * index. The list object is shared with the adapter, which receives the fragment itself; the
 * public row actions (like, follow, private chat, share, open detail) update that same list in
 * place. Login expiry from any request is sent once as message 1000 to a weakly held handler,
 * which clears the stored login and returns to the login screen.
 */
package cn.selretra.soundshowbar.fragment.subfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.activity.ExitActivity;
import cn.selretra.soundshowbar.activity.LoginOptionActivity;
import cn.selretra.soundshowbar.activity.UGCDetailActivity;
import cn.selretra.soundshowbar.activity.UGCDisappearActivity;
import cn.selretra.soundshowbar.activity.UGCPrivateChatActivity;
import cn.selretra.soundshowbar.adapter.FindUGCAdapter;
import cn.selretra.soundshowbar.biz.UGCDataBiz;
import cn.selretra.soundshowbar.biz.UserInfoBiz;
import cn.selretra.soundshowbar.db.DatabaseHelper;
import cn.selretra.soundshowbar.db.model.UGCInfoModel;
import cn.selretra.soundshowbar.db.model.UserInfoModel;
import cn.selretra.soundshowbar.entity.BaseEntity;
import cn.selretra.soundshowbar.entity.KeywordsEntity;
import cn.selretra.soundshowbar.entity.UGCDataEntity;
import cn.selretra.soundshowbar.entity.UGCDetailEntity;
import cn.selretra.soundshowbar.exception.BusinessException;
import cn.selretra.soundshowbar.exception.ReLoginException;
import cn.selretra.soundshowbar.interfaces.OnUgcChangeListener;
import cn.selretra.soundshowbar.utils.HttpUtils;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.utils.ToastUtils;
import cn.selretra.soundshowbar.views.CustomProgressDialog;
import cn.selretra.soundshowbar.wxapi.ThridPartyAction;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

@SuppressLint("InflateParams")
public class SearchFragment extends Fragment implements AbsListView.OnScrollListener,OnUgcChangeListener{

	public static final String TAG = "FindFragment";

	public static final String POSITION = "position";

	/**
	 * Stores the position in the argument bundle instead of a field, so the platform can hand it
	 * back if it recreates the fragment from its arguments.
	 */
	public static SearchFragment newInstance(int position){

		SearchFragment searchFragment = new SearchFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(POSITION, position);
		searchFragment.setArguments(bundle);
		return searchFragment;
	}

	/**
	 * Also passed as the type argument of getFindUGCDS, where it means "replace the list with
	 * fresh results".
	 */
	public static final int HANDLER_REFRESH_DATA = 1;
	/**
	 * Also the load-more type for getFindUGCDS. It is sent delayed after follow requests too, but
	 * the handler has no case for it, so its only effect there is the dialog dismissal at the top
	 * of handleMessage.
	 */
	public static final int FOLLOW_USER_FINISH = 2;
	/**
	 * Used with the host activity's startActivityForResult, so the result goes to the activity's
	 * onActivityResult rather than to this fragment.
	 */
	public static final int FIND_REQUEST_CODE = 147;
	
	Context context;
	Resources mRes;
	View contentView;//内容布局view

	Dialog mDealDialog;//自定义提示框

	Handler mHandler;

	SwipeRefreshLayout refreshableView;
	ListView mListView;

	/**
	 * Holds the same list object as findUgcInfoModels, so results must be changed in place
	 * (clear/addAll) and followed by notifyDataSetChanged. Giving findUgcInfoModels a new list
	 * would leave the adapter showing the old one.
	 */
	public FindUGCAdapter adapter;

	View layoutFooter;
	TextView loadMoreTv;//"加载更多"按钮内的文本内容
	ProgressBar loadMorePg;//加载更多的进度条

	RelativeLayout pull_to_refresh_head;
	public EditText mKeywordEditText ;
	public ImageView mClearKeywordImageView;
	public TextView cancelTv;

	/**
	 * Read only while initView runs, so it must be set before onCreateView to reach cancelTv.
	 */
	public View.OnClickListener OnCancelTvListener;

	private IWXAPI iwxApi;
	/**
	 * -1 means no share is pending; onResume looks for a share result only when this holds a real
	 * ugcid.
	 */
	private long sharedUgcid = -1;

	UGCDataBiz ugcDataBiz;
	UserInfoBiz userInfoBiz;

	UserInfoModel userInfoModel;
	private ThridPartyAction thridPartyAction;
	/**
	 * Reused as the suggestion list: cleared and refilled for each successful suggestion response.
	 */
	List<String> keywordList;
	String preKeyword;

	TextView description;
	/**
	 * Null until the first initView. If the fragment instance outlives its view and still holds
	 * results, initView keeps them instead of starting empty.
	 */
	public List<UGCInfoModel> findUgcInfoModels;
	private int selectPosition;

	RelativeLayout noSearchResultLayout;  //搜索结果为空布局

	/**
	 * 0 until the first ReLoginException in any response callback. Setting it to 1 ensures that
	 * several expired requests post only one message 1000; nothing here sets it back.
	 */
	int flag =0;

	/**
	 * Index of the last visible list row, including the footer row, as computed in onScroll.
	 */
	int lastVisibleFollowUgcItem =0;
	/**
	 * True while a load-more request is in flight, which blocks another one. onScrollStateChanged
	 * sets it and only footOption clears it.
	 */
	boolean isDivider = false;//是否正在加载更多
	private Activity activity;

	private UGCInfoModel sharedUgcInfoModel;

	/**
	 * Last submitted keyword. Load-more pages use it instead of the live text, so editing the
	 * field without searching keeps paging the previous search.
	 */
	private String inputStr;  //输入框输入的值


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and needs getActivity() and the activity field, which are
		// available because onAttach precedes onCreate. ThridPartyAction receives that activity.
		initData();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		initView(inflater);
		return contentView;
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	protected void initData() {

		// The host activity; later code casts context to Activity for the window, focus and
		// transition calls.
		context = getActivity();
		mRes = getResources();
		mHandler = new IncomingHandler(this);
		
		ugcDataBiz = new UGCDataBiz(context);
		userInfoBiz = new UserInfoBiz(context);
		keywordList = new ArrayList<String>();
		userInfoModel = userInfoBiz.getSelfInfoModelDB();

		// The dialog cannot be cancelled by the user, so it closes only through explicit dismiss
		// calls in callbacks or at the start of every handled message.
		mDealDialog = new CustomProgressDialog(context);
		mDealDialog.setCancelable(false);
		mDealDialog.setCanceledOnTouchOutside(false);
		// Must run before the ThridPartyAction below is built, because the action is given iwxApi.
		wxRegister();
		if(thridPartyAction == null){
			thridPartyAction = new ThridPartyAction(iwxApi, activity, context);
		}
	}

	@Override
	public void onResume() {
		//当分享界面分享时检测是否分享成功
		if(PreferencesUtils.isExists(context, "code")&&sharedUgcid!=-1&&!isHidden()&&!getParentFragment().isHidden()){
			int resultCode = PreferencesUtils.getInt(context, "code");
			if(resultCode==0){
				PreferencesUtils.removeKey(context, "code");
				thridPartyAction.shareReport(sharedUgcid, mHandler, mDealDialog);
				setSharedUgcid(-1);
			}else{
				PreferencesUtils.removeKey(context, "code");
				ToastUtils.showShort(context, "分享失败");
			}
		}
		super.onResume();
	}
	
	protected void initView(LayoutInflater inflater) {

		// Inflated with a null parent, so the root's layout_ attributes are not applied; the
		// class-level annotation silences the lint warning for this.
		contentView = inflater.inflate(
				R.layout.fragment_search, null);
		cancelTv = (TextView)contentView.findViewById(R.id.channel_search_tv);
		if(OnCancelTvListener != null){
			cancelTv.setOnClickListener(OnCancelTvListener);
		}
		mKeywordEditText = (EditText)contentView.findViewById(R.id.search_ugc_keywords);
		mClearKeywordImageView = (ImageView)contentView.findViewById(R.id.clear_edit_text);
		refreshableView = (SwipeRefreshLayout)contentView.findViewById(R.id.find_ugc_refreshable_view);
		mListView = (ListView)contentView.findViewById(R.id.list_view);//listView数据列表
		noSearchResultLayout = (RelativeLayout)contentView.findViewById(R.id.find_no_result_layout);
		// Both content areas start in a fixed state; the no-result layout appears only after a
		// search returns nothing.
		noSearchResultLayout.setVisibility(View.GONE);
		refreshableView.setVisibility(View.VISIBLE);
		mListView.setSelector(new ColorDrawable(0));  //设置去掉默认的点击Item的默认背景色

		/*
		 * Footer，用于显示正在加载提示
		 */

		layoutFooter = inflater.inflate(R.layout.footer, null);
		loadMorePg = (ProgressBar)layoutFooter.findViewById(R.id.pg);
		loadMoreTv = (TextView)layoutFooter.findViewById(R.id.btMore);
		// The footer is added before setAdapter, which older platform versions require for footer
		// views.
		mListView.addFooterView(layoutFooter);

		mClearKeywordImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text triggers afterTextChanged with empty input, which hides the
				// keyboard and this button.
				mKeywordEditText.setText("");
				mClearKeywordImageView.setVisibility(View.GONE);
			}
		});
		
		mKeywordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action starts a query, but the keyboard is hidden for any editor
				// action. Returning false lets the default action handling continue.
				if(EditorInfo.IME_ACTION_SEARCH == actionId){
					String mKeywords = mKeywordEditText.getText().toString();
					if(!TextUtils.isEmpty(mKeywords))
					{
						inputStr = mKeywords;
						getFindUGCDS(mKeywords,HANDLER_REFRESH_DATA);
					}
					else{
						ToastUtils.showShort(context, "请输入搜索内容");
					}
				}
				hideSoftInputView();
				return false;
			}
		});

		mKeywordEditText.addTextChangedListener(new TextWatcher() {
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
				// Each nonempty edit calls getKeywordsDS, so typing "ab" asks for suggestions for
				// "a" and then "ab". Emptying the field hides the result area only when there are
				// no results; otherwise earlier results stay visible.
				String curKeyword = s.toString();
				if(TextUtils.isEmpty(curKeyword)){
					if(findUgcInfoModels!=null&&findUgcInfoModels.size()==0){
						refreshableView.setVisibility(View.GONE);
						noSearchResultLayout.setVisibility(View.GONE);
					}
					hideSoftInputView();
					mClearKeywordImageView.setVisibility(View.GONE);
				}else{
					mClearKeywordImageView.setVisibility(View.VISIBLE);
					getKeywordsDS(curKeyword);
				}
			}
		});


		/**
		 * 下拉刷新上拉加载-start
		 */
		refreshableView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Goes through the handler, so the refresh also closes any open dialog before
				// rerunning the search with the current text. With empty text getFindUGCDS only
				// stops the spinner.
				mHandler.sendEmptyMessage(HANDLER_REFRESH_DATA);  //执行刷新接口
			}
		});
		refreshableView.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		/**
		 * 下拉刷新上拉加载-end
		 */
		
		if(findUgcInfoModels!=null&&findUgcInfoModels.size()>0){
			// Earlier results survived, so the list is shown again.
			refreshableView.setVisibility(View.VISIBLE);
			noSearchResultLayout.setVisibility(View.GONE);
		}else{
			// With no earlier results the list starts hidden and empty. The no-result background
			// is prepared here, but that layout stays hidden until a search returns nothing.
			refreshableView.setVisibility(View.GONE);
			if(noSearchResultLayout.getBackground()==null){
				noSearchResultLayout.setBackgroundResource(R.drawable.search_result);
			}
			findUgcInfoModels = new ArrayList<UGCInfoModel>();
		}

		// The adapter gets this fragment and the shared list object.
		adapter = new FindUGCAdapter(this,findUgcInfoModels);//创建一个Adapter

		mListView.setAdapter(adapter);

		// The footer is hidden while there are fewer than two items.
		if (findUgcInfoModels.size()<2) {
			layoutFooter.setVisibility(View.GONE);
			loadMorePg.setVisibility(View.GONE);
			loadMoreTv.setVisibility(View.GONE);
		}

		// Image loading pauses during both scroll and fling, and scroll events are forwarded to
		// this fragment. This wrapper is the only route by which onScroll and
		// onScrollStateChanged, and so load-more, are reached.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true, true,this));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer row's position equals the item count, so any position at or past the
				// size is ignored.
				if (position >= findUgcInfoModels.size()) return;// 点击的是footer时不跳转
				selectPosition = position;
				UGCInfoModel model = findUgcInfoModels.get(selectPosition);
				skipUGCDetailActivity(model, false);
			}
		});
		//触摸Listview关闭软键盘
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN hides the keyboard. Returning false leaves the event to the
				// list, so scrolling and item clicks still work.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					hideSoftInputView();
				}
				return false;
			}
		});
		mListView.setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				if (view instanceof LinearLayout) {
				} else {

				}
			}
		});

	}

	/**
	 * Hides the load-more footer and clears isDivider; this is the only place that allows the next
	 * load-more.
	 */
	public void footOption(){
		layoutFooter.setVisibility(View.GONE);
		loadMorePg.setVisibility(View.GONE);
		loadMoreTv.setVisibility(View.GONE);
		isDivider = false;
	}
	
	
	/**
	 * 调到UGC详情
	 * @param model
	 * @param isShowSoftKeyBoard
	 */
	public void skipUGCDetailActivity(UGCInfoModel model,boolean isShowSoftKeyBoard){
		// Does not open a screen directly: it first fetches the detail, and the response decides
		// which activity starts.
		getUgcDetailDS(model.getUgcid(),isShowSoftKeyBoard);
	}
	
	/**
	 * 请求服务端数据
	 */
	public void getFindUGCDS(final String keywords,final int type){
		// type HANDLER_REFRESH_DATA replaces the list for keywords; FOLLOW_USER_FINISH appends a
		// page for inputStr. When offline, only the indicator matching the type is reset: the
		// footer for load-more, the refresh spinner otherwise.
		if(!HttpUtils.isNetworkAvailable(context)){
			if(type==FOLLOW_USER_FINISH){
				footOption();
			}else{
				if(refreshableView!=null){
					refreshableView.setRefreshing(false);
				}
			}
		}else{
			try {
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);

				//上拉加载请求数据
				if(type==FOLLOW_USER_FINISH){
					// Paging offset equals the current item count. Example: 10 items shown gives
					// index 10 with limit 10, which asks for the next ten. An empty list sends no
					// index.
					if(findUgcInfoModels!=null&&findUgcInfoModels.size()>0){
						params.put("index", findUgcInfoModels.size());  //索引
					}
					// Load-more without a previous search has nothing to page, so it stops both
					// indicators and clears isDivider through footOption.
					if(!TextUtils.isEmpty(inputStr)){
						params.put("keywords",inputStr);
					}else{
						if(refreshableView!=null){
							refreshableView.setRefreshing(false);
						}
						footOption();
						return;
					}
				}else{  //加载最新的搜索数据
					// A refresh with empty text sends no request and stops the spinner.
					if(!TextUtils.isEmpty(keywords)){
						//根据关键字加载新数据
						params.put("keywords", keywords);
						// Remembers the submitted keyword so later pages follow this search.
						inputStr = keywords;
					}else{
						if(refreshableView!=null){
							refreshableView.setRefreshing(false);
						}
						return;
					}
				}
				// Page size; a page is the ten items that follow index.
				params.put("limit",10);
				client.post("https://app.soundapp.example/api/discover_ugcs.do", params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								// The spinner stops on any response status before the body is
								// examined.
								if(refreshableView!=null){
									refreshableView.setRefreshing(false);
								}
								if (statusCode == 200) {
									try {
										UGCDataEntity entity;
										// Nonempty keywords make the parser receive 2 instead of
										// type. Load-more also passes the live text as keywords,
										// so a load-more with text in the field is parsed with 2
										// as well.
										if(!TextUtils.isEmpty(keywords)){
											entity = ugcDataBiz.getFindUGCDataDS(new String(responseBody),2);
										}else{
											entity = ugcDataBiz.getFindUGCDataDS(new String(responseBody),type);
										}
										// A null entity, nonzero code or empty item list all count
										// as "nothing returned".
										if (entity==null||entity.getCode() != 0|| entity.getUgcInfoModels() == null||entity.getUgcInfoModels().size() <= 0) {
											if(type==FOLLOW_USER_FINISH){  //没有更多数据了
												loadMoreTv.setText("无更多数据了");
												// The 350 ms delay keeps the "no more data" text
												// visible briefly before footOption hides the
												// footer.
												mHandler.postDelayed(new Runnable() {
													@Override
													public void run() {
														footOption();
													}
												}, 350);
											}
											// Only a refresh with keywords switches to the
											// no-result layout; an empty page during load-more
											// leaves the list as it is.
											if(type==HANDLER_REFRESH_DATA&&!TextUtils.isEmpty(keywords)){
												refreshableView.setVisibility(View.GONE);
												noSearchResultLayout.setVisibility(View.VISIBLE);
											}
										}else{
											if (type==HANDLER_REFRESH_DATA) {
												// Cleared and refilled in place because the adapter
												// holds this same list object.
												findUgcInfoModels.clear();
												findUgcInfoModels.addAll(entity.getUgcInfoModels());
												adapter.notifyDataSetChanged();
												noSearchResultLayout.setVisibility(View.GONE);
												refreshableView.setVisibility(View.VISIBLE);
												if(!TextUtils.isEmpty(keywords)){
													// A new search result set starts at its first row.
													mListView.setSelection(0);
												}
											}  else{
												// Appends the next page after the existing items;
												// the footer hides 350 ms later.
												findUgcInfoModels.addAll(entity.getUgcInfoModels());
												adapter.notifyDataSetChanged();
												mHandler.postDelayed(new Runnable() {
													@Override
													public void run() {
														footOption();
													}
												}, 350);
											} 
										}
									}catch (BusinessException e) {
										// A BusinessException during load-more is treated like an
										// empty page and closes the footer; during a refresh it
										// changes nothing on screen.
										if(type==FOLLOW_USER_FINISH){
											loadMoreTv.setText("无更多数据了");
											mHandler.postDelayed(new Runnable() {
												@Override
												public void run() {
													footOption();
												}
											}, 350);
										}
										e.printStackTrace();
									}catch(ReLoginException e){//token过期
										e.printStackTrace();
										// Only the first expired-login response posts message
										// 1000, and only while the activity is alive.
										if(getActivity()!=null&&!getActivity().isDestroyed()&&flag==0){
											flag = 1;
											mHandler.obtainMessage(1000).sendToTarget();
										}
									}
								}
								// Runs for every response status, so a short result set of zero or
								// one item never leaves the footer showing.
								if (findUgcInfoModels.size()<2) {
									layoutFooter.setVisibility(View.GONE);
									loadMorePg.setVisibility(View.GONE);
									loadMoreTv.setVisibility(View.GONE);
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								// On network failure the spinner stops, and for load-more the
								// footer closes and isDivider is cleared.
								if(refreshableView!=null){
									refreshableView.setRefreshing(false);
								}
								if(type==FOLLOW_USER_FINISH){
									footOption();
								}
							}
						});
			} catch (ReLoginException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取关键字列表
	 */
	
	public void getKeywordsDS(String keyword){
		// Suggestions are skipped offline or for empty text, with no message to the user.
		if(!HttpUtils.isNetworkAvailable(context)){
			return;
		}

		if(TextUtils.isEmpty(keyword)){
			return;
		}

		try {
			String token = PreferencesUtils.getToken(context);
			AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
			RequestParams params = new RequestParams();
			params.put("token", token);
			params.put("keywords",keyword);
			// At most six suggestions are requested.
			params.put("limit",6);
			client.post("https://app.soundapp.example/api/getkeywords.do", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (statusCode == 200) {
								try {
									KeywordsEntity entity = ugcDataBiz.getKeywordsDS(new String(responseBody));
									// A response with no suggestions leaves the previous
									// suggestion list in place. Casting to AutoCompleteTextView
									// requires the layout's search_ugc_keywords view to be one;
									// each response builds a new adapter over keywordList and
									// opens the drop-down.
									if (entity!=null&&entity.getCode()==0&&entity.getKeywordList()!=null&&entity.getKeywordList().size()>0) {
										keywordList.clear();
										keywordList.addAll(entity.getKeywordList());
										((AutoCompleteTextView) mKeywordEditText).setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, keywordList));
										((AutoCompleteTextView) mKeywordEditText).showDropDown();

									}
								} catch (BusinessException e) {
									e.printStackTrace();
								}catch(ReLoginException e){//token过期
									e.printStackTrace();
									// Same single-shot guard as the search request: message 1000
									// is posted once, only while the activity is alive.
									if(getActivity()==null||getActivity().isDestroyed()||flag!=0){
										return;
									}
									flag = 1;
									mHandler.obtainMessage(1000).sendToTarget();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody,
								Throwable error) {
						}
					});
		} catch (ReLoginException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 喜欢
	 * @param position
	 * @param action 传递进来的类型
	 */
	public void setUgcActionDS(final int position,final int action){
		// action 1 records a like and any other value an unlike. position must be inside the list,
		// since get throws for an index out of range.
		if(!HttpUtils.isNetworkAvailable(context)){
			return;
		}

		if (findUgcInfoModels.get(position) == null) {
			return;
		}
		// The model is captured before the request, so the response updates this object even if
		// the list changes meanwhile.
		final UGCInfoModel model = findUgcInfoModels.get(position);

		try {
			String token = PreferencesUtils.getToken(context);
			AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
			RequestParams params = new RequestParams();
			params.put("token", token);
			params.put("ugcid", model.getUgcid());
			params.put("action", action);
			client.post("https://app.soundapp.example/api/user_like.do", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (statusCode == 200) {
								try {
									BaseEntity entity = ugcDataBiz.setUgcLikeActionDS(new String(responseBody));
									// The local like state changes only after the server returns
									// code 0.
									if (entity.getCode() == 0) {
										if (action == 1) {
											isLikeStateView(model,1);
										
										} else {
											isLikeStateView(model,0);
										
										}
									}
								} catch (BusinessException e) {
									e.printStackTrace();
								}catch(ReLoginException e){//token过期
									e.printStackTrace();
									if(getActivity()==null||getActivity().isDestroyed()||flag!=0){
										return;
									}
									flag = 1;
									mHandler.obtainMessage(1000).sendToTarget();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody,
								Throwable error) {
						}
					});
		} catch (ReLoginException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改数据那个库中喜欢状态
	 * @param model
	 */
	private void isLikeStateView(UGCInfoModel model,int action) {
		// Writes the like state to the database and adjusts the count by one. Example: likecount 5
		// with action 1 becomes 6; with any other action it becomes 4. A null model only shows a
		// failure toast.
		if(model!=null){
			if(action==1){
				ugcDataBiz.updateUGCLikeAction(model.getUgcid(),action);
				model.setIsLiking(action);
				model.setLikecount(model.getLikecount()+1);
			}else{
				ugcDataBiz.updateUGCLikeAction(model.getUgcid(),action);
				model.setIsLiking(action);
				model.setLikecount(model.getLikecount()-1);
			}
			adapter.notifyDataSetChanged();
		}else{
			ToastUtils.showShort(context, "操作失败");
		}
	}



	/**
	 * 跳到私聊
	 */
	public void ugcPrivateChat(int position){

		// Positions past the last item are ignored. The chat screen receives the ugcid, cover
		// image url, uid and username of that row.
		if(position<=findUgcInfoModels.size()-1){
			Intent intent = new Intent(context,UGCPrivateChatActivity.class);
			intent.putExtra("ugcid",findUgcInfoModels.get(position).getUgcid());  //ugcid
			intent.putExtra("ugc_imgurl", findUgcInfoModels.get(position).getImgurl());//封面图
			intent.putExtra("uid", findUgcInfoModels.get(position).getUid());
			intent.putExtra("uname", findUgcInfoModels.get(position).getUsername());
			startActivity(intent);
			((Activity)context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
	}

	/**
	 * 关注用户
	 * @param position
	 */
	public void followUserDS(int position){
		// Follows or unfollows by inverting the row's state: isFollowing of 1 or more sends action
		// 0, otherwise 1.
		if(!HttpUtils.isNetworkAvailable(context)){
			ToastUtils.showShort(context, this.getResources().getString(
					R.string.network_invalid));
		} else {
			try {
				final UGCInfoModel model = findUgcInfoModels.get(position);
				int  actionId;
				if(model.getIsFollowing()>=1){
					actionId = 0;
				}else{
					actionId = 1;
				}
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);
				params.put("uid", model.getUid());
				params.put("action", actionId);
				client.post("https://app.soundapp.example/api/user_follow.do", params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								// Sent 700 ms after any successful HTTP response. The handler has
								// no case for this code, so the message only closes an open
								// dialog.
								mHandler.sendEmptyMessageDelayed(FOLLOW_USER_FINISH, 700);
								if (statusCode == 200) {
									try {
										BaseEntity entity = userInfoBiz.setUserFollowActionDS(new String(responseBody));
										// Codes 0, 10020 and 10019 are all taken as success. Every
										// row by the same uid flips its state, because one user
										// can appear in several rows. Example: two rows by uid 7
										// both not followed both become 1.
										if (entity.getCode() == 0||entity.getCode()==10020||entity.getCode()==10019) {
											for (UGCInfoModel infoModel : findUgcInfoModels) {
												if(model.getUid() == infoModel.getUid()) {
													if(infoModel.getIsFollowing()>=1){
														infoModel.setIsFollowing(0);
													}else{
														infoModel.setIsFollowing(1);
													}
												}
											}
											adapter.notifyDataSetChanged();
										}else{
											// model has not been changed yet, so FocusFailed picks
											// its message from the state before the attempt.
											FocusFailed(model);
										}
									} catch (BusinessException e) {
										e.printStackTrace();
										FocusFailed(model);
										// Message 1004 has no case in the handler, so it only
										// closes an open dialog.
										mHandler.obtainMessage(1004).sendToTarget();
									}catch(ReLoginException e){//token过期
										e.printStackTrace();
										FocusFailed(model);
										if(getActivity()==null||getActivity().isDestroyed()||flag!=0){
											return;
										}
										flag = 1;
										mHandler.obtainMessage(1000).sendToTarget();
									}
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								FocusFailed(model);
								mHandler.sendEmptyMessageDelayed(FOLLOW_USER_FINISH, 700);
							}
						});
			} catch (ReLoginException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 关注失败方法
	 * @param model
	 */
	private void FocusFailed(UGCInfoModel model) {
		// An isFollowing of 1 or more means the failed attempt was an unfollow; otherwise it was a
		// follow.
		if(model.getIsFollowing()>=1){
			ToastUtils.showShort(context, "取消关注失败");
		}else{
			ToastUtils.showShort(context, "关注失败");
		}
	}

	
	/**
	 * Set before a share is started so that onResume can report the share once the result code is
	 * stored.
	 */
	public void setSharedUgcid(long sharedUgcid){
		this.sharedUgcid = sharedUgcid;
	}

	/**
	 * 向微信程序中注册APP_ID
	 */
	private void wxRegister(){
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		iwxApi = WXAPIFactory.createWXAPI(context,"YOUR_WX_APP_ID",true);
		// Registers with the same id given to createWXAPI.
		iwxApi.registerApp("YOUR_WX_APP_ID");
	}

	/**
	 * 分享到第三方平台
	 * @param sharedUgcInfoModel
	 * @param thumbBmp
	 */
	public void shareAppDialog(UGCInfoModel sharedUgcInfoModel,Bitmap thumbBmp){
		// Kept so that message 136 can increase this model's share count when the share succeeds.
		this.sharedUgcInfoModel = sharedUgcInfoModel;
		thridPartyAction.shareAppDialog(sharedUgcInfoModel.getUsername(),sharedUgcInfoModel.getTitle(),
				sharedUgcInfoModel.getImgurl(),thumbBmp,sharedUgcInfoModel.getShareUrl());
	}

	/**
	 * 隐藏输入法
	 */
	public void hideSoftInputView(){
		// Does nothing when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN or when no
		// view has focus; context must be an Activity for the casts.
		InputMethodManager manager = ((InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE));
		if (((Activity)context).getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN){
			if(((Activity)context).getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(((Activity)context).getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// adapter.getCount() counts data rows only, while lastVisibleFollowUgcItem counts the
		// footer row too. Example: 10 items and a stop with rows 6 to 10 visible gives 6+5-1 = 10,
		// which equals itemSize, so a page with index 10 is requested. scrollState 0 is
		// SCROLL_STATE_IDLE, so loading starts only after scrolling stops.
		int itemSize = adapter.getCount();

		// 判断滚动到底部
		if ((lastVisibleFollowUgcItem == (itemSize + 1) || lastVisibleFollowUgcItem == itemSize) && scrollState == 0&&!isDivider) {
			loadMoreTv.setText("加载更多");
			layoutFooter.setVisibility(View.VISIBLE);
			loadMorePg.setVisibility(View.VISIBLE);
			loadMoreTv.setVisibility(View.VISIBLE);
			// Set before the request is posted so further idle events cannot start a second
			// load-more.
			isDivider = true;
			// Posted with zero delay, so the request runs after the current scroll callback
			// returns.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getFindUGCDS(mKeywordEditText.getText().toString(),FOLLOW_USER_FINISH);
				}
			}, 0);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The zero-based index of the last visible row.
		lastVisibleFollowUgcItem = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * Holds the fragment through a WeakReference, so messages still queued, such as the delayed
	 * 408 and 2, do not keep a finished fragment alive.
	 */
	static class IncomingHandler extends Handler{
		private WeakReference<SearchFragment> fragment;
		public IncomingHandler(SearchFragment fragment) {
			this.fragment = new WeakReference<SearchFragment>(fragment);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SearchFragment fragment = this.fragment.get();

			// Messages that arrive after the fragment is collected are dropped.
			if(fragment == null){
				return;
			}if (fragment.mDealDialog != null&&fragment.mDealDialog.isShowing()) {
				fragment.mDealDialog.dismiss();
			}
			switch (msg.what) {
				case HANDLER_REFRESH_DATA:  //下拉刷新
					// Uses the current field text; empty text makes getFindUGCDS stop the spinner
					// without a request.
					fragment.getFindUGCDS(fragment.mKeywordEditText.getText().toString(),HANDLER_REFRESH_DATA);
					break;
				case 136://分享到微信成功
					ToastUtils.showShort(fragment.context, "分享成功");
					if (fragment.sharedUgcInfoModel != null) {
						// The new count shows in the list only if sharedUgcInfoModel is one of the
						// objects held in findUgcInfoModels.
						long count = fragment.sharedUgcInfoModel.getSharecount();
						fragment.sharedUgcInfoModel.setSharecount(count+1);
						fragment.adapter.notifyDataSetChanged();
					}

					break;
				case 51://分享到微信失败
					ToastUtils.showShort(fragment.context, "分享失败");
					break;
				case 1000://token验证不通过，需要重新登录
					/**
					 * 如果登录超时退到登录界面
					 */
					if(fragment.getActivity()==null||fragment.getActivity().isDestroyed()){
						return;
					}
					DatabaseHelper.deleteDataBase(fragment.getActivity(),
							PreferencesUtils.getLastLoginUid(fragment.getActivity()));
					PreferencesUtils.removeKey(fragment.getActivity(),
							"last_login_user_id");
					PreferencesUtils.removeKey(fragment.getActivity(),
							"last_login_user_token");
					ExitActivity.getInstance().exit();
					if(ExitActivity.getInstance().getMapActivtiy("LoginOptionActivity")==null){
						Intent intent = new Intent(
								fragment.getActivity(),
								LoginOptionActivity.class);
						fragment.getActivity().startActivity(intent);
						fragment.getActivity().overridePendingTransition(
								R.anim.slide_left_in,
								R.anim.slide_right_out);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 根据ugcId得到ugcdetail
	 * @param isShowSoftKeyBoard 是否显示软键盘
	 */
	public void getUgcDetailDS(final long ugcid,final boolean isShowSoftKeyBoard){
		// Offline gives only a toast. Otherwise the dialog is shown after the request is issued,
		// and the response closes it.
		if(!HttpUtils.isNetworkAvailable(context)){
			ToastUtils.showShort(context, this.getResources().getString(R.string.network_invalid));
		}else{
			try {
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);
				params.put("ugcid",ugcid);
				// Message 408 has no case in the handler, so after 3000 ms it only closes the
				// dialog, even if the detail has not arrived.
				mHandler.sendEmptyMessageDelayed(408, 3000);
				client.post("https://app.soundapp.example/api/ugcs_detail.do", params,new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						if(statusCode == 200){
							try {
								UGCDetailEntity entity = ugcDataBiz.getUGCDetailDS(new String(responseBody));
								// A nonzero code or a missing model sends the user to the
								// disappeared-content screen.
								if(entity.getCode() == 0&& entity.getUgcInfoModel()!=null){
									isAllowSkipUGCDetailActivity(ugcid,isShowSoftKeyBoard,entity);
								}else{
									goToDisappearActivity();
								}
							}catch (BusinessException e) {
								e.printStackTrace();
								if (mDealDialog != null&&mDealDialog.isShowing()) {
									mDealDialog.dismiss();
								}
								// Code 39321 in the BusinessException gets its own toast text; any
								// other code gets the generic failure text.
								if(e.getCode()==39321){
									ToastUtils.showShort(context,"内容已被删除");
								}else{
									ToastUtils.showShort(context,"获取数据失败");
								}
							}catch(ReLoginException e){//token过期
								e.printStackTrace();
								if (mDealDialog != null&&mDealDialog.isShowing()) {
									mDealDialog.dismiss();
								}
								if(getActivity()==null||getActivity().isDestroyed()||flag!=0){
									return;
								}
								flag = 1;
								mHandler.obtainMessage(1000).sendToTarget();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						if (mDealDialog != null&&mDealDialog.isShowing()) {
							mDealDialog.dismiss();
						}
						ToastUtils.showShort(context,"获取数据失败");
					}
				});
				if(mDealDialog != null&&!mDealDialog.isShowing()){
					mDealDialog.show();
				}
			} catch (ReLoginException e) {
				// Only getToken can throw here, which happens before the request, so no response
				// will close the dialog.
				if (mDealDialog != null&&mDealDialog.isShowing()) {
					mDealDialog.dismiss();
				}
				ToastUtils.showShort(context,"需要重新登录");
				e.printStackTrace();
			}
		}
	}

	/**
	 * 是否已允许跳转至详情
	 * @param ugcid
	 * @param isShowSoftKeyBoard 是否显示软键盘
	 * @param entity
	 */
	private void isAllowSkipUGCDetailActivity(long ugcid,boolean isShowSoftKeyBoard,UGCDetailEntity entity) {
		// Routing: content by another user with privacy 1 opens the disappeared screen; otherwise
		// the detail screen opens with the ugcid and the optional keyboard flag. Example: ugcid 9
		// by another user with privacy 0 opens the detail for 9. It is started through the host
		// activity with FIND_REQUEST_CODE.
		if (mDealDialog != null&&mDealDialog.isShowing()) {
			mDealDialog.dismiss();
		}
		Intent intent;
		if(entity.getUgcInfoModel()!=null){
			if(entity.getUgcInfoModel().getUid()!=PreferencesUtils.getLastLoginUid(context)){
				if(entity.getUgcInfoModel().getPrivacy()==1){
					intent = new Intent(context,UGCDisappearActivity.class);
				}else{
					intent = new Intent(context,UGCDetailActivity.class);
					if(isShowSoftKeyBoard){
						intent.putExtra("show_SoftKeyBoard",true);
					}
					intent.putExtra("ugcid", ugcid);
				}
			}else{
				intent = new Intent(context,UGCDetailActivity.class);
				if(isShowSoftKeyBoard){
					intent.putExtra("show_SoftKeyBoard",true);
				}
				intent.putExtra("ugcid", ugcid);
			}
		}else{
			intent = new Intent(context,UGCDisappearActivity.class);
		}
		((Activity)context).startActivityForResult(intent, FIND_REQUEST_CODE);
		((Activity)context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	/**
	 * Started from the fragment without a request code, unlike the detail route.
	 */
	private void goToDisappearActivity(){
		if (mDealDialog != null&&mDealDialog.isShowing()) {
			mDealDialog.dismiss();
		}
		Intent intent = new Intent(context,UGCDisappearActivity.class);
		startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	@Override
	public void notifyUgcDataChange(int request_code ,List<UGCInfoModel> operationUgcInfoModels) {

		// request_code is not used. Each non-null changed model updates only the first row with
		// the same ugcid, then moves to the next changed model.
		if (operationUgcInfoModels !=null  && operationUgcInfoModels.size() > 0 ) {
					UGCInfoModel currentModel;
					for (UGCInfoModel operationModel : operationUgcInfoModels) {
						if (operationModel ==null ) {
							continue;
						}
						for (int i = 0; i <findUgcInfoModels.size() ; i++) {
							currentModel = findUgcInfoModels.get(i);
							if (operationModel.getUgcid() ==currentModel.getUgcid() ) {
								updateListData(operationModel,currentModel);
								break;
							}
						}
					}
		}

	}

	private void updateListData(UGCInfoModel operationModel,UGCInfoModel currentModel){
		// isLikeStateView also writes the database and adjusts likecount by one. Example: a row
		// with isLiking 0 and likecount 3 receiving isLiking 1 ends with 3+1 = 4.
		if (currentModel.getIsLiking() != operationModel.getIsLiking()) {
			currentModel.setIsLiking(operationModel.getIsLiking());
			isLikeStateView(currentModel, operationModel.getIsLiking());
		}
		// The comment count is copied as is, with no increment.
		if (currentModel.getCommentcount() != operationModel.getCommentcount()) {
			currentModel.setCommentcount(operationModel.getCommentcount());
		}
		//用于判断"已关注"/"关注"
		if (currentModel.getIsFollowing() != operationModel.getIsFollowing()) {
			// The follow state is copied to every row by the same uid, matching what followUserDS
			// does.
			for (UGCInfoModel model : findUgcInfoModels) {
				if(model.getUid() == operationModel.getUid()) {
					model.setIsFollowing(operationModel.getIsFollowing());
				}
			}
		}
		// Notifies even when nothing changed; isLikeStateView has already notified once when the
		// like state changed.
		adapter.notifyDataSetChanged();
	}
}
