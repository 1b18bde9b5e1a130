package stubserver;

import static stubserver.StubServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Company votes: the list (GetVoteList) and the voting page GetVoteDetail/viewVote.html, whose form keeps one ballot per employee. */
final class VoteActions {

    private VoteActions() {
    }

    static JsonElement action(StubServer s, String a, Map<String, String> f, Map<String, Part> parts) {
        if (!a.equals("GetVoteList")) {
            return UNKNOWN;
        }
        JsonObject u = s.account(f);
        s.member(u, f.get("companyId"));
        String userId = s(s.first("fans", "loginId", s(u, "loginId"), "companyId", f.get("companyId")), "userId");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject v : newestFirst(s.where("votes", "companyId", f.get("companyId")))) {
            JsonObject r = pick(v, "id", "title", "insertTime", "startTime", "endTime");
            r.addProperty("voteStatus", ballot(v, userId) != null ? "已投完" : ended(v) ? "已结束" : "投票中");
            rows.add(r);
        }
        return page(rows, f);
    }

    private static JsonObject ballot(JsonObject v, String userId) {
        for (JsonElement e : v.has("ballots") ? v.getAsJsonArray("ballots") : new JsonArray()) {
            if (s(e.getAsJsonObject(), "userId").equals(userId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean ended(JsonObject v) {
        return s(v, "endTime").compareTo(now().substring(0, 10)) < 0;
    }

    /** The vote with its options to choose from, or, once voted or ended, the count of each option. */
    static byte[] view(JsonObject v, String userId) {
        JsonObject mine = ballot(v, userId);
        boolean open = mine == null && !ended(v);
        StringBuilder b = new StringBuilder("<h3>" + esc(s(v, "title")) + "</h3><p class=\"t\">" + esc(s(v, "startTime"))
                + " - " + esc(s(v, "endTime")) + "</p>" + s(v, "content"));
        if (open) {
            b.append("<form method=\"post\" action=\"submit.html\"><input type=\"hidden\" name=\"id\" value=\"").append(esc(s(v, "id")))
                    .append("\"/><input type=\"hidden\" name=\"userId\" value=\"").append(esc(userId)).append("\"/>");
        }
        for (JsonElement o : v.getAsJsonArray("options")) {
            String opt = o.getAsString();
            if (open) {
                b.append("<label><input type=\"radio\" name=\"option\" value=\"").append(esc(opt)).append("\"/>").append(esc(opt)).append("</label><br/>");
            } else {
                int count = 0;
                for (JsonElement e : v.has("ballots") ? v.getAsJsonArray("ballots") : new JsonArray()) {
                    count += s(e.getAsJsonObject(), "option").equals(opt) ? 1 : 0;
                }
                b.append("<p>").append(mine != null && s(mine, "option").equals(opt) ? "✔ " : "").append(esc(opt)).append("：").append(count).append("票</p>");
            }
        }
        b.append(open ? "<p><button type=\"submit\">投票</button></p></form>" : mine != null ? "<p class=\"t\">您已投票。</p>" : "<p class=\"t\">投票已结束。</p>");
        return html(s(v, "title"), b.toString());
    }

    /** Keeps the employee's choice when the vote is open to them, then shows the vote again. */
    static String submit(StubServer s, Map<String, String> f) {
        JsonObject v = s.first("votes", "id", f.get("id"));
        JsonObject employee = s.first("employees", "userId", f.get("userId"));
        if (v != null && employee != null && s(employee, "companyId").equals(s(v, "companyId")) && ballot(v, s(employee, "userId")) == null
                && !ended(v) && v.getAsJsonArray("options").contains(new JsonPrimitive(nz(f.get("option"))))) {
            JsonObject a = new JsonObject();
            a.addProperty("userId", s(employee, "userId"));
            a.addProperty("option", nz(f.get("option")));
            a.addProperty("insertTime", now());
            if (!v.has("ballots")) {
                v.add("ballots", new JsonArray());
            }
            v.getAsJsonArray("ballots").add(a);
        }
        return "viewVote.html?id=" + nz(f.get("id")) + "&userId=" + nz(f.get("userId"));
    }
}
