/*
 * Shows the list of question types, a search box and a button that opens QuestionAddActivity.
 * onCreate creates the shared progress dialog first and then fetches the types. The synthetic "my
 * questions" entry, built from string resources, is always inserted first, and on a network error
 * it is the only entry. A non-empty search hides the type list and fills a second list from one
 * query of up to 1000 items. Empty text, clearing, or zero results bring the type list back.
 * Tapping a type opens MyQuestionTypeActivity with the serialized type; tapping a search result
 * opens MyQuestionDetailActivity by id.
 */
package com.dorritec.hrvv.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.MyQuestionTypeAdapter;
import com.dorritec.hrvv.adapters.MyQuestionTypeListAdapter;
import com.dorritec.hrvv.entries.MyQuestionResultInfo;
import com.dorritec.hrvv.entries.MyQuestionType;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.http.MyQuestionManager;
import com.dorritec.hrvv.param.GetQuestionListByTypeListParam;
import com.dorritec.hrvv.param.GetQuestionTypeListParam;
import com.dorritec.hrvv.result.GetQuestionListByTypeListResult;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.HrvvProgressDialog;
import com.dorritec.hrvv.views.SearchInputView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MyQuestionActivity extends AbstractActivity {

    private Dialog dialog;
    private ListView listView;
    private MyQuestionTypeAdapter adapter;
    private MyQuestionTypeListAdapter searchAdapter;
    private ListView searchListView;

    public MyQuestionActivity() {
        super(R.layout.activity_my_question);
    }

    @Override
    protected void initComponents() {
        // The search input is styled with a white background, an underline drawable and the news
        // hint text.
        SearchInputView input = findView(R.id.activity_my_question_search_input);
        input.setBackground(R.color.app_white);
        input.setInputBackground(R.drawable.clearable_edittext_line_background);
        input.updateHint(getString(R.string.news_input_hint));
        input.setOnSearchListener(new SearchInputView.OnSearchListener() {
            @Override
            public void onSearch(View anchor, String text, int newType) {
                // Null or empty text only restores the type list; no request is sent.
                if (StringUtils.isNullOrEmpty(text)) {
                    listView.setVisibility(View.VISIBLE);
                    searchListView.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.GONE);
                    searchListView.setVisibility(View.VISIBLE);
                    startSearch(text);
                }
            }

            @Override
            public void onMediaTypeSelected(View anchor, int newId) {

            }

            @Override
            public void onClear(View v) {
                listView.setVisibility(View.VISIBLE);
                searchListView.setVisibility(View.GONE);
            }
        });

        // Both list fields are assigned here and are read only later, inside callbacks, so the
        // earlier search listener can refer to them.
        listView = findView(R.id.activity_my_question_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                i.setClass(MyQuestionActivity.this, MyQuestionTypeActivity.class);
                // Position 0 is the synthetic "my questions" entry; MyQuestionTypeActivity
                // recognises it by comparing its title.
                MyQuestionType data = (MyQuestionType) adapter.getItem(position);
                i.putExtra("hrvv.intent.myquestion.to.type.list", data);
                startActivity(i);
            }
        });
        searchListView = findView(R.id.activity_my_question_listview_search);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Search rows are read through the list view because searchAdapter is replaced on
                // every search.
                MyQuestionType data = (MyQuestionType) searchListView.getItemAtPosition(position);
                Intent intent = new Intent();
                intent.setClass(MyQuestionActivity.this, MyQuestionDetailActivity.class);
                intent.putExtra("infoID", data.id);
                startActivity(intent);
            }
        });
        Button buttonQuestion = findView(R.id.activity_my_question_button_question);
        buttonQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadQuestionUI();
            }
        });
    }

    private void startSearch(String keyString) {
        GetQuestionListByTypeListParam param = new GetQuestionListByTypeListParam();
        // Page 0 with a size of 1000 fetches all matches in one request, since the search list has
        // no paging.
        param.pageNumber = 0;
        param.pageSize = 1000;
        try {
            // Java guarantees UTF-8 support, so the catch branch is not reached in practice; if it
            // were, condition would keep its default value.
            param.condition = URLEncoder.encode(keyString, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The dialog exists only after setupData has run in onCreate.
        dialog.show();
        ContentListener<GetQuestionListByTypeListResult> listener = new ContentListener<GetQuestionListByTypeListResult>() {

            @Override
            public void onSuccess(GetQuestionListByTypeListResult content) {
                dialog.dismiss();
                // Only totalCount decides the outcome; zero silently falls back to the type list
                // with no message.
                int searchTotal = content.datas.totalCount;
                if (searchTotal == 0) {
                    listView.setVisibility(View.VISIBLE);
                    searchListView.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.GONE);
                    searchListView.setVisibility(View.VISIBLE);
                    // A new adapter is built for each search, replacing the previous results.
                    searchAdapter = new MyQuestionTypeListAdapter(MyQuestionActivity.this, content.datas.pageData, R.layout.view_myquestion_type_list_item);
                    searchListView.setAdapter(searchAdapter);
                }
            }

            @Override
            public void onError(Throwable error, String content) {
                dialog.dismiss();
                // If a response body is present, it is parsed as a Result to show the server
                // message. With no body, or one that is not a Result, the generic network error is shown.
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

    private void loadQuestionUI() {
        Intent i = new Intent(this, QuestionAddActivity.class);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupData has to run before getMyQuestionTypeList, because the request shows the dialog
        // that setupData creates.
        setupData();
        getMyQuestionTypeList();
    }

    private void setupData() {
        dialog = HrvvProgressDialog.create(mContext);
    }

    private void getMyQuestionTypeList() {
        GetQuestionTypeListParam param = new GetQuestionTypeListParam();
        dialog.show();
        ContentListener<MyQuestionResultInfo> listener = new ContentListener<MyQuestionResultInfo>() {
            @Override
            public void onSuccess(MyQuestionResultInfo content) {
                dialog.dismiss();
                // The empty list is used when the server reports a non-zero code, so the screen
                // still gets the synthetic entry after the toast.
                List<MyQuestionType> data = new ArrayList<MyQuestionType>();
                if (content.code == 0) {
                    // The server's own list is used directly, so the insert below modifies that
                    // list.
                    data = content.datas;
                } else {
                    showShortToast(content.info);
                }
                MyQuestionType my = new MyQuestionType();
                my.title = getResources().getString(R.string.myquestion_question_my);
                my.description = getResources().getString(R.string.myquestion_question_my_had);

                // Inserting at index 0 keeps the "my questions" entry first, ahead of every server
                // type.
                data.add(0, my);
                adapter = new MyQuestionTypeAdapter(mContext, data, R.layout.view_myquestion_type_item);
                listView.setAdapter(adapter);
            }

            @Override
            public void onError(Throwable error, String content) {
                dialog.dismiss();
                showErrorNetWork();
                // The error path builds a list holding only the synthetic entry, so the user can
                // still open their own questions.
                List<MyQuestionType> data = new ArrayList<MyQuestionType>();
                MyQuestionType my = new MyQuestionType();
                my.title = getResources().getString(R.string.myquestion_question_my);
                my.description = getResources().getString(R.string.myquestion_question_my_had);
                data.add(my);
                adapter = new MyQuestionTypeAdapter(mContext, data, R.layout.view_myquestion_type_item);
                listView.setAdapter(adapter);
            }
        };
        MyQuestionManager.getAllQuestionTypeList(param, listener);
    }

}
