/*
 * Vertical picker wheel whose position is the pair mCurrentItem and mOffset. Finger moves and each
 * frame of a Scroller fling or glide feed pixel deltas into scrollBy, which turns whole item
 * heights into item steps and keeps the offset within half an item. onDraw lays out only the rows
 * that fall inside the view around that position, and reuses the views it made in the last frame.
 * When the finger lifts, a fast move becomes a fling; once the Scroller ends, settle glides the
 * leftover offset to zero, and only then are the listeners told that scrolling finished.
 * mScrolling pairs the start and finish reports.
 */
package cn.selretra.soundshowbar.views.wheeltools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel. It draws the adapter's item views in a column with the current item in
 * the middle between two lines, only those in sight. The user drags or flings it; when it stops it
 * settles on the nearest item, which becomes the current item. Scrolling listeners hear when a
 * drag or fling starts and when the wheel has settled. A cyclic wheel goes round past its last item
 * to the first.
 */
public class WheelView extends View {
	/**
	 * Rows the wheel asks for in height when the parent leaves it free: with 40-pixel items it
	 * wants 200.
	 */
	private static final int VISIBLE_ITEMS = 5;
	/**
	 * Milliseconds of the glide onto the nearest item in settle.
	 */
	private static final int SNAP_DURATION = 200;
	/**
	 * The fling bounds sit half the int range either side of 0, so a fling ends by slowing down or
	 * by scrollBy meeting a non-cyclic end rather than by a bound.
	 */
	private static final int FLING_RANGE = Integer.MAX_VALUE / 2;

	private WheelViewAdapter mAdapter;
	/**
	 * Index of the item drawn in the middle; while the adapter has items, scrollBy and
	 * setCurrentItem keep it within 0..count-1.
	 */
	private int mCurrentItem;
	private boolean mCyclic;
	/* pixels the wheel stands past the current item, within half an item; positive shows later items */
	private int mOffset;
	/**
	 * Row height in pixels, set in onMeasure; until then it is 0, and onDraw and scrollBy do
	 * nothing.
	 */
	private int mItemHeight;
	/* item views in sight, by adapter index */
	private SparseArray<View> mItemViews = new SparseArray<View>();
	/**
	 * startScrolling and finishScrolling walk a copy, so a listener may add another listener while
	 * it is being called.
	 */
	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

	private final Scroller mScroller;
	/**
	 * Scroller y seen at the last frame; each fling or glide starts at 0, so the delta of a frame
	 * is the current y minus this.
	 */
	private int mLastScrollerY;
	private VelocityTracker mVelocityTracker;
	private float mDownY;
	private float mLastTouchY;
	private boolean mTouching;
	/**
	 * True once this touch has moved past the touch slop; only then do moves scroll the wheel.
	 */
	private boolean mDragging;
	/**
	 * True from the first drag until the wheel has settled; it lets a touch that lands during a
	 * fling carry on the same run without a second start report.
	 */
	private boolean mScrolling;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private final int mMaxFlingVelocity;
	private final Paint mLinePaint = new Paint();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();
		mMinFlingVelocity = config.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = config.getScaledMaximumFlingVelocity();
		mLinePaint.setColor(Color.LTGRAY);
		mLinePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
	}

	/**
	 * The cached views belong to the old adapter and are dropped; requestLayout makes onMeasure
	 * take the new row size.
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		mItemViews.clear();
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count > 0) {
			// With count 10, index 12 becomes 2 on a cyclic wheel and 9 otherwise; with no items
			// the index is kept as given.
			index = mCyclic ? wrap(index, count) : Math.max(0, Math.min(index, count - 1));
		}
		mScroller.forceFinished(true);
		removeCallbacks(mScrollStep);
		// If a run is still open and no finger is down, the posted step finds the Scroller
		// finished and calls settle, which sees offset 0 and reports the end.
		if (mScrolling && !mTouching) {
			post(mScrollStep);
		}
		mCurrentItem = index;
		mOffset = 0;
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	/**
	 * Stops a fling at once on the nearest item and reports the end of the scrolling.
	 */
	public void stopScrolling() {
		mScroller.forceFinished(true);
		removeCallbacks(mScrollStep);
		// The part-item offset is dropped instead of glided, so the wheel jumps onto the current
		// item.
		mOffset = 0;
		invalidate();
		// Listeners hear a finish only when a start was reported.
		if (mScrolling) {
			finishScrolling();
		}
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private static int wrap(int index, int count) {
		// Modulo that stays non-negative: wrap(-1, 5) is (-1 + 5) % 5 = 4, where -1 % 5 alone
		// gives -1.
		return ((index % count) + count) % count;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int itemWidth = 0;
		mItemHeight = 0;
		int count = getItemsCount();
		if (count > 0) {
			int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			// Only the first and last items are measured, unconstrained; the wider and taller of
			// the two set the column width and row height.
			for (int index : new int[] { 0, count - 1 }) {
				View item = mAdapter.getItem(index, null, null);
				item.measure(unspecified, unspecified);
				itemWidth = Math.max(itemWidth, item.getMeasuredWidth());
				mItemHeight = Math.max(mItemHeight, item.getMeasuredHeight());
			}
		}
		// If both items measure to 0 in height, rows fall back to 40 dp.
		if (mItemHeight <= 0) {
			mItemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		}
		int width = resolveSize(itemWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Cached views were laid out at the old width, so onDraw makes new ones.
		mItemViews.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getItemsCount();
		if (count == 0 || mItemHeight <= 0) {
			return;
		}
		int width = getWidth();
		int center = getHeight() / 2;
		// Rows tried on each side of the middle: a height of 200 with 40-pixel items gives 100 /
		// 40 + 2 = 4, so rows -4..4; the extra rows cover those a nonzero offset pulls into sight.
		int half = center / mItemHeight + 2;
		SparseArray<View> views = new SparseArray<View>();
		for (int rel = -half; rel <= half; rel++) {
			int index = mCurrentItem + rel;
			if (mCyclic) {
				index = wrap(index, count);
			} else if (index < 0 || index >= count) {
				continue;
			}
			// With center 100, item 40, rel 1 and offset 10, top is 100 - 20 + 40 - 10 = 110.
			int top = center - mItemHeight / 2 + rel * mItemHeight - mOffset;
			if (top + mItemHeight < 0 || top > getHeight()) {
				continue;
			}
			// On a cyclic wheel with few items one index can fill two rows, and the view made for
			// the first row is drawn again.
			View item = views.get(index);
			if (item == null) {
				item = mItemViews.get(index);
			}
			if (item == null) {
				item = mAdapter.getItem(index, null, null);
				// New views are measured exactly to the content width and the row height and laid
				// out at the origin; the canvas translation places them.
				item.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY));
				item.layout(0, 0, item.getMeasuredWidth(), mItemHeight);
			}
			views.put(index, item);
			int save = canvas.save();
			canvas.translate(getPaddingLeft(), top);
			item.draw(canvas);
			canvas.restoreToCount(save);
		}
		// Views of items that left sight are not carried into the new map.
		mItemViews = views;
		// Two lines frame the middle row.
		int lineTop = center - mItemHeight / 2;
		canvas.drawLine(0, lineTop, width, lineTop, mLinePaint);
		canvas.drawLine(0, lineTop + mItemHeight, width, lineTop + mItemHeight, mLinePaint);
	}

	/**
	 * Moves the wheel by dy pixels (positive toward later items), keeping the current item the
	 * one nearest the middle. Returns false when a non-cyclic wheel is held at its first or last
	 * item.
	 */
	private boolean scrollBy(int dy) {
		int count = getItemsCount();
		if (count == 0 || mItemHeight <= 0) {
			return false;
		}
		mOffset += dy;
		// With 40-pixel items, offset 10 plus dy 25 is 35, which is over 20, so the current item
		// goes up one and the offset becomes -5.
		while (mOffset > mItemHeight / 2) {
			mCurrentItem++;
			mOffset -= mItemHeight;
		}
		while (mOffset < -mItemHeight / 2) {
			mCurrentItem--;
			mOffset += mItemHeight;
		}
		boolean moved = true;
		if (mCyclic) {
			mCurrentItem = wrap(mCurrentItem, count);
		} else if (mCurrentItem < 0 || (mCurrentItem == 0 && mOffset < 0)) {
			mCurrentItem = 0;
			mOffset = 0;
			moved = false;
		} else if (mCurrentItem > count - 1 || (mCurrentItem == count - 1 && mOffset > 0)) {
			mCurrentItem = count - 1;
			mOffset = 0;
			moved = false;
		}
		invalidate();
		return moved;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false on the down means this view gets no more events of the gesture.
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A down stops any fling or glide where the wheel stands.
			mScroller.forceFinished(true);
			removeCallbacks(mScrollStep);
			mDownY = y;
			mLastTouchY = y;
			mTouching = true;
			mDragging = false;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
				mDragging = true;
				startScrolling();
			}
			if (mDragging) {
				// A finger moving up gives a positive dy, which shows later items.
				int dy = (int) (mLastTouchY - y);
				if (dy != 0) {
					scrollBy(dy);
					// mLastTouchY advances only by the whole pixels used, so the fraction the cast
					// drops carries into the next move.
					mLastTouchY -= dy;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity in pixels per second, capped at the system maximum.
			mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
			int velocity = (int) mVelocityTracker.getYVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			boolean dragged = mDragging;
			mTouching = false;
			mDragging = false;
			if (dragged && event.getAction() == MotionEvent.ACTION_UP
					&& Math.abs(velocity) > mMinFlingVelocity) {
				mLastScrollerY = 0;
				// The Scroller runs against the finger velocity, so its y grows in scrollBy's
				// direction: a finger flung upward has a negative velocity and scrolls to later
				// items.
				mScroller.fling(0, 0, 0, -velocity, 0, 0, -FLING_RANGE, FLING_RANGE);
				postOnAnimation(mScrollStep);
			} else if (mScrolling) {
				settle();
			}
			break;
		default:
			break;
		}
		return true;
	}

	/* one frame of a fling or glide */
	private final Runnable mScrollStep = new Runnable() {
		@Override
		public void run() {
			// Stops quietly if the run has ended or a finger has taken over.
			if (!mScrolling || mTouching) {
				return;
			}
			if (mScroller.computeScrollOffset()) {
				int y = mScroller.getCurrY();
				// Only the change since the last frame is fed in; at a non-cyclic end the fling is
				// cut short.
				if (!scrollBy(y - mLastScrollerY)) {
					mScroller.forceFinished(true);
				}
				mLastScrollerY = y;
			}
			if (mScroller.isFinished()) {
				// After a glide, the offset is 0, so settle ends the run.
				settle();
			} else {
				postOnAnimation(this);
			}
		}
	};

	/**
	 * Glides onto the nearest item, or ends the scrolling when the wheel already stands on it.
	 */
	private void settle() {
		if (mOffset != 0) {
			mLastScrollerY = 0;
			// Glides by -mOffset: with offset 15 the wheel moves 15 pixels back and the offset
			// returns to 0.
			mScroller.startScroll(0, 0, 0, -mOffset, SNAP_DURATION);
			postOnAnimation(mScrollStep);
		} else {
			finishScrolling();
		}
	}

	private void startScrolling() {
		if (!mScrolling) {
			mScrolling = true;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		mScrolling = false;
		for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
			listener.onScrollingFinished(this);
		}
	}
}
