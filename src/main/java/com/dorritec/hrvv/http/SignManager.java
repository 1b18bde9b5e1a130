/*
 * Wraps the sign endpoints: reading the sign list, the server time and the sign classes, and
 * submitting a sign with pictures. Reads go through BaseHttpManager.post with the parameter object
 * and result class. addSign builds form fields and picture files itself and sends them through
 * BaseHttpManager.upload. No state is kept between calls, and results arrive only through the
 * ContentListener.
 */
package com.dorritec.hrvv.http;

import com.loopj.android.http.RequestParams;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.param.AddSubmitSignParam;
import com.dorritec.hrvv.param.GetBeiJingParam;
import com.dorritec.hrvv.param.GetSignDetailParam;
import com.dorritec.hrvv.param.GetSignListParam;
import com.dorritec.hrvv.result.GetBeijingTimeResult;
import com.dorritec.hrvv.result.GetSignDetailResult;
import com.dorritec.hrvv.result.SignListResult;
import com.dorritec.hrvv.utils.StringUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

public final class SignManager {
    public static void getSignList(GetSignListParam param, ContentListener<SignListResult>listener) {
        BaseHttpManager.post("http://service.example:7070/V0102/GetSignList/2J.do", param, SignListResult.class, listener);
    }

    public static void getBeiJingTime(GetBeiJingParam param, ContentListener<GetBeijingTimeResult>listener) {
        BaseHttpManager.post("http://service.example:7070/V0102/GetBeijingTime/2J.do", param, GetBeijingTimeResult.class, listener);
    }

    /**
     * Despite the method name, this posts to the sign-classes list endpoint and expects a
     * GetSignDetailResult.
     */
    public static void getSignDetail(GetSignDetailParam param, ContentListener<GetSignDetailResult> listener) {
        BaseHttpManager.post("http://service.example:7070/V0102/GetSignClassesList/2J.do", param, GetSignDetailResult.class, listener);
    }

    /**
     * Any exception while building the form goes to listener.onError with a fixed message, and
     * nothing is uploaded. Examples are a picture path with no existing file, or a null signWeek
     * or addressRemark. The listener must therefore be non-null.
     */
    public static void addSign(AddSubmitSignParam addSign, List<String> images, ContentListener<Result>listener) {
        RequestParams param = new RequestParams();
        try {
            param.put("loginId", addSign.loginId);
            param.put("companyId", addSign.companyId);
            // A null or empty signDate becomes an empty string, so the field is always sent.
            param.put("signDate", StringUtils.isNullOrEmpty(addSign.signDate) ? "" : addSign.signDate);
            param.put("signWeek", URLEncoder.encode(addSign.signWeek, "utf-8"));
            // signTime, address, version and signStatus are sent unencoded, while addressRemark
            // below is URL-encoded.
            param.put("signTime", addSign.signTime);
            param.put("address", addSign.address);
            param.put("version", addSign.version);
            param.put("addressRemark",URLEncoder.encode(addSign.addressRemark,"utf-8"));
            param.put("signStatus", addSign.signStatus);
            // classes and description are optional: null or empty values become an empty string
            // without encoding. Any other value is UTF-8 URL-encoded, so a space becomes +.
            param.put("classes", StringUtils.isNullOrEmpty(addSign.classes) ? "" : URLEncoder.encode(addSign.classes, "utf-8"));
            param.put("description", StringUtils.isNullOrEmpty(addSign.description) ? "" : URLEncoder.encode(addSign.description, "utf-8"));
            if (images != null && images.size() > 0) {
                for (int i = 0; i < images.size(); i++) {
                    // Files are numbered from 1 in list order, so three paths yield uploadImage1
                    // to uploadImage3. A null or empty list adds none.
                    param.put("uploadImage" + (i + 1), new File(images.get(i)));
                }
            }
            BaseHttpManager.upload("http://service.example:7070/V0102/SubmitSign/2J.do", param, Result.class, listener);
        } catch (Exception e) {
            listener.onError(e, "Error to get file");
        }
    }
}
