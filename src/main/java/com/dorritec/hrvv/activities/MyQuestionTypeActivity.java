/*
 * Shows a paged list of questions for one type, received as a serialized MyQuestionType extra.
 * Paging state (page, PAGE_SIZE, isLoadMore, listTotalSize) comes from BaseListViewActivity.
 * Refresh and load-more first call the base method and then refetch. The first successful response
 * creates the adapter; later ones append on load-more or replace the data on refresh. If the type
 * is the synthetic "my questions" entry, requests ask for the user's own questions, and a tap
 * opens MyQuestionUpdateActivity for a result, where RESULT_OK triggers a refresh. Any other tap
 * opens the read-only detail screen.
 */
package com.dorritec.hrvv.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.MyQuestionTypeListAdapter;
import com.dorritec.hrvv.entries.MyQuestionType;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.http.MyQuestionManager;
import com.dorritec.hrvv.param.GetQuestionListByTypeListParam;
import com.dorritec.hrvv.result.GetQuestionListByTypeListResult;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.views.HrvvProgressDialog;
import com.dorritec.hrvv.views.TitleView;

public class MyQuestionTypeActivity extends BaseListViewActivity<MyQuestionType> {

    /**
     * onActivityResult matches this request code to recognise the return from
     * MyQuestionUpdateActivity.
     */
    private static final int INTENT_REQUEST_UPDATE_CODE = 100;
    private MyQuestionType questionType;
    private boolean isMe;
    private TitleView titleView;

    public MyQuestionTypeActivity() {
        super(R.layout.activity_myquestion_type);
    }

    @Override
    protected void initComponents() {
        titleView = findView(R.id.activity_myquestion_type_title);
        listView = findView(R.id.activity_myquestion_type_listview);
        listView.setAutoLoadMore(true);
        listView.setFooterDividersEnabled(false);
        listView.setDoRefreshOnUIChanged(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupData must come before the fetch, because the request reads questionType, isMe and
        // the dialog that setupData assigns.
        setupData();
        setListViewListener();
        getMyQuestionTypeList();
    }

    private void setupData() {
        dialog = HrvvProgressDialog.create(this);
        questionType = (MyQuestionType) getIntent().getSerializableExtra("hrvv.intent.myquestion.to.type.list");
        // isMe compares the title with the same string resource that MyQuestionActivity uses for
        // its synthetic entry, so a server type with that exact title would also match.
        isMe = questionType.title.equals(getResources().getString(R.string.myquestion_question_my));
        if (isMe) {
            titleView.setTitleText(R.string.question_title_my_title);
        } else {
            // Other types get their own title followed by a fixed suffix from the string
            // resources.
            String titleString = questionType.title + getResources().getString(R.string.question_title_question);
            titleView.setTitleText(titleString);
        }

    }

    private void getMyQuestionTypeList() {
        GetQuestionListByTypeListParam param = new GetQuestionListByTypeListParam();
        // page and PAGE_SIZE are inherited paging state, and the same request serves the first
        // load, refresh and load-more.
        param.pageNumber = page;
        param.pageSize = PAGE_SIZE;
        param.typeId = questionType.id;
        param.isMe = isMe;
        dialog.show();
        ContentListener<GetQuestionListByTypeListResult> listener = new ContentListener<GetQuestionListByTypeListResult>() {
            @Override
            public void onSuccess(GetQuestionListByTypeListResult content) {
                dismissDialog();
                loadDataComplete();
                // adapter is null only for the first successful response; after that, isLoadMore
                // chooses between appending and replacing.
                if (adapter == null) {
                    adapter = new MyQuestionTypeListAdapter(MyQuestionTypeActivity.this, content.datas.pageData, R.layout.view_myquestion_type_list_item);
                    listView.setAdapter(adapter);
                } else {
                    if (isLoadMore) {
                        adapter.addData(content.datas.pageData);
                    } else {
                        adapter.setData(content.datas.pageData);
                    }
                }
                // totalCount is stored before updateCanLoadMoreState, which compares it with what
                // has been loaded.
                listTotalSize = content.datas.totalCount;
                updateCanLoadMoreState();
                // Refresh-on-UI-change, turned on in initComponents, is turned off after a
                // successful load, so later layout changes do not refetch.
                listView.setDoRefreshOnUIChanged(false);
            }

            @Override
            public void onError(Throwable error, String content) {
                dismissDialog();
                loadDataComplete();
                // A response body that parses as a Result supplies the message; a missing or
                // unparseable body falls back to the generic network error.
                Result result = content != null ? JsonUtils.toObject(content, Result.class) : null;
                if (result != null) {
                    showShortToast(result.info);
                } else {
                    showErrorNetWork();
                }
            }
        };
        MyQuestionManager.getAllQuestionListByTypeList(param, listener);
    }

    @Override
    public void onBaseRefresh() {
        super.onBaseRefresh();
        getMyQuestionTypeList();
    }

    @Override
    public void onBaseLoadMore() {
        super.onBaseLoadMore();
        getMyQuestionTypeList();
    }

    @Override
    public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition goes through the list view, so the position accounts for any header
        // views the list adds.
        MyQuestionType data = (MyQuestionType) listView.getItemAtPosition(position);
        Intent intent = new Intent();
        if (isMe) {
            intent.setClass(this, MyQuestionUpdateActivity.class);
            intent.putExtra("infoID", data.id);
            startActivityForResult(intent, INTENT_REQUEST_UPDATE_CODE);
        } else {
            intent.setClass(this, MyQuestionDetailActivity.class);
            intent.putExtra("infoID", data.id);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case INTENT_REQUEST_UPDATE_CODE:
                // Only RESULT_OK reloads the list; a cancelled edit leaves the list as it is.
                if (resultCode == Activity.RESULT_OK) {
                    onBaseRefresh();
                }
                break;
            default:
                break;
        }
    }
}
