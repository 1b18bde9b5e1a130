/*
 * Two-tab switch bar. The constructor reads two tab labels from XML attributes. onFinishInflate
 * inflates the layout, applies the labels, and registers this view as the click handler for both
 * tab containers. A tap restyles both tabs so the tapped one has a white background and blue text
 * and the other gets the normal approval colors, then reports position 0 or 1 to the optional
 * listener. Tapping the tab that is already active restyles it again and reports the same position
 * again.
 */
package com.dorritec.hrvv.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorritec.hrvv.R;

/**
 * the mainfuction is Switch [Pendding] and [Processed] on Approval Activity view
 */
public class TabNavView extends FrameLayout implements View.OnClickListener {
    private LinearLayout layoutType1;
    private TextView textType1;
    private TextView textCount;
    private LinearLayout layoutType2;
    private TextView textType2;
    private TextView textUnNum;
    private String text1;
    private String text2;
    private OnTabClickListener onTabClickListener;

    public TabNavView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Indexes 0 and 1 of the styleable hold the first and second labels; null means the
        // layout's text is kept.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabNavView);
        text1 = a.getString(0);
        text2 = a.getString(1);
        a.recycle();
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflate(getContext(), R.layout.view_tab_nav, this);
        if (isInEditMode()) {
            return;
        }
        layoutType1 = (LinearLayout) findViewById(R.id.activity_tab_nav_layout_type_1);
        textType1 = (TextView) findViewById(R.id.activity_tab_nav_text_type_1); // Pending
        textCount = (TextView) findViewById(R.id.activity_tab_nav_count);
        layoutType2 = (LinearLayout) findViewById(R.id.activity_tab_nav_layout_type_2);
        textType2 = (TextView) findViewById(R.id.activity_tab_nav_text_type_2); // Processed
        textUnNum = (TextView) findViewById(R.id.activity_tab_nav_text_type_2_new_message);
        if (text1 != null) {
            textType1.setText(text1);
        }
        if (text2 != null) {
            textType2.setText(text2);
        }
        // Both containers share this view's onClick, which tells them apart by view id.
        layoutType1.setOnClickListener(this);
        layoutType2.setOnClickListener(this);
    }

    /**
     * Pending Count Number
     * @param count
     */
    public void setTextCount(int count) {
        // The count is substituted into a format string resource; unlike the second tab's badge,
        // zero and negative values are still displayed.
        textCount.setText(getContext().getResources().getString(R.string.approval_applay_count, count));
    }
    /**
     * set new message count of the second tab, hidden when not positive
     * @param count
     */
    public void setTextUnNum(int count) {
        // For example, 3 shows the badge with the text 3, while 0 or below hides it without
        // clearing the old text.
        if (count > 0) {
            textUnNum.setVisibility(VISIBLE);
            textUnNum.setText(count + "");
        } else {
            textUnNum.setVisibility(GONE);
        }
    }

    /**
     * Colors are applied before the listener call, so the listener sees the first tab already
     * styled as active.
     */
    private void switchStatus1() {
        layoutType1.setBackgroundColor(getContext().getResources().getColor(R.color.app_white));
        textType1.setTextColor(getContext().getResources().getColor(R.color.app_title_blue));
        textCount.setTextColor(getContext().getResources().getColor(R.color.app_title_blue));
        layoutType2.setBackgroundColor(getContext().getResources().getColor(R.color.app_approval_background_normal_color));
        textType2.setTextColor(getContext().getResources().getColor(R.color.app_approval_text_normal_color));
        if (null != onTabClickListener) {
            onTabClickListener.onTabClick(this, 0);
        }
    }

    /**
     * The first tab's count text is greyed together with its label; the second tab's badge keeps
     * its colors in both states.
     */
    private void switchStatus2() {
        layoutType1.setBackgroundColor(getContext().getResources().getColor(R.color.app_approval_background_normal_color));
        textType1.setTextColor(getContext().getResources().getColor(R.color.app_approval_text_normal_color));
        textCount.setTextColor(getContext().getResources().getColor(R.color.app_approval_text_normal_color));
        layoutType2.setBackgroundColor(getContext().getResources().getColor(R.color.app_white));
        textType2.setTextColor(getContext().getResources().getColor(R.color.app_title_blue));
        if (null != onTabClickListener) {
            onTabClickListener.onTabClick(this, 1);
        }
    }

    @Override
    public void onClick(View v) {
        // Any id other than the two tab containers matches no case and does nothing.
        switch (v.getId()) {
            case R.id.activity_tab_nav_layout_type_1:
                switchStatus1();
                break;
            case R.id.activity_tab_nav_layout_type_2:
                switchStatus2();
                break;
        }
    }

    public interface OnTabClickListener {
        void onTabClick(TabNavView tabNav, int position);
    }
}
