// Stand-in for the Umeng analytics SDK's MobclickAgent (only the members the app calls, as no-ops; not the real SDK).
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
