/*
 * Keeps the paging state for pull-to-refresh list screens. The item-click, refresh and load-more
 * listeners call overridable hooks: refresh resets to page 1 and load-more moves to the next page.
 * Once data arrives, loadDataComplete closes the indicator that matches the mode, and
 * updateCanLoadMoreState compares the rows shown with listTotalSize.
 */
package com.dorritec.hrvv.activities;

import android.view.View;
import android.widget.AdapterView;

import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.AbstractAdapter;
import com.dorritec.hrvv.views.PullToRefreshListView;

public abstract class BaseListViewActivity<T> extends AbstractActivity {
    public PullToRefreshListView listView;
    public AbstractAdapter<T> adapter;
    //mode
    public boolean isLoadMore;
    //network
    public int page = 1;
    public static int PAGE_SIZE = 10;
    public int listTotalSize;

    public BaseListViewActivity(int layoutID) {
        super(layoutID);
    }

    /**
     * listView must be assigned before this is called.
     */
    public void setListViewListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                onBaseItemClick(adapterView, view, position, id);
            }
        });

        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onBaseRefresh();
            }
        });
        listView.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                onBaseLoadMore();
            }
        });
    }

    public void onBaseItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    /**
     * Overrides should call super so page returns to 1 and the next completion closes the refresh
     * indicator rather than the load-more one.
     */
    public void onBaseRefresh() {
        page = 1;
        isLoadMore = false;
    }

    public void onBaseLoadMore() {
        // Each load-more moves one page on, so page 1 becomes 2.
        page++;
        isLoadMore = true;
    }

    public void loadDataComplete() {
        if (listView != null) {
            if (isLoadMore)
                listView.onLoadMoreComplete();
            else
                listView.onRefreshComplete();
        }
    }

    public void updateCanLoadMoreState() {
        if (listView != null) {
            // Counts only data rows. With 1 header, 1 footer and getCount 22 there are 20 rows,
            // and if listTotalSize is 35, more can load.
            int size = listView.getCount() - (listView.getHeaderViewsCount() + listView.getFooterViewsCount());
            listView.setCanLoadMore(size < listTotalSize);
        }
    }
}
