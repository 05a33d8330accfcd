package cn.selretra.soundshowbar.activity;

/**
 * 测试界面
 */
public class TestActivity extends BaseActivity {
}
