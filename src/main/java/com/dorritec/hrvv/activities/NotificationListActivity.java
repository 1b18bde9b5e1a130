/*
 * Lists the user's notifications a page at a time in a pull-to-refresh list and marks an item as
 * read when it is clicked. Refresh resets the page counter and clears the adapter before
 * requesting; load-more requests the current page without a dialog, and each successful reply
 * advances the page and appends rows. Both requests go through LocalSearchEngine, whose listener
 * registered in onCreate handles list replies and ignores mark-read replies. The page counter,
 * page size, total count and list view are state inherited from BaseListActivity.
 */
package com.dorritec.hrvv.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.NotificationAdapter;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.engines.GetNotifactionListPerformer;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.engines.NotifactionKnowPerformer;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.entries.UserNotificationList;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.views.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

/**
 * 通知管理
 *
 */
public class NotificationListActivity extends BaseListActivity {

    private NotificationAdapter mAdapter;

    /**
     * Id of the last clicked item, set just before executeIKnowTask so setupIknowParams can read
     * it.
     */
    private String mClickItemId;

    public NotificationListActivity() {

        super(R.layout.activity_message);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // initView runs first because the refresh callbacks and the result listener use mListView
        // and mAdapter.
        initView();
        setListViewListener();
        setupGetNotificationListTaskListener();
    }

    private void initView() {
        mListView = (PullToRefreshListView) findViewById(R.id.pullLV_common_list_Container);
        // The adapter reports clicks through ReadStateListener with the item id, which triggers
        // the mark-read request.
        mAdapter = new NotificationAdapter(this, new NotificationAdapter.ReadStateListener() {
            @Override
            public void onClickItem(View view, String id) {
                mClickItemId=id;
                executeIKnowTask();
            }
        });
        mListView.setAdapter(mAdapter);
        mListView.setAutoLoadMore(true);
        mListView.setFooterDividersEnabled(false);
        // Stays on until the first page has loaded; updataView turns it off.
        mListView.setDoRefreshOnUIChanged(true);
    }


    @Override
    public void onBaseRefresh() {
        super.onBaseRefresh();
        // Page and adapter are reset before fetching, so the reply is appended to an empty list
        // starting from the reset page.
        pageReset();
        mAdapter.clear();
        executeGetNotifactionListTask(true);
    }


    /**
     * 获取通知列表
     *
     * @param isShowDialog
     */
    private void executeGetNotifactionListTask(boolean isShowDialog) {
        // isShowDialog is forwarded to the network check; with no connection no request is sent.
        if (isNetWorkStateValid(isShowDialog)) {
            LocalSearchEngine.instance().performSearch(new GetNotifactionListPerformer(JsonUtils.toJson(setupGetNotificationListParams())));
        }
    }

    /**
     * 未阅读则触发阅读操作接口
     */
    private void executeIKnowTask() {
        if (isNetWorkStateValid(false)) {
            LocalSearchEngine.instance().performSearch(new NotifactionKnowPerformer(JsonUtils.toJson(setupIknowParams())));
        }
    }

    private Map<String, String> setupGetNotificationListParams() {
        Map<String, String> args = new HashMap<String, String>();
        // The stored user id is a long turned into text, so 42 becomes "42"; page is the counter
        // that pagePlusOne advances after each successful reply.
        args.put("loginId", "" + ConfigurationManager.instance().getLong("hrvv.prefs.userid"));
        args.put("pageNumber", "" + page);
        args.put("pageSize", "" + PAGE_SIZE);
        return args;
    }

    private Map<String, String> setupIknowParams() {
        Map<String, String> args = new HashMap<String, String>();
        args.put("loginId", "" + ConfigurationManager.instance().getLong("hrvv.prefs.userid"));
        args.put("notificationId", mClickItemId);
        return args;

    }

    @Override
    public void onBaseLoadMore() {
        super.onBaseLoadMore();
        // Requests the current page without a dialog; page was already advanced past the last page
        // loaded.
        executeGetNotifactionListTask(false);
    }

    @Override
    public void onBaseItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

    }

    private void setupGetNotificationListTaskListener() {
        LocalSearchEngine.instance().registerListener(new SearchManagerListener() {
            @Override
            public void onResults(SearchPerformer task, final Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed for every result type, including mark-read
                        // replies.
                        dismissDialog();
                        if (result instanceof UserNotificationList) {
                            UserNotificationList notification = (UserNotificationList) result;

                            // 再后页面刷新停止操作
                            clearListViewLoadDataState();
                           // Code 0 means success: only then is the page advanced and rows
                           // appended; otherwise the info text is shown and page is unchanged, so
                           // the next load-more asks for the same page.
                           if (notification.code == 0) {
                                pagePlusOne();
                                updataView(notification);

                            } else {
                                showShortToast(notification.info);
                            }

                        } else if (result instanceof Result) {
                            //点击之后的未读转为已读状态 后台操作来的
                        }
                    }
                });

            }

            @Override
            public void onFinished(long token) {

            }

            @Override
            public void onErrored() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Failures of either request show the network error notice.
                        showErrorNetWork();
                    }
                });
            }
        });
    }

    /**
     * mListview刷新
     *
     * @param notification
     */
    private void updataView(UserNotificationList notification) {
        // The total is stored first so updateCanLoadMoreState works from the new count.
        listTotalSize = notification.datas.totalCount;

        mAdapter.appendToList(notification.datas.pageData);
        //是否加载更多
        updateCanLoadMoreState();
        mListView.setDoRefreshOnUIChanged(false);

    }
}
