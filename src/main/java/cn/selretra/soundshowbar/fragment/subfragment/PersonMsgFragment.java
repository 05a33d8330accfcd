/*
 * Shows the signed-in user's personal messages in a pull-to-refresh list and keeps it current by
 * polling the server while the fragment is visible. requestPersonMsg posts the newest known
 * message id; the response goes through MessageFragmentBiz, and the shared models list that the
 * adapter reads is then refilled from the local store. setPersonMsgRead then reports that newest
 * id as read. Server error codes, pull-to-refresh and the polling Timer post message codes to
 * IncomingHandler, which refreshes the list, updates the empty prompt or, for code 1000, logs the
 * user out. Tapping a row opens either a content screen, chosen after getUgcDetailDS fetches its
 * details, or the sender's profile.
 */
package cn.selretra.soundshowbar.fragment.subfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.activity.ExitActivity;
import cn.selretra.soundshowbar.activity.LoginOptionActivity;
import cn.selretra.soundshowbar.activity.PersonInfoActivity;
import cn.selretra.soundshowbar.activity.UGCDetailActivity;
import cn.selretra.soundshowbar.activity.UGCDisappearActivity;
import cn.selretra.soundshowbar.adapter.PersonMsgAdapter;
import cn.selretra.soundshowbar.biz.MessageFragmentBiz;
import cn.selretra.soundshowbar.biz.UGCDataBiz;
import cn.selretra.soundshowbar.db.DatabaseHelper;
import cn.selretra.soundshowbar.db.model.PersonMsgModel;
import cn.selretra.soundshowbar.entity.PersonMsgEntity;
import cn.selretra.soundshowbar.entity.UGCDetailEntity;
import cn.selretra.soundshowbar.exception.BusinessException;
import cn.selretra.soundshowbar.exception.ReLoginException;
import cn.selretra.soundshowbar.interfaces.OnTabsListener;
import cn.selretra.soundshowbar.utils.HttpUtils;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.utils.ToastUtils;
import cn.selretra.soundshowbar.views.CustomProgressDialog;
import cn.selretra.soundshowbar.views.MyListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 私信界面
 * 回到私信页面，刷新数据；在当前私信页面，进行轮询，更新数据
 * @Class Name PersonMsgFragment
 */
@SuppressLint("InflateParams")
public class PersonMsgFragment extends Fragment {

    /**
     * Log tag used by IncomingHandler when it reports server error codes.
     */
    public static final String TAG = "PersonMsgFragment";

    /**
     * Argument key under which newInstance stores the position it is given.
     */
    public final static String POSITION = "position";

    /**
     * Polling timer, which exists only between onHiddenChanged(false) and the next hide or onStop.
     * It is set back to null there so that the next show builds a fresh one, because a cancelled
     * Timer cannot schedule again.
     */
    Timer timer;

    TimerTask timerTask;

    /**
     * One-shot guard. It is set to 1 the first time a ReLoginException is caught, so the logout
     * message 1000 is posted at most once per fragment instance. Nothing shown resets it.
     */
    int flag = 0;

    Context context;

    Resources mRes;

    MessageFragmentBiz msgFragmentBiz;
    UGCDataBiz ugcDataBiz;

    /**
     * The same list instance is handed to PersonMsgAdapter, so refreshes clear and refill it in
     * place. Index 0 is taken as the newest message when building minid and usermsgid.
     */
    List<PersonMsgModel> models;

    PersonMsgAdapter adapter;

    /**
     * Progress dialog shown while a content detail request is in flight.
     */
    Dialog mDealDialog;

    private MyListView mListView;

    /**
     * Created in onCreate on the main thread. Timer ticks and network callbacks post codes to it,
     * so the list and prompt updates they trigger run on that thread.
     */
    Handler mHandler;

    /**
     * Message code that makes IncomingHandler call requestPersonMsg. It must stay distinct from
     * the other codes the handler switches on: 1000, 10001, 10002 and 99999.
     */
    public static final int HANDLER_REFRESH_DATA = 1;

    private View contentView;

    private View nomoreFooter;

    private TextView noAnyContentPrompt;

    private OnTabsListener onTabsListener;


    /**
     * Builds the fragment with its position stored in the arguments bundle under POSITION.
     */
    public static PersonMsgFragment newInstance(int positions) {
        PersonMsgFragment f = new PersonMsgFragment();

        Bundle b = new Bundle();
        b.putInt(POSITION, positions);
        f.setArguments(b);
        return f;
    }

    /**
     * initData runs here, before onCreateView, because the views, the list callbacks and the
     * requests all rely on context, the biz objects and models.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Views are built first because requestPersonMsg and setPersonMsgRead reach the adapter, the
     * list and the prompt. The list first shows the locally stored messages, then updates when the
     * network response arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initContentView(inflater);
        requestPersonMsg();
        setPersonMsgRead();
        return contentView;
    }

    /**
     * Loads the cached messages from the local store so the list has content before the first
     * response. A null result is replaced in initContentView.
     */
    public void initData() {
        context = getActivity();
        mRes = getResources();
        mHandler = new IncomingHandler(this);
        msgFragmentBiz = new MessageFragmentBiz(context);
        ugcDataBiz = new UGCDataBiz(context);
        models = msgFragmentBiz.getPersonMsgDB();

        // Not cancellable, so only the detail request paths dismiss it.
        mDealDialog = new CustomProgressDialog(context);
        mDealDialog.setCancelable(false);
        mDealDialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Inflates the list, attaches the footer and the refresh and click listeners, and binds the
     * adapter to models.
     */
    public void initContentView(LayoutInflater inflater) {
        contentView = inflater.inflate(R.layout.fragment_person_msg, null);

        noAnyContentPrompt = (TextView) contentView.findViewById(R.id.person_no_any_content_tv);
        mListView = (MyListView) contentView.findViewById(R.id.pull_list_view);
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        nomoreFooter = inflater.inflate(R.layout.person_load_more,
                null);
        // The footer is added after the items, so it occupies the row right after the last model.
        mListView.addFooterView(nomoreFooter);

        mListView.setOnRefreshListener(new MyListView.OnRefreshListener() {
            public void onRefresh() {
                // Pulling waits 1000 ms, then refreshes through the handler. requestPersonMsg
                // calls onRefreshComplete once it has no network or gets a response.
                mHandler.sendEmptyMessageDelayed(HANDLER_REFRESH_DATA, 1000);
            }
        });

        // A null result from the store becomes an empty list before the adapter or isShowPrompt
        // sees it.
        if (models == null) {
            models = new ArrayList<>();
        }
        if (models.size() == 0) {
            nomoreFooter.setVisibility(View.GONE);
        }
        isShowPrompt();

        adapter = new PersonMsgAdapter(context, models);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions run one ahead of model indexes. With 3 models, positions 1 to 3
                // map to models 0 to 2, and position 4 (size + 1) is the footer, which is ignored.
                if (models == null || models.size() == position - 1) {
                    return;
                }
                PersonMsgModel model = models.get(position - 1);
                // Types 0, 1, 3 and 4 fetch the content by ugcid before choosing a screen. Type 2
                // opens the sender's profile. Any other type does nothing.
                switch (model.getType()) {
                    case 0:
                    case 1:
                    case 3:
                    case 4:
                        getUgcDetailDS(model.getUgcid());
                        break;
                    case 2:
                        // With no connection, a toast is shown and the profile is not opened.
                        if (!HttpUtils.isNetworkAvailable(context)) {
                            ToastUtils.showShort(context, getResources().getString(R.string.network_invalid));
                            return;
                        }
                        Intent intent = new Intent(context, PersonInfoActivity.class);
                        intent.putExtra("assign_user_id", model.getSendid());
                        intent.putExtra("assign_user_uname", model.getUsername());
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Static, holding the fragment only weakly, so queued messages such as delayed refreshes and
     * timer ticks do not keep a discarded fragment alive. Messages that arrive after it is
     * collected are dropped.
     */
    static class IncomingHandler extends Handler {
        private WeakReference<PersonMsgFragment> fragment;

        public IncomingHandler(PersonMsgFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PersonMsgFragment fragment = this.fragment.get();
            if (fragment != null) {
                switch (msg.what) {
                    case HANDLER_REFRESH_DATA:
                        fragment.requestPersonMsg();
                        break;
                    // Logout path. It deletes the local database of the last logged-in uid,
                    // removes the stored login id and token, and closes the activities tracked by
                    // ExitActivity. It then opens LoginOptionActivity unless one is already
                    // registered there.
                    case 1000:
                        if (fragment.getActivity() != null && !fragment.getActivity().isDestroyed()) {
                            DatabaseHelper.deleteDataBase(fragment.getActivity(), PreferencesUtils.getLastLoginUid(fragment.getActivity()));
                            PreferencesUtils.removeKey(fragment.getActivity(), "last_login_user_id");
                            PreferencesUtils.removeKey(fragment.getActivity(), "last_login_user_token");
                            ExitActivity.getInstance().exit();
                            if (ExitActivity.getInstance().getMapActivtiy("LoginOptionActivity") == null) {
                                Intent intent = new Intent(fragment.getActivity(), LoginOptionActivity.class);
                                fragment.getActivity().startActivity(intent);
                                fragment.getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                            }
                        }
                        break;
                    // Codes 10001, 10002 and 99999 only refresh the empty prompt and log an error.
                    // They come from a caught BusinessException, a token failure, and a non-200 or
                    // failed request respectively; a nonzero server code with one of these values
                    // arrives the same way. Codes not listed reach default and are ignored.
                    case 10001:
                        fragment.isShowPrompt();
                        Log.e(TAG, "缺少参数");
                        break;
                    case 10002:
                        fragment.isShowPrompt();
                        Log.e(TAG, "token错误或失效");
                        break;
                    case 99999:
                        fragment.isShowPrompt();
                        Log.e(TAG, "其他异常");
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * When shown, the fragment refreshes at once, starts polling if no timer is running, and marks
     * messages read. For example, shown at time 0, the ticks fall at 2 s, 12 s, 22 s and so on.
     * When hidden, both timer and task are cancelled and nulled.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            requestPersonMsg();
            if (timer == null) {
                timer = new Timer();
                timerTask = new TimerTask() {
                    public void run() {
                        // Runs on the Timer's background thread, so it only posts a message and
                        // leaves the request to the main-thread handler.
                        mHandler.sendEmptyMessage(HANDLER_REFRESH_DATA);
                    }
                };
                timer.schedule(timerTask, 2000, 10000);
            }
            setPersonMsgRead();
        } else {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }

        }
    }

    /**
     * 请求与我有关的个人消息
     */
    public void requestPersonMsg() {
        // With no connection, it only stops the refresh indicator and updates the prompt, so an
        // offline pull still finishes.
        if (!HttpUtils.isNetworkAvailable(context)) {
            if (mListView != null) {
                mListView.onRefreshComplete();
            }
            isShowPrompt();
            return;
        }
        try {
            final String token = PreferencesUtils.getToken(context);
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("token", token);
            if (models != null && models.size() > 0) {
                // Asks only for messages newer than the newest one held. If models.get(0) has
                // msgid 57, minid is 58. With no models the parameter is left out.
                params.put("minid", models.get(0).getMsgid() + 1L);
            }
            // At most 20 messages per request.
            params.put("limit", 20);
            client.post("https://app.server.example/api/user_message.do", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (statusCode == 200) {
                        try {
                            String content = new String(responseBody);
                            // getPersonMsgDS parses the body and may throw BusinessException or
                            // ReLoginException. On code 0 the list is rebuilt from getPersonMsgDB
                            // rather than from the entity, so it shows whatever the local store
                            // holds afterwards.
                            PersonMsgEntity entity = msgFragmentBiz.getPersonMsgDS(content);
                            if (entity.getCode() == 0) {
                                models.clear();
                                List<PersonMsgModel> newModels = msgFragmentBiz.getPersonMsgDB();
                                models.clear();
                                models.addAll(newModels);
                                adapter.notifyDataSetChanged();
                                // Once new data is in, the newest id is reported as read and the
                                // empty prompt is updated.
                                setPersonMsgRead();
                                isShowPrompt();
                            } else {
                                adapter.notifyDataSetChanged();
                                // A nonzero server code becomes the handler's message code. For
                                // example, 10002 refreshes the prompt and logs, while a code the
                                // handler does not list is ignored.
                                mHandler.obtainMessage(entity.getCode()).sendToTarget();
                            }
                        } catch (BusinessException e) {
                            mHandler.obtainMessage(10001).sendToTarget();
                            e.printStackTrace();
                        } catch (ReLoginException e) {
                            e.printStackTrace();
                            if (getActivity() != null && !getActivity().isDestroyed()) {
                                // Posts logout only for a live activity, and only once per
                                // fragment through flag.
                                if (flag == 0) {
                                    flag = 1;
                                    mHandler.obtainMessage(1000).sendToTarget();
                                }
                            }
                        }
                    } else {
                        mHandler.obtainMessage(99999).sendToTarget();
                    }
                    // Stops the refresh indicator for every received response, whatever its
                    // status.
                    if (mListView != null) {
                        mListView.onRefreshComplete();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    mHandler.obtainMessage(99999).sendToTarget();
                    if (mListView != null) {
                        mListView.onRefreshComplete();
                    }
                }
            });
        } catch (ReLoginException e) {
            // getToken threw, so no request was sent and code 10002 is reported.
            mHandler.obtainMessage(10002).sendToTarget();
            e.printStackTrace();
        }
    }

    /**
     * An empty list shows the no-content prompt. Otherwise the prompt is hidden and the footer
     * shown. This method never hides the footer; only initContentView does, when the list starts
     * empty.
     */
    private void isShowPrompt() {
        if (models == null || models.size() == 0) {
            noAnyContentPrompt.setVisibility(View.VISIBLE);
        } else {
            noAnyContentPrompt.setVisibility(View.GONE);
            nomoreFooter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置私信已读
     */
    public void setPersonMsgRead() {
        // The local read flag is set first, even offline or with no messages. The server is told
        // only when there is a newest id to send.
        msgFragmentBiz.setPersonMsgReadFlag();

        if (!HttpUtils.isNetworkAvailable(context)) {
            return;
        }
        if (models == null || models.size() == 0) {
            return;
        }

        try {
            final String token = PreferencesUtils.getToken(context);
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("token", token);
            // Sends the id of models.get(0), the newest message, as the read mark. Both response
            // callbacks are empty, so the result is ignored.
            params.put("usermsgid", models.get(0).getMsgid());
            client.post("https://app.server.example/api/set_message_readed.do", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });
        } catch (ReLoginException e) {
            e.printStackTrace();
            // Same one-shot logout guard as in requestPersonMsg.
            if (getActivity() != null && !getActivity().isDestroyed()) {
                if (flag == 0) {
                    flag = 1;
                    mHandler.obtainMessage(1000).sendToTarget();
                }
            }
        }

    }

    /**
     * Stops polling. onResume adds nothing, so polling restarts only on the next
     * onHiddenChanged(false).
     */
    @Override
    public void onStop() {
        super.onStop();

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * 获得声节详情
     */
    public void getUgcDetailDS(final long ugcid) {
        // Offline taps show a toast and open nothing.
        if (!HttpUtils.isNetworkAvailable(context)) {
            ToastUtils.showShort(context, getResources().getString(R.string.network_invalid));
            return;
        }
        try {
            String token = PreferencesUtils.getToken(context);
            // This request takes its client from HttpUtils.getAsyncHttpClient, while the message
            // requests build a new AsyncHttpClient each time.
            AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
            RequestParams params = new RequestParams();
            params.put("token", token);
            params.put("ugcid", ugcid);
            client.post("https://app.server.example/api/ugcs_detail.do", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (statusCode == 200) {
                        try {
                            String content = new String(responseBody);
                            UGCDetailEntity entity = ugcDataBiz.getUGCDetailDS(content);
                            // Only a parsed entity with code 0 and content info goes on to the
                            // access check. Anything else opens the unavailable-content screen.
                            if (entity != null && entity.getCode() == 0
                                    && entity.getUgcInfoModel() != null) {
                                isAllowSkipUGCDetailActivity(ugcid, entity);
                            } else {
                                goToDisappearActivity();
                            }
                        } catch (BusinessException e) {
                            e.printStackTrace();
                            if (mDealDialog != null && mDealDialog.isShowing()) {
                                mDealDialog.dismiss();
                            }
                            // One specific exception code gets its own toast. All other codes get
                            // the generic failure toast.
                            if (e.getCode() == 39321) {
                                ToastUtils.showShort(context, "内容已被用户删除");
                            } else {
                                ToastUtils.showShort(context, "获取数据失败");
                            }
                        } catch (ReLoginException e) {
                            e.printStackTrace();
                            if (getActivity() != null && !getActivity().isDestroyed()) {
                                if (flag == 0) {
                                    flag = 1;
                                    mHandler.obtainMessage(1000).sendToTarget();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (mDealDialog != null && mDealDialog.isShowing()) {
                        mDealDialog.dismiss();
                    }
                    ToastUtils.showShort(context, "获取数据失败");
                }
            });
            // post returns before its callbacks run, so the dialog is shown here, after sending,
            // and dismissed later by a callback or a screen change.
            if (mDealDialog != null && !mDealDialog.isShowing()) {
                mDealDialog.show();
            }
        } catch (ReLoginException e) {
            if (mDealDialog != null && mDealDialog.isShowing()) {
                mDealDialog.dismiss();
            }
            e.printStackTrace();
        }
    }

    /**
     * Content owned by the last logged-in uid always opens the detail screen with its ugcid.
     * Another user's content opens the detail screen unless its privacy is 1, which opens the
     * unavailable screen. For example, uid 7 viewing content of uid 9 with privacy 1 is sent to
     * UGCDisappearActivity. Missing info also goes there.
     */
    private void isAllowSkipUGCDetailActivity(long ugcid, UGCDetailEntity entity) {
        if (mDealDialog != null && mDealDialog.isShowing()) {
            mDealDialog.dismiss();
        }
        Intent intent = null;
        if (entity.getUgcInfoModel() != null) {
            if (entity.getUgcInfoModel().getUid() != PreferencesUtils.getLastLoginUid(context)) {
                if (entity.getUgcInfoModel().getPrivacy() == 1) {
                    intent = new Intent(context, UGCDisappearActivity.class);
                } else {
                    intent = new Intent(context, UGCDetailActivity.class);
                    intent.putExtra("ugcid", ugcid);
                }
            } else {
                intent = new Intent(context, UGCDetailActivity.class);
                intent.putExtra("ugcid", ugcid);
            }
        } else {
            intent = new Intent(context, UGCDisappearActivity.class);
        }
        startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Dismisses the progress dialog and opens the unavailable-content screen with the same slide
     * animation as the detail screen.
     */
    private void goToDisappearActivity() {
        if (mDealDialog != null && mDealDialog.isShowing()) {
            mDealDialog.dismiss();
        }
        Intent intent = new Intent(context, UGCDisappearActivity.class);
        startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Stores the tab listener on the fragment.
     */
    public void setOnTabsListener(OnTabsListener onTabsListener) {
        this.onTabsListener = onTabsListener;
    }
}
