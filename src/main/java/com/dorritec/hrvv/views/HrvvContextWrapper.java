/*
 * A ContextWrapper that adds nothing; every call goes to the base context.
 */
package com.dorritec.hrvv.views;

import android.content.Context;
import android.content.ContextWrapper;

public class HrvvContextWrapper extends ContextWrapper {

    public HrvvContextWrapper(Context base) {
        super(base);
    }
}
