/*
 * Supplies an image carousel for a ViewPager from a list of banner models. It reports a
 * practically endless page count and wraps each virtual position back onto the list with a modulo.
 * Each page inflates a layout and loads the model's image through the shared ImageLoader, using
 * placeholder options built once in the constructor. A tap opens a web-view activity when the
 * model has a URL, and otherwise hands type 1 models to the owning HomeHotFragment.
 */
package cn.selretra.soundshowbar.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.activity.ViewPagerUrlActivity;
import cn.selretra.soundshowbar.db.model.HomeViewPagerModel;
import cn.selretra.soundshowbar.fragment.subfragment.HomeHotFragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: viewpager图片适配器类
 */
public class HomeViewPagerAdapter extends PagerAdapter {
    private static String TAG = HomeViewPagerAdapter.class.getSimpleName();

    private Activity activity;
    private List<HomeViewPagerModel> viewPagerModels;
    private List<View> mViews;
    private HomeHotFragment fragment;

    // 图片加载器
    private ImageLoader mImageLoader;
    // 默认图片配置
    private DisplayImageOptions ugcDefault;

    public HomeViewPagerAdapter(HomeHotFragment fragment, Activity activity, List<HomeViewPagerModel> viewPagerModels, List<View> mViews) {
        super();
        this.fragment = fragment;
        this.activity = activity;
        this.mViews = mViews;
        this.viewPagerModels = viewPagerModels;

        mImageLoader = ImageLoader.getInstance();
        // Built once and reused for every page: the same placeholder drawable shows while loading,
        // for an empty URI and on failure, and RGB_565 stores two bytes per pixel instead of four.
        ugcDefault = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defaultugc) // resource or drawable
                // 设置图片Uri为空或是错误的时候显示的图片，该参数可为空
                .showImageForEmptyUri(R.drawable.defaultugc) // resource or drawable
                .showImageOnFail(R.drawable.defaultugc) // resource or drawable
                .showImageOnLoading(R.drawable.defaultugc).resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Returns Integer.MAX_VALUE so the carousel can be swiped almost without end, while
     * instantiateItem maps each virtual position onto the real list. A null list is replaced by an
     * empty one here.
     */
    public int getCount() {
        if (viewPagerModels == null)
            viewPagerModels = new ArrayList<HomeViewPagerModel>();
        return Integer.MAX_VALUE;
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Each page object is the inflated layout itself, so removing the object removes the page
     * view.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Reduces the virtual position to a list index; with 3 models, position 7 becomes 1. The
        // list must hold at least one model here, since a size of zero cannot be divided by.
        position = position % viewPagerModels.size();
        View imageLayout = activity.getLayoutInflater().inflate(R.layout.home_view_pager_imageshow, null);
        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.show_pic);
        mImageLoader.displayImage(viewPagerModels.get(position).getImgurl(), imageView, ugcDefault);
        final HomeViewPagerModel model = viewPagerModels.get(position);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A non-empty link takes priority and opens ViewPagerUrlActivity with it as the
                // broadcast_url extra. Only without a link does a type 1 model go to the
                // fragment's UGC detail, and any other type ignores the tap.
                if (!TextUtils.isEmpty(model.getUrl())) {
                    Intent intent = new Intent(activity, ViewPagerUrlActivity.class);
                    intent.putExtra("broadcast_url", model.getUrl());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                } else {
                    if (model.getType() == 1) {
                        fragment.skipUGCDetailActivity(model, false);
                    }
                }
            }
        });
        if (viewPagerModels == null || viewPagerModels.get(position % viewPagerModels.size()) == null) return imageLayout;
        ((ViewPager) container).addView(imageLayout, 0);
        // The inflated layout is both the page view and the key object, which is why
        // isViewFromObject compares identity and destroyItem removes the object directly.
        return imageLayout;
    }

}
