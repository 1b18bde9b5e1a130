/*
 * Plain Dialog with no title bar that shows the dialog_show_qr layout and closes when touched
 * outside; onCreate calls initViews after setContentView, so overrides can find the layout's views
 * there.
 */
package com.dorritec.hrvv.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.dorritec.hrvv.R;

/**
 * Shows the dialog_show_qr layout; subclasses wire its list (R.id.lv_dialog) in initViews().
 */
public class ShowQRDialog extends Dialog {

    public ShowQRDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_show_qr);
        setCanceledOnTouchOutside(true);
        initViews();
    }

    public void initViews() {
    }

    public void closeDialog() {
        dismiss();
    }
}
