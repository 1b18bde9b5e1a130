/*
 * Dialog with two menu entries, exit and logout, that pass taps to an optional OnLogoutListener.
 * The dialog passes itself so the listener can act on it. Neither handler dismisses the dialog
 * itself. The listener field is read at click time, so it may be set before or after the dialog is
 * created.
 */
package com.dorritec.hrvv.views;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.dorritec.hrvv.R;

public class ShowLogoutDialog extends AbstractDialog {
    private OnLogoutListener listener;

    public ShowLogoutDialog() {
        super("show_logout");
    }

    public OnLogoutListener getLogoutListener() {
        return listener;
    }

    public void setLogoutListener(OnLogoutListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds on the base dialog and replaces its content with the logout layout, so both menu
        // ids must exist in that layout or the listener wiring below fails.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.dialog_show_logout);
        View exit = dialog.findViewById(R.id.menu_exit);
        View logout = dialog.findViewById(R.id.menu_logout);

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onExit(ShowLogoutDialog.this);
                }
            }
        });
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLogout(ShowLogoutDialog.this);
                }
            }
        });
        return dialog;
    }

    public interface OnLogoutListener {
        void onExit(ShowLogoutDialog dialog);

        void onLogout(ShowLogoutDialog dialog);
    }
}
