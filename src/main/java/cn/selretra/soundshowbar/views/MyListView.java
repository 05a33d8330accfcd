package cn.selretra.soundshowbar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-down refresh header, added as its one header view (so list positions are
 * one higher than adapter data indexes). Pulling the top of the list down by more than the header
 * height and releasing calls OnRefreshListener.onRefresh; onRefreshComplete hides the header again.
 */
public class MyListView extends ListView {
	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;
	/* finger distance per pixel of header */
	private static final int RATIO = 2;

	private LinearLayout mHeaderView;
	private TextView mHeaderText;
	private int mHeaderHeight;
	private int mState = STATE_DONE;
	private float mStartY = -1;
	private OnRefreshListener mRefreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public MyListView(Context context) {
		super(context);
		initHeader(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader(context);
	}

	private void initHeader(Context context) {
		mHeaderHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		mHeaderView = new LinearLayout(context);
		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		mHeaderView.addView(mHeaderText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight));
		addHeaderView(mHeaderView, null, false);
		setState(STATE_DONE, 0);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void onRefreshComplete() {
		setState(STATE_DONE, 0);
	}

	/**
	 * Shows the header for the state; pulled is the visible header height while pulling.
	 */
	private void setState(int state, int pulled) {
		mState = state;
		switch (state) {
		case STATE_PULL:
			mHeaderText.setText("下拉刷新");
			mHeaderView.setPadding(0, pulled - mHeaderHeight, 0, 0);
			break;
		case STATE_RELEASE:
			mHeaderText.setText("松开刷新");
			mHeaderView.setPadding(0, pulled - mHeaderHeight, 0, 0);
			break;
		case STATE_REFRESHING:
			mHeaderText.setText("正在刷新…");
			mHeaderView.setPadding(0, 0, 0, 0);
			break;
		default:
			mHeaderText.setText("下拉刷新");
			mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);
			break;
		}
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mState == STATE_REFRESHING) {
				break;
			}
			if (mStartY < 0) {
				// The down event may have gone to a row; start counting once the top is reached.
				if (isAtTop()) {
					mStartY = ev.getY();
				}
				break;
			}
			int pulled = (int) (ev.getY() - mStartY) / RATIO;
			if (pulled <= 0) {
				if (mState != STATE_DONE) {
					setState(STATE_DONE, 0);
				}
			} else {
				setState(pulled >= mHeaderHeight ? STATE_RELEASE : STATE_PULL, pulled);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mStartY = -1;
			if (mState == STATE_RELEASE && ev.getAction() == MotionEvent.ACTION_UP) {
				setState(STATE_REFRESHING, 0);
				if (mRefreshListener != null) {
					mRefreshListener.onRefresh();
				}
			} else if (mState != STATE_REFRESHING) {
				setState(STATE_DONE, 0);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
