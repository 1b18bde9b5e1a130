/*
 * Base dialog fragment that creates its dialog without a title bar and shows itself under the tag
 * fixed in its constructor; findView looks a view up in a given dialog.
 */
package com.dorritec.hrvv.views;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;

public abstract class AbstractDialog extends DialogFragment {

    private final String tag;

    public AbstractDialog(String tag) {
        this.tag = tag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested before any content view is set, as requestWindowFeature requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public void show(FragmentManager manager) {
        show(manager, tag);
    }

    protected View findView(Dialog dlg, int id) {
        return dlg.findViewById(id);
    }
}
