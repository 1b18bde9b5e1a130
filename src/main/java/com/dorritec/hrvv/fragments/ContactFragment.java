/*
 * Contacts tab listing the followed companies, a search entry and the current company's common
 * phone numbers. The company list loads once the activity is created and again whenever a
 * "hrvv.action.fans.change" broadcast arrives, keeping only companies with usingStatus 1; tapping
 * one opens DepartmentActivity for that company. The common numbers follow the company id saved in
 * ConfigurationManager. refreshCommonContact reloads them on resume, on becoming visible and after
 * the company list loads, but only when that id differs from the one last loaded. Network
 * callbacks check isAdded because they may arrive after the fragment has left its activity.
 */
package com.dorritec.hrvv.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.activities.ContactSearchActivity;
import com.dorritec.hrvv.activities.DepartmentActivity;
import com.dorritec.hrvv.adapters.CompanyCommonContactAdapter;
import com.dorritec.hrvv.adapters.CompanyFanAdapter;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.entries.CommonContact;
import com.dorritec.hrvv.entries.Company;
import com.dorritec.hrvv.entries.Fan;
import com.dorritec.hrvv.entries.GetContactParam;
import com.dorritec.hrvv.http.CompanyManager;
import com.dorritec.hrvv.http.ContactManager;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.param.GetCommonContactParam;
import com.dorritec.hrvv.param.GetFansParam;
import com.dorritec.hrvv.result.GetCommonContactResult;
import com.dorritec.hrvv.utils.HrvvUtils;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.AbstractFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts tab: the followed companies (each opens its department tree), a search entry over
 * all of them, and the common numbers of the current company, which dial on tap.
 */
public class ContactFragment extends AbstractFragment {

    private ListView listCompany;
    private ListView listCommon;
    private TextView textCommon;
    private TextView textNoCompany;
    private CompanyFanAdapter companyAdapter;
    /**
     * Company id whose common numbers were last requested; 0 before the first request or when no
     * company is chosen.
     */
    private long commonCompanyId;

    /**
     * Registered in onActivityCreated and unregistered in onDestroyView, so it reloads only while
     * the view exists.
     */
    private final BroadcastReceiver fansChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadCompanies();
        }
    };

    public ContactFragment() {
        super(R.layout.fragment_contact);
    }

    @Override
    protected void initComponents(View v) {
        listCompany = findView(v, R.id.fragment_contact_list_company);
        listCommon = findView(v, R.id.fragment_contact_list_common);
        textCommon = findView(v, R.id.fragment_contact_text_common);
        textNoCompany = findView(v, R.id.fragment_contact_text_no_company);
        View viewSearch = findView(v, R.id.fragment_contact_text_search);
        viewSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ContactSearchActivity.class);
                intent.putExtra("hrvv.intent.contact.to.contact", true);
                startActivity(intent);
            }
        });

        companyAdapter = new CompanyFanAdapter(getActivity());
        listCompany.setAdapter(companyAdapter);
        listCompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                loadDepartmentUI(companyAdapter.getItem(position));
            }
        });
        listCommon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the row back from the list itself, because the common-number adapter is
                // replaced on each load and not kept in a field.
                CommonContact contact = (CommonContact) listCommon.getItemAtPosition(position);
                HrvvUtils.dialPhone(getActivity(), contact.number);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().registerReceiver(fansChangeReceiver, new IntentFilter("hrvv.action.fans.change"));
        loadCompanies();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCommonContact();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager can call this before the view exists; with no view there is nothing to refresh,
        // and onResume rechecks later.
        if (isVisibleToUser && getView() != null) {
            refreshCommonContact();
        }
    }

    /**
     * The home tab chooses the current company, possibly after this tab has loaded.
     */
    private void refreshCommonContact() {
        // Example: with company 42 saved and 0 loaded, the numbers load; later calls with 42 still
        // saved do nothing until the saved id changes.
        if (ConfigurationManager.instance().getLong("hrvv.prefs.companyid") != commonCompanyId) {
            loadCommonContact();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(fansChangeReceiver);
    }

    private void loadDepartmentUI(Fan fan) {
        // The company nickname is saved as the department header title and also sent as
        // departmentName, together with the companyId, in the intent extra.
        ConfigurationManager.instance().setString("hrvv.prefs.contact.header.title", fan.getCompanyNickname());
        GetContactParam param = new GetContactParam();
        param.companyId = fan.getCompanyId();
        param.departmentName = fan.getCompanyNickname();
        Intent intent = new Intent(getActivity(), DepartmentActivity.class);
        intent.putExtra("hrvv.intent.contact.to.department", param);
        startActivity(intent);
        // Applies push_left_in as the enter animation and none for the exit.
        getActivity().overridePendingTransition(R.anim.push_left_in, 0);
    }

    private void loadCompanies() {
        // Without a data connection it only toasts; the current list is left as it was.
        if (!NetworkManager.instance().isDataUp()) {
            UIUtils.showShortMessage(getActivity(), R.string.toast_error_not_connected);
            return;
        }
        CompanyManager.getFanCompanys(new GetFansParam(), new ContentListener<Company>() {
            @Override
            public void onSuccess(Company result) {
                if (!isAdded()) {
                    return;
                }
                List<Fan> fans = new ArrayList<Fan>();
                if (result.datas != null) {
                    for (Fan fan : result.datas) {
                        // Only companies with usingStatus 1 are listed; a null datas gives an
                        // empty list and shows the no-company text.
                        if (fan.getUsingStatus() == 1) {
                            fans.add(fan);
                        }
                    }
                }
                companyAdapter.setupData(fans);
                UIUtils.setListViewHeightBasedOnChildren(listCompany);
                textNoCompany.setVisibility(fans.isEmpty() ? View.VISIBLE : View.GONE);
                // The saved company may have changed since the last check, so the common numbers
                // are rechecked here.
                refreshCommonContact();
            }

            @Override
            public void onError(Throwable error, String content) {
                if (isAdded()) {
                    UIUtils.showShortMessage(getActivity(), R.string.toast_error_net);
                }
            }
        });
    }

    /**
     * The common numbers of the current company; the section is hidden when there are none.
     */
    private void loadCommonContact() {
        // The id is recorded before the request, so refreshes during the request do not send it
        // again, and a failed request is not retried until the saved id changes.
        commonCompanyId = ConfigurationManager.instance().getLong("hrvv.prefs.companyid");
        // Both views are hidden first, so the previous company's numbers are not left showing
        // while the new ones load; they reappear only when the answer has at least one number.
        textCommon.setVisibility(View.GONE);
        listCommon.setVisibility(View.GONE);
        // 0 means no company is chosen: nothing is requested and the section stays hidden.
        if (commonCompanyId == 0) {
            return;
        }
        GetCommonContactParam param = new GetCommonContactParam();
        param.companyId = "" + commonCompanyId;
        ContactManager.getCommonContact(param, new ContentListener<GetCommonContactResult>() {
            @Override
            public void onSuccess(GetCommonContactResult result) {
                if (!isAdded() || result.datas == null || result.datas.contactDatas == null
                        || result.datas.contactDatas.isEmpty()) {
                    return;
                }
                textCommon.setVisibility(View.VISIBLE);
                listCommon.setVisibility(View.VISIBLE);
                listCommon.setAdapter(new CompanyCommonContactAdapter(getActivity(), result.datas.contactDatas));
                UIUtils.setListViewHeightBasedOnChildren(listCommon);
            }

            @Override
            public void onError(Throwable error, String content) {
            }
        });
    }
}
