/*
 * A dialog that shows an optional title over a list built from the given adapter and reports the
 * tapped row's position to a listener. The title and adapter are read only when onCreateDialog
 * builds the dialog, so they must be set before it is shown; the listener is read at tap time and
 * may be null.
 */
package com.dorritec.hrvv.views;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorritec.hrvv.R;

public class ShowListDialog extends AbstractDialog {
    private String title;
    private ListAdapter adapter;
    private OnListItemClickListener listener;

    public ShowListDialog() {
        super("show_list");
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
    }

    public void setOnListItemClickListener(OnListItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.views_dialog_show_list);
        TextView textTitle = (TextView) findView(dialog, R.id.views_dialog_show_list_title);
        // A null title hides the title view instead of leaving an empty line.
        if (title != null) {
            textTitle.setText(title);
        } else {
            textTitle.setVisibility(View.GONE);
        }
        ListView list = (ListView) findView(dialog, R.id.views_dialog_show_list_view);
        list.setAdapter(adapter);
        // The dialog closes before the listener hears which row was picked.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (listener != null) {
                    // The list has no header rows here, so position counts the adapter's rows from
                    // 0.
                    listener.onItemClick(position);
                }
            }
        });
        return dialog;
    }

    public interface OnListItemClickListener {
        void onItemClick(int position);
    }
}
