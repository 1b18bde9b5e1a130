/*
 * Base for the profile edit screens: a subclass fills one of the public fields, calls
 * executeChangeInfoTask, and finishes with the new value handed back to the caller. The request
 * carries the stored phone and password plus every non-empty field, and mChangeTmp records the
 * text to return. Replies arrive through a listener that subclasses register with
 * setupChangeInfoTaskListener and that onDestroy unregisters. A successful reply sets the result
 * data to mChangeTmp and closes the screen. A failed reply or a network error shows a toast and
 * leaves the screen open.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.engines.DoChangeInfoSearchPerformer;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.HrvvProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * UserInfo(性别选择/生日选择/邮箱变更) 页面的基类
 * 
 */
public class UserSettingInfoChangeBaseActivity extends AbstractActivity {

    /*************************************************************************
     * Final Attributes
     *************************************************************************/
    /** 编辑成功返回值 */
    public final int RESULT_CODE_SUCCESS = 0x00;

    /*************************************************************************
     * Protected Attributes
     *************************************************************************/
    /** 性别 */
    public String mGender;

    /** 生日 */
    public String mBirthday;

    /** 邮箱 */
    public String mEmail;
   //区域
    public String mRegion;
    
    public String mBirthplace;
    
    //变更后返回给上一页面显示的值
    public String mChangeTmp;

    /**
     * Kept so onDestroy can unregister it; it stays null if a subclass never calls
     * setupChangeInfoTaskListener.
     */
    private SearchManagerListener changeListener;

   

    public UserSettingInfoChangeBaseActivity(int layoutId) {
        super(layoutId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalSearchEngine.instance().unregisterListener(changeListener);
    }

    /**
     * 信息更改 TaskListener
     */
    public void setupChangeInfoTaskListener() {
        // Subclasses call this in onCreate so the reply to executeChangeInfoTask is handled here.
        LocalSearchEngine.instance().registerListener(changeListener = new SearchManagerListener() {
            @Override
            public void onResults(SearchPerformer searchPerformer, final Object obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The progress dialog closes on any result; only a Result with code 0
                        // counts as success, and any other code shows the server's info text.
                        dissmissDialog();
                        if (obj instanceof Result) {
                            Result info = (Result) obj;
                            if (info.code == 0) {
                                onChangeSuccess();
                            } else {
                                // 修改失败
                                UIUtils.showShortMessage(getApplicationContext(),
                                        info.info);
                            }
                        }
                    }
                });
            }

            
            @Override
            public void onFinished(long taskId) {
                
                
            }
            @Override
            public void onErrored() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // On engine errors the dialog is closed and a generic network error toast
                        // is shown.
                        UIUtils.showShortMessage(mContext, R.string.toast_error_net);
                    }
                });
                
            }
        });
    }

    /**
     * 成功返回
     */
    public void onChangeSuccess() {
        Intent data = new Intent();
        // Relies on mChangeTmp having been set by setupChangeInfoParams, e.g. after a birthday
        // change the caller receives 1990-03-05 as the data string; a region-only change does not
        // set it.
        data.setData(Uri.parse(mChangeTmp));
        setResult(RESULT_CODE_SUCCESS, data);
        finish();
    }
    
    /**
     * 信息更改的任务
     */
    public void executeChangeInfoTask() {
        // Without a data connection only a toast is shown, and no dialog or request is created.
        if (NetworkManager.instance().isDataUp()) {
            dialog = HrvvProgressDialog.create(this, R.string.userSetting_tips_changing,false);
            dialog.show();

            LocalSearchEngine.instance().performSearch(
                    new DoChangeInfoSearchPerformer(JsonUtils.toJson(setupChangeInfoParams())));
        } else {
            UIUtils.showShortMessage(this, R.string.toast_error_not_connected);
        }
    }
    
    /**
     * 信息变更参数
     */
    private Map<String, String> setupChangeInfoParams() {
        // The phone and password are read from configuration on every request.
        Map<String, String> params = new HashMap<String, String>();
        //手机号
        params.put("cellphone", ConfigurationManager.instance().getString("hrvv.prefs.phone"));
        params.put("pwd", ConfigurationManager.instance().getString("hrvv.prefs.password"));

        // 性别
        if (!TextUtils.isEmpty(mGender)) {
            params.put("gender", mGender);
            // Gender "1" returns 男, and any other value returns 女.
            if (mGender.equals("1")) {
                mChangeTmp = "男";
            }else {
                mChangeTmp = "女";
            }
        }
        // 生日
        if (!TextUtils.isEmpty(mBirthday)) {
            params.put("birthday", mBirthday);
            System.out.println("mBirthday-----------"+mBirthday);
            mChangeTmp = mBirthday;
        }
        
        //区域
        if (!TextUtils.isEmpty(mRegion)) {
            // Region is sent under the birthplace key and does not set mChangeTmp.
            params.put("birthplace", mRegion);
        }
        
        
        // 邮箱
        if (!TextUtils.isEmpty(mEmail)) {
            params.put("mail", mEmail);
            mChangeTmp = mEmail;
        }
        
        return params;
    }
    
    private void dissmissDialog() {
        if (dialog!=null&&dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
