/*
 * Base screen for a paged, searchable list of company info items loaded through LocalSearchEngine.
 * Refresh resets the page to 1, clears mAdapter and asks for that page, and load-more asks for the
 * current page; both requests depend on the subclass having set itemType. The answer comes to the
 * listener registered in onResume, which moves to the UI thread, advances the page, ends the
 * refresh or load-more state and calls updataView. Text typed in the optional keyword field
 * filters mAdapter locally and does not start a new request.
 */
package com.dorritec.hrvv.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.AdapterBase;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.engines.GetInfoListSearchPerformer;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.entries.Info;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.SearchInputView;

import java.util.HashMap;
import java.util.Map;

public class BaseCompanyInfoListActivity extends BaseListActivity {
    public AdapterBase<Info.InfoDataDetail> mAdapter;
    public String itemType;
    public EditText vKeyWordEt;
    public ImageView vClearKeyWordImg;
    public SearchInputView vSearchKeyWord;
    public int trainningManagerType;
    public int trainningBookType;

    public BaseCompanyInfoListActivity(int layoutID) {
        super(layoutID);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setListViewListener works on mListView, so the subclass's views must already be found by
        // this point.
        setListViewListener();
        initSearchView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A listener is registered each time the screen resumes, so results still arrive after
        // returning from another screen.
        setupGetInfoListTaskListener();
    }

    public void initSearchView() {
        vKeyWordEt = findView(R.id.et_noticeList_searchKey);
        // Layouts without a keyword field skip the whole search setup.
        if (vKeyWordEt != null) {
            vKeyWordEt.addTextChangedListener(keyWordTw);
            vClearKeyWordImg = findView(R.id.iv_noticeList_delSearchKey);
            vClearKeyWordImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    vKeyWordEt.setText("");
                }
            });
        }
    }

    @Override
    public void onBaseRefresh() {
        super.onBaseRefresh();
        if (mAdapter != null)
            mAdapter.clear();
        // The page is reset before the request, so the parameters ask for page 1.
        pageReset();
        executeGetInfoListTask(false);
    }

    public void executeGetInfoListTask(boolean isShowDialog) {
        if (isNetWorkStateValid(isShowDialog))
            LocalSearchEngine.instance().performSearch(new GetInfoListSearchPerformer(JsonUtils.toJson(setupCompanyNewsParams()), itemType));
    }

    private Map<String, String> setupCompanyNewsParams() {
        Map<String, String> params = new HashMap<String, String>();
        // The ids are read from saved preferences as longs and sent as strings; for example, page
        // 2 gives pageNumber "2" and pageSize "10".
        params.put("loginId", "" + ConfigurationManager.instance().getLong("hrvv.prefs.userid"));
        params.put("companyId", "" + ConfigurationManager.instance().getLong("hrvv.prefs.companyid"));
        params.put("pageNumber", "" + page);
        params.put("pageSize", "" + PAGE_SIZE);
        // itemType must not be null here; only "manual" and "learnTask" lists send a manualType,
        // each from its own field.
        if (itemType.equals("manual")) {
            params.put("manualType", trainningBookType + "");
        } else if (itemType.equals("learnTask")) {
            params.put("manualType", trainningManagerType + "");
        }
        return params;
    }


    @Override
    public void onBaseLoadMore() {
        super.onBaseLoadMore();
        // No page change happens here; the page was already advanced by the previous result.
        executeGetInfoListTask(false);
    }
    @Override
    public void onBaseItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    public void setupGetInfoListTaskListener() {
        LocalSearchEngine.instance().registerListener(new SearchManagerListener() {
            @Override
            public void onResults(final SearchPerformer searchPerformer, final Object obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        if (obj instanceof Info) {
                            Info detail = (Info) obj;
                            // The page advances for any Info result, including one with a non-zero
                            // code.
                            pagePlusOne();
                            clearListViewLoadDataState();
                            if (detail.code == 0)
                                updataView(detail);
                            else
                                UIUtils.showShortMessage(getApplicationContext(), detail.info);
                        }
                    }
                });
            }

            @Override
            public void onFinished(long l) {

            }

            @Override
            public void onErrored() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorNetWork();
                    }
                });

            }
        });
    }

    public void updataView(Info detail) {
        // The total must be stored before updateCanLoadMoreState, which compares the list's data
        // rows against it.
        listTotalSize = detail.datas.totalCount;
        updateCanLoadMoreState();
        mListView.setDoRefreshOnUIChanged(false);
    }

    private TextWatcher keyWordTw = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Each keystroke shows the clear icon only while there is text, and filters the
            // adapter by the current text.
            updateStateView(charSequence.length());
            mAdapter.performFiltering(charSequence);
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    private void updateStateView(int i) {
        vClearKeyWordImg.setVisibility(i > 0 ? View.VISIBLE : View.GONE);
    }

}
