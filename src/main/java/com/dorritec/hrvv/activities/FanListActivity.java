/*
 * Shows the user's fan entries in a pull-to-refresh list and lets the user pick one and submit its
 * using state. The fetch request and the change request both run through the shared
 * LocalSearchEngine. One listener, registered in onCreate and unregistered in onDestroy, receives
 * every result and tells them apart by type: a Company result appends a page of fans, and a Result
 * ends the change flow. Tapping an item records its id and a state code of "1" or "0" for the
 * commit button to send; if nothing was tapped, the first loaded fan is preselected with "1". Back
 * presses are ignored, so the screen leaves only after a change result.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.FanListAdapter;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.engines.DoChangeFanSearchPerformer;
import com.dorritec.hrvv.engines.GetFansSearchPerformer;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.entries.Company;
import com.dorritec.hrvv.entries.Fan;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.HrvvProgressDialog;
import com.dorritec.hrvv.views.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 请选择公司页面
 * 
 */
public class FanListActivity extends BaseListActivity implements View.OnClickListener
{
    private Button mCommitBtn;
    private TextView vTopHasFansTipTv;
    private TextView vTopNoFansTipTv;
    
    private boolean isClickItem;
    
    /**
     * Id of the fan the change request targets; set by a tap or, while still null, from the first
     * loaded fan.
     */
    private String mClickFansId;
    
    private FanListAdapter mAdapter;
    
    /**
     * True when launched from the change-phone flow; a finished change then just closes this
     * screen instead of opening MainActivity.
     */
    private boolean isComeChangePhoneActivity = false;
    private String mUserName;
    /**
     * Value sent as usingStatus: "1" when the chosen fan is checked or preselected, "0" when it is
     * unchecked.
     */
    private String stateCode;
    /**
     * Kept so that onDestroy can unregister the same listener from the engine singleton.
     */
    private SearchManagerListener listener;

    public FanListActivity()
    {
        super(R.layout.activity_fan_list);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        mUserName = getIntent().getStringExtra(ExtraConstants.EXTAR_USERNAME);
        isComeChangePhoneActivity = getIntent().getBooleanExtra(ExtraConstants.EXTAR_IS_CHANGE_PHONE_JUMP, false);
        
        initView();
        setListViewListener();
        // The listener is registered here so that results from any request started later reach
        // this activity.
        setupGetFanListTaskListener();
    }
    
    private void initView()
    {
        this.mCommitBtn = (Button)findViewById(R.id.Button_conjunctionCompany_commint);
        mCommitBtn.setOnClickListener(this);
        this.mListView = (PullToRefreshListView)findViewById(R.id.pullLV_common_list_Container);
        this.vTopHasFansTipTv = findView(R.id.TextView_conjunctionCompany_topTips);
        this.vTopNoFansTipTv = findView(R.id.TextView_conjunctionCompany_nothing);
        
        mAdapter = new FanListAdapter(this);
        mListView.setAdapter(mAdapter);
        // Auto load more lets scrolling to the end trigger onBaseLoadMore for the next page.
        mListView.setAutoLoadMore(true);
        mListView.setFooterDividersEnabled(false);
        mListView.setDoRefreshOnUIChanged(true);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.Button_conjunctionCompany_commint:
                executeDoChangeFanTask();
                break;
            
            default:
                break;
        }
    }
    
    @Override
    public void onBaseRefresh()
    {
        super.onBaseRefresh();
        
        // A refresh empties the adapter and resets paging before fetching again with the dialog
        // shown.
        this.mAdapter.clear();
        pageReset();
        executeGetFansTask(true);
    }
    
    private void executeGetFansTask(boolean isShowDialog)
    {
        // The flag passed to isNetWorkStateValid is true for refresh and false for load more.
        if (isNetWorkStateValid(isShowDialog))
        {
            // The login name and password from preferences are serialized as JSON for the fetch
            // request.
            LocalSearchEngine.instance().performSearch(
                    new GetFansSearchPerformer(JsonUtils.toJson(setupGetFansParams())));
        }
    }
    
    private void executeDoChangeFanTask()
    {
        if (NetworkManager.instance().isDataUp())
        {
            
            // The dialog stays up until the listener's result callback calls dismissDialog.
            this.dialog = HrvvProgressDialog.create(this, R.string.app_loading_change_fans1, true);
            this.dialog.show();
            LocalSearchEngine.instance().performSearch(
                    new DoChangeFanSearchPerformer(JsonUtils.toJson(setupDoChangeStateParams())));
            
        }
        else
        {
            UIUtils.showShortMessage(this, R.string.toast_error_not_connected);
        }
        
    }

    private Map<String,String> setupDoChangeStateParams()
    {
        Map<String,String> map = new HashMap<>();
        // The stored user id is a long and is sent as its decimal string.
        map.put("loginId",ConfigurationManager.instance().getLong("hrvv.prefs.userid") + "");
        map.put("fansId",mClickFansId);
        map.put("usingStatus",stateCode);
        return map;
    }

    private Map<String,String> setupGetFansParams()
    {
        Map<String,String> map = new HashMap<>();
        map.put("loginName",ConfigurationManager.instance().getString("hrvv.prefs.username"));
        map.put("pwd",ConfigurationManager.instance().getString("hrvv.prefs.password"));
        return map;
    }
    
    @Override
    public void onBaseLoadMore()
    {
        super.onBaseLoadMore();
        // Load more fetches without a dialog; the page counter advances only when the result
        // arrives.
        executeGetFansTask(false);
    }
    
    /**
     * 屏蔽返回按钮
     */
    @Override
    public void onBackPressed()
    {
    }
    
    @Override
    public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        isClickItem = true;
        // The list position is adjusted by getActualClickPosition before indexing mList.
        String name = mAdapter.mList.get(getActualClickPosition(position)).getCompanyNickname();
        mClickFansId = mAdapter.mList.get(getActualClickPosition(position)).getId();
        // Fans whose nickname contains a fixed substring always get "1" without their checkbox
        // toggling; for all others the checkbox toggles, its new state is stored per position in
        // the adapter, and that state becomes the code.
        if (name.contains("观致")){
            stateCode = "1";
        }else {
            FanListAdapter.ViewHolder holder = (FanListAdapter.ViewHolder) view.getTag();
            holder.selectorCB.toggle();
            mAdapter.getIsSelected().put(getActualClickPosition(position), holder.selectorCB.isChecked());
            if (holder.selectorCB.isChecked()) {
                stateCode = "1";
            } else {
                stateCode = "0";
            }
        }

    }
    
    /**
     * 监听换绑操作
     */
    private void setupGetFanListTaskListener()
    {
        LocalSearchEngine.instance().registerListener(listener = new SearchManagerListener()
        {
            
            @Override
            public void onResults(final SearchPerformer performer, final Object obj)
            {
                // Results may arrive off the UI thread, so all view updates are posted through
                // runOnUiThread.
                runOnUiThread(new Runnable()
                {
                    
                    @Override
                    public void run()
                    {
                        dismissDialog();
                        if (obj instanceof Company)
                        {
                            Company record = (Company)obj;
                            // The page counter advances and the load state clears for every
                            // Company result, even one with a nonzero code.
                            pagePlusOne();
                            clearListViewLoadDataState();
                            if (record.code == 0)
                            {
                                updataView(record);
                                // Preselection happens only while nothing is chosen, so later
                                // pages never replace an earlier tap or the first fan.
                                if (mClickFansId == null && record.datas != null && record.datas.size()>0){
                                    mClickFansId = record.datas.get(0).getId();
                                    stateCode = "1";
                                }
                            }
                            else
                            {
                                UIUtils.showShortMessage(getApplicationContext(), record.info);
                            }
                        }
                        else if (obj instanceof Result)
                        {
                            Result rlt = (Result)obj;
                            if (rlt.code == 0)
                            {
                                showShortToast(R.string.fans_success);
                            }
                            else
                            {
                                showLongToast(rlt.info);
                            }
                            // After a change attempt the screen leaves whether it succeeded or
                            // not; a failure only shows the server message first.
                            jumpActivity();
                        }
                    }
                });
            }
            
            @Override
            public void onFinished(long token)
            {
                // Do nothing
            }
            
            @Override
            public void onErrored()
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Errors from either request show the generic network error.
                        showErrorNetWork();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        LocalSearchEngine.instance().unregisterListener(listener);
    }

    private void jumpActivity(){
        if (this.isComeChangePhoneActivity)
        {
            finish();
        }
        else
        {
            Intent mIntent = new Intent(this,MainActivity.class);
            startActivity(mIntent);
            finish();
        }
    }
    
    private void updataView(Company company)
    {
        
        mAdapter.appendToList(company.datas);
        
        updateCanLoadMoreState();
        // After data first arrives, UI changes no longer trigger a refresh.
        mListView.setDoRefreshOnUIChanged(false);
        // An empty or null page swaps the tips to the no-fans text and relabels the commit button.
        if (isNoFansList(company.datas))
        {
            showTopTipsNofansView();
        }
        
    }
    
    private void showTopTipsNofansView()
    {
        this.vTopHasFansTipTv.setVisibility(View.GONE);
        this.vTopNoFansTipTv.setVisibility(View.VISIBLE);
        this.mCommitBtn.setText(R.string.conjunctionCompany_conjunctionTips_after);
    }
    
    private boolean isNoFansList(List<Fan> fans)
    {
        // Null and empty lists both count as having no fans.
        return (fans == null || (fans != null && fans.size() == 0)) ? true : false;
    }
}
