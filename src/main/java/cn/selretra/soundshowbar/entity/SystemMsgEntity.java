/*
 * Wraps a list of SystemMsgModel on top of BaseEntity; the list is null until setSystemMsgModels
 * is called.
 */
package cn.selretra.soundshowbar.entity;

import cn.selretra.soundshowbar.db.model.SystemMsgModel;

import java.util.List;

public class SystemMsgEntity extends BaseEntity {

    private List<SystemMsgModel> systemMsgModels;

    public final List<SystemMsgModel> getSystemMsgModels() {
        return systemMsgModels;
    }

    public final void setSystemMsgModels(List<SystemMsgModel> systemMsgModels) {
        this.systemMsgModels = systemMsgModels;
    }

}
