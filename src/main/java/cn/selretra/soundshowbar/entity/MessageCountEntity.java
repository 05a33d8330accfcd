/*
 * Holds three int message counts, for person, private and system messages, on top of the
 * BaseEntity fields.
 */
package cn.selretra.soundshowbar.entity;

public class MessageCountEntity extends BaseEntity {

    /**
     * Each count starts at 0 and changes only through its setter, so an object whose setters never
     * ran reports zero for all three.
     */
    private int personMsgCount;
    private int privateMsgCount;
    private int systemMsgCount;

    public final int getPersonMsgCount() {
        return personMsgCount;
    }

    public final void setPersonMsgCount(int personMsgCount) {
        this.personMsgCount = personMsgCount;
    }

    public final int getPrivateMsgCount() {
        return privateMsgCount;
    }

    public final void setPrivateMsgCount(int privateMsgCount) {
        this.privateMsgCount = privateMsgCount;
    }

    public final int getSystemMsgCount() {
        return systemMsgCount;
    }

    public final void setSystemMsgCount(int systemMsgCount) {
        this.systemMsgCount = systemMsgCount;
    }
}
