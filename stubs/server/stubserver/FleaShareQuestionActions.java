package stubserver;

import static stubserver.StubServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Flea market items ("fleas"), shared experiences ("shares") and questions to HR ("questions" of the
 * company's "questionTypes"): each a record {id, companyId, loginId, title, description, picture (URLs,
 * comma-separated), insertTime, usingStatus2show, ...} kept per company and edited only by its poster.
 */
final class FleaShareQuestionActions {

    private static final String OPEN = "已发布";
    private static final String CLOSED = "已关闭";

    private FleaShareQuestionActions() {
    }

    static JsonElement action(StubServer s, String a, Map<String, String> f, Map<String, Part> parts) {
        switch (a) {
            case "GetFleaList":
            case "GetPublishedFleaList":
                return list(s, "fleas", f, a.startsWith("GetPublished"));
            case "GetShareList":
            case "GetPublishedShareList":
                return list(s, "shares", f, a.startsWith("GetPublished"));
            case "GetFleaDetail":
                return detail(s, f, "fleas", f.get("fleaId"));
            case "GetShareDetail":
                return detail(s, f, "shares", f.get("shareId"));
            case "SubmitFlea":
                return submit(s, "fleas", f.get("fleaId"), f, parts, "请输入标题", "price", "请输入价格",
                        "description", "请输入描述", "contact", "请输入联系人", "cellphone", "请输入联系电话");
            case "SubmitShare":
                return submit(s, "shares", f.get("shareId"), f, parts, "请输入心得标题", "description", "请输入心得内容");
            case "DoShutDownFlea":
            case "DoShutDownShare": {
                JsonObject o = own(s, a.endsWith("Flea") ? "fleas" : "shares",
                        f.get(a.endsWith("Flea") ? "fleaId" : "shareId"), s.account(f));
                o.addProperty("usingStatus2show", CLOSED);
                o.addProperty("deleteReason", "发布人已关闭");
                return null;
            }
            case "GetQuestionTypeList": {
                s.member(s.account(f), f.get("companyId"));
                JsonArray out = new JsonArray();
                for (JsonObject t : s.where("questionTypes", "companyId", f.get("companyId"))) {
                    out.add(pick(t, "id", "title", "description", "insertTime", "usingStatus2show", "type"));
                }
                return out;
            }
            case "GetQuestionListByType":
            case "GetMyQuestionList": {
                JsonObject u = s.account(f);
                s.member(u, f.get("companyId"));
                String typeId = nz(f.get("typeId"));
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject q : newestFirst(s.where("questions", "companyId", f.get("companyId")))) {
                    if (a.equals("GetMyQuestionList") ? s(q, "loginId").equals(s(u, "loginId"))
                            : (typeId.isEmpty() || s(q, "typeId").equals(typeId)) && matches(q, f)) {
                        JsonObject r = pick(q, "id", "insertTime", "title");
                        r.addProperty("type", typeName(s, q));
                        rows.add(r);
                    }
                }
                return page(rows, f);
            }
            case "GetQuestionDetail": {
                JsonObject q = s.first("questions", "id", nz(f.get("questionId")));
                if (q == null) {
                    throw new Fail(1, "内容不存在或已删除");
                }
                s.member(s.account(f), s(q, "companyId"));
                JsonObject d = pick(q, "title", "insertTime", "typeId", "description", "reply", "picture");
                d.addProperty("typeName", typeName(s, q));
                return d;
            }
            case "SubmitMyQuestion":
                if (s.first("questionTypes", "id", required(f, "typeId", "请选择问题类型"), "companyId", f.get("companyId")) == null) {
                    throw new Fail(1, "问题类型不存在");
                }
                return submit(s, "questions", f.get("questionId"), f, parts, "请输入问题标题", "typeId", "请选择问题类型",
                        "description", "请输入问题描述");
            default:
                return UNKNOWN;
        }
    }

    private static boolean matches(JsonObject o, Map<String, String> f) {
        String condition = nz(f.get("condition"));
        return s(o, "title").contains(condition) || s(o, "description").contains(condition);
    }

    /** The company's open items (or all of the caller's own, closed ones too), newest first, in pages. */
    private static JsonElement list(StubServer s, String kind, Map<String, String> f, boolean mine) {
        JsonObject u = s.account(f);
        s.member(u, f.get("companyId"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : newestFirst(s.where(kind, "companyId", f.get("companyId")))) {
            if (mine ? s(o, "loginId").equals(s(u, "loginId")) : !s(o, "usingStatus2show").equals(CLOSED) && matches(o, f)) {
                JsonObject r = pick(o, "id", "insertTime", "title", "usingStatus2show");
                if (o.has("price")) {
                    r.addProperty("price", s(o, "price"));
                }
                r.addProperty("postedBy", s(poster(s, o), "userName"));
                r.addProperty("thumb", s(o, "picture").split(",")[0]);
                rows.add(r);
            }
        }
        return page(rows, f);
    }

    private static JsonElement detail(StubServer s, Map<String, String> f, String kind, String id) {
        JsonObject o = s.first(kind, "id", nz(id));
        if (o == null) {
            throw new Fail(1, "内容不存在或已删除");
        }
        s.member(s.account(f), s(o, "companyId"));
        JsonObject d = pick(o, "id", "title", "description", "deleteReason", "picture", "loginId", "insertTime");
        for (String k : new String[]{"price", "contact", "cellphone"}) {
            if (o.has(k)) {
                d.addProperty(k, s(o, k));
            }
        }
        d.addProperty("pictureThumb", s(o, "picture"));
        JsonObject p = poster(s, o);
        d.addProperty("postedby", s(p, "userName"));
        d.addProperty("postPhoto", s(p, "photo"));
        d.addProperty("postDeptName", s(p, "deptName"));
        d.addProperty("postCellphone", s(p, "cellphone"));
        return d;
    }

    /** The poster as the company's contacts show them. */
    private static JsonObject poster(StubServer s, JsonObject o) {
        JsonObject e = s.first("employees", "loginId", s(o, "loginId"), "companyId", s(o, "companyId"));
        return e == null ? new JsonObject() : s.person(e);
    }

    private static String typeName(StubServer s, JsonObject q) {
        JsonObject t = s.first("questionTypes", "id", s(q, "typeId"), "companyId", s(q, "companyId"));
        return t == null ? "" : s(t, "title");
    }

    private static JsonObject own(StubServer s, String kind, String id, JsonObject u) {
        JsonObject o = s.first(kind, "id", nz(id));
        if (o == null) {
            throw new Fail(1, "内容不存在或已删除");
        }
        if (!s(o, "loginId").equals(s(u, "loginId"))) {
            throw new Fail(1, "只能修改自己发布的内容");
        }
        return o;
    }

    /**
     * An empty id publishes a new record, otherwise the poster's own one is changed and published again:
     * the pictures in deletePic (comma-separated URLs) go, the uploads uploadImage1..6 are added.
     */
    private static JsonElement submit(StubServer s, String kind, String id, Map<String, String> f, Map<String, Part> parts,
            String titleInfo, String... fields) {
        JsonObject u = s.account(f);
        s.member(u, f.get("companyId"));
        String title = required(f, "title", titleInfo);
        for (int i = 0; i < fields.length; i += 2) {
            required(f, fields[i], fields[i + 1]);
        }
        JsonObject o;
        if (nz(id).isEmpty()) {
            o = new JsonObject();
            o.addProperty("id", s.nextId());
            o.addProperty("companyId", nz(f.get("companyId")));
            o.addProperty("loginId", s(u, "loginId"));
            o.addProperty("insertTime", now());
            s.arr(kind).add(o);
        } else {
            o = own(s, kind, id, u);
        }
        o.addProperty("title", title);
        for (int i = 0; i < fields.length; i += 2) {
            o.addProperty(fields[i], nz(f.get(fields[i])));
        }
        List<String> deleted = Arrays.asList(nz(f.get("deletePic")).split(","));
        List<String> pictures = new ArrayList<>();
        for (String p : s(o, "picture").split(",")) {
            if (!p.isEmpty() && !deleted.contains(p)) {
                pictures.add(p);
            }
        }
        for (int i = 1; i <= 6; i++) {
            if (parts.containsKey("uploadImage" + i)) {
                pictures.add(s.store(parts.get("uploadImage" + i)));
            }
        }
        o.addProperty("picture", String.join(",", pictures));
        o.addProperty("usingStatus2show", OPEN);
        o.addProperty("deleteReason", "");
        return null;
    }
}
