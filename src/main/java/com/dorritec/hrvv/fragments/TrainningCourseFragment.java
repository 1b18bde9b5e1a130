/*
 * Shows one type of training-course list in a pull-to-refresh list and opens a course's detail
 * page when tapped. onActivityCreated reads the list type from the arguments, then
 * getTrainningCourseList asks CompanyManager for a page, using the page, PAGE_SIZE and isLoadMore
 * state kept by BaseListViewFragment. The first success builds the adapter, later successes append
 * to or replace its data, and the total count reported by the server decides whether more pages
 * can load.
 */
package com.dorritec.hrvv.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.activities.TrainningDetailActivity;
import com.dorritec.hrvv.activities.TrainningManagerCourseActivity;
import com.dorritec.hrvv.adapters.TranningCourseAdapter;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.entries.Course;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.http.CompanyManager;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.param.GetTrainningCourseParam;
import com.dorritec.hrvv.result.GetTrainningCourseResult;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.views.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 培训课程列表
 */
public class TrainningCourseFragment extends BaseListViewFragment<Course>
{

    /**
     * 课程列表类型
     */
    private int type ;
    
    /**
     * Assigned in onActivityCreated; a host of any other type throws ClassCastException.
     */
    private TrainningManagerCourseActivity activity;
    
    public TrainningCourseFragment() {
        super(R.layout.fragment_trainning_course);
    }

    @Override
    protected void initComponents(View v) {
        // 课程列表
        listView = (PullToRefreshListView) v.findViewById(R.id.pullLV_common_list_Container);
        listView.setAutoLoadMore(true);
        listView.setFooterDividersEnabled(false);
        listView.setDoRefreshOnUIChanged(true); // Trigger refreshing on UI
                                                // ready.

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        activity = (TrainningManagerCourseActivity)getActivity();
        // Needs an arguments bundle. Without a "type" entry, the list type falls back to 1.
        type = getArguments().getInt("type", 1);
        
        // The listener is set before the first request is sent.
        setListViewListener();
        getTrainningCourseList();
    }

    public void getTrainningCourseList() {
        GetTrainningCourseParam param = new GetTrainningCourseParam();
        param.listType = type;
        param.pageNumber = page;
        param.pageSize = PAGE_SIZE;
        
        CompanyManager.getTrainningCourse(param, new ContentListener<GetTrainningCourseResult>()
        {

            @Override
            public void onSuccess(GetTrainningCourseResult result) {
                loadDataComplete();
                // The first success creates the adapter and forwards item clicks to this
                // fragment's onItemClick. Later successes append a page on load-more or replace
                // the data on refresh.
                if (adapter == null) {
                    adapter = new TranningCourseAdapter(activity, TrainningCourseFragment.this, type, result.datas.pageData, R.layout.item_company_course_list) {
                        @Override
                        protected void onItemClick(Course curData) {
                            TrainningCourseFragment.this.onItemClick(curData);
                        }
                    };
                    
                } else {
                    if (isLoadMore) {
                        adapter.addData(result.datas.pageData);
                    } else {
                        adapter.setData(result.datas.pageData);
                    }
                }
                // Set once per list view, so an appended page keeps the scroll position.
                if (listView.getAdapter() == null) {
                    listView.setAdapter(adapter);
                }
                // The server's total lets updateCanLoadMoreState compare what is loaded with what
                // exists.
                listTotalSize = result.datas.totalCount;
                updateCanLoadMoreState();
                // Turned off after the first result so the list does not refresh again each time
                // its UI changes.
                listView.setDoRefreshOnUIChanged(false);
            }

            @Override
            public void onError(Throwable t, String errorMsg) {
                loadDataComplete();
                // On failure the shown list is emptied if an adapter exists. A non-null message is
                // parsed as a Result, and a null message shows a toast.
                if (adapter != null) {
                    adapter.setData(new ArrayList<Course>());
                }
                if (errorMsg != null) {
                    JsonUtils.toObject(errorMsg, Result.class);
                } else {
                    showShortToast(R.string.app_no_results_feedback);
                }
            }
        });
    }

    @Override
    public void onBaseRefresh() {
        // The superclass hook runs first, and the request is then built from the page state it
        // leaves. onBaseLoadMore follows the same order.
        super.onBaseRefresh();
        getTrainningCourseList();
    }

    @Override
    public void onBaseLoadMore() {
        super.onBaseLoadMore();

        getTrainningCourseList();
    }

    public void onItemClick(Course curData) {
        Intent intent = new Intent(getActivity(), TrainningDetailActivity.class);
        intent.putExtra("com.dorritec.hrvv.extra.webview.info.title", getString(R.string.trainning_course_detail_title));
        intent.putExtra("classId", curData.classInfoId);
        // The ids from preferences become decimal strings by concatenation. The course id, company
        // id and login id fill the three URL placeholders in that order.
        String loginId = ConfigurationManager.instance().getLong("hrvv.prefs.userid") + "";
        String companyId = ConfigurationManager.instance().getLong("hrvv.prefs.companyid") + "";
        String url = String.format("http://training.example:7070/V0102/TrainClass/viewClass.html?id=%1$s&companyId=%2$s&loginId=%3$s", curData.id, companyId, loginId);
        intent.putExtra("com.dorritec.hrvv.extra.webview.info.url", url);
        startActivity(intent);
    }

}
