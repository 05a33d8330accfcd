package cn.selretra.soundshowbar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import cn.selretra.soundshowbar.interfaces.OnNextPager;
import cn.selretra.soundshowbar.interfaces.OnPrevPager;

/**
 * HorizontalScrollView that pages: once the content can scroll no further, a swipe that goes on
 * past the right edge by a set distance calls OnNextPager.onNext when the finger lifts, and one
 * past the left edge calls OnPrevPager.onPrev. Each swipe calls at most one of them once.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {
	/* distance in dp past an edge that turns the page */
	private static final int PAGE_DISTANCE_DP = 50;

	private OnNextPager mOnNextPager;
	private OnPrevPager mOnPrevPager;
	private float mLastX;
	/* finger x where the right / left edge was reached in this swipe, or -1 */
	private float mRightEdgeX = -1;
	private float mLeftEdgeX = -1;

	public CustomHorizontalScrollView(Context context) {
		super(context);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnNextPager(OnNextPager onNextPager) {
		mOnNextPager = onNextPager;
	}

	public void setOnPrevPager(OnPrevPager onPrevPager) {
		mOnPrevPager = onPrevPager;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = x;
			mRightEdgeX = -1;
			mLeftEdgeX = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (x < mLastX && mRightEdgeX < 0 && !canScrollHorizontally(1)) {
				mRightEdgeX = mLastX;
			} else if (x > mLastX && mLeftEdgeX < 0 && !canScrollHorizontally(-1)) {
				mLeftEdgeX = mLastX;
			}
			mLastX = x;
			break;
		case MotionEvent.ACTION_UP:
			float distance = PAGE_DISTANCE_DP * getResources().getDisplayMetrics().density;
			if (mRightEdgeX >= 0 && mRightEdgeX - x > distance) {
				if (mOnNextPager != null) {
					mOnNextPager.onNext();
				}
			} else if (mLeftEdgeX >= 0 && x - mLeftEdgeX > distance) {
				if (mOnPrevPager != null) {
					mOnPrevPager.onPrev();
				}
			}
			mRightEdgeX = -1;
			mLeftEdgeX = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			mRightEdgeX = -1;
			mLeftEdgeX = -1;
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
