/*
 * Abstract base for pull-to-refresh lists: it connects the list's item-click, refresh and
 * load-more callbacks to overridable hooks and tracks the mode, the current page and the server's
 * total count. A subclass assigns mListView before calling setListViewListener. After each page
 * arrives it calls clearListViewLoadDataState to stop the matching spinner, and
 * updateCanLoadMoreState to allow load-more while the list shows fewer rows than listTotalSize.
 */
package com.dorritec.hrvv.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.AdapterBase;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.HrvvProgressDialog;
import com.dorritec.hrvv.views.PullToRefreshListView;

public abstract class BaseListActivity extends AbstractActivity {
    public PullToRefreshListView mListView;
    public AdapterBase<?> mBaseAdapter;
    //view
    public View mRootView;
    //mode
    public boolean isRefresh = false;
    /**
     * Decides which spinner clearListViewLoadDataState stops; onBaseRefresh and onBaseLoadMore
     * each set it.
     */
    public boolean isLoadMore;
    //network
    public int page = 1;
    /**
     * Static and shared by every list screen; subclasses send it as the page size.
     */
    public static int PAGE_SIZE = 10;
    /**
     * Total number of items reported by the server; isHasNextPage compares the shown rows with it.
     */
    public int listTotalSize;

    public BaseListActivity(int layoutID) {
        super(layoutID);
    }

    public void setListViewListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                onBaseItemClick(adapterView, view, position, id);
            }
        });

        mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onBaseRefresh();
            }
        });
        mListView.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                onBaseLoadMore();
            }
        });
    }

    public void setOnItemClickListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                onBaseItemClick(adapterView, view, position, id);
            }
        });
    }

    public void onBaseItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    public void clearListViewLoadDataState() {
        if (mListView != null) {
            // Only the spinner that belongs to the last started action is stopped.
            if (isLoadMore)
                mListView.onLoadMoreComplete();
            else
                mListView.onRefreshComplete();
        }
    }


    public void onBaseRefresh() {
        if (mBaseAdapter != null)
            mBaseAdapter.clear();
        isRefresh = true;
        isLoadMore = false;
    }

    public void onBaseLoadMore() {
        isRefresh = false;
        isLoadMore = true;
    }

    //================分页========================================================================
    public void resetRefreshState() {
        // Flips the mode instead of setting it, so each call reverses the previous one.
        isRefresh = !isRefresh;
    }


    public void pagePlusOne() {
        page++;
    }

    public void pageReset() {
        page = 1;
    }

    public int getPagePlusNum() {
        // Returns 0 only when page is 0, and 1 for every other page.
        return page == 0 ? 0 : 1;
    }

    public int getListViewHeaderCount() {
        return mListView.getHeaderViewsCount();
    }

    public void updateCanLoadMoreState() {
        if (mListView != null)
            mListView.setCanLoadMore(isHasNextPage());
    }

    public boolean isHasNextPage() {
        int headerCount = mListView.getHeaderViewsCount();
        int footCount = mListView.getFooterViewsCount();
        // For example, 13 list rows with 1 header and 2 footers leave 10 data rows; with
        // listTotalSize 25 there is a next page, and with 10 there is none.
        int size = mListView.getCount() - (headerCount + footCount);
        if (size < listTotalSize)
            return true;
        else
            return false;
    }

    public void setDoRefreshOnUIChanged(boolean doRefreshOnUIChanged) {
        if (mListView != null)
            mListView.setDoRefreshOnUIChanged(doRefreshOnUIChanged);
    }

    public void setCanRefresh(boolean pCanRefresh) {
        if (mListView != null)
            mListView.setCanRefresh(pCanRefresh);
    }

    public void setCanLoadMore(boolean pCanLoadMore) {
        if (mListView != null)
            mListView.setCanLoadMore(pCanLoadMore);
    }

    public boolean isNetWorkStateValid(boolean isDialog) {
        if (NetworkManager.instance().isDataUp()) {
            // The progress dialog is created only when asked for; without a connection a toast is
            // shown and false tells the caller to skip the request.
            if (isDialog) {
                dialog = HrvvProgressDialog.create(this);
                dialog.show();
            }
            return true;
        } else {
            UIUtils.showShortMessage(this, R.string.toast_error_not_connected);
            return false;
        }
    }

    public int getActualClickPosition(int position) {
        // Turns a list position into a data index by removing headers; with one header, position 3
        // becomes index 2, and getActualClickPosition1 reverses it.
        return position - mListView.getHeaderViewsCount();
    }

    public int getActualClickPosition1(int position) {
        return position + mListView.getHeaderViewsCount();
    }

    @Override
    protected void showShortToast(int pResId) {
        // The resource is turned into text and shown through the string version below.
        showShortToast(getString(pResId));
    }

    @Override
    protected void showLongToast(String pMsg) {
        Toast.makeText(this, pMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void showShortToast(String pMsg) {
        Toast.makeText(this, pMsg, Toast.LENGTH_SHORT).show();
    }
}
