package com.dorritec.hrvv.http;

import com.loopj.android.http.RequestParams;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.entries.UserInfo;
import com.dorritec.hrvv.param.LoginParam;
import com.dorritec.hrvv.param.UserInfoParam;

public final class UserManager {

    public static void login(LoginParam param, ContentListener<UserInfo> listener) {
        BaseHttpManager.post("http://server.example:7070/V0102/DoLogin/2J.do", param, UserInfo.class, listener);
    }

    public static void uploadUserInfo(UserInfoParam userInfo, ContentListener<Result> listener) {
        RequestParams param = new RequestParams();
        try {
            param.put("cellphone", userInfo.cellphone);
            param.put("pwd", userInfo.pwd);
            param.put("mail", userInfo.mail);
            param.put("birthday", userInfo.birthday);
            param.put("birthplace", userInfo.birthplace);
            param.put("gender", userInfo.gender);
            if (userInfo.photo != null) {
                param.put("photo", userInfo.photo);
            }
            BaseHttpManager.upload("http://hr.example:7070/V0102/DoChangeInfo/2J.do", param, Result.class, listener);
        } catch (Exception e) {
            listener.onError(e, "Error to get file");
        }
    }
}
