/*
 * Shows one user post (a wide image with voice clips pinned on it, an optional background track,
 * and like, comment, share, follow and chat actions) above a paged comment list, and lets the user
 * swipe sideways through the same author's other posts. The activity first renders the locally
 * stored copy of the post and its first ten comments, then asks the server for the author's post
 * list and, on every resume, for fresh details. Each network callback updates the shared fields
 * (ugcInfoModel, ugcCommentModels, index) and posts a result code to InComingHandler, which closes
 * the progress dialog and updates the views. Voice files are downloaded into a temp directory,
 * copied into the voice directory, and the media players are built only once every file exists
 * locally. Every change the user makes is stored in operationUgcInfoModels and handed back to the
 * caller when the screen is closed.
 */
package cn.selretra.soundshowbar.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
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
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.adapter.UGCDetailCommentAdapter;
import cn.selretra.soundshowbar.application.MyApplication;
import cn.selretra.soundshowbar.biz.UGCDataBiz;
import cn.selretra.soundshowbar.biz.UserInfoBiz;
import cn.selretra.soundshowbar.db.DatabaseHelper;
import cn.selretra.soundshowbar.db.model.UGCCommentModel;
import cn.selretra.soundshowbar.db.model.UGCContentModel;
import cn.selretra.soundshowbar.db.model.UGCInfoModel;
import cn.selretra.soundshowbar.db.model.UserInfoModel;
import cn.selretra.soundshowbar.entity.BaseEntity;
import cn.selretra.soundshowbar.entity.CommitCommentEntity;
import cn.selretra.soundshowbar.entity.UGCCommentEntity;
import cn.selretra.soundshowbar.entity.UGCDetailEntity;
import cn.selretra.soundshowbar.entity.UserUgcAllEntity;
import cn.selretra.soundshowbar.exception.BusinessException;
import cn.selretra.soundshowbar.exception.ReLoginException;
import cn.selretra.soundshowbar.interfaces.OnLeftOptionClickListener;
import cn.selretra.soundshowbar.interfaces.OnNextPager;
import cn.selretra.soundshowbar.interfaces.OnPrevPager;
import cn.selretra.soundshowbar.utils.FileDeskAllocator;
import cn.selretra.soundshowbar.utils.FileUtil;
import cn.selretra.soundshowbar.utils.HttpUtils;
import cn.selretra.soundshowbar.utils.LogUtils;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.utils.TimeUtils;
import cn.selretra.soundshowbar.utils.ToastUtils;
import cn.selretra.soundshowbar.views.CustomHorizontalScrollView;
import cn.selretra.soundshowbar.views.CustomProgressDialog;
import cn.selretra.soundshowbar.views.RoundedImageView;
import cn.selretra.soundshowbar.wxapi.ThridPartyAction;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * ugc详情页面
 * 
 */

@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
public class UGCDetailActivity extends BaseActivity implements OnClickListener, OnScrollListener, OnNextPager,
        OnPrevPager, IWeiboHandler.Response {

    protected static final String TAG = "UGCDetailActivity";

    // Extra key under which the list of changed posts is returned; both the back key and the back
    // arrow put it only when hasOperated is true.
    public static final String OPERATION_UGC_MODELS = "operation_ugcInfo_models";

    private static final int UGC_DETAIL_REQUEST_CODE = 0x98;

    public static final String RESULT_CODE = "result_code";

    // Result code returned together with the changed-post list; when nothing was changed the
    // screen returns plain 1 instead.
    public static final int UGCDETAIL_RESULT_CODE = 0x99;

    // Intent extra holding the post id; initData reads it as a long and falls back to -1 when it
    // is missing.
    public static final String UGC_ID = "ugcid";

    // Intent extra; when true, initView posts toggleSoftKeyBoardRunnable 500 ms after setup so the
    // comment box opens with the keyboard up.
    public static final String IS_SHOW_SOFTKEYBOARD = "show_SoftKeyBoard";

    // Set to true by operationUgcInfoModel the first time any like, comment, share, privacy or
    // follow change is recorded; read when the screen is left to pick the result code.
    private boolean hasOperated = false;

    long ugcid = 0;

    // Author id, read once from the local record in initData and not reassigned when swiping. It
    // is sent with the author post-list request and compared with the logged-in id to hide chat
    // and to choose which "more" menu appears.
    long uid = 0;

    // Position in ugcInfoModels of the post on screen; onPrev adds 1, onNext subtracts 1, and
    // addUGCInfoModels moves it when the list is rebuilt or grown at the front.
    int index = 0;

    // Sent as the limit parameter of every author post-list request.
    protected static final int UGC_IMAGE_REQUEST_LIMIT = 11;

    // Index value from before the last swipe; onPrev and onNext call onSlideReset only when the
    // new index differs from it.
    private int lastPosition = 0;

    // 0 until the first type-0 post list arrives. That first list is only stored, because initView
    // already drew the post; later type-0 lists also reload the image.
    private int isFirst = 0;

    // True after the user pressed play, false after pause, stop, swipe or the end of the last
    // clip; ugcBgPlayClick uses it to tell whether voice playback is active.
    boolean voicePlay = false;

    // Whether the background track should start with the play button; ugcBgPlayClick toggles it
    // and each swipe resets it to true.
    boolean bgPlay = true;

    // Delay in milliseconds before the next clip plays; the voice completion listener sets it to
    // 350 just before scheduling, and onNext puts it back to 750.
    int playDelay = 750;

    // Guards the relogin message 1000 so it is sent at most once: the first ReLoginException sets
    // it to 1 and nothing in this class sets it back to 0.
    int flag = 0;

    // Receives every result code posted by the network callbacks and also runs the delayed
    // runnables (keyboard toggle, next clip, footer hide).
    public Handler mHandler;

    // Plain handler used only for requestHandlerRunnable, so pending refreshes can be removed on
    // their own; it is set to null on destroy and on the back key.
    Handler mHandler2;

    // Plays the post's clips one after another; the completion listener moves it to the next clip.
    MediaPlayer voicePlayer;

    // Plays the background track; its completion listener rebuilds it so it can be started again.
    MediaPlayer bgMediaPlayer;

    // Input method service, fetched lazily on the first hideSoftInputView call and reused
    // afterwards.
    private InputMethodManager manager;

    Context context;

    // Non-cancelable progress dialog shown by the network calls; InComingHandler dismisses it on
    // any incoming message.
    Dialog mDealDialog;

    // Index of the clip now loaded in voicePlayer, reset to 0 on every swipe. The marker animated
    // for it is child order + 1 of ugcContentLayout, because child 0 is the image.
    int order;

    UGCDataBiz ugcDataBiz;

    UserInfoBiz userInfoBiz;

    UserInfoModel userInfoModel;

    // The post shown on screen. It is replaced by the detail response, by swipes, by offline reads
    // from the database, and every handler branch reads it.
    UGCInfoModel ugcInfoModel;

    // The author's posts in swipe order; initData seeds it with only the current post and
    // addUGCInfoModels fills or grows it from the server.
    List<UGCInfoModel> ugcInfoModels;

    // Backing list of the comment adapter. It is changed only in place (clear, addAll, remove) so
    // the adapter keeps its reference to the same list.
    List<UGCCommentModel> ugcCommentModels;

    // The following codes are Message.what values for mHandler; for the result messages msg.obj
    // carries the server code, and an empty message carries none.
    protected static final int GET_UGC_DETAIL_FINISH = 0x10;

    // Sent after an image loaded with type 1; the handler has no case for it, so its only effect
    // is closing the progress dialog.
    protected static final int LOAD_UGC_IMG_FINISH = 0x04;

    protected static final int GET_UGC_COMMENT_LIST_FINISH = 0x20;

    protected static final int GET_MORE_COMMENT_LIST_FINISH = 0x30;

    protected static final int COMMIT_UGC_COMMENT_FINISH = 0x40;

    protected static final int DELETE_UGC_COMMENT_FINISH = 0x50;

    protected static final int UGC_LIKE_ACTION_FINISH = 0x60;

    protected static final int UGC_PRIVACY_ACTION_FINISH = 0x70;

    protected static final int UGC_DELETE_ACTION_FINISH = 0x80;

    protected static final int UGC_DOWNLOAD_ACTION_FINISH = 0x90;

    // Posted 700 ms after the list reaches its footer; the handler then fetches the page older
    // than the last loaded comment.
    protected static final int EVENT_LOAD_MORE_COMMENT_LIST = 0xA0;

    // Posted 700 ms after each author post-list response or failure; no case handles it, so it
    // only closes the progress dialog.
    protected static final int GET_USER_MORE_UGC_IMG_URL = 0xb0;

    // Values carried in msg.obj of UGC_DOWNLOAD_ACTION_FINISH; the handler acts only on
    // UGC_DOWNLOAD_ACTION_SUCCESS.
    protected static final int UGC_DOWNLOAD_ACTION_START = 1;

    protected static final int UGC_DOWNLOAD_ACTION_FAIL = 2;

    protected static final int UGC_DOWNLOAD_ACTION_SUCCESS = 3;

    // Posted 700 ms after a follow response; no case handles it, so it only closes the progress
    // dialog.
    private static final int FOLLOW_USER_FINISH = 102;

    // Result code read from the preference key "code" in onResume; it is 0 when the WeChat share
    // succeeded.
    int wxResultCode = -9999;

    // Adapter position of the last visible row, header and footer included, updated in onScroll
    // and compared in onScrollStateChanged.
    int lastVisileItemIndex = 0;

    // True while a "load more" is showing or pending; onScrollStateChanged refuses to start
    // another load until footVisibleControl or a response clears it.
    boolean isDivider = false;

    public boolean isShowSoftKeyBoard = false;

    // The order matters: initData must fill the fields before initView and ugcDetailShow read
    // them. Any exception during setup, such as a missing local record, shows a toast, returns
    // result 1 and closes the screen.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_ugc_detail);
            /**
             * 初始化部分数据
             */
            initData();
            /**
             * 初始化界面
             */
            initView();
            /**
             * 获取用户ugc列表
             */
            getAllUgcImgDS(ugcid, 0);
            /**
             * 注册微信分享
             */
            wxRegister();

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort(context, "访问内容失败请重试");
            setResult(1);
            finish();
        }
    }

    // Holds the activity only through a WeakReference, so queued messages do not keep a closed
    // activity in memory; messages that arrive after the activity has been collected are dropped.
    static class InComingHandler extends Handler {
        private WeakReference<UGCDetailActivity> mActivity;

        public InComingHandler(UGCDetailActivity activity) {
            mActivity = new WeakReference<UGCDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final UGCDetailActivity activity = mActivity.get();
            if (activity != null) {
                // Every message closes the progress dialog first, so even the bare "finished"
                // message a callback sends before parsing ends the wait.
                if (activity.mDealDialog != null && activity.mDealDialog.isShowing()) {
                    activity.mDealDialog.dismiss();
                }

                switch (msg.what) {
                case GET_UGC_DETAIL_FINISH:
                    // An empty message carries a null obj; this branch then returns before
                    // super.handleMessage, and only code 0 starts the voice downloads.
                    Integer bizCode = (Integer) msg.obj;
                    if (bizCode != null) {
                        switch (bizCode) {
                        case 0:// 0: sucess
                            activity.allUGCContentDownLoad();
                            break;
                        default:
                            break;
                        }
                    } else {
                        return;
                    }
                    break;

                case UGC_LIKE_ACTION_FINISH:
                    // The cast is wrapped in a try so that a non-Integer obj leaves likeAction
                    // null and the message is ignored.
                    Integer likeAction = null;
                    try {
                        likeAction = (Integer) msg.obj;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (likeAction != null) {
                        switch (likeAction) {
                        // Codes 0, 10018 and 10017 all count as completed and flip the local like
                        // state: 0 becomes 1 and 1 becomes 0.
                        case 0:// 0: add sucess
                        case 10018:
                        case 10017:
                            int isLike = activity.ugcInfoModel.getIsLiking();
                            if (isLike == 0) {
                                activity.ugcLikeChanged(1);
                            } else if (isLike == 1) {
                                activity.ugcLikeChanged(0);
                            }
                            break;
                            
                        default:
                            break;
                        }
                    }else{
                        return;
                    }
                    break;

                case COMMIT_UGC_COMMENT_FINISH:
                    Integer commitCode = (Integer) msg.obj;
                    if (commitCode != null) {
                        switch (commitCode) {
                        case 0:
                            // Bumps the count on the model and records the post as changed before
                            // relabeling. The label shows the number for 1 to 98, plain text for 0
                            // and "99+" from 99 up; for example 98 gives "评论  98" and 99 gives "评论
                            // 99+".
                            activity.ugcInfoModel.setCommentcount(activity.ugcInfoModel.getCommentcount() + 1);
                            activity.operationUgcInfoModel();
                            // 设置评论数
                            long commentCount = activity.ugcInfoModel.getCommentcount();
                            if (commentCount > 0 && commentCount < 99) {
                                ((TextView) (activity.ugcCommentOptionLayout.getChildAt(1)))
                                        .setText("评论  " + commentCount);
                            } else if (commentCount == 0) {
                                ((TextView) (activity.ugcCommentOptionLayout.getChildAt(1))).setText("评论");
                            } else {
                                ((TextView) (activity.ugcCommentOptionLayout.getChildAt(1))).setText("评论  99+");
                            }
                            // Clearing the text and the selected comment makes the next send a new
                            // top-level comment instead of a reply.
                            activity.textCommentEditText.setText(null);
                            activity.selectUgcCommentModel = null;
                            activity.textCommentEditText.setHint("说点什么吧");
                            // 更新ugc评论数据
                            activity.ugcDataBiz.updateUGCCommentCountDB(activity.ugcid, commentCount);
                            break;

                        default:
                            break;
                        }
                    } else {
                        return;
                    }
                    break;

                // Posted by onResponse after a Weibo share succeeds; it reports the share through
                // thridPartyAction with the same handler and dialog.
                case 66:
                    activity.thridPartyAction.shareReport(activity.ugcInfoModel.getUgcid(), activity.mHandler,
                            activity.mDealDialog);
                    break;

                case DELETE_UGC_COMMENT_FINISH:
                    Integer deleteCode = (Integer) msg.obj;
                    if (deleteCode != null) {
                        switch (deleteCode) {
                        case 0:// sucess
                            // Mirrors the commit branch with a decrement; the labels use the same
                            // 0, 1-98 and 99+ thresholds.
                            activity.ugcInfoModel.setCommentcount(activity.ugcInfoModel.getCommentcount() - 1);
                            activity.operationUgcInfoModel();
                            long commentCount = activity.ugcInfoModel.getCommentcount();
                            if (commentCount > 0 && commentCount < 99) {
                                ((TextView) (activity.ugcCommentOptionLayout.getChildAt(1)))
                                        .setText("评论  " + commentCount);
                            } else if (commentCount == 0) {
                                ((TextView) (activity.ugcCommentOptionLayout.getChildAt(1))).setText("评论");
                            } else {
                                ((TextView) (activity.ugcCommentOptionLayout.getChildAt(1))).setText("评论  99+");
                            }
                            if (activity.selectUgcCommentModel != null) {
                                activity.selectUgcCommentModel = null;
                            }
                            // 更新ugc评论数据
                            activity.ugcDataBiz.updateUGCCommentCountDB(activity.ugcInfoModel.getUgcid(), commentCount);
                            break;

                        default:
                            break;
                        }
                    } else {
                        return;
                    }
                    break;

                // The server confirmed the change, so the local privacy flag is flipped (0 becomes
                // 1, 1 becomes 0), the lock icon follows it, and the database is updated.
                case UGC_PRIVACY_ACTION_FINISH:
                    Integer privacyCode = (Integer) msg.obj;
                    if (privacyCode != null) {
                        switch (privacyCode) {
                        case 0:// sucess
                            int privacy = activity.ugcInfoModel.getPrivacy();
                            if (privacy == 0) {
                                privacy = 1;
                            } else {
                                privacy = 0;
                            }

                            activity.ugcInfoModel.setPrivacy(privacy);
                            if (privacy == 0) {
                                activity.ugcLockImageView.setVisibility(View.GONE);
                            } else {
                                activity.ugcLockImageView.setVisibility(View.VISIBLE);
                            }
                            // 更新ugc隐私属性
                            activity.ugcDataBiz.updateUGCPrivacyDB(activity.ugcInfoModel.getUgcid(), privacy);
                            break;

                        default:
                            break;
                        }
                    } else {
                        return;
                    }
                    break;

                // A deleted post cannot be shown, so the screen returns 0x10 and closes with the
                // slide animation.
                case UGC_DELETE_ACTION_FINISH:
                    Integer deletedCode = (Integer) msg.obj;
                    if (deletedCode != null) {
                        switch (deletedCode) {
                        case 0:// sucess
                            activity.setResult(0x10);
                            activity.finish();
                            activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                            break;

                        default:
                            break;
                        }
                    } else {
                        return;
                    }
                    break;

                // Each success re-checks whether every needed file exists; players and play
                // buttons are built only when the last file arrives. allUGCContentDownLoad also
                // posts one success of its own, so a post whose files are already cached finishes
                // at once.
                case UGC_DOWNLOAD_ACTION_FINISH:
                    Integer result = (Integer) msg.obj;
                    if (result != null) {
                        switch (result) {
                        case UGC_DOWNLOAD_ACTION_SUCCESS:
                            if (activity.allUGCContentDownLoadFinish()) {
                                activity.ugcContentDownLoadFinish();
                            }
                            break;

                        default:
                            break;
                        }
                    }
                    break;

                // Case 136 shows a success toast, adds one to the share count and records the
                // post; from 99 up the label shows "分享99+".
                case 136:
                    ToastUtils.showShort(activity, "分享成功");
                    long shareCount = activity.ugcInfoModel.getSharecount() + 1;
                    activity.ugcInfoModel.setSharecount(shareCount);

                    activity.operationUgcInfoModel();

                    if (shareCount >= 99) {
                        ((TextView) (activity.ugcShareOptionLayout.getChildAt(1))).setText("分享99+");
                    } else {
                        ((TextView) (activity.ugcShareOptionLayout.getChildAt(1))).setText("分享 " + shareCount);
                    }
                    break;

                case 51:
                    ToastUtils.showShort(activity, "分享失败");
                    break;

                // Uses the id of the last loaded comment as the paging bound; on an empty list
                // get(-1) throws, and the catch only prints it.
                case EVENT_LOAD_MORE_COMMENT_LIST:
                    try {
                        activity.getUgcCommentDS(activity.ugcid,
                                activity.ugcCommentModels.get(activity.ugcCommentModels.size() - 1).getCId(), 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Codes 99999, 1004, 10001 and 10002 each show the same "操作失败" toast and log a
                // different reason.
                case 99999:
                    ToastUtils.showShort(activity, "操作失败");
                    Log.e(TAG, "其他异常.");
                    break;
                case 1004:
                    ToastUtils.showShort(activity, "操作失败");
                    Log.e(TAG, "业务错误消息.");
                    break;
                case 10001:
                    ToastUtils.showShort(activity, "操作失败");
                    Log.e(TAG, "缺少请求参数");
                    break;
                case 10002:
                    ToastUtils.showShort(activity, "操作失败");
                    Log.e(TAG, "toke错误或无效");
                    break;
                case 10019:
                    ToastUtils.showShort(activity, "用户未关注");
                    break;
                case 10020:
                    ToastUtils.showShort(activity, "用户已关注");
                    break;
                // Relogin path: deletes the logged-in user's database, removes the stored login id
                // and token, closes the activities tracked by ExitActivity, and opens
                // LoginOptionActivity unless one is already registered.
                case 1000:
                    if (!activity.isDestroyed()) {
                        DatabaseHelper.deleteDataBase(activity, PreferencesUtils.getLastLoginUid(activity));
                        PreferencesUtils.removeKey(activity, "last_login_user_id");
                        PreferencesUtils.removeKey(activity, "last_login_user_token");
                        ExitActivity.getInstance().exit();
                        if (ExitActivity.getInstance().getMapActivtiy("LoginOptionActivity") == null) {
                            Intent intent = new Intent(activity, LoginOptionActivity.class);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                        }
                    }
                    break;

                default:
                    break;
                }
                // Reached only by branches that did not return early.
                super.handleMessage(msg);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume, the first one included, refetches the details with type 0, which shows the
        // progress dialog.
        getUgcDetailDS(ugcid, 0);
        // 微信分享后返回
        if (PreferencesUtils.isExists(context, "code")) {
            try {
                // A WeChat share result comes back through the preference key "code"; the key is
                // removed on both outcomes so one result is handled once.
                wxResultCode = PreferencesUtils.getInt(context, "code");
                if (wxResultCode == 0) {
                    PreferencesUtils.removeKey(context, "code");
                    // Code 0 reports the share; thridPartyAction exists only after the share
                    // button was pressed once.
                    thridPartyAction.shareReport(ugcInfoModel.getUgcid(), mHandler, mDealDialog);
                } else {
                    PreferencesUtils.removeKey(context, "code");
                    ToastUtils.showShort(context, "分享失败");
                }
            } catch (Exception e) {
                ToastUtils.showShort(context, "分享失败");
                if (PreferencesUtils.isExists(context, "code")) {
                    PreferencesUtils.removeKey(context, "code");
                }
                e.printStackTrace();
            }
        }
    }

    // Pauses playback when the screen leaves the foreground. A player that exists but is not
    // playing gets a pause posted after 400 ms, which still resets the play icon and the marker
    // animations.
    @Override
    protected void onStop() {
        super.onStop();
        if (voicePlayer != null && voicePlayer.isPlaying()) {
            pausePlay();
        } else if (voicePlayer != null) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    pausePlay();
                }
            }, 400);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    // Cancels the pending refresh and the voice downloads still running, drops the keyboard
    // runnable and releases both players; the try keeps a failure here from stopping the rest of
    // the teardown.
    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            if (mHandler2 != null) {
                mHandler2.removeCallbacks(requestHandlerRunnable);
            }
            mHandler2 = null;

            if (ugcContentClient != null) {
                ugcContentClient.cancelRequests(context, true);
            }
            mHandler.removeCallbacks(toggleSoftKeyBoardRunnable);
            stopPlay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回键：停止请求和播放，并把操作过的ugc结果传回
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same teardown as onDestroy, plus the result: stopping requests here keeps late callbacks
        // from touching a closing screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mHandler2 != null) {
                mHandler2.removeCallbacks(requestHandlerRunnable);
            }
            mHandler2 = null;

            if (ugcContentClient != null) {
                ugcContentClient.cancelRequests(context, true);
            }
            stopPlay();
            if (hasOperated) {
                Intent intent = new Intent();
                // The list is the ArrayList created in initData, so it passes as a Serializable
                // extra together with its elements.
                intent.putExtra(OPERATION_UGC_MODELS, (Serializable) operationUgcInfoModels);
                setResult(UGCDETAIL_RESULT_CODE, intent);
            } else {
                setResult(1);
            }
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that reaches the activity itself hides the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideSoftInputView();
        }
        return super.onTouchEvent(event);
    }

    // Builds everything that does not depend on views. The post and its comments come from the
    // local database, so getUid on a missing record throws and onCreate's catch closes the screen.
    protected void initData() {
        context = this;

        res = getResources();
        // The handler is created here, before any request can post to it.
        mHandler = new InComingHandler(this);

        // Missing extras give -1, which is then looked up in the database like any other id.
        ugcid = getIntent().getLongExtra(UGC_ID, -1);

        isShowSoftKeyBoard = getIntent().getBooleanExtra(IS_SHOW_SOFTKEYBOARD, false);

        ugcDataBiz = new UGCDataBiz(context);
        userInfoBiz = new UserInfoBiz(context);
        // The logged-in user's own record; it supplies the uid, name and avatar for new comments
        // and likes.
        userInfoModel = userInfoBiz.getSelfInfoModelDB();
        ugcInfoModel = ugcDataBiz.getUGCDetailDB(ugcid);

        // The author id and name are fixed here and are not changed by later swipes or server
        // responses.
        uid = ugcInfoModel.getUid();

        if (ugcInfoModel.getUsername() != null) {
            uname = ugcInfoModel.getUsername();
        }

        /**
         * 获取ugc评论内容.
         */
        ugcCommentModels = ugcDataBiz.getUgcCommentListDB(ugcid, 10);

        /**
         * 设置评论列表.
         */
        ugcInfoModel.setUgcCommentModels(ugcCommentModels);

        // Holds each post changed on this screen; it is returned to the caller on exit.
        operationUgcInfoModels = new ArrayList<UGCInfoModel>();

        ugcInfoModels = new ArrayList<UGCInfoModel>();
        ugcInfoModels.add(ugcInfoModel);

        // Two display setups, one for the post image and one for avatars; both use placeholders
        // for loading, empty and failed URLs, cache on disk but not in memory, and decode as
        // RGB_565 to halve bitmap memory.
        mImageLoader = ImageLoader.getInstance();
        ugcDefault = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_detail_ugc)
                .showImageForEmptyUri(R.drawable.default_detail_ugc)
                .showImageOnFail(R.drawable.default_detail_ugc)
                .resetViewBeforeLoading(true)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        avatarDefault = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defaultavatar)
                .showImageForEmptyUri(R.drawable.defaultavatar)
                .showImageOnFail(R.drawable.defaultavatar)
                .resetViewBeforeLoading(true)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The dialog can be closed only in code, so the user cannot dismiss it while a request is
        // running.
        mDealDialog = new CustomProgressDialog(context);
        mDealDialog.setCancelable(false);
        mDealDialog.setCanceledOnTouchOutside(false);

        /**
         * 根据屏幕密度确定ImageView宽高值
         */
        defaultWidth = (int) res.getDimension(R.dimen.ugc_detail_image_width);
        // Pixel box from dimens; loadUgcImage fits each loaded image against it.
        defaultHeight = (int) res.getDimension(R.dimen.ugc_detail_image_height);

        mHandler2 = new Handler();
        // Separate client used only for voice downloads, so onDestroy and the back key can cancel
        // those without touching other requests.
        ugcContentClient = new AsyncHttpClient();

        // One Animation instance shared by all voice markers; setAnimation moves it from marker to
        // marker.
        scaleAnimationsOpen = AnimationUtils.loadAnimation(context, R.anim.scale_anim);
        // Registered under this name so the relogin path can close it through ExitActivity.
        ExitActivity.getInstance().addMapActivityInMapActivity("UGCDetailActivity", this);
    }

    protected void initView() {
        // The back arrow mirrors the back key: it stops audio and returns the changed-post list
        // when any change was recorded.
        initActionBarForLeftImageOptionAndTitle("", R.drawable.back_icon, -1, new OnLeftOptionClickListener() {

            @Override
            public void onClick() {
                stopPlay();
                if(hasOperated){
                    Intent intent = new Intent();
                    intent.putExtra(OPERATION_UGC_MODELS, (Serializable)operationUgcInfoModels);
                    setResult(UGCDETAIL_RESULT_CODE, intent);
                }else{
                    setResult(1);
                }
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        setHeaderLayout(Color.rgb(255, 255, 255));

        commentShowListView = (ListView) findViewById(R.id.ugc_detail_comment_msg_list);
        // The header view must exist before it is added to the list on the next line.
        initUGCDetailView();

        // The header and the footer are added before setAdapter, which older ListView versions
        // require; the header takes row 0 and the footer takes the last row.
        commentShowListView.addHeaderView(ugcInfoView);
        layoutFooter = LayoutInflater.from(context).inflate(R.layout.footer, null);
        loadMorePg = (ProgressBar) layoutFooter.findViewById(R.id.pg);
        loadMoreTv = (TextView) layoutFooter.findViewById(R.id.btMore);
        commentShowListView.addFooterView(layoutFooter);

        // 评论输入区域初始化
        emoijCommentImageView = (ImageView) findViewById(R.id.ugc_detail_comment_emoij_input);
        textCommentReasonNum = (TextView) findViewById(R.id.ugc_input_comment_reason_text_num);
        textCommentEditText = (EditText) findViewById(R.id.ugc_detail_comment_text_msg_edit);
        clearCommentImageView = (ImageView) findViewById(R.id.clear_comment_edit);

        atFriendImageView = (ImageView) findViewById(R.id.ugc_detail_at_friends);
        commentMsgSendTextView = (TextView) findViewById(R.id.ugc_detail_comment_msg_send);
        // These three views share onClick, which tells them apart by id.
        emoijCommentImageView.setOnClickListener(this);
        atFriendImageView.setOnClickListener(this);
        commentMsgSendTextView.setOnClickListener(this);

        // The first watcher hides the keyboard and the clear button once the box becomes empty,
        // for example after the clear button or a sent comment.
        textCommentEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    hideSoftInputView();
                    clearCommentImageView.setVisibility(View.GONE);
                } else {
                    clearCommentImageView.setVisibility(View.VISIBLE);
                }
            }
        });

        clearCommentImageView.setOnClickListener((new OnClickListener() {
            @Override
            public void onClick(View v) {
                textCommentEditText.setText("");
            }
        }));

        // The database may return null; the adapter needs a real list to hold on to.
        if (ugcCommentModels == null) {
            ugcCommentModels = new ArrayList<UGCCommentModel>();
        }

        adapter = new UGCDetailCommentAdapter(this, ugcCommentModels);
        commentShowListView.setAdapter(adapter);
        commentShowListView.setOnScrollListener(this);
        commentShowListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the header, so row 1 maps to comment 0. The footer maps to an index
                // equal to the list size, which onCommentItemSelection rejects.
                onCommentItemSelection(position - 1);
            }
        });
        commentShowListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideSoftInputView();
                }
                return false;
            }

        });

        // Draws the local copy at once; the server copy redraws it later from onResume.
        ugcDetailShow(ugcInfoModel);

        // Fewer than 6 comments hides the footer; onScrollStateChanged uses the same threshold of
        // 6 before it offers "load more".
        if (ugcCommentModels.size() < 6) {
            layoutFooter.setVisibility(View.GONE);
            loadMorePg.setVisibility(View.GONE);
            loadMoreTv.setVisibility(View.GONE);
        }

        // The second watcher shows how many of the 300 characters are left, counted on the trimmed
        // text; "  hi " leaves 298.
        textCommentEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                textCommentReasonNum
                        .setText(300 - textCommentEditText.getText().toString().trim().length() + "");
            }
        });

        if (isShowSoftKeyBoard) {
            // The delay gives the window time to lay out before the keyboard is toggled.
            mHandler.postDelayed(toggleSoftKeyBoardRunnable, 500);
        }

    }

    // Called only after all audio files exist locally, from ugcContentDownLoadFinish.
    public void initMediaPlayer() {
        initVoiceMediaPlayer();
        initBGMediaPlayer();
    }

    // Rebuilds the background player from the local copy of the background file; prepare() is
    // synchronous, so the file must already be on disk, and any failure is only printed, leaving
    // an unprepared player.
    public void initBGMediaPlayer() {
        if (ugcInfoModel.getBgContentModel() != null) {
            UGCContentModel ugcBgContentModel = ugcInfoModel.getBgContentModel();
            // Releasing the old instance first frees its native resources before the field is
            // replaced.
            if (bgMediaPlayer != null) {
                bgMediaPlayer.release();
            }
            bgMediaPlayer = new MediaPlayer();
            if (ugcBgContentModel != null) {
                try {
                    if (ugcBgContentModel.getUrl() != null) {
                        bgMediaPlayer.setDataSource(getVoiceName(ugcBgContentModel.getUrl()));
                        bgMediaPlayer.prepare();
                        // When the track ends the player is rebuilt, so the next play starts from
                        // the beginning; the play icon is reset only when no voice clip is still
                        // playing.
                        bgMediaPlayer.setOnCompletionListener(new OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                initBGMediaPlayer();
                                if (voicePlayer != null && voicePlayer.isPlaying()) {
                                } else {
                                    voicePlay = false;
                                    ugcPlayImageView.setImageResource(R.drawable.ugc_play);
                                }
                            }
                        });
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Prepares the first clip (order 0) from its local file; an empty path leaves the new player
    // idle, and the completion listener chains the remaining clips.
    public void initVoiceMediaPlayer() {
        if (ugcInfoModel != null && ugcInfoModel.getUgcContentModels() != null
                && ugcInfoModel.getUgcContentModels().size() != 0) {
            String voicePath = voicePlayPath(0);
            String voiceLocalPath = getVoiceName(voicePath);
            if (voicePlayer != null) {
                voicePlayer.release();
            }
            voicePlayer = new MediaPlayer();
            try {
                if (!TextUtils.isEmpty(voiceLocalPath)) {
                    voicePlayer.setDataSource(voiceLocalPath);
                    voicePlayer.prepare();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            voicePlayer.setOnCompletionListener(new OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        // Moves to the next clip. For 3 clips: after clip 0 order becomes 1 and
                        // clip 1 plays 350 ms later; after clip 2 order becomes 3, which is not
                        // below 3, so playback resets.
                        ++order;
                        if (ugcInfoModel.getUgcContentModels() != null
                                && order >= ugcInfoModel.getUgcContentModels().size()) {
                            // End of the sequence: stop, return to clip 0, rebuild the player so
                            // the next play starts over, and clear the marker animations.
                            voicePlayer.stop();
                            order = 0;
                            voicePlay = false;
                            initVoiceMediaPlayer();
                            for (int i = 0; i < ugcContentLayout.getChildCount(); i++) {
                                ugcContentLayout.getChildAt(i).clearAnimation();
                            }

                            // The play icon stays on "pause" while the background track is still
                            // playing.
                            if (bgMediaPlayer != null && bgMediaPlayer.isPlaying()) {

                            } else {
                                voicePlay = false;
                                ugcPlayImageView.setImageResource(R.drawable.ugc_play);
                            }
                        } else {
                            playDelay = 350;
                        	// The short delay puts a gap between clips before nextVoice loads the
                        	// next file.
                        	mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									nextVoice(order);
								}
							}, playDelay);
                            
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            voicePlayer.setOnPreparedListener(new OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                }
            });
        }
    }

    // Returns the URL of the content model at position order: both loops break on their first
    // pass, so each reads a single element. When that URL is empty and order is above 0, it falls
    // back to model 0's URL; for example order 2 with an empty URL gives model 0's URL.
    public String voicePlayPath(int order) {
        String voicePath = null;
        if (ugcInfoModel != null && ugcInfoModel.getUgcContentModels() != null
                && ugcInfoModel.getUgcContentModels().size() != 0) {
            scrollView.getScrollX();
            List<UGCContentModel> ugcContentModels = ugcInfoModel.getUgcContentModels();

            for (int i = order; i < ugcContentModels.size(); i++) {
                UGCContentModel model = ugcContentModels.get(i);
                voicePath = model.getUrl();
                break;
            }
            if (TextUtils.isEmpty(voicePath)) {
                for (int i = 0; i < order; i++) {
                    UGCContentModel model = ugcContentModels.get(i);
                    voicePath = model.getUrl();
                    break;
                }
            }
        }
        return voicePath;
    }

    // Reloads voicePlayer with the local file of clip order. The stop, reset, setDataSource and
    // prepare steps must run in this order for a MediaPlayer to accept a new source, and the scale
    // animation then moves to that clip's marker.
    public void nextVoice(int order) {
        String nextPath = getVoiceName(voicePlayPath(order));
        try {
            voicePlayer.stop();
            voicePlayer.reset();
            voicePlayer.setDataSource(nextPath);
            voicePlayer.prepare();
            voicePlayer.start();
            for (int i = 0; i < ugcContentLayout.getChildCount(); i++) {
                ugcContentLayout.getChildAt(i).clearAnimation();
            }
            // Child 0 is the image, so clip order is shown by child order + 1.
            setAnimation(ugcContentLayout.getChildAt(order + 1));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Inflates the list header that holds the author bar, the horizontally scrolling image area,
    // the action bar and the liker avatars, and wires its clicks. Play controls stay hidden and
    // the spinner stays visible until the audio downloads finish.
    public void initUGCDetailView() {
        // 初始化顶部视图
        ugcInfoView = LayoutInflater.from(context).inflate(R.layout.ugc_detail_top, null);
        publisherAvatar = (RoundedImageView) ugcInfoView.findViewById(R.id.ugc_detail_avatar_riv);
        publisherUserName = (TextView) ugcInfoView.findViewById(R.id.ugc_detail_name_tv);
        ugcTime = (TextView) ugcInfoView.findViewById(R.id.ugc_detail_time_tv);
        locationIv = (ImageView) ugcInfoView.findViewById(R.id.ugc_detail_location_iv);
        ugcLocation = (TextView) ugcInfoView.findViewById(R.id.ugc_detail_location_tv);
        publisherRelationship = (ImageView) ugcInfoView.findViewById(R.id.ugc_detail_add_focus);
        publisherRelationship.setOnClickListener(UGCDetailActivity.this);
        publisherUserName.setOnClickListener(UGCDetailActivity.this);

        // 内容主体
        scrollView = (CustomHorizontalScrollView) ugcInfoView.findViewById(R.id.scroll_view);
        ugcContentLayout = (RelativeLayout) ugcInfoView.findViewById(R.id.ugc_detain_content_layout);
        ugcLockImageView = (ImageView) ugcInfoView.findViewById(R.id.ugc_detail_lock);
        ugcPlayImageView = (ImageView) ugcInfoView.findViewById(R.id.ugc_play);
        ugcBgPlayImageView = (ImageView) ugcInfoView.findViewById(R.id.ugc_bg_voice_play);
        ugcTitleTextView = (TextView) ugcInfoView.findViewById(R.id.ugc_detail_title);
        ugcTagLayout = (RelativeLayout) ugcInfoView.findViewById(R.id.ugc_detail_tags_rl);
        ugcTagTextView = (TextView) ugcInfoView.findViewById(R.id.ugc_detail_tag_tv);
        // 操作
        ugcLikeOptionLayout = (LinearLayout) ugcInfoView.findViewById(R.id.ugc_detail_like_option);
        ugcCommentOptionLayout = (LinearLayout) ugcInfoView.findViewById(R.id.ugc_detail_comment_option);
        ugcChatOptionLayout = (LinearLayout) ugcInfoView.findViewById(R.id.ugc_detail_chat_option);
        ugcShareOptionLayout = (LinearLayout) ugcInfoView.findViewById(R.id.ugc_detail_share_option);
        ugcMoreOptionLayout = (RelativeLayout) ugcInfoView.findViewById(R.id.ugc_detail_more_option);
        // 点赞信息
        loadProgressBar = (ProgressBar) ugcInfoView.findViewById(R.id.load_progress_bar);
        ugcLikeAvatarLayout = (RelativeLayout) ugcInfoView.findViewById(R.id.ugc_detail_like_avatars_layout);
        ugcLikeNumTextView = (TextView) ugcInfoView.findViewById(R.id.ugc_detail_like_avatar_num);
        ugcLikeAvatarsLayout = (LinearLayout) ugcInfoView.findViewById(R.id.ugc_detail_like_avatar_group);
        // The spinner stays up until ugcContentDownLoadFinish hides it.
        loadProgressBar.setVisibility(View.VISIBLE);
        ugcPlayImageView.setVisibility(View.GONE);
        ugcBgPlayImageView.setVisibility(View.GONE);
        // OnClick
        ugcPlayImageView.setOnClickListener(UGCDetailActivity.this);
        ugcBgPlayImageView.setOnClickListener(this);
        ugcLikeOptionLayout.setOnClickListener(this);
        ugcCommentOptionLayout.setOnClickListener(this);
        ugcChatOptionLayout.setOnClickListener(this);
        ugcShareOptionLayout.setOnClickListener(this);
        ugcMoreOptionLayout.setOnClickListener(this);
        ugcLikeNumTextView.setOnClickListener(this);
        publisherAvatar.setOnClickListener(this);
        // Horizontal swipes past the image edge call onNext and onPrev through these callbacks.
        scrollView.setOnNextPager(this);
        scrollView.setOnPrevPager(this);
        scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideSoftInputView();
                }
                return false;
            }

        });
    }

    // Fills the header from a model. initView calls it with the local copy and getUgcDetailDS
    // calls it again with the server copy; missing name or avatar fields leave the old values in
    // place.
    public void ugcDetailShow(UGCInfoModel model) {
        if (model != null) {
            if (!TextUtils.isEmpty(model.getAvatar())) {
                mImageLoader.displayImage(model.getAvatar(), publisherAvatar, avatarDefault);
            }

            if (!TextUtils.isEmpty(model.getUsername())) {
                publisherUserName.setText(model.getUsername());
            }

            if (model.getTime() > 0) {
                long time = model.getTime();
                long curTime = System.currentTimeMillis();
                // A time later than the device clock is shown as "30分钟前" rather than a negative
                // gap.
                if (time - curTime > 0) {
                    ugcTime.setText("30分钟前");
                } else {
                    // 0 minutes shows "刚刚" and 1 to 59 shows "N分钟前", so 45 minutes ago reads
                    // "45分钟前"; older posts use TimeUtils.getHomeTime.
                    int gap = TimeUtils.calMinutes(time, curTime);
                    if (gap == 0) {
                        ugcTime.setText("刚刚");
                    } else if (gap < 60) {
                        ugcTime.setText(gap + "分钟前");
                    } else {
                        ugcTime.setText(TimeUtils.getHomeTime(time));
                    }
                }
            }

            if (!TextUtils.isEmpty(model.getLocation())) {
                ugcLocation.setText(model.getLocation());
            } else {
                // Without an explicit location, city and area are joined with no separator; if
                // both are empty, the pin icon and the text are hidden.
                if (TextUtils.isEmpty(model.getCity()) && TextUtils.isEmpty(model.getArea())) {
                    locationIv.setVisibility(View.INVISIBLE);
                    ugcLocation.setVisibility(View.INVISIBLE);
                } else {
                    String locationStr = "";
                    if (!TextUtils.isEmpty(model.getCity())) {
                        locationStr = model.getCity();
                    }

                    if (!TextUtils.isEmpty(model.getArea())) {
                        locationStr += model.getArea();
                    }

                    ugcLocation.setText(locationStr);
                }
            }

            /**
             * 本人不显示关注按钮; relation=0 : 没关注; relation >= 1 : 已关注;
             */
            if (model.getUid() == PreferencesUtils.getLastLoginUid(context)) {
                publisherRelationship.setVisibility(View.INVISIBLE);
            } else {
                // Follow button for other authors: a relation of 1 or more shows the followed
                // icon.
                publisherRelationship.setVisibility(View.VISIBLE);
                int relation = model.getIsFollowing();
                if (relation >= 1) {
                    publisherRelationship.setImageResource(R.drawable.add_focused);
                } else {
                    publisherRelationship.setImageResource(R.drawable.add_focus);
                }
            }

            if (model.getPrivacy() == 0) {
                ugcLockImageView.setVisibility(View.GONE);
            } else {
                ugcLockImageView.setVisibility(View.VISIBLE);
            }

            // The background button stays hidden until ugcContentDownLoadFinish knows whether a
            // track exists.
            ugcBgPlayImageView.setVisibility(View.GONE);

            // 内容区域
            try{
                // Loads from the field ugcInfoModel, which both callers pass as model. Type 1
                // makes the image callback post LOAD_UGC_IMG_FINISH instead of scheduling a
                // refresh.
                loadUgcImage(ugcInfoModel.getImgurl(),1);
            }catch(Exception e){
                e.printStackTrace();
                ToastUtils.showShort(context, "访问内容异常，请重试");
                setResult(1);
                finish();
                overridePendingTransition(R.anim.slide_right_out, R.anim.slide_left_in);
            }

            if (!TextUtils.isEmpty(model.getTitle())) {
                ugcTitleTextView.setText(model.getTitle());
                ugcTitleTextView.setVisibility(View.VISIBLE);
            } else {
                ugcTitleTextView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(model.getTags())) {
                Gson gson = new Gson();
                // Tags are stored as a JSON string array. They are joined with four spaces and
                // trimmed, so ["a","b"] shows "a    b"; an array of blank strings hides the tag
                // row.
                String[] tags = gson.fromJson(model.getTags(), String[].class);
                if (tags != null) {
                	String tagsRes = "";
                	for (String string : tags) {
                		tagsRes += string + "    ";
						
					}
                	if(TextUtils.isEmpty(tagsRes.trim())){
                		ugcTagTextView.setVisibility(View.GONE);
                        ugcTagLayout.setVisibility(View.GONE);
                	}else{
                		ugcTagLayout.setVisibility(View.VISIBLE);
                        ugcTagTextView.setVisibility(View.VISIBLE);
                        ugcTagTextView.setText(tagsRes.trim());
                	}
                } else {
                    ugcTagTextView.setVisibility(View.GONE);
                }
            } else {
                ugcTagTextView.setVisibility(View.GONE);
            }

            // 操作区域
            if (model.getIsLiking() >= 1) {
                ((ImageView) (ugcLikeOptionLayout.getChildAt(0))).setImageResource(R.drawable.liked);
            } else {
                ((ImageView) (ugcLikeOptionLayout.getChildAt(0))).setImageResource(R.drawable.unliked);
            }

            // Like label and "N人赞过" follow the same thresholds as the other counters: 0 hides the
            // avatar row and 99 or more shows "99+".
            long likeCount = model.getLikecount();
            // 喜欢数
            if (likeCount > 0 && likeCount < 99) {
                ((TextView) (ugcLikeOptionLayout.getChildAt(1))).setText("赞  " + likeCount);
                ugcLikeAvatarLayout.setVisibility(View.VISIBLE);
                ugcLikeNumTextView.setText(likeCount + "人赞过");
            } else if (likeCount == 0) {
                ((TextView) (ugcLikeOptionLayout.getChildAt(1))).setText("赞");
                ugcLikeAvatarLayout.setVisibility(View.GONE);
            } else {
                ((TextView) (ugcLikeOptionLayout.getChildAt(1))).setText("赞 99+");
                ugcLikeAvatarLayout.setVisibility(View.VISIBLE);
                ugcLikeNumTextView.setText("99+人赞过");
            }

            // 评论数
            long commentCount = model.getCommentcount();
            if (commentCount > 0 && commentCount < 99) {
                ((TextView) (ugcCommentOptionLayout.getChildAt(1))).setText("评论  " + commentCount);
            } else if (commentCount == 0) {
                ((TextView) (ugcCommentOptionLayout.getChildAt(1))).setText("评论");
            } else {
                ((TextView) (ugcCommentOptionLayout.getChildAt(1))).setText("评论 99+");
            }

            // 分享数
            long shareCount = model.getSharecount();
            if (shareCount > 0 && shareCount < 99) {
                ((TextView) (ugcShareOptionLayout.getChildAt(1))).setText("分享  " + shareCount);
            } else if (shareCount == 0) {
                ((TextView) (ugcShareOptionLayout.getChildAt(1))).setText("分享");
            } else {
                ((TextView) (ugcShareOptionLayout.getChildAt(1))).setText("分享 99+");
            }

            // Compares the author id fixed in initData; the chat button is hidden on the user's
            // own posts.
            if (this.uid == PreferencesUtils.getLastLoginUid(context)) {
                ugcChatOptionLayout.setVisibility(View.GONE);
            } else {
                ugcChatOptionLayout.setVisibility(View.VISIBLE);
            }

            // 点赞头像区域
            List<UserInfoModel> ugcLikeUserInfoModels = model.getLikeUserInfoModels();

            // With 10 or more likers only the first 9 avatars are drawn, with a wider right margin
            // (14 against 11). Each avatar opens that liker's profile.
            if (ugcLikeUserInfoModels == null) {
                ugcLikeAvatarLayout.setVisibility(View.GONE);
            } else {

                if (ugcLikeUserInfoModels.size() == 0) {
                    ugcLikeAvatarLayout.setVisibility(View.GONE);
                } else {
                    ugcLikeAvatarLayout.setVisibility(View.VISIBLE);
                }

                // Cleared first because this method runs again after each detail refresh.
                ugcLikeAvatarsLayout.removeAllViews();
                if (ugcLikeUserInfoModels.size() < 10) {
                    for (int i = 0; i < ugcLikeUserInfoModels.size(); i++) {
                        RoundedImageView avatarImageView = new RoundedImageView(context);
                        int avatarSize = (int) res.getDimension(R.dimen.ugc_detail_likes_avatar_width);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);
                        layoutParams.rightMargin = 11;
                        avatarImageView.setLayoutParams(layoutParams);
                        avatarImageView.setScaleType(ScaleType.CENTER_CROP);
                        avatarImageView.setCornerRadius(9.0f);
                        mImageLoader.displayImage(ugcLikeUserInfoModels.get(i).getAvatar(), avatarImageView,
                                avatarDefault);
                        ugcLikeAvatarsLayout.addView(avatarImageView);
                        // Copied into finals so each click listener keeps its own liker.
                        final long uid = ugcLikeUserInfoModels.get(i).getUid();
                        final String name = ugcLikeUserInfoModels.get(i).getUsername();
                        avatarImageView.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                skipPersonInfoActivity(uid, name);
                            }
                        });
                    }
                } else {
                    for (int i = 0; i < 9; i++) {
                        RoundedImageView avatarImageView = new RoundedImageView(context);
                        int avatarSize = (int) res.getDimension(R.dimen.ugc_detail_likes_avatar_width);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);
                        layoutParams.rightMargin = 14;
                        avatarImageView.setLayoutParams(layoutParams);
                        avatarImageView.setScaleType(ScaleType.CENTER_CROP);
                        avatarImageView.setCornerRadius(9.0f);
                        mImageLoader.displayImage(ugcLikeUserInfoModels.get(i).getAvatar(), avatarImageView,
                                avatarDefault);
                        ugcLikeAvatarsLayout.addView(avatarImageView);

                        final long uid = ugcLikeUserInfoModels.get(i).getUid();
                        final String name = ugcLikeUserInfoModels.get(i).getUsername();
                        avatarImageView.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                skipPersonInfoActivity(uid, name);

                            }
                        });
                    }
                }

            }
        }
    }

    // Drops every marker except child 0 (the image), then adds one marker per content model of
    // type 3, in list order, over the image.
    public void getugcVoicePosition(UGCInfoModel model) {
        /**
         * 在图片上添加语音位置标记
         */
        if (model != null && model.getUgcContentModels() != null && model.getUgcContentModels().size() != 0) {
            List<UGCContentModel> ugcContentModels = model.getUgcContentModels();
            int ugcRecordSize = ugcContentLayout.getChildCount();
            if (ugcRecordSize > 1) {
                ugcContentLayout.removeViews(1, ugcRecordSize - 1);
            }

            for (int i = 0; i < ugcContentModels.size(); i++) {
                UGCContentModel ugcContentModel = ugcContentModels.get(i);
                if (ugcContentModel.getType() == 3) {
					
					// The marker position scales the model's stored point against the image's
					// measured size.
					float positionX = ugcContentLayout.getChildAt(0).getMeasuredWidth()
					        * (ugcContentModel.getPointx() / 100) * 0.01F;
					float positionY = ugcContentLayout.getChildAt(0).getMeasuredHeight()
					        * (ugcContentModel.getPointy() / 100) * 0.01F;
					
					ImageView imageView = new ImageView(context);
	                int voiceSize = (int) res.getDimension(R.dimen.ugc_detail_voice_size);
	                RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(voiceSize, voiceSize);
	                int imageShowWidth = ugcContentLayout.getMeasuredWidth();
	                int imageShowHeight = ugcContentLayout.getMeasuredHeight();

	                // Keeps the marker inside the layout. With a width of 1080, a marker size of
	                // 60 and positionX 1050, 1050 is not below 1020, so the left margin becomes
	                // 1080 - 60 - 10 = 1010.
	                if ((imageShowWidth - voiceSize) > positionX) {
	                    lParams.leftMargin = (int) positionX;
	                } else {
	                    lParams.leftMargin = imageShowWidth - voiceSize - 10;
	                }

	                if ((imageShowHeight - voiceSize) > positionY) {
	                    lParams.topMargin = (int) positionY;
	                } else {
	                    lParams.topMargin = imageShowHeight - voiceSize - 10;
	                }

	                imageView.setImageResource(R.drawable.ugc_voice_position);
	                imageView.setLayoutParams(lParams);
	                ugcContentLayout.addView(imageView);
                }

            }
        }

    }

    // Releases both players and sets them to null so later calls see no player. The first two
    // blocks handle playing players and the last two catch paused or idle ones; because a released
    // player is set to null, none is released twice.
    public void stopPlay() {
        if (voicePlayer != null && voicePlayer.isPlaying()) {
            voicePlayer.stop();
            voicePlayer.reset();
            voicePlayer.release();
            voicePlayer = null;
            voicePlay = false;
        }
        if (bgMediaPlayer != null && bgMediaPlayer.isPlaying()) {
            bgMediaPlayer.stop();
            bgMediaPlayer.reset();
            bgMediaPlayer.release();
            bgMediaPlayer = null;
            bgPlay = false;
        }
        if (voicePlayer != null) {
            voicePlayer.stop();
            voicePlayer.reset();
            voicePlayer.release();
            voicePlayer = null;
            voicePlay = false;
        }
        if (bgMediaPlayer != null) {
            bgMediaPlayer.stop();
            bgMediaPlayer.reset();
            bgMediaPlayer.release();
            bgMediaPlayer = null;
            bgPlay = false;
        }

        // Clears any marker animation left running.
        for (int i = 0; i < ugcContentLayout.getChildCount(); i++) {
            ugcContentLayout.getChildAt(i).clearAnimation();
        }
    }

    // Unlike stopPlay, this keeps both players, so the next play resumes where playback stopped.
    public void pausePlay() {
        voicePlay = false;
        ugcPlayImageView.setImageResource(R.drawable.ugc_play);
        for (int i = 0; i < ugcContentLayout.getChildCount(); i++) {
            ugcContentLayout.getChildAt(i).clearAnimation();
        }
        if (voicePlayer != null && voicePlayer.isPlaying()) {
            voicePlayer.pause();
        }
        if (bgMediaPlayer != null && bgMediaPlayer.isPlaying()) {
            bgMediaPlayer.pause();
        }
    }
    
    
    // Replaces the content area with a single image view sized to screenWidth by the dimen height;
    // its voice markers are added later by getugcVoicePosition. Synchronized so two loads do not
    // interleave their view changes.
    public synchronized void loadUgcImage(String url, final int type) {
        ugcContentLayout.removeAllViews();
        final ImageView ugcImageView = new ImageView(context);
        ugcImageView.setScaleType(ScaleType.CENTER_CROP);
        ugcContentLayout.addView(ugcImageView);
        // The layout params exist only after addView, which is why the view is added before it is
        // sized.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ugcImageView.getLayoutParams();
        params.width = screenWidth;
        params.height = (int) (res.getDimension(R.dimen.ugc_detail_image_height));
        ugcImageView.setLayoutParams(params);
        try {
            mImageLoader.displayImage(url, ugcImageView, ugcDefault, new ImageLoadingListener() {
                
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }
                
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    Log.v(TAG, failReason.getType() + "  ");
                }
                
                @Override
                public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                    try {
                        // Drops the old share thumbnail before the new one replaces it.
                        if (thumbBmp != null) {
                            thumbBmp = null;
                            System.gc();
                        }

                        int width = loadedImage.getWidth();
                        int height = loadedImage.getHeight();
                        // An image relatively wider than the default box is fitted to the box
                        // height. With a 720x540 box and a 1600x900 image, 540*1600 = 864000 is
                        // above 720*900 = 648000, so the width becomes 540*1600/900 = 960; on a
                        // 720-pixel screen the scroll to (960 - 720) / 2 = 120 centers it.
                        if (defaultHeight * width > defaultWidth * height) {// 按高度缩放
                            final int scaleWidth = defaultHeight * width / height;
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(scaleWidth, defaultHeight);
                            ugcImageView.setLayoutParams(params);
                            ugcImageView.setImageBitmap(loadedImage);
                            // Posted so the scroll runs after the new layout params are applied.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo((scaleWidth - screenWidth) / 2, 0);
                                }
                            });
                        } else {
                            int i = defaultWidth * height / width;
                            // A taller image keeps the default box, and CENTER_CROP trims it.
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(defaultWidth, defaultHeight);
                            ugcImageView.setLayoutParams(params);
                            ugcImageView.setImageBitmap(loadedImage);
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo((defaultWidth - screenWidth) / 2, 0);
                                }
                            });
                        }
                        // Type 0 comes from a swipe. Removing the callback before re-posting means
                        // that with several quick swipes only the last one, after 1 s of rest,
                        // fetches details and comments.
                        if (type == 0) {
                            if (requestHandlerRunnable != null) {
                                mHandler2.removeCallbacks(requestHandlerRunnable);
                                mHandler2.postDelayed(requestHandlerRunnable, 1000);
                            }
                        } else {
                            mHandler.sendEmptyMessage(LOAD_UGC_IMG_FINISH);
                        }
                        // Kept as the thumbnail offered when the user shares.
                        thumbBmp = loadedImage;
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showShort(context, "图片内容访问失败");
                        setResult(1);
                        finish();
                    }
                }
                
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort(context, "图片内容访问失败");
            setResult(1);
            finish();
        }
        
    }
    
    // Debounced refresh for the post at index: fetches its details silently (type 1) and its
    // newest comments; the bounds check skips an index that has run off the list.
    private Runnable requestHandlerRunnable = new Runnable() {
        public void run() {
            if (index >= 0 && index <= ugcInfoModels.size() - 1) {
                long newugcid = ugcInfoModels.get(index).getUgcid();
                getUgcDetailDS(newugcid, 1);
                getUgcCommentDS(newugcid, 0, 1);
            }
        }
    };

    /**
     * 获取ugc详情
     */
    public void getUgcDetailDS(final long ugcid, final int type) {
        // Offline: a swipe refresh (type 1) reloads the post from the database, while a resume
        // (type 0) keeps the current model; either way code 0 is posted, which starts the
        // voice-file check.
        if (!HttpUtils.isNetworkAvailable(context)) {
            if (type == 1) {
                UGCInfoModel newUgcInfoModel = ugcDataBiz.getUGCDetailDB(ugcid);
                if (newUgcInfoModel != null) {
                    ugcInfoModel = newUgcInfoModel;
                    mHandler.obtainMessage(GET_UGC_DETAIL_FINISH, 0).sendToTarget();
                }
            } else {
                mHandler.obtainMessage(GET_UGC_DETAIL_FINISH, 0).sendToTarget();
            }
        } else {
            try {
                String token = PreferencesUtils.getToken(context);
                AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
                RequestParams params = new RequestParams();
                params.put("token", token);
                params.put("ugcid", ugcid);
                // Online path: sends the token and post id; the response decides whether the post
                // is shown, hidden or refreshed.
                client.post("https://api.service.example/api/ugcs_detail.do", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (statusCode == 200) {
                            try {
                                UGCDetailEntity entity = ugcDataBiz.getUGCDetailDS(new String(responseBody));
                                if (entity.getCode() == 0) {
                                    if (entity.getUgcInfoModel() != null) {
                                        // The server copy replaces the local one and the id field
                                        // follows it, so the voice file names use the server's id.
                                        ugcInfoModel = entity.getUgcInfoModel();
                                        UGCDetailActivity.this.ugcid = ugcInfoModel.getUgcid();
                                        // Someone else's private post is never drawn; ugcDisapper
                                        // opens the "gone" screen instead.
                                        if ((ugcInfoModel.getPrivacy() == 1)
                                                && (ugcInfoModel.getUid() != PreferencesUtils.getLastLoginUid(context))) {
                                            ugcDisapper();
                                        } else {
                                        	ugcDetailShow(ugcInfoModel);
                                        	// Comments reload from the top after each detail
                                        	// success.
                                        	getUgcCommentDS(ugcInfoModel.getUgcid(), 0, 1);
                                            mHandler.obtainMessage(GET_UGC_DETAIL_FINISH, entity.getCode())
                                                    .sendToTarget();
                                        }
                                    } else {
                                        // A success code without a post is treated like a removed
                                        // post.
                                        ugcDisapper();
                                    }

                                } else {
                                    // A non-zero code is forwarded as obj; the handler acts only
                                    // on 0.
                                    mHandler.obtainMessage(GET_UGC_DETAIL_FINISH, entity.getCode()).sendToTarget();
                                }
                            } catch (BusinessException e) {
                                e.printStackTrace();
                                mHandler.sendEmptyMessage(1004);
                            }catch (ReLoginException e) {
                                // Only the first relogin error of this screen starts the relogin
                                // path.
                                if (!isDestroyed() && flag == 0) {
                                    flag = 1;
                                    mHandler.obtainMessage(1000).sendToTarget();
                                }
                                e.printStackTrace();
                            }
                        } else {
                            mHandler.sendEmptyMessage(GET_UGC_DETAIL_FINISH);
                        }
                    }
                    
                    @Override
                    public void onFailure(int arg0, Header[] headers, byte[] arg2, Throwable arg3) {
                        // The empty message closes the dialog; a swipe refresh then falls back to
                        // the database copy, whose code-0 message starts the voice check.
                        mHandler.sendEmptyMessage(GET_UGC_DETAIL_FINISH);
                        if (type == 1) {
                            UGCInfoModel newUgcInfoModel = ugcDataBiz.getUGCDetailDB(ugcid);
                            if (newUgcInfoModel != null) {
                                ugcInfoModel = newUgcInfoModel;
                                mHandler.obtainMessage(GET_UGC_DETAIL_FINISH, 0).sendToTarget();
                            }
                        }
                    }
                });
                
                // Only resume requests (type 0) show the dialog, so swipe refreshes run without
                // blocking the screen.
                if ((mDealDialog != null) && (!mDealDialog.isShowing()) && (type == 0)) {
                    mDealDialog.show();
                }
            } catch (ReLoginException e) {
                e.printStackTrace();
                if (!isDestroyed() && flag == 0) {
                    flag = 1;
                    mHandler.obtainMessage(1000).sendToTarget();
                }
                if ((mDealDialog != null) && (mDealDialog.isShowing())) {
                    mDealDialog.dismiss();
                }
            }
        }

    }

    // Shows or hides the "load more" footer and keeps isDivider in step with it, so a visible
    // footer also blocks a second load.
    public void footVisibleControl(boolean isVisible) {
        if (isVisible == false) {
            layoutFooter.setVisibility(View.GONE);
            loadMorePg.setVisibility(View.GONE);
            loadMoreTv.setVisibility(View.GONE);
            isDivider = false;
        } else {
            isDivider = true;
            loadMoreTv.setText("加载更多");
            layoutFooter.setVisibility(View.VISIBLE);
            loadMorePg.setVisibility(View.VISIBLE);
            loadMoreTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取评论列表。type 1:刷新当前ugc评论; 2:评论加载更多;
     * commentid为0时不带分页参数
     * 
     */
    public synchronized void getUgcCommentDS(final long ugcid, final long commentid, final int type) {
        // Offline: type 2 appends the next ten database rows older than commentid; every other
        // type replaces the list when the database returns anything. The footer is hidden in both
        // cases.
        if (!HttpUtils.isNetworkAvailable(context)) {
            if (type == 2) {
                isDivider = false;
                footVisibleControl(false);
                List<UGCCommentModel> moreCommentModels = ugcDataBiz.getUgcCommentListDB(ugcid, commentid, 10);
                if (moreCommentModels != null && moreCommentModels.size() > 0) {
                    ugcCommentModels.addAll(moreCommentModels);
                    adapter.notifyDataSetChanged();
                }
            } else {
                List<UGCCommentModel> moreCommentModels = ugcDataBiz.getUgcCommentListDB(ugcid, commentid, 10);
                if (moreCommentModels != null && moreCommentModels.size() > 0) {
                    ugcCommentModels.clear();
                    ugcCommentModels.addAll(moreCommentModels);
                    adapter.notifyDataSetChanged();
                }
            }
            footVisibleControl(false);
            // The model holds the same list object the adapter shows.
            ugcInfoModel.setUgcCommentModels(ugcCommentModels);

        } else {
            try {
                String token = PreferencesUtils.getToken(context);
                AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
                RequestParams params = new RequestParams();
                params.put("token", token);
                params.put("ugcid", ugcid);
                // Type 1 sends minid = commentid + 1 and type 2 sends maxid = commentid - 1, each
                // only when commentid is not 0; for a last comment id of 500, "load more" asks for
                // maxid 499.
                if (type == 1) {
                    if (commentid != 0) {
                        params.put("minid", commentid + 1);
                    }
                } else if (type == 2) {
                    if (commentid != 0) {
                        params.put("maxid", commentid - 1);
                    }
                }
                // Pages are 10 comments, matching the database reads.
                params.put("limit", 10);
                client.post("https://api.service.example/api/ugc_commentlist.do", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (statusCode == 200) {
                            try {
                                UGCCommentEntity entity = ugcDataBiz.getUGCCommentListDS(new String(responseBody),
                                        ugcid);
                                if (entity.getCode() == 0) {
                                    // A refresh rebuilds the list from the first ten database rows
                                    // rather than from the parsed page.
                                    if (type == 1) {
                                        ugcCommentModels.clear();
                                        List<UGCCommentModel> newCommentModels = ugcDataBiz.getUgcCommentListDB(ugcid,
                                                10);
                                        ugcCommentModels.addAll(newCommentModels);
                                        adapter.notifyDataSetChanged();
                                    } else if (type == 2) {
                                        // An empty page turns the footer into "没有更多了" and releases
                                        // the load lock; in both cases the footer is hidden 700 ms
                                        // later.
                                        List<UGCCommentModel> moreCommentModels = entity.getUgcCommentModels();
                                        if (moreCommentModels != null && moreCommentModels.size() > 0) {
                                            ugcCommentModels.addAll(moreCommentModels);
                                            adapter.notifyDataSetChanged();

                                        } else {
                                            isDivider = false;
                                            loadMoreTv.setText("没有更多了");
                                        }

                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                footVisibleControl(false);
                                            }
                                        }, 700);
                                    }

                                    // 设置评论列表
                                    ugcInfoModel.setUgcCommentModels(ugcCommentModels);
                                }
                            } catch (BusinessException e1) {
                                mHandler.obtainMessage(1004).sendToTarget();
                            } catch (ReLoginException e1) {
                                if (!isDestroyed() && flag == 0) {
                                    flag = 1;
                                    mHandler.obtainMessage(1000).sendToTarget();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // On failure the same database fallback as the offline path is used; a
                        // refresh leaves the list as it was when the database has nothing.
                        if (type == 2) {
                            footVisibleControl(false);
                            isDivider = false;
                            List<UGCCommentModel> moreCommentModels = ugcDataBiz.getUgcCommentListDB(ugcid, commentid,
                                    10);
                            if (moreCommentModels != null && moreCommentModels.size() > 0) {
                                ugcCommentModels.addAll(moreCommentModels);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            List<UGCCommentModel> moreCommentModels = ugcDataBiz.getUgcCommentListDB(ugcid, commentid,
                                    10);
                            if (moreCommentModels != null && moreCommentModels.size() > 0) {
                                ugcCommentModels.clear();
                                ugcCommentModels.addAll(moreCommentModels);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            } catch (ReLoginException e) {
                e.printStackTrace();
                if (!isDestroyed() && flag == 0) {
                    flag = 1;
                    mHandler.obtainMessage(1000).sendToTarget();
                }
            }

        }

    }

    /**
     * 提交评论
     */
    public void commitUGCCommentDS(final long ugcid, final String content) {
        // New top-level comment. The empty COMMIT message first closes the dialog, and the
        // follow-up message with code 0 updates the counter.
        if (!HttpUtils.isNetworkAvailable(context)) {
            ToastUtils.showShort(context, getResources().getString(R.string.network_invalid));
        } else {
            try {
                String token = PreferencesUtils.getToken(context);
                AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
                RequestParams params = new RequestParams();
                params.put("token", token);
                params.put("ugcid", ugcid);
                params.put("comment", content);

                client.post("https://api.service.example/api/user_comment.do", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        mHandler.sendEmptyMessage(COMMIT_UGC_COMMENT_FINISH);
                        if (statusCode == 200) {
                            try {
                                CommitCommentEntity entity = ugcDataBiz.commitUGCCommentDS(new String(responseBody));
                                if (entity.getCode() == 0) {
                                    // The local record takes its id and time from the server and
                                    // its author fields from the logged-in user, so it can be
                                    // shown and saved before any reload.
                                    UGCCommentModel model = new UGCCommentModel();
                                    model.setUgcid(ugcid);
                                    model.setCId(entity.getCid());
                                    model.setComment(content);
                                    model.setTime(entity.getTime());
                                    model.setUid(userInfoModel.getUid());
                                    model.setAvatar(userInfoModel.getAvatar());
                                    model.setUsername(userInfoModel.getUsername());

                                    ugcDataBiz.save(model);
                                    // Prepends the new comment in place: [c2, c1] becomes [new,
                                    // c2, c1] while the adapter keeps the same list object.
                                    List<UGCCommentModel> newUgcCommentModels = new ArrayList<UGCCommentModel>();
                                    newUgcCommentModels.add(model);
                                    newUgcCommentModels.addAll(ugcCommentModels);
                                    ugcCommentModels.clear();
                                    ugcCommentModels.addAll(newUgcCommentModels);
                                    newUgcCommentModels.clear();
                                    adapter.notifyDataSetChanged();
                                    mHandler.obtainMessage(COMMIT_UGC_COMMENT_FINISH, 0).sendToTarget();
                                }else{
                                    ToastUtils.showShort(UGCDetailActivity.this.context, "评论提交失败");
                                }
                            } catch (BusinessException e) {
                                e.printStackTrace();
                                mHandler.obtainMessage(1004).sendToTarget();
                            }catch (ReLoginException e) {
                                e.printStackTrace();
                                if (!isDestroyed() && flag == 0) {
                                    flag = 1;
                                    mHandler.obtainMessage(1000).sendToTarget();
                                }
                            }
                        }
                    }
                    
                    @Override
                    public void onFailure(int arg0, Header[] headers, byte[] arg2, Throwable arg3) {
                        ToastUtils.showShort(UGCDetailActivity.this.context, "评论提交失败");
                        mHandler.sendEmptyMessage(COMMIT_UGC_COMMENT_FINISH);
                    }
                });
                // Shown after the request is queued; the response arrives later and the handler
                // closes it.
                mDealDialog.show();
            } catch (ReLoginException e) {
                e.printStackTrace();
                if (!isDestroyed() && flag == 0) {
                    flag = 1;
                    mHandler.obtainMessage(1000).sendToTarget();
                }
            }

        }

    }

    /**
     * 回复评论
     */
    public void replyUGCCommentDS(final long ugcid, final String content, final long touid, final String tousername) {
        // Reply: same endpoint as a new comment plus the target's uid; the local record also
        // stores the target's id and name.
        if (!HttpUtils.isNetworkAvailable(context)) {
            ToastUtils.showShort(context, getResources().getString(R.string.network_invalid));
        } else {
            try {
                String token = PreferencesUtils.getToken(context);
                AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
                RequestParams params = new RequestParams();
                params.put("token", token);
                params.put("ugcid", ugcid);
                params.put("comment", content);
                params.put("uid", touid);

                client.post("https://api.service.example/api/user_comment.do", params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        mHandler.sendEmptyMessage(COMMIT_UGC_COMMENT_FINISH);
                        if (statusCode == 200) {
                            try {
                                CommitCommentEntity entity = ugcDataBiz.commitUGCCommentDS(new String(responseBody));
                                if (entity.getCode() == 0) {
                                    UGCCommentModel model = new UGCCommentModel();
                                    model.setUgcid(ugcid);
                                    model.setCId(entity.getCid());
                                    model.setComment(content);
                                    model.setTime(entity.getTime());
                                    model.setUid(userInfoModel.getUid());
                                    model.setAvatar(userInfoModel.getAvatar());
                                    model.setUsername(userInfoModel.getUsername());
                                    model.setTouid(touid);
                                    model.setTousername(tousername);

                                    ugcDataBiz.save(model);
                                    List<UGCCommentModel> newUgcCommentModels = new ArrayList<UGCCommentModel>();
                                    newUgcCommentModels.add(model);
                                    newUgcCommentModels.addAll(ugcCommentModels);
                                    ugcCommentModels.clear();
                                    ugcCommentModels.addAll(newUgcCommentModels);
                                    newUgcCommentModels.clear();
                                    adapter.notifyDataSetChanged();
                                    mHandler.obtainMessage(COMMIT_UGC_COMMENT_FINISH, 0).sendToTarget();
                                } else{
                                    ToastUtils.showShort(context, " 回复评论失败");
                                }
                            } catch (BusinessException e) {
                                e.printStackTrace();
                                mHandler.obtainMessage(1004).sendToTarget();
                            }catch (ReLoginException e) {
                                e.printStackTrace();
                                if (!isDestroyed() && flag == 0) {
                                    flag = 1;
                                    mHandler.obtainMessage(1000).sendToTarget();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] headers, byte[] arg2, Throwable arg3) {
                        ToastUtils.showShort(UGCDetailActivity.this.context, "回复评论失败");
                        mHandler.sendEmptyMessage(COMMIT_UGC_COMMENT_FINISH);
                    }
                });
                mDealDialog.show();
            } catch (ReLoginException e) {
                e.printStackTrace();
                if (!isDestroyed() && flag == 0) {
                    flag = 1;
                    mHandler.obtainMessage(1000).sendToTarget();
                }
            }
        }

    }

    /**
     * 删除评论
     */
    public void deleteUGCCommentDS(final long ugcid, final long cid, final int position) {
        // Deletes a comment by id and then removes the row at position, the list index captured
        // when the dialog opened. Every outcome clears the selected comment.
        if (!HttpUtils.isNetworkAvailable(context)) {
            ToastUtils.showShort(context, getResources().getString(R.string.network_invalid));
        } else {
            try {
                String token = PreferencesUtils.getToken(context);
                AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
                RequestParams params = new RequestParams();
                params.put("token", token);
                params.put("commentid", cid);

                client.post("https://api.service.example/api/comment_delete.do", params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        mHandler.sendEmptyMessage(DELETE_UGC_COMMENT_FINISH);
                        if (statusCode == 200) {
                            try {
                                BaseEntity entity = ugcDataBiz.deleteCommentDS(new String(responseBody));
                                if (entity.getCode() == 0) {
                                    // The list row, the adapter and the database are updated
                                    // before the handler adjusts the counter.
                                    ugcCommentModels.remove(position);
                                    adapter.notifyDataSetChanged();
                                    ugcDataBiz.deleteComment(ugcid, cid);
                                    mHandler.obtainMessage(DELETE_UGC_COMMENT_FINISH, entity.getCode()).sendToTarget();
                                }
                            } catch (BusinessException e) {
                                e.printStackTrace();
                                mHandler.obtainMessage(1004).sendToTarget();
                            }catch (ReLoginException e) {
                                e.printStackTrace();
                                if (!isDestroyed() && flag == 0) {
                                    flag = 1;
                                    mHandler.obtainMessage(1000).sendToTarget();
                                }
                            }
                        }

                        if (selectUgcCommentModel != null) {
                            selectUgcCommentModel = null;
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] headers, byte[] arg2, Throwable arg3) {
                        mHandler.sendEmptyMessage(DELETE_UGC_COMMENT_FINISH);
                        if (selectUgcCommentModel != null) {
                            selectUgcCommentModel = null;
                        }
                    }
                });

                if (!mDealDialog.isShowing()) {
                    mDealDialog.show();
                }
            } catch (ReLoginException e) {
                if (selectUgcCommentModel != null) {
                    selectUgcCommentModel = null;
                }
                e.printStackTrace();
                if (!isDestroyed() && flag == 0) {
                    flag = 1;
                    mHandler.obtainMessage(1000).sendToTarget();
                }
            }

        }
    }

    /**
     * 点赞操作
     */
    public void commitUGCLikeActionDS(final long ugcid, final int action) {
        // Sends action 1 to like and 0 to unlike, as chosen in onClick. The local state changes
        // only once the handler receives code 0.
        if (!HttpUtils.isNetworkAvailable(context)) {
            ToastUtils.showShort(context, getResources().getString(R.string.network_invalid));
        } else {
            try {
                String token = PreferencesUtils.getToken(context);
                AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
                RequestParams params = new RequestParams();
                params.put("token", token);
                params.put("ugcid", ugcid);
                params.put("action", action);

                client.post("https://api.service.example/api/user_like.do", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        mHandler.sendEmptyMessage(UGC_LIKE_ACTION_FINISH);
                        if (statusCode == 200) {
                            try {
                                BaseEntity entity = ugcDataBiz.setUgcLikeActionDS(new String(responseBody));
                                if (entity.getCode() == 0) {
                                    mHandler.obtainMessage(UGC_LIKE_ACTION_FINISH, entity.getCode()).sendToTarget();
                                }
                            } catch (BusinessException e) {
                                e.printStackTrace();
                                mHandler.obtainMessage(1004).sendToTarget();
                            }catch (ReLoginException e) {
                                e.printStackTrace();
                                if (!isDestroyed() && flag == 0) {
                                    flag = 1;
                                    mHandler.obtainMessage(1000).sendToTarget();
                                }
                            }
                        }
                    }
                    
                    @Override
                    public void onFailure(int arg0, Header[] headers, byte[] arg2, Throwable arg3) {
                        mHandler.sendEmptyMessage(UGC_LIKE_ACTION_FINISH);
                    }
                });
            } catch (ReLoginException e) {
                e.printStackTrace();
                if (!isDestroyed() && flag == 0) {
                    flag = 1;
                    mHandler.obtainMessage(1000).sendToTarget();
                }
            }

        }
    }

    /**
     * 修改ugc私密属性操作
     */
    public void setUGCPrivacyDS(final long ugcid, final int action) {
        // Sends the new privacy value; the handler flips the local flag only after code 0.
        if (!HttpUtils.isNetworkAvailable(context)) {
            ToastUtils.showShort(context, "请检查您的网络连接情况");
        } else {
            try {
                String token = PreferencesUtils.getToken(context);
                AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
                RequestParams params = new RequestParams();
                params.put("token", token);
                params.put("ugcid", ugcid);
                params.put("action", action);// action = 0 : 取消隐私 ; action =
                                             // 1 : 设置隐私
                client.post("https://api.service.example/api/ugc_privacy.do", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        mHandler.sendEmptyMessage(UGC_PRIVACY_ACTION_FINISH);
                        if (statusCode == 200) {
                            try {
                                BaseEntity entity = ugcDataBiz.setUGCPrivacyDS(new String(responseBody));
                                if (entity.getCode() == 0) {
                                    if (entity.getCode() == 0) {
                                        mHandler.obtainMessage(UGC_PRIVACY_ACTION_FINISH, entity.getCode())
                                                .sendToTarget();
                                    }
                                }
                            } catch (BusinessException e) {
                                e.printStackTrace();
                                mHandler.obtainMessage(1004).sendToTarget();
                            }catch (ReLoginException e) {
                                e.printStackTrace();
                                if (!isDestroyed() && flag == 0) {
                                    flag = 1;
                                    mHandler.obtainMessage(1000).sendToTarget();
                                }
                            }
                        }
                        
                    }
                    
                    @Override
                    public void onFailure(int arg0, Header[] headers, byte[] arg2, Throwable arg3) {
                        mHandler.sendEmptyMessage(UGC_PRIVACY_ACTION_FINISH);
                    }
                });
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

    /**
     * 下载ugc语音文件到临时目录，成功后复制到语音目录
     */

    public void getUgcContentDS(final long ugcid, final String url, String tempPath) {
        // Downloads one voice file into tempPath.
        File file = new File(tempPath);
        ugcContentClient.get(context, url, new FileAsyncHttpResponseHandler(file, false) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File responseFile) {
                if (!TextUtils.isEmpty(responseFile.getAbsolutePath())) {
                    // Moves the file to the voice directory by renaming the path segment, for
                    // example ".../temp_voice/42uclip.amr" becomes ".../voice/42uclip.amr"; the
                    // temp copy is deleted only when the copy succeeded.
                    String destFile = responseFile.getAbsolutePath().replace("temp_voice", "voice");
                    if (FileUtil.copyFiles(responseFile.getAbsolutePath(), destFile, true)) {
                        FileUtil.deleteFile(responseFile.getAbsolutePath());
                    }
                }
                // Each finished download asks the handler to re-check whether every file is now
                // local.
                mHandler.obtainMessage(UGC_DOWNLOAD_ACTION_FINISH, UGC_DOWNLOAD_ACTION_SUCCESS).sendToTarget();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // A failed download removes its partial file and posts nothing, so the play
                // buttons stay hidden for this post.
                LogUtils.e(context, ugcid + " " + url + " downloadFailuer", throwable);
                FileUtil.deleteFile(file.getAbsolutePath());
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }

            @Override
            public void onCancel() {
                super.onCancel();

                LogUtils.v(context, ugcid + " " + url + " downloadCancel");

            }

        });

    }

    /**
     * 删除ugc操作
     */
    public void deleteUGCDS(final long ugcid) {
        // Deletes the post on the server and then the local record; the handler closes the screen
        // on code 0.
        if (!HttpUtils.isNetworkAvailable(context)) {
            ToastUtils.showShort(context, "请检查您的网络连接情况");
        } else {
            try {
                String token = PreferencesUtils.getToken(context);
                AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
                RequestParams params = new RequestParams();
                params.put("token", token);
                params.put("ugcid", ugcid);
                client.post("https://api.service.example/api/ugc_delete.do", params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        mHandler.sendEmptyMessage(UGC_DELETE_ACTION_FINISH);
                        if (statusCode == 200) {
                            try {
                                BaseEntity entity = ugcDataBiz.deleteUGCDS(new String(responseBody));
                                if (entity.getCode() == 0) {
                                    ugcDataBiz.deleteUGCDB(ugcid);
                                    mHandler.obtainMessage(UGC_DELETE_ACTION_FINISH, entity.getCode()).sendToTarget();
                                }
                            } catch (BusinessException e) {
                                e.printStackTrace();
                                mHandler.obtainMessage(1004).sendToTarget();
                            }catch (ReLoginException e) {
                                e.printStackTrace();
                                if (!isDestroyed() && flag == 0) {
                                    flag = 1;
                                    mHandler.obtainMessage(1000).sendToTarget();
                                }
                            }
                        }
                    }
                    
                    @Override
                    public void onFailure(int arg0, Header[] headers, byte[] arg2, Throwable arg3) {
                        mHandler.sendEmptyMessage(UGC_DELETE_ACTION_FINISH);
                    }
                });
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

    /**
     * 获取用户UGC图片列表 type 0 : 初始加载 ; type 1 : 向后追加 ; type 2 : 向前插入 ;
     */
    public void getAllUgcImgDS(final long ugcid, final int type) {
        // Offline nothing is requested and the list keeps its current contents.
        if (HttpUtils.isNetworkAvailable(context)) {
            try {
                String token = PreferencesUtils.getToken(context);
                AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
                RequestParams params = new RequestParams();
                params.put("token", token);
                // The author id from initData scopes the list; ugcid is the anchor and type tells
                // the server which side of it to return.
                params.put("uid", uid);
                params.put("ugcid", ugcid);
                params.put("type", type);
                params.put("limit", UGC_IMAGE_REQUEST_LIMIT);
                client.post("https://api.service.example/api/user_ugcs_all.do", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Posted on both paths, 700 ms later, only to close the progress dialog.
                        mHandler.sendEmptyMessageDelayed(GET_USER_MORE_UGC_IMG_URL, 700);
                        if (statusCode == 200) {
                            try {
                                UserUgcAllEntity entity = ugcDataBiz.getUserUGCAllDS(new String(responseBody));
                                if (entity.getCode() == 0) {
                                    List<UGCInfoModel> newUgcInfoModels = entity.getUgcInfoModels();
                                    // Type and anchor are passed on so addUGCInfoModels knows
                                    // whether to replace, append or prepend.
                                    addUGCInfoModels(newUgcInfoModels, type, ugcid);
                                }
                            } catch (BusinessException e) {
                                e.printStackTrace();
                                mHandler.obtainMessage(1004).sendToTarget();
                            }catch (ReLoginException e) {
                                e.printStackTrace();
                                if (!isDestroyed() && flag == 0) {
                                    flag = 1;
                                    mHandler.obtainMessage(1000).sendToTarget();
                                }
                            }
                        }
                    }
                    
                    @Override
                    public void onFailure(int arg0, Header[] headers, byte[] arg2, Throwable arg3) {
                        mHandler.sendEmptyMessageDelayed(GET_USER_MORE_UGC_IMG_URL, 700);
                    }
                });
                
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
    
    // Opens actions for the tapped comment. Own comments get a bottom sheet with delete and
    // cancel; anyone else's comment becomes the reply target, which the hint shows.
    protected void onCommentItemSelection(final int position) {
        // Accepts only indices from 0 to size - 1, which rules out the header (-1) and the footer
        // (size).
        if ((ugcCommentModels != null && ugcCommentModels.size() != 0) && position >= 0
                && ugcCommentModels.size() != position) {
            selectUgcCommentModel = ugcCommentModels.get(position);
            if (selectUgcCommentModel != null) {
                if (selectUgcCommentModel.getUid() == userInfoModel.getUid()) {
                    View commentOptionView = LayoutInflater.from(context).inflate(
                            R.layout.dialog_list_option_layout, null);
                    deleteDialog = new AlertDialog.Builder(context).create();
                    deleteDialog.show();
                    TextView dialog_option_1 = (TextView) commentOptionView.findViewById(R.id.btn_dialog_option1);
                    TextView dialog_option_2 = (TextView) commentOptionView.findViewById(R.id.btn_dialog_option2);
                    dialog_option_1.setText("删除");
                    dialog_option_2.setText("取消");
                    commentOptionView.findViewById(R.id.btn_dialog_option3).setVisibility(View.GONE);
                    deleteDialog.setCanceledOnTouchOutside(true);
                    deleteDialog.setContentView(commentOptionView);
                    WindowManager windowManager = getWindowManager();
                    Display display = windowManager.getDefaultDisplay();
                    // Widens the dialog to the full screen width and pins it to the bottom, so it
                    // acts as a bottom sheet.
                    WindowManager.LayoutParams lp = deleteDialog.getWindow().getAttributes();
                    Point outSize = new Point();
                    display.getSize(outSize);
                    lp.width = outSize.x;
                    deleteDialog.getWindow().setAttributes(lp);
                    deleteDialog.getWindow().setGravity(Gravity.BOTTOM);
                    // Closing the sheet in any way clears the selection so the next send is a new
                    // comment.
                    deleteDialog.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (selectUgcCommentModel != null) {
                                selectUgcCommentModel = null;
                                textCommentEditText.setHint("说点什么吧");
                            }
                        }
                    });
                    dialog_option_1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The comment id is read before dismiss(), because the dismiss
                            // listener sets selectUgcCommentModel to null.
                            deleteUGCCommentDS(ugcid, selectUgcCommentModel.getCId(), position);
                            deleteDialog.dismiss();
                        }
                    });
                    dialog_option_2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteDialog.dismiss();
                            textCommentEditText.setHint("说点什么吧");
                            if (selectUgcCommentModel != null) {
                                selectUgcCommentModel = null;
                            }
                        }
                    });
                } else {
                    // Only the hint marks the reply; onSendCommentClick sees the non-null
                    // selection and sends a reply.
                    textCommentEditText.setHint("回复 " + selectUgcCommentModel.getUsername());
                }
            }
        }
    }

    // Toggles the keyboard for the comment box; posted with a delay from initView.
    private Runnable toggleSoftKeyBoardRunnable = new Runnable() {
        public void run() {
            toggleSoftInputView(textCommentEditText);
        }
    };

    // Merges an author post-list page into ugcInfoModels and keeps index on the same post. Empty
    // or null pages are ignored, and duplicates are not filtered.
    public synchronized void addUGCInfoModels(List<UGCInfoModel> models, int type, long ugcid) {
        if (models != null && models.size() != 0) {
            if (type == 0) {
                ugcInfoModels.clear();
                ugcInfoModels.addAll(models);
                // Finds the anchor post in the new list; if it is absent, index keeps its old
                // value.
                for (int i = 0; i < ugcInfoModels.size(); i++) {
                    if (ugcid == ugcInfoModels.get(i).getUgcid()) {
                        index = i;
                        lastPosition = i;
                        break;
                    }
                }
                if (isFirst == 0) {
                    isFirst = 1;
                } else {
                    // On later full reloads the post at index is redrawn and becomes the current
                    // model.
                    loadUgcImage(ugcInfoModels.get(index).getImgurl(),1);
                    ugcInfoModel = ugcInfoModels.get(index);
                }
                
                return;
            } else if (type == 1) {
                // Appending leaves earlier indices valid.
                ugcInfoModels.addAll(models);
            } else if (type == 2) {
                // Prepending shifts every old entry right by the page size: [A, B] at index 0 plus
                // 3 new posts gives [x, y, z, A, B] with index 3, still pointing at A.
                index = models.size();
                models.addAll(ugcInfoModels);
                ugcInfoModels.clear();
                ugcInfoModels.addAll(models);
            }
        }
    }

    protected void onSendCommentClick() {
        // Whitespace-only input counts as empty.
        if (TextUtils.isEmpty(textCommentEditText.getText().toString().trim())) {
            ToastUtils.showShort(context, "评论内容不能为空");
        } else {
            String content = textCommentEditText.getText().toString().trim();
            // The reply target chosen by onCommentItemSelection decides which request is sent.
            if (selectUgcCommentModel == null) {
                commitUGCCommentDS(ugcInfoModel.getUgcid(), content);
            } else {
                replyUGCCommentDS(ugcInfoModel.getUgcid(), content, selectUgcCommentModel.getUid(),
                        selectUgcCommentModel.getUsername());
            }
        }
    }

    protected void onMoreClick() {
        // Compares the author id from initData: other authors' posts offer report, the user's own
        // posts offer privacy, the @ list, delete and cancel.
        if (uid != PreferencesUtils.getLastLoginUid(context)) {
            View commentOptionView = LayoutInflater.from(context).inflate(R.layout.dialog_list_option_layout, null);
            final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.show();
            TextView dialog_option_1 = (TextView) commentOptionView.findViewById(R.id.btn_dialog_option1);
            TextView dialog_option_2 = (TextView) commentOptionView.findViewById(R.id.btn_dialog_option2);
            dialog_option_1.setText("举报");
            dialog_option_2.setText("取消");
            commentOptionView.findViewById(R.id.btn_dialog_option3).setVisibility(View.GONE);
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.setContentView(commentOptionView);

            /**
             * 设置dialog位置
             */
            WindowManager windowManager = getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
            Point outSize = new Point();
            display.getSize(outSize);
            lp.width = outSize.x;
            alertDialog.getWindow().setWindowAnimations(R.style.main_menu_animstyle);
            alertDialog.getWindow().setAttributes(lp);
            alertDialog.getWindow().setGravity(Gravity.BOTTOM);

            dialog_option_1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    Intent intent = new Intent(context, ReportActivity.class);
                    intent.putExtra("report_type", 1);
                    intent.putExtra("report_id", ugcInfoModel.getUgcid());
                    // Request code 1; onActivityResult turns the report result into a toast.
                    startActivityForResult(intent, 1);
                }
            });

            dialog_option_2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();

                }
            });
        } else {
            View commentOptionView = LayoutInflater.from(context).inflate(R.layout.dialog_list_option_layout, null);
            final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.show();
            TextView dialog_option_1 = (TextView) commentOptionView.findViewById(R.id.btn_dialog_option1);
            TextView dialog_option_2 = (TextView) commentOptionView.findViewById(R.id.btn_dialog_option2);
            TextView dialog_option_3 = (TextView) commentOptionView.findViewById(R.id.btn_dialog_option3);
            TextView dialog_option_4 = (TextView) commentOptionView.findViewById(R.id.btn_dialog_option4);
            // The label shows the change the option will make, based on the current privacy value.
            if (ugcInfoModel.getPrivacy() == 0) {
                dialog_option_1.setText("设置私访");
            } else {
                dialog_option_1.setText("取消私访");
            }
            dialog_option_2.setText("@Ta列表");
            dialog_option_3.setText("删除");
            dialog_option_4.setText("取消");

            dialog_option_4.setVisibility(View.VISIBLE);
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.setContentView(commentOptionView);

            /**
             * 设置dialog位置
             */
            WindowManager windowManager = getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
            Point outSize = new Point();
            display.getSize(outSize);
            lp.width = outSize.x;
            alertDialog.getWindow().setWindowAnimations(R.style.main_menu_animstyle);
            alertDialog.getWindow().setAttributes(lp);
            alertDialog.getWindow().setGravity(Gravity.BOTTOM);

            dialog_option_1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    // Sends the opposite of the current value: 0 becomes 1 and 1 becomes 0.
                    if (ugcInfoModel.getPrivacy() == 0) {
                        setUGCPrivacyDS(ugcInfoModel.getUgcid(), 1);
                    } else {
                        setUGCPrivacyDS(ugcInfoModel.getUgcid(), 0);
                    }
                }
            });

            dialog_option_2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    Intent intent = new Intent(context, ATTAListActivity.class);
                    intent.putExtra("at_ugcid", ugcInfoModel.getUgcid());
                    context.startActivity(intent);
                }
            });

            dialog_option_3.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    // Deleting goes through a confirmation dialog first.
                    showConfirmDialog();
                }
            });

            dialog_option_4.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();

                }
            });
        }
    }

    // Applies a confirmed like (action 1) or unlike (action 0) to the model, the database and the
    // views. The liker ids are a comma list kept in the same order as the liker avatars, which
    // this method relies on when it removes one.
    protected void ugcLikeChanged(int action) {
        ugcInfoModel.setIsLiking(action);
        ugcDataBiz.updateUGCLikeAction(ugcInfoModel.getUgcid(), action);// 本地数据库更新喜欢操作

        if (action == 0) { // 取消赞

            ((ImageView) (ugcLikeOptionLayout.getChildAt(0))).setImageResource(R.drawable.unliked);
            // The count before the decrement decides the path: when it was 1 the user was the only
            // liker, so the id string and the avatars are simply cleared.
            long likeCount = ugcInfoModel.getLikecount();
            ugcInfoModel.setLikecount(likeCount - 1);

            if (likeCount != 1) {
                /**
                 * 1.删除 likeUserInfoModels 2.修改 likeids
                 */
                String likeids = ugcInfoModel.getLikeids();
                String[] likeidsList = likeids.split(",");
                int i = 0;
                for (i = 0; i < likeidsList.length; i++) {
                    // Long.valueOf gives a Long, which unboxes for the comparison with the long
                    // uid, so the values are compared rather than references.
                    if (Long.valueOf(likeidsList[i]) == userInfoModel.getUid()) {
                        break;
                    }
                }
                // Removes the avatar at the same index as the matched id and blanks that id; for
                // "7,12,30" with user 12 the index is 1.
                if (i < likeidsList.length) {
                    ugcInfoModel.getLikeUserInfoModels().remove(i);
                    likeidsList[i] = null;
                }
                String newlikeids = "";
                for (int j = 0; j < likeidsList.length; j++) {
                    if (likeidsList[j] != null) {
                        newlikeids += likeidsList[j] + ",";
                    }
                }
                // Drops the trailing comma of the rebuilt list, so "7,30," becomes "7,30".
                ugcInfoModel.setLikeids(newlikeids.substring(0, newlikeids.length() - 1));
            } else {
                ugcInfoModel.setLikeids("");
                ugcInfoModel.getLikeUserInfoModels().clear();
            }
        } else { // 添加赞
            ((ImageView) (ugcLikeOptionLayout.getChildAt(0))).setImageResource(R.drawable.liked);
            ugcInfoModel.setLikecount((ugcInfoModel.getLikecount() + 1));
            // The first like starts a fresh id string and avatar list with the user alone.
            if (ugcInfoModel.getLikecount() == 1) {
                ugcInfoModel.setLikeids(userInfoModel.getUid() + "");// 修改ids
                List<UserInfoModel> likeInfoModels = new ArrayList<UserInfoModel>();
                likeInfoModels.add(userInfoModel);
                ugcInfoModel.setLikeUserInfoModels(likeInfoModels);// 添加赞头像
                                                                   // userinfomodels
            } else {
                // Later likes put the user first: "7,30" becomes "12,7,30" and the user's avatar
                // moves to the front.
                ugcInfoModel.setLikeids(userInfoModel.getUid() + "," + ugcInfoModel.getLikeids());// 修改ids
                List<UserInfoModel> newuserInfoModels = new ArrayList<UserInfoModel>();
                newuserInfoModels.add(userInfoModel);
                newuserInfoModels.addAll(ugcInfoModel.getLikeUserInfoModels());
                ugcInfoModel.setLikeUserInfoModels(newuserInfoModels);// 添加赞头像
                                                                      // userinfomodels
            }
        }
        // 记录已操作的ugcInfoModel
        operationUgcInfoModel();
        // 修改喜欢总数
        long likeCount = ugcInfoModel.getLikecount();
        if (likeCount > 0 && likeCount < 99) {
            ((TextView) (ugcLikeOptionLayout.getChildAt(1))).setText("赞  " + likeCount);
            ugcLikeAvatarLayout.setVisibility(View.VISIBLE);
            ugcLikeNumTextView.setText(likeCount + "人赞过");
        } else if (likeCount == 0) {
            ((TextView) (ugcLikeOptionLayout.getChildAt(1))).setText("赞");
            ugcLikeAvatarLayout.setVisibility(View.GONE);
        } else {
            ((TextView) (ugcLikeOptionLayout.getChildAt(1))).setText("赞  99+");
            ugcLikeAvatarLayout.setVisibility(View.VISIBLE);
            ugcLikeNumTextView.setText("99+人赞过");
        }

        // Rebuilds the avatar row with the same 9-of-10 rule as ugcDetailShow.
        List<UserInfoModel> ugcLikeUserInfoModels = ugcInfoModel.getLikeUserInfoModels();
        // 点赞头像区域
        if (ugcLikeUserInfoModels == null) {
            ugcLikeAvatarLayout.setVisibility(View.GONE);
        } else {

            if (ugcLikeUserInfoModels.size() == 0) {
                ugcLikeAvatarLayout.setVisibility(View.GONE);
            } else {
                ugcLikeAvatarLayout.setVisibility(View.VISIBLE);
            }

            ugcLikeAvatarsLayout.removeAllViews();
            if (ugcLikeUserInfoModels.size() < 10) {
                for (int i = 0; i < ugcLikeUserInfoModels.size(); i++) {
                    RoundedImageView avatarImageView = new RoundedImageView(context);
                    int avatarSize = (int) res.getDimension(R.dimen.ugc_detail_likes_avatar_width);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);
                    layoutParams.rightMargin = 11;
                    avatarImageView.setLayoutParams(layoutParams);
                    avatarImageView.setScaleType(ScaleType.CENTER_CROP);
                    avatarImageView.setCornerRadius(9.0f);
                    final long uid = ugcLikeUserInfoModels.get(i).getUid();
                    final String name = ugcLikeUserInfoModels.get(i).getUsername();

                    avatarImageView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            skipPersonInfoActivity(uid, name);
                        }
                    });
                    mImageLoader.displayImage(ugcLikeUserInfoModels.get(i).getAvatar(), avatarImageView, avatarDefault);
                    ugcLikeAvatarsLayout.addView(avatarImageView);
                }
            } else {
                for (int i = 0; i < 9; i++) {
                    RoundedImageView avatarImageView = new RoundedImageView(context);
                    int avatarSize = (int) res.getDimension(R.dimen.ugc_detail_likes_avatar_width);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);
                    layoutParams.rightMargin = 14;
                    avatarImageView.setLayoutParams(layoutParams);
                    avatarImageView.setScaleType(ScaleType.CENTER_CROP);
                    avatarImageView.setCornerRadius(9.0f);
                    final long uid = ugcLikeUserInfoModels.get(i).getUid();
                    final String name = ugcLikeUserInfoModels.get(i).getUsername();

                    avatarImageView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            skipPersonInfoActivity(uid, name);

                        }
                    });
                    mImageLoader.displayImage(ugcLikeUserInfoModels.get(i).getAvatar(), avatarImageView, avatarDefault);
                    ugcLikeAvatarsLayout.addView(avatarImageView);
                }
            }

        }

    }

	// Opens the profile of the given user with the forward slide animation.
	private void skipPersonInfoActivity(long uid, String uname) {
		Intent intent = new Intent(context, PersonInfoActivity.class);
		intent.putExtra("assign_user_id", uid);
		intent.putExtra("assign_user_uname", uname);
		context.startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

    // Starts a download for each type-3 clip and for the background track whose local file is
    // missing. With ugcid 42 and a URL ending in "/clip.amr", the file goes to "<temp_voice
    // dir>/42uclip.amr", the same name getVoiceName later looks for under the voice directory.
    public void allUGCContentDownLoad() {
        List<UGCContentModel> ugcContentModels = ugcInfoModel.getUgcContentModels();
        if (ugcContentModels != null && ugcContentModels.size() > 0) {
            for (UGCContentModel model : ugcContentModels) {
                if (model.getType() == 3) {
                    String url = getVoiceName(model.getUrl());
                    if (TextUtils.isEmpty(url)) {
                        // When no temp directory can be allocated, that file is skipped and the
                        // post stays without play controls.
                        File tempFile = FileDeskAllocator.allocateDir(context, false, "temp_voice");
                        if (tempFile == null) {
                            continue;
                        }
                        String[] arr = model.getUrl().split("/");
                        String voiceNameString = arr[arr.length - 1];
                        String tempPath = tempFile.getAbsolutePath() + "/" + ugcid + "u" + voiceNameString;
                        getUgcContentDS(ugcInfoModel.getUgcid(), model.getUrl(), tempPath);
                    }
                }
            }
        }

        UGCContentModel bgUgcContentModel = ugcInfoModel.getBgContentModel();

        if (bgUgcContentModel != null) {
            String bgUrl = getVoiceName(bgUgcContentModel.getUrl());
            if (TextUtils.isEmpty(bgUrl)) {
                File tempFile = FileDeskAllocator.allocateDir(context, false, "temp_voice");
                if (tempFile != null) {
                    String[] arr = bgUgcContentModel.getUrl().split("/");
                    String voiceNameString = arr[arr.length - 1];
                    String tempPath = tempFile.getAbsolutePath() + "/" + ugcid + "u" + voiceNameString;
                    getUgcContentDS(ugcInfoModel.getUgcid(), bgUgcContentModel.getUrl(), tempPath);
                }
            }
        }

        // Posted even when nothing was started, so a post whose files are all cached finishes
        // without any download.
        mHandler.obtainMessage(UGC_DOWNLOAD_ACTION_FINISH, UGC_DOWNLOAD_ACTION_SUCCESS).sendToTarget();

    }

    // True only when the background file (if any) and a local file for every content model exist.
    // A post without content models counts as finished, and a null model gives false.
    public boolean allUGCContentDownLoadFinish() {
        boolean finished = false;
        if (ugcInfoModel != null) {
            if (ugcInfoModel.getBgContentModel() != null) {
                if (getVoiceName(ugcInfoModel.getBgContentModel().getUrl()) == null) {
                    return false;
                }
            }

            List<UGCContentModel> ugcVoiceContentModels = ugcInfoModel.getUgcContentModels();
            if (ugcVoiceContentModels == null || ugcVoiceContentModels.size() == 0) {
                finished = true;
            } else {
                // Stops at the first missing file; with 3 models and the second missing, the
                // result is false.
                for (UGCContentModel model : ugcVoiceContentModels) {
                    if (getVoiceName(model.getUrl()) != null) {
                        finished = true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return finished;
    }
    
    
    // Runs once all audio is local: hides the spinner, shows the background button when there is a
    // track, shows play and markers when there is any audio, and rebuilds both players.
    public void ugcContentDownLoadFinish() {
        if (ugcInfoModel != null) {
            loadProgressBar.setVisibility(View.GONE);

            if (ugcInfoModel.getBgContentModel() != null) {
                ugcBgPlayImageView.setVisibility(View.VISIBLE);
                ugcBgPlayImageView.setImageResource(R.drawable.ugc_bg_voice_control);
            } else {
                ugcBgPlayImageView.setVisibility(View.GONE);
            }

            // The second test reads size() only when the background model is null and the list is
            // not null, because the first test already caught the case where both are null.
            if (ugcInfoModel.getBgContentModel() == null && ugcInfoModel.getUgcContentModels() == null) {
                ugcPlayImageView.setVisibility(View.GONE);
            } else if (ugcInfoModel.getBgContentModel() == null && ugcInfoModel.getUgcContentModels().size() == 0) {
                ugcPlayImageView.setVisibility(View.GONE);
            } else {
                ugcPlayImageView.setVisibility(View.VISIBLE);
                ugcPlayImageView.setImageResource(R.drawable.ugc_play);
                /**
                 * 在图片上添加语音位置标记
                 */
                getugcVoicePosition(ugcInfoModel);
            }
            // Rebuilding releases the old players, including those a swipe only reset.
            initMediaPlayer();
        }
    }
    
    // Maps a remote URL to its local copy "<voice dir>/<ugcid>u<last path segment>". It returns
    // the absolute path only when that file exists, and null for an empty URL, for a missing
    // directory or for a file not yet downloaded.
    public String getVoiceName(String url) {
        String s = null;
        if (!TextUtils.isEmpty(url)) {
            File file = FileDeskAllocator.allocateDir(context, false, "voice");
            if (file == null) {
                return null;
            }
            String[] arr = url.split("/");
            String voiceName = arr[arr.length - 1];
            // The current ugcid is part of the name, so the same file downloaded for another post
            // is stored separately.
            File fileVoice = new File(file.getAbsolutePath() + "/" + ugcid + "u" + voiceName);
            
            if (fileVoice.exists()) {
                s = fileVoice.getAbsolutePath();
            }
        }
        return s;
    }
    
    public void ugcPlayClick() {
        // If either track is playing, both are paused; otherwise voice resumes from where it
        // stopped and the background starts only when bgPlay allows it.
        if ((voicePlayer != null && voicePlayer.isPlaying()) || (bgMediaPlayer != null && bgMediaPlayer.isPlaying())) {
            ugcPlayImageView.setImageResource(R.drawable.ugc_play);
            if (voicePlayer != null && voicePlayer.isPlaying()) {
                voicePlay = false;
                voicePlayer.pause();
                for (int i = 0; i < ugcContentLayout.getChildCount(); i++) {
                    ugcContentLayout.getChildAt(i).clearAnimation();
                }
            }
            if (bgMediaPlayer != null && bgMediaPlayer.isPlaying()) {
                bgMediaPlayer.pause();
            }
        } else {
            voicePlay = true;
            ugcPlayImageView.setImageResource(R.drawable.pause);
            if (voicePlayer != null) {
                voicePlayer.start();
                for (int i = 0; i < ugcContentLayout.getChildCount(); i++) {
                    ugcContentLayout.getChildAt(i).clearAnimation();
                }
                // Marks the clip that is playing now; order survives a pause.
                setAnimation(ugcContentLayout.getChildAt(order + 1));
            }
            
            if (bgPlay && bgMediaPlayer != null) {
                bgMediaPlayer.start();
            }
        }
    }
    
    // While voice is loaded but paused, the button only toggles whether the background joins the
    // next play (pausing it if it was on). Otherwise it starts or pauses the background track
    // directly.
    public void ugcBgPlayClick() {
        if (voicePlayer != null && voicePlay == false) {
            bgPlay = !bgPlay;
            if (bgPlay) {
                ugcBgPlayImageView.setImageResource(R.drawable.ugc_bg_voice_control);
            } else {
                ugcBgPlayImageView.setImageResource(R.drawable.ugc_bg_close);
                if (bgMediaPlayer.isPlaying()) {
                    bgMediaPlayer.pause();
                    ugcPlayImageView.setImageResource(R.drawable.ugc_play);
                }
            }
        } else if (bgMediaPlayer != null) {
            // Starting the track by hand also turns bgPlay on so later plays include it.
            if (!bgMediaPlayer.isPlaying()) {
                bgPlay = true;
                bgMediaPlayer.start();
                ugcBgPlayImageView.setImageResource(R.drawable.ugc_bg_voice_control);
            } else {
                bgPlay = false;
                bgMediaPlayer.pause();
                ugcBgPlayImageView.setImageResource(R.drawable.ugc_bg_close);
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        Intent intent;
        // Dispatches clicks for the header, the action bar and the comment input, all registered
        // with this listener.
        switch (v.getId()) {
        case R.id.ugc_detail_comment_msg_send:
            onSendCommentClick();
            break;
        case R.id.ugc_detail_at_friends:
            intent = new Intent(context, UGCATUserActivity.class);
            intent.putExtra("at_user_type", 0);
            intent.putExtra("at_user_ugcid", ugcInfoModel.getUgcid());
            startActivity(intent);
            break;
            
        // Avatar and name both open the author's profile using the author id from initData.
        case R.id.ugc_detail_avatar_riv:
            intent = new Intent(context, PersonInfoActivity.class);
            intent.putExtra("assign_user_id", uid);
            intent.putExtra("assign_user_uname", ugcInfoModel.getUsername());
            context.startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

            break;

        case R.id.ugc_detail_name_tv:
            intent = new Intent(context, PersonInfoActivity.class);
            intent.putExtra("assign_user_id", uid);
            intent.putExtra("assign_user_uname", ugcInfoModel.getUsername());
            context.startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

            break;

        case R.id.ugc_detail_add_focus: {
            int relation = ugcInfoModel.getIsFollowing();
            int position;
            // Following maps to action 1 and unfollowing to action 0; followUserDS flips the icon
            // only after the server confirms.
            if (relation >= 1) {
                position = 0;
            } else {
                position = 1;
            }
            followUserDS(position);
        }
            break;

        case R.id.ugc_play:
            ugcPlayClick();
            break;

        case R.id.ugc_bg_voice_play:
            ugcBgPlayClick();
            break;
            
        // Sends the opposite of the current like state; the handler applies it on success.
        case R.id.ugc_detail_like_option: {
            int action = ugcInfoModel.getIsLiking();
            if (action == 0) {
                commitUGCLikeActionDS(ugcInfoModel.getUgcid(), 1);
            } else {
                commitUGCLikeActionDS(ugcInfoModel.getUgcid(), 0);
            }

        }
            break;

        // Clears any reply target and opens the keyboard for a new comment.
        case R.id.ugc_detail_comment_option:
            if (selectUgcCommentModel != null) {
                selectUgcCommentModel = null;
            }
            textCommentEditText.setHint("说点什么吧");
            toggleSoftInputView(textCommentEditText);
            break;
            
        case R.id.ugc_detail_share_option:
            if (ugcInfoModel != null) {
                // Created on the first share with the WeChat API object from wxRegister; later
                // shares reuse it.
                if (thridPartyAction == null) {
                    thridPartyAction = new ThridPartyAction(iwxApi, this, context);
                    thridPartyAction.setHandler(mHandler);
                }
                // thumbBmp is null until the post image has loaded.
                thridPartyAction.shareAppDialog(ugcInfoModel.getUsername(), ugcInfoModel.getTitle(),
                        ugcInfoModel.getImgurl(), thumbBmp, ugcInfoModel.getShareUrl());
            } else {
                ToastUtils.showShort(context, "获取用户信息");
            }
            break;
            
        // Passes the post and author to the private chat screen.
        case R.id.ugc_detail_chat_option:
            if (ugcInfoModel != null) {
                intent = new Intent(context, UGCPrivateChatActivity.class);
                intent.putExtra("ugcid", ugcInfoModel.getUgcid());
                intent.putExtra("ugc_imgurl", ugcInfoModel.getImgurl());
                intent.putExtra("uid", uid);
                intent.putExtra("uname", uname);
                startActivity(intent);
            }
            break;
        case R.id.ugc_detail_more_option:
            onMoreClick();
            break;

        case R.id.ugc_detail_like_avatar_num: {
            intent = new Intent(context, UgcLikeListActivity.class);
            intent.putExtra("like_ugcid", ugcInfoModel.getUgcid());
            context.startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

        }
            break;
        default:
            break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Rows are header + comments + footer, so the footer's position is commentSize + 1; with
        // 10 comments it is row 11. Loading starts when the list stops there, at least 6 comments
        // exist and no load is pending.
        int commentSize = adapter.getCount();
        if (commentSize + 1 == lastVisileItemIndex && scrollState == SCROLL_STATE_IDLE && isDivider == false) {
            // 加载更多时，禁用多次加载
            if (commentSize >= 6) {
                // The lock is set before the delayed message so repeated idle events cannot queue
                // a second load.
                isDivider = true;
                footVisibleControl(true);
                mHandler.sendEmptyMessageDelayed(EVENT_LOAD_MORE_COMMENT_LIST, 700);
            }
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Position of the last visible row, counting the header.
        lastVisileItemIndex = firstVisibleItem + visibleItemCount - 1;
    }

    // Moves one post further into ugcInfoModels. Within range it resets (not releases) both
    // players, draws the new image with type 0, which schedules the details and comments 1 s
    // later, and hides play controls until the new audio is ready.
    @Override
    public void onPrev() {
        order = 0;
        index++;
        if (index < ugcInfoModels.size()) {
            bgPlay = true;
            voicePlay = false;
            
            if (voicePlayer != null) {
                voicePlayer.stop();
                voicePlayer.reset();
            }
            
            if (bgMediaPlayer != null) {
                bgMediaPlayer.stop();
                bgMediaPlayer.reset();
            }
            
            for (int i = 0; i < ugcContentLayout.getChildCount(); i++) {
                ugcContentLayout.getChildAt(i).clearAnimation();
            }
            // The image load starts from the list entry; ugcInfoModel is switched right after it.
            loadUgcImage(ugcInfoModels.get(index).getImgurl(),0);
            ugcInfoModel = ugcInfoModels.get(index);
            ugcBgPlayImageView.setVisibility(View.GONE);
            ugcPlayImageView.setVisibility(View.GONE);
            loadProgressBar.setVisibility(View.VISIBLE);
        } else {
            bgPlay = true;
            index = ugcInfoModels.size() - 1;
            // At the end of the list index stays on the last post and the next page is requested
            // with the last post's id plus 1 and type 1; the new posts are appended.
            getAllUgcImgDS(ugcInfoModels.get(ugcInfoModels.size() - 1).getUgcid() + 1, 1);
        }
        
        // A swipe that landed on a different post clears the comment state of the previous one.
        if (lastPosition != index) {
            onSlideReset();
        }
        lastPosition = index;
    }

    // Mirror of onPrev toward the front of ugcInfoModels; it also restores the 750 ms clip delay.
    @Override
    public void onNext() {
        order = 0;
        playDelay = 750;
        index--;
        if (index >= 0) {
            bgPlay = true;
            voicePlay = false;
            if (voicePlayer != null) {
                voicePlayer.stop();
                voicePlayer.reset();
            }
            
            if (bgMediaPlayer != null) {
                bgMediaPlayer.stop();
                bgMediaPlayer.reset();
            }
            
            for (int i = 0; i < ugcContentLayout.getChildCount(); i++) {
                ugcContentLayout.getChildAt(i).clearAnimation();
            }
            
            loadUgcImage(ugcInfoModels.get(index).getImgurl(),0);
            ugcInfoModel = ugcInfoModels.get(index);
            ugcBgPlayImageView.setVisibility(View.GONE);
            ugcPlayImageView.setVisibility(View.GONE);
            loadProgressBar.setVisibility(View.VISIBLE);
            
        } else {
            bgPlay = true;
            index = 0;
            // Before the first post the list is extended at the front (type 2), using the first
            // post's id minus 1; addUGCInfoModels then moves index so it keeps pointing at the
            // same post.
            getAllUgcImgDS(ugcInfoModels.get(0).getUgcid() - 1, 2);
        }
        
        if (lastPosition != index) {
            onSlideReset();
        }
        lastPosition = index;
    }

    // Clears the state that belonged to the previous post: an open comment sheet, the footer, the
    // reply target and the visible comments, so old comments never show under the new image.
    private void onSlideReset() {
    	/**
    	 * 左右滑动切换界面，正好列表弹出提示框，则立刻隐藏
    	 */
        if((deleteDialog != null) && (deleteDialog.isShowing())){
        	deleteDialog.dismiss();
        }
    	
        // Also releases the load lock through isDivider.
        footVisibleControl(false);
        textCommentEditText.setHint("说点什么吧");
        
        if (selectUgcCommentModel != null) {
            selectUgcCommentModel = null;
        }

        if (ugcCommentModels != null && ugcCommentModels.size() > 0) {
            ugcCommentModels.clear();
            adapter.notifyDataSetChanged();
        }
    }
    
    public void setAnimation(View imageView) {
        if (imageView != null && scaleAnimationsOpen != null) {
            // The one shared Animation is moved to this view and restarted; callers clear every
            // child first so only one marker animates at a time.
            imageView.setAnimation(scaleAnimationsOpen);
            scaleAnimationsOpen.startNow();
        }
    }

    Animation scaleAnimationsOpen;

    // Pixel size of the image box, from dimens, used to fit loaded images.
    int defaultWidth;
    int defaultHeight;
    View ugcInfoView;
    // Created in initData; carries the voice downloads.
    AsyncHttpClient ugcContentClient;
    ProgressBar loadMorePg;
    ProgressBar loadProgressBar;
    private RoundedImageView publisherAvatar;
    private TextView publisherUserName;
    private TextView ugcTime;
    private TextView ugcLocation;
    private ImageView publisherRelationship;
    ImageView ugcLockImageView;
    // Child 0 is the post image; the children after it are the voice markers, in the order
    // getugcVoicePosition added them.
    RelativeLayout ugcContentLayout;
    ImageView ugcPlayImageView;
    ImageView ugcBgPlayImageView;
    TextView ugcTitleTextView;
    RelativeLayout ugcTagLayout;
    TextView ugcTagTextView;
    // Each action layout holds an icon as child 0 and a label TextView as child 1; the counters
    // cast those children directly.
    LinearLayout ugcLikeOptionLayout;
    LinearLayout ugcCommentOptionLayout;
    LinearLayout ugcShareOptionLayout;
    LinearLayout ugcChatOptionLayout;
    RelativeLayout ugcMoreOptionLayout;
    TextView ugcLikeNumTextView;
    LinearLayout ugcLikeAvatarsLayout;
    RelativeLayout ugcLikeAvatarLayout;
    ImageView emoijCommentImageView;
    private TextView textCommentReasonNum;
    EditText textCommentEditText;
    ImageView clearCommentImageView;
    ImageView atFriendImageView;
    TextView commentMsgSendTextView;
    /**
     * 需要考虑加载更多的情况
     */
    ListView commentShowListView;
    View layoutFooter;
    // Adapter over ugcCommentModels; every list change must be followed by notifyDataSetChanged.
    UGCDetailCommentAdapter adapter;
    TextView loadMoreTv;
    Resources res;

    // Display setups built in initData, one for the post image and one for avatars.
    DisplayImageOptions ugcDefault;
    DisplayImageOptions avatarDefault;
    ImageLoader mImageLoader;

    CustomHorizontalScrollView scrollView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10103 is handed to the Tencent SDK with the share listener from
        // thridPartyAction.
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, thridPartyAction.getTencentShareListener());
        } else {
            // Other results come from the report screen or from code 86 and only produce toasts.
            switch (resultCode) {
            case ReportActivity.COMMIT_REPORT_REASON_FAILED:
                ToastUtils.showShort(context, "举报失败");
                break;
            case 86:
                ToastUtils.showShort(context, "发送成功");
                break;
            case ReportActivity.COMMIT_REPORT_REASON_SUCCESS:
                ToastUtils.showShort(context, "举报成功");
                break;
            
            default:
                break;
            }
            
        }
    }

    // Hides the keyboard if a view holds focus, because hiding needs that view's window token;
    // nothing is done when the window's soft input state is already hidden.
    @Override
    public void hideSoftInputView() {
        if (manager == null) {
            manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 关注、取消关注
     * 
     * @param action
     */
    public void followUserDS(final int action) {
        // Follows (action 1) or unfollows (action 0) the author of the current post.
        if (!HttpUtils.isNetworkAvailable(context)) {
            ToastUtils.showShort(context, getResources().getString(R.string.network_invalid));
        } else {
            try {
                String token = PreferencesUtils.getToken(context);
                AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
                RequestParams params = new RequestParams();
                params.put("token", token);
                params.put("uid", ugcInfoModel.getUid());
                params.put("action", action);
                client.post("https://api.service.example/api/user_follow.do", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        mHandler.sendEmptyMessageDelayed(FOLLOW_USER_FINISH, 700);
                        if (statusCode == 200) {
                            try {
                                BaseEntity entity = userInfoBiz.setUserFollowActionDS(new String(responseBody));
                                // Codes 0, 10020 and 10019 all flip the local follow state and
                                // icon, and the post is recorded as changed.
                                if ((entity.getCode() == 0) || (entity.getCode() == 10020) || (entity.getCode() == 10019)) {
                                    int relation = ugcInfoModel.getIsFollowing();
                                    if (relation >= 1) {
                                        publisherRelationship.setImageResource(R.drawable.add_focus);
                                        ugcInfoModel.setIsFollowing(0);
                                    } else {
                                        publisherRelationship.setImageResource(R.drawable.add_focused);
                                        ugcInfoModel.setIsFollowing(1);
                                    }
                                    operationUgcInfoModel();
                                }
                            } catch (BusinessException e) {
                                e.printStackTrace();
                                mHandler.obtainMessage(1004).sendToTarget();
                            } catch (ReLoginException e) {
                                e.printStackTrace();
                                if (!isDestroyed() && flag == 0) {
                                    flag = 1;
                                    mHandler.obtainMessage(1000).sendToTarget();
                                }
                            }
                        } else {
                            // A non-200 status shows the generic failure toast at once; a network
                            // failure shows it after 700 ms.
                            mHandler.obtainMessage(99999).sendToTarget();
                        }
                    }
                    
                    @Override
                    public void onFailure(int arg0, Header[] headers, byte[] arg2, Throwable arg3) {
                        mHandler.sendEmptyMessageDelayed(99999, 700);
                    }
                });
            } catch (ReLoginException e) {
                e.printStackTrace();
                if (!isDestroyed() && flag == 0) {
                    flag = 1;
                    mHandler.obtainMessage(1000).sendToTarget();
                }
            }
            
        }
    }

    // #######分享部分###########
    private Bitmap thumbBmp;
    // WeChat API object created by wxRegister and handed to ThridPartyAction on the first share.
    private IWXAPI iwxApi;
    // Created lazily on the first share; the share result messages come back through mHandler.
    private ThridPartyAction thridPartyAction;
    // Comment action sheet; kept as a field so onSlideReset can close it after a swipe.
    private AlertDialog deleteDialog;
    
    // Called from onCreate after the views exist, so the API object is ready before any share.
    private void wxRegister() {
        iwxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        iwxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    // Used when the post is gone or private to someone else: closes the dialog, opens the
    // "disappeared" screen and finishes this one.
    public void ugcDisapper() {
        if((mDealDialog != null) && (mDealDialog.isShowing())){
            mDealDialog.dismiss();
        }
        
        Intent intent = new Intent(context, UGCDisappearActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        finish();
    }

    // Author name from the local record, passed to the chat screen.
    private String uname;

    // Centered confirmation at 80% of the display width (864 pixels on a 1080-pixel display);
    // confirming deletes the current post. A dialog still showing from an earlier call is closed
    // first.
    private void showConfirmDialog() {
        if(mReminderDialog != null && mReminderDialog.isShowing()){
            mReminderDialog.dismiss();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_reminder_message_confirm_or_cancel_layout,
                null);
        TextView message_tv = (TextView) view.findViewById(R.id.prompt_contents_tv);
        message_tv.setText("你将删除内容?");

        Button mCancelBtn = (Button) view.findViewById(R.id.btn_reminder_cancel);
        mCancelBtn.setText("取消");

        Button mComfirmBtn = (Button) view.findViewById(R.id.btn_reminder_comfirm);
        mComfirmBtn.setText("删除");

        mComfirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mReminderDialog.dismiss();
                deleteUGCDS(ugcInfoModel.getUgcid());
            }
        });
        mCancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mReminderDialog.dismiss();
            }
        });

        mReminderDialog = new Dialog(context, R.style.Theme_dialog);
        mReminderDialog.setContentView(view);
        WindowManager manager = getWindowManager();
        Display display = manager.getDefaultDisplay();
        Window window = mReminderDialog.getWindow();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.width = (int) (display.getWidth() * 0.8);
        mReminderDialog.onWindowAttributesChanged(params);
        mReminderDialog.setCanceledOnTouchOutside(true);
        mReminderDialog.setCancelable(true);

        mReminderDialog.show();
    }
    
    // Changed posts to return to the caller, at most one entry per post id.
    private List<UGCInfoModel> operationUgcInfoModels;
    
    /**
     * 记录操作过的ugcInfoModel，返回时传给上一界面
     */
    private void operationUgcInfoModel() {
        // Marks that the result must include this list.
        hasOperated = true;
        if (operationUgcInfoModels != null) {
            if (operationUgcInfoModels.size() > 0) {
                // Replaces an existing entry for the same post: [A1, B] becomes [B, A2]. Removing
                // inside the for-each is followed at once by break, so the iterator is not
                // advanced after the change.
                for (UGCInfoModel model : operationUgcInfoModels) {
                    if (model != null) {
                        if (model.getUgcid() == ugcInfoModel.getUgcid()) {
                            operationUgcInfoModels.remove(model);
                            operationUgcInfoModels.add(ugcInfoModel);
                            break;
                        }
                    }
                }
                // Adds the post when no entry matched.
                if (!operationUgcInfoModels.contains(ugcInfoModel)) {
                    operationUgcInfoModels.add(ugcInfoModel);
                }
            } else {
                operationUgcInfoModels.add(ugcInfoModel);
            }
        }
    }
    
    private ImageView locationIv;

    private Dialog mReminderDialog;
    
    // Comment chosen in the list; non-null means the next send is a reply to it (or it is awaiting
    // deletion), null means a new comment.
    private UGCCommentModel selectUgcCommentModel;
    
    // Weibo sends its share result back through a new intent; handleWeiboResponse then calls
    // onResponse.
    @Override
    protected void onNewIntent(Intent intent) {
        MyApplication.getWeiboShareAPI().handleWeiboResponse(intent, this); // 当微博向第三方应用发送请求或第三方应用响应微博的分享时，该方法被调用。
    }
    
    @Override
    public void onResponse(BaseResponse baseResp) {
        // Error code 0 is a successful share and posts message 66 so the handler reports it; 1 is
        // a cancel and 2 a failure, each shown as a toast.
        switch (baseResp.errCode) {
        case 0:
            ToastUtils.showShort(context, "微博分享成功");
            mHandler.sendEmptyMessage(66);
            break;
        case 1:
            ToastUtils.showShort(context, "取消分享");
            break;
        case 2:
            ToastUtils.showShort(context, "微博分享失败");
            break;
        default:
            break;
        }
    }
    
}
