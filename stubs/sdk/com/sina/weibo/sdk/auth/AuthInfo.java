// Stand-in for the Weibo SDK's AuthInfo (only the members the app calls; not the real SDK).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
