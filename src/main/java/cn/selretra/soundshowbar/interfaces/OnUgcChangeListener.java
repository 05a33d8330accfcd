/*
 * It passes a request code together with the list of UGCInfoModel entries that an operation
 * affected.
 */
package cn.selretra.soundshowbar.interfaces;

import java.util.List;

import cn.selretra.soundshowbar.db.model.UGCInfoModel;

public interface OnUgcChangeListener {
	void notifyUgcDataChange(int request_code, List<UGCInfoModel> operationUgcInfoModels);
}
