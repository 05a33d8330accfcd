/*
 * Wraps a list of UGCCommentModel on top of BaseEntity; the getter returns the stored list itself,
 * so callers share it with this object.
 */
package cn.selretra.soundshowbar.entity;

import cn.selretra.soundshowbar.db.model.UGCCommentModel;

import java.util.List;

public class UGCCommentEntity extends BaseEntity {

    private List<UGCCommentModel> ugcCommentModels;


    public void setUgcCommentModels(List<UGCCommentModel> ugcCommentModels) {
        this.ugcCommentModels = ugcCommentModels;
    }

    public List<UGCCommentModel> getUgcCommentModels() {
        return ugcCommentModels;
    }
}
