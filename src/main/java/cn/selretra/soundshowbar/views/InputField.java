package cn.selretra.soundshowbar.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.selretra.soundshowbar.R;

/**
 * Input box of the account screens: a row holding one EditText. android:hint and android:inputType
 * set on the InputField in XML go to the EditText (textPassword, phone, number). hasFocus() is
 * true while the EditText has the focus.
 */
public class InputField extends LinearLayout {
	private EditText mEditText;

	public InputField(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		mEditText = new EditText(context);
		mEditText.setSingleLine(true);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InputField);
		mEditText.setHint(a.getText(R.styleable.InputField_android_hint));
		int inputType = a.getInt(R.styleable.InputField_android_inputType, InputType.TYPE_NULL);
		a.recycle();
		if (inputType != InputType.TYPE_NULL) {
			mEditText.setInputType(inputType);
		}
		addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public String getText() {
		return mEditText.getText().toString();
	}

	/**
	 * null clears the box.
	 */
	public void setText(String text) {
		mEditText.setText(text);
	}
}
