/*
 * Shows the user's private message sessions in a pull-to-refresh list, keeps them in step with the
 * server, and lets the user open or delete a session. onCreate prepares shared state and sends the
 * first request. A successful response reloads models from the local database through
 * MessageFragmentBiz, refreshes the adapter, then reports the last message id as read. A
 * weak-referenced Handler brings refresh ticks, error codes and the re-login case onto the main
 * thread. While the fragment is visible, a Timer posts a refresh tick every 30 seconds.
 */
package cn.selretra.soundshowbar.fragment.subfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import cn.selretra.soundshowbar.activity.PrivateChatActivity;
import cn.selretra.soundshowbar.adapter.PrivateSessionMsgAdapter;
import cn.selretra.soundshowbar.biz.MessageFragmentBiz;
import cn.selretra.soundshowbar.db.DatabaseHelper;
import cn.selretra.soundshowbar.db.model.PrivateSessionModel;
import cn.selretra.soundshowbar.entity.PrivateMsgEntity;
import cn.selretra.soundshowbar.exception.BusinessException;
import cn.selretra.soundshowbar.exception.ReLoginException;
import cn.selretra.soundshowbar.interfaces.OnTabsListener;
import cn.selretra.soundshowbar.utils.HttpUtils;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.utils.ToastUtils;
import cn.selretra.soundshowbar.views.MyListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The lint suppression covers the inflate calls with a null parent, in both initContentView and
 * itemLongClick.
 */
@SuppressLint("InflateParams")
public class PrivateSessionFragment extends Fragment {
    Context context;
    Resources mRes;
    /**
     * Backing list handed to the adapter. It is cleared and refilled in place, never reassigned
     * afterwards, so the adapter, the click handlers and the request callbacks all share one
     * instance.
     */
    List<PrivateSessionModel> models;
    PrivateSessionMsgAdapter adapter;
    MyListView mListView;
    View contentView;
    private TextView noAnyContentPrompt;

    /**
     * What codes for mHandler. Server codes such as 10001 and 10002 and the local failure code
     * 99999 are posted as what values too, so these constants must stay distinct from them.
     */
    private static final int CODE_RELOGIN_EXCETION = 133;
    private static final int HANDLER_REFRESH_DATA = 1;

    MessageFragmentBiz msgFragmentBiz;

    public static final String TAG = "PrivateSessionFragment";

    /**
     * Both timer fields are non-null only between showing the fragment and hiding or stopping it.
     */
    private Timer timer;
    private TimerTask timerTask;
    private OnTabsListener onTabsListener;

    public static final String POSITION = "position";
    Handler mHandler;

    /**
     * Request code for opening a chat through the host activity, so the result arrives in that
     * activity's onActivityResult.
     */
    public static final int REQUEST_CODE = 104;

    /**
     * The tab position goes into the arguments bundle under POSITION, which Android restores when
     * it recreates the fragment.
     */
    public static PrivateSessionFragment newInstance(int positions) {
        PrivateSessionFragment fragment = new PrivateSessionFragment();
        Bundle args = new Bundle();
        args.putInt(POSITION, positions);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before requestPrivateMsg, because the request and its callbacks use
        // context, msgFragmentBiz and models. No view exists yet at this point, which is why the
        // callbacks check mListView for null.
        initData();
        requestPrivateMsg();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the local database on every resume, for example after returning from a chat
        // or after a session was removed there. The null check skips this if initData has not run.
        if (models != null) {
            models.clear();
            List<PrivateSessionModel> newModel = msgFragmentBiz.getPrivateSessionDB();
            models.addAll(newModel);
            adapter.notifyDataSetChanged();
            isShowPrompt();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initContentView(inflater);
        return contentView;
    }

    public void initData() {
        // The context comes from getActivity, so initData is only valid once the fragment is
        // attached.
        context = getActivity();
        mRes = getResources();
        // The handler is built in onCreate on the main thread, so messages posted from the Timer
        // thread are handled on the main thread.
        mHandler = new IncomingHandler(this);
        msgFragmentBiz = new MessageFragmentBiz(context);
        models = new ArrayList<>();
    }

    public void initContentView(LayoutInflater inflater) {
        contentView = inflater.inflate(R.layout.fragment_private_msg_session, null);

        noAnyContentPrompt = (TextView) contentView.findViewById(R.id.private_msg_no_any_content_tv);
        mListView = (MyListView) contentView.findViewById(R.id.pull_list_view);
        // A fully transparent selector, so pressed rows show no highlight.
        mListView.setSelector(new ColorDrawable(0));

        //设置刷新事件
        mListView.setOnRefreshListener(new MyListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The request waits 500 ms, then runs via HANDLER_REFRESH_DATA, which ends the
                // refresh state when it completes or fails.
                mHandler.sendEmptyMessageDelayed(HANDLER_REFRESH_DATA, 500);
            }
        });

        // models is normally already set by initData; this only guards a view built without it.
        if (models == null) {
            models = new ArrayList<>();
        }
        adapter = new PrivateSessionMsgAdapter(context, models);
        mListView.setAdapter(adapter);


        //只要点击相应的条目就能进入私信对话页面
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is one ahead of the models index: position 1 reads
                // models.get(0).
                PrivateSessionModel model = models.get(position - 1);
                Intent it = new Intent(context, PrivateChatActivity.class);
                it.putExtra("assign_user_id", model.getUid());
                it.putExtra("assign_user_uname", model.getUname());
                ((Activity) context).startActivityForResult(it, REQUEST_CODE);
                ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });

        //长按item条目出现是否删除私信对话信息的提示框
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                itemLongClick(position);
                // Returning true consumes the long press, so the item click listener does not also
                // open the chat.
                return true;
            }
        });
    }

    /**
     * Builds a two-option confirm dialog from a custom layout. show() comes before setContentView
     * so that the custom layout replaces the content AlertDialog installs when it is shown.
     */
    public void itemLongClick(final int position) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_base_two_option, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.show();
        TextView dialog_title = (TextView) dialogView.findViewById(R.id.dialog_title);
        TextView dialog_content = (TextView) dialogView.findViewById(R.id.dialog_content_tv);
        TextView dialog_left_option = (TextView) dialogView.findViewById(R.id.dialog_left_option);
        TextView dialog_right_option = (TextView) dialogView.findViewById(R.id.dialog_right_option);
        dialog_title.setText("提示");
        dialog_content.setText("确定要删除此会话吗？");
        dialog_left_option.setText("取消");
        dialog_right_option.setText("确定");
        // With outside touches ignored, the dialog only closes through one of the two options.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setContentView(dialogView);

        //点击“确定”删除私信对话
        dialog_right_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The same one-off shift as in item clicks. The removed model supplies the uid for
                // deleting that session from the database.
                PrivateSessionModel model = models.remove(position - 1);
                msgFragmentBiz.deletePrivateSessionMsg(model.getUid());
                adapter.notifyDataSetChanged();
                isShowPrompt();
            }
        });

        //点击“取消”不删除私信对话
        dialog_left_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }


    /**
     * Becoming visible triggers an immediate request and starts a timer, but only if none exists,
     * so showing the fragment twice does not stack timers.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            requestPrivateMsg();
            if (timer == null) {
                timer = new Timer();
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // The timer thread only posts a message; the request and all list changes
                        // then run on the main thread.
                        mHandler.sendEmptyMessage(HANDLER_REFRESH_DATA);
                    }
                };
                // The first tick comes 2 s after showing, then one every 30 s: shown at t=0, the
                // ticks fire at 2 s, 32 s, 62 s and so on.
                timer.schedule(timerTask, 2000, 30000);
            }
        } else {
            // A cancelled java.util.Timer cannot be rescheduled, so both fields are nulled and the
            // next show creates fresh ones.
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
     * Set to 1 by the first ReLoginException, so the re-login message is posted at most once for
     * this instance.
     */
    int flag = 0;

    /**
     * The server is told only when the network is up and the list is non-empty. The local read
     * flags stay, so each session keeps its unread mark until its chat is opened.
     */
    public void setPrivateMsgRead(long lastmsgid) {
        //设置服务器私信对话消息，所有私信属于已读
        if (HttpUtils.isNetworkAvailable(context)) {
            if (models != null && models.size() != 0) {
                try {
                    String token = PreferencesUtils.getToken(context);
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = new RequestParams();
                    params.put("token", token);
                    // The read mark is sent as privacymsgid. Both callbacks ignore the outcome, so
                    // a failed call is neither retried nor reported.
                    params.put("privacymsgid", lastmsgid);

                    client.post("https://app.service.example/api/set_message_readed.do", params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {

                        }

                        @Override
                        public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {

                        }
                    });
                } catch (ReLoginException e) {
                    e.printStackTrace();
                    // Posts only while the host activity is alive, since the handler's re-login
                    // branch needs that activity.
                    if (getActivity() != null && !getActivity().isDestroyed() && flag == 0) {
                        flag = 1;
                        mHandler.obtainMessage(CODE_RELOGIN_EXCETION).sendToTarget();
                    }
                }
            }
        }
    }

    /**
     * With no network, nothing is sent; only the refresh state ends, so the pull-to-refresh
     * indicator does not hang.
     */
    public void requestPrivateMsg() {
        if (!HttpUtils.isNetworkAvailable(context)) {
            if (mListView != null) {
                mListView.onRefreshComplete();
            }
            return;
        }
        try {
            String token = PreferencesUtils.getToken(context);
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("token", token);

            client.post("https://app.service.example/api/privacy_message.do", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
                    if (statusCode == 200) {
                        try {
                            // Code 0 means success. Any other code is posted as a what value, e.g.
                            // 10002 only logs a token error and an unknown code falls to default.
                            PrivateMsgEntity entity = msgFragmentBiz.getPrivateMsgDS(new String(responseBody));
                            if (entity.getCode() == 0) {
                                List<PrivateSessionModel> newModels = msgFragmentBiz.getPrivateSessionDB();
                                models.clear();
                                models.addAll(newModels);
                                adapter.notifyDataSetChanged();
                                // The read mark is sent with the last message id from this
                                // response, after models has been refilled, because
                                // setPrivateMsgRead skips the call when models is empty.
                                setPrivateMsgRead(entity.getLastmsgid());
                                if (adapter.getPrivateSessionModels() != null && adapter.getPrivateSessionModels().size() != 0) {
                                    isShowPrompt();
                                } else {
                                    isShowPrompt();
                                }
                            } else {
                                adapter.notifyDataSetChanged();
                                mHandler.obtainMessage(entity.getCode()).sendToTarget();
                            }
                        } catch (BusinessException e) {
                            e.printStackTrace();
                            // A BusinessException while parsing is handled like a network failure:
                            // the 99999 toast.
                            mHandler.obtainMessage(99999).sendToTarget();
                        } catch(ReLoginException e) {
                            e.printStackTrace();
                            if (getActivity() != null && !getActivity().isDestroyed() && flag == 0) {
                                flag = 1;
                                mHandler.obtainMessage(CODE_RELOGIN_EXCETION).sendToTarget();
                            }
                        }
                    } else {
                        // A success callback with a status other than 200 also counts as a
                        // failure.
                        mHandler.obtainMessage(99999).sendToTarget();
                    }
                    // This runs after every branch above, so the refresh state always ends once a
                    // response arrives.
                    if (mListView != null) {
                        mListView.onRefreshComplete();
                    }
                }

                @Override
                public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
                    if (mListView != null) {
                        mListView.onRefreshComplete();
                    }
                    mHandler.obtainMessage(99999).sendToTarget();
                }

            });
        } catch (ReLoginException e) {
            // An exception here means no request was sent and no callback will run, so only the
            // empty-list prompt is updated. From onCreate there is no view yet; onResume updates it.
            if (noAnyContentPrompt != null) {
                isShowPrompt();
            }
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        // Stopping cancels the timer just as hiding does; a later onHiddenChanged(false) starts a
        // new one.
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
     * Toggles the empty-list prompt from models alone. It needs noAnyContentPrompt, which exists
     * only after onCreateView.
     */
    private void isShowPrompt() {
        if (models == null || models.size() == 0) {
            noAnyContentPrompt.setVisibility(View.VISIBLE);
        } else {
            noAnyContentPrompt.setVisibility(View.GONE);
        }
    }

    public void setOnTabsListener(OnTabsListener onTabsListener) {
        this.onTabsListener = onTabsListener;
    }

    /**
     * The handler is static and holds the fragment only through a WeakReference, so queued
     * messages do not keep it alive; messages that arrive after the fragment is collected are
     * dropped.
     */
    static class IncomingHandler extends Handler {
        private WeakReference<PrivateSessionFragment> fragment;

        public IncomingHandler(PrivateSessionFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PrivateSessionFragment fragment = this.fragment.get();
            if (fragment != null) {
                // Every message first syncs the empty prompt with models, then dispatches on its
                // what value.
                fragment.isShowPrompt();
                switch (msg.what) {

                    case HANDLER_REFRESH_DATA:
                        fragment.requestPrivateMsg();
                        break;

                    // Server error codes forwarded by requestPrivateMsg; these two are only
                    // logged.
                    case 10001:
                        Log.e(TAG, "缺少请求参数");
                        break;
                    case 10002:
                        Log.e(TAG, "token错误或失效");
                        break;
                    case 99999:
                        ToastUtils.showShort(fragment.context, "获取消息失败");
                        break;
                    case CODE_RELOGIN_EXCETION:
                        if (fragment.getActivity() != null && !fragment.getActivity().isDestroyed()) {
                            // The database is deleted before the uid key is removed, because
                            // getLastLoginUid reads that key to find which user's database to
                            // delete.
                            DatabaseHelper.deleteDataBase(fragment.getActivity(), PreferencesUtils.getLastLoginUid(fragment.getActivity()));
                            PreferencesUtils.removeKey(fragment.getActivity(), "last_login_user_id");
                            PreferencesUtils.removeKey(fragment.getActivity(), "last_login_user_token");
                            // After the tracked activities exit, the login screen is opened only
                            // if no LoginOptionActivity is registered, which avoids opening a
                            // second one.
                            ExitActivity.getInstance().exit();

                            if (ExitActivity.getInstance().getMapActivtiy("LoginOptionActivity") == null) {
                                Intent intent = new Intent(fragment.getActivity(), LoginOptionActivity.class);
                                fragment.getActivity().startActivity(intent);
                                fragment.getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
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
