/*
 * Holds one string, imgurl, beside the BaseEntity fields; it is null until it is set.
 */
package cn.selretra.soundshowbar.entity;

public class SetUserImageEntity extends BaseEntity {
    private String imgurl;

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getImgurl() {
        return imgurl;
    }
}
