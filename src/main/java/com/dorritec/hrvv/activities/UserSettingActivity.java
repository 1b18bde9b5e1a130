/*
 * Shows the signed-in user's profile and settings screen, filled from values stored in
 * ConfigurationManager, and opens a sub-screen for each tapped row. On creation it fires a FAQ
 * query and a version query through LocalSearchEngine when a data connection is up. Their answers
 * reach a listener that onResume registers only while the user's stored flag is not true, and
 * onDestroy unregisters it. A QA answer rewrites that per-user flag. An Update answer toggles the
 * new-version dot and broadcasts the same state. Gender, birthday, region and email edits are
 * started for a result, and onActivityResult writes the returned text back into the views.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.core.Constants;
import com.dorritec.hrvv.engines.CheckUpdatePerformer;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.engines.QASearchPerformer;
import com.dorritec.hrvv.engines.SoftWareUpdater;
import com.dorritec.hrvv.entries.QA;
import com.dorritec.hrvv.entries.Update;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.Logger;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.ShowMessageDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户设置页面 Activity
 * 
 */
public class UserSettingActivity extends AbstractActivity implements View.OnClickListener {
    /**
     * Log tag, used only by the logout error handler.
     */
    private static final String TAG = "UserActivity";
    
    /**
     * Request codes for screens that return an edited value; onActivityResult switches on these,
     * and isNullData returns true for exactly these four.
     */
    private static final int INTENT_REQUEST_CODE_GENDER = 1;
    private static final int INTENT_REQUEST_CODE_BIRTHDAY =2;
    private static final int INTENT_REQUEST_CODE_REGION =3;
    private static final int INTENT_REQUEST_CODE_EMAIL =4;
    /**
     * Shared by the phone and password screens; onActivityResult has no case for it, so their
     * results change nothing here.
     */
    private static final int INTENT_REQUEST_CODE_OTHER =5;
    

    // 信息变更
    private  View viewNewDot;
    /**
     * Shows the stored login name, although it is looked up from the sex text id.
     */
    private TextView textName;
    /**
     * Tapping this icon opens gender selection; its drawable follows sexString.
     */
    private ImageView imageSex;
    private TextView textBirthday;
    private TextView textAddress;
    private TextView textEmail;
    private TextView textCellphone;
    

    private View viewBirthday;
    private View viewAddress;

    private View viewEmail;
    private View viewCellphone;

    // 交流平台
    private View viewPassword;
    private View viewMessage;
    private View viewRelativeCompany;

    // 产品信息
    private View viewAbout;
    private View viewHelp;
    private View viewCheckUpdate;

    //退出
    private Button buttonLogout;
    //性别
    private String sexString="";
    /**
     * Holds the listener most recently registered by setupListener, so onDestroy can unregister
     * it.
     */
    private SearchManagerListener listener;

    public UserSettingActivity() {
        super(R.layout.activity_user_setting);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both queries are only fired, not awaited; their answers reach the screen through the
        // listener set up in onResume.
        super.onCreate(savedInstanceState);
        //获取有哪种信息
        executeGetQSTask();
        //执行获取最新版本的任务
        getVersionTask();
    }
    
    /**
     * 执行获取最新版本的任务
     */
    private void getVersionTask() {
        // Skipped when there is no data connection, so the new-version dot is left as it is.
        if (NetworkManager.instance().isDataUp()) {
            // The only parameter is type=Android, serialized to JSON; the Update that comes back
            // is handled in checkUpdate.
            LocalSearchEngine.instance().performSearch(
                    new CheckUpdatePerformer(JsonUtils.toJson(setupVersionParams())));
        }
    };
    
    @Override
    protected void onResume() {
        super.onResume();
        //如果没有本用户的记录，获是从缓存获取数据，就设置拉取任务
        if (!ConfigurationManager.instance().getBoolean(
                ConfigurationManager.instance().getLong("hrvv.prefs.userid")+"")) {
            // The flag is read under the user id turned into a string, the same key setTag writes;
            // registration happens on every resume while that flag is not true.
            setupListener();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops result callbacks once the screen is gone; only the listener held in the field is
        // removed.
        LocalSearchEngine.instance().unregisterListener(listener);
    }
    
    @Override
    protected void initComponents() {  
        
        
        // Each id maps one stored profile field to its display view; setViewValue fills them at
        // the end of this method.
        textName = findView(R.id.view_user_new_text_sex);
        imageSex = findView(R.id.view_user_new_image_sex_show);
        textBirthday = findView(R.id.view_user_new_text_birthday_show);
        textAddress = findView(R.id.view_user_new_text_address_show);
        textEmail =findView(R.id.view_user_new_text_email_show);
        textCellphone = findView(R.id.view_user_text_cellphone_show);
        
        //生日
        viewBirthday =findView(R.id.view_user_new_layout_birthday);
        //地址
        viewAddress=findView(R.id.view_user_new_layout_address);
        //邮箱
        viewEmail = findView(R.id.view_user_new_layout_email);
        //手机
        viewCellphone = findView(R.id.view_user_new_layout_cellphone);
        //修改密码
        viewPassword =findView(R.id.view_user_new_layout_password);
        //我的消息推送
        viewMessage = findView(R.id.view_user_new_layout_message);
        //我所在的公司
        viewRelativeCompany = findView(R.id.view_user_new_layout_relative_company);
        //关于
        viewAbout = findView(R.id.view_user_new_layout_about);
        //帮助
        viewHelp = findView(R.id.view_user_new_layout_help);
        //有新版本显示的一个小圆点
        viewNewDot = findView(R.id.view_user_new_image_dot);
        //检查更新
        viewCheckUpdate =findView(R.id.view_user_new_layout_checkupdate);
        
        //退出按钮
        buttonLogout =findView(R.id.view_user_new_button_logout);
        
       
        
        //设置点击监听
        //性别的图片触发点击事件
        imageSex.setOnClickListener(this);
        //生日的事件
        viewBirthday.setOnClickListener(this);
        //地址的事件
        viewAddress.setOnClickListener(this);
        //邮箱的事件
        viewEmail.setOnClickListener(this);
        //手机事件
        viewCellphone.setOnClickListener(this);
        //修改密码的事件
        viewPassword.setOnClickListener(this);
        //消息的事件
        viewMessage.setOnClickListener(this);
        //关联的事件
        viewRelativeCompany.setOnClickListener(this);
        //关于的事件
        viewAbout.setOnClickListener(this);
        //帮助的事件
        viewHelp.setOnClickListener(this);
        //检查跟新的事件
        viewCheckUpdate.setOnClickListener(this);
        //退出的按钮事件
        buttonLogout.setOnClickListener(this);
        
        // Called only after every view is found, because setViewValue writes into them directly.
        setViewValue();
    }
    
    /**
     * Reads every profile field from configuration; empty or missing values are shown as blank
     * text.
     */
    private void setViewValue() {
        
        String name = ConfigurationManager.instance().getString("hrvv.prefs.loginname");
        String sex = ConfigurationManager.instance().getString("hrvv.prefs.gender");
        // A non-empty birthday must have at least eight characters, because it is cut into four,
        // two and two characters and joined with hyphens, e.g. 19900315 becomes 1990-03-15.
        String birthday = ConfigurationManager.instance().getString("hrvv.prefs.birthday");
        String region = ConfigurationManager.instance().getString("hrvv.prefs.region");
        String email = ConfigurationManager.instance().getString("hrvv.prefs.email");
        String cellphone = ConfigurationManager.instance().getString("hrvv.prefs.phone");
        
        textName.setText(TextUtils.isEmpty(name) ? "" : name);
        // sexString keeps the raw stored code for the gender screen; an empty value shows the
        // female icon, and only "1" shows the male icon.
        sexString=TextUtils.isEmpty(sex) ?"":sex;
        imageSex.setImageResource(TextUtils.isEmpty(sex)?R.drawable.user_gender_female:
            ((sex.equals("1")?R.drawable.user_gender_male:R.drawable.user_gender_female)));
        
        //生日
         textBirthday.setText((TextUtils.isEmpty(birthday))?"":(birthday.
                 subSequence(0, 4))+"-"+(birthday.substring(4,6))+"-"+(birthday.substring(6, 8)));
         //地址
        textAddress.setText(TextUtils.isEmpty(region) ? "" : region);
        //邮箱
        textEmail.setText(TextUtils.isEmpty(email) ? "" : email);
        //手机
         textCellphone.setText(TextUtils.isEmpty(cellphone) ? "" : cellphone);
    }


    @Override
    public void onClick(View v) {
        // Each tapped row opens its screen; only rows whose request code has a case in
        // onActivityResult get their label updated on return.
        switch (v.getId()) {
        //性别的点击图片事件
            case R.id.view_user_new_image_sex_show:
                //跳转性别的界面
                jumpToSexSetting();
                break;
            //生日的点击事件
            case R.id.view_user_new_layout_birthday:
                //跳转生日的界面
                jumpToBirthdaySetting();
                break;
            //地址选择的点击事件
            case R.id.view_user_new_layout_address:
                // Region picking starts at the province list; the chosen place is read back from
                // configuration in onActivityResult.
                jumpToActivity(UserSettingRegionProvinceSelectActivity.class, INTENT_REQUEST_CODE_REGION);
                break;
                
            //邮箱修改的点击事件
            case R.id.view_user_new_layout_email:
                jumpToEmailSetting();
                break;
            //手机修改的点击事件
            case R.id.view_user_new_layout_cellphone:
                jumpToActivity(ChangePhoneActivity.class, INTENT_REQUEST_CODE_OTHER);
                break;
            //修改密码的事件
            case R.id.view_user_new_layout_password:
                jumpToActivity(ChangePasswordActivity.class, INTENT_REQUEST_CODE_OTHER);
                break;
            //消息提醒的点击事件
            case R.id.view_user_new_layout_message:
                // Request code 0 marks screens whose result is not used here.
                jumpToActivity(NotificationListActivity.class, 0);
                break;
            //人脉关联点击事件
            case R.id.view_user_new_layout_relative_company:
                jumpToActivity(UserFanListActivity.class, 0);
                break;  
            //关于
            case R.id.view_user_new_layout_about:
                jumpToActivity(AboutActivity.class, 0);
                break;
            case R.id.view_user_new_layout_help:
                jumpToActivity(HelpActivity.class, 0);
                break;
            case R.id.view_user_new_layout_checkupdate://检查更新
                // A manual check through SoftWareUpdater, separate from the version query fired on
                // create.
                getCurrentVersion();
                break;
            case R.id.view_user_new_button_logout://退出当前账号
                logoff();
                break;
            default:
                break;
        }

    }
    
    /**
     * 检查更新
     */
    public void getCurrentVersion() {
        SoftWareUpdater
                .instance(this)
                .checkForUpdate(
                        UserSettingActivity.this, true);
    }
    
    /**
     * 获取FAQ
     */
    private void executeGetQSTask() {
        // Only runs with a data connection; the QA answer decides the per-user flag through
        // setTag.
        if (NetworkManager.instance().isDataUp()) {
            // The login name sent is the stored phone number.
            LocalSearchEngine.instance().performSearch(
                    new QASearchPerformer(JsonUtils.toJson(setupQSParams())));
        }
    }
    
    /**
     * Registers one listener that handles both the FAQ answer and the version answer, told apart
     * by result type.
     */
    private void setupListener() {
        // The assignment inside the call keeps the instance in the field for onDestroy.
        LocalSearchEngine.instance().registerListener(listener = new SearchManagerListener() {

            @Override
            public void onResults(SearchPerformer searchPerformer,
                    final Object obj) {
                // View work is posted with runOnUiThread, so it runs on the main thread whichever
                // thread delivers the result.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // QA outcome: code 0 with a non-empty question list stores true; code 0
                        // with datas null, or any non-zero code, stores false; code 0 with datas
                        // present but no questions leaves the flag unchanged.
                        if (obj instanceof QA) {
                            QA result = (QA) obj;
                            if (result.code == 0) {
                                if (result.datas!=null) {
                                    if (result.datas.questions!=null&&result.datas.questions.size()>0) {
                                        setTag(true);
                                    }
                                }else {
                                    setTag(false);
                                }
                            } else {
                                setTag(false);
                            }
                            //执行检查更新的操作
                        }else if (obj instanceof Update) {
                            // Results of any type other than QA and Update are ignored.
                            checkUpdate((Update)obj);
                        }
                    }
                });
            }

            
            // Nothing to do when a task ends; results are handled in onResults.
            @Override
            public void onFinished(long taskId) {
                
                
            }
            @Override
            public void onErrored() {
                // Errors are absorbed: the posted runnable is empty, so the screen shows nothing.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        
                    }
                });
                
            }
        });
    }
    
    /**
     * Shows or hides the dot by comparing versions, and broadcasts the same outcome.
     */
    private void checkUpdate(Update update) {
        //版本更新
        String lastestVerson = update.version;
        // Compares the built-in version constant with the server's; if compareVersion reports the
        // built-in one as lower, the dot shows and the broadcast carries true.
        boolean isOld = isHrvvOld(Constants.HRVV_VERSION_STRING, lastestVerson);
        // The broadcast is sent in both branches, so receivers also learn when no newer version
        // exists.
        Intent intent = new Intent("hrvv.action.tab.unread.user");
        if (isOld) {
            viewNewDot.setVisibility(View.VISIBLE);
            intent.putExtra("hrvv.action.tab.unread.user.new", true);
        }else {
            viewNewDot.setVisibility(View.GONE);
            intent.putExtra("hrvv.action.tab.unread.user.new", false);
        }
        sendBroadcast(intent);
    }
    
    /**
     * Compares version strings part by part as numbers, so "1.10" counts as higher than "1.9". The
     * app is old only when its own version is strictly lower than the latest.
     */
    private  boolean isHrvvOld(String currentVersion,String lastestVersion) {
        // Only a negative result counts as old; equal and higher local versions both return false.
        int oldint =StringUtils.compareVersion(currentVersion, lastestVersion);
        if (oldint==0) {
            return false;
        }else if (oldint>0) {
            return false;
        }else {
            return true;
        }
    }
    
    
    /**
     * Stores the flag under the user id as a string, the same key onResume reads, so each user has
     * a separate flag.
     */
    private void setTag(Boolean value) {
        ConfigurationManager
        .instance()
        .setBoolean(
                ConfigurationManager.instance().getLong("hrvv.prefs.userid")+"",value);
    }
    
     /**
     * 设置版本更新参数
     */
    private Map<String, String> setupVersionParams() {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("type", "Android");
        return maps;
    }
    
    /**
     * 设置FAQ的参数
     */
    private Map<String, String> setupQSParams() {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("loginName",ConfigurationManager.instance().getString("hrvv.prefs.phone"));
        return maps;
    }

    /***************************************************************************************************************************
     *
     * 信息变更设置
     *
     ***************************************************************************************************************************/
    // 性别
    private void jumpToSexSetting() {
        // Passes the raw stored code, not a display label.
        Intent intent = new Intent(this, UserSettingSexSelectActivity.class);
        intent.putExtra("birthdaySex", sexString);
        startActivityForResult(intent, INTENT_REQUEST_CODE_GENDER);
    }

    // 生日
    private void jumpToBirthdaySetting() {
        Intent intent = new Intent(this, UserSettingBirthdayActivity.class);
        // Sends the displayed text, e.g. 1990-03-15, which the birthday screen splits on hyphens.
        intent.putExtra("birthdaySetting", textBirthday.getText().toString());
        
        startActivityForResult(intent, INTENT_REQUEST_CODE_BIRTHDAY);
    }
    
    // 邮箱
    private void jumpToEmailSetting() {
        Intent intent = new Intent(this, UserSettingEmailChangeActivity.class);
        // Prefills the email screen with the address currently shown.
        intent.putExtra("emailSetting", textEmail.getText().toString());
        startActivityForResult(intent, INTENT_REQUEST_CODE_EMAIL);
    }
    
    // 打开其他的Activity
    private void jumpToActivity(Class<?> intentTargetClass, int requestCode) {
        Intent intent = new Intent(this, intentTargetClass);
        // Always started for a result, even with request code 0, which onActivityResult ignores.
        startActivityForResult(intent, requestCode);
    }
    
    // logoff
    private void logoff() {
        // Any failure while building or showing the dialog is logged instead of ending the screen.
        try {
            // Show a message asking the user to log out
            final String title = getResources().getString(R.string.preferences_log);
            final String message = getResources().getString(R.string.logout_tip);
            ShowMessageDialog dialog = new ShowMessageDialog();
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setButtonString(getResources().getString(R.string.cancel),
                    getResources().getString(R.string.logout));
            dialog.setListener(new ShowMessageDialog.OnYesNoListener() {
                @Override
                public void onYes(ShowMessageDialog dialog) {
                    // Confirming clears the login-click flag and the stored username and password;
                    // the user id and profile fields stay in configuration.
                    ConfigurationManager.instance().setBoolean("hrvv.prefs.login.click",false);
                    //设置用户名重置
                    ConfigurationManager.instance().setString("hrvv.prefs.username",null);
                    ConfigurationManager.instance().setString("hrvv.prefs.password",null);
                    //重新跳转到登录
                    Intent intent  = new Intent(UserSettingActivity.this,UserLoginActivity.class); 
                    startActivity(intent);
                    // Finishing removes this screen, so pressing back from login does not return
                    // to it.
                    finish();
                }

                @Override
                public void onNo(ShowMessageDialog dialog) {
                }
            });
            dialog.show(getSupportFragmentManager());
        } catch (Throwable t) {
            Logger.e(TAG, "Error to notify user", t);
        }
        
    }

    /**
     * Each case reads the returned text from data.getDataString().
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null || !isNullData(requestCode)) {
            switch (requestCode) {
                //性别选择返回的结果
                case INTENT_REQUEST_CODE_GENDER:
                    // Any returned text other than the man label becomes "0" with the female icon,
                    // so sexString stays in the same code form that jumpToSexSetting sends.
                    sexString = data.getDataString().equals(getResources().getString(R.string.userSetting_genderMan))?"1":"0";
                    imageSex.setImageResource(data.getDataString().equals(getResources().getString(R.string.userSetting_genderMan))?R.drawable.user_gender_male:R.drawable.user_gender_female);
                    break;
                //生日选择返回的结果
                case INTENT_REQUEST_CODE_BIRTHDAY:
                    // The birthday screen returns the date it submitted, already in year-month-day
                    // form with hyphens.
                    textBirthday.setText(data.getDataString());
                    break;
                //区域选择返回的结果
                case INTENT_REQUEST_CODE_REGION:
                    // When the region flow has stored a city, the label is built from three stored
                    // parts joined by spaces, province first; otherwise the returned text is shown
                    // as is.
                    if (ConfigurationManager.instance().getString("hrvv.prefs.user.info.region.city")!=null) {
                        String province =ConfigurationManager.instance().getString("hrvv.prefs.user.info.region.province");
                        String city =ConfigurationManager.instance().getString("hrvv.prefs.user.info.region.city");
                        String region = ConfigurationManager.instance().getString("hrvv.prefs.username.region");
                        textAddress.setText(province +" "+city+" "+region);
                    }else{
                        textAddress.setText(data.getDataString());
                    }
                    break;
                //邮箱选择返回的结果
                case INTENT_REQUEST_CODE_EMAIL:
                    textEmail.setText(data.getDataString());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * True for the four request codes whose screens return a value; phone, password and the code-0
     * screens give false.
     */
    private boolean isNullData(int requestCode) {
        return (requestCode == INTENT_REQUEST_CODE_GENDER
                || requestCode == INTENT_REQUEST_CODE_BIRTHDAY
                || requestCode == INTENT_REQUEST_CODE_REGION
                || requestCode == INTENT_REQUEST_CODE_EMAIL);
    }
    
}
