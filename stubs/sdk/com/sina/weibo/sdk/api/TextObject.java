// Stand-in for the Weibo SDK's TextObject (only the members the app calls; not the real SDK).
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
}
