/*
 * Carries a list of UserInfoModel beside the BaseEntity fields; the list field has package access
 * and is null until it is set.
 */
package cn.selretra.soundshowbar.entity;

import cn.selretra.soundshowbar.db.model.UserInfoModel;

import java.util.List;

public class UserRelationListEntity extends BaseEntity {
    List<UserInfoModel> userInfoModels;

    public void setUserInfoModels(List<UserInfoModel> userInfoModels) {
        this.userInfoModels = userInfoModels;
    }

    public List<UserInfoModel> getUserInfoModels() {
        return userInfoModels;
    }
}
