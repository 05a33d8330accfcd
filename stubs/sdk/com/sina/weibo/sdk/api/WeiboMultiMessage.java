// Stand-in for the Weibo SDK's WeiboMultiMessage (only the members the app calls; not the real SDK).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
}
