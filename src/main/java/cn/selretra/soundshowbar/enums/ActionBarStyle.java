package cn.selretra.soundshowbar.enums;

/**
 * Title bar layouts; each constant's comment names its side buttons.
 */
public enum ActionBarStyle {
    DEFAULT_TITLE,         //正常标题
    TITLE_LEFT_VIEW,       //带有左按钮的样式
    TITLE_RIGHT_VIEW,      //带有右按钮的样式
    TITLE_BOTH_VIEW,       //带有左右按钮的样式
    TITLE_CUSTOM_VIEW      //自定义标题
}
