package stubserver;

import static stubserver.StubServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Internal recruitment: a job opening's detail (the openings are the "recruit" infos, listed by the
 * generic GetRecruitList) and the user's referrals for them ("recommends"), with their status text.
 */
final class RecruitActions {

    private static final String CLOSED = "已失效";

    private RecruitActions() {
    }

    static JsonElement action(StubServer s, String a, Map<String, String> f, Map<String, StubServer.Part> parts) {
        switch (a) {
            case "GetResumeDetail": {
                JsonObject u = s.account(f);
                JsonObject job = job(s, u, f.get("recruitId"));
                add(job, "readBy", s(u, "loginId"));
                return pick(job, "id", "title", "insertTime", "recruitNumber", "jobProperties", "experience", "education",
                        "salary", "address", "award", "recommendCode", "content", "listImg");
            }
            case "DoInternalRecommend": {
                JsonObject u = s.account(f);
                JsonObject job = job(s, u, f.get("recruitId"));
                if (!nz(f.get("internalId")).isEmpty()) {
                    JsonObject r = referral(s, u, f.get("internalId"), true);
                    r.addProperty("cellphone", phone(f.get("cellphone")));
                    if (!nz(f.get("description")).isEmpty()) {
                        r.addProperty("description", nz(f.get("description")));
                    }
                    r.addProperty("usingStatus", "重新推荐");
                    r.addProperty("insertTime", now());
                    return null;
                }
                JsonObject r = new JsonObject();
                r.addProperty("id", s.nextId());
                r.addProperty("loginId", s(u, "loginId"));
                r.addProperty("companyId", s(job, "companyId"));
                r.addProperty("recruitId", s(job, "id"));
                r.addProperty("name", required(f, "name", "请输入被推荐人姓名"));
                r.addProperty("cellphone", phone(f.get("cellphone")));
                r.addProperty("description", nz(f.get("description")));
                r.addProperty("usingStatus", "已推荐");
                r.addProperty("insertTime", now());
                s.arr("recommends").add(r);
                return null;
            }
            case "GetInternalRecommendList": {
                JsonObject u = s.account(f);
                s.member(u, f.get("companyId"));
                JsonArray out = new JsonArray();
                for (JsonObject r : newestFirst(s.where("recommends", "loginId", s(u, "loginId"), "companyId", f.get("companyId")))) {
                    if (nz(f.get("recruitId")).isEmpty() || s(r, "recruitId").equals(nz(f.get("recruitId")))) {
                        JsonObject row = pick(r, "id", "insertTime", "name", "usingStatus");
                        row.addProperty("recruitTitle", s(s.first("infos", "id", s(r, "recruitId"), "type", "recruit"), "title"));
                        out.add(row);
                    }
                }
                return out;
            }
            case "GetInternalRecommendDetail": {
                JsonObject r = referral(s, s.account(f), f.get("internalId"), false);
                JsonObject job = s.first("infos", "id", s(r, "recruitId"), "type", "recruit");
                JsonObject d = pick(r, "id", "name", "cellphone", "insertTime", "description", "recruitId", "usingStatus");
                d.addProperty("recruitTitle", s(job, "title"));
                d.addProperty("recruitInsertTime", s(job, "insertTime"));
                return d;
            }
            case "ShutdownInternalRecommend": {
                referral(s, s.account(f), f.get("internalId"), true).addProperty("usingStatus", CLOSED);
                return null;
            }
            default:
                return UNKNOWN;
        }
    }

    private static JsonObject job(StubServer s, JsonObject u, String recruitId) {
        JsonObject job = s.first("infos", "id", recruitId, "type", "recruit");
        if (job == null) {
            throw new Fail(1, "该职位不存在或已下架");
        }
        s.member(u, s(job, "companyId"));
        return job;
    }

    /** The user's own referral; one to change must still be open. */
    private static JsonObject referral(StubServer s, JsonObject u, String internalId, boolean open) {
        JsonObject r = s.first("recommends", "id", internalId, "loginId", s(u, "loginId"));
        if (r == null || open && s(r, "usingStatus").equals(CLOSED)) {
            throw new Fail(1, r == null ? "推荐记录不存在" : "该推荐已关闭");
        }
        return r;
    }
}
