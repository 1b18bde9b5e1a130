/*
 * Builds progress dialogs showing a message, through static factories that default the message to
 * the loading string and cancelability to true. Every public create overload ends in the private
 * CharSequence version. That version returns a plain Dialog with the default theme, not an
 * instance of this class, so the App_Dialog theme from the constructor does not apply to it.
 */
package com.dorritec.hrvv.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorritec.hrvv.R;

public class HrvvProgressDialog extends Dialog {

    public HrvvProgressDialog(Context context) {
        super(context, R.style.App_Dialog);
    }

    public HrvvProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static Dialog create(Context context) {
        return create(context, R.string.app_request_loading_info, true);
    }

    public static Dialog create(Context context, boolean cancelable) {
        return create(context, R.string.app_request_loading_info, cancelable);
    }

    public static Dialog create(Context context, int messageId,
            boolean cancelable) {
        // The string id is resolved with the context's resources, so an unknown id throws here
        // before any dialog is built.
        return create(context, context.getResources().getString(messageId),
                cancelable);
    }

    private static Dialog create(Context context, CharSequence message,
            boolean cancelable) {
        Dialog dialog = new Dialog(context);
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.view_dialog_progress, null);
        TextView textMessage = (TextView) view
                .findViewById(R.id.view_search_progress_text_message);
        textMessage.setText(message);

        // The window background is transparent so only the inflated layout draws.
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(true);
        // setCanceledOnTouchOutside(true) also marks the dialog cancelable. setCancelable
        // therefore comes second, so a false argument stands.
        dialog.setCancelable(cancelable);
        dialog.setContentView(view);

        return dialog;
    }
}
