/*
 * Two-button confirmation dialog whose title, message and button labels are stored in fields and
 * applied only when onCreateDialog builds the view. A null title or a null button label falls back
 * to a string resource. A null message leaves the layout's own text. Either button dismisses the
 * dialog and then reports onNo or onYes to the optional listener.
 */
package com.dorritec.hrvv.views;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorritec.hrvv.R;

public class ShowMessageDialog extends AbstractDialog {
    private String title;
    private String message;
    private OnYesNoListener listener;
    private String buttonLeft;
    private String buttonRight;

    public ShowMessageDialog() {
        super("show_message");
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Both labels are set together; passing null for one side keeps that button's resource
     * default.
     */
    public void setButtonString(String left, String right) {
        this.buttonLeft = left;
        this.buttonRight = right;
    }

    public OnYesNoListener getListener() {
        return listener;
    }

    public void setListener(OnYesNoListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Back presses and outside touches cannot close it, so in the UI the way out is through
        // one of the two buttons, each of which reports to the listener.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_show_message);
        final TextView textTitle = (TextView) findView(dialog, R.id.dialog_text_title); // 标题
        if (title != null) {
            textTitle.setText(title);
        } else {
            textTitle.setText(R.string.update_title);
        }
        TextView textMessage = (TextView) findView(dialog, R.id.dialog_text_message); // 消息
        if (message != null) {
            textMessage.setText(message); // 设置消息，默认是空
        }
        // 左按钮
        Button buttonCancel = (Button) findView(dialog, R.id.dialog_button_left);
        if (buttonLeft != null) {
            buttonCancel.setText(buttonLeft);
        } else {
            buttonCancel.setText(R.string.update_later);
        }
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then notifies; with no listener the tap only closes the dialog.
                dismiss();
                if (listener != null) {
                    listener.onNo(ShowMessageDialog.this);
                }
            }
        });
        // 右按钮
        Button buttonUpdate = (Button) findView(dialog, R.id.dialog_button_right);
        if (buttonRight != null) {
            buttonUpdate.setText(buttonRight);
        } else {
            buttonUpdate.setText(R.string.update_now);
        }
        // Only the right button gets this color from resources; the left keeps whatever the layout
        // gives it.
        buttonUpdate.setTextColor(getResources().getColor(R.color.dialog_button_text_press_color));
        buttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onYes(ShowMessageDialog.this);
                }
            }
        });
        return dialog;
    }

    public interface OnYesNoListener {
        void onYes(ShowMessageDialog dialog);

        void onNo(ShowMessageDialog dialog);
    }
}
