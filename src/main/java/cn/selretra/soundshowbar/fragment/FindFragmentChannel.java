/*
 * Tab screen that hosts three child fragments (channel list, latest list and search) in one
 * container, with a tab bar for the first two and a search icon for the third. onCreate caches the
 * activity, resources and child fragment manager, which initView and setTabSelection then depend
 * on, so that order must hold. Each child is created and added on its first selection, then only
 * hidden or shown, so its state survives tab switches. Opening search hides the tab bar;
 * finishSearchView clears the search and returns to the tab stored in currentIndex. UGC change
 * notifications from outside are forwarded to whichever children exist.
 */
package cn.selretra.soundshowbar.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.db.model.ChannelModel;
import cn.selretra.soundshowbar.db.model.UGCInfoModel;
import cn.selretra.soundshowbar.fragment.subfragment.ChannelFragment;
import cn.selretra.soundshowbar.fragment.subfragment.FindFragment;
import cn.selretra.soundshowbar.fragment.subfragment.SearchFragment;
import cn.selretra.soundshowbar.interfaces.OnUgcChangeListener;

import java.util.List;

@SuppressLint("InflateParams")
public class FindFragmentChannel extends Fragment implements View.OnClickListener, OnUgcChangeListener {


    public static final String TAG = "FindFragment";
    /**
     * Key under which newInstance stores the position in the arguments bundle.
     */
    public static final String POSITION = "position";


    private View channelTabView;
    private LinearLayout tabLinearLayout;
    private RelativeLayout channelTabLayout;
    private RelativeLayout newsTabLayout;
    private TextView channelTabLable;
    private TextView newsTabLable;
    private View newsTabView;
    private ImageView searchIv;




    /**
     * Child fragment manager, so the three children are added inside this fragment and follow its
     * lifecycle rather than the activity's.
     */
    FragmentManager fragmentManager;
    Context context;
    Resources mRes;
    View contentView;


    private ChannelFragment channelFragment;
    private FindFragment findFragment;
    private SearchFragment searchFragment;

    /**
     * Static, and set back to the first tab whenever the view is built. The search tab never sets
     * it, so closing search returns to the tab shown before.
     */
    private static int currentIndex=0;
    /**
     * Public and static, so it reflects the last instance that toggled search: set when the search
     * icon is tapped, cleared at the end of finishSearchView.
     */
    public static boolean isSearch = false;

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        initView(inflater);

        return contentView;
    }

    /**
     * Called from onCreate, when the fragment is already attached, so getActivity returns the host
     * here; the fields it fills are read by every later method.
     */
    private void initData() {
        context = getActivity();
        mRes = context.getResources();
        fragmentManager = getChildFragmentManager();
    }


    public void initView(LayoutInflater inflater) {
        // Inflated with a null root, so the layout's root params are ignored; the class-level
        // SuppressLint silences the lint warning for this.
        contentView = inflater.inflate(R.layout.fragment_find_channel, null);
        tabLinearLayout = (LinearLayout) contentView.findViewById(R.id.fragment_channel_new_title);
        channelTabLayout = (RelativeLayout) contentView.findViewById(R.id.tab_channel_type_part);
        newsTabLayout = (RelativeLayout) contentView.findViewById(R.id.tab_news_type_part);
        channelTabLable = (TextView) contentView.findViewById(R.id.tab_channel_type_label);
        newsTabLable = (TextView) contentView.findViewById(R.id.tab_news_type_label);
        channelTabView = contentView.findViewById(R.id.tab_channel_type_view);
        newsTabView = contentView.findViewById(R.id.tab_news_type_view);
        searchIv = (ImageView) contentView.findViewById(R.id.channel_sertch_imgbth);

        channelTabLayout.setOnClickListener(this);
        newsTabLayout.setOnClickListener(this);
        searchIv.setOnClickListener(this);
        // Looks the children up by the same tags setTabSelection adds them with, so after the view
        // or fragment is recreated the restored children are reused instead of a second copy being
        // added under the same tag.
        channelFragment = (ChannelFragment) fragmentManager.findFragmentByTag("channel");
        findFragment = (FindFragment) fragmentManager.findFragmentByTag("find");
        searchFragment = (SearchFragment) fragmentManager.findFragmentByTag("search");
        // A restored search fragment is a new object whose plain listener field is unset, so it is
        // wired back to this class here.
        if (searchFragment != null) {
            searchFragment.OnCancelTvListener = this;
        }
        // The view always reopens on the first tab, even if another tab was selected before it was
        // rebuilt.
        currentIndex = 0;
        setTabSelection(0);
    }


    /**
     * Clears both tab highlights, hides every child that exists, then adds or shows the chosen one
     * and highlights its tab, all in one transaction. Example: the first call with index 1 hides
     * the channel child and adds the latest child under tag "find"; a later call with 1 only shows
     * it again. Index 2 highlights no tab since the bar is hidden during search, and any other
     * index leaves every child hidden.
     */
    public void setTabSelection(int index) {
        // 开启一个Fragment事务
        clearTabBg();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hiding everything first leaves at most one child visible once the transaction commits.
        hideFragments(transaction);
        switch (index) {
            case 0:
                if (channelFragment == null) {
                    channelFragment = new ChannelFragment();
                    transaction.add(R.id.find_contents, channelFragment, "channel");
                } else {
                    transaction.show(channelFragment);
                }
                channelTabLable.setTextColor(mRes.getColor(R.color.color_F47564));
                channelTabView.setBackgroundColor(mRes.getColor(R.color.color_F47564));
                break;
            case 1:
                if (findFragment == null) {
                    findFragment = new FindFragment();
                    transaction.add(R.id.find_contents, findFragment, "find");
                } else {
                    transaction.show(findFragment);
                }
                newsTabLable.setTextColor(mRes.getColor(R.color.color_F47564));
                newsTabView.setBackgroundColor(mRes.getColor(R.color.color_F47564));
                break;
            case 2:
                if (searchFragment == null) {
                    searchFragment = new SearchFragment();
                    // The listener is attached before the add, so the new search child can call
                    // back into this class from its first use.
                    searchFragment.OnCancelTvListener= this;
                    transaction.add(R.id.find_contents, searchFragment, "search");
                } else {
                    transaction.show(searchFragment);
                }
                break;
            default:
                break;
        }
        transaction.commit();
    }

    /**
     * 隐藏所有的Fragment，以便于进行下一步的操作
     *
     * @param transaction
     */
    protected void hideFragments(FragmentTransaction transaction) {
        if (channelFragment != null) {
            transaction.hide(channelFragment);
        }
        if (findFragment != null) {
            transaction.hide(findFragment);
        }

        if (searchFragment != null) {
            transaction.hide(searchFragment);
        }
    }
    /**
     * Resets both tab labels to the grey colour and their underline views to white, so
     * setTabSelection can then highlight just the chosen tab.
     */
    protected void clearTabBg() {
        channelTabLable.setTextColor(mRes.getColor(R.color.color_64727F));
        newsTabLable.setTextColor(mRes.getColor(R.color.color_64727F));
        channelTabView.setBackgroundColor(mRes.getColor(R.color.color_FFFFFF));
        newsTabView.setBackgroundColor(mRes.getColor(R.color.color_FFFFFF));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_channel_type_part:
                setTabSelection(0);
                // Tapping a tab stores its index; the search icon below does not, so currentIndex
                // keeps the last real tab for finishSearchView.
                currentIndex = 0;
                break;
            case R.id.tab_news_type_part:
                currentIndex = 1;
                setTabSelection(1);
                break;
            case R.id.channel_sertch_imgbth:
                isSearch = true;
                // The tab bar is hidden while search is shown and made visible again only in
                // finishSearchView.
                tabLinearLayout.setVisibility(View.GONE);
                setTabSelection(2);
                break;
            // No listener for this id is set in this class; the search fragment holds this object
            // as its OnCancelTvListener.
            case R.id.channel_search_tv:
                finishSearchView();
                break;
            default:
                break;
        }

    }


    /**
     * Clears the search results and notifies the adapter only when the list is non-empty, empties
     * the keyword box, hides its clear icon, shows the tab bar and reselects the stored tab. It
     * reads the search child's fields without a null check, so search must have been opened at
     * least once.
     */
    public void finishSearchView(){

        if(searchFragment.findUgcInfoModels!=null&&searchFragment.findUgcInfoModels.size()>0){
            searchFragment.findUgcInfoModels.clear();
            if(searchFragment.adapter!=null){
                searchFragment.adapter.notifyDataSetChanged();
            }
        }
        searchFragment.mKeywordEditText.setText("");
        searchFragment.mClearKeywordImageView.setVisibility(View.GONE);
        tabLinearLayout.setVisibility(View.VISIBLE);
        // Example: on the latest tab (currentIndex 1) the user opens and then cancels search, so
        // setTabSelection(1) hides the search child and shows the latest child again.
        setTabSelection(currentIndex);
        isSearch = false;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }




    @Override
    public void notifyUgcDataChange(int request_code,
                                    List<UGCInfoModel> operationUgcInfoModels) {
        // The latest tab and the search both ask with 147, so both get the changes; each exists only once shown.
        if (findFragment != null) findFragment.notifyUgcDataChange(request_code, operationUgcInfoModels);
        if (searchFragment != null) searchFragment.notifyUgcDataChange(request_code, operationUgcInfoModels);
    }

    /**
     * Channel changes go only to the channel child, which exists once the view is built because
     * initView always selects tab 0.
     */
    public void notifyUgcDataChange(
            List<ChannelModel> channelModels) {
        channelFragment.notifyUgcDataChange(channelModels);
    }


}
