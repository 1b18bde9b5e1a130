/*
 * Dialog that shows a person's name with phone, email and info buttons, each reporting to an
 * optional OnActionListener. The name is stored by setMessage and written to the text view in
 * onCreateDialog only when non-null. The email and info buttons dismiss the dialog after notifying
 * the listener. The phone button leaves it open, so closing it after a phone tap is up to the
 * listener.
 */
package com.dorritec.hrvv.views;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorritec.hrvv.R;

public class ShowPeopleInfoDialog extends AbstractDialog {
    private String name;
    private OnActionListener listener;

    public ShowPeopleInfoDialog() {
        super("ShowPeopleInfoDialog");
    }

    /**
     * The argument is the displayed name; it is read only in onCreateDialog, so set it before the
     * dialog is created.
     */
    public void setMessage(String name) {
        this.name = name;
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
        dialog.setContentView(R.layout.dialog_people_info);
        TextView textName = (TextView) dialog.findViewById(R.id.dialog_user_text_name);
        if (name != null) {
            textName.setText(name);
        }

        Button buttonPhone = (Button) dialog.findViewById(R.id.dialog_user_button_phone);
        Button buttonEmail = (Button) dialog.findViewById(R.id.dialog_user_button_email);
        Button buttonInfo = (Button) dialog.findViewById(R.id.dialog_user_button_info);
        // Unlike the email and info buttons, this handler does not dismiss the dialog.
        buttonPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDialPhone(ShowPeopleInfoDialog.this);
                }
            }
        });
        buttonEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEmail(ShowPeopleInfoDialog.this);
                }
                // Runs even when no listener is set, so the tap always closes the dialog.
                dialog.dismiss();
            }
        });
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUesrInfo(ShowPeopleInfoDialog.this);
                }
                dialog.dismiss();
            }
        });
        return dialog;
    }

    public interface OnActionListener {
        void onDialPhone(ShowPeopleInfoDialog dialog);

        void onEmail(ShowPeopleInfoDialog dialog);

        void onUesrInfo(ShowPeopleInfoDialog dialog);
    }
}
