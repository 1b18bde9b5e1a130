/*
 * Robolectric tests that drive the approval screens against the test server of ServerTestBase as
 * two users, one applying and one reviewing and receiving copies. The helpers follow a user's
 * path: tile signs in and opens a home tile, form goes on to one application form, fill and pick
 * complete it, and apply submits it and checks the stored record, while rows, done, openRow and
 * page read the lists and the detail page. Other steps are sent straight to the server with post,
 * so tests can check how the screens show them and how decisions made elsewhere meet the user's
 * own.
 */
package com.dorritec.hrvv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorritec.hrvv.activities.*;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.google.gson.JsonObject;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.iwf.photopicker.PhotoPickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Approvals: the sixteen forms, my applications and revoking, deciding as the reviewer, copies. */
public class ApprovalJobsTest extends ServerTestBase {

    /**
     * Ids shared by many forms: the leave form's type, begin, end, day and hour fields are reused
     * by other forms, and LIST is the list on both the application and the approval screens.
     */
    private static final int TYPE = R.id.activity_approval_qingjia_input_type, BEGIN = R.id.activity_approval_qingjia_input_time_begin,
            END = R.id.activity_approval_qingjia_input_time_end, DAYS = R.id.activity_approval_qingjia_input_time_total_day,
            HOURS = R.id.activity_approval_qingjia_input_time_total_hour, LIST = R.id.activity_approval_shenqing_listview,
            SUBMIT = R.id.activity_approval_qingjia_button_submit;
    /** 张伟 asks 李娜 for a general request, with a copy to her, from another device. */
    private static final String COMMON = "{\"loginId\":\"10001\",\"companyId\":\"1001\",\"formName\":\"通用表单\","
            + "\"approvalUserId\":\"2002\",\"ccUserId\":\"2002\",\"matterName\":\"团建预算\",\"content\":\"春季团建\"}";

    @Before
    public void mounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Each user is {phone, password, login id}; tile passes them to signIn with company 1001.
     */
    private static final String[] ZHANG = {"13800138000", "123456", "10001"}, LI = {"13900139000", "abc12345", "10002"};

    /** Signs in to 德瑞科技, waits until the home tab shows the tile so (title and badge) and opens it. */
    private static <T extends Activity> T tile(String[] user, String shown, Class<T> screen) throws Exception {
        signIn(user[0], user[1], Long.parseLong(user[2]), 1001);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.fragment_home_grid_actions);
        View[] tile = new View[1];
        waitFor(() -> {
            // The tiles are searched only once hrvv.prefs.companyuserid is stored; while it is
            // null the loop does not run and the condition stays false.
            for (int i = 0; i < grid.getAdapter().getCount() && ConfigurationManager.instance().getString("hrvv.prefs.companyuserid") != null; i++) {
                View t = grid.getAdapter().getView(i, null, grid);
                TextView badge = t.findViewById(R.id.viewe_item_company_text_new_message);
                // A tile matches on its title plus "(badge)" when the badge is visible, so
                // "我的申请(1)" finds it only while it shows one unread item and "我的申请" only while no
                // badge shows.
                if ((text(t, R.id.view_item_company_text_title) + (badge.getVisibility() == View.VISIBLE ? "(" + badge.getText() + ")" : "")).equals(shown)) {
                    tile[0] = t;
                }
            }
            return tile[0] != null;
        });
        tile[0].findViewById(R.id.view_item_company_layout_bg).performClick();
        return open(screen);
    }

    /** The rows of the list (application name and status) once the screen has its answer. */
    private static List<String> rows(Activity screen, int listId) throws Exception {
        // The latest dialog is taken as the loading dialog, and rows are read only after it has
        // closed, so the list holds the server's answer.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        ListView list = screen.findViewById(listId);
        List<String> out = new ArrayList<>();
        // A hidden list gives no rows, as when the empty view is shown.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < rows(list); i++) {
            // Adapter positions are shifted by the header count to skip header rows; e.g. with one
            // header, data row 0 is adapter position 1.
            View row = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
            out.add(text(row, R.id.view_approval_applay_item_text_title) + " " + text(row, R.id.view_approval_applay_item_text_status));
        }
        return out;
    }

    /** The rows of the finished (processed) tab. */
    private static List<String> done(Activity screen, int listId) throws Exception {
        // Waits for the first tab to finish loading before switching, so the second read sees the
        // processed tab's own answer.
        rows(screen, listId);
        screen.findViewById(R.id.activity_tab_nav_layout_type_2).performClick();
        return rows(screen, listId);
    }

    private static <T extends Activity> T openRow(Activity screen, int listId, Class<T> detail) throws Exception {
        ListView list = screen.findViewById(listId);
        waitFor(() -> rows(list) > 0);
        // Clicks the first data row, skipping any header rows.
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        return open(detail);
    }

    /** The detail page the screen's web view loads; the screen then acts as when the page has loaded. */
    private static String page(Activity detail) throws Exception {
        WebView web = detail.findViewById(R.id.activity_approval_webview);
        // Robolectric's web view renders nothing, so the HTML is fetched again from the last
        // loaded URL and decoded as UTF-8.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        return new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** 张伟's form behind the entry of ApprovalMoreActivity, from the home tile. */
    private static <T extends Activity> T form(int entry, Class<T> type) throws Exception {
        // Path from the home tile: my applications, its approval button, the list of forms, then
        // the entry.
        tile(ZHANG, "我的申请", ApprovalShenQingActivity.class).findViewById(R.id.activity_approval_button_approval).performClick();
        open(ApprovalMoreActivity.class).findViewById(entry).performClick();
        return open(type);
    }

    /** Picks the colleague through the department screens (人力资源部), or by searching the name. */
    private static void pick(Activity form, int field, String name, boolean search) throws Exception {
        // Tapping the field opens the department screen; a search goes through the title bar's
        // image button to ContactSearchActivity and types into the first child of the search box.
        form.findViewById(field).performClick();
        DepartmentActivity root = open(DepartmentActivity.class);
        ListView people;
        if (search) {
            root.findViewById(R.id.view_title_image_finish).performClick();
            ContactSearchActivity s = open(ContactSearchActivity.class);
            ((AutoCompleteTextView) ((ViewGroup) s.findViewById(R.id.view_search_input_text_input)).getChildAt(0)).setText(name);
            s.findViewById(R.id.view_search_input_button_search).performClick();
            people = s.findViewById(R.id.activity_department_list_people);
        } else {
            ListView depts = root.findViewById(R.id.activity_department_list_department_people);
            waitFor(() -> depts.getAdapter() != null);
            // Item 1 of the department list opens another DepartmentActivity listing that
            // department's people.
            shadowOf(depts).performItemClick(1);
            people = open(DepartmentActivity.class).findViewById(R.id.activity_department_list_people);
        }
        waitFor(() -> people.getAdapter() != null);
        // The first person listed is picked; next is given the form's class, the screen the pick
        // returns to.
        shadowOf(people).performItemClick(0);
        next(form.getClass());
    }

    /** Picks 刘洋 for a copy too, then takes him off again by tapping his picture. */
    private static void copyAndTakeOff(Activity form) throws Exception {
        pick(form, R.id.activity_approval_qingjia_input_copy, "刘洋", true);
        GridView copies = form.findViewById(R.id.activity_approval_qingjia_input_copy_grid);
        int shown = copies.getAdapter().getCount();
        // The test takes the item at count - 2 as the person just picked, so one item follows the
        // people; tapping his picture must drop the count by one.
        copies.getAdapter().getView(shown - 2, null, copies).findViewById(R.id.view_item_image_people).performClick();
        assertEquals(shown - 1, copies.getAdapter().getCount());
    }

    /** Types the value, or picks it in the field's type list or its date and time pickers ("yyyy-MM-dd[ HH:mm]"). */
    private static void fill(Activity form, int id, String value) throws Exception {
        TextView field = form.findViewById(id);
        // Focusable fields take typed text; the others are pickers opened by a click.
        if (field.isFocusable()) {
            field.setText(value);
            return;
        }
        field.performClick();
        ShadowLooper.idleMainLooper();
        // A MaterialDialog means a type list: its recycler view is measured and laid out by hand
        // so it creates item views, then the child at the value's index in the dialog's items is
        // clicked.
        if (ShadowDialog.getLatestDialog() instanceof MaterialDialog) {
            MaterialDialog types = (MaterialDialog) ShadowDialog.getLatestDialog();
            RecyclerView items = types.getRecyclerView();
            items.measure(0, 0);
            items.layout(0, 0, 500, 2000);
            ShadowLooper.idleMainLooper();
            items.getChildAt(types.getItems().indexOf(value)).performClick();
        } else {
            // Otherwise a date and time picker; " 09:00" is appended, so date-only values also
            // carry a time, and the field must still show exactly value afterwards.
            pickDateTime(value + " 09:00");
        }
        ShadowLooper.idleMainLooper();
        assertEquals(value, field.getText().toString());
    }

    /**
     * Applies with the form: fills the fields (id, value, the stored field's key or null), 李娜 reviews it and
     * gets a copy (刘洋's is taken off), a picture goes with it; checks what the server keeps and returns its fields.
     */
    private static JsonObject apply(int entry, Class<? extends Activity> type, String sent, Object... fields) throws Exception {
        Activity form = form(entry, type);
        // fields holds triples; e.g. TYPE, "病假", "leaveType" fills the type field and later checks
        // the stored leaveType.
        for (int i = 0; i < fields.length; i += 3) {
            fill(form, (Integer) fields[i], (String) fields[i + 1]);
        }
        // The reviewer is chosen from the department list and the copy by search, then a third
        // person is added and removed, so cc must hold only LI.
        pick(form, R.id.activity_approval_qingjia_input_review, "李娜", false);
        pick(form, R.id.activity_approval_qingjia_input_copy, "李娜", true);
        copyAndTakeOff(form);
        assertEquals("李娜", text(form, R.id.activity_approval_qingjia_input_review));
        form.findViewById(R.id.activity_approval_qingjia_text_add_file).performClick();
        Intent request = next(PhotoPickerActivity.class);
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, request).setup().get();
        // The picker receives an OK result carrying the picture's Uri as if from the activity it
        // started, and returnResult hands the picker's result back to the form for request.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture("receipt.jpg"))));
        returnResult(picker, form, request);
        form.findViewById(SUBMIT).performClick();
        expectToast(sent);
        // A successful submit must also close the form.
        assertTrue(form.isFinishing());
        JsonObject stored = record("approvals", "loginId", "10001");
        assertEquals("李娜", stored.get("approvalUserName").getAsString());
        assertEquals("[\"2002\"]", stored.get("cc").toString());
        assertEquals(1, stored.getAsJsonArray("attachments").size());
        for (int i = 0; i < fields.length; i += 3) {
            // A null key skips the check, for fields the server stores only in combined form.
            if (fields[i + 2] != null) {
                assertEquals(fields[i + 2].toString(), fields[i + 1], stored.getAsJsonObject("fields").get(fields[i + 2].toString()).getAsString());
            }
        }
        return stored.getAsJsonObject("fields");
    }

    /**
     * The reason contains "&", which must be stored unchanged.
     */
    @Test
    public void applyForLeave() throws Exception {
        apply(R.id.activity_approval_more_qingjia, ApprovalQingJiaActivity.class, "请假申请提交成功", TYPE, "病假", "leaveType",
                BEGIN, "2025-03-03 09:00", "startTime", END, "2025-03-04 18:00", "endTime", DAYS, "1", "timeSumDay", HOURS, "8",
                "timeSumDayHour", R.id.activity_approval_qingjia_input_reason, "复诊 & 拿药", "reasons");
    }

    /**
     * The reason contains "+", which must be stored unchanged.
     */
    @Test
    public void applyForOvertime() throws Exception {
        apply(R.id.activity_approval_more_jiaban, ApprovalJiaBanActivity.class, "加班申请提交成功", BEGIN, "2025-03-08 09:00",
                "startTime", END, "2025-03-08 18:00", "endTime", HOURS, "8", "timeSumDayHour",
                R.id.activity_approval_qingjia_input_reason, "C++服务+数据库切换", "reasons");
    }

    @Test
    public void applyForBusinessTrip() throws Exception {
        apply(R.id.activity_approval_more_chuchai, ApprovalChuChaiActivity.class, "出差申请提交成功",
                R.id.activity_approval_chuchai_input_place, "上海", "place", R.id.activity_approval_chuchai_input_tools, "高铁", "vehicle",
                BEGIN, "2025-03-10 08:00", "startTime", END, "2025-03-12 20:00", "endTime", DAYS, "3", "timeSumDay",
                R.id.activity_approval_qingjia_input_reason, "客户拜访", "reasons");
    }

    /**
     * Date-only fields: fill expects them to show only the date after the picker.
     */
    @Test
    public void applyForConfirmation() throws Exception {
        apply(R.id.activity_approval_more_zhuanzhen, ApprovalZhuanZhengActivity.class, "转正申请提交成功", BEGIN, "2024-12-01",
                "entryDate", END, "2025-03-01", "positiveDate", R.id.activity_approval_zhuanzhueng_input_status, "完成三个项目",
                "workCompletionSituation", R.id.activity_approval_zhuanzhuang_input_desc, "学习很快", "selfEvaluation");
    }

    @Test
    public void applyForResignation() throws Exception {
        apply(R.id.activity_approval_more_lizhi, ApprovalLiZhiActivity.class, "离职申请提交成功", BEGIN, "2020-07-01", "entryDate",
                END, "2025-04-30", "estimateResignationDate", R.id.activity_approval_lizhi_input_reason, "回老家发展", "reasons",
                R.id.activity_approval_lizhi_input_suggestion, "交给刘洋", "suggestion");
    }

    @Test
    public void requestStaff() throws Exception {
        apply(R.id.activity_approval_more_xuqiu, ApprovalXuQiuActivity.class, "招聘需求提交成功",
                R.id.activity_approval_xuqiu_input_detail_1, "安卓工程师", "recruitmentPost", R.id.activity_approval_xuqiu_input_detail_2,
                "2", "recruitmentNum", R.id.activity_approval_xuqiu_input_detail_3, "本科", "educationalRequirements", BEGIN,
                "2025-05-06", "requireEntryDate", R.id.activity_approval_xuqiu_input_request, "三年经验", "jobRequirements");
    }

    @Test
    public void proposeRewardOrPenalty() throws Exception {
        apply(R.id.activity_approval_more_jiangfa, ApprovalJiangFaActivity.class, "奖罚申请提交成功", TYPE, "奖励", "type",
                R.id.activity_approval_jiangfa_input_object, "移动开发组", "object", R.id.activity_approval_jiangfa_input_reason,
                "提前交付", "reasons");
    }

    @Test
    public void bookCar() throws Exception {
        apply(R.id.activity_approval_more_yongche, ApprovalYongCheActivity.class, "用车申请提交成功",
                R.id.activity_approval_yongche_input_name, "张伟、赵磊", "personnelList", R.id.activity_approval_yongche_input_line,
                "公司-机场", "destinationRoute", BEGIN, "2025-03-05 07:00", "startTime", END, "2025-03-05 10:00", "endTime", HOURS,
                "3", "timeSumDayHour", R.id.activity_approval_yongche_input_reason, "接客户", "reasons");
    }

    @Test
    public void requestPurchase() throws Exception {
        apply(R.id.activity_approval_more_caigou, ApprovalCaiGouActivity.class, "采购申请提交成功",
                R.id.activity_approval_caigou_input_name, "笔记本电脑", "goodsName", R.id.activity_approval_caigou_input_brand,
                "ThinkPad X1", "brandSpecifications", R.id.activity_approval_caigou_input_number, "2", "number",
                R.id.activity_approval_caigou_input_total, "20000", "total", R.id.activity_approval_caigou_input_use, "新员工", "goodsUse");
    }

    /**
     * In this form the DAYS and HOURS ids hold counts, stored as styleNum and portionNum.
     */
    @Test
    public void requestSeal() throws Exception {
        apply(R.id.activity_approval_more_yongyin, ApprovalYongYinActivity.class, "用印申请提交成功", TYPE, "公章", "type", DAYS,
                "2", "styleNum", HOURS, "4", "portionNum", R.id.activity_approval_yongyin_input_department, "税务局", "submittedUnit",
                R.id.activity_approval_yongyin_input_reason, "年度申报", "reasons");
    }

    @Test
    public void borrowGoods() throws Exception {
        apply(R.id.activity_approval_more_wuping, ApprovalWuPingActivity.class, "物品领用申请提交成功", TYPE, "电子设备", "type",
                R.id.activity_approval_wuping_input_name, "投影仪", "goodsName", BEGIN, "2025-03-06 14:00", "startTime", END,
                "2025-03-06 17:00", "endTime", HOURS, "3", "timeSumDayHour", R.id.activity_approval_wuping_input_reason, "培训", "reasons");
    }

    @Test
    public void orderBusinessCards() throws Exception {
        apply(R.id.activity_approval_more_mingpian, ApprovalMingPianActivity.class, "名片申请提交成功",
                R.id.activity_approval_mingpian_input_position, "总经理", "position", R.id.activity_approval_mingpian_input_cellphone1,
                "13800138000", "cellphone1", R.id.activity_approval_mingpian_input_email, "zhangwei@example.com", "email",
                R.id.activity_approval_mingpian_input_address, "南京市鼓楼区", "contactAddress",
                R.id.activity_approval_mingpian_input_quantity, "200", "printingQuantity");
    }

    @Test
    public void requestGifts() throws Exception {
        apply(R.id.activity_approval_more_lipin, ApprovalLiPinActivity.class, "礼品申请提交成功",
                R.id.activity_approval_lipin_input_name, "茶叶", "giftName", R.id.activity_approval_lipin_input_number, "5", "number",
                BEGIN, "2025-03-07 10:30", "receiveTime", R.id.activity_approval_lipin_input_use, "客户答谢", "giftUse");
    }

    @Test
    public void requestOfficeSupplies() throws Exception {
        apply(R.id.activity_approval_more_bangong, ApprovalBanGongActivity.class, "办公用品申领提交成功",
                R.id.activity_approval_bangong_input_name, "签字笔", "goodsName", R.id.activity_approval_bangong_input_number, "20",
                "number", R.id.activity_approval_bangong_input_explain, "库存不足", "applyExplain",
                R.id.activity_approval_bangong_input_remarks, "黑色", "remarks");
    }

    @Test
    public void submitContract() throws Exception {
        // BEGIN and END have no key of their own; the server stores them joined with "-" as
        // contractPeriod.
        JsonObject fields = apply(R.id.activity_approval_more_hetong, ApprovalHeTongActivity.class, "合同申请提交成功",
                R.id.activity_approval_hetong_input_name, "软件开发合同", "contractName", R.id.activity_approval_hetong_input_no,
                "HT-2025-01", "contractNum", R.id.activity_approval_hetong_input_department, "恒远制造", "oppositeUnit",
                R.id.activity_approval_hetong_input_cellphone, "13912345678", "contactPersonTelephone",
                R.id.activity_approval_hetong_input_money, "500000", "contractAmount", R.id.activity_approval_hetong_input_number, "2",
                "contractNumber", BEGIN, "2025-03-01 09:00", null, END, "2025-12-31 18:00", null,
                R.id.activity_approval_hetong_input_content, "生产管理系统", "mainContent");
        assertEquals("2025-03-01 09:00-2025-12-31 18:00", fields.get("contractPeriod").getAsString());
    }

    /**
     * The content contains "%", which must be stored unchanged.
     */
    @Test
    public void fileGeneralRequest() throws Exception {
        apply(R.id.activity_approval_more_shenqing, ApprovalTongYongActivity.class, "申请提交成功",
                R.id.activity_approval_tongyong_input_name, "团建预算", "matterName", R.id.activity_approval_tongyong_input_content,
                "春季团建 100%", "content");
    }

    @Test
    public void dormitoryAndSharedDeskAreNotOpenYet() throws Exception {
        tile(ZHANG, "我的申请", ApprovalShenQingActivity.class).findViewById(R.id.activity_approval_button_approval).performClick();
        ApprovalMoreActivity more = open(ApprovalMoreActivity.class);
        for (int entry : new int[] {R.id.activity_approval_more_sushe, R.id.activity_approval_more_gongzhuo}) {
            // Both entries answer with a toast and start no screen.
            ShadowLooper.idleMainLooper();
            more.findViewById(entry).performClick();
            assertEquals("功能即将开放，敬请期待", toast());
            assertNull(shadowOf(app()).getNextStartedActivity());
        }
    }

    @Test
    public void missingFieldsShowTheirMessage() throws Exception {
        ApprovalLiZhiActivity form = form(R.id.activity_approval_more_lizhi, ApprovalLiZhiActivity.class);
        // The first missing field in form order is reported: a blank form asks for the entry date,
        // after the dates the reason, after the reason the reviewer; nothing is stored.
        form.findViewById(SUBMIT).performClick();
        assertEquals("请选择入职日期", toast());
        fill(form, BEGIN, "2020-07-01");
        fill(form, END, "2025-04-30");
        form.findViewById(SUBMIT).performClick();
        assertEquals("请输入离职原因", toast());
        type(form, R.id.activity_approval_lizhi_input_reason, "回老家发展");
        form.findViewById(SUBMIT).performClick();
        assertEquals("请选择审批人", toast());
        assertNull(record("approvals", "loginId", "10001"));
    }

    /** A form brought back after a rotation shows the reviewer's name but has lost the pick, so it asks for the reviewer again. */
    @Test
    public void aFormBroughtBackAfterRotationAsksForTheReviewerAgain() throws Exception {
        // Run for two forms, each filled with two fields and a reason, and the reviewer picked
        // before the state is saved.
        for (Object[] f : new Object[][] {{R.id.activity_approval_more_jiangfa, ApprovalJiangFaActivity.class, TYPE, "奖励",
                R.id.activity_approval_jiangfa_input_object, "移动开发组"}, {R.id.activity_approval_more_lizhi,
                ApprovalLiZhiActivity.class, BEGIN, "2020-07-01", END, "2025-04-30"}}) {
            Class<? extends Activity> screen = (Class<? extends Activity>) f[1];
            Activity form = form((Integer) f[0], screen);
            fill(form, (Integer) f[2], (String) f[3]);
            fill(form, (Integer) f[4], (String) f[5]);
            type(form, screen == ApprovalLiZhiActivity.class ? R.id.activity_approval_lizhi_input_reason : R.id.activity_approval_jiangfa_input_reason, "理由");
            pick(form, R.id.activity_approval_qingjia_input_review, "李娜", false);
            Bundle state = new Bundle();
            // Saves the form's state and builds a new instance of the same screen from that
            // bundle, as after a rotation.
            InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(form, state);
            Activity back = Robolectric.buildActivity(screen, form.getIntent()).setup(state).get();
            assertEquals("李娜", text(back, R.id.activity_approval_qingjia_input_review));
            back.findViewById(SUBMIT).performClick();
            assertEquals("请选择审批人", toast());
        }
        assertNull(record("approvals", "loginId", "10001"));
    }

    @Test
    public void trackAndRevokeMyApplication() throws Exception {
        // Puts COMMON on the server before the applicant opens the list, so it shows one pending
        // request.
        post("SubmitCommon", COMMON);
        ApprovalShenQingActivity mine = tile(ZHANG, "我的申请", ApprovalShenQingActivity.class);
        assertEquals("[通用表单 审批中]", rows(mine, LIST).toString());
        ApprovalShenQingDeatailActivity detail = openRow(mine, LIST, ApprovalShenQingDeatailActivity.class);
        String page = page(detail);
        assertTrue(page, page.contains("事项名称：团建预算") && page.contains("李娜：待审批") && page.contains("抄送：李娜"));
        // 李娜 agrees on another device before the revoke reaches the server.
        String step = record("approvals", "loginId", "10001").get("detailsFormId").getAsString();
        post("DoApprovalProcess", "{\"loginId\":\"10002\",\"companyId\":\"1001\",\"formDetailsId\":\"" + step
                + "\",\"processingResult\":\"agreeEnd\",\"approvalAdvice\":\"同意\"}");
        // The revoke is refused because the request is already finished.
        revoke(detail, "该申请已处理完毕，不能撤销");

        // A second request with another matter is revoked successfully, leaving the pending list
        // empty and both requests in the processed tab, one closed and one agreed.
        post("SubmitCommon", COMMON.replace("团建预算", "年会场地"));
        // A new screen is built so its list loads again from the server.
        mine = Robolectric.buildActivity(ApprovalShenQingActivity.class).setup().get();
        assertEquals("[通用表单 审批中]", rows(mine, LIST).toString());
        revoke(openRow(mine, LIST, ApprovalShenQingDeatailActivity.class), "撤销成功");
        mine = Robolectric.buildActivity(ApprovalShenQingActivity.class).setup().get();
        assertEquals("[]", rows(mine, LIST).toString());
        assertEquals("暂无待审批的申请", text(mine, R.id.activity_approval_empty_view));
        assertTrue(done(mine, LIST).containsAll(Arrays.asList("通用表单 已关闭", "通用表单 已同意")));
    }

    private static void revoke(ApprovalShenQingDeatailActivity detail, String answer) throws Exception {
        page(detail);
        // The applicant's detail page shows the revoke button bar.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.activity_approval_qingjia_layout_submit).getVisibility());
        detail.findViewById(SUBMIT).performClick();
        ShadowLooper.idleMainLooper();
        // Confirms with the right button of the dialog that the revoke button opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_right).performClick();
        expectToast(answer);
    }

    /** As the reviewer: the first request to approve, its page, and the decision screen with the choice made. */
    private static ApprovalShenPiSubmitActivity decide(ApprovalShenPiActivity list, int choice) throws Exception {
        ApprovalShenPiDeatailActivity detail = openRow(list, LIST, ApprovalShenPiDeatailActivity.class);
        assertTrue(page(detail).contains("事项名称：团建预算"));
        detail.findViewById(SUBMIT).performClick();
        ApprovalShenPiSubmitActivity decision = open(ApprovalShenPiSubmitActivity.class);
        // The tests use type_1 to agree, type_2 to agree and forward, and type_3 to disagree.
        decision.findViewById(choice).performClick();
        return decision;
    }

    private static void send(ApprovalShenPiSubmitActivity decision, String answer) throws Exception {
        // Lets pending main-thread work finish before submitting.
        ShadowLooper.idleMainLooper();
        decision.findViewById(R.id.activity_approval_shenpi_button_submit).performClick();
        expectToast(answer);
    }

    @Test
    public void approveForwardAndAgreeAcrossUsers() throws Exception {
        // LI forwards to ZHANG with a reason, then ZHANG agrees; the applicant's tile then shows
        // one unread item until the detail page is opened.
        post("SubmitCommon", COMMON);
        ApprovalShenPiActivity lina = tile(LI, "我的审批", ApprovalShenPiActivity.class);
        assertEquals("[通用表单 审批中]", rows(lina, LIST).toString());
        ApprovalShenPiSubmitActivity forward = decide(lina, R.id.activity_approval_shenpi_submit_layout_type_2);
        // A forward without a new reviewer is refused first.
        send(forward, "请选择审批人");
        pick(forward, R.id.activity_approval_qingjia_input_review, "张伟", true);
        copyAndTakeOff(forward);
        type(forward, R.id.activity_approval_shenpi_input_reason, "请张总定夺");
        send(forward, "审批成功");
        // The person picked for a copy while forwarding was taken off again, so cc stays as
        // submitted.
        assertEquals("[\"2002\"]", record("approvals", "loginId", "10001").get("cc").toString());
        assertTrue(forward.isFinishing());
        lina = Robolectric.buildActivity(ApprovalShenPiActivity.class).setup().get();
        assertEquals("[]", rows(lina, LIST).toString());
        // After forwarding, the request leaves LI's pending list and shows in her processed tab,
        // still pending.
        assertEquals("[通用表单 审批中]", done(lina, LIST).toString());

        ApprovalShenPiActivity zhang = tile(ZHANG, "我的审批", ApprovalShenPiActivity.class);
        send(decide(zhang, R.id.activity_approval_shenpi_submit_layout_type_1), "审批成功");
        ApprovalShenQingActivity mine = tile(ZHANG, "我的申请(1)", ApprovalShenQingActivity.class);
        assertEquals("1", text(mine, R.id.activity_tab_nav_text_type_2_new_message));
        assertEquals("[通用表单 已同意]", done(mine, LIST).toString());
        String page = page(openRow(mine, LIST, ApprovalShenQingDeatailActivity.class));
        assertTrue(page, page.contains("李娜：同意并转交 请张总定夺") && page.contains("张伟：同意 "));
        // Opening the detail page clears the badge, and the server records it as read.
        assertEquals(View.GONE, mine.findViewById(R.id.activity_tab_nav_text_type_2_new_message).getVisibility());
        assertEquals("false", record("approvals", "loginId", "10001").get("endUnread").getAsString());
    }

    @Test
    public void disagreeNeedsAReasonAndEndsTheApplication() throws Exception {
        post("SubmitCommon", COMMON);
        ApprovalShenPiActivity lina = tile(LI, "我的审批", ApprovalShenPiActivity.class);
        ApprovalShenPiSubmitActivity no = decide(lina, R.id.activity_approval_shenpi_submit_layout_type_3);
        // The same request opened twice, as on two devices: the second decision comes too late.
        ApprovalShenPiSubmitActivity late = decide(lina, R.id.activity_approval_shenpi_submit_layout_type_1);
        // A disagreement without a reason is refused first.
        send(no, "请填写审批意见");
        type(no, R.id.activity_approval_shenpi_input_reason, "预算超标");
        send(no, "审批成功");
        // The late agreement is refused because the request has already been decided.
        send(late, "该申请已处理或已撤销");
        lina = Robolectric.buildActivity(ApprovalShenPiActivity.class).setup().get();
        assertEquals("[通用表单 不同意]", done(lina, LIST).toString());
        // Switches to the applicant so his own list shows the same outcome.
        signIn(ZHANG[0], ZHANG[1], 10001, 1001);
        ApprovalShenQingActivity mine = Robolectric.buildActivity(ApprovalShenQingActivity.class).setup().get();
        assertEquals("[通用表单 不同意]", done(mine, LIST).toString());
    }

    @Test
    public void readApprovalsCopiedToMe() throws Exception {
        post("SubmitCommon", COMMON);
        ApprovalCopyActivity copies = tile(LI, "抄送我的", ApprovalCopyActivity.class);
        // A copy shows in LI's list while the request is still pending.
        assertEquals("[通用表单 审批中]", rows(copies, R.id.activity_flea_market_listview).toString());
        ApprovalShenQingDeatailActivity detail = openRow(copies, R.id.activity_flea_market_listview, ApprovalShenQingDeatailActivity.class);
        assertEquals("抄送我的", text(detail, R.id.view_title_text_title));
        assertTrue(page(detail).contains("内容：春季团建"));
        // A copy reader gets no action buttons.
        assertEquals(View.GONE, detail.findViewById(R.id.activity_approval_qingjia_layout_submit).getVisibility());
        signIn(ZHANG[0], ZHANG[1], 10001, 1001);
        copies = Robolectric.buildActivity(ApprovalCopyActivity.class).setup().get();
        // The applicant has nothing copied to him.
        assertEquals("[]", rows(copies, R.id.activity_flea_market_listview).toString());
    }
}
