/*
 * Provides a section header inflated from its own layout: an optional icon, a title and an English
 * name, each set from resource ids. The child fields are filled in onFinishInflate and only at
 * runtime. A setter called before inflation or in the layout editor therefore meets null fields.
 */
package com.dorritec.hrvv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritec.hrvv.R;

public class FeatureTitleView extends FrameLayout {

    private ImageView imageIcon;
    private TextView textTitle;
    private TextView textEnglishName;

    public FeatureTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleColor(int color) {
        textTitle.setTextColor(color);
    }

    public void setTitleText(int titleId) {
        textTitle.setText(titleId);
    }

    public void setEnglishName(int englishNameId) {
        textEnglishName.setText(englishNameId);
    }

    /**
     * Sets both texts in one call and resolves titleColorId through the resources into a colour.
     * setTitleColor, by contrast, takes the colour value itself.
     */
    public void setTitleView(int titleId, int englishTitlId, int titleColorId) {
        textTitle.setText(titleId);
        textEnglishName.setText(englishTitlId);
        textTitle.setTextColor(getResources().getColor(titleColorId));
    }

    public void setTitleBackground(int id) {
        textTitle.setBackgroundResource(id);
    }

    /**
     * The icon is made visible as well, so any visibility given in the layout is overridden once
     * an image is supplied.
     */
    public void setImageIcon(int id) {
        imageIcon.setVisibility(VISIBLE);
        imageIcon.setImageResource(id);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        inflate(getContext(), R.layout.view_feature_title, this);
        if (!isInEditMode()) {
            imageIcon = (ImageView) findViewById(R.id.view_feature_title_image_icon);
            textTitle = (TextView) findViewById(R.id.view_feature_title_text_title);
            textEnglishName = (TextView) findViewById(R.id.view_feature_title_text_english_name);
        }
    }

}
