/*
 * Home screen with two tabs, hot and follow, each backed by a child fragment placed in the same
 * container. onCreate caches the activity, resources and child fragment manager, and onCreateView
 * inflates the layout, picks up children restored under their tags and shows the hot tab.
 * setTabSelection builds each child on its first selection and afterwards only hides or shows it,
 * so list state survives tab switches. UGC change notifications are routed to one child by request
 * code.
 */
package cn.selretra.soundshowbar.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.db.model.UGCInfoModel;
import cn.selretra.soundshowbar.fragment.subfragment.HomeFollowFragment;
import cn.selretra.soundshowbar.fragment.subfragment.HomeHotFragment;
import cn.selretra.soundshowbar.interfaces.OnUgcChangeListener;

import java.util.List;

@SuppressLint("InflateParams")
public class HomeFragment extends Fragment implements View.OnClickListener,OnUgcChangeListener {


    public static final String TAG = "HomeFragment";
    public static final String POSITION ="position";
    /**
     * These tags are used both when adding the children and when looking them up in initView; they
     * must match, or restored children are missed and duplicates get added.
     */
    private static final String HOT_TAG = "home_hot";
    private static final String FOLLOW_TAG = "home_follow";


    TextView hotTabLable;
    TextView followTabLable;

    View hotTabView;
    View followTabView;

    RelativeLayout hotTabLayout;
    RelativeLayout followTabLayout;

    /**
     * Child fragment manager, so both tabs' fragments are nested inside this one and follow its
     * lifecycle.
     */
    FragmentManager fragmentManager;

    HomeHotFragment homeHotFragment;
    HomeFollowFragment homeFollowFragment;

    Context context;
    Resources mRes;
    View contentView;


    /**
     * Builds the fragment with the position stored in its arguments under POSITION; nothing in
     * this class reads that value back.
     */
    public static HomeFragment newInstance(int positions) {
        HomeFragment f = new HomeFragment();
        Bundle b = new Bundle();
        b.putInt(POSITION, positions);
        f.setArguments(b);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initView(inflater);
        return contentView;
    }

    /**
     * Must run before initView, because the tab methods use mRes and fragmentManager set here;
     * called from onCreate, when getActivity already returns the host.
     */
    public void initData(){
        context = getActivity();
        mRes = context.getResources();
        fragmentManager = getChildFragmentManager();
    }

    public void initView(LayoutInflater inflater){
        // Inflated with a null root, so the layout root's own params are ignored; the class-level
        // SuppressLint covers this.
        contentView = inflater.inflate(R.layout.fragment_home_improve, null);
        hotTabLayout = (RelativeLayout) contentView.findViewById(R.id.tab_hot_type_part);
        followTabLayout = (RelativeLayout) contentView.findViewById(R.id.tab_follow_type_part);
        hotTabLable = (TextView) contentView.findViewById(R.id.tab_hot_type_label);
        followTabLable = (TextView) contentView.findViewById(R.id.tab_follow_type_label);
        hotTabView = (View) contentView.findViewById(R.id.tab_hot_type_view);
        followTabView = (View) contentView.findViewById(R.id.tab_follow_type_view);
        hotTabLayout.setOnClickListener(this);
        followTabLayout.setOnClickListener(this);
        // After recreation the child manager may already hold these children; reusing them keeps
        // setTabSelection from adding a second copy under the same tag.
        homeHotFragment = (HomeHotFragment) fragmentManager.findFragmentByTag(HOT_TAG);
        homeFollowFragment = (HomeFollowFragment) fragmentManager.findFragmentByTag(FOLLOW_TAG);
        // Always opens on the hot tab; unlike FindFragmentChannel, no last-selected index is kept.
        setTabSelection(0);
    }

    /**
     * Clears both highlights, hides every existing child, then adds or shows the chosen tab's
     * child and highlights its label and underline in one transaction. Example: tapping follow for
     * the first time hides the hot child and adds the follow child under FOLLOW_TAG; tapping it
     * again later only shows it. Any index other than 0 or 1 leaves both children hidden and
     * neither tab highlighted.
     */
    public void setTabSelection(int index)
    {
        // 开启一个Fragment事务
        clearTabBg();

        FragmentTransaction transaction =fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index)
        {
            case 0:
                if(homeHotFragment==null){
                    homeHotFragment=new HomeHotFragment();
                    transaction.add(R.id.contents, homeHotFragment, HOT_TAG);
                }else{
                    transaction.show(homeHotFragment);
                }
                hotTabLable.setTextColor(mRes.getColor(R.color.color_F47564));
                hotTabView.setBackgroundColor(mRes.getColor(R.color.color_F47564));
                break;
            case 1:

                if (homeFollowFragment==null) {
                    homeFollowFragment = new HomeFollowFragment();
                    transaction.add(R.id.contents, homeFollowFragment, FOLLOW_TAG);
                }else{
                    transaction.show(homeFollowFragment);
                }

                followTabLable.setTextColor(mRes.getColor(R.color.color_F47564));
                followTabView.setBackgroundColor(mRes.getColor(R.color.color_F47564));
                break;

            default:
                break;
        }
        // The hide, add and show steps all take effect together on this single commit, so the two
        // children never show at once.
        transaction.commit();
    }

    protected void hideFragments(FragmentTransaction transaction) {
        // A null field means that tab was never selected, so there is nothing in the manager to
        // hide.
        if (homeHotFragment != null) {
            transaction.hide(homeHotFragment);
        }

        if (homeFollowFragment != null) {
            transaction.hide(homeFollowFragment);
        }

    }

    /**
     * Greys both labels and whitens both underlines, giving setTabSelection a neutral base before
     * it colours the chosen tab.
     */
    protected void clearTabBg() {
        hotTabLable.setTextColor(mRes.getColor(R.color.color_64727F));
        followTabLable.setTextColor(mRes.getColor(R.color.color_64727F));
        hotTabView.setBackgroundColor(mRes.getColor(R.color.color_FFFFFF));
        followTabView.setBackgroundColor(mRes.getColor(R.color.color_FFFFFF));
    }

    @Override
    public void onClick(View v) {
        // The hot part maps to index 0 and the follow part to index 1, matching the cases in
        // setTabSelection.
        switch(v.getId()){
            case R.id.tab_hot_type_part:
                setTabSelection(0);
                break;
            case R.id.tab_follow_type_part:
                setTabSelection(1);
                break;
            default:
                break;
        };

    }



    @Override
    public void notifyUgcDataChange(int request_code,
                                    List<UGCInfoModel> operationUgcInfoModels) {
        // 85 goes to the hot tab, 114 to the follow tab, and any other code is dropped. The hot
        // tab must have been shown once; a follow tab never shown yet is skipped.
        if(request_code==85){
            homeHotFragment.notifyUgcDataChange(request_code,operationUgcInfoModels);
        }
        if(request_code==114 && homeFollowFragment != null){
            homeFollowFragment.notifyUgcDataChange(request_code,operationUgcInfoModels);
        }

    }
}
