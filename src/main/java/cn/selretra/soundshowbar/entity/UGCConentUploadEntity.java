/*
 * Holds one UGCContentModel beside the BaseEntity fields; the field has package access, so code in
 * this package can reach it without the accessors.
 */
package cn.selretra.soundshowbar.entity;

import cn.selretra.soundshowbar.db.model.UGCContentModel;

public class UGCConentUploadEntity extends BaseEntity {
    UGCContentModel uploadContentModel;

    public UGCContentModel getUploadContentModel() {
        return uploadContentModel;
    }

    public void setUploadContentModel(UGCContentModel uploadContentModel) {
        this.uploadContentModel = uploadContentModel;
    }
}
