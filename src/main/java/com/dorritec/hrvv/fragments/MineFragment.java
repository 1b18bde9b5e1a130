/*
 * Shows the signed-in user's profile page. initComponents reads the stored profile values from
 * ConfigurationManager into the views and sends every row and the logout button to onClick. Each
 * row opens an editing screen with startActivityForResult, and onActivityResult writes the
 * returned value back into the matching view, uploading a new photo first. A questionnaire query
 * and an update check go out through LocalSearchEngine when the data connection is up, and the
 * listener registered in onResume either stores a per-user flag or toggles and broadcasts the
 * new-version dot.
 */
package com.dorritec.hrvv.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.activities.AboutActivity;
import com.dorritec.hrvv.activities.ChangePasswordActivity;
import com.dorritec.hrvv.activities.ChangePhoneActivity;
import com.dorritec.hrvv.activities.ChoosePictureActivity;
import com.dorritec.hrvv.activities.HelpActivity;
import com.dorritec.hrvv.activities.MainActivity;
import com.dorritec.hrvv.activities.NotificationListActivity;
import com.dorritec.hrvv.activities.UserFanListActivity;
import com.dorritec.hrvv.activities.UserLoginActivity;
import com.dorritec.hrvv.activities.UserSettingBirthdayActivity;
import com.dorritec.hrvv.activities.UserSettingEmailChangeActivity;
import com.dorritec.hrvv.activities.UserSettingRegionProvinceSelectActivity;
import com.dorritec.hrvv.activities.UserSettingSexSelectActivity;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.core.Constants;
import com.dorritec.hrvv.engines.CheckUpdatePerformer;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.engines.QASearchPerformer;
import com.dorritec.hrvv.engines.SoftWareUpdater;
import com.dorritec.hrvv.entries.QA;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.entries.Update;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.http.UserManager;
import com.dorritec.hrvv.param.UserInfoParam;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.utils.ImageLoader;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.Logger;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.utils.SystemUtils;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.AbstractFragment;
import com.dorritec.hrvv.views.ShowMessageDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements View.OnClickListener itself, so one switch on the view id handles every clickable
 * row.
 */
public class MineFragment extends AbstractFragment implements View.OnClickListener
{
    /**
     * tag.
     */
    private static final String TAG = "UserActivity";

    /**
     * Clickable rows, each registered with this fragment as its click listener in initComponents.
     */
    private View                viewAddress, viewBirthday, viewEmail, viewCellphone, viewPassword, viewCheckUpdate,
            viewMessage, viewRelativeCompany, viewAbout, viewHelp;

    /**
     * Display fields filled from preferences by setViewValue and updated later by
     * onActivityResult.
     */
    private TextView            textName, textBirthday, textEmail, textAddress, textCellphone;

    private Button              buttonLogout;
    /**
     * Shown when checkUpdate finds the installed version older than the server's version, and
     * hidden otherwise.
     */
    private View                viewNewDot;

    /**
     * Assigned in onActivityCreated. It is the Context for every intent, the target of
     * runOnUiThread in the listener and the source of the dialog's fragment manager, so those
     * paths need it set first.
     */
    private MainActivity        activity;
    /**
     * Kept so onDestroy can unregister the same instance that setupListener registered.
     */
    private SearchManagerListener listener;
    private ImageView           imageIcon, imageSex;

    public MineFragment() {
        super(R.layout.activity_user_setting);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both requests are sent only when NetworkManager reports data up. Their results arrive
        // through the listener registered in onResume, not here.
        executeGetQSTask();
        getVersionTask();
        // The cast throws ClassCastException if any other activity hosts this fragment.
        activity = (MainActivity) getActivity();
    }

    private void getVersionTask() {
        if (NetworkManager.instance().isDataUp()) {
            // The request body is the JSON form of the single type=Android entry built by
            // setupVersionParams.
            LocalSearchEngine.instance().performSearch(new CheckUpdatePerformer(JsonUtils.toJson(setupVersionParams())));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The key is the stored user id as a decimal string, so id 42 gives key "42", the same key
        // setTag writes. Once that flag is true, later resumes skip registering the listener.
        if (!ConfigurationManager.instance().getBoolean(
                "" + ConfigurationManager.instance().getLong("hrvv.prefs.userid"))) {
            setupListener();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalSearchEngine.instance().unregisterListener(listener);
    }

    @Override
    protected void initComponents(View v) {
        imageIcon = findView(v, R.id.view_user_new_image_icon);
        textName = findView(v, R.id.view_user_new_text_sex);
        imageSex = findView(v, R.id.view_user_new_image_sex_show);

        textBirthday = findView(v, R.id.view_user_new_text_birthday_show);

        textAddress = findView(v, R.id.view_user_new_text_address_show);
        textEmail = findView(v, R.id.view_user_new_text_email_show);
        textCellphone = findView(v, R.id.view_user_text_cellphone_show);

        viewBirthday = findView(v, R.id.view_user_new_layout_birthday);
        viewAddress = findView(v, R.id.view_user_new_layout_address);
        viewEmail = findView(v, R.id.view_user_new_layout_email);
        viewCellphone = findView(v, R.id.view_user_new_layout_cellphone);
        viewPassword = findView(v, R.id.view_user_new_layout_password);
        viewMessage = findView(v, R.id.view_user_new_layout_message);
        viewRelativeCompany = findView(v, R.id.view_user_new_layout_relative_company);
        viewAbout = findView(v, R.id.view_user_new_layout_about);
        viewHelp = findView(v, R.id.view_user_new_layout_help);
        viewCheckUpdate = findView(v, R.id.view_user_new_layout_checkupdate);

        viewNewDot = findView(v, R.id.view_user_new_image_dot);
        buttonLogout = findView(v, R.id.view_user_new_button_logout);

        imageIcon.setOnClickListener(this);
        imageSex.setOnClickListener(this);
        viewBirthday.setOnClickListener(this);
        viewAddress.setOnClickListener(this);
        viewEmail.setOnClickListener(this);
        viewCellphone.setOnClickListener(this);
        viewPassword.setOnClickListener(this);
        viewMessage.setOnClickListener(this);
        viewRelativeCompany.setOnClickListener(this);
        viewAbout.setOnClickListener(this);
        viewHelp.setOnClickListener(this);
        viewCheckUpdate.setOnClickListener(this);
        buttonLogout.setOnClickListener(this);
        // Must come after all the findView calls, because setViewValue writes into these fields.
        setViewValue();
    }

    /** 给程序的其他组件和控件赋值. */
    private void setViewValue() {
        // 用户个人信息
        String userIconString = ConfigurationManager.instance().getString("hrvv.prefs.icon.photo");
        String user_name = ConfigurationManager.instance().getString("hrvv.prefs.loginname");
        String userSexString = ConfigurationManager.instance().getString("hrvv.prefs.gender");

        String userBirthdayString = ConfigurationManager.instance().getString("hrvv.prefs.birthday");
        String userAddressFinalString = ConfigurationManager.instance().getString("hrvv.prefs.region");

        String userEmailString = ConfigurationManager.instance().getString("hrvv.prefs.email");
        String userCellphoneString = ConfigurationManager.instance().getString("hrvv.prefs.phone");

        if (StringUtils.isNullOrEmpty(userIconString)) {
            imageIcon.setImageResource(R.drawable.man_icon);
        } else {
            ImageLoader.getInstance().displayImage(userIconString, imageIcon,
                    getResources().getDimensionPixelSize(R.dimen.user_icon_wh));
        }

        textName.setText(TextUtils.isEmpty(user_name) ? "" : user_name);

        // sexString keeps the raw stored gender so that jumpToSexSetting can pass it on.
        sexString = TextUtils.isEmpty(userSexString) ? "" : userSexString;

        // Only the value "1" shows the male icon; an empty value or any other value shows the
        // female icon.
        imageSex.setImageResource(TextUtils.isEmpty(userSexString) ? R.drawable.user_gender_female
                : userSexString.equals("1") ? R.drawable.user_gender_male : R.drawable.user_gender_female);

        String birthdayShow = "";
        if (!TextUtils.isEmpty(userBirthdayString)) {
            // Eight digits are split 4-2-2, so "19900512" becomes "1990-05-12". Seven digits are
            // split 4-1-2, so "1990512" becomes "1990-5-12". Any other length is shown unchanged.
            if (userBirthdayString.length() == 8) {
                birthdayShow = userBirthdayString.subSequence(0, 4) + "-"
                        + userBirthdayString.substring(4, 6) + "-" + userBirthdayString.substring(6, 8);
            } else if (userBirthdayString.length() == 7) {
                birthdayShow = userBirthdayString.subSequence(0, 4) + "-"
                        + userBirthdayString.substring(4, 5) + "-" + userBirthdayString.substring(5, 7);
            } else {
                birthdayShow = userBirthdayString;
            }
        }
        textBirthday.setText(birthdayShow);
        textAddress.setText(TextUtils.isEmpty(userAddressFinalString) ? "" : userAddressFinalString);

        textEmail.setText(TextUtils.isEmpty(userEmailString) ? "" : userEmailString);
        textCellphone.setText(TextUtils.isEmpty(userCellphoneString) ? "" : userCellphoneString);
    }

    @Override
    public void onClick(View v) {
        // Photo, gender, birthday, region and e-mail use request codes that onActivityResult
        // handles. Phone and password use INTENT_REQUEST_CODE_OTHER and the other screens use 0,
        // and both fall to its default branch.
        switch (v.getId()) {
        case R.id.view_user_new_image_icon: {
            /** 头像. */
            jumpToActivity(ChoosePictureActivity.class, INTENT_REQUEST_CODE_ICON);
            break;
        }
        case R.id.view_user_new_image_sex_show: {
            // 性别
            jumpToSexSetting();
            break;
        }
        case R.id.view_user_new_layout_birthday: {
            // 生日
            jumpToBirthdaySetting();
            break;
        }

        case R.id.view_user_new_layout_address: {
            // 地址
            jumpToActivity(UserSettingRegionProvinceSelectActivity.class, INTENT_REQUEST_CODE_REGION);
            break;
        }

        case R.id.view_user_new_layout_email: {
            // E-mail
            jumpToEmailSetting();

        }
            break;
        case R.id.view_user_new_layout_cellphone: {
            // 手机
            jumpToActivity(ChangePhoneActivity.class, INTENT_REQUEST_CODE_OTHER);
            break;
        }
        case R.id.view_user_new_layout_password: {
            /** 修改密码. */
            jumpToActivity(ChangePasswordActivity.class, INTENT_REQUEST_CODE_OTHER);
            break;
        }
        case R.id.view_user_new_layout_message: {
            /** 消息通知. */
            jumpToActivity(NotificationListActivity.class, 0);
            break;
        }
        case R.id.view_user_new_layout_relative_company: {
            // 相关公司.
            jumpToActivity(UserFanListActivity.class, 0);
            break;
        }
        case R.id.view_user_new_layout_about: {
            /** 关于. */
            jumpToActivity(AboutActivity.class, 0);
            break;
        }
        case R.id.view_user_new_layout_help: {
            /** 帮助. */
            jumpToActivity(HelpActivity.class, 0);
            break;

        }
        case R.id.view_user_new_layout_checkupdate: {
            // 检查更新
            getCurrentVersion();
            break;
        }
        case R.id.view_user_new_button_logout: {
            /** 注销登录. */
            logoff();
            break;
        }
        default:
            break;
        }
    }

    /**
     * 检查是否有新版本
     */
    public void getCurrentVersion() {
        // The updater is obtained with activity, so this needs onActivityCreated to have run. The
        // automatic check in getVersionTask goes through the search engine instead.
        SoftWareUpdater.instance(activity).checkForUpdate(activity, true);
    }

    /**
     * 请求问卷数据
     */
    private void executeGetQSTask() {
        if (NetworkManager.instance().isDataUp()) {
            LocalSearchEngine.instance().performSearch(new QASearchPerformer(JsonUtils.toJson(setupQSParams())));
        }
    }

    /**
     * 监听结果
     */
    private void setupListener() {
        // Registers the listener and stores it in the field in one step, so onDestroy can remove
        // it.
        LocalSearchEngine.instance().registerListener(listener = new SearchManagerListener() {
            @Override
            public void onResults(SearchPerformer performer, final Object obj) {
                // The thread of the callback is not assumed, so the handling, which can change
                // viewNewDot, is posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        /** 只有QA的code是0的时候，才算有问题. */
                        if (obj instanceof QA) {
                            QA result = (QA) obj;
                            // The flag is set true only for code 0 with a non-empty question list.
                            // Code 0 with datas present but questions null or empty writes
                            // nothing, and a non-zero code or null datas writes false.
                            if (result.code == 0) {
                                if (result.datas != null) {
                                    if (result.datas.questions != null && result.datas.questions.size() > 0) {
                                        setTag(true);
                                    }
                                } else {
                                    setTag(false);
                                }
                            } else {
                                setTag(false);
                            }
                        } else if (obj instanceof Update) {

                            checkUpdate((Update) obj);
                        }
                    }
                });
            }

            @Override
            public void onFinished(long token) {

            }

            @Override
            public void onErrored() {

                activity.runOnUiThread(new Runnable() {
                    public void run() {

                    }
                });

            }
        });
    }

    /**
     * 检查app是否已经升级到最新
     */
    private void checkUpdate(Update update) {
        String lastestVersion = update.version;

        boolean oldVersion = isHrvvOld(Constants.HRVV_VERSION_STRING, lastestVersion);
        // The broadcast carries the same boolean as the dot, so any component receiving this
        // action can mirror it.
        Intent intent = new Intent("hrvv.action.tab.unread.user");
        if (oldVersion) {
            viewNewDot.setVisibility(View.VISIBLE);
            intent.putExtra("hrvv.action.tab.unread.user.new", true);
        } else {
            viewNewDot.setVisibility(View.GONE);
            intent.putExtra("hrvv.action.tab.unread.user.new", false);
        }
        activity.sendBroadcast(intent);
    }

    /**
     * 是否旧版本(安装版本比最新版本小).
     */
    private boolean isHrvvOld(String hrvvVersion, String qaVersion) {
        // The parts are compared as numbers, so "1.9" against "1.10" gives "old".
        int compareNum = StringUtils.compareVersion(hrvvVersion, qaVersion);
        // Returns true only when compareVersion gives a negative value; zero (equal versions) or a
        // positive value gives false.
        return compareNum == 0 ? false : compareNum > 0 ? false : true;
    }

    /**
     * 以用户ID为键保存标记.
     */
    private void setTag(Boolean isSetting) {
        // Stored under the user id as a decimal string, the key that onResume checks before
        // registering the listener.
        ConfigurationManager.instance().setBoolean(
                "" + ConfigurationManager.instance().getLong("hrvv.prefs.userid"), isSetting);
    }

    private Map<String, String> setupVersionParams() {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("type", "Android");
        return maps;
    }

    private Map<String, String> setupQSParams() {
        Map<String, String> maps = new HashMap<String, String>();
        // The questionnaire is requested with the stored phone number as loginName.
        maps.put("loginName", ConfigurationManager.instance().getString("hrvv.prefs.phone"));
        return maps;
    }

    /** 转到性别 */
    private void jumpToSexSetting() {
        Intent intent = new Intent(activity, UserSettingSexSelectActivity.class);
        // Sends the current gender value under the "birthdaySex" key.
        intent.putExtra("birthdaySex", sexString);
        startActivityForResult(intent, INTENT_REQUEST_CODE_GENDER);
    }

    // 生日

    private void jumpToBirthdaySetting() {
        Intent intent = new Intent(activity, UserSettingBirthdayActivity.class);
        // Sends the formatted text now on screen, such as "1990-05-12", not the raw stored value.
        intent.putExtra("birthdaySetting", textBirthday.getText().toString());
        startActivityForResult(intent, INTENT_REQUEST_CODE_BIRTHDAY);
    }

    // E-mail

    private void jumpToEmailSetting() {
        Intent intent = new Intent(activity, UserSettingEmailChangeActivity.class);
        /** 之前的email地址. */
        intent.putExtra("emailSetting", textEmail.getText().toString());
        // Sends the address shown on screen, which setViewValue or an earlier e-mail result put
        // there.
        startActivityForResult(intent, INTENT_REQUEST_CODE_EMAIL);
    }

    /**
     * 跳转到指定界面.
     */
    private void jumpToActivity(Class<?> cls, int requestCode) {
        Intent intent = new Intent(activity, cls);
        // Even requestCode 0 starts the screen for a result; onActivityResult ignores codes that
        // have no case.
        startActivityForResult(intent, requestCode);
    }

    /**
     * 退出登录
     */
    private void logoff() {
        // Any throwable raised while building or showing the dialog is logged instead of
        // propagated.
        try {
            String title = getResources().getString(R.string.preferences_log);
            String message = getResources().getString(R.string.logout_tip);

            ShowMessageDialog dialog = new ShowMessageDialog();
            dialog.setTitle(title);
            dialog.setMessage(message);
            // The cancel label goes first and the logout label second; onYes carries out the
            // logout.
            dialog.setButtonString(getResources().getString(R.string.cancel), getResources().getString(R.string.logout));
            dialog.setListener(new ShowMessageDialog.OnYesNoListener() {

                @Override
                public void onYes(ShowMessageDialog dialog) {

                    /** 清除登录状态和账号信息. */
                    ConfigurationManager.instance().setBoolean("hrvv.prefs.login.click", false);
                    // Clears the login flag and the stored credentials before opening the login
                    // screen. It then finishes the host so that going back does not return to it.
                    ConfigurationManager.instance().setString("hrvv.prefs.username", null);
                    ConfigurationManager.instance().setString("hrvv.prefs.password", null);

                    Intent intent = new Intent(activity, UserLoginActivity.class);
                    startActivity(intent);
                    activity.finish();
                }

                @Override
                public void onNo(ShowMessageDialog dialog) {

                }
            });
            dialog.show(activity.getSupportFragmentManager());

        } catch (Throwable e) {
            Logger.e(TAG, "Error to notify user", e);
        }
    }

    /** 修改资料成功. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns early only when there is no data and the code is gender, birthday, region or
        // e-mail, the branches that read data. The icon branch does not read data, so it still
        // runs.
        if (data == null && isNullData(requestCode)) {
            return;
        }
        switch (requestCode) {
        case INTENT_REQUEST_CODE_GENDER:
        {
            // The returned text is compared with the localized "man" string. A match stores "1"
            // and anything else stores "0", the same codes setViewValue reads.
            sexString = data.getDataString().equals(getResources().getString(R.string.userSetting_genderMan)) ? "1"
                    : "0";
            imageSex.setImageResource(data.getDataString().equals(
                    getResources().getString(R.string.userSetting_genderMan)) ? R.drawable.user_gender_male
                    : R.drawable.user_gender_female);
        }

            break;
        case INTENT_REQUEST_CODE_BIRTHDAY:
            // Shows the returned string as it is, without the reformatting that setViewValue
            // applies.
            textBirthday.setText(data.getDataString());
            break;

        case INTENT_REQUEST_CODE_REGION: {
            // When a city preference exists, the address is rebuilt from three preferences joined
            // by single spaces. Otherwise the string returned by the screen is shown.
            if (ConfigurationManager.instance().getString("hrvv.prefs.user.info.region.city") != null) {
                String province = ConfigurationManager.instance().getString("hrvv.prefs.user.info.region.province");
                String city = ConfigurationManager.instance().getString("hrvv.prefs.user.info.region.city");
                String county = ConfigurationManager.instance().getString("hrvv.prefs.username.region");
                textAddress.setText(province + " " + city + " " + county);
            } else {
                textAddress.setText(data.getDataString());
            }
        }
            break;
        case INTENT_REQUEST_CODE_EMAIL:
            textEmail.setText(data.getDataString());
            break;

        case INTENT_REQUEST_CODE_ICON:
        {
            // Only RESULT_OK goes on. The chosen picture path comes from SystemUtils.getIconName,
            // not from the intent.
            if (resultCode == Activity.RESULT_OK) {
                // 当前用户的图片地址用户修改后先存请本地.
                String userIconStringPrev = SystemUtils.getIconName();
                if (userIconStringPrev != null) {
                    UserInfoParam param = new UserInfoParam();
                    param.photo = new File(userIconStringPrev);
                    // Copied into a final local so the anonymous listener can use it.
                    final String path = userIconStringPrev;
                    UserManager.uploadUserInfo(param, new ContentListener<Result>() {

                        @Override
                        public void onError(Throwable t, String errorMsg) {
                            Logger.e(TAG, "error: " + errorMsg);
                            UIUtils.showShortMessage(getActivity(), R.string.app_no_results_feedback);
                        }

                        @Override
                        public void onSuccess(Result result) {
                            Logger.i(TAG, "result: " + result.info);
                            if (result.code == 0) {
                                String filePath = "file://" + path;
                                ConfigurationManager.instance().setString("hrvv.prefs.icon.photo",
                                        "file://" + path);
                                ImageLoader.getInstance().displayImage(filePath, imageIcon,
                                        getResources().getDimensionPixelSize(R.dimen.user_icon_wh));
                                UIUtils.showShortMessage(getActivity(), R.string.change_picture_success);
                            } else {
                                UIUtils.showShortMessage(getActivity(), R.string.change_picture_fail);
                            }
                        }
                    });
                }
            }
        }
            break;
        default:
            break;
        }
    }

    /**
     * 该请求是否需要返回数据
     */
    private boolean isNullData(int request) {
        // True for the four request codes whose branches dereference data.
        if (request == INTENT_REQUEST_CODE_GENDER || request == INTENT_REQUEST_CODE_BIRTHDAY
                || request == INTENT_REQUEST_CODE_REGION || request == INTENT_REQUEST_CODE_EMAIL) {
            return true;
        }
        return false;
    }

    /** 修改性别. */
    private String  sexString                  = "";
    /** 性别. */
    private static final int INTENT_REQUEST_CODE_GENDER     = 1;
    /** 生日. */
    private static final int INTENT_REQUEST_CODE_BIRTHDAY   = 2;
    /** 地址. */
    private static final int INTENT_REQUEST_CODE_REGION     = 3;
    /** MAIL. */
    private static final int INTENT_REQUEST_CODE_EMAIL      = 4;
    /** 手机号码修改或者密码修改. */
    private static final int INTENT_REQUEST_CODE_OTHER      = 5;
    /** 修改头像. */
    private static final int INTENT_REQUEST_CODE_ICON       = 6;
}
