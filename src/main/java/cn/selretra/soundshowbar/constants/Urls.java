/*
 * Holds the full HTTP addresses the client calls on its data server. Each one is built when the
 * class loads, by appending a path to one shared host string. Callers read the constants directly,
 * and no method builds or changes a URL at run time. Paths are split between plain /api/ names and
 * an /api/user/ group, so a new endpoint must be given its full path from the first slash.
 */
package cn.selretra.soundshowbar.constants;

/**
 * Serves only as a namespace: its sole member is the nested DataServer class, so code refers to an
 * endpoint as Urls.DataServer.NAME.
 */
public class Urls {
	/**
	 * Every field here is a static final String set from a constant expression, so the Java
	 * compiler folds HOST plus path into one literal and copies it into each class that reads the
	 * field. After a change to HOST or a path, classes that use these constants must be
	 * recompiled, or they keep the old text. Two pairs of names give the same address:
	 * KEYWORD_SEARCH_DATA_URL and GET_KEYWORDS_URL both end in /api/getkeywords.do, and
	 * USER_LIKE_OR_LIKE_UGC_DATA_URL and USER_LIKE_URL both end in /api/user_like.do.
	 */
	public static final class DataServer {
		/**
		 * Private, so code outside this class reaches the server only through the prebuilt
		 * constants below. It has no trailing slash because every path starts with one, so HOST
		 * plus /api/hot_ugcs.do has a single separator. HOME_VIEWPAGE_DATA_URL and
		 * HOME_UGC_DATA_URL already end in a question mark, so callers append query parameters to
		 * those directly; the others carry no query separator.
		 */
		private static final String HOST = "https://app.sample-server.example";
		/** 首页viewPager轮播图数据获取连接*/
		public final static String HOME_VIEWPAGE_DATA_URL = HOST + "/api/home_broadcast.do?";
		/** 首页UGC数据获取连接*/
		public final static String HOME_UGC_DATA_URL = HOST + "/api/home_ugcs.do?";
		/** 首页热门活动数据获取连接*/
		public final static String HOME_ACTIVITY_DATA_URL = HOST + "/api/home_activity.do";
		/** 最热UGC数据*/
		public final static String HOT_UGC_DATA_URL = HOST + "/api/hot_ugcs.do";
		/** 获取UGC评论列表*/
		public final static String USER_COMMENT_UGC_LIST_DATA_URL = HOST + "/api/ugc_commentlist.do";
		/** 发现UGC数据获取连接*/
		public final static String DISCOVER_UGC_DATA_URL = HOST + "/api/discover_ugcs.do";
		/** 获取其他用户上传的UGC*/
		public final static String USER_UPLOAD_UGC_DATA_URL = HOST + "/api/user_ugcs.do";
		/** 我上传的UGC*/
		public final static String USER_UGC_ALL_URL = HOST + "/api/user_ugcs_all.do";
		/** 获取粉丝列表*/
		public final static String USER_FANS_LIST_DATA_URL = HOST + "/api/user_fanslist.do";
		/** 获取关注列表*/
		public final static String USER_FOLLOW_LIST_DATA_URL = HOST + "/api/user_followlist.do";
		/** 获取用户喜欢的UGC*/
		public final static String USER_LIKE_UGC_DATA_URL = HOST + "/api/user_like_ugcs.do";
		/** 查看UGC详情*/
		public final static String UGC_DETAIL_DATA_URL = HOST + "/api/ugcs_detail.do";
		/** 关注或反关注其他用户*/
		public final static String USER_FOLLOW_OR_CANCEL_UGC_DATA_URL = HOST + "/api/user_follow.do";
		/** 喜欢或不喜欢的UGC*/
		public final static String USER_LIKE_OR_LIKE_UGC_DATA_URL = HOST + "/api/user_like.do";
		/** 评论UGC*/
		public final static String USER_COMMENT_UGC_DATA_URL = HOST + "/api/user_comment.do";
		/** 获取关键字搜索连接*/
		public final static String KEYWORD_SEARCH_DATA_URL = HOST + "/api/getkeywords.do";
		/** 获取频道列表数据*/
		public final static String FIND_CHANNEL_URL = HOST + "/api/channel_list.do";
		/** 频道列表中的UGC信息列表*/
		public final static String CHANNEL_UGC_LIST_URL = HOST + "/api/channel_ugc_list.do";
		/** 获取系统消息*/
		public final static String SYSTEM_MSG_URL = HOST + "/api/system_message.do";
		/** 获取个人消息*/
		public final static String PERSON_MSG_URL = HOST + "/api/user_message.do";
		/** 获取私信消息*/
		public final static String PRIVATE_MSG_URL = HOST + "/api/privacy_message.do";
		/** 发送私信*/
		public final static String SEND_PRIVATE_MSG_URL = HOST + "/api/privacy_message_send.do";
		/** 上传UGC元数据*/
		public final static String UPLOAD_UGC_META_DATA_URL = HOST + "/api/upload_ugc_metadata.do";
		/** 设置UGC权限接口*/
		public final static String USER_UGC_PRICATY_URL = HOST + "/api/ugc_privacy.do";
		/** 查看UGC点赞用户列表接口*/
		public final static String UGC_LIKE_USERS_URL = HOST + "/api/ugc_like_users.do";
		/** 设置UGC分享统计接口*/
		public final static String UGC_SHARE_REPORT = HOST + "/api/ugc_share_report.do";
		/** 获取设备信息接口*/
		public final static String USER_DEVICE_INFO_URL = HOST + "/api/get_device_info.do";
		/** 设置设备信息接口*/
		public final static String USER_SET_DEVICE_INFO_URL = HOST + "/api/set_device_info.do";
		/** 设置消息已读接口*/
		public final static String SET_MSG_READ_URL = HOST + "/api/set_message_readed.do";
		/** 获取各种未读消息数目接口*/
		public final static String UNREAD_MSG_COUNT_URL = HOST + "/api/new_message_count.do";
		/** 反馈提交接口*/
		public final static String USER_FEED_BACK_URL = HOST + "/api/feedback_create.do";
		/** @用户列表接口*/
		public final static String USER_AT_USER_LIST_URL = HOST + "/api/at_userlist.do";
		/** UGC的@用户列表接口*/
		public final static String UGC_AT_USER_LIST_URL = HOST + "/api/ugc_at_userlist.do";
		/** 删除UGC接口*/
		public final static String USER_UGC_DELETE_URL = HOST + "/api/ugc_delete.do";
		/** 获取UGC举报原因*/
		public final static String REPORT_UGC_TYPE_URL = HOST + "/api/get_reporttypes.do";
		/** UGC举报接口*/
		public final static String REPORT_UGC_URL = HOST + "/api/ugc_report.do";
		/** 检查设备版本更新*/
		public final static String CHECK_DEVICE_VERSION_URL = HOST + "/api/check_device_update.do";
		/** 音乐搜索*/
		public final static String MUSIC_SEARCH_URL = HOST + "/api/music_search.do";
		/** 点赞该UGC*/
		public final static String USER_LIKE_URL = HOST + "/api/user_like.do";
		/** 删除UGC的评论*/
		public final static String  USER_COMMENT_DELETE_URL = HOST + "/api/comment_delete.do";
		/** @用户*/
		public final static String  USER_UGC_AT_URL = HOST + "/api/ugc_at.do";
		/** 第三方绑定phone*/
		public final static String  USER_BIND_PHONE_URL = HOST + "/api/user/bindphone.do";
		/** 获取关键字*/
		public final static String  GET_KEYWORDS_URL = HOST + "/api/getkeywords.do";

		/** 第三方登录*/
		public final static String THIRD_PART_LOGIN_URL = HOST + "/api/user/thirdpartlogin.do";
		/** 第三方信息绑定*/
		public final static String THIRD_PART_BIND_URL = HOST + "/api/user/thirdpartbind.do";
		/** 第三方注册*/
		public final static String THIRD_PART_REGISTER_URL = HOST + "/api/user/thirdpartregister.do";
		/**获取用户信息*/
		public final static String GET_USER_INFO_URL = HOST + "/api/user/getuserinfo.do";
		/** 验证验证码*/
		public final static String CHECK_VERICODE_URL = HOST + "/api/user/checkvericode.do";
		/** 获取验证码*/
		public final static String REQUEST_VERICODE_URL = HOST + "/api/user/getvericode.do";
		/** 上传信息到服务器*/
		public final static String UPLOAD_UGC_DATA_URL = HOST + "/api/upload_ugc_content.do";
		/** 登录Url*/
		public final static String LOGIN_URL = HOST + "/api/user/login.do";
		/** 注册*/
		public final static String REGISTER_URL = HOST + "/api/user/register.do";
		/** 认证用户信息*/
		public final static String AUTH_URL = HOST + "/api/user/auth.do";
		/** 更新经纬度*/
		public final static String UPDATE_USER_LBS_URL = HOST + "/api/user/lbs.do";
		/** 设置设备和用户对应*/
		public final static String USER_BIND_DEVICE_URL = HOST + "/api/device_bind.do";
		/** 退出登录*/
		public final static String LOGOUT_URL = HOST + "/api/user/logout.do";
		/** 上传头像*/
		public final static String SET_USER_PICTURE_URL = HOST + "/api/user/setuserpicture.do";
		/** 更新个人信息*/
		public final static String UPDATE_USER_INFO_URL = HOST + "/api/user/setuserinfo.do";
		/** 修改密码*/
		public final static String UPDATE_USER_PSD_URL = HOST + "/api/user/setuserpasswd.do";
		/** 设置推送设备*/
		public final static String SET_DEVICE_PUSH_URL = HOST + "/api/user/setpushdevice.do";
		/** 检验App版本更新*/
		public final static String CHECK_APP_VERSION_URL = HOST + "/api/get_newest_app.do";
		/** 设置用户屏蔽*/
		public final static String SET_USER_DISABLED_URL = HOST + "/api/set_user_disabled.do";
		/** 用户屏蔽接口*/
		public final static String USER_DISABLED_URL = HOST + "/api/user_disabled.do";
	}
}
