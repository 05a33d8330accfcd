/*
 * Wraps one UserInfoModel on top of BaseEntity, with final accessors; the model is null until
 * setUserInfoModel is called.
 */
package cn.selretra.soundshowbar.entity;

import cn.selretra.soundshowbar.db.model.UserInfoModel;

public class UserInfoEntity extends BaseEntity {


    private UserInfoModel userInfoModel;

    public final UserInfoModel getUserInfoModel() {
        return userInfoModel;
    }

    public final void setUserInfoModel(UserInfoModel userInfoModel) {
        this.userInfoModel = userInfoModel;
    }

}
