/*
 * Holds a list of items for a list view and answers the BaseAdapter queries from it, leaving row
 * views to subclasses through getExView.
 */
package com.dorritec.hrvv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class AdapterBase<T> extends BaseAdapter {

    public List<T> mList = new ArrayList<T>();
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Size of mList just before the latest appendToList, which is the position of the first
     * appended item; 10 items plus 5 more leaves it at 10.
     */
    protected int appendBeforeLength;

    public AdapterBase(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return mContext;
    }

    public List<T> getList() {
        return mList;
    }

    public void appendToList(List<T> list) {
        // A null list is ignored without a refresh; an empty one still updates appendBeforeLength
        // and notifies.
        if (list == null) {
            return;
        }
        appendBeforeLength = mList.size();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * Empty hook that subclasses may override; nothing here calls it.
     */
    public void performFiltering(CharSequence prefix) {
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the ID, so IDs shift when items are added or removed before
        // them.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getExView(position, convertView, parent);
    }

    protected abstract View getExView(int position, View convertView, ViewGroup parent);
}
