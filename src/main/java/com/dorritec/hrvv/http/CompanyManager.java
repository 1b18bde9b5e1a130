/*
 * Wraps nine company-related server endpoints as static calls that take no other state. Each call
 * hands BaseHttpManager.post a fixed URL (all on the same host and path prefix), its request
 * object, the class the response should become, and the listener that is to receive it. The calls
 * are independent of one another and can be made in any order. Each returns nothing, so a caller
 * gets data only through its ContentListener.
 */
package com.dorritec.hrvv.http;

import com.dorritec.hrvv.entries.BannerResult;
import com.dorritec.hrvv.entries.Company;
import com.dorritec.hrvv.entries.CompanyMenuResult;
import com.dorritec.hrvv.entries.PayslipResult;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.entries.UnReadData;
import com.dorritec.hrvv.param.CheckPayslipParam;
import com.dorritec.hrvv.param.GetCompanyAppMenuParam;
import com.dorritec.hrvv.param.GetCompanyMenuParam;
import com.dorritec.hrvv.param.GetCompanyVoteParam;
import com.dorritec.hrvv.param.GetFansParam;
import com.dorritec.hrvv.param.GetHomeDisplayListParam;
import com.dorritec.hrvv.param.GetTrainningCourseParam;
import com.dorritec.hrvv.param.GetUnReadParam;
import com.dorritec.hrvv.param.JoinRefuseParam;
import com.dorritec.hrvv.result.GetCompanyAppMenuResult;
import com.dorritec.hrvv.result.GetCompanyVoteResult;
import com.dorritec.hrvv.result.GetTrainningCourseResult;

public final class CompanyManager {
    public static void getCompanyVoteList(GetCompanyVoteParam param, ContentListener<GetCompanyVoteResult> listener) {
        BaseHttpManager.post("http://service.example:7070/V0102/GetVoteList/2J.do", param, GetCompanyVoteResult.class, listener);
    }

    /**
     * The display list for the home screen is typed as BannerResult, not as a class named after
     * the call, so the listener must be declared for that type.
     */
    public static void getHomeDisplayList(GetHomeDisplayListParam param, ContentListener<BannerResult> listener) {
        BaseHttpManager.post("http://service.example:7070/V0102/GetHomeDisplayList/2J.do", param, BannerResult.class, listener);
    }

    public static void getCompanyAppMenuList(GetCompanyAppMenuParam param, ContentListener<GetCompanyAppMenuResult> listener) {
        BaseHttpManager.post("http://service.example:7070/V0102/GetCompanyAppMenu/2J.do", param, GetCompanyAppMenuResult.class, listener);
    }

    /**
     * The listener receives a PayslipResult, not a plain Result, so the outcome of the password
     * check arrives as its own type.
     */
    public static void checkPayslipPassword(CheckPayslipParam param, ContentListener<PayslipResult> listener) {
        BaseHttpManager.post("http://service.example:7070/V0102/DoFindPayslipPwd/2J.do", param, PayslipResult.class, listener);
    }

    /**
     * This uses a different endpoint and result type from getCompanyAppMenuList above, so the two
     * menus are not interchangeable.
     */
    public static void getCompanyMenu(GetCompanyMenuParam param, ContentListener<CompanyMenuResult> listener) {
        BaseHttpManager.post("http://service.example:7070/V0102/GetCompanyMenu/2J.do", param, CompanyMenuResult.class, listener);
    }

    /**
     * Despite the method name, this posts to the all-unread-number endpoint, and the listener
     * receives counts as UnReadData.
     */
    public static void getCompanyMessage(GetUnReadParam param, ContentListener<UnReadData> listener) {
        BaseHttpManager.post("http://service.example:7070/V0102/GetAllUnReadNumber/2J.do", param, UnReadData.class, listener);
    }

    /**
     * The fans endpoint's response is read into a single Company object, so the listener's type is
     * Company rather than a list type.
     */
    public static void getFanCompanys(GetFansParam param, ContentListener<Company> listener) {
        BaseHttpManager.post("http://service.example:7070/V0102/GetFans/2J.do", param, Company.class, listener);
    }

    public static void getTrainningCourse(GetTrainningCourseParam param, ContentListener<GetTrainningCourseResult> listener) {
        BaseHttpManager.post("http://service.example:7070/V0102/GetTrainClassList/2J.do", param, GetTrainningCourseResult.class, listener);
    }

    /**
     * A single fixed URL serves both joining and refusing, so whatever tells the two apart must
     * travel inside JoinRefuseParam.
     */
    public static void joinRefuseCourse(JoinRefuseParam param, ContentListener<Result> listener) {
        BaseHttpManager.post("http://service.example:7070/V0102/JoinOrRefuseTrainClass/2J.do", param, Result.class, listener);
    }
}
