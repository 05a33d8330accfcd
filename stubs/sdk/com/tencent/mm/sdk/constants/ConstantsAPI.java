// Stand-in for the WeChat SDK's ConstantsAPI (not the real SDK): the answer types, and the Intent extras that a test playing WeChat puts on the Intent that starts WXEntryActivity.
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
	int COMMAND_SENDAUTH = 1;
	int COMMAND_SENDMESSAGE_TO_WX = 2;

	String EXTRA_COMMAND_TYPE = "wx_command_type";
	String EXTRA_ERR_CODE = "wx_err_code";
	String EXTRA_AUTH_CODE = "wx_auth_code";
}
