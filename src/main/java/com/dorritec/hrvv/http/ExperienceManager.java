/*
 * Wraps the share endpoints: closing a share, submitting one with pictures, and reading published
 * lists, full lists and details. Most calls pass their parameter object and expected result class
 * to BaseHttpManager.post. addExperience instead builds form fields, including picture files, by
 * hand and sends them through BaseHttpManager.upload. No state is kept between calls, and results
 * reach the caller only through the ContentListener.
 */
package com.dorritec.hrvv.http;

import com.loopj.android.http.RequestParams;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.param.AddExperienceParam;
import com.dorritec.hrvv.param.CloseExperienceParam;
import com.dorritec.hrvv.param.GetExperienceDetailParam;
import com.dorritec.hrvv.param.GetExperienceListParam;
import com.dorritec.hrvv.result.GetExperienceDetailResult;
import com.dorritec.hrvv.result.GetExperienceListResult;
import com.dorritec.hrvv.utils.StringUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

public final class ExperienceManager {

    public static void closeExperience(CloseExperienceParam param, ContentListener<Result> listener) {
        BaseHttpManager.post("http://service.example:7070/V0102/DoShutDownShare/2J.do", param, Result.class, listener);
    }
    /**
     * A picture path that names no existing file makes RequestParams.put throw. A null title or
     * description makes URLEncoder.encode throw. Either way the catch reports the error through
     * listener.onError with a fixed message and nothing is sent, so the listener must not be null
     * here.
     */
    public static void addExperience(AddExperienceParam addExperience, List<String> images, ContentListener<Result> listener) {
        RequestParams param = new RequestParams();
        try {
            param.put("loginId",addExperience.loginId);
            param.put("companyId",addExperience.companyId);
            // A null or empty shareId is replaced by an empty string, so the field is always
            // present in the form.
            param.put("shareId",StringUtils.isNullOrEmpty(addExperience.shareId) ? "" :addExperience.shareId);
            // Text fields are percent-encoded as UTF-8 before going into the form; for example, "a
            // b" becomes "a+b".
            param.put("title", URLEncoder.encode(addExperience.title,"utf-8"));
            param.put("description",URLEncoder.encode(addExperience.description,"utf-8"));
            param.put("deletePic",addExperience.deletePic);
            // Files are numbered from 1 in list order: three paths give uploadImage1, uploadImage2
            // and uploadImage3. A null or empty list adds no file fields.
            if (images != null && images.size() > 0) {
                for (int i = 0; i < images.size(); i++) {
                    param.put("uploadImage" + (i + 1), new File(images.get(i)));
                }
            }
            // The upload call sits inside the try, so an exception it throws also ends in onError.
            BaseHttpManager.upload("http://service.example:7070/V0102/SubmitShare/2J.do", param, Result.class, listener);
        } catch (Exception e) {
            listener.onError(e, "Error to get file");
        }
    }

    /**
     * This takes the same parameter and result types as getAllExperienceList below; only the
     * endpoint differs.
     */
    public static void getAllExperiencePublishedList(GetExperienceListParam param, ContentListener<GetExperienceListResult> listener) {
        BaseHttpManager.post("http://service.example:7070/V0102/GetPublishedShareList/2J.do", param, GetExperienceListResult.class, listener);
    }

    public static void getAllExperienceList(GetExperienceListParam param, ContentListener<GetExperienceListResult> listener) {
        BaseHttpManager.post("http://service.example:7070/V0102/GetShareList/2J.do", param, GetExperienceListResult.class, listener);
    }

    public static void getExperienceDetail(GetExperienceDetailParam param, ContentListener<GetExperienceDetailResult> listener) {
        BaseHttpManager.post("http://service.example:7070/V0102/GetShareDetail/2J.do", param, GetExperienceDetailResult.class, listener);
    }
}
