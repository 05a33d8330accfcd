/*
 * Holds a cid and a time as longs, beside the base code and msg.
 */
package cn.selretra.soundshowbar.entity;

public class CommitCommentEntity extends BaseEntity {
	private long cid;
	private long time;

	public long getCid() {
		return cid;
	}

	public void setCid(long cid) {
		this.cid = cid;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
