package cn.selretra.soundshowbar.views;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Label, icon and font setters for a pull-to-refresh header. The pull, release and refreshing
 * labels are shown in those three states.
 */
public interface ILoadingLayout {
	/**
	 * Set pull mLabel of pull down
	 * @param pullLabel
	 */
	public void setPullLabel(CharSequence pullLabel);
	/**
	 * Mark is being set when refreshing
	 * @param refreshingLabel
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);
	/**
	 * Label Set which is ready to release
	 * @param releaseLabel
	 */
	public void setReleaseLabel(CharSequence releaseLabel);
	/**
	 * Pull to refresh the top Header view. Also includes elements such as: the last update time and so on
	 * @param label
	 */
	public void setLastUpdatedLabel(CharSequence label);
	/**
	 * Loaded image. Pull-down When the display icon
	 * @param drawable
	 */
	public void setLoadingDrawable(Drawable drawable);
	/**
	 * Set the text color
	 * @param color
	 */
	public void setTextColor(int color);

	/**
	 * Sets the font style
	 * @param typeface
	 */
	public void setTextTypeface(Typeface typeface);
}
