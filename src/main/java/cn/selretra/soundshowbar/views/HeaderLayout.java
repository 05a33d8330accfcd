package cn.selretra.soundshowbar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.enums.ActionBarStyle;
import cn.selretra.soundshowbar.interfaces.OnLeftOptionClickListener;
import cn.selretra.soundshowbar.interfaces.OnRightOptionClickListener;
import cn.selretra.soundshowbar.utils.PixelUtils;

/**
 * A custom action bar that inflates R.layout.layout_action_bar into itself and manages a title
 * between a left and a right option container. initActionBarStyle builds the option views: it
 * resets both containers, then inflates an image (type 1) or text (type 2) child into the chosen
 * sides and widens them to 50 dp. The set...AndTitle methods then fill those views with text,
 * images, backgrounds and listeners and decide which containers are visible; they only fill views
 * that the earlier style call created. Container clicks are forwarded to listener fields that are
 * read at click time.
 */
public class HeaderLayout extends RelativeLayout {
    /* for header option width */
    private Context mContext;

    private LayoutInflater mInflater;
    private OnRightOptionClickListener mRightOptionClickListener;
    private OnLeftOptionClickListener mLeftOptionClickListener;

    private RelativeLayout mHeaderWholeViewLayout;
    private TextView mMiddleTitleTextView;
    private ImageView mMiddleTitleImageView;
    private ImageView mLeftOptionImageView;
    private ImageView mRightOptionImageView;
    private TextView mLeftOptionTextView;
    private TextView mRightOptionTextView;
    private LinearLayout mLeftOptionLayout;
    private LinearLayout mMiddleTitleLayout;
    private LinearLayout mRightOptionLayout;
    /**
     * Widths read from the inflated layout at construction, so setDefaultTitleStyle can undo the
     * 50 dp widening.
     */
    private int mLeftOptionDefaultWidth;
    private int mRightOptionDefaultWidth;

    public HeaderLayout(Context context) {
        super(context);
        initView(context);
    }

    public HeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HeaderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // In the layout editor nothing is inflated, so every view field stays null there.
        if (!isInEditMode()) {
            mInflater = LayoutInflater.from(context);
            // Added as the single child of this layout, drawn over the background that
            // setHeaderBackground sets.
            mHeaderWholeViewLayout = (RelativeLayout) mInflater.inflate(R.layout.layout_action_bar, null);
            addView(mHeaderWholeViewLayout);

            // Init layout
            mLeftOptionLayout = (LinearLayout) mHeaderWholeViewLayout
                    .findViewById(R.id.common_header_leftview_container);

            mMiddleTitleLayout = (LinearLayout) mHeaderWholeViewLayout
                    .findViewById(R.id.common_header_middleview_container);

            mRightOptionLayout = (LinearLayout) mHeaderWholeViewLayout
                    .findViewById(R.id.common_header_rightview_container);

            mMiddleTitleTextView = (TextView) mHeaderWholeViewLayout.findViewById(R.id.common_header_middle_title);
            // Read before any style call, so these are the layout's declared widths; for
            // match_parent or wrap_content this stores that negative constant, which
            // setDefaultTitleStyle writes back unchanged.
            mLeftOptionDefaultWidth = mLeftOptionLayout.getLayoutParams().width;
            mRightOptionDefaultWidth = mRightOptionLayout.getLayoutParams().width;

        }
    }

    /**
     * Sets the color on this outer layout, not on the inflated action bar child.
     */
    public void setHeaderBackground(int color) {
        this.setBackgroundColor(color);
    }

    public void setTitleColor(int color) {
        // Null in edit mode, where initView inflated nothing.
        if (mMiddleTitleTextView != null) {
            mMiddleTitleTextView.setTextColor(color);
        }
    }

    /**
     * According to the ActionBarStyle correctly init ActionBar
     *
     * @param actionBarStyle    Refer to {@link ActionBarStyle}
     * @param leftOptionType    Left Option Type(Image or Text).value must be 1or 2
     * @param rightOptionType   Right Option Type(Image or Text).value must be 1or 2
     */
    public void initActionBarStyle(ActionBarStyle actionBarStyle, int leftOptionType, int rightOptionType) {
        // Each style first resets both sides, so calling this again replaces option views instead
        // of adding to them; e.g. TITLE_LEFT_VIEW with leftOptionType 2 leaves the right side
        // empty at its default width and a 50 dp left side holding a text view. Option types other
        // than 1 or 2 still widen the side but leave it empty and unclickable.
        switch (actionBarStyle) {
            case DEFAULT_TITLE:
                // DEFAULT_TITLE ignores both option types and leaves both containers empty at
                // their default widths.
                setDefaultTitleStyle();
                break;

            case TITLE_LEFT_VIEW:
                setDefaultTitleStyle();
                setLeftOptionAndTitleStyle(leftOptionType);
                break;

            case TITLE_RIGHT_VIEW:
                setDefaultTitleStyle();
                setRightOptionAndTitleStyle(rightOptionType);
                break;

            case TITLE_BOTH_VIEW:
                setDefaultTitleStyle();
                setBothOptionAndTitleStyle(leftOptionType, rightOptionType);
                break;

            default:
                break;
        }
    }

    /* The style about default title */
    public void setDefaultTitleStyle() {
        // The child views, the container width, the click listener and the stored option view
        // references are all reset.
        mLeftOptionLayout.removeAllViews();
        mRightOptionLayout.removeAllViews();
        mLeftOptionImageView = null;
        mLeftOptionTextView = null;
        mRightOptionImageView = null;
        mRightOptionTextView = null;
        // setOnClickListener marks a view clickable even when given null, so setClickable(false)
        // has to follow it to leave the container inert.
        mLeftOptionLayout.setOnClickListener(null);
        mLeftOptionLayout.setClickable(false);
        mRightOptionLayout.setOnClickListener(null);
        mRightOptionLayout.setClickable(false);
        // Changing the width on the params object alone does not re-measure; passing it back
        // through setLayoutParams requests a new layout.
        mLeftOptionLayout.getLayoutParams().width = mLeftOptionDefaultWidth;
        mLeftOptionLayout.setLayoutParams(mLeftOptionLayout.getLayoutParams());
        mRightOptionLayout.getLayoutParams().width = mRightOptionDefaultWidth;
        mRightOptionLayout.setLayoutParams(mRightOptionLayout.getLayoutParams());
    }

    /* The style about left option and both sides title style */
    public void setLeftOptionAndTitleStyle(int optionType) {
        // Expects an emptied container, as initActionBarStyle provides; called on its own it adds
        // a further child next to any existing one.
        mLeftOptionLayout.getLayoutParams().width = PixelUtils.dp2px(50, mContext);
        mLeftOptionLayout.setLayoutParams(mLeftOptionLayout.getLayoutParams());
        // Set the left option content: image.
        if (optionType == 1) {
            // View for left image
            View leftOption1View = mInflater.inflate(R.layout.common_left_option_image, null);
            // The view reference is kept so the set...AndTitle methods can fill it later.
            mLeftOptionLayout.addView(leftOption1View);
            mLeftOptionImageView = (ImageView) leftOption1View.findViewById(R.id.common_left_option_image);

            // The container, not the image, takes the click, so the whole 50 dp area responds; the
            // listener field is read at tap time.
            mLeftOptionLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mLeftOptionClickListener != null) {
                        mLeftOptionClickListener.onClick();
                    }
                }
            });

        } else if (optionType == 2) {
            // View for left text
            View leftOption2View = mInflater.inflate(R.layout.common_left_option_text, null);
            mLeftOptionLayout.addView(leftOption2View);
            mLeftOptionTextView = (TextView) leftOption2View.findViewById(R.id.common_left_option_textview);

            mLeftOptionLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mLeftOptionClickListener != null) {
                        mLeftOptionClickListener.onClick();
                    }
                }
            });
        }

    }

    /**
     * Mirrors the left-side method for the right container, with the same 50 dp width and the same
     * rule of type 1 for an image and type 2 for text.
     */
    public void setRightOptionAndTitleStyle(int optionType) {
        mRightOptionLayout.getLayoutParams().width = PixelUtils.dp2px(50, mContext);
        mRightOptionLayout.setLayoutParams(mRightOptionLayout.getLayoutParams());

        if (optionType == 1) {
            // View for right image
            View rightOption1View = mInflater.inflate(R.layout.common_right_option_image, null);
            mRightOptionLayout.addView(rightOption1View);
            mRightOptionImageView = (ImageView) rightOption1View.findViewById(R.id.common_right_option_image);
            mRightOptionLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mRightOptionClickListener != null) {
                        mRightOptionClickListener.onClick();
                    }
                }
            });

        } else if (optionType == 2) {
            // View for right text
            View rightOption2View = mInflater.inflate(R.layout.common_right_option_text, null);
            mRightOptionLayout.addView(rightOption2View);
            mRightOptionTextView = (TextView) rightOption2View.findViewById(R.id.common_right_option_text);
            mRightOptionLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mRightOptionClickListener != null) {
                        mRightOptionClickListener.onClick();
                    }
                }
            });
        }
    }

    /* The style about the both sides option and title */
    public void setBothOptionAndTitleStyle(int leftOptionType, int rightOptionType) {
        // Left then right; neither resets, so this expects both containers empty.
        setLeftOptionAndTitleStyle(leftOptionType);
        setRightOptionAndTitleStyle(rightOptionType);
    }

    /* Just set title */
    public void setDefaultTitle(CharSequence title) {
        // A null title hides the view. A later non-null title makes it visible again.
        if (title != null) {
            mMiddleTitleTextView.setText(title);
            mMiddleTitleTextView.setVisibility(View.VISIBLE);
        } else {
            mMiddleTitleTextView.setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE, unlike GONE, keeps both containers' space in the layout.
     */
    public void setTitleOnly(CharSequence title) {
        setDefaultTitle(title);
        mLeftOptionLayout.setVisibility(View.INVISIBLE);
        mRightOptionLayout.setVisibility(View.INVISIBLE);
    }

    /* The style about title + left text option */
    public void setLeftTextOptionAndTitle(CharSequence title, String leftOption, int selectId,
                                          OnLeftOptionClickListener onLeftOptionClickListener) {

        setDefaultTitle(title);

        // All three conditions must hold: without a prior type 2 left style, with a null text, or
        // with a selector id of 0 or less, the text, background and listener are left unchanged
        // and only the title and visibility are applied.
        if (mLeftOptionTextView != null && leftOption != null && selectId > 0) {
            mLeftOptionTextView.setText(leftOption);

            mLeftOptionLayout.setBackgroundResource(selectId);

            setOnLeftOptionClickListener(onLeftOptionClickListener);
        }

        mLeftOptionLayout.setVisibility(View.VISIBLE);
        // Hides the right side even if it was built earlier; the two-sided methods show it again
        // afterwards.
        mRightOptionLayout.setVisibility(View.INVISIBLE);

    }

    /* The style about title + left image option */
    public void setLeftImageOptionAndTitle(CharSequence title, int imageId, int optionSelector,
                                           OnLeftOptionClickListener onLeftOptionClickListener) {

        setDefaultTitle(title);

        // mLeftOptionImageView exists only after a type 1 left style; the selector is optional
        // here, unlike in the text variant.
        if (mLeftOptionImageView != null && imageId > 0) {

            // Set selector
            if (optionSelector > 0) {
                mLeftOptionLayout.setBackgroundResource(optionSelector);
            }

            // Limit image size to 50dp
            mLeftOptionImageView.setMaxWidth(PixelUtils.dp2px(50, mContext));
            // Both bounds are 50 dp, matching the width the style call gave the container.
            mLeftOptionImageView.setMaxHeight(PixelUtils.dp2px(50, mContext));
            mLeftOptionImageView.setImageResource(imageId);

            // Bind click listener
            setOnLeftOptionClickListener(onLeftOptionClickListener);
        }

        // Shown even when nothing was filled, so the container still takes space and keeps any
        // click handler a style call gave it.
        mLeftOptionLayout.setVisibility(View.VISIBLE);
        mRightOptionLayout.setVisibility(View.INVISIBLE);
    }

    /* The style about title + right text option */
    public void setRightTextOptionAndTitle(CharSequence title, String rightOption, int selectId,
                                           OnRightOptionClickListener onRightOptionClickListener) {
        setDefaultTitle(title);

        // Unlike the left text variant, the selector is optional: the text and listener are
        // applied with selectId 0 and only the background is skipped.
        if (mRightOptionTextView != null && rightOption != null) {
            mRightOptionTextView.setText(rightOption);

            if (selectId > 0) {
                mRightOptionLayout.setBackgroundResource(selectId);
            }

            setOnRightOptionClickListener(onRightOptionClickListener);
        }
        mRightOptionLayout.setVisibility(View.VISIBLE);
        // Hides the left side, which setBothTextOptionAndTitle and the mixed methods then show
        // again.
        mLeftOptionLayout.setVisibility(View.INVISIBLE);
    }

    /* The style about title + right image option */
    public void setRightImageOptionAndTitle(CharSequence title, int imageId,
                                            OnRightOptionClickListener onRightOptionClickListener) {
        setDefaultTitle(title);

        // Takes no selector, so the right container keeps whatever background it already has.
        if (mRightOptionImageView != null && imageId > 0) {
            // Limit image size to 50dp
            mRightOptionImageView.setMaxWidth(PixelUtils.dp2px(50, mContext));
            mRightOptionImageView.setMaxHeight(PixelUtils.dp2px(50, mContext));
            mRightOptionImageView.setImageResource(imageId);

            // Bind click listener
            setOnRightOptionClickListener(onRightOptionClickListener);
        }
        mRightOptionLayout.setVisibility(View.VISIBLE);
        mLeftOptionLayout.setVisibility(View.INVISIBLE);
    }

    /* The style about title + left, right text option */
    public void setBothTextOptionAndTitle(CharSequence title, String leftOption, String rightOption, int leftSelectorId,
                                          int rightSelectId, OnLeftOptionClickListener onLeftOptionClickListener,
                                          OnRightOptionClickListener onRightOptionClickListener) {
        // Each one-sided call shows its own side and hides the other, so the left call hides the
        // right and the right call hides the left; the VISIBLE calls around them make both sides
        // end up shown. The title is set twice with the same value.
        setLeftTextOptionAndTitle(title, leftOption, leftSelectorId, onLeftOptionClickListener);

        mRightOptionLayout.setVisibility(View.VISIBLE);

        setRightTextOptionAndTitle(title, rightOption, rightSelectId, onRightOptionClickListener);
        // Needed because setRightTextOptionAndTitle just hid the left container.
        mLeftOptionLayout.setVisibility(View.VISIBLE);
    }

    /* The style about title + left, right image option */
    public void setBothImageOptionAndTitle(CharSequence title, int leftImageId, int leftOptionSelector, int rightImageId,
                                           OnLeftOptionClickListener onLeftOptionClickListener,
                                           OnRightOptionClickListener onRightOptionClickListener) {

        // Same show-and-restore sequence as the text pair, using the image variants; the right
        // image takes no selector.
        setLeftImageOptionAndTitle(title, leftImageId, leftOptionSelector, onLeftOptionClickListener);

        mRightOptionLayout.setVisibility(View.VISIBLE);
        setRightImageOptionAndTitle(title, rightImageId, onRightOptionClickListener);
        mLeftOptionLayout.setVisibility(View.VISIBLE);
    }

    /* The style about left option is text,the right option is image */
    public void setLeftTextRightImageOptionAndTitle(CharSequence title, String leftOption, int leftSelectorId,
                                                    int rightImageId, OnLeftOptionClickListener onLeftOptionClickListener,
                                                    OnRightOptionClickListener onRightOptionClickListener) {

        // Both sides are filled only after a type 2 left and type 1 right style from
        // initActionBarStyle.
        setLeftTextOptionAndTitle(title, leftOption, leftSelectorId, onLeftOptionClickListener);

        mRightOptionLayout.setVisibility(View.VISIBLE);
        setRightImageOptionAndTitle(title, rightImageId, onRightOptionClickListener);
        mLeftOptionLayout.setVisibility(View.VISIBLE);
    }

    /* The style about left option is image, the right option is text */
    public void setLeftImageRightTextOptionAndTitle(CharSequence title, int leftImageId, int leftOptionSelector,
                                                    String rightOption, int rightSelector,
                                                    OnLeftOptionClickListener onLeftOptionClickListener,
                                                    OnRightOptionClickListener onRightOptionClickListener) {
        // Both sides are filled only after a type 1 left and type 2 right style; the same
        // visibility restoring follows.
        setLeftImageOptionAndTitle(title, leftImageId, leftOptionSelector, onLeftOptionClickListener);

        mRightOptionLayout.setVisibility(View.VISIBLE);
        setRightTextOptionAndTitle(title, rightOption, rightSelector, onRightOptionClickListener);
        mLeftOptionLayout.setVisibility(View.VISIBLE);
    }

    /* Listener For left and right option */
    public void setOnRightOptionClickListener(OnRightOptionClickListener rightOptionClickListener) {
        // Only stores the listener; it takes effect once a style call has put a click handler on
        // the right container.
        this.mRightOptionClickListener = rightOptionClickListener;
    }

    public void setOnLeftOptionClickListener(OnLeftOptionClickListener leftOptionClickListener) {
        // Read by the left container's click handler on each tap; null makes taps do nothing.
        this.mLeftOptionClickListener = leftOptionClickListener;
    }
}
