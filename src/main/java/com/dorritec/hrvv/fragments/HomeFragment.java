package com.dorritec.hrvv.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.activities.CompanyListSelectActivity;
import com.dorritec.hrvv.activities.PayslipCheckUserActivity;
import com.dorritec.hrvv.activities.PayslipPasswordActivity;
import com.dorritec.hrvv.adapters.CompanyAdapter;
import com.dorritec.hrvv.adapters.ImagePagerAdapter;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.entries.AppMenu;
import com.dorritec.hrvv.entries.Banner;
import com.dorritec.hrvv.entries.BannerResult;
import com.dorritec.hrvv.entries.Company;
import com.dorritec.hrvv.entries.CompanyAction;
import com.dorritec.hrvv.entries.Fan;
import com.dorritec.hrvv.entries.PayslipResult;
import com.dorritec.hrvv.entries.UnRead;
import com.dorritec.hrvv.entries.UnReadData;
import com.dorritec.hrvv.http.CompanyManager;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.param.CheckPayslipParam;
import com.dorritec.hrvv.param.GetCompanyAppMenuParam;
import com.dorritec.hrvv.param.GetFansParam;
import com.dorritec.hrvv.param.GetHomeDisplayListParam;
import com.dorritec.hrvv.param.GetUnReadParam;
import com.dorritec.hrvv.result.GetCompanyAppMenuResult;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.Logger;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.StorageUtil;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.utils.SystemUtils;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.AbstractFragment;
import com.dorritec.hrvv.views.TitleView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The company tab. It keeps the current company (prefs and SystemUtils' fan files), shows its
 * banner and its feature tiles, and counts the unread items per tile for the tab badge.
 * The tiles come from assets/company_actions.json: "title" (string name), "icon" and "background"
 * (drawable names), "activity" (class to open), "tag" (its "infoType" extra), "event" (the
 * appType of the GetCompanyAppMenu entry that can switch the tile off) and "unReadString" (the
 * GetAllUnReadNumber field counted on the tile). The payslip tile and a payslip push pass the
 * payslip gate first.
 */
public class HomeFragment extends AbstractFragment implements CompanyAdapter.OnCompanyItemClick {

    private static final String TAG = "HomeFragment";
    private static final String ACTIONS_FILE = "company_actions.json";
    private static final int BANNER_SWITCH_TIME = 4000;

    private TitleView titleView;
    private View layoutContent;
    private TextView textNoCompany;
    private ViewPager pagerBanner;
    private CompanyAdapter adapter;

    private List<CompanyAction> actions;
    private UnRead unRead;
    private long companyId;
    private boolean bannerLoop;

    private final Handler bannerHandler = new Handler();

    private final Runnable bannerSwitch = new Runnable() {
        @Override
        public void run() {
            pagerBanner.setCurrentItem(pagerBanner.getCurrentItem() + 1);
            bannerHandler.postDelayed(this, BANNER_SWITCH_TIME);
        }
    };

    private final BroadcastReceiver companyChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("hrvv.action.notification.tabmain.to.main.payslip".equals(intent.getAction())) {
                checkPayslipPassword();
                return;
            }
            Fan fan = (Fan) StorageUtil.FileToObject(SystemUtils.getFanCompanyPath());
            loadCompanies(fan != null ? fan.getCompanyId() : currentCompanyId());
        }
    };

    public HomeFragment() {
        super(R.layout.fragment_home);
    }

    @Override
    protected void initComponents(View v) {
        titleView = findView(v, R.id.fragment_home_title);
        layoutContent = findView(v, R.id.fragment_home_layout_content);
        textNoCompany = findView(v, R.id.fragment_home_text_no_company);
        pagerBanner = findView(v, R.id.fragment_home_pager_banner);
        GridView gridActions = findView(v, R.id.fragment_home_grid_actions);
        titleView.setTitleText(R.string.home_title);
        titleView.setOnTitleRrightActionListener(new TitleView.OnTitleRrightActionListener() {
            @Override
            public void onAction() {
                // In this mode the picker stores the choice and returns here; onResume then loads it.
                Intent intent = new Intent(getActivity(), CompanyListSelectActivity.class);
                intent.putExtra("contactToCompanyList", true);
                startActivity(intent);
            }
        }, getString(R.string.home_switch_company));
        actions = readActions();
        adapter = new CompanyAdapter(getActivity(), null);
        adapter.setCompanys(new ArrayList<CompanyAction>(actions));
        adapter.setListener(this);
        gridActions.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter filter = new IntentFilter("hrvv.action.notification.tabmain.to.main");
        filter.addAction("hrvv.action.fans.change");
        filter.addAction("hrvv.action.notification.tabmain.to.main.payslip");
        getActivity().registerReceiver(companyChangeReceiver, filter);
        loadCompanies(currentCompanyId());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (companyId != 0 && companyId != currentCompanyId()) {
            loadCompanies(currentCompanyId());
        } else {
            getCompanyMessageTask();
        }
        if (bannerLoop) {
            bannerHandler.postDelayed(bannerSwitch, BANNER_SWITCH_TIME);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        bannerHandler.removeCallbacks(bannerSwitch);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(companyChangeReceiver);
    }

    private long currentCompanyId() {
        return ConfigurationManager.instance().getLong("hrvv.prefs.companyid");
    }

    private List<CompanyAction> readActions() {
        List<CompanyAction> list = new ArrayList<CompanyAction>();
        try {
            InputStream in = getActivity().getAssets().open(ACTIONS_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            JSONArray array = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                list.add(new CompanyAction(array.getJSONObject(i)));
            }
        } catch (IOException e) {
            Logger.e(TAG, "Error reading " + ACTIONS_FILE, e);
        } catch (JSONException e) {
            Logger.e(TAG, "Error parsing " + ACTIONS_FILE, e);
        }
        return list;
    }

    /**
     * Loads the followed companies and makes the one with the given id current, or the first.
     */
    private void loadCompanies(final long preferredId) {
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
                if (result.code != 0) {
                    UIUtils.showShortMessage(getActivity(), result.info);
                }
                ArrayList<Fan> fans = new ArrayList<Fan>();
                if (result.datas != null) {
                    for (Fan fan : result.datas) {
                        if (fan.getUsingStatus() == 1) {
                            fans.add(fan);
                        }
                    }
                }
                StorageUtil.SerializeToFile(fans, SystemUtils.getFanCompanysPath().getAbsolutePath());
                if (fans.isEmpty()) {
                    showNoCompany();
                    return;
                }
                Fan current = fans.get(0);
                for (Fan fan : fans) {
                    if (fan.getCompanyId() == preferredId) {
                        current = fan;
                    }
                }
                selectCompany(current);
            }

            @Override
            public void onError(Throwable error, String content) {
                if (isAdded()) {
                    UIUtils.showShortMessage(getActivity(), R.string.toast_error_net);
                }
            }
        });
    }

    private void showNoCompany() {
        companyId = 0;
        SystemUtils.getFanCompanyPath().delete();
        titleView.setTitleText(R.string.home_title);
        layoutContent.setVisibility(View.GONE);
        textNoCompany.setVisibility(View.VISIBLE);
        sendUnReadTotal(0);
    }

    private void selectCompany(Fan fan) {
        ConfigurationManager config = ConfigurationManager.instance();
        config.setLong("hrvv.prefs.companyid", fan.getCompanyId());
        config.setString("hrvv.prefs.company.name", fan.getCompanyNickname());
        config.setString("hrvv.prefs.companyuserid", fan.getUserId());
        StorageUtil.SerializeToFile(fan, SystemUtils.getFanCompanyPath().getAbsolutePath());
        companyId = fan.getCompanyId();

        titleView.setTitleText(fan.getCompanyNickname());
        textNoCompany.setVisibility(View.GONE);
        layoutContent.setVisibility(View.VISIBLE);
        unRead = null;
        for (CompanyAction action : actions) {
            action.hidden = false;
            action.titleNetwork = null;
            action.unReadNum = 0;
        }
        refreshActions();
        getHomeDisplayListTask();
        getCompanyAppMenuTask();
        getCompanyMessageTask();
    }

    private void getHomeDisplayListTask() {
        CompanyManager.getHomeDisplayList(new GetHomeDisplayListParam(), new ContentListener<BannerResult>() {
            @Override
            public void onSuccess(BannerResult result) {
                if (isAdded()) {
                    showBanners(result.code == 0 ? result.datas : null);
                }
            }

            @Override
            public void onError(Throwable error, String content) {
                if (isAdded()) {
                    showBanners(null);
                }
            }
        });
    }

    /**
     * With no banner from the server the default picture is shown.
     */
    private void showBanners(List<Banner> banners) {
        List<Banner> list = new ArrayList<Banner>();
        if (banners != null) {
            list.addAll(banners);
        }
        if (list.isEmpty()) {
            Banner banner = new Banner();
            banner.resId = R.drawable.banner_default;
            list.add(banner);
        }
        bannerLoop = list.size() > 1;
        pagerBanner.setAdapter(new ImagePagerAdapter(getActivity(), list).setInfiniteLoop(bannerLoop));
        bannerHandler.removeCallbacks(bannerSwitch);
        if (bannerLoop) {
            // Starts in the middle of the looped pages, on the first banner, so both directions can
            // be swiped.
            int middle = Integer.MAX_VALUE / 2;
            pagerBanner.setCurrentItem(middle - middle % list.size(), false);
        }
        if (bannerLoop && isResumed()) {
            bannerHandler.postDelayed(bannerSwitch, BANNER_SWITCH_TIME);
        }
    }

    private void getCompanyAppMenuTask() {
        CompanyManager.getCompanyAppMenuList(new GetCompanyAppMenuParam(),
                new ContentListener<GetCompanyAppMenuResult>() {
                    @Override
                    public void onSuccess(GetCompanyAppMenuResult result) {
                        if (!isAdded() || result.code != 0 || result.datas == null) {
                            return;
                        }
                        for (CompanyAction action : actions) {
                            for (AppMenu menu : result.datas) {
                                if (menu.appType != null && menu.appType.equals(action.event)) {
                                    action.hidden = menu.usingStatus == 0;
                                    action.titleNetwork = menu.appName;
                                }
                            }
                        }
                        refreshActions();
                    }

                    @Override
                    public void onError(Throwable error, String content) {
                        Logger.e(TAG, "app menu error: " + content);
                    }
                });
    }

    /**
     * Asks the server for the unread counts of the current company; they show on the tiles and
     * their sum on MainActivity's company tab.
     */
    public void getCompanyMessageTask() {
        if (!isAdded() || companyId == 0 || !NetworkManager.instance().isDataUp()) {
            return;
        }
        CompanyManager.getCompanyMessage(new GetUnReadParam(), new ContentListener<UnReadData>() {
            @Override
            public void onSuccess(UnReadData result) {
                if (isAdded() && result.code == 0 && result.datas != null) {
                    unRead = result.datas;
                    refreshActions();
                }
            }

            @Override
            public void onError(Throwable error, String content) {
                Logger.e(TAG, "unread error: " + content);
            }
        });
    }

    private void refreshActions() {
        JSONObject counts = new JSONObject();
        if (unRead != null) {
            try {
                counts = new JSONObject(JsonUtils.toJson(unRead));
            } catch (JSONException e) {
                Logger.e(TAG, "Error reading unread counts", e);
            }
        }
        List<CompanyAction> shown = new ArrayList<CompanyAction>();
        int total = 0;
        for (CompanyAction action : actions) {
            action.unReadNum = StringUtils.isNullOrEmpty(action.unReadString) ? 0 : counts.optInt(action.unReadString);
            if (!action.hidden) {
                shown.add(action);
                total += action.unReadNum;
            }
        }
        adapter.setNewCompanys(shown);
        sendUnReadTotal(total);
    }

    private void sendUnReadTotal(int total) {
        Intent intent = new Intent("hrvv.action.tab.unread.company");
        intent.putExtra("hrvv.action.tab.unread.company.num", total);
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onCompanyItem(CompanyAdapter adatper, CompanyAction action) {
        if (PayslipPasswordActivity.class.getName().equals(action.activity)) {
            checkPayslipPassword();
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(getActivity(), action.activity);
        if (!StringUtils.isNullOrEmpty(action.tag)) {
            intent.putExtra("infoType", action.tag);
        }
        if (unRead != null) {
            intent.putExtra("unread", unRead);
        }
        startActivity(intent);
    }

    /**
     * The payslip gate: DoFindPayslipPwd tells whether a payslip password is set ("1"); then it is
     * asked for, otherwise the user first proves who they are and sets one.
     */
    private void checkPayslipPassword() {
        if (!NetworkManager.instance().isDataUp()) {
            UIUtils.showShortMessage(getActivity(), R.string.toast_error_not_connected);
            return;
        }
        CompanyManager.checkPayslipPassword(new CheckPayslipParam(), new ContentListener<PayslipResult>() {
            @Override
            public void onSuccess(PayslipResult result) {
                if (!isAdded()) {
                    return;
                }
                if (result.code != 0) {
                    UIUtils.showShortMessage(getActivity(), result.info);
                } else {
                    startActivity(new Intent(getActivity(), "1".equals(result.datas)
                            ? PayslipPasswordActivity.class : PayslipCheckUserActivity.class));
                }
            }

            @Override
            public void onError(Throwable error, String content) {
                if (isAdded()) {
                    UIUtils.showShortMessage(getActivity(), R.string.toast_error_net);
                }
            }
        });
    }
}
