// Stand-in for the WeChat SDK's BaseReq (only the members the app calls; not the real SDK).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
