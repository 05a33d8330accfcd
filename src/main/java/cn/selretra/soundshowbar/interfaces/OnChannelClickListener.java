/*
 * This receives the ugcid of the channel item that was clicked.
 */
package cn.selretra.soundshowbar.interfaces;

public interface OnChannelClickListener {
	void onClick(long ugcid);
}
