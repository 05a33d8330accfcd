/*
 * Holds a list of UGCInfoModel on top of BaseEntity; the getter returns the stored list, not a
 * copy.
 */
package cn.selretra.soundshowbar.entity;

import cn.selretra.soundshowbar.db.model.UGCInfoModel;

import java.util.List;

public class UserUgcAllEntity extends BaseEntity {
    private List<UGCInfoModel> ugcInfoModels;

    public void setUgcInfoModels(List<UGCInfoModel> ugcInfoModels) {
        this.ugcInfoModels = ugcInfoModels;
    }

    public List<UGCInfoModel> getUgcInfoModels() {
        return ugcInfoModels;
    }
}
