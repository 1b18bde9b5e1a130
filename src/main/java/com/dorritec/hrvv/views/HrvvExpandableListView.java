/*
 * Provides an ExpandableListView whose three constructors all pass the superclass an
 * HrvvContextWrapper built around the given context, not the context itself.
 */
package com.dorritec.hrvv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class HrvvExpandableListView extends ExpandableListView {

    public HrvvExpandableListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(new HrvvContextWrapper(context), attrs, defStyle);
    }

    public HrvvExpandableListView(Context context, AttributeSet attrs) {
        super(new HrvvContextWrapper(context), attrs);
    }

    public HrvvExpandableListView(Context context) {
        super(new HrvvContextWrapper(context));
    }

}
