package stubserver;

import static stubserver.StubServer.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Training courses ("courses"): the three lists of TrainningCourseFragment (1 open courses the user has not answered,
 * 2 open courses the user joined, 3 ended courses), accepting or declining an open course, and the course page.
 */
final class TrainingActions {

    private TrainingActions() {
    }

    static JsonElement action(StubServer s, String a, Map<String, String> f, Map<String, Part> parts) {
        switch (a) {
            case "GetTrainClassList": {
                JsonObject u = s.account(f);
                s.member(u, f.get("companyId"));
                String loginId = s(u, "loginId");
                int listType = toInt(f.get("listType"), 1);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject c : newestFirst(s.where("courses", "companyId", f.get("companyId")))) {
                    boolean joined = has(c, "joinedBy", loginId);
                    if (listType == 3 ? ended(c) : !ended(c) && (listType == 2 ? joined : !joined && !has(c, "refusedBy", loginId))) {
                        rows.add(pick(c, "id", "classInfoId", "classInfoTitle", "title", "overview", "thumb", "teacher",
                                "address", "startTime", "endTime", "insertTime"));
                    }
                }
                return page(rows, f);
            }
            case "JoinOrRefuseTrainClass":
                answer(s, f);
                return null;
            default:
                return UNKNOWN;
        }
    }

    private static boolean ended(JsonObject c) {
        return s(c, "endTime").compareTo(now()) < 0;
    }

    /** Type 1 accepts an open course, type 2 declines it; either answer is given once. */
    private static void answer(StubServer s, Map<String, String> f) {
        JsonObject u = s.account(f);
        JsonObject c = s.first("courses", "id", required(f, "classId", "请选择课程"), "companyId", f.get("companyId"));
        if (c == null) {
            throw new Fail(1, "课程不存在或已删除");
        }
        s.member(u, f.get("companyId"));
        String type = nz(f.get("type"));
        String loginId = s(u, "loginId");
        if (!type.equals("1") && !type.equals("2")) {
            throw new Fail(1, "参数错误");
        }
        if (ended(c)) {
            throw new Fail(1, "课程已结束");
        }
        if (has(c, "joinedBy", loginId) || has(c, "refusedBy", loginId)) {
            throw new Fail(1, has(c, "joinedBy", loginId) ? "您已报名该课程" : "您已拒绝该课程");
        }
        add(c, type.equals("1") ? "joinedBy" : "refusedBy", loginId);
    }

    /** TrainClass/viewClass.html?id&companyId&loginId: the course, and for an open one the user has not answered, accept and decline. */
    static byte[] classPage(StubServer s, Map<String, String> f) {
        JsonObject c = s.first("courses", "id", f.get("id"), "companyId", f.get("companyId"));
        if (c == null) {
            return null;
        }
        String loginId = nz(f.get("loginId"));
        StringBuilder b = new StringBuilder("<h3>" + esc(s(c, "title")) + "</h3><p class=\"t\">讲师：" + esc(s(c, "teacher"))
                + "<br/>时间：" + esc(s(c, "startTime")) + " -- " + esc(s(c, "endTime")) + "<br/>地点：" + esc(s(c, "address"))
                + "</p>" + s(c, "content"));
        if (has(c, "joinedBy", loginId) || has(c, "refusedBy", loginId)) {
            b.append(has(c, "joinedBy", loginId) ? "<p>您已报名</p>" : "<p>您已拒绝</p>");
        } else if (!ended(c)) {
            b.append("<form method=\"post\" action=\"submit.html\">");
            for (String k : new String[]{"id", "companyId", "loginId"}) {
                b.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(esc(nz(f.get(k)))).append("\"/>");
            }
            b.append("<button name=\"type\" value=\"1\">报名</button> <button name=\"type\" value=\"2\">拒绝</button></form>");
        }
        return html(s(c, "title"), b.toString());
    }

    /** The page's form: the answer is kept, and the page shows the course again with it. */
    static String submit(StubServer s, Map<String, String> f) {
        f.put("classId", nz(f.get("id")));
        try {
            answer(s, f);
        } catch (Fail e) {
            // the page shown next tells the answer already given
        }
        return "viewClass.html?id=" + nz(f.get("id")) + "&companyId=" + nz(f.get("companyId")) + "&loginId=" + nz(f.get("loginId"));
    }
}
