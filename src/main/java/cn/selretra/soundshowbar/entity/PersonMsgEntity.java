/*
 * Wraps a list of PersonMsgModel on top of BaseEntity; the getter hands back the stored list
 * itself, so changes to it show in this object.
 */
package cn.selretra.soundshowbar.entity;

import cn.selretra.soundshowbar.db.model.PersonMsgModel;

import java.util.List;

public class PersonMsgEntity extends BaseEntity {

    private List<PersonMsgModel> personMsgModels;

    public final List<PersonMsgModel> getPersonMsgModels() {
        return personMsgModels;
    }

    public final void setPersonMsgModels(List<PersonMsgModel> personMsgModels) {
        this.personMsgModels = personMsgModels;
    }
}
