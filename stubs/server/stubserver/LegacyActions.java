package stubserver;

import static stubserver.StubServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The earlier versions' actions: the company feed (GetNNPList), the offline directory (GetContact), the staff
 * record (GetInfo, and user.do to change its phones and e-mail), feedback (SubmitFeedback, GetFeedbackDetail),
 * the news, policy and notice pages (&lt;type&gt;/page.do, &lt;type&gt;/view.do) over the "infos" records, and the
 * questionnaire page (GetQuestionnaireList with the loginName alone).
 */
final class LegacyActions {

    private static final String[] FEED = {"notice", "news", "policy"};

    private LegacyActions() {
    }

    static JsonElement action(StubServer s, String a, Map<String, String> f, Map<String, Part> parts) {
        switch (a) {
            case "GetNNPList": {
                List<JsonObject> rows = new ArrayList<>();
                List<JsonObject> fans = s.where("fans", "loginId", s(s.account(f), "loginId"), "usingStatus", "1");
                for (JsonObject fan : fans) {
                    JsonObject c = s.first("companies", "companyId", s(fan, "companyId"));
                    for (String type : FEED) {
                        for (JsonObject i : s.where("infos", "type", type, "companyId", s(fan, "companyId"))) {
                            JsonObject r = pick(i, "id", "title", "insertTime");
                            r.addProperty("nickname", s(c, "companyNickname"));
                            r.addProperty("category", type);
                            r.addProperty("photo", s(i, "thumb"));
                            rows.add(r);
                        }
                    }
                }
                if (fans.isEmpty()) {
                    throw new Fail(1, "您还没有关注任何公司");
                }
                return page(newestFirst(rows), f);
            }
            case "GetContact": {
                JsonArray tree = new JsonArray();
                for (JsonObject fan : s.where("fans", "loginId", s(s.signedIn(f.get("loginName"), f.get("pwd")), "loginId"), "usingStatus", "1")) {
                    JsonObject c = s.first("companies", "companyId", s(fan, "companyId"));
                    tree.add(node("c" + s(c, "companyId"), "0", "company", s(c, "companyNickname"), s, s(c, "companyId"), "0"));
                }
                return tree;
            }
            case "GetInfo": {
                return s.person(staff(s, s.signedIn(f.get("loginName"), f.get("pwd")), f.get("companyId")));
            }
            case "user": {
                JsonObject u = s.signedIn(f.get("loginName"), f.get("pwd"));
                JsonObject e = staff(s, u, f.get("companyId"));
                boolean changed = false;
                for (String k : new String[]{"telephone1", "telephone2", "telephone3", "mail"}) {
                    if (f.containsKey(k)) {
                        String v = nz(f.get(k));
                        if (k.equals("mail") ? !v.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : !v.matches("[\\d-]{3,20}")) {
                            throw new Fail(1, k.equals("mail") ? "邮箱格式错误" : "电话号码格式错误");
                        }
                        e.addProperty(k, v);
                        changed = true;
                    }
                }
                if (!changed) {
                    throw new Fail(1, "没有需要修改的信息");
                }
                return s.userData(u);
            }
            case "SubmitFeedback": {
                JsonObject o = new JsonObject();
                o.addProperty("id", s.nextId());
                o.addProperty("loginId", nz(f.get("loginId")));
                o.addProperty("companyId", nz(f.get("companyId")));
                o.addProperty("title", required(f, "title", "请输入反馈标题"));
                o.addProperty("keywords", nz(f.get("keywords")));
                o.addProperty("content", required(f, "content", "请输入反馈内容"));
                o.addProperty("image", parts.containsKey("uploadImage") ? s.store(parts.get("uploadImage")) : "");
                o.addProperty("reply", "");
                o.addProperty("insertTime", now());
                s.arr("feedbacks").add(o);
                return null;
            }
            case "GetFeedbackDetail": {
                JsonObject o = s.first("feedbacks", "id", f.get("feedbackId"), "loginId", f.get("loginId"));
                if (o == null) {
                    throw new Fail(1, "反馈不存在");
                }
                return pick(o, "id", "title", "content", "reply");
            }
            case "news/page":
            case "policy/page":
            case "notice/page": {
                String category = nz(f.get("category"));
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject i : newestFirst(s.where("infos", "type", a.split("/")[0], "companyId", f.get("companyId")))) {
                    if (s(i, "title").contains(nz(f.get("condition"))) && (toInt(category, 0) == 0 || category.equals(s(i, "category")))) {
                        rows.add(article(s, i));
                    }
                }
                return page(rows, f);
            }
            case "news/view":
            case "policy/view":
            case "notice/view": {
                JsonObject i = s.first("infos", "id", f.get("id"), "type", a.split("/")[0]);
                if (i == null) {
                    throw new Fail(1, "内容不存在或已删除");
                }
                JsonObject d = article(s, i);
                d.addProperty("content", s(i, "content"));
                d.add("images", new JsonArray());
                return d;
            }
            default:
                return UNKNOWN;
        }
    }

    /** The earlier version's questionnaire screen (loginName alone): one page linking the questionnaires of the user's companies. */
    static JsonObject questionnaires(StubServer s, JsonObject u) {
        StringBuilder b = new StringBuilder();
        int count = 0;
        for (JsonObject fan : s.where("fans", "loginId", s(u, "loginId"), "usingStatus", "1")) {
            String userId = s(s.first("employees", "loginId", s(u, "loginId"), "companyId", s(fan, "companyId")), "userId");
            for (JsonObject q : newestFirst(s.where("infos", "type", "questionnaire", "companyId", s(fan, "companyId")))) {
                b.append("<p><a href=\"").append(BASE).append("/V0102/GetQuestionnaireDetail/view.html?id=").append(s(q, "id"))
                        .append("&amp;userId=").append(userId).append("\">").append(esc(s(q, "title"))).append("</a></p><p class=\"t\">")
                        .append(esc(s(q, "insertTime"))).append("</p>").append(s(q, "content"));
                count++;
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("title", "共" + count + "份问卷");
        d.addProperty("content", b.toString());
        return d;
    }

    private static JsonObject staff(StubServer s, JsonObject u, String companyId) {
        s.member(u, companyId);
        return s.first("employees", "loginId", s(u, "loginId"), "companyId", companyId);
    }

    /** An article as the older lists and readers show it. */
    private static JsonObject article(StubServer s, JsonObject i) {
        JsonObject d = pick(i, "id", "title", "overview");
        d.addProperty("author", s(s.first("companies", "companyId", s(i, "companyId")), "companyNickname"));
        d.addProperty("icon", s(i, "thumb"));
        d.addProperty("time", s(i, "insertTime"));
        d.addProperty("tag", s(i, "summary"));
        return d;
    }

    /** A directory node with its children: a company's top departments, a department's sub-departments and people. */
    private static JsonObject node(String id, String parentId, String type, String value, StubServer s, String companyId, String deptId) {
        JsonObject n = new JsonObject();
        n.addProperty("id", id);
        n.addProperty("parentId", parentId);
        n.addProperty("type", type);
        n.addProperty("value", value);
        JsonArray childs = new JsonArray();
        if (!type.equals("user")) {
            for (JsonObject d : s.where("departments", "companyId", companyId, "deptParentId", deptId)) {
                childs.add(node("d" + s(d, "deptId"), id, "dept", s(d, "deptName"), s, companyId, s(d, "deptId")));
            }
            for (JsonObject e : type.equals("dept") ? s.where("employees", "companyId", companyId, "deptId", deptId) : new ArrayList<JsonObject>()) {
                JsonObject p = node("u" + s(e, "userId"), id, "user", s(e, "userName"), s, companyId, null);
                JsonObject attr = pick(e, "mail", "cellphone", "telephone1", "telephone2", "telephone3");
                attr.addProperty("telephone", s(e, "telephone1"));
                p.add("attr", attr);
                childs.add(p);
            }
        }
        n.add("childs", childs);
        return n;
    }
}
