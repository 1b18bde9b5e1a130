/*
 * Tab bar item. The constructor reads an icon and a title from XML attributes, and onFinishInflate
 * inflates the item's own layout and applies them. After that, callers can toggle a badge dot,
 * swap the image, and switch the title between a selected and an unselected color. All of these
 * calls use child views found in onFinishInflate, so they only work after it has run.
 */
package com.dorritec.hrvv.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorritec.hrvv.R;

public class TabBarButton extends RelativeLayout {
    private Drawable icon;
    private String title;
    private ImageView imageIcon;
    private TextView textTitle;
    private TextView textBadgeNum;

    public TabBarButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Indexes 0 and 1 of the TabBarButton styleable hold the icon and the title; each is null
        // when its attribute is absent, and the array is recycled once read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabBarButton);
        this.icon = a.getDrawable(0);
        this.title = a.getString(1);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        inflate(getContext(), R.layout.view_tabbar_button, this);

        if (isInEditMode()) {
            return;
        }
        imageIcon = (ImageView) findViewById(R.id.view_tabbar_button_image);
        textTitle = (TextView) findViewById(R.id.view_tabbar_button_text_title);
        textBadgeNum = (TextView) findViewById(R.id.view_tabbar_text_dot);

        if (icon != null) {
            imageIcon.setImageDrawable(icon);
        }
        if (title != null) {
            textTitle.setText(title);
        }
        // This sets the view's own selected state, which is separate from the title color that
        // setSelection and clearSelection change.
        setSelected(true);
    }

    /**
     * 设置右上角标记，数字大于0时显示
     * 
     * @param num
     */
    public void setBadgeNum(int num) {
        // Only visibility changes and the number is never written, so 3 and 1 look the same, while
        // 0 or any negative value hides the dot.
        if (num <= 0) {
            textBadgeNum.setVisibility(View.GONE);
        } else {
            textBadgeNum.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置图片
     * 
     * @param id
     */
    public void setImageResource(int id) {
        imageIcon.setImageResource(id);
    }

    /**
     * 清除选择状态
     * 
     */
    public void clearSelection() {
        textTitle.setTextColor(getContext().getResources().getColor(R.color.app_dark_gray));
    }

    /**
     * 设置选择状态
     */
    public void setSelection() {
        textTitle.setTextColor(getContext().getResources().getColor(R.color.app_title_blue));
    }

}
