/*
 * Provides a GridView whose three constructors all pass the superclass an HrvvContextWrapper built
 * around the given context, not the context itself.
 */
package com.dorritec.hrvv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class HrvvGridView extends GridView {

    public HrvvGridView(Context context, AttributeSet attrs, int defStyle) {
        super(new HrvvContextWrapper(context), attrs, defStyle);
    }

    public HrvvGridView(Context context, AttributeSet attrs) {
        super(new HrvvContextWrapper(context), attrs);
    }

    public HrvvGridView(Context context) {
        super(new HrvvContextWrapper(context));
    }

}
