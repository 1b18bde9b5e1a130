/*
 * Shows the paged company notice list on BaseCompanyInfoListActivity. initComponents reads the
 * extras and configures the title, adapter and auto-loading list, and onCreate then starts the
 * first load. Each loaded page is appended to the adapter before the base class updates the view,
 * and a tap marks the notice read and opens its detail.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.NoticeListAdapter;
import com.dorritec.hrvv.entries.Info;
import com.dorritec.hrvv.views.PullToRefreshListView;
import com.dorritec.hrvv.views.TitleView;

public class NoticeListActivity extends BaseCompanyInfoListActivity {
    private boolean isComeFromClickNotifaction = false;

    public NoticeListActivity() {
        super(R.layout.activity_notice_list);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        executeGetInfoListTask(false);
    }

    @Override
    protected void initComponents() {
        isComeFromClickNotifaction = getIntent().getBooleanExtra("clickNotification", false);
        itemType = this.getIntent().getStringExtra("infoType");
        TitleView titleView = findView(R.id.activity_noticeList_title);
        titleView.setTitleText(getString(R.string.main_notification));
        mListView = (PullToRefreshListView) findViewById(R.id.pullLV_common_list_Container);
        mAdapter = new NoticeListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setAutoLoadMore(true);//自动加载更多
        mListView.setFooterDividersEnabled(false);
        mListView.setDoRefreshOnUIChanged(true);
    }

    @Override
    public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows offset the position, and getActualClickPosition maps it back to an index in
        // the shown (possibly filtered) list.
        Info.InfoDataDetail info = (Info.InfoDataDetail) mAdapter.getItem(getActualClickPosition(position));
        // Marks the notice read locally and redraws it before the detail screen opens.
        info.readStatus = 1;
        mAdapter.notifyDataSetChanged();
        Intent intent = new Intent(this, InfoDetailActivity.class);
        // The extras tell InfoDetailActivity that this id is a notice and under which key it is
        // sent.
        intent.putExtra("infoType", "notice");
        intent.putExtra("infoID", info.id);
        intent.putExtra("infoKeyID", "noticeId");
        startActivity(intent);
    }

    @Override
    public void updataView(Info info) {
        // Appends the page first, so the base class update runs with the new rows in place.
        mAdapter.appendToList(info.datas.pageData);
        super.updataView(info);
    }

}
