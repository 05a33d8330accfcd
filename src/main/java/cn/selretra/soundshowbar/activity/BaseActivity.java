/*
 * Base activity that the app's screens extend: when it is created it records the screen size in
 * pixels, the system status bar height and a fixed action-bar height for subclasses to use. The
 * initActionBarFor... methods look up the shared header view in the layout that is already set,
 * choose its style and fill in its title and options. The setHeader... methods act on that stored
 * header, so they only take effect after one of the init methods has run. Two keyboard helpers
 * hide or toggle the soft keyboard for the focused window.
 */
package cn.selretra.soundshowbar.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.enums.ActionBarStyle;
import cn.selretra.soundshowbar.interfaces.OnLeftOptionClickListener;
import cn.selretra.soundshowbar.interfaces.OnRightOptionClickListener;
import cn.selretra.soundshowbar.views.HeaderLayout;

public class BaseActivity extends FragmentActivity {
	
	/**
	 * Stays null until an initActionBarFor... method runs. The setHeader... methods check for
	 * null, so calling them earlier does nothing.
	 */
	protected HeaderLayout mHeaderLayout;
	
	/**
	 * Pixel size of the default display, recorded once in onCreate.
	 */
	protected int screenWidth;
	protected int screenHeight;
	
	/**
	 * Read from the platform resource by name, and 0 when that resource isn't found.
	 */
	protected int statusBarHeight;
	/**
	 * Taken from the app's base_action_bar_height dimension. The cast drops any fractional pixel.
	 */
	protected int actionBarHeight;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        
        statusBarHeight = getStatusBarHeight();
        // getDimension returns a float in pixels, so a value such as 48.75 becomes 48.
        actionBarHeight = (int)getResources().getDimension(R.dimen.base_action_bar_height);
	};
	
	/** ***********************header layout设置****************************** */

	/**
	 * 设置标题头部的背景色
	 * @param idRes 指色值
	 */
	protected void setHeaderLayout(int idRes) {
		if (mHeaderLayout != null) {
			mHeaderLayout.setHeaderBackground(idRes);
		}
	}

	protected void setHeaderTitle(String title) {
		if (mHeaderLayout != null) {
			mHeaderLayout.setDefaultTitle(title);
		}
	}
	
	protected void setHeaderTitleColor(int idRes) {
		if (mHeaderLayout != null) {
			mHeaderLayout.setTitleColor(idRes);
		}
	}
	
	public void initActionBarForOnlyTitle(String title) {
		// findViewById only searches the content view already set, so setContentView must come
		// first. Otherwise this returns null and the next line throws a NullPointerException.
		mHeaderLayout = (HeaderLayout) findViewById(R.id.common_actionbar); 
		// Each init method passes its own pair of numbers with the style: 0,0 here; 1,0 for a left
		// image; 2,0 for left text; 1,2 for a left image with right text; 1,1 for two images.
		mHeaderLayout.initActionBarStyle(ActionBarStyle.DEFAULT_TITLE, 0, 0);
		mHeaderLayout.setDefaultTitle(title);
	}
	
	public void initActionBarForLeftImageOptionAndTitle(String title, int leftImgRes, int leftSelectorRes,  OnLeftOptionClickListener leftListener){
		mHeaderLayout = (HeaderLayout) findViewById(R.id.common_actionbar);
		mHeaderLayout.initActionBarStyle(ActionBarStyle.TITLE_LEFT_VIEW, 1, 0);
		mHeaderLayout.setLeftImageOptionAndTitle(title, leftImgRes, leftSelectorRes, leftListener);
	}
	
	public void initActionBarForLeftTextOptionAndTitle(String title, String leftText, int leftSelectorRes,  OnLeftOptionClickListener leftListener){
		mHeaderLayout = (HeaderLayout) findViewById(R.id.common_actionbar);
		mHeaderLayout.initActionBarStyle(ActionBarStyle.TITLE_LEFT_VIEW, 2, 0);
		mHeaderLayout.setLeftTextOptionAndTitle(title, leftText, leftSelectorRes, leftListener);
	}
	
	public void initActionBarForLeftImageRightTextOptionAndTitle(String title, int leftImgRes, int leftSelectorRes, String rightText, 
			int rightSelectorRes, OnLeftOptionClickListener leftListener, OnRightOptionClickListener rightListener) {
		mHeaderLayout = (HeaderLayout) findViewById(R.id.common_actionbar);
		mHeaderLayout.initActionBarStyle(ActionBarStyle.TITLE_BOTH_VIEW, 1, 2);
		mHeaderLayout.setLeftImageRightTextOptionAndTitle(title, leftImgRes, leftSelectorRes, rightText, 
				rightSelectorRes, leftListener, rightListener);
	}
	
	public void initActionBarForBothImageOptionAndTitle(String title, int leftImgRes, int leftSelectorRes, int rightImgRes,
			int rightSelectorRes, OnLeftOptionClickListener leftListener, OnRightOptionClickListener rightListener) {
		mHeaderLayout = (HeaderLayout) findViewById(R.id.common_actionbar);
		mHeaderLayout.initActionBarStyle(ActionBarStyle.TITLE_BOTH_VIEW, 1, 1);
		mHeaderLayout.setBothImageOptionAndTitle(title, leftImgRes, leftSelectorRes, rightImgRes, leftListener, rightListener);
	}

	/** ***********************键盘设置****************************** */

	/**
	 * 隐藏键盘
	 */
	public void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) this
				.getSystemService(Activity.INPUT_METHOD_SERVICE));
		// The keyboard is only hidden when the window's soft input mode isn't set to hidden, and
		// only when a focused view exists to supply the window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * 开关键盘
	 * 
	 * @param et 获取焦点的输入框
	 */
	public void toggleSoftInputView(EditText et) {
		// Focus moves to the field first, so a keyboard that the toggle shows types into this
		// field.
		et.requestFocus();
		InputMethodManager manager = ((InputMethodManager) this
				.getSystemService(Activity.INPUT_METHOD_SERVICE));
		// toggleSoftInput flips the current state: it shows the keyboard if it is hidden and hides
		// it if it is shown.
		manager.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 获取状态栏高度
	 */
	private int getStatusBarHeight() {
		int result = 0;
		// The id is looked up at runtime from the platform package. A result of 0 means it wasn't
		// found, so the height stays 0.
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
}
