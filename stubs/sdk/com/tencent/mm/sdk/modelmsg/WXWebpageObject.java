// Stand-in for the WeChat SDK's WXWebpageObject (only the members the app calls; not the real SDK).
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
