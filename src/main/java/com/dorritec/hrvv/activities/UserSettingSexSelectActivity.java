/*
 * Gender picker with two check rows and a commit action in the title bar. initComponents binds the
 * views and click handlers. onCreate then presets a check box from the "birthdaySex" extra, so the
 * boxes must already be bound when super.onCreate returns. On commit, the chosen value is written
 * to mGender and the inherited change task runs.
 */
package com.dorritec.hrvv.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.views.TitleView;

/**
 * 性别选择
 */
public class UserSettingSexSelectActivity extends UserSettingInfoChangeBaseActivity {

    private View vManItem, vWomanItem;
    private CheckBox vManChecked, vWomanChecked;
    private String sex;

    public UserSettingSexSelectActivity() {
        super(R.layout.activity_user_setting_gender_select);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sex = getIntent().getStringExtra("birthdaySex");
        // Only "1" preselects the man box; any other value, including a missing extra (null),
        // preselects the woman box.
        if ("1".equals(sex)) {
            vManChecked.setChecked(true);
            vWomanChecked.setChecked(false);
        } else {
            vManChecked.setChecked(false);
            vWomanChecked.setChecked(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the change-info listener is set up again each time the screen
        // returns to the foreground.
        setupChangeInfoTaskListener();
    }

    @Override
    protected void initComponents() {
        TitleView titleView = findView(R.id.settingGenderSelect_layout_header);
        titleView.setOnTitleRrightActionListener(new TitleView.OnTitleRrightActionListener() {
            @Override
            public void onAction() {
                // The request is sent only if a gender is checked; otherwise the check shows a
                // toast and stops.
                if (isCheckedGenderAndSetGenderValue()) {
                    executeChangeInfoTask();
                }
            }
        }, getString(R.string.userSetting_headerTitle_commit));

        vManItem = findView(R.id.settingGenderSelect_layout_manItem);
        vWomanItem = findView(R.id.settingGenderSelect_layout_womanItem);
        vManChecked = findView(R.id.settingGenderSelect_checkBox_manCheck);
        vWomanChecked = findView(R.id.settingGenderSelect_checkBox_womanCheck);


        vManItem.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a row clears the other box and toggles its own box, so at most one box
                // is checked. A second tap can leave both boxes unchecked.
                vWomanChecked.setChecked(false);
                vManChecked.toggle();
            }
        });

        vWomanItem.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vManChecked.setChecked(false);
                vWomanChecked.toggle();
            }
        });

    }

    /**
     * 检查性别是否被选择 并 设置对应的性别值
     */
    private boolean isCheckedGenderAndSetGenderValue() {
        // Man maps to "1" and woman to "2", the same values that onCreate reads from the extra.
        if (vManChecked.isChecked()) {
            mGender = "1";
            return true;
        }
        if (vWomanChecked.isChecked()) {
            mGender = "2";
            return true;
        }
        // Reached when both boxes are unchecked, so no request is sent.
        showShortToast(R.string.userSetting_tips_noSelectGender);
        return false;
    }

}
