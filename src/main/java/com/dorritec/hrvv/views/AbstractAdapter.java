/*
 * List adapter that holds a list of items and one item layout id shared by all rows. getView
 * obtains a ViewHolder for the row and hands it, with the item, to the subclass's convert, which
 * binds the data. setData, addData and clear change the list and then call notifyDataSetChanged so
 * the list view redraws.
 */
package com.dorritec.hrvv.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> datas;
    private final int itemLayoutId;

    public AbstractAdapter(Context context, List<T> datas, int itemLayoutId) {
        this.context = context;
        this.datas = datas;
        this.itemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can start without data.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(context, convertView, parent, itemLayoutId);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    public void setData(List<T> datas) {
        // Stores the caller's list itself, not a copy.
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void addData(List<T> more) {
        if (datas == null) {
            datas = new ArrayList<T>();
        }
        if (more != null) {
            datas.addAll(more);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        if (datas != null) {
            datas.clear();
        }
        notifyDataSetChanged();
    }

    public abstract void convert(ViewHolder holder, T item, int position);
}
