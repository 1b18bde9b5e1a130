/*
 * Header bar that reads a title, a show-back flag and a right-hand drawable from XML attributes.
 * onFinishInflate inflates its layout and wires four children: the title text, a text action on
 * the right, a back image and a finish image. Taps go to whichever listeners are set at click
 * time. When no view listener is set, the back image finishes the host activity with a slide
 * animation. Setters that touch child views only work after onFinishInflate, since those fields
 * are assigned there.
 */
package com.dorritec.hrvv.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritec.hrvv.R;

public class TitleView extends FrameLayout {
    private ImageView imageBack;
    private Drawable rightDrawable;
    private TextView textTitle;
    private ImageView imageFinish;
    private OnTitleViewClickListener listener;
    private OnTitleRrightActionListener actionListener;
    private OnTitleClickListener titleListener;
    private TextView moreAction;
    private OnTitleRightActionListener actionRightListener;
    private String titleStr = "";
    private boolean isShowBackBtn = true;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The right drawable is read only when a title attribute is present, so a drawable given
        // without a title is ignored; the back button defaults to shown.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.headerTitle);
        if (a.getText(0) != null) {
            titleStr = a.getText(0).toString();
            rightDrawable = a.getDrawable(2);
        }
        isShowBackBtn = a.getBoolean(1, true);
        a.recycle();
    }

    /**
     * Shows the text action with the given label; tapping it calls this listener and then the
     * other right-action listener too, if one is set.
     */
    public void setOnTitleRightActionListener(String text, OnTitleRightActionListener listener) {
        this.actionRightListener = listener;
        moreAction.setText(text);
        moreAction.setVisibility(View.VISIBLE);

    }
    /**
     * set Finish visible ornot
     * @param visible
     */

    public void setFinishVisible(boolean visible) {
        imageFinish.setVisibility(visible ? VISIBLE : View.GONE);
    }
    /**
     * set Finish image 
     * @param imageId
     */

    public void setFinishImage(int imageId) {
        // Setting an image always makes the finish image visible first.
        setFinishVisible(true);
        imageFinish.setImageResource(imageId);
    }
    /**
     * set Title's Text
     * @param title
     */

    public void setTitleText(String title) {
        textTitle.setText(title);
    }

    public void setTitleDrawableRight(int Left, int Top, int Right, int Bottom) {
        textTitle.setCompoundDrawablesWithIntrinsicBounds(Left, Top, Right, Bottom);
    }
    /**
     * set Title's Text by using Id
     * @param titleId
     */

    public void setTitleText(int titleId) {
        textTitle.setText(titleId);
    }
    /**
     * hide Right Action
     */

    public void hideRightAction() {
        // INVISIBLE keeps the action's space in the layout, unlike the GONE used at inflation.
        moreAction.setVisibility(View.INVISIBLE);
    }

    public OnTitleClickListener getTitleListener() {
        return titleListener;
    }

    public void setTitleListener(OnTitleClickListener titleListener) {
        this.titleListener = titleListener;
    }

    public void setOnTitleViewClickListener(OnTitleViewClickListener listener) {
        this.listener = listener;
    }
    /**
     * set Right image by using imageID
     * @param imageId
     * @param actionListener
     */
    public void setOnTitleRightImgActionListener(int imageId, OnTitleRrightActionListener actionListener) {
        // The stored listener fires from taps on both the finish image and the text action.
        this.actionListener = actionListener;
        setFinishVisible(true);
        setFinishImage(imageId);

    }
    /**
     * set Right Action by using Text
     * @param listener
     * @param tipsMsg
     */
    public void setOnTitleRrightActionListener(OnTitleRrightActionListener listener, String tipsMsg) {
        this.actionListener = listener;
        // A null listener clears the field but leaves the text action's visibility and label as
        // they were.
        if (listener != null) {
            moreAction.setVisibility(View.VISIBLE);
            moreAction.setText(tipsMsg);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflate(getContext(), R.layout.view_title, this);

        if (isInEditMode()) {
            return;
        }
        textTitle = (TextView) findViewById(R.id.view_title_text_title);

        textTitle.setText(titleStr);
        textTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleListener != null) {
                    titleListener.onTitleClick(v);
                }
            }
        });
        moreAction = (TextView) findViewById(R.id.view_title_text_right_moreAction);
        // Hidden until one of the right-action setters makes it visible.
        moreAction.setVisibility(View.GONE);
        moreAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionRightListener != null) {
                    actionRightListener.onRightAction();
                }
                if (actionListener != null) {
                    actionListener.onAction();
                }
            }
        });

        imageBack = (ImageView) findViewById(R.id.view_title_image_back);
        imageBack.setVisibility(isShowBackBtn ? VISIBLE : GONE);
        imageBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a view listener the context is cast to Activity, so the default back
                // behavior needs this view to sit in an Activity context; it finishes the activity
                // and plays the left-in and right-out animations.
                if (listener != null) {
                    listener.onBack(TitleView.this);
                } else {
                    ((Activity) getContext()).finish();
                    ((Activity) getContext()).overridePendingTransition(R.anim.yoho_left_in,
                            R.anim.yoho_right_out);
                }
            }
        });

        imageFinish = (ImageView) findViewById(R.id.view_title_image_finish);
        // Hidden by default; shown below only when XML supplied a drawable, or later through the
        // setters.
        setFinishVisible(false);
        imageFinish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When both are set, the view listener's onFinish runs first and then the action
                // listener's onAction.
                if (listener != null) {
                    listener.onFinish(TitleView.this);
                }
                if (actionListener != null) {
                    actionListener.onAction();
                }
            }
        });

        if (rightDrawable != null) {
            setFinishVisible(true);
            imageFinish.setImageDrawable(rightDrawable);
        }
    }

    public interface OnTitleViewClickListener {
        void onBack(View v);

        void onFinish(View v);
    }

    public interface OnTitleClickListener {
        void onTitleClick(View v);
    }

    public interface OnTitleRrightActionListener {
        void onAction();
    }

    public interface OnTitleRightActionListener {
        void onRightAction();
    }
}
