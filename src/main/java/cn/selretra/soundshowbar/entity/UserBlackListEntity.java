/*
 * Holds a list of boxed Long values beside the BaseEntity fields; the list is null until
 * setUserDisables runs.
 */
package cn.selretra.soundshowbar.entity;

import java.util.List;

public class UserBlackListEntity extends BaseEntity {

    private List<Long> userDisables;

    public final List<Long> getUserDisables() {
        return userDisables;
    }

    public final void setUserDisables(List<Long> userDisables) {
        this.userDisables = userDisables;
    }
}
