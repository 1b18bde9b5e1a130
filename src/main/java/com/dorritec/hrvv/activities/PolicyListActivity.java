/*
 * Lists policies using the shared list handling of BaseCompanyInfoListActivity, with a title-bar
 * menu whose single item marks every policy as read. After setup, onCreate starts the first fetch
 * through executeGetInfoListTask. Each page that arrives passes through updataView, which appends
 * it to the adapter before the base class continues. Tapping a row marks it read locally and opens
 * InfoDetailActivity for that policy.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.PolicyListAdapter;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.entries.Info;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.http.PolicyManager;
import com.dorritec.hrvv.param.ReadAllPolicyParam;
import com.dorritec.hrvv.utils.DisplayUtil;
import com.dorritec.hrvv.views.PullToRefreshListView;
import com.dorritec.hrvv.views.TitleView;

public class PolicyListActivity extends BaseCompanyInfoListActivity {

    private TitleView titleView;
    private PopupWindow popup;

    public PolicyListActivity(){
        super(R.layout.activity_notice_list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first fetch starts only after super.onCreate, so the list and adapter set up in
        // initComponents must already exist.
        executeGetInfoListTask(false);
    }

    @Override
    protected void initComponents() {
        ConfigurationManager.instance().getString("hrvv.prefs.company.name");
        // itemType and the list fields assigned here are inherited from
        // BaseCompanyInfoListActivity.
        itemType = getIntent().getStringExtra("infoType");
        titleView = findView(R.id.activity_noticeList_title);
        titleView.setTitleText(getString(R.string.main_policy));
        titleView.setOnTitleRightImgActionListener(R.drawable.more_normal, new TitleView.OnTitleRrightActionListener() {
            
            @Override
            public void onAction() {
                showPopMenu();
            }
        });
        mListView = (PullToRefreshListView) findViewById(R.id.pullLV_common_list_Container);
        mAdapter = new PolicyListAdapter(this);
        mListView.setAdapter(mAdapter);
        // Scrolling to the end loads the next page on its own, and each page is passed to
        // updataView.
        mListView.setAutoLoadMore(true);
        mListView.setFooterDividersEnabled(false);
        mListView.setDoRefreshOnUIChanged(true);
    }

    protected void showPopMenu() {
        // A new popup is built on every tap, with an x offset equal to the full display width and
        // a y offset of -25 from the title view.
        popup = newPopup();
        int width = DisplayUtil.getDisplayWidth(this);
        popup.showAsDropDown(titleView, width, -25);

    }

    private void hidePopup() {
        // Clearing the field makes a second call do nothing, since both the outside-touch handler
        // and the request callbacks may call this.
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    private PopupWindow newPopup() {
        PopupWindow popup = new PopupWindow(this);
        popup.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch outside the popup, reported because outside touches are enabled below,
                // closes it and consumes the event.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    hidePopup();

                    return true;
                }

                return false;
            }
        });
        popup.setTouchable(true);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        // Animation style
        popup.setAnimationStyle(R.style.Animations_GrowFromTop);
        LayoutInflater inflate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflate.inflate(R.layout.view_news_menu_type, null);
        // The menu view is measured before it is set as content; the popup width comes from a
        // dimension resource and its height wraps the content.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setupMenuItem(view, R.id.view_news_menu_type_read_all);
        // Finally add to content view
        popup.setContentView(view);
        popup.setBackgroundDrawable(getResources().getDrawable(R.color.app_transparent));
        popup.setWidth(getResources().getDimensionPixelSize(R.dimen.trainning_menu_width));
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        return popup;
    }

    private void setupMenuItem(View root, int id) {
        Button read = (Button) root.findViewById(id);
        read.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ReadAllPolicyParam param = new ReadAllPolicyParam();
                // The popup closes whether the request succeeds or fails. Only a response code of
                // 0 marks the rows shown in the adapter as read; any other code shows the server's
                // message.
                PolicyManager.getNewsAllRead(param, new ContentListener<Result>() {

                    @Override
                    public void onSuccess(Result result) {
                        hidePopup();
                        if (result.code == 0) {
                            ((PolicyListAdapter) mAdapter).setReadStatus(true);
                            showShortToast(getResources().getString(R.string.read_success));
                        } else {
                            showShortToast(result.info);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, String s) {
                        hidePopup();
                        showErrorNetWork();
                    }
                });
            }
        });

    }

    @Override
    public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {        
        // The list position is first converted with getActualClickPosition before it is used to
        // index the adapter.
        Info.InfoDataDetail infoDetail = (Info.InfoDataDetail) mAdapter.getItem(getActualClickPosition(position));
        // The row is marked read in memory and redrawn at once, without waiting for the server.
        infoDetail.readStatus = 1;
        mAdapter.notifyDataSetChanged();
        Intent intent=new Intent(this,InfoDetailActivity.class);
        intent.putExtra("infoType", "policy");
        intent.putExtra("infoID", infoDetail.id);
        intent.putExtra("infoKeyID", "policyId");
        startActivity(intent);
    }

    @Override
    public void updataView(Info info) {
        // The new page is appended before super.updataView, so the base class sees the list
        // already extended.
        mAdapter.appendToList(info.datas.pageData);
        super.updataView(info);
    }

    private void jumpToCompanyMainPage(){
        Intent intentCompanyListSelectActivity=new Intent(this,CompanyListSelectActivity.class);
        startActivity(intentCompanyListSelectActivity);
    }

}
