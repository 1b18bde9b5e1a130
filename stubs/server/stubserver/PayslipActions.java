package stubserver;

import static stubserver.StubServer.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Payslips behind their password. The employee record of (loginId, companyId) keeps the payslip password as the app
 * sends it ("payslipPwd") and whether its holder has just proved who they are ("payslipChecked"), which setting a
 * password needs; "payslips" are per employee (userId) with their groups of label/value items.
 */
final class PayslipActions {

    private PayslipActions() {
    }

    static JsonElement action(StubServer s, String a, Map<String, String> f, Map<String, StubServer.Part> parts) {
        switch (a) {
            case "DoFindPayslipPwd":
                return new JsonPrimitive(s(employee(s, f), "payslipPwd").isEmpty() ? "0" : "1");
            case "DoCheckUserCard": {
                JsonObject e = employee(s, f);
                String name = required(f, "userName", "请输入姓名");
                String card = required(f, "userCard", "请输入身份证号");
                if (!s(e, "userName").equals(name) || !s(e, "userCard").equalsIgnoreCase(card)) {
                    throw new Fail(1, "姓名或身份证号不正确");
                }
                e.addProperty("payslipChecked", true);
                return null;
            }
            case "DoSetPayslipPwd": {
                JsonObject e = employee(s, f);
                if (!s(e, "payslipChecked").equals("true")) {
                    throw new Fail(1, "请先验证身份");
                }
                e.addProperty("payslipPwd", required(f, "pwd", "请输入查询密码"));
                e.remove("payslipChecked");
                return null;
            }
            case "DoConfirmPayslipPwd": {
                JsonObject e = employee(s, f);
                if (s(e, "payslipPwd").isEmpty()) {
                    throw new Fail(1, "请先设置查询密码");
                }
                if (!s(e, "userCard").equalsIgnoreCase(nz(f.get("userCard"))) || !s(e, "payslipPwd").equals(nz(f.get("pwd")))) {
                    throw new Fail(1, "身份证号或查询密码错误");
                }
                return null;
            }
            case "GetPayslipList": {
                JsonObject e = employee(s, f);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject p : s.where("payslips", "userId", s(e, "userId"))) {
                    JsonObject o = pick(p, "id", "payMonth", "publishTime", "status");
                    o.addProperty("username", s(e, "userName"));
                    rows.add(o);
                }
                return page(rows, f);
            }
            case "GetPayslipDetail": {
                JsonObject p = s.first("payslips", "id", f.get("payslipId"), "userId", s(employee(s, f), "userId"));
                if (p == null) {
                    throw new Fail(1, "工资条不存在");
                }
                p.addProperty("status", "2");
                return p.get("groups");
            }
            default:
                return UNKNOWN;
        }
    }

    /** The signed-in account's employee record in the company asked about. */
    private static JsonObject employee(StubServer s, Map<String, String> f) {
        JsonObject u = s.account(f);
        s.member(u, f.get("companyId"));
        JsonObject e = s.first("employees", "loginId", s(u, "loginId"), "companyId", f.get("companyId"));
        if (e == null) {
            throw new Fail(1, "您不是该企业的员工");
        }
        return e;
    }
}
