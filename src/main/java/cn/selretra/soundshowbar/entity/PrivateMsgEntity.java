/*
 * Carries private messages grouped in a LongSparseArray, where each long key maps to a list of
 * PrivateMsgModel, plus a lastmsgid value.
 */
package cn.selretra.soundshowbar.entity;

import android.util.LongSparseArray;

import cn.selretra.soundshowbar.db.model.PrivateMsgModel;

import java.util.List;

public class PrivateMsgEntity extends BaseEntity {
    /**
     * Starts at 0 and changes only through setLastmsgid; the sparse array stays null until it is
     * set.
     */
    private long lastmsgid = 0;
    private LongSparseArray<List<PrivateMsgModel>> privateSparseArray;

    public final LongSparseArray<List<PrivateMsgModel>> getPrivateSparseArray() {
        return privateSparseArray;
    }

    public final void setPrivateSparseArray(LongSparseArray<List<PrivateMsgModel>> privateSparseArray) {
        this.privateSparseArray = privateSparseArray;
    }

    public long getLastmsgid() {
        return lastmsgid;
    }

    public void setLastmsgid(long lastmsgid) {
        this.lastmsgid = lastmsgid;
    }
}
