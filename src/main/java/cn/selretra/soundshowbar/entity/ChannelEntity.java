/*
 * Holds a list of ChannelModel with the base code and msg. The list is stored and returned as
 * given.
 */
package cn.selretra.soundshowbar.entity;

import cn.selretra.soundshowbar.db.model.ChannelModel;
import java.util.List;

public class ChannelEntity extends BaseEntity {
	private List<ChannelModel> channelModels;

	public List<ChannelModel> getChannelModels() {
		return channelModels;
	}

	public void setChannelModels(List<ChannelModel> channelModels) {
		this.channelModels = channelModels;
	}
}
