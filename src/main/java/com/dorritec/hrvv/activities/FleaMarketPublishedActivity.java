/*
 * Shows the user's own flea-market listings as a paged list with refresh and load more. Paging
 * state such as page, isLoadMore and listTotalSize is inherited from BaseListViewActivity, along
 * with adapter and dialog. Each refresh or load-more hook calls the base hook first and then
 * fetches one page. Tapping an item opens FleaMarketUpdateActivity for a result, and a RESULT_OK
 * reply reloads the list. The title bar's finish action opens FleaMarketAddActivity.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.FleaMarketAdapter;
import com.dorritec.hrvv.entries.FleaMarket;
import com.dorritec.hrvv.entries.FleaMarketResultInfo;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.http.FleaMarketManager;
import com.dorritec.hrvv.param.GetFleaListParam;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.views.HrvvProgressDialog;
import com.dorritec.hrvv.views.TitleView;

public class FleaMarketPublishedActivity extends BaseListViewActivity<FleaMarket> {

    /**
     * Matched in onActivityResult to find replies from the update screen.
     */
    private static final int INTENT_REQUEST_UPDATE_CODE = 100;

    public FleaMarketPublishedActivity() {
        super(R.layout.activity_flea_market_published);
    }

    @Override
    protected void initComponents() {
        TitleView titleView = findView(R.id.activity_flea_market_title);
        titleView.setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {
            @Override
            public void onFinish(View v) {
                Intent i = new Intent(FleaMarketPublishedActivity.this, FleaMarketAddActivity.class);
                startActivity(i);
            }

            @Override
            public void onBack(View v) {
                finish();
            }
        });

        listView = findView(R.id.activity_flea_market_listview);
        listView.setAutoLoadMore(true);
        listView.setFooterDividersEnabled(false);
        listView.setDoRefreshOnUIChanged(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setupData creates the dialog, so it must run before dialog.show.
        setupData();
        setListViewListener();
        dialog.show();
        getFleaMarketList();
    }

    private void setupData() {
        dialog = HrvvProgressDialog.create(this);
    }

    private void getFleaMarketList() {
        GetFleaListParam param = new GetFleaListParam();
        // page is read after the base hooks have run, so whatever paging state they set is used
        // for this request.
        param.pageNumber = page;
        param.pageSize = PAGE_SIZE;

        FleaMarketManager.getAllFleaPublishedList(param, new ContentListener<FleaMarketResultInfo>() {
            @Override
            public void onSuccess(FleaMarketResultInfo result) {
                dismissDialog();
                loadDataComplete();
                // The first successful reply creates the adapter. Later replies append the page
                // when loading more and replace the data otherwise.
                if (adapter == null) {
                    adapter = new FleaMarketAdapter(FleaMarketPublishedActivity.this,
                            result.datas.pageData, R.layout.view_flea_published_item);
                    listView.setAdapter(adapter);
                } else {
                    if (isLoadMore) {
                        adapter.addData(result.datas.pageData);
                    } else {
                        adapter.setData(result.datas.pageData);
                    }
                }
                // Stores the server's total so updateCanLoadMoreState can compare it with what has
                // been loaded.
                listTotalSize = result.datas.totalCount;
                updateCanLoadMoreState();
                // Refresh-on-UI-change, switched on in initComponents, is switched off after the
                // first successful load.
                listView.setDoRefreshOnUIChanged(false);
            }

            @Override
            public void onError(Throwable throwable, String errorMessage) {
                dismissDialog();
                loadDataComplete();
                // A non-null errorMessage is treated as a JSON Result body from the server. A null
                // one, or one that is not a Result, means a network failure.
                Result result = errorMessage != null ? JsonUtils.toObject(errorMessage, Result.class) : null;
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
        getFleaMarketList();
    }

    @Override
    public void onBaseLoadMore() {
        super.onBaseLoadMore();
        getFleaMarketList();
    }

    @Override
    public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
        FleaMarket fleaMarket = (FleaMarket) listView.getItemAtPosition(position);
        Intent intent = new Intent(this, FleaMarketUpdateActivity.class);
        // "infoID" is the extra key the update screen reads for the listing id.
        intent.putExtra("infoID", fleaMarket.id);
        startActivityForResult(intent, INTENT_REQUEST_UPDATE_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case INTENT_REQUEST_UPDATE_CODE :
                // Only RESULT_OK, sent after a successful save or close, reloads the list; backing
                // out leaves it as is.
                if (resultCode == RESULT_OK) {
                    onBaseRefresh();
                }
                break;
            default:
                break;
        }
    }
}
