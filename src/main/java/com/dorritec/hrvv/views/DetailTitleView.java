/*
 * Provides a header view that inflates its own layout and offers setters for a divider colour, a
 * name, a formatted time and a title. The child views are looked up in onFinishInflate, and only
 * outside the layout editor. Every setter therefore needs inflation to have finished, since the
 * fields stay null until then.
 */
package com.dorritec.hrvv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.utils.TimeUtils;

public class DetailTitleView extends FrameLayout {

    private View viewLine;
    private TextView textName;
    private TextView textTime;
    private TextView textTitle;

    /**
     * The constructor's context is kept so setTime can format with it.
     */
    private Context context;

    public DetailTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public void setLineColor(int color) {
        viewLine.setBackgroundColor(color);
    }

    public void setName(String name) {
        textName.setText(name);
    }

    public void setName(int id) {
        textName.setText(id);
    }

    /**
     * The raw string goes through TimeUtils.getTimeFormString with the stored context before it is
     * shown.
     */
    public void setTime(String timeFormString) {
        textTime.setText(TimeUtils.getTimeFormString(context, timeFormString));
    }

    public void setTitle(String text) {
        textTitle.setText(text);
    }

    public void setTitle(int id) {
        textTitle.setText(id);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        inflate(getContext(), R.layout.view_detail_title, this);
        if (!isInEditMode()) {
            viewLine = findViewById(R.id.view_detail_title_view_line);
            textName = (TextView) findViewById(R.id.view_detail_title_text_name);
            textTime = (TextView) findViewById(R.id.view_detail_title_text_time);
            textTitle = (TextView) findViewById(R.id.view_detail_title_text_title);
        }
    }

}
