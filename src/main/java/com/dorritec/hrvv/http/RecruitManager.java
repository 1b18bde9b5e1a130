/*
 * Wraps the internal-recommend endpoints as stateless static calls. Each call posts its parameter
 * object through BaseHttpManager.post with the class the response should become. Closing and
 * submitting a recommendation return a plain Result. The list and detail reads return their own
 * result types through the ContentListener.
 */
package com.dorritec.hrvv.http;

import com.dorritec.hrvv.entries.MineRecruitResultInfo;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.param.CloseRecommendParam;
import com.dorritec.hrvv.param.GetMineRecruitDetailParam;
import com.dorritec.hrvv.param.GetMineRecruitListParam;
import com.dorritec.hrvv.param.GetRecruitDetailParam;
import com.dorritec.hrvv.param.InternalRecommendParam;
import com.dorritec.hrvv.result.MineRecruitDetailResultInfo;
import com.dorritec.hrvv.result.RecruitDetailResultInfo;

public final class RecruitManager {

    public static void closeRecommend(CloseRecommendParam param, ContentListener<Result> listener) {
        BaseHttpManager.post("http://service.example:7070/V0102/ShutdownInternalRecommend/2J.do", param, Result.class, listener);
    }

    /**
     * The two detail calls differ: this one reads an internal-recommend detail into
     * MineRecruitDetailResultInfo. getRecruitDetail below reads a resume detail into
     * RecruitDetailResultInfo.
     */
    public static void getMineRecruitDetail(GetMineRecruitDetailParam param, ContentListener<MineRecruitDetailResultInfo> listener) {
        BaseHttpManager.post("http://service.example:7070/V0102/GetInternalRecommendDetail/2J.do", param, MineRecruitDetailResultInfo.class, listener);
    }

    public static void getAllMineRecruitList(GetMineRecruitListParam param, ContentListener<MineRecruitResultInfo> listener) {
        BaseHttpManager.post("http://service.example:7070/V0102/GetInternalRecommendList/2J.do", param, MineRecruitResultInfo.class, listener);
    }

    public static void getRecruitDetail(GetRecruitDetailParam param, ContentListener<RecruitDetailResultInfo> listener) {
        BaseHttpManager.post("http://service.example:7070/V0102/GetResumeDetail/2J.do", param, RecruitDetailResultInfo.class, listener);
    }

    /**
     * Submitting a recommendation is a JSON post, not an upload, so no files can be attached here.
     */
    public static void internalRecommend(InternalRecommendParam param, ContentListener<Result> listener) {
        BaseHttpManager.post("http://service.example:7070/V0102/DoInternalRecommend/2J.do", param, Result.class, listener);
    }

}
