/*
 * Shows a paged list of policies that can be filtered by category tab and by a search term. It is
 * refreshed by pulling down and extended a page at a time by pulling up. Every load goes through
 * setupData or straight to getDataTask, which builds a query string from the shared fields type,
 * currentCondition and currentPageNumber and hands a PolicySearchPerformer to LocalSearchEngine.
 * The answer comes back through the listener registered in onResume. That listener reads
 * currentType to decide whether to replace the rows, append to them or roll back the page counter.
 * Tapping a row opens MessageDetailActivity with the ids of all loaded rows and the tapped
 * position.
 */
package com.dorritec.hrvv.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.PolicyAdapter;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.engines.PolicySearchPerformer;
import com.dorritec.hrvv.entries.Policy;
import com.dorritec.hrvv.entries.PolicyList;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.view.pulltorefresh.PullToRefreshBase;
import com.dorritec.hrvv.view.pulltorefresh.PullToRefreshListView;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.HrvvProgressDialog;
import com.dorritec.hrvv.views.MessageType;
import com.dorritec.hrvv.views.SearchInputView;

import java.util.ArrayList;

public class PolicyActivity extends AbstractActivity implements android.widget.AdapterView.OnItemClickListener {

    /**
     * Request modes kept in currentType; the result listener uses them to choose between replacing
     * rows, appending rows or undoing a page step.
     */
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_PULLDOWN = TYPE_NORMAL + 1;
    private static final int TYPE_PULLUP = TYPE_PULLDOWN + 1;

    /**
     * Category codes sent as the category query parameter and matched against type to decide which
     * tab carries the underline.
     */
    private static final int FILE_TYPE_ALL = 0;
    private static final int FILE_TYPE_ADMIN = FILE_TYPE_ALL + 1000;
    private static final int FILE_TYPE_JOBS = FILE_TYPE_ALL + 2000;
    private static final int FILE_TYPE_WELFARE = FILE_TYPE_ALL + 3000;
    private static final int FILE_TYPE_OTHER = FILE_TYPE_ALL + 4000;

    private View viewMain;
    private View viewError;
    private View viewEmpty;

    private PullToRefreshListView listView;

    // Bottom line
    private View footerLine;

    // Radio button group
    private LinearLayout layoutAll;
    private LinearLayout layoutAdmin;
    private LinearLayout layoutJobs;
    private LinearLayout layoutWelfare;
    private LinearLayout layoutOther;

    // Normal or PullDown or PullUp 
    private int currentType;
    // Update page number
    private int currentPageNumber;
    // Search condition
    private String currentCondition;

    // Last type which user selected
    private int type;

    /**
     * Last response received; it is replaced on every result callback.
     */
    private PolicyList result;

    private PolicyAdapter adapter;
    /**
     * Progress dialog made anew by each setupData call and dismissed by whichever listener
     * callback fires first.
     */
    private Dialog dialog;


    public PolicyActivity() {
        super(R.layout.activity_policy); 
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set default type to 'normal'
        currentType = TYPE_NORMAL;
        currentPageNumber = 1;
        currentCondition = "";

        setupAdapter();
        setupData();
    }

    /**
     * Needs listView already found by initComponents; the null check keeps a second call from
     * replacing the adapter and dropping its rows.
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new PolicyAdapter(this);
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every response to getDataTask arrives here on a background thread, so both callbacks
        // post their UI work with runOnUiThread.
        LocalSearchEngine.instance().registerListener(new SearchManagerListener() {

            @Override
            public void onResults(SearchPerformer performer, final Object obj) {

                runOnUiThread(new Runnable() { 

                    @Override
                    public void run() {

                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        
                        viewMain.setVisibility(View.VISIBLE);
                        viewError.setVisibility(View.GONE);

                        // A code of 0 means success; any other code carries a message in info that
                        // is shown as a toast.
                        result = (PolicyList) obj;

                        if (result.code == 0) {

                            if (result.datas != null
                                    && result.datas.pageData != null) {    

                                int totalCount = result.datas.totalCount;
                                // The page count uses the same page size of 10 that getDataTask
                                // sends: 25 results give ceil(2.5) = 3 pages, and 0 results give 0
                                // pages, so even page 1 falls into the branch below.
                                int totalPage = (int) Math.ceil(totalCount / 10f);

                                // A pull-up past the last page only stops the refresh spinner; the
                                // current list is kept and nothing is appended. Any other load past
                                // the last page found nothing: the old rows are cleared and the
                                // empty view is shown.
                                if (currentPageNumber > totalPage) {
                                    if (currentType != TYPE_PULLUP) {
                                        adapter.clear();
                                        listView.setEmptyView(viewEmpty);
                                    }
                                    listView.onRefreshComplete();
                                    return;
                                }

                                // A pull-down has already reset the page to 1 in getDataTask, so
                                // like a normal load it replaces the rows rather than appending.
                                if (currentType == TYPE_PULLDOWN) {

                                    adapter.setAdapter(result.datas.pageData);

                                } else if (currentType == TYPE_PULLUP) {

                                    // A pull-up has already moved currentPageNumber forward, so
                                    // this page is added after the rows already shown.
                                    adapter.addList(result.datas.pageData);

                                } else {

                                    adapter.setAdapter(result.datas.pageData); 

                                }

                            } else {

                                // A successful response with no data or no pageData is treated as
                                // an empty result.
                                adapter.clear();
                                listView.setEmptyView(viewEmpty);

                            }

                        } else {                    
                            // A non-zero code keeps the current list and only shows the message
                            // from the response; a failed pull-up asks for the same page next time.
                            if (currentType == TYPE_PULLUP) {
                                currentPageNumber--;
                            }
                            UIUtils.showShortMessage(getApplicationContext(), result.info);
                        }

                        // Stops the pull-to-refresh spinner on every path that reaches here; the
                        // early return above stops it itself.
                        listView.onRefreshComplete();
                    }
                });   
            }

            @Override
            public void onFinished(long id) {                
            }

            @Override
            public void onErrored() {

                runOnUiThread(new Runnable() { 

                    @Override
                    public void run() {    

                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        // The spinner is stopped for every failure, including ones that started
                        // from setupData rather than a pull.
                        listView.onRefreshComplete();

                        // onPullUpToRefresh advanced the page before sending, so stepping back
                        // lets the next pull-up request the same page again.
                        if (currentType == TYPE_PULLUP) {
                            currentPageNumber--;
                        }

                        // The main list is hidden in favour of the error view, whose retry button
                        // calls setupData.
                        viewMain.setVisibility(View.GONE);
                        viewError.setVisibility(View.VISIBLE);

                        UIUtils.showShortMessage(getApplicationContext(), R.string.toast_error_get_message);                        
                    }

                });
            }

        });

    }

    @Override
    protected void initComponents() {

        viewMain = findView(R.id.activity_policy_layout_main);

        // Error view
        viewError = findView(R.id.view_search_progress_layout_no_results); 

        // Empty view
        viewEmpty = LayoutInflater.from(this).inflate(R.layout.view_empty_layout, null);

        // Retry button
        Button buttonRetry = findView(R.id.view_search_progress_button_retry);
        buttonRetry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retrying keeps the current category, page and condition, so it repeats the last
                // request with a progress dialog.
                setupData();
            }

        });

        // Bottom line
        footerLine = LayoutInflater.from(this).inflate(R.layout.view_footer_horizontal_line, null);

        // Tabs
        layoutAll = findView(R.id.view_search_layout_1);
        layoutAdmin = findView(R.id.view_search_layout_2);
        layoutJobs = findView(R.id.view_search_layout_3);
        layoutWelfare = findView(R.id.view_search_layout_4);
        layoutOther = findView(R.id.view_search_layout_5);

        listView = findView(R.id.activity_policy_list_tree);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Timestamp of this refresh shown in the pull header, formatted with the
                // abbreviated date and time.
                String label = DateUtils.formatDateTime(getApplicationContext(), 
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // getDataTask sees this mode and resets the page to 1 and clears the search
                // condition before building the query.
                currentType = TYPE_PULLDOWN;

                getDataTask(type);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Increase page number
                currentPageNumber++;

                // The last-updated label is blanked, so the footer shows only the refreshing label
                // during a page load.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
                refreshView.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_refreshing_label));

                currentType = TYPE_PULLUP;

                getDataTask(type);

            }

        });

        // User input UI
        SearchInputView inputView = findView(R.id.activity_policy_input);
        inputView.setBackground(R.color.app_white); // Background
        inputView.setInputBackground(R.drawable.clearable_edittext_line_background); // Message input
        inputView.updateHint(getString(R.string.policy_input_hint));

        inputView.setOnSearchListener(new SearchInputView.OnSearchListener() {

            @Override
            public void onSearch(View view, String input, int selected_index) {

                // A new search always starts again from page 1 of the selected category.
                currentCondition = input;
                currentType = TYPE_NORMAL;
                currentPageNumber = 1;

                setupData();

            }

            @Override
            public void onClear(View view) {

                // Clearing reloads the first page of the selected category.
                currentCondition = "";
                currentType = TYPE_NORMAL;
                currentPageNumber = 1;

                // This goes straight to getDataTask rather than setupData, so no progress dialog
                // is shown and the network is not checked first.
                getDataTask(type);

            }

            @Override
            public void onMediaTypeSelected(View view, int index) {
            }

        });

        // The five tab layouts map in order to the five category codes declared above.
        initRadioButton(R.id.view_search_layout_1, FILE_TYPE_ALL);
        initRadioButton(R.id.view_search_layout_2, FILE_TYPE_ADMIN);
        initRadioButton(R.id.view_search_layout_3, FILE_TYPE_JOBS);
        initRadioButton(R.id.view_search_layout_4, FILE_TYPE_WELFARE);
        initRadioButton(R.id.view_search_layout_5, FILE_TYPE_OTHER);

    }

    private void initRadioButton(int layoutId, final int fileType) {

        final LinearLayout layout = findView(layoutId);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onTypeSelected(layout, fileType);
            }

        });

        // type still holds its default of 0 during setup, so the All tab is the one given the
        // underline.
        if (type == fileType) {
            layout.addView(footerLine);
        }

    }

    /**
     * Switching tabs moves the underline, then reloads page 1 of the new category with the search
     * condition cleared.
     */
    protected void onTypeSelected(LinearLayout layout, int fileType) {

        // Selected type
        type = fileType;

        // Remove bottom line 
        layoutAll.removeView(footerLine);
        layoutAdmin.removeView(footerLine);
        layoutJobs.removeView(footerLine);
        layoutWelfare.removeView(footerLine);
        layoutOther.removeView(footerLine);

        // Add bottom line to selected radio button
        layout.addView(footerLine);

        // Reset current data
        currentType = TYPE_NORMAL;
        currentPageNumber = 1;
        currentCondition = "";

        setupData();

    }

    private void setupData() {

        // When data is up, a dialog is shown and the request goes out. When it is not, only a
        // toast and the error view appear and no request is made.
        if (NetworkManager.instance().isDataUp()) {

            dialog = HrvvProgressDialog.create(this);            
            dialog.show();

            getDataTask(type);

        } else {
            UIUtils.showShortMessage(this, R.string.toast_error_not_connected);
            viewError.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The parameter shadows the field of the same name; every caller passes the field itself.
     */
    private void getDataTask(int type) {

        // A pull-down always means a fresh first page with no search term, whatever the previous
        // state was.
        if (currentType == TYPE_PULLDOWN) {
            currentPageNumber = 1;
            currentCondition = "";
        }

        // The company id comes from stored preferences and is sent with every request.
        long companyId = ConfigurationManager.instance().getLong("hrvv.prefs.companyid");
        int pageSize = 10;

        // The condition is URL-encoded into the query string.
        String param = "?companyId=" + companyId
                + "&category=" + type
                + "&condition=" + Uri.encode(currentCondition)
                + "&pageNumber=" + currentPageNumber
                + "&pageSize=" + pageSize;

        // Nothing is returned here; the outcome reaches the listener registered in onResume.
        LocalSearchEngine.instance().performSearch(new PolicySearchPerformer(param, type));

    }

    /**
     * Ids of every row in the list, including the pages that pull-up appended.
     */
    private ArrayList<String> getPolicyIds() {

        // Returns an empty list when the adapter has no rows, rather than calling getPolicies.
        ArrayList<String> ids = new ArrayList<String>();

        if (adapter.getCount() > 0) {

            for (Policy policy : adapter.getPolicies()) {
                // Each numeric id is turned into a string for the string-array extra.
                ids.add(policy.id + "");
            }

        }

        return ids;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

        // The detail screen gets every loaded id plus the tapped position, so it can step through
        // the list from that row.
        Intent intent = new Intent(this, MessageDetailActivity.class);

        Bundle bundle = new Bundle();
        bundle.putStringArrayList("hrvv.action.to.detail.ids", getPolicyIds());
        bundle.putInt("hrvv.action.to.detail.position", position);
        bundle.putSerializable("hrvv.action.to.detail.type", MessageType.POLICY);

        intent.putExtras(bundle);

        startActivity(intent);

    }

}
