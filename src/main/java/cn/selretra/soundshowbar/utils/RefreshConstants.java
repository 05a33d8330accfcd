package cn.selretra.soundshowbar.utils;

public class RefreshConstants {

    //各标签页的刷新状态码
    public static final int HOME_REFRESH = 0;                   //主页 —— 好友
    /**
     * Each screen needs its own code. Values need not be consecutive, and 3 is not assigned.
     */
    public static final int HOT_REFRESH = 1;                    //主页-热门
    public static final int FIND_REFRESH = 2;                   //主页-发现
    public static final int DETAIL_REFRESH = 4;                //详情页
    public static final int PERSON_MSG_REFRESH = 5;             //个人主页 —— 动态
    public static final int PRIVATE_MSG_REFRESH = 6;            //个人主页 —— 私信
    public static final int SYSTEM_MSG_REFRESH = 7;             //个人主页 —— 系统
    public static final int PERSON_REFRESH = 8;                 //个人主页
    public static final int FRIEND_PERSON_INFO_REFRESH = 9;     //好友信息

}
