// Stand-in for the Weibo SDK's BaseResponse (only the members the app calls; not the real SDK).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
}
