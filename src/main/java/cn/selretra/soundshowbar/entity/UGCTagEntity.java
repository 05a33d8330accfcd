/*
 * Carries a list of tag strings beside the BaseEntity fields; the list is null until it is set.
 */
package cn.selretra.soundshowbar.entity;

import java.util.List;

public class UGCTagEntity extends BaseEntity {

    private List<String> onLineTags;

    public List<String> getOnLineTags() {
        return onLineTags;
    }

    public void setOnLineTags(List<String> onLineTags) {
        this.onLineTags = onLineTags;
    }
}
