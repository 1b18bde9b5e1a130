/*
 * Provides a ListView whose three constructors all pass the superclass an HrvvContextWrapper built
 * around the given context, not the context itself.
 */
package com.dorritec.hrvv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class HrvvListView extends ListView {

    public HrvvListView(Context context, AttributeSet attrs, int defStyle) {
        super(new HrvvContextWrapper(context), attrs, defStyle);
    }

    public HrvvListView(Context context, AttributeSet attrs) {
        super(new HrvvContextWrapper(context), attrs);
    }

    public HrvvListView(Context context) {
        super(new HrvvContextWrapper(context));
    }

}
