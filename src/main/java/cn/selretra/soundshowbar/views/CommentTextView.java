package cn.selretra.soundshowbar.views;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Comment line of a list row whose user names are ClickableSpans (with LinkMovementMethod). A
 * touch that starts on a name goes to the span; any other touch is left to the row, so the row's
 * item click still works.
 */
public class CommentTextView extends TextView {

	public CommentTextView(Context context) {
		super(context);
	}

	public CommentTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Stays unfocusable: setting LinkMovementMethod would make it focusable, and a row with a
	 * focusable child gets no item click from the list.
	 */
	@Override
	public void setFocusable(boolean focusable) {
		super.setFocusable(false);
	}

	@Override
	public void setFocusable(int focusable) {
		super.setFocusable(NOT_FOCUSABLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && !isOnLink(event)) {
			return false;
		}
		return super.onTouchEvent(event);
	}

	private boolean isOnLink(MotionEvent event) {
		Layout layout = getLayout();
		if (layout == null || !(getText() instanceof Spanned)) {
			return false;
		}
		int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
		int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
		int line = layout.getLineForVertical(y);
		if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
			return false;
		}
		int offset = layout.getOffsetForHorizontal(line, x);
		return ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class).length > 0;
	}
}
