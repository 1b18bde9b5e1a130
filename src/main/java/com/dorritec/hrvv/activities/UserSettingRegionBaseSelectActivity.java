/*
 * Shows a pull-to-refresh list of regions fetched through the shared LocalSearchEngine, and serves
 * as the base for the province, city and county pickers. onCreate binds the list, sets the click
 * listener and registers a search listener, then sends the request built from
 * setupGetRegionParams, which subclasses override. Results come back on the listener and are moved
 * to the UI thread. A RegionInfo with code 0 is appended to the adapter, and any other code shows
 * its info text. The static parentCode carries the code picked at one level into the next level's
 * request.
 */
package com.dorritec.hrvv.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.RegionListSelectAdapter;
import com.dorritec.hrvv.engines.GetRegionSearchPerformer;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.entries.RegionInfo;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.HrvvProgressDialog;
import com.dorritec.hrvv.views.PullToRefreshListView;

import java.util.Map;

public class UserSettingRegionBaseSelectActivity extends UserSettingInfoChangeBaseActivity {

    public PullToRefreshListView mListView;
    /**
     * Static, so every picker instance shares it: a province or city click writes it before
     * starting the next screen, and that screen's setupGetRegionParams reads it during onCreate.
     */
    public static String parentCode;

    public RegionListSelectAdapter mAdapter;

    /**
     * Kept so that onDestroy can unregister this exact listener from the singleton engine.
     */
    private SearchManagerListener regionListener;

    public UserSettingRegionBaseSelectActivity() {
        super(R.layout.activity_region_province_select);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setListViewListener();
        // The listener is registered before the request is sent, so a quick reply still finds a
        // listener in place.
        setupGetRegionListTaskListener();
        executeGetRegionListTask();
    }

    private void initView() {
        mListView = (PullToRefreshListView) findViewById(R.id.pullLV_common_list_Container);
        mAdapter = new RegionListSelectAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setAutoLoadMore(false);
        mListView.setFooterDividersEnabled(false);
    }

    public void setListViewListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onBaseItemClick(parent, view, position, id);
            }
        });
    }

    /**
     * request the region list from the server
     */
    private void executeGetRegionListTask() {
        if (NetworkManager.instance().isDataUp()) {
            dialog = HrvvProgressDialog.create(this);
            dialog.show();
            // The subclass map is serialized to JSON and wrapped in a GetRegionSearchPerformer;
            // the progress dialog stays up until a result arrives.
            LocalSearchEngine.instance().performSearch(new GetRegionSearchPerformer(JsonUtils.toJson(setupGetRegionParams())));
        } else {
            UIUtils.showShortMessage(this, R.string.toast_error_not_connected);
        }
    }

    public Map<String, String> setupGetRegionParams() {
        // Default hook; each picker subclass overrides it to supply listType and, below the top
        // level, parentCode.
        return null;
    }

    /**
     * Empty by default; the subclass decides what a tap does.
     */
    public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) { }

    private void setupGetRegionListTaskListener() {
        LocalSearchEngine.instance().registerListener(regionListener = new SearchManagerListener() {
            @Override
            public void onErrored() {
                // Engine callbacks may arrive off the main thread, so view work is posted to the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorNetWork();
                    }
                });
            }

            @Override
            public void onResults(SearchPerformer performer, final Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        // A null or non-RegionInfo result is silently ignored, after the dialog
                        // has already been dismissed.
                        if (result != null && (result instanceof RegionInfo)) {
                            RegionInfo region = (RegionInfo) result;
                            if (region.code == 0) {
                                // Code 0 is treated as success; for example, code 0 fills the
                                // list, while a nonzero code shows region.info as a toast.
                                updataView(region);
                            } else {
                                UIUtils.showShortMessage(getApplicationContext(), region.info);
                            }
                        }
                    }
                });

            }

            @Override
            public void onFinished(long stamp) {
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalSearchEngine.instance().unregisterListener(regionListener);
    }

    private void updataView(RegionInfo region) {
        // Appends rather than replaces, so a second successful reply adds its rows after the
        // existing ones.
        mAdapter.appendToList(region.getDatas());

        // Runs on every successful load, so the inherited change-info listener is set up again
        // each time.
        setupChangeInfoTaskListener();

    }


    public int getActualClickPosition(int clickPosition) {
        // Header rows shift click positions; with one header, a tap at position 3 maps to adapter
        // index 2.
        return clickPosition - mListView.getHeaderViewsCount();
    }

}
