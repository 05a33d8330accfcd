/*
 * Carries a single long, ugcid, on top of BaseEntity.
 */
package cn.selretra.soundshowbar.entity;

public class UGCInfoUpLoadEntity extends BaseEntity {
    long ugcid;

    /**
     * ugcid reads -1, not 0, until setUgcid runs.
     */
    public UGCInfoUpLoadEntity() {
        ugcid = -1;
    }

    public void setUgcid(long ugcid) {
        this.ugcid = ugcid;
    }

    public long getUgcid() {
        return ugcid;
    }
}
