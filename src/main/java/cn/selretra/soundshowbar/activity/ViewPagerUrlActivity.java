/*
 * Opens a web page in a WebView, taking its address from the broadcast_url extra of the starting
 * intent, under an action bar titled 活动 with a light header and a black title.
 */
package cn.selretra.soundshowbar.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.interfaces.OnLeftOptionClickListener;
import cn.selretra.soundshowbar.utils.HttpUtils;
import cn.selretra.soundshowbar.utils.ToastUtils;

public class ViewPagerUrlActivity extends BaseActivity{

    public static final String TAG = "ViewPagerUrlActivity";
    private static final String ACTION_BAR_TITLE = "活动";
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        initView();
    }

    private void initView() {
        final WebView wv =(WebView) findViewById(R.id.wv);
        initActionBarForLeftImageOptionAndTitle(ACTION_BAR_TITLE,
                R.drawable.back_icon, R.drawable.action_bar_back_selector,
                new OnLeftOptionClickListener() {
                    @Override
                    public void onClick() {
                        finish();
                        overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
                    }
                });
        setHeaderLayout(getResources().getColor(R.color.color_F5F5F5));
        setHeaderTitleColor(getResources().getColor(R.color.black));
        // A missing or empty broadcast_url shows a load-failure toast. With an address but no
        // network, a network-error toast is shown instead. The page loads only when both checks
        // pass.
        if(getIntent()!=null&&getIntent().hasExtra("broadcast_url")&&!TextUtils.isEmpty(getIntent().getStringExtra("broadcast_url"))){
            String url = getIntent().getStringExtra("broadcast_url");
            if(!HttpUtils.isNetworkAvailable(this)){
                ToastUtils.showShort(this,getResources().getString(R.string.network_invalid));
            }else{
                wv.loadUrl(url);
            }
        }else{
            ToastUtils.showShort(this,"加载失败，请重试");
        }
    }

}
