/*
 * Holds one sound record as mutable fields with plain getters and setters and no validation or
 * other logic. Every value comes back as it was last set; int fields default to 0 and savePath
 * defaults to null.
 */
package cn.selretra.soundshowbar.support;

import java.io.Serializable;

public class SoundRecordModel  implements Serializable{
	/**
	 * This value is fixed so that serialized instances stay readable as long as the class's
	 * serialized form still matches it.
	 */
	private static final long serialVersionUID = -6206180263462933785L;

	private int pointX;
    private int pointY;
    private int screenX;
    private int screenY;
    private int duration;
    private String savePath;
    private int colorType;
    private int order;
    
	
	public final int getOrder() {
		return order;
	}
	public final void setOrder(int order) {
		this.order = order;
	}
	public final int getColorType() {
		return colorType;
	}
	public final void setColorType(int colorType) {
		this.colorType = colorType;
	}
	public final String getSavePath() {
		return savePath;
	}
	public final void setSavePath(String savePath) {
		this.savePath = savePath;
	}
	public final int getPointX() {
		return pointX;
	}
	public final void setPointX(int pointX) {
		this.pointX = pointX;
	}
	public final int getPointY() {
		return pointY;
	}
	public final void setPointY(int pointY) {
		this.pointY = pointY;
	}
	public final int getDuration() {
		return duration;
	}
	public final void setDuration(int duration) {
		this.duration = duration;
	}
	/**
	 * Unlike the accessors above, the screen accessors are not final, so a subclass may override
	 * them.
	 */
	public int getScreenX() {
		return this.screenX;
	}
	public void setScreenX(int screenX) {
		this.screenX = screenX;
	}
	public int getScreenY() {
		return this.screenY;
	}
	public void setScreenY(int screenY) {
		this.screenY = screenY;
	}

}
