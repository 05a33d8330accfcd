/*
 * A loading dialog that inflates its spinner layout at construction time and spins one image with
 * a linear rotation whenever the window focus changes.
 */
package cn.selretra.soundshowbar.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.selretra.soundshowbar.R;

@SuppressLint("InflateParams")
public class CustomProgressDialog extends Dialog {
	private ImageView mRotateImageView;
	private Context mContext;

	public CustomProgressDialog(Context context) {
		// Uses the R.style.loading_dialog theme; the cancelable constructor keeps the platform
		// default theme instead.
		this(context, R.style.loading_dialog);
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	public CustomProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initView(context);
	}

	public void initView(Context context) {
		// Inflated with no parent and set as content right away, so the image view exists before
		// the dialog is shown.
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_progress_bar, null);

		mRotateImageView = (ImageView) v.findViewById(R.id.iv_loading_rotate);

		setContentView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on both gaining and losing focus, and each call loads a fresh animation and
		// restarts the rotation from its start.
		super.onWindowFocusChanged(hasFocus);
		// Start circle to rotate
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.base_progress_rotate);
		// Used to rotate smoothly, without pause
		LinearInterpolator linearInterpolator = new LinearInterpolator();
		animation.setInterpolator(linearInterpolator);

		mRotateImageView.startAnimation(animation);
	}

}
