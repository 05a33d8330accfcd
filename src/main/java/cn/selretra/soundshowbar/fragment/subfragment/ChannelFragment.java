/*
 * Shows a horizontally scrolling gallery of channels with a row of indicator dots, and paints a
 * cropped, blurred copy of the selected channel's image behind the gallery. Locally stored
 * channels fill the list first; a network reply then refills the same list in place, and the dots,
 * positions and adapter are refreshed. Each selection change restarts a delayed runnable, so the
 * background is rebuilt only once the selection settles, and finished drawables are kept in an
 * application-wide map keyed by position. Server error codes and parse failures travel as Handler
 * messages, where codes 1000 and 10002 clear the stored login and open the login screen.
 */
package cn.selretra.soundshowbar.fragment.subfragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.activity.ChannelUgcActivity;
import cn.selretra.soundshowbar.activity.ExitActivity;
import cn.selretra.soundshowbar.activity.LoginOptionActivity;
import cn.selretra.soundshowbar.adapter.ChannelAdapter;
import cn.selretra.soundshowbar.application.MyApplication;
import cn.selretra.soundshowbar.biz.ChannelBiz;
import cn.selretra.soundshowbar.db.DatabaseHelper;
import cn.selretra.soundshowbar.db.model.ChannelModel;
import cn.selretra.soundshowbar.entity.ChannelEntity;
import cn.selretra.soundshowbar.exception.BusinessException;
import cn.selretra.soundshowbar.exception.ReLoginException;
import cn.selretra.soundshowbar.utils.FlurUtil;
import cn.selretra.soundshowbar.utils.HttpUtils;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.utils.ToastUtils;
import cn.selretra.soundshowbar.views.CustomProgressDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

public class ChannelFragment extends Fragment {
    private final static String TAG = "ChannelFragment";
    private Context context;
    private Gallery gallery;
    private ChannelAdapter channelAdapter;
    private List<ChannelModel> channelModels;
    /**
     * Soft references to source bitmaps keyed by position string. The same map is handed to
     * ChannelAdapter, and the runnable only reads from it.
     */
    private HashMap<String, SoftReference<Bitmap>> flurBitmap;

    /**
     * Height of an item image, recorded on the first onSelect call. Until then it is 0, and
     * centerSquareScaleBitmap returns null for 0.
     */
    private int cutHeight;
    private Handler mHandler;
    public Dialog mDealDialog;
    private ChannelBiz channelBiz;
    private View contentView;
    LinearLayout mDotLayout;
    /**
     * Set to 1 after the first selection, so later selections use the longer 500 ms delay.
     */
    public int isFirst = 0;
    /**
     * Selected index reduced modulo the list size; it is also the key into both blur caches.
     */
    public int currentPosition = 0;
    /**
     * Index of the dot currently drawn as selected, so the next selection can reset it.
     */
    private int oldPosition = 0;

    /**
     * The click handler uses the literal "channel_model", which equals this value.
     */
    public final static String CHANNEL_MODEL = "channel_model";
    public final static String CHANNEL_POSITION = "channel_position";
    public final static String CHANNEL_ID = "channelid";
    /**
     * Request code passed to startActivityForResult when a channel is opened.
     */
    public final static int CHANNEL_REQUEST_CODE = 135;

    /**
     * Built once in onSelect from the first item's image size; the selected variant is 50 pixels
     * taller. The same two instances are assigned to every item view.
     */
    private RelativeLayout.LayoutParams unSelectChannellayoutParams;
    private RelativeLayout.LayoutParams onSelectChannellayoutParams;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initView must run first because initData reads gallery and mDotLayout, and initData must
        // run before the postDelayed below because it creates mHandler.
        initView(inflater);
        initData(inflater);
        // optionType 1 is only passed on to ChannelBiz.getChannelDs together with the response.
        getChannelDs(1);
        // Paints the first background one second after the view is built.
        mHandler.postDelayed(runnable, 1000);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a pending background update so it does not touch the gallery after its view is
        // gone.
        mHandler.removeCallbacks(runnable);
    }

    private void initView(LayoutInflater inflater) {
        contentView = inflater.inflate(R.layout.fragment_channel, null);
        mDotLayout = (LinearLayout) contentView.findViewById(R.id.channel_dot_layout);
        gallery = (Gallery) contentView.findViewById(R.id.gallery);
        gallery.setGravity(Gravity.CENTER_VERTICAL);
        //设置相机距离
        gallery.setCameraDistance(90);
        //设置Item间距
        gallery.setSpacing(45);
        //设置是否剪裁掉控件在主窗口之外的部分
        gallery.setClipChildren(true);
        //设置未选中（Child）Item的透明度
        gallery.setUnselectedAlpha(new Float(0.5));
    }

    private void initData(LayoutInflater inflater) {
        context = getActivity();
        channelBiz = new ChannelBiz(context);
        mDealDialog = new CustomProgressDialog(getActivity());
        mHandler = new IncomingHandler(this);
        // Channels read locally with the argument 10 show before the network reply. A null result
        // becomes an empty list so later clear and addAll calls have an object to work on. This
        // instance goes to the adapter and afterwards is only cleared and refilled.
        channelModels = channelBiz.get(10);
        if (channelModels == null) {
            channelModels = new ArrayList<ChannelModel>();
        }

        // Must follow the list setup because the dot count comes from the list size.
        initDots();
        flurBitmap = new HashMap<String, SoftReference<Bitmap>>();
        channelAdapter = new ChannelAdapter(this, context, channelModels, flurBitmap,
                MyApplication.getInstance().getFlurDrawable());
        gallery.setAdapter(channelAdapter);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                seletctChangeBg(parent, view, position);
            }

            private void seletctChangeBg(AdapterView<?> parent, View view,
                                         int position) {
                try {
                    // With an empty list the modulo throws ArithmeticException, which the catch
                    // below swallows, leaving the dots and background untouched.
                    currentPosition = position % channelModels.size();
                    onSelect(view);
                    // The first selection schedules the background after 200 ms. Later ones cancel
                    // any pending run and reschedule after 500 ms, so fast scrolling yields one
                    // update once it stops.
                    if (isFirst == 0) {
                        mHandler.postDelayed(runnable, 200);
                        isFirst = 1;
                    } else {
                        mHandler.removeCallbacks(runnable);
                        mHandler.postDelayed(runnable, 500);
                    }
                    // Every visible child other than the selected one is shrunk back to the
                    // unselected size, undoing the enlargement onSelect gave it earlier.
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        View v = parent.getChildAt(i);
                        if (v != view) {
                            ImageView iv = (ImageView) v.findViewById(R.id.iv_channel_img);
                            RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.layout_channel_content);
                            rl.setLayoutParams(unSelectChannellayoutParams);
                            iv.setLayoutParams(unSelectChannellayoutParams);
                        }
                    }
                    ((ImageView) mDotLayout.getChildAt(oldPosition)).setImageResource(R.drawable.viewpager_dot_unselected);
                    ((ImageView) mDotLayout.getChildAt(currentPosition)).setImageResource(R.drawable.viewpager_dot_selected);
                    // For example, moving from 2 to 3 clears dot 2, lights dot 3, then stores 3
                    // for the next change.
                    oldPosition = currentPosition;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ChannelUgcActivity.class);
                // The model travels as a Serializable extra, and the result returns to the
                // activity under CHANNEL_REQUEST_CODE.
                intent.putExtra("channel_model", (Serializable) channelModels.get(position));
                ((Activity) context).startActivityForResult(intent, CHANNEL_REQUEST_CODE);
                ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });
    }

    private void initDots() {
        // An empty list leaves any existing dots in place.
        if (channelModels != null && channelModels.size() > 0) {
            mDotLayout.removeAllViews();
            for (int i = 0; i < channelModels.size(); i++) {
                ImageView imageView = new ImageView(getActivity());
                imageView.setImageResource(R.drawable.viewpager_dot_unselected);
                mDotLayout.addView(imageView);
                // Every dot except the last gets a 15-pixel right margin. The params can be read
                // here because addView gave the view default LinearLayout params.
                if (i != channelModels.size() - 1) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView
                            .getLayoutParams();
                    layoutParams.rightMargin = 15;
                    imageView.setLayoutParams(layoutParams);
                }
            }
            ((ImageView) mDotLayout.getChildAt(
                    currentPosition % channelModels.size()))
                    .setImageResource(R.drawable.viewpager_dot_selected);
        }
    }

    /**
     * optionType is 1 for the initial load and 2 when notifyUgcDataChange gets no models. It is
     * only passed on to ChannelBiz.
     */
    private void getChannelDs(final int optionType) {
        // Without a network the method only shows a toast, and the cached list stays.
        if (!HttpUtils.isNetworkAvailable(context)) {
            ToastUtils.showShort(context, getResources().getString(R.string.network_invalid));
        } else {
            try {
                String token = PreferencesUtils.getToken(context);
                //获取请求对象
                AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
                //请求参数
                RequestParams params = new RequestParams();
                // The stored token is the only request parameter.
                params.put("token", token);
                client.post("https://app.example/api/channel_list.do", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Other status codes reaching onSuccess change nothing and post no
                        // message.
                        if (statusCode == 200) {
                            try {
                                ChannelEntity channelEntity = channelBiz.getChannelDs(new String(responseBody), optionType);
                                if (channelEntity.getCode() == 0) {//数据合理
                                    // Code 0 with an empty list keeps the current channels.
                                    if (channelEntity.getChannelModels().size() > 0) {
                                        channelModels.clear();
                                        channelModels.addAll(channelEntity.getChannelModels());
                                        initDots();
                                        // Resyncs the dot index with the rebuilt dots, which
                                        // initDots lit at currentPosition modulo the new size. For
                                        // example, position 7 with 5 channels gives 2.
                                        oldPosition = currentPosition % channelModels.size();
                                        channelAdapter.notifyDataSetChanged();
                                    }

                                } else {
                                    // The server code becomes the message's what value. Only 1000,
                                    // 10001 and 10002 have cases, so any other code only dismisses
                                    // the dialog.
                                    mHandler.obtainMessage(channelEntity.getCode()).sendToTarget();
                                }

                            } catch (BusinessException e) {
                                // Business and JSON errors both show the generic failure toast,
                                // while ReLoginException maps to 1000, the forced logout.
                                mHandler.obtainMessage(10001).sendToTarget();
                                e.printStackTrace();
                            } catch (JSONException e) {
                                mHandler.obtainMessage(10001).sendToTarget();
                                e.printStackTrace();
                            } catch (ReLoginException e) {
                                mHandler.obtainMessage(1000).sendToTarget();
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Transport failures take the same path as parse errors.
                        mHandler.obtainMessage(10001).sendToTarget();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static, holding only a weak reference, so queued messages do not keep the fragment alive. A
     * message that arrives after the fragment is collected is ignored.
     */
    static class IncomingHandler extends Handler {

        private WeakReference<ChannelFragment> fragment;

        public IncomingHandler(ChannelFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChannelFragment fragment1 = fragment.get();
            if (fragment1 != null) {
                // Every message closes the progress dialog, whatever its code.
                if (fragment1.mDealDialog != null && fragment1.mDealDialog.isShowing()) {
                    fragment1.mDealDialog.dismiss();
                }

                switch (msg.what) {
                    case 10001:
                        ToastUtils.showShort(fragment1.context, "获取数据失败");
                        break;

                    // Logout path: deletes the database for the last logged-in uid, then removes
                    // the stored uid and token keys. The uid must be read before those keys are
                    // removed.
                    case 1000:
                        if (fragment1.getActivity() != null && !fragment1.getActivity().isDestroyed()) {
                            DatabaseHelper.deleteDataBase(fragment1.getActivity(), PreferencesUtils.getLastLoginUid(fragment1.getActivity()));
                            PreferencesUtils.removeKey(fragment1.getActivity(), "last_login_user_id");
                            PreferencesUtils.removeKey(fragment1.getActivity(), "last_login_user_token");
                            // exit runs before the lookup, and the login screen is started only
                            // when the lookup under "LoginOptionActivity" returns null.
                            ExitActivity.getInstance().exit();
                            if (ExitActivity.getInstance().getMapActivtiy("LoginOptionActivity") == null) {
                                Intent intent = new Intent(fragment1.getActivity(), LoginOptionActivity.class);
                                fragment1.getActivity().startActivity(intent);
                                fragment1.getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                            }

                        }
                        break;

                    // Same logout steps as 1000, guarded only by the isDestroyed check.
                    case 10002:
                        if (!fragment1.getActivity().isDestroyed()) {
                            DatabaseHelper.deleteDataBase(fragment1.getActivity(), PreferencesUtils.getLastLoginUid(fragment1.getActivity()));
                            PreferencesUtils.removeKey(fragment1.getActivity(), "last_login_user_id");
                            PreferencesUtils.removeKey(fragment1.getActivity(), "last_login_user_token");
                            ExitActivity.getInstance().exit();
                            if (ExitActivity.getInstance().getMapActivtiy("LoginOptionActivity") == null) {
                                Intent intent = new Intent(fragment1.getActivity(), LoginOptionActivity.class);
                                fragment1.getActivity().startActivity(intent);
                                fragment1.getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                            }

                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Rebuilds the gallery background for currentPosition. A drawable already in the
     * application-wide map is reused. Otherwise the soft-referenced bitmap is cropped, blurred,
     * cached and applied. A cleared soft reference falls back to the default image, and a missing
     * flurBitmap entry leaves the background as it is.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (MyApplication.getInstance().getFlurDrawable().containsKey(String.valueOf(currentPosition))
                    && MyApplication.getInstance().getFlurDrawable().get(String.valueOf(currentPosition)) != null) {
                gallery.setBackgroundDrawable(MyApplication.getInstance().getFlurDrawable().get(String.valueOf(currentPosition)));
            } else {
                if (flurBitmap.containsKey(String.valueOf(currentPosition)) && flurBitmap.get(String.valueOf(currentPosition)) != null) {
                    SoftReference<Bitmap> flurdSoftReference = flurBitmap.get(String.valueOf(currentPosition));
                    if (flurdSoftReference == null) {
                        gallery.setBackground(getResources().getDrawable(R.drawable.defaultugc));
                    } else {
                        Bitmap bitmap = flurdSoftReference.get();
                        if (bitmap == null) {
                            gallery.setBackground(getResources().getDrawable(R.drawable.defaultugc));
                        } else {
                            // The result is cached under the same position key, so returning to
                            // this channel skips the crop and blur.
                            Bitmap flurBitmap = centerSquareScaleBitmap(bitmap, context, cutHeight);
                            Drawable drawable = new BitmapDrawable(flurBitmap);
                            MyApplication.getInstance().getFlurDrawable().put(String.valueOf(currentPosition), drawable);
                            gallery.setBackgroundDrawable(drawable);
                        }
                    }
                }
            }
        }
    };

    /**
     * Cuts a full-width horizontal band from the vertical middle of the bitmap, then blurs it.
     * Returns null when the bitmap is null, cutHeight is not positive, or the crop or blur throws.
     */
    public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, Context context, int cutHeight) {
        Bitmap bitmaps = null;
        int x = 0, y = 0;
        try {
            if (bitmap != null && cutHeight > 0) {
                if (bitmap.getHeight() > cutHeight) {
                    // When the bitmap is taller than the cut, a band cutHeight rows high is
                    // centred. For example, height 800 and cutHeight 300 give y = 400 - 150 = 250,
                    // so rows 250 to 549 are kept.
                    y = bitmap.getHeight() / 2 - cutHeight / 2;
                    bitmaps = Bitmap.createBitmap(bitmap, x, y, bitmap.getWidth(), cutHeight);
                } else {
                    // When the bitmap is not taller than the cut, the middle half is kept. For
                    // example, height 200 gives y = 100 - 50 = 50 and a 100-row band covering rows
                    // 50 to 149.
                    y = bitmap.getHeight() / 2 - bitmap.getHeight() / 2 / 2;
                    bitmaps = Bitmap.createBitmap(bitmap, x, y, bitmap.getWidth(), bitmap.getHeight() / 2);
                }
                // The band is passed to FlurUtil.doBlur with 40 and true, and its return value
                // replaces the band.
                bitmaps = FlurUtil.doBlur(bitmaps, 40, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            bitmaps = null;
        }
        return bitmaps;

    }

    /**
     * Public entry for new channel data. A non-empty list replaces the contents in place and
     * refreshes the dots and adapter like a successful fetch. A null or empty list triggers a
     * network fetch with optionType 2.
     */
    public void notifyUgcDataChange(List<ChannelModel> models) {
        if (models != null && models.size() > 0) {
            channelModels.clear();
            channelModels.addAll(models);
            initDots();
            oldPosition = currentPosition % channelModels.size();
            channelAdapter.notifyDataSetChanged();
        } else {
            getChannelDs(2);
        }
    }

    /**
     * Enlarges the given item by giving its image and content layout the taller params. The first
     * call reads the image's layout size, stores its height in cutHeight and builds both param
     * objects, so later calls reuse that first size. A null view is ignored and lookup errors are
     * swallowed.
     */
    public void onSelect(View view) {
        if (view != null) {
            try {
                ImageView iv = (ImageView) view.findViewById(R.id.iv_channel_img);
                RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.layout_channel_content);
                if (unSelectChannellayoutParams == null && onSelectChannellayoutParams == null) {
                    int width = iv.getLayoutParams().width;
                    cutHeight = iv.getLayoutParams().height;
                    unSelectChannellayoutParams = new RelativeLayout.LayoutParams(width, cutHeight);
                    onSelectChannellayoutParams = new RelativeLayout.LayoutParams(width, cutHeight + 50);
                }
                iv.setLayoutParams(onSelectChannellayoutParams);
                rl.setLayoutParams(onSelectChannellayoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
