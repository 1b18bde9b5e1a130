package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's own server, which can't be had: a JDK HttpServer on 127.0.0.1 (port 7070 by
 * default) that answers the app's JSON actions (/V0102/&lt;Action&gt;/2J.do, /Common/&lt;Action&gt;/2J.do)
 * with the {code, info, datas} envelope, its HTML pages (*.html) and the images and uploads it hands
 * out, on every host name. Its data lives in memory, seeded from data.json; what the app submits is
 * kept and read back by later calls. Passwords and SMS codes are compared in the form the app sends,
 * encodeKey(plain), using the app's own StringUtils.encodeKey when it is on the class path.
 */
public class StubServer {

    public static final int DEFAULT_PORT = 7070;
    static final String BASE = "http://server.example:7070";
    private static final Pattern ACTION = Pattern.compile("^/(?:V0102|Common)/(\\w+)/2J\\.do$");
    private static final Pattern LEGACY = Pattern.compile("^/V0102/(\\w+(?:/page|/view)?)\\.do$");
    private static final Pattern PAGE = Pattern.compile("^/V0102/(\\w+)/(\\w+)\\.html$");
    private static final Pattern INFO_ACTION = Pattern.compile(
            "^(Get|Do)(News|Notice|Policy|Activity|Report|Reported|Recruit|Questionnaire|Manual|LearnTask)"
            + "(List|Detail|Known|Learned|Praize|Review|Join|KeyRead)$");
    private static final Set<String> ENCODED = new HashSet<>(Arrays.asList(
            "username", "userName", "title", "keywords", "content", "contact", "name", "description",
            "approvalAdvice", "approvalUserName", "ccUserName", "condition", "formName", "price",
            "leaveType", "type", "matterName", "contractName", "contractNum", "oppositeUnit", "place", "vehicle",
            "destinationRoute", "personnelList", "goodsName", "brandSpecifications", "giftName", "position",
            "contactAddress", "recruitmentPost", "educationalRequirements", "object", "submittedUnit", "reasons",
            "workCompletionSituation", "selfEvaluation", "suggestion", "jobRequirements", "goodsUse", "giftUse",
            "applyExplain", "mainContent", "remarks", "signWeek", "addressRemark", "classes"));
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** The actions of one part of the app, each part in a file of its own; it answers UNKNOWN to the others' actions. */
    interface Area {
        JsonElement action(StubServer s, String a, Map<String, String> f, Map<String, Part> parts);
    }

    static final JsonElement UNKNOWN = new JsonPrimitive("unknown action");
    private static final List<Area> AREAS = new ArrayList<>();

    static {
        AREAS.add(VoteActions::action);
        AREAS.add(FleaShareQuestionActions::action);
        AREAS.add(PayslipActions::action);
        AREAS.add(ApprovalActions::action);
        AREAS.add(TrainingActions::action);
        AREAS.add(SignActions::action);
        AREAS.add(RecruitActions::action);
        AREAS.add(LegacyActions::action);
    }

    private static StubServer instance;
    private static final Map<String, String> sentCodes = new ConcurrentHashMap<>();

    private final HttpServer http;
    private final ExecutorService executor;
    final JsonObject db;
    private final Map<String, String> pendingCodes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Random random = new Random();
    private long seq = 100000;

    public static synchronized StubServer start() {
        return start(Integer.getInteger("stubserver.port", DEFAULT_PORT));
    }

    public static synchronized StubServer start(int port) {
        if (instance == null) {
            try {
                instance = new StubServer(port);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.http.stop(0);
            instance.executor.shutdown();
            instance = null;
        }
        sentCodes.clear();
    }

    /** The last SMS or e-mail code "sent" to this cellphone number or mail address, in plain form. */
    public static String lastCode(String cellphoneOrMail) {
        return sentCodes.get(cellphoneOrMail);
    }

    /** The stored records of one kind (a top-level array of data.json, e.g. "travorFeedbacks"), as JSON text. */
    public static synchronized String records(String kind) {
        if (instance == null) {
            return "[]";
        }
        synchronized (instance) {
            return GSON.toJson(instance.arr(kind));
        }
    }

    /** Publishes a new version of the app, as its makers would on the app's server. */
    public static synchronized void publishVersion(String version) {
        synchronized (instance) {
            instance.db.getAsJsonObject("version").addProperty("version", version);
        }
    }

    /** The token the app sends for a plain password or code: the lower-case hex MD5 of its UTF-8 bytes. */
    public static String encodeKey(String plain) {
        return md5(plain.getBytes(StandardCharsets.UTF_8));
    }

    /** The lower-case hex MD5 of the bytes. */
    static String md5(byte[] data) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubserver.port", DEFAULT_PORT));
        System.out.println("StubServer listening on 127.0.0.1:" + s.http.getAddress().getPort());
    }

    private StubServer(int port) throws IOException {
        db = JsonParser.parseReader(openData()).getAsJsonObject();
        for (JsonElement e : arr("users")) {
            JsonObject u = e.getAsJsonObject();
            u.addProperty("pwd", encodeKey(s(u, "password")));
            u.remove("password");
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
    }

    private static Reader openData() throws IOException {
        String path = System.getProperty("stubserver.data", "stubs/server/data.json");
        File file = new File(path);
        if (file.isFile()) {
            return Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8);
        }
        InputStream in = StubServer.class.getResourceAsStream("/data.json");
        if (in == null) {
            throw new IOException("data.json not found");
        }
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    // ---- HTTP plumbing

    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String info) {
            super(info);
            this.code = code;
        }
    }

    static class Part {
        final String filename;
        final byte[] bytes;

        Part(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            Map<String, Part> parts = new HashMap<>();
            Map<String, String> f = readFields(ex, parts);
            Matcher m;
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", png(path.hashCode()));
            } else if (path.startsWith("/download/")) {
                send(ex, 200, "application/vnd.android.package-archive", installer());
            } else if (path.startsWith("/files/")) {
                byte[] b;
                synchronized (this) {
                    b = files.get(path.substring(7));
                }
                if (b == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, contentType(path), b);
                }
            } else if ((m = PAGE.matcher(path)).matches()) {
                String location;
                byte[] html;
                synchronized (this) {
                    location = m.group(2).equals("submit") ? submitPage(m.group(1), f) : null;
                    html = location == null ? page(m.group(1), m.group(2), f) : null;
                }
                if (location != null) {
                    ex.getResponseHeaders().set("Location", location);
                    send(ex, 302, "text/html; charset=UTF-8", new byte[0]);
                } else {
                    send(ex, html == null ? 404 : 200, "text/html; charset=UTF-8",
                            html == null ? html("内容不存在", "<p>内容不存在或已删除。</p>") : html);
                }
            } else if ((m = ACTION.matcher(path)).matches() || (m = LEGACY.matcher(path)).matches()) {
                int code = 0;
                String info = "成功";
                JsonElement datas;
                try {
                    synchronized (this) {
                        datas = action(m.group(1), f, parts);
                    }
                } catch (Fail e) {
                    code = e.code;
                    info = e.getMessage();
                    datas = null;
                }
                sendJson(ex, code == 404 ? 404 : code == 1006 ? 401 : 200, code, info, datas);
            } else {
                sendJson(ex, 404, 404, "接口不存在", null);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            sendJson(ex, 500, 500, "服务器内部错误", null);
        } finally {
            ex.close();
        }
    }

    private static void sendJson(HttpExchange ex, int status, int code, String info, JsonElement datas) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("info", info);
        o.add("datas", datas == null ? JsonNull.INSTANCE : datas);
        send(ex, status, "application/json; charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    /** Query string, then body: raw JSON, multipart/form-data or url-encoded form, all into one map. */
    private static Map<String, String> readFields(HttpExchange ex, Map<String, Part> parts) throws IOException {
        Map<String, String> f = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), f);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/") && b.find()) {
            parseMultipart(body, b.group(1), f, parts);
        } else {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (!text.startsWith("{") || !parseJson(text, f)) {
                parseForm(text, f);
            }
        }
        for (String k : ENCODED) {
            if (f.containsKey(k)) {
                f.put(k, decode(f.get(k)));
            }
        }
        return f;
    }

    private static boolean parseJson(String text, Map<String, String> f) {
        try {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                if (!v.isJsonNull()) {
                    f.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static void parseForm(String text, Map<String, String> f) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                f.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
            }
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> f, Map<String, Part> parts) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                if (file.find()) {
                    if (content.length > 0) {
                        parts.put(name.group(1), new Part(file.group(1), content));
                    }
                } else {
                    f.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // ---- data helpers

    JsonArray arr(String name) {
        JsonArray a = db.getAsJsonArray(name);
        if (a == null) {
            a = new JsonArray();
            db.add(name, a);
        }
        return a;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static String nz(String s) {
        return s == null ? "" : s.trim();
    }

    List<JsonObject> where(String name, String... keyValues) {
        List<JsonObject> out = new ArrayList<>();
        next:
        for (JsonElement e : db.has(name) ? db.getAsJsonArray(name) : new JsonArray()) {
            JsonObject o = e.getAsJsonObject();
            for (int i = 0; i < keyValues.length; i += 2) {
                if (!s(o, keyValues[i]).equals(nz(keyValues[i + 1]))) {
                    continue next;
                }
            }
            out.add(o);
        }
        return out;
    }

    JsonObject first(String name, String... keyValues) {
        List<JsonObject> l = where(name, keyValues);
        return l.isEmpty() ? null : l.get(0);
    }

    static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            JsonElement e = from.get(k);
            o.add(k, e == null || e.isJsonNull() ? new JsonPrimitive("") : e);
        }
        return o;
    }

    static List<JsonObject> newestFirst(List<JsonObject> l) {
        l.sort(Comparator.comparing((JsonObject o) -> s(o, "insertTime")).reversed());
        return l;
    }

    static JsonObject page(List<JsonObject> rows, Map<String, String> f) {
        int number = Math.max(1, toInt(f.get("pageNumber"), 1));
        int size = toInt(f.get("pageSize"), 0);
        if (size <= 0) {
            size = Math.max(1, rows.size());
        }
        JsonArray data = new JsonArray();
        for (int i = (number - 1) * size; i < Math.min(rows.size(), number * size); i++) {
            data.add(rows.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("pageSize", size);
        o.addProperty("pageNumber", number);
        o.addProperty("totalCount", rows.size());
        o.add("pageData", data);
        return o;
    }

    static int toInt(String s, int dflt) {
        try {
            return Integer.parseInt(nz(s));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static boolean has(JsonObject o, String set, String value) {
        JsonArray a = o.getAsJsonArray(set);
        return a != null && a.contains(new JsonPrimitive(value));
    }

    static boolean add(JsonObject o, String set, String value) {
        if (has(o, set, value)) {
            return false;
        }
        if (o.getAsJsonArray(set) == null) {
            o.add(set, new JsonArray());
        }
        o.getAsJsonArray(set).add(value);
        return true;
    }

    String nextId() {
        return String.valueOf(++seq);
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(new Date());
    }

    String store(Part p) {
        String name = p.filename.replaceAll("[^A-Za-z0-9._-]", "");
        name = nextId() + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg");
        files.put(name, p.bytes);
        return BASE + "/files/" + name;
    }

    // ---- accounts

    JsonObject user(String cellphone) {
        return first("users", "cellphone", cellphone);
    }

    JsonObject account(Map<String, String> f) {
        JsonObject u = f.containsKey("loginId") ? first("users", "loginId", f.get("loginId")) : user(f.get("loginName"));
        if (u == null) {
            throw new Fail(1006, "登录已失效，请重新登录");
        }
        return u;
    }

    JsonObject signedIn(String cellphone, String pwd) {
        JsonObject u = user(cellphone);
        if (u == null) {
            throw new Fail(101, "该手机号尚未注册");
        }
        if (!s(u, "pwd").equals(nz(pwd))) {
            throw new Fail(1006, "账号信息已变更，请重新登录");
        }
        return u;
    }

    /** Replaces the password; a login with an earlier one is told that the account has changed (1006). */
    static void newPwd(JsonObject u, String pwd) {
        if (!u.has("oldPwds")) {
            u.add("oldPwds", new JsonArray());
        }
        u.getAsJsonArray("oldPwds").add(s(u, "pwd"));
        u.addProperty("pwd", pwd);
    }

    void member(JsonObject u, String companyId) {
        if (first("fans", "loginId", s(u, "loginId"), "companyId", companyId) == null) {
            throw new Fail(1, "您不是该企业的员工");
        }
    }

    static String phone(String cellphone) {
        if (!nz(cellphone).matches("1\\d{10}")) {
            throw new Fail(1, "请输入正确的手机号码");
        }
        return nz(cellphone);
    }

    static String required(Map<String, String> f, String key, String info) {
        String v = nz(f.get(key));
        if (v.isEmpty()) {
            throw new Fail(1, info);
        }
        return v;
    }

    /**
     * No SMS or mail leaves this stub; the six-digit code is only stored, under purpose:address
     * for checkCode and under the bare address for lastCode, where the app's server would actually
     * deliver it to the phone or mailbox.
     */
    void sendCode(String purpose, String to) {
        String code = String.format("%06d", random.nextInt(1000000));
        pendingCodes.put(purpose + ":" + to, code);
        sentCodes.put(to, code);
    }

    void checkCode(String purpose, String to, String given) {
        String code = pendingCodes.get(purpose + ":" + to);
        if (code == null || !(nz(given).equals(code) || nz(given).equals(encodeKey(code)))) {
            throw new Fail(1, "验证码错误");
        }
        pendingCodes.remove(purpose + ":" + to);
    }

    String regionPath(String code) {
        StringBuilder b = new StringBuilder();
        for (JsonObject r = first("regions", "regionCode", code); r != null; r = first("regions", "regionCode", s(r, "parentCode"))) {
            b.insert(0, b.length() == 0 ? s(r, "regionName") : s(r, "regionName") + " ");
        }
        return b.toString();
    }

    JsonObject userData(JsonObject u) {
        JsonObject d = pick(u, "loginId", "userName", "gender", "birthday", "mail", "photo", "cellphone");
        d.addProperty("loginName", s(u, "cellphone"));
        d.addProperty("birthplace2show", regionPath(s(u, "birthplace")));
        JsonObject county = first("regions", "regionCode", s(u, "birthplace"));
        d.addProperty("cpf", county == null ? "" : s(county, "cpfAddress"));
        d.addProperty("socialSecurity", county == null ? "" : s(county, "socialSecurity"));
        return d;
    }

    // ---- actions

    private JsonElement action(String a, Map<String, String> f, Map<String, Part> parts) {
        switch (a) {
            case "DoLogin": {
                JsonObject u = user(f.get("cellphone"));
                if (u == null) {
                    throw new Fail(101, "该手机号尚未注册");
                }
                if (!s(u, "pwd").equals(nz(f.get("pwd")))) {
                    if (u.has("oldPwds") && u.getAsJsonArray("oldPwds").contains(new JsonPrimitive(nz(f.get("pwd"))))) {
                        throw new Fail(1006, "账号信息已变更，请重新登录");
                    }
                    throw new Fail(102, "密码错误，请重新输入");
                }
                for (String k : new String[]{"clientId", "deviceToken", "channel", "channelId"}) {
                    if (f.containsKey(k)) {
                        u.addProperty(k, f.get(k));
                    }
                }
                if (f.containsKey("userId")) {
                    u.addProperty("pushUserId", f.get("userId"));
                }
                return userData(u);
            }
            case "GetVersion":
                db.getAsJsonObject("version").addProperty("md5", md5(installer()));
                return db.get("version");
            case "GetRegisterSc": {
                String phone = phone(f.get("cellphone"));
                if (user(phone) != null) {
                    throw new Fail(1, "该手机号已注册");
                }
                sendCode("register", phone);
                return null;
            }
            case "DoRegister": {
                String phone = phone(f.get("cellphone"));
                if (user(phone) != null) {
                    throw new Fail(1, "该手机号已注册");
                }
                String pwd = required(f, "pwd", "请输入密码");
                checkCode("register", phone, f.get("securityCode"));
                long loginId = 10000;
                for (JsonElement e : arr("users")) {
                    loginId = Math.max(loginId, e.getAsJsonObject().get("loginId").getAsLong());
                }
                JsonObject u = new JsonObject();
                u.addProperty("loginId", loginId + 1);
                u.addProperty("cellphone", phone);
                u.addProperty("pwd", pwd);
                u.addProperty("userName", nz(f.get("userName")).isEmpty() ? phone : nz(f.get("userName")));
                for (String k : new String[]{"gender", "birthday", "birthplace", "mail", "photo"}) {
                    u.addProperty(k, "");
                }
                u.add("questions", new JsonArray());
                arr("users").add(u);
                return userData(u);
            }
            case "GetResetPwdSc": {
                String phone = phone(f.get("cellphone"));
                if (user(phone) == null) {
                    throw new Fail(1, "该手机号尚未注册");
                }
                sendCode("resetPwd", phone);
                return null;
            }
            case "DoResetPwd": {
                JsonObject u = user(f.get("cellphone"));
                if (u == null) {
                    throw new Fail(1, "该手机号尚未注册");
                }
                String pwd = required(f, "pwdNew", "请输入新密码");
                checkCode("resetPwd", s(u, "cellphone"), f.get("securityCode"));
                newPwd(u, pwd);
                return null;
            }
            case "DoResetPwdByMail": {
                String mail = required(f, "mail", "请输入邮箱");
                JsonObject u = null;
                for (JsonElement e : arr("users")) {
                    if (s(e.getAsJsonObject(), "mail").equalsIgnoreCase(mail)) {
                        u = e.getAsJsonObject();
                    }
                }
                if (u == null) {
                    throw new Fail(1, "该邮箱未绑定任何账号");
                }
                sendCode("mail", mail);
                return null;
            }
            case "GetSQ": {
                JsonObject u = user(f.get("loginName"));
                if (u == null) {
                    throw new Fail(1, "该账号不存在");
                }
                if (u.getAsJsonArray("questions").size() < 2) {
                    throw new Fail(1, "该账号未设置密保问题");
                }
                JsonObject d = new JsonObject();
                d.add("questions", u.getAsJsonArray("questions"));
                return d;
            }
            case "DoResetPwdBySQ": {
                JsonObject u = user(f.get("loginName"));
                if (u == null) {
                    throw new Fail(1, "该账号不存在");
                }
                String pwd = required(f, "pwdNew", "请输入新密码");
                Set<String> answered = new HashSet<>();
                for (int i = 1; i <= 2; i++) {
                    String id = nz(f.get("questionId" + i));
                    boolean ok = false;
                    for (JsonElement e : u.getAsJsonArray("questions")) {
                        JsonObject q = e.getAsJsonObject();
                        ok |= s(q, "id").equals(id) && s(q, "answer").equals(nz(f.get("answer" + i)));
                    }
                    if (!ok || !answered.add(id)) {
                        throw new Fail(1, "密保答案错误");
                    }
                }
                newPwd(u, pwd);
                return null;
            }
            case "DoChangePwd": {
                JsonObject u = user(f.get("cellphone"));
                if (u == null) {
                    throw new Fail(101, "该手机号尚未注册");
                }
                if (!s(u, "pwd").equals(nz(f.get("pwd")))) {
                    throw new Fail(1, "原密码错误");
                }
                newPwd(u, required(f, "pwdNew", "请输入新密码"));
                return null;
            }
            case "GetResetCellphoneSc": {
                signedIn(f.get("loginName"), f.get("pwd"));
                String phone = phone(f.get("cellphoneNew"));
                if (user(phone) != null) {
                    throw new Fail(1, "该手机号已被其他账号使用");
                }
                sendCode("cellphone", phone);
                return null;
            }
            case "DoResetCellphone": {
                JsonObject u = signedIn(f.get("loginName"), f.get("pwd"));
                String phone = phone(f.get("cellphoneNew"));
                if (user(phone) != null) {
                    throw new Fail(1, "该手机号已被其他账号使用");
                }
                checkCode("cellphone", phone, f.get("securityCode"));
                u.addProperty("cellphone", phone);
                return null;
            }
            case "DoChangeInfo":
                return changeInfo(signedIn(f.get("cellphone"), f.get("pwd")), f, parts);
            case "GetRegion": {
                String level = required(f, "listType", "参数错误");
                JsonArray out = new JsonArray();
                for (JsonObject r : level.equals("province") ? where("regions", "level", level)
                        : where("regions", "level", level, "parentCode", f.get("parentCode"))) {
                    out.add(pick(r, "regionCode", "regionName", "cpfAddress", "socialSecurity"));
                }
                return out;
            }
            case "GetFans": {
                JsonObject u = signedIn(f.get("loginName"), f.get("pwd"));
                JsonArray out = new JsonArray();
                for (JsonObject fan : where("fans", "loginId", s(u, "loginId"))) {
                    JsonObject c = first("companies", "companyId", s(fan, "companyId"));
                    JsonObject o = pick(fan, "id", "userId", "companyId", "usingStatus");
                    o.addProperty("companyPhoto", s(c, "companyPhoto"));
                    o.addProperty("companyName", s(c, "companyName"));
                    o.addProperty("companyNickname", s(c, "companyNickname"));
                    o.addProperty("usingStatus2show", s(fan, "usingStatus").equals("1") ? "已关注" : "未关注");
                    out.add(o);
                }
                return out.size() == 0 ? null : out;
            }
            case "DoChangeFan": {
                JsonObject u = account(f);
                if (nz(f.get("fansId")).isEmpty()) {
                    return null; // an empty selection (no invitation to follow) links nothing
                }
                JsonObject fan = first("fans", "id", f.get("fansId"), "loginId", s(u, "loginId"));
                String status = nz(f.get("usingStatus"));
                if (fan == null || !(status.equals("0") || status.equals("1"))) {
                    throw new Fail(1, "关注信息有误");
                }
                fan.addProperty("usingStatus", Integer.parseInt(status));
                return null;
            }
            case "GetNotificationList": {
                JsonObject u = account(f);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject n : newestFirst(where("notifications", "loginId", s(u, "loginId")))) {
                    rows.add(pick(n, "id", "title", "insertTime", "usingStatus"));
                }
                return page(rows, f);
            }
            case "DoNotificationKnown": {
                JsonObject n = first("notifications", "id", f.get("notificationId"), "loginId", s(account(f), "loginId"));
                if (n == null) {
                    throw new Fail(1, "通知不存在");
                }
                n.addProperty("usingStatus", 1);
                return null;
            }
            case "GetTravorFeedbackList": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement e : arr("help")) {
                    rows.add(pick(e.getAsJsonObject(), "id", "title"));
                }
                return page(rows, f);
            }
            case "GetTravorFeedbackDetail": {
                JsonObject h = first("help", "id", f.get("feedbackId"));
                if (h == null) {
                    throw new Fail(1, "内容不存在");
                }
                return pick(h, "id", "title", "content");
            }
            case "SubmitTravorFeedback": {
                JsonObject o = new JsonObject();
                o.addProperty("id", nextId());
                o.addProperty("loginId", nz(f.get("loginId")));
                o.addProperty("content", required(f, "content", "请输入反馈内容"));
                o.addProperty("contact", required(f, "contact", "请输入联系方式"));
                o.addProperty("image", parts.containsKey("uploadImage") ? store(parts.get("uploadImage")) : "");
                o.addProperty("insertTime", now());
                arr("travorFeedbacks").add(o);
                return null;
            }
            case "GetContactWithLevel":
                return contacts(account(f), f);
            case "GetCommonContact": {
                JsonArray out = new JsonArray();
                for (JsonObject c : where("commonContacts", "companyId", f.get("companyId"))) {
                    out.add(pick(c, "title", "number", "description"));
                }
                JsonObject d = new JsonObject();
                d.add("contactDatas", out);
                return d;
            }
            case "GetHomeDisplayList": {
                JsonObject u = account(f);
                member(u, f.get("companyId"));
                JsonArray out = new JsonArray();
                for (JsonObject b : where("banners", "companyId", f.get("companyId"))) {
                    out.add(pick(b, "id", "objectType", "objectId", "thumb"));
                }
                return out;
            }
            case "GetCompanyAppMenu": {
                JsonArray out = new JsonArray();
                for (JsonObject m : where("appMenus", "companyId", required(f, "companyId", "请选择企业"))) {
                    JsonObject o = pick(m, "id", "appName", "appType", "usingStatus", "appIcon");
                    o.addProperty("companyId", s(m, "companyId"));
                    out.add(o);
                }
                return out;
            }
            case "GetAllUnReadNumber": {
                JsonObject u = account(f);
                String loginId = s(u, "loginId");
                JsonObject d = new JsonObject();
                int ended = 0;
                for (JsonObject ap : where("approvals", "loginId", loginId, "companyId", f.get("companyId"))) {
                    ended += s(ap, "endUnread").equals("true") ? 1 : 0;
                }
                d.addProperty("approvalEndNumber", ended);
                int notes = 0;
                for (JsonObject n : where("notifications", "loginId", loginId)) {
                    notes += s(n, "usingStatus").equals("0") ? 1 : 0;
                }
                d.addProperty("notificationNumber", notes);
                for (String type : new String[]{"notice", "news", "policy", "activity", "manual", "learnTask"}) {
                    int unread = 0;
                    for (JsonObject i : where("infos", "type", type, "companyId", f.get("companyId"))) {
                        unread += has(i, "readBy", loginId) ? 0 : 1;
                    }
                    d.addProperty(type + "Number", unread);
                }
                return d;
            }
            default:
                Matcher m = INFO_ACTION.matcher(a);
                if (m.matches()) {
                    return info(m.group(1), Character.toLowerCase(m.group(2).charAt(0)) + m.group(2).substring(1), m.group(3), f);
                }
                for (Area area : AREAS) {
                    JsonElement answer = area.action(this, a, f, parts);
                    if (answer != UNKNOWN) {
                        return answer;
                    }
                }
                throw new Fail(404, "接口不存在");
        }
    }

    private JsonElement changeInfo(JsonObject u, Map<String, String> f, Map<String, Part> parts) {
        boolean changed = false;
        String gender = nz(f.get("gender"));
        if (!gender.isEmpty()) {
            if (!gender.equals("1") && !gender.equals("2")) {
                throw new Fail(1, "性别参数错误");
            }
            u.addProperty("gender", gender);
            changed = true;
        }
        String birthday = nz(f.get("birthday"));
        if (!birthday.isEmpty()) {
            if (!birthday.matches("\\d{4}-\\d{2}-\\d{2}")) {
                throw new Fail(1, "生日格式错误");
            }
            u.addProperty("birthday", birthday.replace("-", ""));
            changed = true;
        }
        String birthplace = nz(f.get("birthplace"));
        if (!birthplace.isEmpty()) {
            if (first("regions", "regionCode", birthplace, "level", "county") == null) {
                throw new Fail(1, "地区不存在");
            }
            u.addProperty("birthplace", birthplace);
            changed = true;
        }
        String mail = nz(f.get("mail"));
        if (!mail.isEmpty()) {
            if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new Fail(1, "邮箱格式错误");
            }
            u.addProperty("mail", mail);
            changed = true;
        }
        if (parts.containsKey("photo")) {
            u.addProperty("photo", store(parts.get("photo")));
            changed = true;
        }
        if (!changed) {
            throw new Fail(1, "没有需要修改的信息");
        }
        return null;
    }

    private JsonElement contacts(JsonObject u, Map<String, String> f) {
        String search = nz(f.get("username"));
        List<String> companies = new ArrayList<>();
        if (nz(f.get("companyId")).isEmpty()) {
            for (JsonObject fan : where("fans", "loginId", s(u, "loginId"), "usingStatus", "1")) {
                companies.add(s(fan, "companyId"));
            }
        } else {
            member(u, f.get("companyId"));
            companies.add(nz(f.get("companyId")));
        }
        String deptId = nz(f.get("deptId"));
        if (deptId.isEmpty() || deptId.equals("null")) {
            deptId = "0";
        }
        JsonArray depts = new JsonArray();
        JsonArray people = new JsonArray();
        for (String companyId : companies) {
            if (search.isEmpty()) {
                for (JsonObject d : where("departments", "companyId", companyId, "deptParentId", deptId)) {
                    depts.add(pick(d, "deptId", "deptParentId", "deptName", "deptRemarkName"));
                }
            }
            for (JsonObject e : where("employees", "companyId", companyId)) {
                boolean hit = search.isEmpty() ? s(e, "deptId").equals(deptId)
                        : s(e, "userName").contains(search) || s(e, "cellphone").contains(search) || s(e, "userCode").equalsIgnoreCase(search);
                if (hit) {
                    people.add(person(e));
                }
            }
        }
        JsonObject d = new JsonObject();
        d.add("deptDatas", depts);
        d.add("userDatas", people);
        return d;
    }

    JsonObject person(JsonObject e) {
        JsonObject p = pick(e, "userId", "userName", "cellphone", "userDuty", "mail", "gender", "deptId",
                "telephone1", "telephone2", "telephone3", "userCode");
        JsonObject dept = first("departments", "deptId", s(e, "deptId"), "companyId", s(e, "companyId"));
        JsonObject company = first("companies", "companyId", s(e, "companyId"));
        JsonObject account = first("users", "loginId", s(e, "loginId"));
        p.addProperty("companyId", s(e, "companyId"));
        p.addProperty("gender2show", s(e, "gender").equals("1") ? "男" : "女");
        p.addProperty("photo", account == null ? "" : s(account, "photo"));
        p.addProperty("deptName", dept == null ? "" : s(dept, "deptName"));
        p.addProperty("companyName", company == null ? "" : s(company, "companyName"));
        return p;
    }

    private JsonElement info(String verb, String type, String what, Map<String, String> f) {
        JsonObject u = account(f);
        String loginId = s(u, "loginId");
        if (what.equals("List")) {
            if (type.equals("questionnaire") && !f.containsKey("companyId")) {
                return LegacyActions.questionnaires(this, u);
            }
            member(u, f.get("companyId"));
            List<JsonObject> items = where("infos", "type", type, "companyId", f.get("companyId"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject i : newestFirst(items)) {
                if (nz(f.get("manualType")).isEmpty() || s(i, "manualType").equals(nz(f.get("manualType")))) {
                    JsonObject r = pick(i, "id", "title", "overview", "summary", "thumb", "insertTime", "teachers");
                    r.addProperty("readStatus", has(i, "readBy", loginId) ? 1 : 0);
                    if (type.equals("learnTask")) {
                        r.addProperty("learnStatus", has(i, "learnedBy", loginId) ? "1" : "0");
                    }
                    rows.add(r);
                }
            }
            return page(rows, f);
        }
        if (what.equals("KeyRead")) {
            member(u, f.get("companyId"));
            for (JsonObject i : where("infos", "type", type, "companyId", f.get("companyId"))) {
                add(i, "readBy", loginId);
            }
            return null;
        }
        String id = nz(f.get(type + "Id"));
        for (String k : new String[]{"id", "infoId", "infoID"}) {
            id = id.isEmpty() ? nz(f.get(k)) : id;
        }
        JsonObject i = first("infos", "id", id, "type", type);
        if (i == null) {
            throw new Fail(1, "内容不存在或已删除");
        }
        member(u, s(i, "companyId"));
        switch (what) {
            case "Detail":
                add(i, "readBy", loginId);
                JsonObject d = pick(i, "id", "title", "content", "insertTime", "overview", "thumb", "teachers");
                d.addProperty("praizeCount", i.has("praisedBy") ? i.getAsJsonArray("praisedBy").size() : 0);
                d.addProperty("isPraize", has(i, "praisedBy", loginId) ? 1 : 0);
                d.addProperty("joinCount", i.has("joinedBy") ? i.getAsJsonArray("joinedBy").size() : 0);
                d.addProperty("isJoin", has(i, "joinedBy", loginId) ? 1 : 0);
                d.add("reviews", i.has("reviews") ? i.get("reviews") : new JsonArray());
                return d;
            case "Known":
            case "Learned":
                add(i, "readBy", loginId);
                if (what.equals("Learned")) {
                    add(i, "learnedBy", loginId);
                }
                return null;
            case "Praize":
                if (!add(i, "praisedBy", loginId)) {
                    throw new Fail(1, "您已经赞过了");
                }
                return null;
            case "Join":
                if (!add(i, "joinedBy", loginId)) {
                    throw new Fail(1, "您已报名");
                }
                return null;
            case "Review": {
                JsonObject r = new JsonObject();
                r.addProperty("loginId", loginId);
                r.addProperty("userName", s(u, "userName"));
                r.addProperty("content", required(f, "content", "请输入评论内容"));
                r.addProperty("insertTime", now());
                if (!i.has("reviews")) {
                    i.add("reviews", new JsonArray());
                }
                i.getAsJsonArray("reviews").add(r);
                return null;
            }
            default:
                throw new Fail(404, "接口不存在");
        }
    }

    // ---- HTML pages

    private byte[] page(String dir, String file, Map<String, String> f) {
        String id = nz(f.get("id"));
        JsonObject item;
        switch (dir) {
            case "ViewDetail":
                item = first(nz(f.get("type")).equals("travor") ? "travorNews" : nz(f.get("type")) + "s", "id", id);
                break;
            case "BirthdayWishesDetail":
                item = first("birthdayWishes", "id", id);
                break;
            case "GetVoteDetail":
                item = first("votes", "id", id);
                break;
            case "TrainClass":
                return TrainingActions.classPage(this, f);
            default:
                item = dir.matches("Get\\w+Detail") ? first("infos", "id", id) : null;
        }
        item = item == null && dir.equals("ViewDetail") ? first("infos", "id", id, "type", f.get("type")) : item;
        if (item == null) {
            return null;
        }
        if (dir.equals("GetVoteDetail")) {
            return VoteActions.view(item, nz(f.get("userId")));
        }
        if (dir.equals("ViewDetail") && nz(f.get("type")).equals("approval")) {
            return ApprovalActions.view(this, item);
        }
        if (dir.equals("GetQuestionnaireDetail")) {
            return file.equals("success") ? html(s(item, "title"), "<h3>提交成功</h3><p>感谢您的参与！</p>")
                    : questionnaire(item, nz(f.get("userId")));
        }
        JsonObject employee = first("employees", "userId", f.get("userId"));
        if (employee != null && !s(employee, "loginId").isEmpty()) {
            add(item, "readBy", s(employee, "loginId"));
        }
        return html(s(item, "title"), "<h3>" + esc(s(item, "title")) + "</h3><p class=\"t\">" + esc(s(item, "insertTime"))
                + "</p>" + s(item, "content"));
    }

    private byte[] questionnaire(JsonObject q, String userId) {
        JsonObject done = null;
        for (JsonElement e : q.has("answers") ? q.getAsJsonArray("answers") : new JsonArray()) {
            done = s(e.getAsJsonObject(), "userId").equals(userId) ? e.getAsJsonObject() : done;
        }
        StringBuilder b = new StringBuilder("<h3>" + esc(s(q, "title")) + "</h3>" + s(q, "content"));
        if (done == null) {
            b.append("<form method=\"post\" action=\"submit.html\"><input type=\"hidden\" name=\"id\" value=\"")
                    .append(esc(s(q, "id"))).append("\"/><input type=\"hidden\" name=\"userId\" value=\"").append(esc(userId)).append("\"/>");
        }
        for (JsonElement e : q.has("questions") ? q.getAsJsonArray("questions") : new JsonArray()) {
            JsonObject item = e.getAsJsonObject();
            b.append("<p>").append(esc(s(item, "title"))).append("</p>");
            for (JsonElement o : item.getAsJsonArray("options")) {
                String opt = o.getAsString();
                if (done == null) {
                    b.append("<label><input type=\"radio\" name=\"").append(esc(s(item, "id"))).append("\" value=\"")
                            .append(esc(opt)).append("\"/>").append(esc(opt)).append("</label><br/>");
                } else if (s(done.getAsJsonObject("answers"), s(item, "id")).equals(opt)) {
                    b.append("<p>✔ ").append(esc(opt)).append("</p>");
                }
            }
        }
        b.append(done == null ? "<p><button type=\"submit\">提交</button></p></form>" : "<p class=\"t\">您已提交过此问卷。</p>");
        return html(s(q, "title"), b.toString());
    }

    private String submitPage(String dir, Map<String, String> f) {
        if (dir.equals("GetVoteDetail")) {
            return VoteActions.submit(this, f);
        }
        if (dir.equals("TrainClass")) {
            return TrainingActions.submit(this, f);
        }
        JsonObject q = first("infos", "id", f.get("id"), "type", "questionnaire");
        JsonObject employee = first("employees", "userId", f.get("userId"));
        if (!dir.equals("GetQuestionnaireDetail") || q == null || employee == null) {
            return "view.html?id=" + nz(f.get("id")) + "&userId=" + nz(f.get("userId"));
        }
        JsonObject answers = new JsonObject();
        for (JsonElement e : q.getAsJsonArray("questions")) {
            String qid = s(e.getAsJsonObject(), "id");
            if (nz(f.get(qid)).isEmpty()) {
                return "view.html?id=" + s(q, "id") + "&userId=" + s(employee, "userId");
            }
            answers.addProperty(qid, nz(f.get(qid)));
        }
        JsonObject a = new JsonObject();
        a.addProperty("userId", s(employee, "userId"));
        a.add("answers", answers);
        a.addProperty("insertTime", now());
        if (!q.has("answers")) {
            q.add("answers", new JsonArray());
        }
        q.getAsJsonArray("answers").add(a);
        if (!s(employee, "loginId").isEmpty()) {
            add(q, "readBy", s(employee, "loginId"));
        }
        return "success.html?id=" + s(q, "id") + "&userId=" + s(employee, "userId");
    }

    static byte[] html(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"/>"
                + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;padding:12px;color:#333}"
                + ".t{color:#999;font-size:12px}img{max-width:100%}</style></head><body>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- images and files

    private static String contentType(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
                : p.endsWith(".gif") ? "image/gif" : "application/octet-stream";
    }

    /** The installer offered by GetVersion, with its MD5: a small zip holding the version's number in version.txt. */
    private byte[] installer() {
        String version;
        synchronized (this) {
            version = s(db.getAsJsonObject("version"), "version");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry entry = new ZipEntry("version.txt");
            entry.setTime(0); // the same bytes, and so the same MD5, on every download
            zip.putNextEntry(entry);
            zip.write(version.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A plain one-colour PNG, its colour taken from the image path. */
    private static byte[] png(int seed) throws IOException {
        int w = 160, h = 160;
        byte[] raw = new byte[h * (w * 3 + 1)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int at = y * (w * 3 + 1) + 1 + x * 3;
                raw[at] = (byte) (0x60 + (seed & 0x7f));
                raw[at + 1] = (byte) (0x60 + (seed >> 8 & 0x7f));
                raw[at + 2] = (byte) (0x60 + (seed >> 16 & 0x7f));
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int n = data.length;
        long c = crc.getValue();
        out.write(new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
        out.write(t);
        out.write(data);
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }
}
