/*
 * Shows a paged list of approval records fetched with ApprovalManager.getAllApprovalCopyList, and
 * opens ApprovalShenQingDeatailActivity for a tapped record. The page number, page size, load-more
 * flag, total size, adapter and dialog all come from BaseListViewActivity. Refresh and load-more
 * both rerun the same request after the base class method has run.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.ApprovalApplayAdapter;
import com.dorritec.hrvv.entries.ApprovalApplay;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.http.ApprovalManager;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.param.GetApprovalCopyParam;
import com.dorritec.hrvv.result.ApprovalCopyResultInfo;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.views.HrvvProgressDialog;

public class ApprovalCopyActivity extends BaseListViewActivity<ApprovalApplay> {

    public ApprovalCopyActivity() {
        super(R.layout.activity_approval_copy);
    }

    @Override
    protected void initComponents() {
        listView = findView(R.id.activity_flea_market_listview);
        listView.setAutoLoadMore(true);
        listView.setFooterDividersEnabled(false);
        // This flag is switched off again after the first successful load.
        listView.setDoRefreshOnUIChanged(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setupData has to run before dialog.show(), because it is what creates the dialog.
        setupData();
        setListViewListener();

        dialog.show();
        getApprovalCopyList();
    }

    private void setupData() {
        dialog = HrvvProgressDialog.create(this);
    }
    
    /**
     * Sends the current page and PAGE_SIZE. The first successful response creates the adapter, and
     * later responses replace its data on refresh or append to it on load-more.
     */
    private void getApprovalCopyList() {
        GetApprovalCopyParam param = new GetApprovalCopyParam();
        param.pageNumber = page;
        param.pageSize = PAGE_SIZE;
        
        ApprovalManager.getAllApprovalCopyList(param, new ContentListener<ApprovalCopyResultInfo>() {
            @Override
            public void onSuccess(ApprovalCopyResultInfo result) {
                dismissDialog();
                loadDataComplete();

                if (adapter == null) {
                    adapter = new ApprovalApplayAdapter(ApprovalCopyActivity.this,
                            true, result.datas.pageData, R.layout.view_approval_applay_item);
                    listView.setAdapter(adapter);
                } else {
                    if (isLoadMore) {
                        adapter.addData(result.datas.pageData);
                    } else {
                        adapter.setData(result.datas.pageData);
                    }
                }

                // totalCount is stored before updateCanLoadMoreState runs, so the check uses the
                // server's current total.
                listTotalSize = result.datas.totalCount;
                updateCanLoadMoreState();
                listView.setDoRefreshOnUIChanged(false);
            }

            @Override
            public void onError(Throwable throwable, String s) {
                dismissDialog();
                loadDataComplete();

                // An error body is parsed as a Result so the server's message can be shown;
                // with no body, or one that is not a Result, a generic network error appears instead.
                Result result = s != null ? JsonUtils.toObject(s, Result.class) : null;
                if (result != null) {
                    showShortToast(result.info);
                } else {
                    showErrorNetWork();
                }
            }
        });
    }

    @Override
    public void onBaseRefresh() {
        super.onBaseRefresh();
        getApprovalCopyList();
    }

    @Override
    public void onBaseLoadMore() {
        super.onBaseLoadMore();
        getApprovalCopyList();
    }

    @Override
    public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The detail screen receives the copy title, the tapped record and type 1.
        ApprovalApplay approvalApplay = (ApprovalApplay) listView.getItemAtPosition(position);
        Intent intent = new Intent(this, ApprovalShenQingDeatailActivity.class);
        intent.putExtra("hrvv.action.approval.shengqing.to.title", getResources().getString(R.string.approval_copy));
        intent.putExtra("hrvv.action.approval.shengqing.to.detail", approvalApplay);
        intent.putExtra("hrvv.action.approval.shengqing.to.detail.type", 1);
        startActivity(intent);
    }

}
