/*
 * Arranges its children in rows, using the same wrapping rule when measuring and when laying out.
 */
package cn.selretra.soundshowbar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row when the next child does not fit.
 * Children are spaced by a fixed gap.
 */
public class FlowLayout extends ViewGroup {
	private int mSpacing;

	public FlowLayout(Context context) {
		this(context, null);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This sets an 8 dp gap both between children and between rows.
		mSpacing = (int) (8 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// With an unspecified width there is no right limit, so every child is measured onto a
		// single row.
		boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
		int maxRight = widthSize - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		int usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// A child wraps only if it is not first in its row. For example, with maxRight 100,
			// 60-px children and an 8 px gap, x reaches 68, and 68 + 60 = 128 > 100, so the second
			// child wraps. A child wider than the row still sits alone on its own row.
			if (!unbounded && x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += rowHeight + mSpacing;
				rowHeight = 0;
			}
			x += w;
			// usedWidth is taken before the gap is added, so a trailing gap never widens the
			// layout.
			usedWidth = Math.max(usedWidth, x);
			x += mSpacing;
			rowHeight = Math.max(rowHeight, h);
		}
		int width = resolveSize(usedWidth + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(y + rowHeight + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The real width is used here, so rows break where measured only if that width matches the
		// one measured.
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += rowHeight + mSpacing;
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + mSpacing;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
