package cn.selretra.soundshowbar.views;

import android.view.View;

/**
 * The public and internal empty-view setters that an implementing view exposes.
 */
public interface EmptyViewMethodAccessor {
    /**
     * @param emptyView empty View to be used
     */
    public void setEmptyView(View emptyView);

    /**
     * @param emptyView The empty view to be used
     */
    public void setEmptyViewInternal(View emptyView);
}
