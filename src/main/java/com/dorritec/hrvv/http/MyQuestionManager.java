/*
 * Wraps the question endpoints: submitting a question with pictures, reading the list of question
 * types, reading a question list, and reading one question's detail. Reads go through
 * BaseHttpManager.post with the parameter object and result class. addQuestion builds form fields
 * and files itself and uses BaseHttpManager.upload. Nothing is stored between calls, and all
 * results come back through the ContentListener.
 */
package com.dorritec.hrvv.http;

import com.loopj.android.http.RequestParams;
import com.dorritec.hrvv.entries.MyQuestionResultInfo;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.param.AddQuestionParam;
import com.dorritec.hrvv.param.GetMyQuestionDetailParam;
import com.dorritec.hrvv.param.GetQuestionListByTypeListParam;
import com.dorritec.hrvv.param.GetQuestionTypeListParam;
import com.dorritec.hrvv.result.GetQuestionListByTypeListResult;
import com.dorritec.hrvv.result.MyQuestionDetailInfo;
import com.dorritec.hrvv.utils.StringUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

public final class MyQuestionManager {

    /**
     * A missing picture file, or a null title or description, throws inside the try. The error
     * goes to listener.onError with a fixed message and the upload is skipped, so the listener
     * must be non-null.
     */
    public static void addQuestion(AddQuestionParam addQuestion, List<String> images, ContentListener<Result> listener) {
        RequestParams param = new RequestParams();
        try {
            param.put("loginId", addQuestion.loginId);
            param.put("companyId", addQuestion.companyId);
            // A null or empty questionId is sent as an empty string, so the field is always in the
            // form.
            param.put("questionId", StringUtils.isNullOrEmpty(addQuestion.questionId) ? "" : addQuestion.questionId);
            param.put("title", URLEncoder.encode(addQuestion.title, "utf-8"));
            param.put("description", URLEncoder.encode(addQuestion.description, "utf-8"));
            // typeId and deletePic are put in unencoded, unlike the title and description above.
            param.put("typeId", addQuestion.typeId);
            param.put("deletePic", addQuestion.deletePic);
            if (images != null && images.size() > 0) {
                for (int i = 0; i < images.size(); i++) {
                    // Pictures are named by 1-based position, so the first path becomes
                    // uploadImage1. A null or empty list adds no files.
                    param.put("uploadImage" + (i + 1), new File(images.get(i)));
                }
            }
            BaseHttpManager.upload("http://service.example:7070/V0102/SubmitMyQuestion/2J.do", param, Result.class, listener);
        } catch (Exception e) {
            listener.onError(e, "Error to get file");
        }
    }

    /**
     * The type list is read into MyQuestionResultInfo, so the listener must use that type.
     */
    public static void getAllQuestionTypeList(GetQuestionTypeListParam param, ContentListener<MyQuestionResultInfo> listener) {
        BaseHttpManager.post("http://service.example:7070/V0102/GetQuestionTypeList/2J.do", param, MyQuestionResultInfo.class, listener);
    }

    public static void getAllQuestionListByTypeList(GetQuestionListByTypeListParam param, ContentListener<GetQuestionListByTypeListResult> listener) {
        // When isMe is true, the same parameter goes to the my-question list endpoint; otherwise
        // it goes to the by-type list. Both responses are parsed as
        // GetQuestionListByTypeListResult, so callers handle them alike.
        BaseHttpManager.post(param.isMe ? "http://service.example:7070/V0102/GetMyQuestionList/2J.do" : "http://service.example:7070/V0102/GetQuestionListByType/2J.do", param, GetQuestionListByTypeListResult.class, listener);
    }

    public static void getMyQuestionDetail(GetMyQuestionDetailParam param, ContentListener<MyQuestionDetailInfo> listener) {
        BaseHttpManager.post("http://service.example:7070/V0102/GetQuestionDetail/2J.do", param, MyQuestionDetailInfo.class, listener);
    }
}
