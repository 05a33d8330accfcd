/*
 * Carries a list of UGCInfoModel on top of BaseEntity, with final accessors; the list is null
 * until setUgcInfoModels runs.
 */
package cn.selretra.soundshowbar.entity;

import cn.selretra.soundshowbar.db.model.UGCInfoModel;

import java.util.List;

public class UGCDataEntity extends BaseEntity {

    private List<UGCInfoModel> ugcInfoModels;

    public final List<UGCInfoModel> getUgcInfoModels() {
        return ugcInfoModels;
    }

    public final void setUgcInfoModels(List<UGCInfoModel> ugcInfoModels) {
        this.ugcInfoModels = ugcInfoModels;
    }
}
