/*
 * Paged list of company votes. onCreate creates the progress dialog and loads the current page
 * through CompanyManager, using the inherited page and PAGE_SIZE. The first success creates the
 * adapter. Later replies append rows when isLoadMore is set and otherwise replace them. The
 * server's total count feeds the load-more state. Tapping a vote opens WebViewActivity with a
 * detail URL built from the vote id and the stored company user id.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.VoteListAdapter;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.entries.Vote;
import com.dorritec.hrvv.http.CompanyManager;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.param.GetCompanyVoteParam;
import com.dorritec.hrvv.result.GetCompanyVoteResult;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.views.HrvvProgressDialog;

public class VoteActivity extends BaseListViewActivity<Vote> {

    public VoteActivity() {
        super(R.layout.activity_vote);
    }

    @Override
    protected void initComponents() {
        listView = findView(R.id.activity_vote_listview);
        listView.setAutoLoadMore(true);
        listView.setFooterDividersEnabled(false);
        // Enabled only until the first successful load, which turns it off.
        listView.setDoRefreshOnUIChanged(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before getVoteList, which calls dialog.show().
        dialog = HrvvProgressDialog.create(this);
        setListViewListener();
        getVoteList();
    }

    private void getVoteList(){
        GetCompanyVoteParam param = new GetCompanyVoteParam();
        param.pageNumber = page;
        param.pageSize = PAGE_SIZE;
        dialog.show();
        CompanyManager.getCompanyVoteList(param, new ContentListener<GetCompanyVoteResult>() {

            @Override
            public void onSuccess(GetCompanyVoteResult result) {
                dismissDialog();
                loadDataComplete();
                // A null adapter marks the first reply, so the adapter is built from that page and
                // attached.
                if(adapter==null) {
                    adapter = new VoteListAdapter(VoteActivity.this, result.datas.pageData, R.layout.view_vote_list_item);
                    listView.setAdapter(adapter);
                } else {
                    if(isLoadMore) {
                        adapter.addData(result.datas.pageData);
                    } else {
                        adapter.setData(result.datas.pageData);
                    }
                }
                // The server's total count is stored before updateCanLoadMoreState runs, so that
                // call sees the new total.
                listTotalSize = result.datas.totalCount;
                updateCanLoadMoreState();
                listView.setDoRefreshOnUIChanged(false);
            }

            @Override
            public void onError(Throwable error, String content) {
                dismissDialog();
                loadDataComplete();
                // The error body is parsed as a Result. Its info is shown if parsing works; a null
                // body or failed parse shows the generic network error.
                Result r = content != null ? JsonUtils.toObject(content, Result.class) : null;
                if (r != null) {
                    showShortToast(r.info);
                } else {
                    showErrorNetWork();
                }
            }
        });
    }

    @Override
    public void onBaseRefresh() {
        // The base handling runs first, then the same request is sent with whatever page value is
        // current.
        super.onBaseRefresh();
        getVoteList();
    }

    @Override
    public void onBaseLoadMore() {
        super.onBaseLoadMore();
        getVoteList();
    }

    @Override
    public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the list view's own position lookup rather than an adjusted index.
        Vote info = (Vote)(listView.getItemAtPosition(position));

        Intent intent = new Intent(VoteActivity.this, WebViewActivity.class);

        intent.putExtra("com.dorritec.hrvv.extra.webview.info.title", getString(R.string.vote_detail));

        String userId = ConfigurationManager.instance().getString("hrvv.prefs.companyuserid");
        // The placeholders take the id and then the user id, inserted as-is without encoding; for
        // example, id 42 and user u7 give ...?id=42&userId=u7.
        String url =  String.format("http://votes.example:7070/V0102/GetVoteDetail/viewVote.html?id=%1$s&userId=%2$s", info.id, userId);
        intent.putExtra("com.dorritec.hrvv.extra.webview.info.url", url);
        startActivity(intent);
    }
}
