package cn.selretra.soundshowbar.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.selretra.soundshowbar.R;

/**
 * ImageView that clips its content to a rectangle with rounded corners. The radius comes from
 * setCornerRadius or, in XML, from the cornerRadius attribute; 0 draws a plain ImageView.
 */
public class RoundedImageView extends ImageView {
	private float mCornerRadius;
	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
		mCornerRadius = a.getDimension(R.styleable.RoundedImageView_cornerRadius, 0);
		a.recycle();
	}

	public void setCornerRadius(float radius) {
		mCornerRadius = radius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mCornerRadius <= 0) {
			super.onDraw(canvas);
			return;
		}
		mRect.set(0, 0, getWidth(), getHeight());
		mClipPath.reset();
		mClipPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
		int count = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(count);
	}
}
