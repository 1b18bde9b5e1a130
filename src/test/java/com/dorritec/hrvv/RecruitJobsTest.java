/*
 * Drives the internal-recruiting screens reached through a home tile, against StubServer, using
 * ServerTestBase's helpers. jobList signs in, opens home, taps the tile and waits for the first
 * page of ten openings; openJob and openReferral tap a row and build the screen it started. mine()
 * switches the same RecruitActivity to its referrals tab, so jobList must run first. The refusal
 * test instead builds the screens straight from Intents that name a missing job, a job with no
 * referrals and a referral closed from outside.
 */
package com.dorritec.hrvv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dorritec.hrvv.activities.*;
import com.dorritec.hrvv.entries.Recruit;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Internal recruitment: the job openings, referring a candidate, my referrals, re-recommending and closing one. */
public class RecruitJobsTest extends ServerTestBase {

    /**
     * Set only by jobList; mine() fails with NullPointerException before that.
     */
    private ActivityController<RecruitActivity> jobs;

    /** Signed in as 张伟, from the home tile to the first page of job openings. */
    private ListView jobList() throws Exception {
        signIn("13800138000", "123456", 10001, 1001);
        jobs = fromTile(openHome("德瑞科技").get(), "内部招聘", RecruitActivity.class);
        // The tile's Intent tells RecruitActivity which kind of info to load.
        assertEquals("recruit", jobs.get().getIntent().getStringExtra("infoType"));
        ListView list = (ListView) jobs.get().findViewById(R.id.pullLV_common_list_Container);
        // One page holds ten rows; the second page is asked for in
        // browseOpeningsOverTwoPagesAndOpenOne.
        expect(10, () -> rows(list));
        return list;
    }

    private static RecruitDetailActivity openJob(ListView list, int row, String title) throws Exception {
        // The row index is offset past the list's headers.
        shadowOf(list).performItemClick(list.getHeaderViewsCount() + row);
        RecruitDetailActivity detail = open(RecruitDetailActivity.class);
        // The detail loads from the server, so the title is waited for.
        expect(title, () -> text(detail, R.id.activity_recruit_detail_text_title));
        return detail;
    }

    /** Taps the "my referrals" tab of the job list, which reloads it. */
    private ListView mine() {
        // The referrals tab uses its own ListView, separate from the openings list.
        jobs.get().findViewById(R.id.activity_recruit_layout_mine).performClick();
        return (ListView) jobs.get().findViewById(R.id.pullLV_common_list_Container_mine);
    }

    private MineRecruitActivity openReferral(ListView list, int row) throws Exception {
        shadowOf(list).performItemClick(list.getHeaderViewsCount() + row);
        MineRecruitActivity referral = open(MineRecruitActivity.class);
        // The referral's layout becomes visible once its data has loaded.
        waitFor(() -> referral.findViewById(R.id.activity_mine_recruit_layout).getVisibility() == View.VISIBLE);
        return referral;
    }

    @Test
    public void browseOpeningsOverTwoPagesAndOpenOne() throws Exception {
        ListView list = jobList();
        // Tapping the footer loads page two, which adds two rows for twelve in all.
        more(list);
        expect(12, () -> rows(list));
        assertEquals("实习生（研发方向）", cell(list, 11, R.id.tv_item_company_list_title));

        RecruitDetailActivity detail = openJob(list, 11, "实习生（研发方向）");
        assertTrue(text(detail, R.id.activity_recruit_detail_text_info).startsWith("招聘人数：5\n工作性质：实习\n"));
        assertEquals("参与移动端或后台项目开发，每周至少实习四天。", text(detail, R.id.activity_recruit_detail_text_content).trim());
        // Opening a job records the viewer's login id in the info's readBy.
        assertTrue(record("infos", "id", "692").get("readBy").toString().contains("10001"));
    }

    @Test
    public void referACandidate() throws Exception {
        RecruitDetailActivity detail = openJob(jobList(), 0, "Android开发工程师");
        detail.findViewById(R.id.activity_recruit_detail_button_recommend).performClick();
        InternalRecommendActivity form = open(InternalRecommendActivity.class);
        assertEquals("Android开发工程师", text(form, R.id.activity_mine_recruit_title));
        // The name is left empty; the form refuses it and stores nothing.
        type(form, R.id.activity_mine_recruit_input_cellphone, "13911112222");
        type(form, R.id.activity_mine_recruit_input_reason, "五年移动开发经验");
        form.findViewById(R.id.activity_mine_recruit_button_recommend).performClick();
        expectToast("请输入被推荐人姓名");
        assertNull(record("recommends", "cellphone", "13911112222"));

        type(form, R.id.activity_mine_recruit_input_name, "周杰");
        form.findViewById(R.id.activity_mine_recruit_button_recommend).performClick();
        expectToast("推荐成功");
        assertTrue(form.isFinishing());
        JsonObject stored = record("recommends", "cellphone", "13911112222");
        // The stored referral ties the candidate to job 681, the first opening, and to login
        // 10001.
        assertEquals("周杰 681 10001 五年移动开发经验", stored.get("name").getAsString() + " " + stored.get("recruitId").getAsString()
                + " " + stored.get("loginId").getAsString() + " " + stored.get("description").getAsString());
    }

    @Test
    public void myReferralsForTheJobAndAll() throws Exception {
        RecruitDetailActivity detail = openJob(jobList(), 0, "Android开发工程师");
        detail.findViewById(R.id.activity_recruit_detail_button_mine).performClick();
        MineRecruitSomeActivity forJob = open(MineRecruitSomeActivity.class);
        ListView some = (ListView) forJob.findViewById(R.id.activity_mine_recruit_some_list);
        expect(1, () -> rows(some));
        assertEquals("被推荐人：陈晨 已推荐", cell(some, 0, R.id.view_mine_recruit_item_name) + " " + cell(some, 0, R.id.view_mine_recruit_item_state));
        shadowOf(some).performItemClick(0);
        // next() checks the started screen's class and the referral id in its extra without
        // building the screen.
        assertEquals("701", next(MineRecruitActivity.class).getStringExtra("hrvv.action.mine.recruit.to.detail"));

        ListView all = mine();
        expect(2, () -> rows(all));
        // The referrals tab lists two referrals, across all jobs.
        assertEquals("Java后台开发工程师 面试中", cell(all, 1, R.id.view_mine_recruit_item_title) + " " + cell(all, 1, R.id.view_mine_recruit_item_state));
    }

    @Test
    public void reRecommendThenCloseAReferral() throws Exception {
        jobList();
        ListView mine = mine();
        expect(2, () -> rows(mine));
        // The first row is referral 701, the one checked in the server records below.
        MineRecruitActivity referral = openReferral(mine, 0);
        assertEquals("陈晨 13811110001 前同事，三年Android开发经验", text(referral, R.id.activity_mine_recruit_text_name) + " "
                + text(referral, R.id.activity_mine_recruit_input_cellphone) + " " + text(referral, R.id.activity_mine_recruit_text_reason));
        type(referral, R.id.activity_mine_recruit_input_cellphone, "13922223333");
        type(referral, R.id.activity_mine_recruit_input_new_reason, "已转为高级岗位候选人");
        // Re-recommending replaces the cellphone and description of the same record.
        referral.findViewById(R.id.activity_mine_recruit_button_recommend).performClick();
        expectToast("重新推荐成功");
        assertTrue(referral.isFinishing());
        JsonObject stored = record("recommends", "id", "701");
        assertEquals("13922223333 已转为高级岗位候选人", stored.get("cellphone").getAsString() + " " + stored.get("description").getAsString());

        // mine() taps the tab again, reloading the same ListView, so the old reference still reads
        // fresh rows.
        mine();
        expect("重新推荐", () -> cell(mine, 0, R.id.view_mine_recruit_item_state));
        MineRecruitActivity again = openReferral(mine, 0);
        assertEquals("13922223333", text(again, R.id.activity_mine_recruit_input_cellphone));
        again.findViewById(R.id.activity_mine_recruit_button_close).performClick();
        expectToast("推荐已关闭");
        // After closing, the reloaded tab shows the referral as expired.
        mine();
        expect("已失效", () -> cell(mine, 0, R.id.view_mine_recruit_item_state));
    }

    @Test
    public void refusalsAndEmptyReferrals() throws Exception {
        signIn("13800138000", "123456", 10001, 1001);
        // A job id the server doesn't have: a toast, and the detail layout never becomes visible.
        Intent missing = new Intent(app(), RecruitDetailActivity.class).putExtra("infoID", "699999");
        RecruitDetailActivity gone = Robolectric.buildActivity(RecruitDetailActivity.class, missing).setup().get();
        expectToast("该职位不存在或已下架");
        assertNotEquals(View.VISIBLE, gone.findViewById(R.id.activity_recruit_detail_layout).getVisibility());

        // Only the id is set; the screen loads this job's referrals and finds none.
        Recruit job = new Recruit();
        job.id = "683";
        Intent forJob = new Intent(app(), MineRecruitSomeActivity.class).putExtra("hrvv.action.recruit.detail.to.detail", job);
        MineRecruitSomeActivity none = Robolectric.buildActivity(MineRecruitSomeActivity.class, forJob).setup().get();
        // The loading dialog closing marks the end of the request.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, rows((ListView) none.findViewById(R.id.activity_mine_recruit_some_list)));

        Intent open = new Intent(app(), MineRecruitActivity.class).putExtra("hrvv.action.mine.recruit.to.detail", "702");
        MineRecruitActivity referral = Robolectric.buildActivity(MineRecruitActivity.class, open).setup().get();
        expect("赵磊", () -> text(referral, R.id.activity_mine_recruit_text_name));
        // A seven-digit number is refused before any request is sent.
        type(referral, R.id.activity_mine_recruit_input_cellphone, "1392222");
        referral.findViewById(R.id.activity_mine_recruit_button_recommend).performClick();
        expectToast("手机号码格式不正确");
        // Closes referral 702 on the server, as another device would, so the next valid
        // re-recommend is refused and the stored cellphone stays unchanged.
        post("ShutdownInternalRecommend", "{\"loginId\":\"10001\",\"companyId\":\"1001\",\"internalId\":\"702\"}");
        type(referral, R.id.activity_mine_recruit_input_cellphone, "13922224444");
        referral.findViewById(R.id.activity_mine_recruit_button_recommend).performClick();
        expectToast("该推荐已关闭");
        assertEquals("13811110002", record("recommends", "id", "702").get("cellphone").getAsString());
    }
}
