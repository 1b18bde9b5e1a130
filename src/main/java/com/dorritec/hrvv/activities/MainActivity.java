/*
 * Hosts the three-tab main screen, where the company, friends and me fragments sit in a ViewPager
 * with a row of tab buttons. setTabSelection keeps the buttons and the pager in step, whether a
 * button is clicked or a page is swiped. Intents from download notifications and from push
 * notifications are routed through handleAction, both at creation and through onNewIntent. A
 * broadcast receiver updates the tab badges and, on a forwarded push, logs in again in the
 * background with the stored credentials. Pressing back twice within two seconds exits the app.
 */
package com.dorritec.hrvv.activities;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.igexin.sdk.PushManager;
import com.dorritec.hrvv.MainApplication;
import com.dorritec.hrvv.R;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.core.Constants;
import com.dorritec.hrvv.core.Engine;
import com.dorritec.hrvv.core.GeTuiIntentService;
import com.dorritec.hrvv.entries.Fan;
import com.dorritec.hrvv.entries.PushNotification;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.entries.UserInfo;
import com.dorritec.hrvv.fragments.ContactFragment;
import com.dorritec.hrvv.fragments.HomeFragment;
import com.dorritec.hrvv.fragments.MineFragment;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.http.UserManager;
import com.dorritec.hrvv.param.LoginParam;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.Logger;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.StorageUtil;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.utils.SystemUtils;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.TabBarButton;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AbstractActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

  private static final String TAG = "MainActivity";
  private ViewPager  viewPager;      // tab内容的ViewPager
  private TabBarButton buttonMain;      // 公司tab的按钮 
  private TabBarButton buttonFriends;   // 朋友tab的按钮
  private TabBarButton buttonMe;        // 我tab的按钮
  private List<Fragment>  tabs;         // 用于对Fragment进行管理
  private HomeFragment    home;         // 第一个tab的实例
  private ContactFragment contact;      // 第二个tab的实例
  private MineFragment    mine;         // 第三个tab的实例
  /**
   * Index of the last selected tab; it starts at 0, so selecting tab 0 at startup does not trigger
   * a company message refresh.
   */
  private int currentIndex;
  /**
   * One receiver is registered for three actions and is unregistered once in onDestroy.
   */
  private BroadcastReceiver broadcastReceiver;

  public MainActivity() {
    super(R.layout.activity_main);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Listeners are attached before setupDatas, so the pager's page-change callback is already set
    // when the first tab is selected.
    setupListener();
    setupDatas();
    setupBroadcastListener();
    Intent intent = getIntent();
    if (intent != null) {
      handleAction(intent);
    }
    // 注册推送消息处理服务
    PushManager.getInstance().registerPushIntentService(getApplicationContext(), GeTuiIntentService.class);
  }
  
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // A later intent delivered to this running instance gets the same routing as the one that
    // created it.
    handleAction(intent);
  }

  /**
   * Static, so the time of the last back press is shared across instances in the process; it is 0
   * until the first press.
   */
  private static long mBackPressed;

  private void handleAction(Intent intent) {
    String action = intent.getAction();
    Logger.i(TAG, "action: " + action);
    // A finished download stops the engine's services and opens the downloaded installer file as
    // an APK.
    if (action != null && action.equals("com.dorritec.hrvv.extra.download.complete.notification")) {
      Engine.instance().stopServices(false);
      UIUtils.openFile(this, SystemUtils.getUpdateInstallerPath().getAbsolutePath(),
        "application/vnd.android.package-archive");
    } else if (action != null && action.equals("com.dorritec.hrvv.extra.download.cancel.notification")) {
      // Waits 900 ms before cancelling the download notification by the id Engine uses for it.
      SystemClock.sleep(900);
      NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      mNotificationManager.cancel(Engine.DOWNLOAD_NOTIFICATION_ID);
    } else if (action != null && action.equals("hrvv.action.notification.to.main")) {
      PushNotification notification = (PushNotification) intent
        .getSerializableExtra("hrvv.intent.notification.to.main");
      Logger.i(TAG, "notification: " + notification);
      
      // The followed companies and the current company are read from cached files; if either is
      // missing, no company switch happens.
      List<Fan> fans = (List<Fan>) StorageUtil.FileToObject(SystemUtils.getFanCompanysPath());
      Fan currentFan = (Fan) StorageUtil.FileToObject(SystemUtils.getFanCompanyPath());
      
      // The current company is replaced only when the push belongs to a different company. The
      // matching entry from the list is saved as the new current one.
      if (notification != null && fans != null && currentFan != null
          && currentFan.getCompanyId() != Long.valueOf(notification.companyId)) {
        for (Fan fan : fans) {
          if (fan.getCompanyId() == Long.valueOf(notification.companyId)) {
            StorageUtil.SerializeToFile(fan, SystemUtils.getFanCompanyPath().getAbsolutePath());   // * 保存当前Fan
            if (!notification.type.equals("unfollow")) {  // * 由unfollow导致的company切换不刷新
              Intent mIntent = new Intent("hrvv.action.notification.tabmain.to.main"); // * 刷新某些数据
              sendBroadcast(mIntent);
            }
          }
        }
      }
      
      // The push type selects the screen to open: notice and questionnaire open a detail view, and
      // follow and unfollow open the fan list.
      Intent target = new Intent();
      if (notification != null) {
        if (notification.type.equals("notice")) {
          target.setClass(MainActivity.this, InfoDetailActivity.class);
          target.putExtra("infoType", "notice");
          target.putExtra("infoID", notification.id);
          target.putExtra("infoKeyID", "noticeId");
        } else if (notification.type.equals("questionnaire")) {
          target.setClass(MainActivity.this, QuestionnaireDetailActivity.class);
          target.putExtra("infoID", notification.id);
        } else if (notification.type.equals("payslip")) {
          // A payslip push starts no activity; it only broadcasts a request to switch to the pay
          // view and returns.
          Intent tabIntent = new Intent("hrvv.action.notification.tabmain.to.main.payslip"); // * 通知切换到薪酬界面
          sendBroadcast(tabIntent);
          return;
        } else if (notification.type.equals("follow")) {
          target.setClass(MainActivity.this, UserFanListActivity.class);
        } else if (notification.type.equals("unfollow")) {
          target.setClass(MainActivity.this, UserFanListActivity.class);
        } else {
          // Unknown types, like a null notification, open nothing.
          return;
        }
        startActivity(target);
      }
    }
  }
  
  private void setupBroadcastListener() {
    broadcastReceiver = new LocalBroadcastReceiver();
    // The same receiver instance takes all three actions; the action is checked in onReceive.
    registerReceiver(broadcastReceiver, new IntentFilter("hrvv.action.tab.unread.company"));
    registerReceiver(broadcastReceiver, new IntentFilter("hrvv.action.tab.unread.user"));
    registerReceiver(broadcastReceiver, new IntentFilter("hrvv.action.notification.to.main"));
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    unregisterReceiver(broadcastReceiver);
  }
  
  private void setupDatas() {
    tabs = new ArrayList<Fragment>();
    // After a restore the pager shows the fragment it restored (FragmentPagerAdapter's tag), so that one is refreshed.
    Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.activity_main_view_pager + ":0");
    home = restored != null ? (HomeFragment) restored : new HomeFragment();
    tabs.add(home);
    contact = new ContactFragment();
    tabs.add(contact);
    mine = new MineFragment();
    tabs.add(mine);
    TabPagerAdapter pageAdapter = new TabPagerAdapter(getSupportFragmentManager());
    viewPager.setAdapter(pageAdapter);
    // A limit of 2 keeps both neighbours of any page, so all three fragments stay alive when
    // switching tabs.
    viewPager.setOffscreenPageLimit(2);
    
    setTabSelection(0);
  }
  
  private void setupListener() {
    buttonMain.setOnClickListener(this);
    buttonFriends.setOnClickListener(this);
    buttonMe.setOnClickListener(this);
    viewPager.setOnPageChangeListener(this);
  }

  @Override
  protected void initComponents() {
    viewPager = findView(R.id.activity_main_view_pager);
    buttonMain = findView(R.id.activity_main_button_main);
    buttonFriends = findView(R.id.activity_main_button_friends);
    buttonMe = findView(R.id.activity_main_button_me);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.activity_main_button_main:
        setTabSelection(0);
        break;
      case R.id.activity_main_button_friends:
        setTabSelection(1);
        break;
      case R.id.activity_main_button_me:
        setTabSelection(2);
        break;
    }
  }

  /**
   * 根据传入的index参数来设置选中的tab页。
   * 
   * @param index
   *            每个tab页对应的下标。0表示公司，1表示朋友，2表示我。
   */
  private void setTabSelection(int index) {
    // All three buttons are reset first, so only the chosen button ends up shown as selected.
    clearSelection();
    switch (index) {
      case 0:
        buttonMain.setImageResource(R.drawable.tab_ic_company_sel);
        buttonMain.setSelection();
        // If the pager reports this change back through onPageSelected before currentIndex is
        // updated, the nested call refreshes home and updates currentIndex. The check below then
        // sees no change, so the refresh is not done twice.
        viewPager.setCurrentItem(0, false);
        
        // * 从其他tab切换回来时刷新公司消息
        if(currentIndex != index)
          home.getCompanyMessageTask();
        
        currentIndex = index;
        
        break;
      case 1:

        buttonFriends.setImageResource(R.drawable.tab_ic_friends_sel);
        buttonFriends.setSelection();
        viewPager.setCurrentItem(1, false);
        
        currentIndex = index;
        
        break;
      case 2:
        buttonMe.setImageResource(R.drawable.tab_ic_setting_sel);
        buttonMe.setSelection();
        viewPager.setCurrentItem(2, false);
        
        currentIndex = index;
        
        break;
    }
  }

  private void clearSelection() {
    buttonMain.setImageResource(R.drawable.tab_ic_company_nor);
    buttonFriends.setImageResource(R.drawable.tab_ic_friends_nor);
    buttonMe.setImageResource(R.drawable.tab_ic_setting_nor);
    buttonMain.clearSelection();
    buttonFriends.clearSelection();
    buttonMe.clearSelection();
  }

  /**
   * 碎片适配器，真实的碎片对象集合
   */
  private final class TabPagerAdapter extends FragmentPagerAdapter {

    public TabPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      // Positions in tabs are the tab indexes used by setTabSelection: 0 home, 1 contact, 2 mine.
      return tabs.get(position);
    }

    @Override
    public int getCount() {
      return tabs.size();
    }

  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageSelected(int position) {
    // A swipe goes through the same selection path as a button click, so the button state follows
    // the page.
    setTabSelection(position);
  }

  @Override 
  public boolean dispatchKeyEvent(KeyEvent event) { 
    boolean result = true; 
    // A press at t shows the exit hint. A second press at t+1500 ms falls within 2000 ms and kills
    // the app, while one at t+2500 ms only shows the hint again.
    if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) { 
      if(mBackPressed + 2000 > System.currentTimeMillis()) { 
        MainApplication.killHrvv();
      } else { 
        UIUtils.showShortMessage(this, R.string.app_exit_tips);
      } 
      // The time is updated on every press, so each press that comes too late starts a new
      // two-second window.
      mBackPressed = System.currentTimeMillis(); 
      // The back key-down is not passed to super, so back never closes this activity through
      // default handling.
      result = false; 
    } else { 
      result = super.dispatchKeyEvent(event); 
    } 
    return result; 
  } 
  
  private final class LocalBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals("hrvv.action.tab.unread.company")) {
        // The extra is the total unread count for the company tab; if it is absent, 0 clears the
        // badge.
        int totalUnReadNum = intent.getIntExtra("hrvv.action.tab.unread.company.num", 0);
        buttonMain.setBadgeNum(totalUnReadNum);
      } else if (intent.getAction().equals("hrvv.action.tab.unread.user")) {
        boolean newSetting = intent.getBooleanExtra("hrvv.action.tab.unread.user.new", false);
        // The me tab shows a flag rather than a count: badge 1 when something new exists, 0
        // otherwise.
        buttonMe.setBadgeNum(newSetting ? 1 : 0);
      } else if (intent.getAction().equals("hrvv.action.notification.to.main")) {
        // A forwarded push notification triggers a silent login with the stored credentials.
        login();
      }
    }
    
  }
  
  public void login() {
    // When offline, nothing happens and no message is shown.
    if (NetworkManager.instance().isDataUp()) {
      final LoginParam param = new LoginParam();
      param.cellphone = ConfigurationManager.instance().getString("hrvv.prefs.username");
      param.pwd = ConfigurationManager.instance().getString("hrvv.prefs.password");
      param.channel = ConfigurationManager.instance().getString(Constants.APP_CHANNEL);
      param.deviceToken = StringUtils.getDeviceId(this);
      
      UserManager.login(param, new ContentListener<UserInfo>() {
        @Override
        public void onSuccess(UserInfo result) {
          if (null != result) {
            if (result.code == 0) {
              // If the server's account has a different cellphone than the stored username, the
              // full login screen is shown and no profile data is written.
              if (!result.datas.cellphone.equals(param.cellphone)) {
                loginUI();
                return;
              }
              
              // 写入本地
              ConfigurationManager.instance().setBoolean("hrvv.prefs.login.state", true);
              ConfigurationManager.instance().setLong("hrvv.prefs.userid", result.datas.loginId);
              ConfigurationManager.instance().setString("hrvv.prefs.nikename", result.datas.userName);
              ConfigurationManager.instance().setString("hrvv.prefs.loginname", result.datas.loginName);
              ConfigurationManager.instance().setString("hrvv.prefs.gender", result.datas.gender);
              ConfigurationManager.instance().setString("hrvv.prefs.birthday", result.datas.birthday);
              ConfigurationManager.instance().setString("hrvv.prefs.region", result.datas.birthplace2show);
              ConfigurationManager.instance().setString("hrvv.prefs.email", result.datas.mail);
              ConfigurationManager.instance().setString("hrvv.prefs.icon.photo", result.datas.photo);
              ConfigurationManager.instance().setString("hrvv.prefs.user.cpf", result.datas.cpf);
              ConfigurationManager.instance().setString("hrvv.prefs.socialSecurity", result.datas.socialSecurity);
            }
          }
        }
        
        @Override
        public void onError(Throwable error, String content) {
          Logger.e(TAG, "login error: " + content, error);
          // An error body is parsed as a Result. Code 1006 sends the user to the login screen,
          // while other codes are only logged. A missing body is treated as a network failure.
          if (content != null) {
            Result result = JsonUtils.toObject(content, Result.class);
            if (result != null && result.code == 1006) {
              loginUI();
            }
          } else {
            showErrorNetWork();
          }
        }
      });
    }
  }
  
  private void loginUI() {
    Intent intent = new Intent(this, UserLoginActivity.class);
    intent.putExtra("mustLogin", true);
    // CLEAR_TOP together with finish leaves the login screen on top, with this main screen closed.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    finish();
  }

}
