/*
 * Dialog that shows a user's name and job title with phone, email and info buttons, each
 * forwarding to an optional OnActionListener. The values from setMessage are read only in
 * onCreateDialog, so they must be set before the dialog is created. A null value leaves the
 * layout's text in place. The email and info buttons dismiss the dialog after the callback, while
 * the phone button does not.
 */
package com.dorritec.hrvv.views;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorritec.hrvv.R;

public class ShowUserInfoDialog extends AbstractDialog {
    private String name;
    private String position;
    private OnActionListener listener;

    public ShowUserInfoDialog() {
        super("show_message");
    }

    /**
     * Either argument may be null, which keeps that text view's layout text.
     */
    public void setMessage(String name, String position) {
        this.name = name;
        this.position = position;
    }

    public OnActionListener getListener() {
        return listener;
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Final so the click handlers below can dismiss this exact dialog instance.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.dialog_user_info);
        TextView textName = (TextView) dialog.findViewById(R.id.dialog_user_text_name);
        TextView textPosition = (TextView) dialog.findViewById(R.id.dialog_user_text_jobtitle);
        if (name != null) {
            textName.setText(name);
        }
        if (position != null) {
            textPosition.setText(position);
        }

        Button buttonPhone = (Button) dialog.findViewById(R.id.dialog_user_button_phone);
        Button buttonEmail = (Button) dialog.findViewById(R.id.dialog_user_button_email);
        Button buttonInfo = (Button) dialog.findViewById(R.id.dialog_user_button_info);
        // This handler never dismisses, so the dialog stays open after a phone tap unless the
        // listener closes it.
        buttonPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDialPhone(ShowUserInfoDialog.this);
                }
            }
        });
        buttonEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEmail(ShowUserInfoDialog.this);
                }
                // Dismisses whether or not a listener is set.
                dialog.dismiss();
            }
        });
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUesrInfo(ShowUserInfoDialog.this);
                }
                dialog.dismiss();
            }
        });
        return dialog;
    }

    public interface OnActionListener {
        void onDialPhone(ShowUserInfoDialog dialog);

        void onEmail(ShowUserInfoDialog dialog);

        void onUesrInfo(ShowUserInfoDialog dialog);
    }
}
