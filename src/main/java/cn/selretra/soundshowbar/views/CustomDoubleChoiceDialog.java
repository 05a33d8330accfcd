/*
 * A two-button dialog whose title, message and option labels are stored by setters and copied into
 * the views of R.layout.dialog_base_two_choice in onCreate. Because onCreate reads the fields only
 * when the dialog is first built, the setters and setTitleVisible must be called before the first
 * show to take effect. Each option's click is forwarded to its listener, which is looked up at
 * click time, and the dialog does not dismiss itself.
 */
package cn.selretra.soundshowbar.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.utils.StringUtils;

public class CustomDoubleChoiceDialog extends Dialog {

    private TextView mTitleTV;// Title
    private TextView mMidContentTV; // Content
    private TextView mLeftOptionTV; // Left
    private TextView mRightOptionTV; // Right

    private OnLeftOptionClick mLeftOptionClick;
    private OnRightOptionClick mRightOptionClick;

    private String mDialogTitle;
    private String mLeftOptionText;
    private String mRightOptionText;
    private String mMidContentText;

    /**
     * Defaults to false, so the title view is hidden unless setTitleVisible(true) runs before
     * onCreate.
     */
    private boolean isTitleVisble;

    public CustomDoubleChoiceDialog(Context context) {
        super(context);
    }

    public CustomDoubleChoiceDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_base_two_choice);

        mTitleTV = (TextView) findViewById(R.id.tv_dialog_two_choice_title);
        mMidContentTV = (TextView) findViewById(R.id.tv_dialog_two_choice_content);
        mLeftOptionTV = (TextView) findViewById(R.id.tv_dialog_two_choice_left);
        mRightOptionTV = (TextView) findViewById(R.id.tv_dialog_two_choice_right);

        // Text that StringUtils.isNull rejects leaves the layout's own text in place rather than
        // clearing the view.
        if (!StringUtils.isNull(mDialogTitle)) {
            mTitleTV.setText(mDialogTitle);
        }

        if (!StringUtils.isNull(mMidContentText)) {
            mMidContentTV.setText(mMidContentText);
        }

        if (!StringUtils.isNull(mLeftOptionText)) {
            mLeftOptionTV.setText(mLeftOptionText);
        }

        if (!StringUtils.isNull(mRightOptionText)) {
            mRightOptionTV.setText(mRightOptionText);
        }

        // The title is only ever hidden here, never made visible, so when the flag is true the
        // title keeps the visibility the layout gives it.
        if (!isTitleVisble) {
            mTitleTV.setVisibility(View.GONE);
        }

        mLeftOptionTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener field is read on each click, so a listener set after show still
                // receives clicks; with none set the tap does nothing.
                if (mLeftOptionClick != null) {
                    mLeftOptionClick.onLeftOptionClick();
                }
            }
        });

        mRightOptionTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mRightOptionClick != null) {
                    mRightOptionClick.onRightOptionClick();
                }
            }
        });

    }

    public void setOnRightOptionClickListener(OnRightOptionClick rightOptionClick) {
        this.mRightOptionClick = rightOptionClick;
    }

    public void setOnLeftOptionClickListener(OnLeftOptionClick leftOptionClick) {
        this.mLeftOptionClick = leftOptionClick;
    }

    public void setTitleVisible(boolean visible) {
        this.isTitleVisble = visible;
    }

    /**
     * Overloads Dialog.setTitle(CharSequence): a String argument picks this method, which only
     * stores the text for onCreate and does not touch the window title.
     */
    public void setTitle(String dialogTitle) {
        this.mDialogTitle = dialogTitle;
    }

    public void setLeftOptionText(String leftOptionText) {
        this.mLeftOptionText = leftOptionText;
    }

    public void setRightOptionText(String rightOptionText) {
        this.mRightOptionText = rightOptionText;
    }

    public void setMidContentText(String midContentText) {
        this.mMidContentText = midContentText;
    }

    public interface OnLeftOptionClick {

        public void onLeftOptionClick();
    }

    public interface OnRightOptionClick {

        public void onRightOptionClick();
    }
}
