package stubserver;

import static stubserver.StubServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Approvals: the sixteen Submit* forms, the applicant's list (GetApplyListByStatus) and revoking, the
 * reviewer's list (GetApprovalListByStatus) and decisions (DoApprovalProcess), the copies (GetCcList) and
 * the ViewDetail page of one application. An application ("approvals") keeps its form fields, pictures,
 * copies and steps; the last step without a result names the reviewer it waits for.
 */
final class ApprovalActions {

    /** The form fields kept, with the labels the detail page shows. */
    private static final Map<String, String> FIELDS = new LinkedHashMap<>();

    static {
        String[] l = ("leaveType 请假类型,type 类型,matterName 事项名称,contractName 合同名称,contractNum 合同编号,"
                + "oppositeUnit 对方单位,contactPersonTelephone 联系电话,contractPeriod 合同期限,contractNumber 合同份数,"
                + "contractAmount 合同金额,place 出差地点,vehicle 交通工具,destinationRoute 目的地及路线,personnelList 乘车人员,"
                + "goodsName 物品名称,brandSpecifications 品牌型号,giftName 礼品名称,position 职位,cellphone1 移动电话1,"
                + "cellphone2 移动电话2,telephone 座机电话,fax 传真,email 电子信箱,website 公司网址,contactAddress 联系地址,"
                + "printingQuantity 印刷数量,recruitmentPost 招聘岗位,recruitmentNum 招聘人数,educationalRequirements 学历要求,"
                + "requireEntryDate 要求到岗日期,object 对象,styleNum 文件种数,portionNum 文件份数,submittedUnit 报送单位,"
                + "number 数量,estimateTotalPrice 预估总价,total 总计,entryDate 入职日期,positiveDate 转正日期,"
                + "estimateResignationDate 预计离职日期,receiveTime 领取时间,startTime 开始时间,endTime 结束时间,"
                + "timeSumDay 天数,timeSumDayHour 小时,reasons 事由,workCompletionSituation 工作完成情况,selfEvaluation 自我评价,"
                + "suggestion 工作交接说明,jobRequirements 岗位要求,goodsUse 物品用途,giftUse 礼品用途,applyExplain 申领事由,"
                + "mainContent 主要内容,content 内容,remarks 备注").split(",");
        for (String p : l) {
            FIELDS.put(p.substring(0, p.indexOf(' ')), p.substring(p.indexOf(' ') + 1));
        }
    }

    private ApprovalActions() {
    }

    static JsonElement action(StubServer s, String a, Map<String, String> f, Map<String, Part> parts) {
        switch (a) {
            case "SubmitLeaveApply": case "SubmitOvertimeApply": case "SubmitTravelRequest": case "SubmitPositiveRequest":
            case "SubmitResignationApprove": case "SubmitPersonnelNeeds": case "SubmitRewardPunishment": case "SubmitApplyCar":
            case "SubmitGoodsPurchase": case "SubmitSignetUse": case "SubmitGoodsBorrow": case "SubmitBusinessCard":
            case "SubmitApplyGift": case "SubmitApplyOfficeSupplies": case "SubmitContractApproval": case "SubmitCommon":
                return submit(s, a.substring(6), f, parts);
            case "GetApplyListByStatus": {
                JsonObject me = employee(s, f);
                JsonArray out = new JsonArray();
                for (JsonObject ap : newestFirst(s.where("approvals", "loginId", s(me, "loginId"), "companyId",
                        s(me, "companyId"), "status", "" + toInt(f.get("processingStatus"), 0)))) {
                    out.add(row(ap));
                    ap.addProperty("endUnread", false);
                }
                return out;
            }
            case "GetApprovalListByStatus": {
                JsonObject me = employee(s, f);
                boolean done = toInt(f.get("processingStatus"), 0) == 1;
                JsonArray out = new JsonArray();
                for (JsonObject ap : newestFirst(s.where("approvals", "companyId", s(me, "companyId")))) {
                    for (JsonElement e : ap.getAsJsonArray("steps")) {
                        JsonObject step = e.getAsJsonObject();
                        boolean decided = !s(step, "processingResult").isEmpty();
                        if (s(step, "approvalUserId").equals(s(me, "userId"))
                                && (done ? decided : !decided && s(ap, "status").equals("0"))) {
                            out.add(row(ap));
                            break;
                        }
                    }
                }
                return out;
            }
            case "GetCcList": {
                JsonObject me = employee(s, f);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject ap : newestFirst(s.where("approvals", "companyId", s(me, "companyId")))) {
                    if (has(ap, "cc", s(me, "userId"))) {
                        rows.add(row(ap));
                    }
                }
                return page(rows, f);
            }
            case "DoApprovalProcess":
                return decide(s, employee(s, f), f);
            case "DoRevokeApply": {
                JsonObject me = employee(s, f);
                JsonObject ap = s.first("approvals", "id", f.get("id"), "loginId", s(me, "loginId"));
                if (ap == null) {
                    throw new Fail(1, "申请不存在");
                }
                if (!s(ap, "status").equals("0")) {
                    throw new Fail(1, "该申请已处理完毕，不能撤销");
                }
                ap.addProperty("status", "1");
                ap.addProperty("usingStatus2show", "已关闭");
                return null;
            }
            default:
                return UNKNOWN;
        }
    }

    /** The caller's employee record in the company asked for. */
    private static JsonObject employee(StubServer s, Map<String, String> f) {
        JsonObject e = s.first("employees", "loginId", s(s.account(f), "loginId"), "companyId",
                required(f, "companyId", "请选择企业"));
        if (e == null) {
            throw new Fail(1, "您不是该企业的员工");
        }
        return e;
    }

    private static JsonObject colleague(StubServer s, JsonObject me, String userId) {
        JsonObject e = s.first("employees", "userId", userId, "companyId", s(me, "companyId"));
        if (e == null) {
            throw new Fail(1, "请选择审批人");
        }
        return e;
    }

    private static JsonElement submit(StubServer s, String type, Map<String, String> f, Map<String, Part> parts) {
        JsonObject me = employee(s, f);
        JsonObject reviewer = colleague(s, me, nz(f.get("approvalUserId")));
        JsonObject ap = new JsonObject();
        ap.addProperty("id", s.nextId());
        ap.addProperty("type", type);
        ap.addProperty("formName", nz(f.get("formName")));
        ap.addProperty("loginId", s(me, "loginId"));
        ap.addProperty("companyId", s(me, "companyId"));
        ap.addProperty("applyUserId", s(me, "userId"));
        ap.addProperty("applyUserName", s(me, "userName"));
        JsonObject dept = s.first("departments", "deptId", s(me, "deptId"));
        ap.addProperty("applyDeptName", dept == null ? "" : s(dept, "deptName"));
        ap.addProperty("insertTime", now());
        ap.addProperty("summary", "");
        JsonObject fields = new JsonObject();
        for (String k : FIELDS.keySet()) {
            if (!nz(f.get(k)).isEmpty()) {
                fields.addProperty(k, nz(f.get(k)));
            }
        }
        ap.add("fields", fields);
        JsonArray pictures = new JsonArray();
        for (Map.Entry<String, Part> p : new TreeMap<>(parts).entrySet()) {
            if (p.getKey().startsWith("attachment")) {
                pictures.add(s.store(p.getValue()));
            }
        }
        ap.add("attachments", pictures);
        ap.add("steps", new JsonArray());
        copy(s, me, ap, f.get("ccUserId"));
        next(s, ap, reviewer);
        s.arr("approvals").add(ap);
        return new JsonPrimitive(s(ap, "id"));
    }

    /** A new step waiting for the reviewer. */
    private static void next(StubServer s, JsonObject ap, JsonObject reviewer) {
        JsonObject step = new JsonObject();
        step.addProperty("detailsFormId", s.nextId());
        step.addProperty("approvalUserId", s(reviewer, "userId"));
        step.addProperty("approvalUserName", s(reviewer, "userName"));
        step.addProperty("processingResult", "");
        ap.getAsJsonArray("steps").add(step);
        ap.addProperty("detailsFormId", s(step, "detailsFormId"));
        ap.addProperty("approvalUserName", s(reviewer, "userName"));
        ap.addProperty("status", "0");
        ap.addProperty("usingStatus2show", "审批中");
    }

    private static void copy(StubServer s, JsonObject me, JsonObject ap, String userIds) {
        for (String id : nz(userIds).split(",")) {
            if (!id.trim().isEmpty()) {
                add(ap, "cc", s(colleague(s, me, id.trim()), "userId"));
            }
        }
    }

    private static JsonElement decide(StubServer s, JsonObject me, Map<String, String> f) {
        JsonObject ap = s.first("approvals", "companyId", s(me, "companyId"), "status", "0", "detailsFormId", f.get("formDetailsId"));
        JsonArray steps = ap == null ? new JsonArray() : ap.getAsJsonArray("steps");
        JsonObject step = steps.isEmpty() ? null : steps.get(steps.size() - 1).getAsJsonObject();
        if (step == null || !s(step, "approvalUserId").equals(s(me, "userId"))) {
            throw new Fail(1, "该申请已处理或已撤销");
        }
        String result = nz(f.get("processingResult"));
        JsonObject reviewer = result.equals("agreeSubmit") ? colleague(s, me, nz(f.get("approvalUserId"))) : null;
        if (result.equals("disagree")) {
            required(f, "approvalAdvice", "请填写审批意见");
        } else if (reviewer == null && !result.equals("agreeEnd")) {
            throw new Fail(1, "请选择审批结果");
        }
        copy(s, me, ap, f.get("ccUserId"));
        step.addProperty("processingResult", result);
        step.addProperty("approvalAdvice", nz(f.get("approvalAdvice")));
        step.addProperty("time", now());
        if (reviewer != null) {
            next(s, ap, reviewer);
        } else {
            ap.addProperty("status", "1");
            ap.addProperty("usingStatus2show", result.equals("agreeEnd") ? "已同意" : "不同意");
            ap.addProperty("endUnread", true);
        }
        return null;
    }

    private static JsonObject row(JsonObject ap) {
        return pick(ap, "id", "applyUserId", "applyUserName", "approvalUserName", "insertTime", "type", "applyDeptName",
                "formName", "summary", "usingStatus2show", "detailsFormId");
    }

    /** The ViewDetail page of one application: its fields, pictures, copies and steps. */
    static byte[] view(StubServer s, JsonObject ap) {
        StringBuilder b = new StringBuilder("<h3>" + esc(s(ap, "formName")) + "</h3><p class=\"t\">" + esc(s(ap, "applyUserName"))
                + " " + esc(s(ap, "applyDeptName")) + " " + esc(s(ap, "insertTime")) + "</p><p>状态：" + esc(s(ap, "usingStatus2show")) + "</p>");
        JsonObject fields = ap.getAsJsonObject("fields");
        for (String k : fields.keySet()) {
            b.append("<p>").append(FIELDS.get(k)).append("：").append(esc(s(fields, k))).append("</p>");
        }
        for (JsonElement p : ap.getAsJsonArray("attachments")) {
            b.append("<img src=\"").append(esc(p.getAsString())).append("\"/>");
        }
        b.append("<h4>审批记录</h4>");
        for (JsonElement e : ap.getAsJsonArray("steps")) {
            JsonObject step = e.getAsJsonObject();
            String r = s(step, "processingResult");
            b.append("<p>").append(esc(s(step, "approvalUserName"))).append("：")
                    .append(r.isEmpty() ? "待审批" : r.equals("agreeEnd") ? "同意" : r.equals("agreeSubmit") ? "同意并转交" : "不同意")
                    .append(" ").append(esc(s(step, "approvalAdvice"))).append(" <span class=\"t\">").append(s(step, "time")).append("</span></p>");
        }
        StringBuilder cc = new StringBuilder();
        for (JsonElement id : ap.has("cc") ? ap.getAsJsonArray("cc") : new JsonArray()) {
            JsonObject e = s.first("employees", "userId", id.getAsString(), "companyId", s(ap, "companyId"));
            cc.append(cc.length() > 0 ? "、" : "").append(esc(s(e, "userName")));
        }
        return html(s(ap, "formName"), b.append("<p>抄送：").append(cc).append("</p>").toString());
    }
}
