/*
 * Holds one entry: two int ids, for a name and an image, and a selected flag. They are read and
 * written through getters and setters with no checks, and effectNameID is also public, so it can
 * be set directly.
 */
package cn.selretra.soundshowbar.adapter.support;

public class ImageFilterModel {

	public int effectNameID;
	private int effectImageID;
	private boolean isSelected;

	public int getEffectImageID() {
		return effectImageID;
	}

	public int getEffectNameID() {
		return effectNameID;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setEffectImageID(int effectImageID) {
		this.effectImageID = effectImageID;
	}

	public void setEffectNameID(int effectNameID) {
		this.effectNameID = effectNameID;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

}
