package stubserver;

import static stubserver.StubServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/** Attendance: the server clock, the company's shifts, check-ins with their photos, and the records ("signs"). */
final class SignActions {

    private SignActions() {
    }

    static JsonElement action(StubServer s, String a, Map<String, String> f, Map<String, StubServer.Part> parts) {
        switch (a) {
            case "GetBeijingTime": {
                JsonObject d = new JsonObject();
                d.addProperty("beijingTime", now());
                return d;
            }
            case "GetSignClassesList": {
                s.member(s.account(f), f.get("companyId"));
                JsonArray out = new JsonArray();
                for (JsonObject c : s.where("signClasses", "companyId", f.get("companyId"))) {
                    out.add(pick(c, "name"));
                }
                JsonObject d = new JsonObject();
                d.add("classesData", out);
                return d;
            }
            case "SubmitSign": {
                JsonObject u = s.account(f);
                s.member(u, f.get("companyId"));
                JsonObject o = new JsonObject();
                o.addProperty("id", s.nextId());
                o.addProperty("loginId", s(u, "loginId"));
                o.addProperty("companyId", nz(f.get("companyId")));
                o.addProperty("signDate", required(f, "signDate", "无法获取服务器时间"));
                o.addProperty("signWeek", nz(f.get("signWeek")));
                o.addProperty("signTime", required(f, "signTime", "无法获取服务器时间"));
                o.addProperty("address", required(f, "address", "无法获取当前位置"));
                o.addProperty("addressRemark", nz(f.get("addressRemark")));
                String status = nz(f.get("signStatus"));
                if (!status.equals("0") && !status.equals("1")) {
                    throw new Fail(1, "请选择签到类型");
                }
                o.addProperty("signStatus", status);
                o.addProperty("classes", required(f, "classes", "请选择班次"));
                o.addProperty("description", nz(f.get("description")));
                o.addProperty("version", nz(f.get("version")));
                JsonArray pictures = new JsonArray();
                for (int i = 1; i <= 6; i++) {
                    if (parts.containsKey("uploadImage" + i)) {
                        pictures.add(s.store(parts.get("uploadImage" + i)));
                    }
                }
                o.add("pictures", pictures);
                // The stand-in keeps no smaller copy: the first picture serves as its own thumbnail.
                o.addProperty("pictureThumb", pictures.size() == 0 ? "" : pictures.get(0).getAsString());
                o.addProperty("insertTime", now());
                s.arr("signs").add(o);
                return null;
            }
            case "GetSignList": {
                JsonObject u = s.account(f);
                s.member(u, f.get("companyId"));
                List<JsonObject> signs = newestFirst(s.where("signs", "loginId", s(u, "loginId"), "companyId", f.get("companyId")));
                String date = nz(f.get("signDate"));
                if (date.isEmpty()) { // the newest day that has check-ins
                    for (JsonObject r : signs) {
                        date = s(r, "signDate").compareTo(date) > 0 ? s(r, "signDate") : date;
                    }
                }
                JsonArray out = new JsonArray();
                for (JsonObject r : signs) {
                    if (s(r, "signDate").equals(date)) {
                        JsonObject row = pick(r, "id", "classes", "signDate", "signWeek", "signTime", "addressRemark",
                                "description", "pictureThumb");
                        row.addProperty("signStatus", s(r, "signStatus").equals("1") ? "下班" : "上班");
                        out.add(row);
                    }
                }
                JsonObject d = new JsonObject();
                d.add("signData", out);
                return d;
            }
            default:
                return UNKNOWN;
        }
    }
}
