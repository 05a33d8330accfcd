// Stand-in for the WeChat SDK's BaseResp (only the members the app calls; not the real SDK).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
	}

	public int errCode;
}
