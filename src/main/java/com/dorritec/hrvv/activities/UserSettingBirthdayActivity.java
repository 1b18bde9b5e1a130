/*
 * Lets the user pick a birthday with a DatePicker, prefilled from the date passed in by the
 * settings screen, and submits it through the base class's change-info task. The header's commit
 * action sets mBirthday and starts that task. The listener registered in onCreate handles the
 * reply.
 */
package com.dorritec.hrvv.activities;

import android.os.Bundle;
import android.widget.DatePicker;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.views.TitleView;

/**
 * 生日设置页面
 * 
 */
public class UserSettingBirthdayActivity extends UserSettingInfoChangeBaseActivity {

    /*************************************************************************
     * Private Attributes
     *************************************************************************/
    /** 最低长度 */
    private final int BIRTHDAY_MIN_LENGTH = 6;

    /** 生日选择 View */
    private DatePicker vBirthdaySelector;

    

    public UserSettingBirthdayActivity() {
        super(R.layout.activity_user_setting_birthday_select);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TaskListener
        setupChangeInfoTaskListener();
    }

    @Override
    protected void initComponents() {
        // 设置 Header 栏的提交行为
        TitleView titleView = findView(R.id.settingBirthdaySelect_layout_header);
        titleView.setOnTitleRrightActionListener(new TitleView.OnTitleRrightActionListener() {
            @Override
            public void onAction() {
                // mBirthday must be set before the task runs, since the base class builds its
                // request from it.
                mBirthday = getSettingBirthday();
                executeChangeInfoTask();
            }
        }, getString(R.string.userSetting_headerTitle_commit));

        vBirthdaySelector = findView(R.id.settingBirthdaySelect_datePicker_birthday);
        String currentBirthdayStr = getIntent().getStringExtra("birthdaySetting");
        // A string of exactly six characters passes this check but not the inner one, so the
        // picker is left without an init call.
        if (currentBirthdayStr != null && currentBirthdayStr.length() >= BIRTHDAY_MIN_LENGTH) {
            if (currentBirthdayStr.length() > BIRTHDAY_MIN_LENGTH) {
                // Expects year-month-day joined with hyphens, e.g. 1990-03-15 gives 1990, 2, 15,
                // because DatePicker months start at 0.
                int year = Integer.parseInt(currentBirthdayStr.split("-")[0]);
                int month = Integer.parseInt(currentBirthdayStr.split("-")[1]) - 1;
                int day = Integer.parseInt(currentBirthdayStr.split("-")[2]);
                vBirthdaySelector.init(year, month, day, null);
            }
        } else {
            // Null or shorter input falls back to 15 July 1970, since month 6 is July when months
            // start at 0.
            vBirthdaySelector.init(1970, 6, 15, null);
        }
    }

    private String getSettingBirthday() {
        String year = "" + vBirthdaySelector.getYear();
        // getMonth starts at 0, so one is added; single digits are zero-padded, e.g. March 5 gives
        // 1990-03-05.
        String month = "" + (vBirthdaySelector.getMonth() + 1);
        String day = "" + vBirthdaySelector.getDayOfMonth();
        if (month.length() == 1) {
            month = "0" + month;
        }
        if (day.length() == 1) {
            day = "0" + day;
        }

        return year + "-" + month + "-" + day;
    }
}
