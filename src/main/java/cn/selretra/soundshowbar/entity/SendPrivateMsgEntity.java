/*
 * Holds msgTime, msgid, thumb and picurl on top of the BaseEntity fields, and each has a final
 * getter and setter.
 */
package cn.selretra.soundshowbar.entity;

public class SendPrivateMsgEntity extends BaseEntity {

    /**
     * The two longs start at 0 and the two strings start at null until their setters run.
     */
    private long msgTime;
    private long msgid;
    private String thumb;
    private String picurl;

    public final long getMsgTime() {
        return msgTime;
    }

    public final void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public final long getMsgid() {
        return msgid;
    }

    public final void setMsgid(long msgid) {
        this.msgid = msgid;
    }

    public final String getThumb() {
        return thumb;
    }

    public final void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public final String getPicurl() {
        return picurl;
    }

    public final void setPicurl(String picurl) {
        this.picurl = picurl;
    }
}
