package cn.selretra.soundshowbar.interfaces;

/**
 * The Messages host hands itself to its child tabs through this type; the children only keep it.
 */
public interface OnTabsListener {
}
