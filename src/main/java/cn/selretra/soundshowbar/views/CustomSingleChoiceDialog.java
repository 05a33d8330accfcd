/*
 * A one-button dialog that copies a stored title, message, button label and title size into
 * R.layout.dialog_base_single_choice in onCreate and pins its window near the top of the screen.
 * Setters take effect only when called before the first show, since onCreate reads the fields
 * once. The button click goes to an optional listener and does not dismiss the dialog.
 */
package cn.selretra.soundshowbar.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.utils.StringUtils;

public class CustomSingleChoiceDialog extends Dialog {

    private Button mBtn;
    private TextView mTvTitle;
    private TextView mTvContent;

    private String mTitleText;
    private String mContentText;
    private String mBtnText;
    /**
     * Title size in dip; 0, the default, keeps the layout's size.
     */
    public int mTextSize;
    private boolean isTitleVisible;

    private DialogBtnOnClickListener mDialogBtnOnClickListener;

    public CustomSingleChoiceDialog(Context context) {
        this(context, R.style.loading_dialog);
    }

    public CustomSingleChoiceDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_base_single_choice);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP | Gravity.CENTER;
        // verticalMargin is a fraction of the container height, so with TOP gravity the window
        // sits about 30% of the height down, e.g. roughly 600 px on a 2000 px tall container.
        params.verticalMargin = 0.3f;

        window.setAttributes(params);

        mTvTitle = (TextView) findViewById(R.id.tv_dialog_choice_title);
        mTvContent = (TextView) findViewById(R.id.tv_dialog_choice_content);
        mBtn = (Button) findViewById(R.id.btn_dialog_option_choice);

        if (!StringUtils.isNull(mTitleText)) {
            // The size applies only when title text is also set; a size alone has no effect.
            if (mTextSize != 0) {
                mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSize);
            }
            mTvTitle.setText(mTitleText);
        }

        // Unlike the title, an unset message hides its view so it takes no space.
        if (!StringUtils.isNull(mContentText)) {
            mTvContent.setText(mContentText);
        } else {
            mTvContent.setVisibility(View.GONE);
        }

        // isTitleVisible defaults to false, so the title stays gone unless setTitleVisible(true)
        // was called, even if title text was set.
        if (!isTitleVisible) {
            mTvTitle.setVisibility(View.GONE);
        } else {
            mTvTitle.setVisibility(View.VISIBLE);
        }

        mBtn.setText(mBtnText);

        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialogBtnOnClickListener != null) {
                    mDialogBtnOnClickListener.onClick();
                }

            }
        });

    }

    public void setTitleText(String strTitleText) {
        this.mTitleText = strTitleText;
    }

    public void setContentText(String strContentText) {
        this.mContentText = strContentText;
    }

    public void setBtnText(String strBtnText) {
        this.mBtnText = strBtnText;
    }

    public void setTextSize(int iTextSize) {
        this.mTextSize = iTextSize;
    }

    public void setTitleVisible(boolean visible) {
        this.isTitleVisible = visible;
    }

    public void setDialogBtnOnClickListener(DialogBtnOnClickListener dialogBtnOnClickListener) {
        this.mDialogBtnOnClickListener = dialogBtnOnClickListener;
    }

    public interface DialogBtnOnClickListener {
        public void onClick();
    }

}
