// Stand-in for the QQ SDK's QQShare keys (only the members the app calls; not the real SDK).
package com.tencent.connect.share;

public class QQShare {
	public static final String SHARE_TO_QQ_KEY_TYPE = "qq_share_type";
	public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
	public static final String SHARE_TO_QQ_TITLE = "qq_share_title";
	public static final String SHARE_TO_QQ_SUMMARY = "qq_share_summary";
	public static final String SHARE_TO_QQ_TARGET_URL = "qq_share_target_url";
	public static final String SHARE_TO_QQ_IMAGE_URL = "qq_share_image_url";
}
