/*
 * Holds a single UGCInfoModel beside the BaseEntity fields; it stays null until setUgcInfoModel is
 * called.
 */
package cn.selretra.soundshowbar.entity;

import cn.selretra.soundshowbar.db.model.UGCInfoModel;

public class UGCDetailEntity extends BaseEntity {
    private UGCInfoModel ugcInfoModel;

    public void setUgcInfoModel(UGCInfoModel ugcInfoModel) {
        this.ugcInfoModel = ugcInfoModel;
    }

    public UGCInfoModel getUgcInfoModel() {
        return ugcInfoModel;
    }
}
