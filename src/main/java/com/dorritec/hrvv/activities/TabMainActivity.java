/*
 * Hosts three tab screens in a TabHost that is switched by a bottom RadioGroup, starts the push
 * service with a custom notification layout, and routes launch and push intents. onCreate runs its
 * steps in a fixed order: start push, build the tabs and buttons, register the broadcast receiver,
 * register the login listener, then handle the launch intent. The receiver swaps tab icons for
 * unread markers and starts a background login, whose successful result is written into
 * preferences. Push intents can switch the stored current company before opening a detail screen.
 * Pressing Back twice within two seconds kills the app.
 */
package com.dorritec.hrvv.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.dorritec.hrvv.MainApplication;
import com.dorritec.hrvv.R;
import com.dorritec.hrvv.baidupush.Utils;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.core.Constants;
import com.dorritec.hrvv.core.Engine;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.engines.UserLoginSearchPerformer;
import com.dorritec.hrvv.entries.Fan;
import com.dorritec.hrvv.entries.PushNotification;
import com.dorritec.hrvv.entries.UserInfo;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.Logger;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.StorageUtil;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.utils.SystemUtils;
import com.dorritec.hrvv.utils.UIUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于显示APP操作页面
 */
public class TabMainActivity extends TabActivity {

    /**
     * One receiver instance is registered for all three actions, so the single unregister in
     * onDestroy removes every registration.
     */
    private BroadcastReceiver broadcastReceiver;

    /**
     * Kept in a field so onDestroy can unregister the exact instance that setupListener registered
     * with the shared LocalSearchEngine.
     */
    private SearchManagerListener loginListener;

    /**
     * Tab labels, also used as tab tags; init replaces this with the string array resource. Index
     * i must line up with mTabClassArray[i] and with the indexes in mFooterRbIds.
     */
    public static String[] mTextviewArray = new String[3];

    /**
     * Array order defines the tab index. init loops over this length, so the label array must have
     * at least three entries.
     */
    public static Class<?>[] mTabClassArray = { CompanyActivity.class,
            ContactsActivity.class, UserSettingActivity.class };

    private RadioGroup m_radioGroup;

    private TabHost m_tabHost;

    /**
     * Buttons whose top drawable the receiver swaps between the normal and the unread-marker
     * selector.
     */
    private RadioButton mButtonCompany;

    private RadioButton mButtonFriends;

    private RadioButton mButtonSetting;

    /**
     * Static time in milliseconds of the last Back key-down. It starts at 0, so the first press
     * only shows the exit tip.
     */
    private static long mBackPressed;

    /**
     * Maps each bottom radio button id to its tab index. SparseIntArray.get returns 0 for an
     * unknown id, which would select the first tab.
     */
    private static SparseIntArray mFooterRbIds = new SparseIntArray();

    static {
        mFooterRbIds.put(R.id.rb_tabMain_company_new, 0);
        mFooterRbIds.put(R.id.rb_tabMain_friends, 1);
        mFooterRbIds.put(R.id.rb_tabMain_setting, 2);
    }

    /**
     * init must run before the receivers are registered, because the receiver writes to the
     * buttons that init looks up.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        // 百度推送，启动百度推送的服务
        this.startBaiduPushService();
        init();
        setupBroadcastListener();
        setupListener();
        // 处理启动时传入的Intent
        Intent intent = getIntent();
        if (intent != null) {
            handleAction(intent);
        }

    }

    /**
     * Delivered when an intent reaches this existing instance, so it goes through the same routing
     * as the launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleAction(intent);
    }

    /**
     * Only three actions are handled; any other action, or a null one, is ignored.
     */
    private void handleAction(Intent intent) {
        String action = intent.getAction();
        Logger.i("TabMainActivity", "action: " + action);
        if (action != null
                && action
                        .equals("com.dorritec.hrvv.extra.download.complete.notification")) {
            // Services are stopped before the downloaded package at the update installer path is
            // opened with the package-archive MIME type.
            Engine.instance().stopServices(false);
            UIUtils.openFile(this, SystemUtils.getUpdateInstallerPath()
                    .getAbsolutePath(),
                    "application/vnd.android.package-archive");
        } else if (action != null
                && action.equals("com.dorritec.hrvv.extra.download.cancel.notification")) {
            // The calling thread pauses for 900 ms before the download notification is cancelled
            // by its id.
            SystemClock.sleep(900);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                    .cancel(Engine.DOWNLOAD_NOTIFICATION_ID);
        } else if (action != null
                && action.equals("hrvv.action.notification.to.main")) {
            // 如果是自定义推送消息
            PushNotification notification = (PushNotification) intent
                    .getSerializableExtra("hrvv.intent.notification.to.main");
            Logger.i("TabMainActivity", "notification: " + notification);
            // 切换到推送消息所属的公司
            List<Fan> fans = (List<Fan>) StorageUtil.FileToObject(SystemUtils
                    .getFanCompanysPath());
            // Both lists are deserialized from files. If either is null, or the notification extra
            // is missing, the company switch is skipped, but routing below still runs.
            Fan currentFan = (Fan) StorageUtil.FileToObject(SystemUtils
                    .getFanCompanyPath());
            if (fans != null && currentFan != null && notification != null) {
                // The switch happens only when the notification's company differs from the stored
                // current company.
                if (currentFan.getCompanyId() != Long
                        .valueOf(notification.companyId)) {
                    // The loop has no break, so every fan entry with a matching company id is
                    // written as the current company and sends its own change broadcast; with
                    // duplicates the last one written stays.
                    for (Fan fan : fans) {
                        if (fan.getCompanyId() == Long
                                .valueOf(notification.companyId)) {
                            StorageUtil.SerializeToFile(fan, SystemUtils
                                    .getFanCompanyPath().getAbsolutePath());
                            sendBroadcast(new Intent(
                                    "hrvv.action.notification.tabmain.to.main"));
                        }
                    }
                }
            }

            // The target screen is chosen by notification type; with no notification nothing is
            // started.
            Intent i = new Intent();

            if (notification != null) {
                // notice opens the info detail screen with type, id and key extras; questionnaire
                // opens its detail screen with the id. payslip only broadcasts. follow and
                // unfollow both open the fan list. Any other type returns without starting
                // anything, though a company switch above may already have happened.
                if (notification.type.equals("notice")) {
                    // 推送的通知类型为公告
                    i.setClass(this, InfoDetailActivity.class);
                    i.putExtra("infoType", "notice");
                    i.putExtra("infoID", notification.id);
                    i.putExtra("infoKeyID", "noticeId");
                } else if (notification.type.equals("questionnaire")) {
                    // 推送的通知类型为问卷
                    i.setClass(this, QuestionnaireDetailActivity.class);
                    i.putExtra("infoID", notification.id);
                } else if (notification.type.equals("payslip")) {
                    // 推送的通知类型为工资条
                    Intent intentToMainFragment = new Intent(
                            "hrvv.action.notification.tabmain.to.main.payslip");
                    // Payslip is shown by the main tab screen itself, so a broadcast replaces an
                    // activity start and the method returns before startActivity.
                    sendBroadcast(intentToMainFragment);
                    return;
                } else if (notification.type.equals("follow")) {
                    // 推送的通知类型为粉丝
                    i.setClass(this, UserFanListActivity.class);
                } else if (notification.type.equals("unfollow")) {
                    // 推送的通知类型为取消关注
                    i.setClass(this, UserFanListActivity.class);
                } else {
                    return;
                }
                this.startActivity(i);
            }

        }
    }

    /**
     * Each registerReceiver call adds one action filter for the same receiver object.
     */
    private void setupBroadcastListener() {
        broadcastReceiver = new LocalBroadcastReceiver();
        this.registerReceiver(broadcastReceiver, new IntentFilter(
                "hrvv.action.tab.unread.company"));
        this.registerReceiver(broadcastReceiver, new IntentFilter(
                "hrvv.action.tab.unread.user"));
        this.registerReceiver(broadcastReceiver, new IntentFilter(
                "hrvv.action.notification.to.main"));
    }

    /**
     * Undoes both registrations made in onCreate, so neither the system nor the search engine
     * keeps calling into a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(broadcastReceiver);
        LocalSearchEngine.instance().unregisterListener(loginListener);
    }

    /**
     * 启动百度推送的服务
     */
    private void startBaiduPushService() {
        // Caches the log text in a static field on Utils before the push service starts.
        Utils.logStringCache = Utils.getLogText(getApplicationContext());

        // 以apikey的方式登录，apikey存放于manifest文件中
        PushManager.startWork(getApplicationContext(),
                0,
                Utils.getMetaValue(this, "api_key"));
        // The custom layout and view ids are found by name at runtime; getIdentifier returns 0 for
        // a name that does not exist.
        Resources resource = this.getResources();
        String pkgName = this.getPackageName();

        // 使用自定义样式
        CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
                this.getApplicationContext(), resource.getIdentifier(
                        "notification_custom_builder", "layout", pkgName),
                resource.getIdentifier("notification_icon", "id", pkgName),
                resource.getIdentifier("notification_title", "id", pkgName),
                resource.getIdentifier("notification_text", "id", pkgName));
        // Notifications clear themselves when tapped and use the default sound and vibration.
        cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
        cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
                | Notification.DEFAULT_VIBRATE);
        cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
        cBuilder.setLayoutDrawable(resource.getIdentifier(
                "simple_notification_icon", "drawable", pkgName));
        // Registers the custom builder under builder id 1.
        PushManager.setNotificationBuilder(this, 1, cBuilder);
    }

    /**
     * 初始化底部标签
     */
    private void init() {
        // The labels are loaded before the loop because each tab uses its label as both tag and
        // indicator.
        m_tabHost = this.getTabHost();
        mTextviewArray = this.getResources().getStringArray(
                R.array.tabMain_menus);
        int count = mTabClassArray.length;
        for (int i = 0; i < count; i++) {
            // Each tab's content is an intent for the activity class at the same index.
            TabHost.TabSpec tabSpec = m_tabHost
                    .newTabSpec(mTextviewArray[i])
                    .setIndicator(mTextviewArray[i])
                    .setContent(getTabItemIntent(i));
            m_tabHost.addTab(tabSpec);
        }
        m_radioGroup = (RadioGroup) this.findViewById(R.id.main_radiogroup);
        // The listener is set before the first child is toggled, so that toggle fires it and
        // selects tab 0. Example: checking rb_tabMain_friends maps to 1, so the tab tagged
        // mTextviewArray[1] is shown, which holds ContactsActivity.
        m_radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        m_tabHost
                                .setCurrentTabByTag(mTextviewArray[mFooterRbIds
                                        .get(checkedId)]);
                    }
                });
        // 设置第一个Tab被选中
        ((RadioButton) m_radioGroup.getChildAt(0)).toggle();
        // These lookups are what the unread receiver later uses to change icons.
        mButtonCompany = (RadioButton) this
                .findViewById(R.id.rb_tabMain_company_new);
        mButtonFriends = (RadioButton) this.findViewById(R.id.rb_tabMain_friends);
        mButtonSetting = (RadioButton) this.findViewById(R.id.rb_tabMain_setting);
    }

    /**
     * 获取底部标签的Intent内容
     */
    private Intent getTabItemIntent(int index) {
        // index comes only from the init loop, in range 0 to 2.
        return new Intent(this, mTabClassArray[index]);
    }

    /**
     * Logs in only when the data network is up; otherwise nothing happens. The result arrives
     * through loginListener, not as a return value.
     */
    public void login() {
        if (NetworkManager.instance().isDataUp()) {
            LocalSearchEngine.instance().performSearch(
                    new UserLoginSearchPerformer(JsonUtils
                            .toJson(combinationMap())));
        }
    }

    /**
     * 拼接请求json参数
     */
    private Map<String, String> combinationMap() {
        // Credentials come from stored preferences; the device id and push channel and user ids
        // are sent with them.
        Map<String, String> map = new HashMap<String, String>();
        map.put("cellphone", ConfigurationManager.instance().getString(
                "hrvv.prefs.username"));
        map.put("pwd", ConfigurationManager.instance().getString(
                "hrvv.prefs.password"));
        // A fixed channel string is sent on every login.
        map.put("channel", "Android-4.1-V1.3.0");
        map.put("deviceToken", StringUtils.getDeviceId(this));
        map.put("channelId", Constants.BAIDU_CHANNEL_ID);
        map.put("userId", Constants.BAIDU_USER_ID);
        return map;
    }

    /**
     * The listener is stored in loginListener in the same expression that registers it.
     */
    private void setupListener() {
        LocalSearchEngine.instance().registerListener(
                loginListener = new SearchManagerListener() {
                    @Override
                    public void onResults(SearchPerformer performer,
                            final Object obj) {
                        // The result is handled on the UI thread because it shows a toast.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (obj instanceof UserInfo) {
                                    UserInfo result = (UserInfo) obj;
                                    // Only a UserInfo with code 0 is handled; other codes and
                                    // other result types are ignored without a message.
                                    if (result.code == 0) {
                                        UIUtils.showShortMessage(
                                                getApplicationContext(),
                                                R.string.user_login_toast_success);
                                        // On success the login state and the profile fields from
                                        // result.datas are saved to preferences one key at a time.
                                        ConfigurationManager
                                                .instance()
                                                .setBoolean(
                                                        "hrvv.prefs.login.state",
                                                        true);
                                        ConfigurationManager
                                                .instance()
                                                .setLong(
                                                        "hrvv.prefs.userid",
                                                        result.datas.loginId);
                                        ConfigurationManager
                                                .instance()
                                                .setString(
                                                        "hrvv.prefs.nikename",
                                                        result.datas.userName);
                                        ConfigurationManager
                                                .instance()
                                                .setString(
                                                        "hrvv.prefs.loginname",
                                                        result.datas.loginName);
                                        ConfigurationManager
                                                .instance()
                                                .setString(
                                                        "hrvv.prefs.gender",
                                                        result.datas.gender);
                                        ConfigurationManager
                                                .instance()
                                                .setString(
                                                        "hrvv.prefs.birthday",
                                                        result.datas.birthday);
                                        ConfigurationManager
                                                .instance()
                                                .setString(
                                                        "hrvv.prefs.region",
                                                        result.datas.birthplace2show);
                                        ConfigurationManager
                                                .instance()
                                                .setString(
                                                        "hrvv.prefs.email",
                                                        result.datas.mail);
                                    }
                                }
                            }
                        });
                    }

                    // Finish and error callbacks are empty, so a failed login leaves the stored
                    // preferences unchanged.
                    @Override
                    public void onFinished(long token) {

                    }

                    @Override
                    public void onErrored() {

                    }
                });
    }

    /**
     * 重写dispatchKeyEvent 方法，点击手机的系统返回键事件在2s中内如果没有再次按下，Toast提示退出；如果2s中内再次按下返回键，退出应用
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Stays false for a Back key-down, so that event is reported as not handled.
        boolean flag = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Example: a press at 10000 ms followed by one at 11500 gives 12000 > 11500, so the
            // app is killed. A second press at 12500 instead shows the tip again.
            if (mBackPressed + 2000 > System.currentTimeMillis()) {
                MainApplication.killHrvv();
            } else {
                UIUtils.showShortMessage(this, R.string.app_exit_tips);
            }
            // Updated on every Back key-down, so each tip starts a new two-second window.
            mBackPressed = System.currentTimeMillis();
        } else {
            // Every event other than a Back key-down, including the Back key-up, goes to the
            // default dispatch.
            flag = super.dispatchKeyEvent(event);
        }
        return flag;
    }

    /**
     * Inner class so it can change this activity's buttons and call login directly.
     */
    private final class LocalBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Company tab marker. The count defaults to 0 when the extra is missing.
            if (intent.getAction().equals(
                    "hrvv.action.tab.unread.company")) {
                /* 公司Tab的新状态 */
                int totalUnReadNum = intent.getIntExtra(
                        "hrvv.action.tab.unread.company.num", 0);
                // Any count other than zero, negative included, shows the marker icon.
                if (totalUnReadNum != 0) {
                    mButtonCompany
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    0,
                                    R.drawable.tab_selector_company_new, 0, 0);
                } else {
                    mButtonCompany.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.tab_selector_company, 0, 0);
                }

            } else if (intent.getAction().equals(
                    "hrvv.action.tab.unread.user")) {
                /* 设置的Tab的新状态 */
                boolean newSetting = intent.getBooleanExtra(
                        "hrvv.action.tab.unread.user.new", false);
                // Settings tab marker, driven by a boolean extra that defaults to false.
                if (newSetting) {
                    mButtonSetting.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.tab_selector_setting_new, 0, 0);
                } else {
                    mButtonSetting.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.tab_selector_setting, 0, 0);
                }

            } else if (intent.getAction().equals(
                    "hrvv.action.notification.to.main")) {
                // A push notification broadcast only triggers a login here; its routing to screens
                // happens in handleAction.
                login();
            }
        }

    }
}
