/*
 * Carries a list of BgMusicModel beside the BaseEntity fields; the field has package access, so
 * code in this package can read it directly.
 */
package cn.selretra.soundshowbar.entity;

import cn.selretra.soundshowbar.support.BgMusicModel;

import java.util.List;

public class UGCBgMusicEntity extends BaseEntity {

    List<BgMusicModel> bgMusicModels;

    public List<BgMusicModel> getBgMusicModels() {
        return bgMusicModels;
    }

    public void setBgMusicModels(List<BgMusicModel> bgMusicModels) {
        this.bgMusicModels = bgMusicModels;
    }
}
