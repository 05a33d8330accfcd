/*
 * Holds a list of HomeViewPagerModel on top of BaseEntity; the list stays null until
 * setPagerModels runs, and the getter returns that same list.
 */
package cn.selretra.soundshowbar.entity;

import cn.selretra.soundshowbar.db.model.HomeViewPagerModel;

import java.util.List;

public class HomeViewPagerEntity extends BaseEntity {
    private List<HomeViewPagerModel> pagerModels;

    public final List<HomeViewPagerModel> getPagerModels() {
        return pagerModels;
    }

    public final void setPagerModels(List<HomeViewPagerModel> pagerModels) {
        this.pagerModels = pagerModels;
    }
}
