// Stand-in for the app's backend server, which cannot be had here: a small HTTP server on 127.0.0.1 that answers every
// ServiceRequest endpoint in the {"code","msg","data"} envelope, working in memory over backend/seed.json and what the
// app sends. It also takes Qiniu form uploads, serves every file URL it hands out, keeps the log service's posts and
// hands live chat to the IM stand-in.
package com.dorvalix.stubs.backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.imsdk.v2.V2TIMManager;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Predicate;

public final class Backend {
    private static final Gson G = new GsonBuilder().disableHtmlEscaping().create();
    private static final int PAGE = 6;
    private static final SecureRandom RND = new SecureRandom();
    private static final String SERVER_ERROR = "{\"code\":500,\"msg\":\"服务器错误\"}";
    private static final ThreadFactory DAEMON = r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    };

    private final HttpServer server;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(DAEMON);
    private final String host;
    private final long now = System.currentTimeMillis() / 60000 * 60000;
    private final JsonObject seed;
    private final Map<String, JsonObject> users = new LinkedHashMap<>(), subjects = new LinkedHashMap<>(), chapters = new LinkedHashMap<>(),
            courses = new LinkedHashMap<>(), teachers = new HashMap<>(), coupons = new HashMap<>(), cates = new LinkedHashMap<>(),
            unions = new HashMap<>(), orders = new LinkedHashMap<>(), works = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>(), codes = new HashMap<>(), openids = new HashMap<>(), lastSms = new ConcurrentHashMap<>();
    private final Map<String, JsonArray> comments = new HashMap<>(), msgs = new HashMap<>();
    private final Map<String, Set<String>> rooms = new HashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final List<String> logPosts = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> calls = new ConcurrentHashMap<>();
    private final Set<String> failing = ConcurrentHashMap.newKeySet();
    private final JsonArray feedback = new JsonArray(), history = new JsonArray();
    private int seq = 1000;

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        host = "127.0.0.1:" + server.getAddress().getPort();
        try (Reader r = new InputStreamReader(Backend.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        }
        times(seed);
        index();
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(DAEMON));
        server.start();
    }

    public static Backend start(int port) throws IOException {
        return new Backend(port);
    }

    public static int defaultPort() {
        return Integer.getInteger("backend.port", 18080);
    }

    public static void main(String[] args) throws Exception {
        Backend b = start(defaultPort());
        System.out.println("Backend stand-in listening on http://" + b.host + "/");
        new CountDownLatch(1).await();
    }

    public void stop() {
        server.stop(0);
        timer.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The last SMS code issued for the phone, or null. */
    public String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    /** How many requests came for the path (e.g. "subject/indexlist"). */
    public int calls(String path) {
        return calls.getOrDefault(path, 0);
    }

    /** The next request for the path answers 500, as a server in trouble would. */
    public void failNext(String path) {
        failing.add(path);
    }

    /** The bodies the log service's client posted, in order. */
    public List<String> logPosts() {
        return Collections.unmodifiableList(logPosts);
    }

    /** The watch-progress reports (gallery/updategalleryvideohistory) received, as a JSON array. */
    public String history() {
        return history.toString();
    }

    private void times(JsonElement e) {
        if (e.isJsonArray()) e.getAsJsonArray().forEach(this::times);
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
            if (m.getKey().endsWith("datetime") && m.getValue().isJsonPrimitive()) m.setValue(new JsonPrimitive(when(m.getValue().getAsString())));
            else times(m.getValue());
        }
    }

    private long when(String s) {
        if (!s.startsWith("D")) return now + Long.parseLong(s) * 60000;
        String[] p = s.substring(1).split(" ");
        return LocalDate.now().plusDays(Integer.parseInt(p[0])).atTime(LocalTime.parse(p[1])).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private void index() {
        seed.getAsJsonArray("teachers").forEach(e -> put(teachers, e));
        seed.getAsJsonArray("coupons").forEach(e -> put(coupons, e));
        seed.getAsJsonArray("unions").forEach(e -> put(unions, e));
        seed.getAsJsonArray("categories").forEach(e -> put(cates, e).addProperty("url", "{base}/files/cate-" + id(e) + ".png"));
        seed.getAsJsonArray("users").forEach(e -> put(users, e));
        for (JsonElement e : seed.getAsJsonArray("subjects")) {
            JsonObject s = put(subjects, e);
            JsonArray cs = new JsonArray();
            for (JsonElement x : arr(s, "comments")) {
                JsonArray c = x.getAsJsonArray();
                cs.add(o("commentusername", c.get(0), "degree", c.get(1), "content", c.get(2), "createdatetime", now - (cs.size() + 1) * 86_400_000L,
                        "userid", "cu" + cs.size(), "userimg", "{base}/files/head-cu" + cs.size() + ".png"));
            }
            comments.put(id(s), cs);
            for (JsonElement ce : arr(s, "chapters")) {
                put(chapters, ce).addProperty("subjectid", id(s));
                for (JsonElement ke : arr(ce.getAsJsonObject(), "courses")) addAll(put(courses, ke), "subjectid", id(s), "chapterid", id(ce));
            }
        }
        seed.getAsJsonArray("works").forEach(w -> works.put(s(w.getAsJsonObject(), "user") + "|" + s(w.getAsJsonObject(), "course"), w.getAsJsonObject()));
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject so = e.getAsJsonObject();
            List<String> ids = new ArrayList<>();
            arr(so, "subjects").forEach(x -> ids.add(x.getAsString()));
            JsonObject ord = order(users.get(s(so, "user")), ids, false, num(so, "createdatetime"), id(so));
            if ("paid".equals(s(so, "status"))) paid(ord);
        }
    }

    private static JsonObject put(Map<String, JsonObject> m, JsonElement e) {
        m.put(id(e), e.getAsJsonObject());
        return e.getAsJsonObject();
    }

    static JsonObject o(Object... kv) {
        return addAll(new JsonObject(), kv);
    }

    static JsonObject addAll(JsonObject j, Object... kv) {
        for (int i = 0; i < kv.length; i += 2)
            j.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : kv[i + 1] == null ? JsonNull.INSTANCE : G.toJsonTree(kv[i + 1]));
        return j;
    }

    private JsonObject tpl(String k) {
        return seed.getAsJsonObject("templates").getAsJsonObject(k).deepCopy();
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static String id(JsonElement e) {
        return s(e.getAsJsonObject(), "id");
    }

    static JsonArray arr(JsonObject o, String k) {
        if (!o.has(k)) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    static boolean has(JsonArray a, String v) {
        return a.contains(new JsonPrimitive(v));
    }

    static long num(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsLong() : 0;
    }

    static JsonObject page(List<? extends JsonElement> all, int p) {
        JsonArray r = new JsonArray();
        for (int i = (p - 1) * PAGE; i < Math.min(all.size(), p * PAGE); i++) r.add(all.get(i));
        return o("records", r, "total", all.size(), "size", PAGE, "current", p, "pages", (all.size() + PAGE - 1) / PAGE);
    }

    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static ApiError err(String msg) {
        return new ApiError(1001, msg);
    }

    /** One request: query and form fields in p, a JSON body in body, the login token. */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        JsonObject body = new JsonObject();
        String token;

        String p(String k) {
            return p.getOrDefault(k, "");
        }

        String b(String k) {
            return s(body, k);
        }

        int page() {
            return p("pageNum").matches("\\d{1,6}") ? Math.max(1, Integer.parseInt(p("pageNum"))) : 1;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            calls.merge(path, 1, Integer::sum);
            byte[] raw = ex.getRequestBody().readAllBytes(), file = uploads.get(path);
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Req r = parse(ex, raw, ct);
            if (failing.remove(path)) send(ex, 500, "application/json", SERVER_ERROR);
            else if (ct.startsWith("multipart/form-data")) upload(ex, BackendFiles.multipart(raw, ct));
            else if (path.contains("logstores/")) {
                logPosts.add(new String(raw, StandardCharsets.UTF_8));
                send(ex, 200, "application/json", "{}");
            } else if (path.equals("dcs/view")) send(ex, 200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>文档预览</title></head>"
                    + "<body><embed src=\"" + r.p("url") + "\" type=\"application/pdf\" width=\"100%\" height=\"100%\"/></body></html>");
            else if (file != null || path.startsWith("files/") && (file = BackendFiles.make(path.substring(6))) != null) sendFile(ex, file, BackendFiles.type(path));
            else {
                List<Runnable> after = new ArrayList<>();
                JsonObject env;
                synchronized (this) {
                    try {
                        Object data = api(path, r, after);
                        env = data == null ? null : o("code", 200, "msg", "", "data", data);
                    } catch (ApiError e) {
                        env = o("code", e.code, "msg", e.getMessage());
                    }
                }
                after.forEach(Runnable::run);
                if (env == null) send(ex, 404, "application/json", "{\"code\":404,\"msg\":\"接口不存在\"}");
                else send(ex, 200, "application/json;charset=utf-8", json(env));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", SERVER_ERROR);
        }
    }

    private String json(JsonElement e) {
        return G.toJson(e).replace("{base}", "http://" + host);
    }

    private static Req parse(HttpExchange ex, byte[] raw, String ct) {
        Req r = new Req();
        r.token = ex.getRequestHeaders().getFirst("token");
        form(ex.getRequestURI().getRawQuery(), r.p);
        String text = new String(raw, StandardCharsets.UTF_8);
        if (ct.contains("x-www-form-urlencoded")) form(text, r.p);
        else if (ct.contains("json") && text.trim().startsWith("{")) r.body = JsonParser.parseString(text).getAsJsonObject();
        return r;
    }

    private static void form(String s, Map<String, String> into) {
        if (s != null && !s.isEmpty()) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) into.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    /** A file, honouring a single byte range as downloaders ask for. */
    private static void sendFile(HttpExchange ex, byte[] b, String type) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0, to = b.length - 1, status = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] p = range.substring(6).split(",")[0].trim().split("-", -1);
            if (p[0].isEmpty()) from = Math.max(0, b.length - Integer.parseInt(p[1]));
            else from = Integer.parseInt(p[0]);
            if (!p[0].isEmpty() && !p[1].isEmpty()) to = Math.min(to, Integer.parseInt(p[1]));
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(to - from + 1));
        ex.sendResponseHeaders(status, head ? -1 : to - from + 1);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(b, from, to - from + 1);
        }
    }

    /** Qiniu form upload: fields token, key and file; answers {"key","hash"}. */
    private void upload(HttpExchange ex, Map<String, byte[]> f) throws IOException {
        byte[] data = f.get("file");
        // Qiniu checks an upload token's signature and upload policy and stores the file in a
        // bucket. Here the token must equal the seed's qiniuToken text exactly, and the file is
        // kept in memory and served by this same server at the path equal to its key.
        if (!s(seed, "qiniuToken").equals(new String(f.getOrDefault("token", new byte[0]), StandardCharsets.UTF_8)) || data == null) {
            send(ex, 401, "application/json", "{\"error\":\"bad token or no file\"}");
            return;
        }
        String hash = BackendFiles.etag(data), key = f.containsKey("key") ? new String(f.get("key"), StandardCharsets.UTF_8) : hash;
        uploads.put(key, data);
        send(ex, 200, "application/json", G.toJson(o("key", key, "hash", hash)));
    }

    private JsonObject me(Req r) {
        JsonObject u = meOpt(r);
        if (u == null) throw new ApiError(1000, "请先登录");
        return u;
    }

    private JsonObject meOpt(Req r) {
        return r.token == null ? null : users.get(tokens.get(r.token));
    }

    private JsonObject byPhone(String phone) {
        for (JsonObject u : users.values()) if (s(u, "phone").equals(phone)) return u;
        return null;
    }

    private JsonObject byOpenid(String openid) {
        for (JsonObject u : users.values()) for (JsonElement t : arr(u, "third")) if (s(t.getAsJsonObject(), "openid").equals(openid)) return u;
        return null;
    }

    /** A WeChat code stands for the openid of the WeChat user it starts with (the part before '.'). */
    private String openid(String code) {
        if (code.isEmpty()) throw err("微信授权码无效");
        return openids.computeIfAbsent(code, c -> "oWX" + BackendFiles.sign(c.split("\\.")[0]).substring(0, 25).toLowerCase());
    }

    private void signed(Req r) {
        String n = r.p("nonce"), ts = r.p("timestamp");
        if (!BackendFiles.sign(n, ts, n + ts + "YOUR_SIGNATURE_SALT").equals(r.p("signature"))) throw new ApiError(1010, "签名校验失败");
    }

    private void checkCode(String phone, String type, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone + "|" + type))) throw new ApiError(1003, "验证码错误");
        codes.remove(phone + "|" + type);
    }

    private JsonObject newUser(String phone, String password, String name) {
        if (password.length() < 6) throw err("请设置至少六位密码");
        JsonObject u = o("id", "u" + ++seq, "phone", phone, "password", password, "username", name.isEmpty() ? "学员" + phone.substring(7) : name, "email", "", "imgurl", "");
        users.put(id(u), u);
        return u;
    }

    private String login(JsonObject u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, id(u));
        return t;
    }

    private static JsonObject third(JsonObject t) {
        return o("openid", s(t, "openid"), "status", "1", "username", s(t, "username"), "usertype", 2);
    }

    private JsonObject bind(JsonObject u, String openid) {
        unbind(openid);
        JsonArray a = arr(u, "third");
        while (a.size() > 0) a.remove(0);
        a.add(o("openid", openid, "username", "微信用户" + openid.substring(openid.length() - 4)));
        return third(a.get(0).getAsJsonObject());
    }

    private void unbind(String openid) {
        for (JsonObject x : users.values())
            for (Iterator<JsonElement> it = arr(x, "third").iterator(); it.hasNext(); ) if (s(it.next().getAsJsonObject(), "openid").equals(openid)) it.remove();
    }

    private JsonObject userJson(JsonObject u, String token) {
        String uid = id(u), img = s(u, "imgurl");
        JsonArray tl = new JsonArray();
        arr(u, "third").forEach(t -> tl.add(third(t.getAsJsonObject())));
        if (tl.size() == 0) tl.add(o("openid", "", "status", "0", "username", "", "usertype", 2));
        return addAll(tpl("user"), "id", uid, "phone", s(u, "phone"), "username", s(u, "username"), "studentname", s(u, "username"), "email", s(u, "email"),
                "imgurl", img, "bigimgurl", img, "smallimgurl", img, "token", token, "thirdlist", tl, "dcsapidomainurl", host + "/dcs/view?url=",
                "neteaseaccid", "nim" + uid, "neteasetoken", "nimtoken" + uid, "studentid", "st" + uid, "txuserid", uid, "txusersign", "sig-" + uid);
    }

    private boolean owns(JsonObject u, String sid) {
        return u != null && has(arr(u, "subjects"), sid);
    }

    private boolean studied(JsonObject u, JsonObject c) {
        return u != null && has(arr(u, "studied"), id(c));
    }

    private static boolean free(JsonObject s) {
        return num(s, "price") == 0;
    }

    private List<JsonObject> coursesOf(String sid) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : courses.values()) if (s(c, "subjectid").equals(sid)) l.add(c);
        return l;
    }

    private JsonObject subj(String sid) {
        JsonObject s = subjects.get(sid);
        if (s == null) throw err("课程不存在");
        return s;
    }

    private JsonObject course(String cid) {
        JsonObject c = courses.get(cid);
        if (c == null) throw err("课程不存在");
        return c;
    }

    private JsonObject teacher(String tid) {
        JsonObject t = teachers.get(tid);
        return addAll(tpl("teacher"), "id", tid, "username", s(t, "username"), "post", s(t, "post"), "resume", s(t, "resume"), "experience", s(t, "resume"),
                "headimgurl", "{base}/files/head-" + tid + ".png");
    }

    private String teacherOf(JsonObject c) {
        return c.has("teacher") ? s(c, "teacher") : arr(subjects.get(s(c, "subjectid")), "teachers").get(0).getAsString();
    }

    private JsonObject service(String sid) {
        return addAll(tpl("service"), "subjectexpiredatetime", num(subj(sid), "enddatetime"), "wxgroupqrcodeurl", "{base}/files/qr-group-" + sid + ".png");
    }

    private JsonObject subject(String sid, JsonObject u) {
        JsonObject s = subj(sid), b = tpl("subject"), g = unions.get(s(s, "union"));
        for (String k : new String[]{"id", "name", "type", "topcateid", "price", "discountprice", "sellcount", "numbercount", "giveaway", "begindatetime", "enddatetime", "saledeadlinedatetime"})
            if (s.has(k)) b.add(k, s.get(k));
        List<JsonObject> cs = coursesOf(sid);
        JsonArray rel = new JsonArray(), intro = new JsonArray(), ul = new JsonArray(), stages = new JsonArray();
        if (s.has("rel")) for (JsonObject x : subjects.values()) if (x != s && s(x, "rel").equals(s(s, "rel"))) rel.add(o("id", id(x), "name", s(x, "display")));
        intro.add(o("id", "in1-" + sid, "introduce", s(s, "intro"), "sort", 1, "type", "3", "url", ""));
        intro.add(o("id", "in2-" + sid, "introduce", "", "sort", 2, "type", "1", "url", "{base}/files/intro-" + sid + ".png"));
        String video = s.has("video") ? "{base}/files/intro-" + sid + ".mp4" : "";
        if (!video.isEmpty()) intro.add(o("id", "in3-" + sid, "introduce", "", "sort", 3, "type", "2", "url", video));
        arr(s, "teachers").forEach(t -> ul.add(teacher(t.getAsString())));
        arr(s, "stages").forEach(t -> stages.add(o("id", t.getAsJsonArray().get(0), "name", t.getAsJsonArray().get(1))));
        boolean live = cs.stream().anyMatch(c -> "prog".equals(s(c, "livestatus")));
        return addAll(b, "pricetype", free(s) ? "0" : "1", "url", "{base}/files/cover-" + sid + ".png", "serviceinfo", service(sid),
                "unionenrolldiscount", s(g, "text"), "commenttimes", comments.get(sid).size(),
                "curdisplayname", s(s, "display"), "displayrellist", rel, "livestatus", live ? "prog" : "init",
                "introduce", s(s, "intro"), "introducelist", intro, "medianum", cs.size(), "subjectcatepage", cates.get(s(s, "topcateid")),
                "purchasestatus", owns(u, sid), "detailid", sid, "userlist", ul, "videourl", video,
                "unlocksubjectcourserelcount", cs.stream().filter(c -> studied(u, c)).count(),
                "stagepagelist", stages);
    }

    private List<JsonElement> subjects(Predicate<JsonObject> f, JsonObject u) {
        List<JsonElement> l = new ArrayList<>();
        for (JsonObject s : subjects.values()) if (f.test(s)) l.add(subject(id(s), u));
        return l;
    }

    private boolean worked(JsonObject u, JsonObject c) {
        return u != null && works.containsKey(id(u) + "|" + id(c));
    }

    private JsonObject courseJson(JsonObject c, JsonObject u) {
        String cid = id(c), sid = s(c, "subjectid"), tid = teacherOf(c), cover = "{base}/files/cover-" + cid + ".png";
        JsonObject s = subjects.get(sid), t = teacher(tid), w = u == null ? null : works.get(id(u) + "|" + cid);
        boolean media = "media".equals(s(c, "teachway")), read = studied(u, c);
        long begin = num(c, "begindatetime"), len = media ? Long.parseLong(s(c, "duration")) / 60 : num(c, "len");
        String ls = media ? "" : s(c, "livestatus"), replay = "playback".equals(ls) ? "{base}/files/replay-" + cid + ".mp4?duration=" + len * 60000 : "";
        JsonArray cat = new JsonArray();
        if (media) {
            String url = "{base}/files/media-" + cid + ("3".equals(s(c, "gallerytype")) ? ".mp3" : ".mp4");
            cat.add(o("bigurl", cover, "cover", cover, "duration", s(c, "duration"), "galleryname", s(c, "name"), "gameid", "", "id", "g" + cid,
                    "imgurl", cover, "isgame", "0", "name", s(c, "name"), "offlineurl", url, "smallurl", cover, "type", s(c, "gallerytype"), "url", url));
        }
        JsonObject j = tpl("course");
        for (String k : new String[]{"id", "name", "audition", "gallerytype", "subjectid", "teachway"}) if (c.has(k)) j.add(k, c.get(k));
        return addAll(j, "begindatetime", begin, "enddatetime", begin + len * 60000, "createdatetime", begin, "detailtype", s(s, "type"),
                "duration", media ? s(c, "duration") : "" + len * 60, "headimgurl", s(t, "headimgurl"), "livestatus", ls,
                "process", read ? "100" : "0", "readstatus", read ? "1" : "0", "recordpublishstatus", replay.isEmpty() ? "0" : "1", "recordurl", replay,
                "subject", o("id", sid, "name", s(s, "name"), "type", s(s, "type"), "topcateid", s(s, "topcateid"), "url", "{base}/files/cover-" + sid + ".png"),
                "subjectcourselist", cat, "userid", tid,
                "workreplystatus", w == null ? "0" : w.has("reply") ? "1" : "2", "username", s(t, "username"));
    }

    private List<JsonElement> courseList(List<JsonObject> cs, JsonObject u) {
        List<JsonElement> l = new ArrayList<>();
        cs.forEach(c -> l.add(courseJson(c, u)));
        return l;
    }

    private JsonObject chapterJson(JsonObject ch, JsonObject u, boolean withCourses) {
        JsonObject j = o("id", id(ch), "name", s(ch, "name"), "display", 1, "isOpenUp", false, "auditionstatus", ch.has("auditionstatus") ? s(ch, "auditionstatus") : "0");
        if (withCourses) {
            List<JsonObject> l = new ArrayList<>();
            arr(ch, "courses").forEach(c -> l.add(c.getAsJsonObject()));
            j.add("courseList", G.toJsonTree(courseList(l, u)));
        }
        return j;
    }

    /** Chapters of a subject; the first three carry their lessons, the others load them on demand. */
    private JsonObject chapterPage(String sid, String stage, JsonObject u, int p) {
        List<JsonElement> l = new ArrayList<>();
        for (JsonObject ch : chapters.values())
            if (s(ch, "subjectid").equals(sid) && (stage.isEmpty() || s(ch, "stageid").equals(stage))) l.add(chapterJson(ch, u, l.size() < 3));
        return page(l, p);
    }

    /** Live lessons of the user's subjects on a day, by start time. */
    private List<JsonObject> liveOn(JsonObject u, LocalDate day) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : courses.values())
            if ("live".equals(s(c, "teachway")) && owns(u, s(c, "subjectid"))
                    && Instant.ofEpochMilli(num(c, "begindatetime")).atZone(ZoneId.systemDefault()).toLocalDate().equals(day)) l.add(c);
        l.sort(Comparator.comparingLong(c -> num(c, "begindatetime")));
        return l;
    }

    /** Trial lessons are open to all; the rest need a login, and a bought or free subject (else 300). */
    private void watch(Req r, JsonObject c) {
        if ("1".equals(s(c, "audition"))) return;
        JsonObject u = me(r);
        if (!owns(u, s(c, "subjectid")) && !free(subjects.get(s(c, "subjectid")))) throw new ApiError(300, "您还未购买该课程");
    }

    private JsonObject order(JsonObject u, List<String> sids, boolean union, long created, String oid) {
        JsonArray list = new JsonArray();
        float total = 0;
        for (String sid : sids) {
            JsonObject b = subject(sid, u);
            list.add(b);
            total += (b.has("discountprice") ? b.get("discountprice") : b.get("price")).getAsFloat();
        }
        int disc = 0, coupon = 0;
        String cpid = "";
        JsonObject g = unions.get(s(subj(sids.get(0)), "union"));
        if (union && g != null) for (JsonElement x : arr(g, "rules"))
            if (total >= x.getAsJsonArray().get(0).getAsFloat()) disc = Math.max(disc, x.getAsJsonArray().get(1).getAsInt());
        for (JsonElement e : oid == null ? arr(u, "coupons") : new JsonArray()) {
            JsonObject cp = coupons.get(e.getAsString());
            if (!has(arr(u, "usedcoupons"), id(cp)) && num(cp, "expiredatetime") > System.currentTimeMillis()
                    && total - disc >= num(cp, "limitlowestamount") && num(cp, "amount") > coupon) {
                coupon = (int) num(cp, "amount");
                cpid = id(cp);
            }
        }
        JsonObject ord = addAll(tpl("order"), "id", oid == null ? "o" + ++seq : oid, "userid", id(u), "studentid", "st" + id(u), "subjectproductList", list,
                "amount", Math.max(0, total - disc - coupon), "discountamount", disc, "couponamount", coupon, "couponid", cpid, "status", "init",
                "statusname", "待付款", "createdatetime", created, "expiredatetime", created + 30 * 60000, "outtradeno", "YA" + created + seq,
                "serviceinfo", service(sids.get(0)));
        orders.put(id(ord), ord);
        return ord;
    }

    private void paid(JsonObject ord) {
        JsonObject u = users.get(s(ord, "userid"));
        addAll(ord, "status", "paid", "statusname", "已支付");
        if (!s(ord, "couponid").isEmpty()) arr(u, "usedcoupons").add(s(ord, "couponid"));
        for (JsonElement b : arr(ord, "subjectproductList")) if (!owns(u, id(b))) arr(u, "subjects").add(id(b));
    }

    private JsonObject myOrder(Req r, String id) {
        JsonObject ord = orders.get(id);
        if (ord == null || !s(ord, "userid").equals(id(me(r)))) throw err("订单不存在");
        return ord;
    }

    private JsonObject initOrder(Req r) {
        JsonObject ord = myOrder(r, r.p("id"));
        if (!"init".equals(s(ord, "status"))) throw err("订单状态异常");
        return ord;
    }

    private JsonObject liveCourse(String cid) {
        JsonObject c = course(cid);
        if (!"live".equals(s(c, "teachway"))) throw err("该课程不是直播课");
        return c;
    }

    private static JsonObject imUser(JsonObject u) {
        return o("userid", id(u), "username", s(u, "username"), "imgurl", s(u, "imgurl"), "wxurl", "", "sex", "0", "usertype", 1);
    }

    private JsonObject teacherIm(JsonObject c) {
        JsonObject t = teacher(teacherOf(c));
        return o("userid", id(t), "username", s(t, "username"), "imgurl", s(t, "headimgurl"), "wxurl", "", "sex", "1", "usertype", 2);
    }

    /** One IM envelope as BaseMessageEntity and ImModel read it. */
    private static JsonObject event(String oper, JsonObject user, JsonObject data) {
        return o("eventtype", "live", "opertype", oper, "user", user, "data", data);
    }

    private static JsonObject chat(JsonObject c, JsonObject user, String type, String content) {
        return event("groupmsg", user, o("courserelid", id(c), "content", content, "username", s(user, "username"),
                "usertype", s(user, "usertype"), "type", type, "url", "", "wxurl", "", "sensitiveword", 0));
    }

    /** A teacher-side event of the seed: [seconds, "pushcoupon", couponid] or [seconds, "recommend", subjectid]. */
    private JsonObject liveEvent(JsonObject c, JsonArray e) {
        String op = e.get(1).getAsString(), arg = e.get(2).getAsString();
        JsonObject cp = coupons.get(arg), d = op.equals("pushcoupon")
                ? o("couponid", arg, "courserelid", id(c), "name", s(cp, "name"), "amount", cp.get("amount"), "limitlowestamount", cp.get("limitlowestamount"))
                : addAll(subject(arg, null), "courserelid", id(c), "recommendtotalcount", Math.max(1, arr(c, "recommend").size()));
        return addAll(event(op, teacherIm(c), d), "timelenstamp", e.get(0).getAsLong() * 1000);
    }

    private JsonObject userCount(JsonObject c) {
        int n = (int) num(c, "viewers") + rooms.getOrDefault(id(c), Collections.emptySet()).size();
        return event("usercount", teacherIm(c), o("usercount", "" + n, "courserelid", id(c)));
    }

    /** Hands the envelopes to the IM stand-in as one group message of the room's IM group. */
    private Runnable deliver(JsonObject c, JsonObject... envs) {
        String group = c.has("imgroupid") ? s(c, "imgroupid") : "grp-" + id(c), text = json(G.toJsonTree(envs));
        return () -> {
            try {
                V2TIMManager.getInstance().deliverGroupMessage(group, text);
            } catch (Throwable t) {
                System.err.println("Backend stand-in: IM delivery failed: " + t);
            }
        };
    }

    /** The replay's timed messages: the seed's chat and teacher events, then what was sent live. */
    private List<JsonObject> records(JsonObject c) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement x : seed.getAsJsonArray("chat")) {
            JsonArray e = x.getAsJsonArray();
            String name = e.get(2).getAsString();
            JsonObject user = "2".equals(e.get(1).getAsString()) ? teacherIm(c) : o("userid", "cu" + name.hashCode(), "username", name, "imgurl", "", "usertype", 1);
            l.add(addAll(chat(c, user, "msg", e.get(3).getAsString()), "timelenstamp", e.get(0).getAsLong() * 1000));
        }
        arr(c, "live").forEach(x -> l.add(liveEvent(c, x.getAsJsonArray())));
        msgs.getOrDefault(id(c), new JsonArray()).forEach(x -> l.add(x.getAsJsonObject()));
        l.sort(Comparator.comparingLong(m -> num(m, "timelenstamp")));
        return l;
    }

    /** The data of an endpoint's answer, or null when there is no such endpoint; errors are thrown as ApiError. */
    private Object api(String path, Req r, List<Runnable> after) {
        JsonObject u, c, s, ord;
        List<JsonElement> l = new ArrayList<>();
        switch (path) {
            case "user/loginthirdparty":
                signed(r);
                u = byOpenid(openid(r.p("code")));
                if (u == null) throw new ApiError(1020, openid(r.p("code")));
                return userJson(u, login(u));
            case "user/bindThirdParty":
                u = me(r);
                s = byOpenid(openid(r.p("code")));
                if (s != null && s != u) throw err("该微信已绑定其他账号");
                return bind(u, openid(r.p("code")));
            case "user/unbind":
                me(r);
                unbind(r.p("openid"));
                return "";
            case "user/checkPhoneThirdparty":
                signed(r);
                if (byPhone(r.p("phone")) == null) throw new ApiError(1030, "该手机号未注册，请设置登录密码");
                return "";
            case "user/regThirdparty":
                checkCode(r.p("phone"), "regthirdparty", r.p("captchacode"));
                if (!openids.containsValue(r.p("openid"))) throw err("微信授权已失效，请重新登录");
                u = byPhone(r.p("phone"));
                if (u == null) u = newUser(r.p("phone"), r.p("password"), "");
                bind(u, r.p("openid"));
                return userJson(u, login(u));
            case "user/sendsubscribemsg":
                return "";
            case "user/login":
                u = byPhone(r.p("phone"));
                if (u == null || !s(u, "password").equals(r.p("password"))) throw err("手机号或密码错误");
                return userJson(u, login(u));
            case "user/reg":
                if (byPhone(r.p("phone")) != null) throw err("该手机号已注册");
                checkCode(r.p("phone"), "reg", r.p("captchacode"));
                newUser(r.p("phone"), r.p("password"), r.p("username").trim());
                return "";
            case "user/recoverPasswordWithCode":
                u = byPhone(r.p("phone"));
                if (u == null) throw err("该手机号未注册");
                if (r.p("password").length() < 6) throw err("请设置至少六位密码");
                checkCode(r.p("phone"), "recoverpass", r.p("captchacode"));
                u.addProperty("password", r.p("password"));
                return "";
            case "user/info":
                return userJson(me(r), r.token);
            case "user/newcaptcha": {
                String phone = r.p("phone"), type = r.p("type"), code = String.format("%06d", RND.nextInt(1_000_000));
                if (!BackendFiles.sign(phone, type, r.p("timestamp"), "YOUR_SMS_SIGN_KEY").equals(r.p("signature"))) throw new ApiError(1010, "签名校验失败");
                if (byPhone(phone) != null && (type.equals("reg") || type.equals("change"))) throw err("该手机号已注册");
                if (byPhone(phone) == null && type.equals("recoverpass")) throw err("该手机号未注册");
                codes.put(phone + "|" + type, code);
                lastSms.put(phone, code);
                System.out.println("SMS code for " + phone + ": " + code);
                return "";
            }
            case "user/checkVersion":
                s = seed.getAsJsonObject("update");
                if (!newer(s(s, "versionnum"), r.p("versionnum"))) return o("state", "0", "versionnum", r.p("versionnum"));
                return o("state", newer(s(s, "minversionnum"), r.p("versionnum")) ? "2" : s(s, "state"), "versionnum", s(s, "versionnum"), "content", s(s, "content"), "versionurl", "{base}/files/" + s(s, "file"));
            case "user/about":
                return o("id", "about", "content", s(seed, "about"));
            case "user/feedbackAdd":
                u = me(r);
                feedback.add(o("userid", id(u), "content", r.p("content"), "createdatetime", System.currentTimeMillis()));
                return "";
            case "user/updateInfo":
                u = me(r);
                if (!r.p("username").trim().isEmpty()) u.addProperty("username", r.p("username").trim());
                if (!r.p("imgurl").isEmpty()) u.addProperty("imgurl", r.p("imgurl"));
                return userJson(u, r.token);
            case "user/updatePassword":
                u = me(r);
                if (!s(u, "password").equals(r.p("oldpassword"))) throw err("原密码错误");
                if (r.p("password").length() < 6) throw err("请设置至少六位密码");
                u.addProperty("password", r.p("password"));
                return "";
            case "user/updatecount":
                u = me(r);
                if (byPhone(r.p("phone")) != null) throw err("该手机号已被使用");
                checkCode(r.p("phone"), "change", r.p("captchacode"));
                u.addProperty("phone", r.p("phone"));
                return "";
            case "user/updateemail":
                u = me(r);
                u.addProperty("email", r.p("email"));
                return "";
            case "user/addresslist":
                u = me(r);
                for (JsonElement a : arr(u, "addresses")) l.add(addAll(a.getAsJsonObject().deepCopy(), "userid", id(u)));
                return page(l, r.page());
            case "user/updateaddress":
                u = me(r);
                s = null;
                for (JsonElement x : arr(u, "addresses")) if (id(x).equals(r.p("addressid"))) s = x.getAsJsonObject();
                if (s == null && !r.p("addressid").isEmpty()) throw err("地址不存在");
                if (s == null) arr(u, "addresses").add(s = o("id", "a" + ++seq));
                addAll(s, "username", r.b("username"), "phone", r.b("phone"), "address", r.b("address"));
                return addAll(s.deepCopy(), "userid", id(u));
            case "user/deladdress":
                u = me(r);
                for (Iterator<JsonElement> it = arr(u, "addresses").iterator(); it.hasNext(); ) if (id(it.next()).equals(r.p("addressid"))) it.remove();
                return "";
            case "coupon/usercouponlist":
                u = me(r);
                for (JsonElement e : arr(u, "coupons")) {
                    JsonObject cp = coupons.get(e.getAsString());
                    boolean expired = num(cp, "expiredatetime") < System.currentTimeMillis();
                    l.add(addAll(cp.deepCopy(), "expirestatus", expired ? "1" : "0", "usablestatus", expired || has(arr(u, "usedcoupons"), id(cp)) ? "0" : "1"));
                }
                return page(l, r.page());
            case "coupon/recvcoupon":
                u = me(r);
                if (!coupons.containsKey(r.p("couponid"))) throw err("优惠券不存在");
                if (has(arr(u, "coupons"), r.p("couponid"))) throw err("您已领取过该优惠券");
                arr(u, "coupons").add(r.p("couponid"));
                c = courses.get(r.p("subjectcourserelid"));
                if (c != null && "live".equals(s(c, "teachway"))) after.add(deliver(c, event("couponrecvmsg", imUser(u), o("userid", id(u), "fromcourserelid", id(c)))));
                return "";
            case "platformad/carouselad":
            case "platformad/choicead": {
                JsonArray a = new JsonArray();
                String kind = path.endsWith("carouselad") ? "carousel" : "choice";
                for (JsonElement x : seed.getAsJsonObject("ads").getAsJsonArray(kind)) {
                    JsonArray ad = x.getAsJsonArray();
                    a.add(o("departid", "d1", "detailtype", ad.get(0), "detailid", ad.get(1), "seq", a.size() + 1, "type", kind,
                            "imageurl", "{base}/files/ad-" + ad.get(1).getAsString() + ".png", "webpcurl", ""));
                }
                return a;
            }
            case "platform/config":
                return o("dcsapidomainurl", host + "/dcs/view?url=");
            case "platform/logtoken": {
                long exp = System.currentTimeMillis() + 3_600_000;
                return addAll(tpl("logtoken"), "expiration", Instant.ofEpochMilli(exp).toString(), "expirationtimestamp", "" + exp, "endpoint", "http://" + host);
            }
            case "subject/indexlist":
                u = meOpt(r);
                return o("subjectlist", G.toJsonTree(subjects(x -> "subject".equals(s(x, "type")), u)), "systemlist", G.toJsonTree(subjects(x -> "system".equals(s(x, "type")), u)));
            case "subject/catelist":
                return G.toJsonTree(cates.values());
            case "subject/listbytopcateid":
                return page(subjects(x -> s(x, "topcateid").equals(r.p("topcateid")), meOpt(r)), r.page());
            case "subject/listbytype":
                return page(subjects(x -> s(x, "type").equals(r.p("type")), meOpt(r)), r.page());
            case "subject/listbykey": {
                String key = r.p("key").trim();
                return page(subjects(x -> (s(x, "name") + s(x, "intro") + s(cates.get(s(x, "topcateid")), "name")).contains(key), meOpt(r)), r.page());
            }
            case "subject/usersubjectlist": {
                JsonObject who = me(r);
                return page(subjects(x -> owns(who, id(x)), who), r.page());
            }
            case "subject/info":
                return subject(r.p("id"), meOpt(r));
            case "subject/userlist":
                subject(r.p("subjectid"), null).getAsJsonArray("userlist").forEach(l::add);
                return page(l, r.page());
            case "subject/unionenrollinfo": {
                JsonObject cur = subj(r.p("id")), g = unions.get(s(cur, "union"));
                JsonArray rules = new JsonArray(), types = new JsonArray();
                if (g != null) {
                    arr(g, "rules").forEach(x -> rules.add(o("subjectamount", x.getAsJsonArray().get(0), "discountamount", x.getAsJsonArray().get(1))));
                    for (JsonObject cate : cates.values()) {
                        List<JsonElement> in = subjects(x -> x != cur && s(x, "union").equals(id(g)) && s(x, "topcateid").equals(id(cate)), meOpt(r));
                        if (!in.isEmpty()) types.add(addAll(cate.deepCopy(), "subjectpagelist", G.toJsonTree(in)));
                    }
                }
                return o("rulepagelist", rules, "subjectcatepagelist", types);
            }
            case "subject/addcomment": {
                u = me(r);
                subj(r.p("subjectid"));
                JsonArray n = new JsonArray();
                n.add(o("commentusername", s(u, "username"), "content", r.b("content"), "createdatetime", System.currentTimeMillis(),
                        "degree", r.b("degree").isEmpty() ? "5" : r.b("degree"), "userid", id(u), "userimg", s(u, "imgurl")));
                n.addAll(comments.get(r.p("subjectid")));
                comments.put(r.p("subjectid"), n);
                return "";
            }
            case "subject/commentlist": {
                subj(r.p("subjectid"));
                comments.get(r.p("subjectid")).forEach(l::add);
                double avg = l.stream().mapToDouble(x -> x.getAsJsonObject().get("degree").getAsDouble()).average().orElse(5);
                return o("commentlist", page(l, r.page()), "commenttimes", "" + l.size(), "subjectdegree", String.format("%.1f", avg));
            }
            case "subject/announcelist":
                u = me(r);
                return page(courseList(liveOn(u, LocalDate.parse(r.p("datestr"))), u), r.page());
            case "subject/coursedateidentifylist": {
                u = me(r);
                LocalDate first = LocalDate.parse(r.p("datestr")).withDayOfMonth(1);
                JsonArray a = new JsonArray();
                for (LocalDate d = first; d.getMonth() == first.getMonth(); d = d.plusDays(1)) {
                    List<JsonObject> day = liveOn(u, d);
                    JsonObject who = u;
                    long read = day.stream().filter(x -> studied(who, x)).count();
                    String st = day.isEmpty() ? "2" : !d.isBefore(LocalDate.now()) ? "1" : read == day.size() ? "3" : "4";
                    a.add(o("datestr", d.toString(), "isexist", !day.isEmpty(), "readstatus", read, "status", st, "totalcount", day.size()));
                }
                return a;
            }
            case "subject/serviceinfo":
                return service(r.p("id"));
            case "subject/handoutlist":
                s = subj(r.p("id"));
                if (!owns(meOpt(r), id(s))) throw new ApiError(300, "您还未购买该课程");
                for (JsonElement n : arr(s, "handouts"))
                    l.add(o("cover", "{base}/files/cover-" + id(s) + ".png", "name", n, "type", "4", "url", "{base}/files/handout-" + id(s) + "-" + (l.size() + 1) + ".pdf"));
                return page(l, r.page());
            case "subject/courseworklist":
                c = course(r.p("subjectcourserelid"));
                l.add(o("cover", "", "name", s(c, "name") + "课后练习", "type", "1", "url", "{base}/files/work-" + id(c) + ".png"));
                l.add(o("cover", "", "name", s(c, "name") + "讲解视频", "type", "2", "url", "{base}/files/work-" + id(c) + ".mp4"));
                l.add(o("cover", "", "name", s(c, "name") + "练习题", "type", "5", "url", "{base}/files/work-" + id(c) + ".pdf"));
                return G.toJsonTree(l);
            case "subject/chapterlist":
                subj(r.p("id"));
                return chapterPage(r.p("id"), "", meOpt(r), r.page());
            case "subject/cataloglist":
                if (!chapters.containsKey(r.p("chapterid"))) throw err("章节不存在");
                return chapterJson(chapters.get(r.p("chapterid")), meOpt(r), true).get("courseList");
            case "subject/cataloginfo":
                c = course(r.p("subjectcourseid"));
                watch(r, c);
                return courseJson(c, meOpt(r));
            case "subject/useraddwork": {
                u = me(r);
                c = course(r.p("subjectcourserelid"));
                JsonArray g = new JsonArray();
                for (JsonElement x : arr(r.body, "userworkgallerypagelist")) g.add(o("cover", "", "name", "", "type", s(x.getAsJsonObject(), "type"), "url", s(x.getAsJsonObject(), "url")));
                works.put(id(u) + "|" + id(c), o("user", id(u), "course", id(c), "content", r.b("content"), "gallery", g));
                return "";
            }
            case "subject/userworkinfo": {
                u = me(r);
                c = course(r.p("subjectcourserelid"));
                JsonObject w = works.get(id(u) + "|" + id(c)), rep = w == null ? null : w.getAsJsonObject("reply"), t = teacher(rep == null ? teacherOf(c) : s(rep, "teacher"));
                return o("userworkpage", o("content", s(w, "content"), "id", "w-" + id(u) + "-" + id(c), "subjectcourserelid", id(c), "userheadimgurl", s(u, "imgurl"),
                                "userid", id(u), "username", s(u, "username"), "userworkgallerypagelist", w == null ? new JsonArray() : arr(w, "gallery"),
                                "userworkreplygallerypagelist", new JsonArray()),
                        "userworkreplypage", o("content", s(rep, "content"), "id", "wr-" + id(u) + "-" + id(c), "subjectcourserelid", id(c),
                                "userheadimgurl", s(t, "headimgurl"), "userid", id(t), "username", s(t, "username"), "userworkgallerypagelist", new JsonArray(),
                                "userworkreplygallerypagelist", rep == null ? new JsonArray() : arr(rep, "gallery")));
            }
            case "subject/usertodayallcourselist":
                u = me(r);
                return G.toJsonTree(courseList(liveOn(u, LocalDate.now()), u));
            case "subject/usertodayallcourselistbysubjectid": {
                u = me(r);
                List<JsonObject> day = liveOn(u, LocalDate.now());
                day.removeIf(x -> !s(x, "subjectid").equals(r.p("subjectid")));
                return page(courseList(day, u), r.page());
            }
            case "subject/usersubjectcourseworkcompleteinfo": {
                u = me(r);
                List<JsonObject> cs = coursesOf(id(subj(r.p("subjectid"))));
                JsonObject who = u;
                return o("subjectcount", cs.size(), "unlocksubjectcourserelcount", cs.stream().filter(x -> studied(who, x)).count(),
                        "workcompletecount", cs.stream().filter(x -> worked(who, x)).count());
            }
            case "subject/usercataloglistbysubjectid":
                u = me(r);
                return chapterPage(id(subj(r.p("subjectid"))), r.p("stageid"), u, r.page());
            case "subject/userunlockcourselist": {
                u = me(r);
                JsonObject who = u;
                List<JsonObject> cs = coursesOf(r.p("subjectid"));
                cs.removeIf(x -> !studied(who, x) || worked(who, x) != "1".equals(r.p("workcompletestatus")));
                return page(courseList(cs, u), r.page());
            }
            case "subject/usercoursestudystatus":
                u = me(r);
                c = course(r.p("subjectcourserelid"));
                if (!studied(u, c)) arr(u, "studied").add(id(c));
                return "";
            case "order/list":
                u = me(r);
                for (JsonObject x : orders.values()) if (s(x, "userid").equals(id(u)) && !"cancel".equals(s(x, "status"))) l.add(0, x);
                return page(l, r.page());
            case "order/info":
                return myOrder(r, r.p("id"));
            case "order/payorderInfo": {
                ord = initOrder(r);
                String nonce = UUID.randomUUID().toString().replace("-", ""), ts = "" + System.currentTimeMillis() / 1000;
                if ("wxpay".equals(r.p("type"))) return addAll(tpl("wxpay"), "prepayid", "wx" + id(ord) + ts, "noncestr", nonce, "timestamp", ts, "sign", BackendFiles.sign(id(ord), nonce, ts));
                if ("alipay".equals(r.p("type"))) return "app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8&timestamp=" + ts
                        + "&biz_content={\"out_trade_no\":\"" + s(ord, "outtradeno") + "\",\"total_amount\":\"" + s(ord, "amount") + "\"}&sign=" + BackendFiles.sign(id(ord), nonce);
                throw err("不支持的支付方式");
            }
            case "order/cancel":
                addAll(initOrder(r), "status", "cancel", "statusname", "已取消");
                return "";
            case "order/reladdress":
                myOrder(r, r.p("orderid")).add("address", addAll(r.body.deepCopy(), "id", r.p("addressid")));
                return "";
            case "order/addOrderSubject": {
                u = me(r);
                List<String> ids = new ArrayList<>(List.of(id(subj(r.b("curid")))));
                if (owns(u, ids.get(0))) throw err("您已购买该课程");
                for (JsonElement x : arr(r.body, "unionenrolllist")) if (!owns(u, id(x)) && !ids.contains(id(x))) ids.add(id(subj(id(x))));
                return order(u, ids, ids.size() > 1, System.currentTimeMillis(), null);
            }
            case "order/relatefreesubjectorder":
                u = me(r);
                s = subj(r.p("subjectid"));
                if (!free(s)) throw err("该课程需要购买");
                if (owns(u, id(s))) throw err("您已报名该课程");
                paid(ord = order(u, List.of(id(s)), false, System.currentTimeMillis(), null));
                return ord;
            case "live/userenter": {
                u = me(r);
                JsonObject room = c = liveCourse(r.p("id"));
                watch(r, c);
                rooms.computeIfAbsent(id(c), k -> new HashSet<>()).add(id(u));
                String ls = s(c, "livestatus");
                JsonObject t = teacher(teacherOf(c));
                boolean prog = "prog".equals(ls);
                after.add(deliver(c, userCount(c)));
                if (prog && c.has("live")) {
                    List<JsonObject> push = new ArrayList<>();
                    arr(c, "live").forEach(x -> push.add(liveEvent(room, x.getAsJsonArray())));
                    Runnable later = deliver(c, push.toArray(new JsonObject[0]));
                    after.add(() -> timer.schedule(later, 1500, TimeUnit.MILLISECONDS));
                }
                return addAll(tpl("room"), "livename", s(c, "name"), "username", s(t, "username"), "userid", id(t), "url", "{base}/files/cover-" + id(c) + ".png",
                        "livertmp", prog ? "{base}/files/live-" + id(c) + ".flv" : "", "livecountdown", Math.max(0, num(c, "begindatetime") - System.currentTimeMillis()),
                        "sublivestatus", ls, "livestatus", ls, "pricetype", free(subjects.get(s(c, "subjectid"))) ? "0" : "1",
                        "usercount", userCount(c).getAsJsonObject("data").get("usercount").getAsInt(), "courserelid", id(c),
                        "pushbuymsg", prog || "playback".equals(ls) ? 1 : 0, "imgroupid", c.has("imgroupid") ? s(c, "imgroupid") : "grp-" + id(c),
                        "channel", "ch-" + id(c), "announce", prog ? event("announceopen", teacherIm(c), o("courserelid", id(c), "content", "本节课讲义已上传，课后请按时完成作业")) : null);
            }
            case "live/userleave":
                u = me(r);
                c = liveCourse(r.p("id"));
                rooms.getOrDefault(id(c), new HashSet<>()).remove(id(u));
                after.add(deliver(c, userCount(c)));
                return "";
            case "live/sendmsg": {
                u = me(r);
                c = liveCourse(r.b("id"));
                JsonObject m = chat(c, imUser(u), r.b("type").isEmpty() ? "msg" : r.b("type"), r.b("content"));
                after.add(deliver(c, m));
                msgs.computeIfAbsent(id(c), k -> new JsonArray()).add(addAll(m.deepCopy(), "timelenstamp", Math.max(0, System.currentTimeMillis() - num(c, "begindatetime"))));
                return "";
            }
            case "live/recordeventlist": {
                c = liveCourse(r.p("id"));
                long from = r.p("timelenstamp").matches("\\d+") ? Long.parseLong(r.p("timelenstamp")) : 0;
                JsonArray a = new JsonArray();
                for (JsonObject m : records(c)) if ((from == 0 || num(m, "timelenstamp") > from) && a.size() < 50) a.add(m);
                return o("pausestatus", 0, "records", a, "events", new JsonArray());
            }
            case "live/recommendbuymsg":
                u = me(r);
                c = liveCourse(r.p("id"));
                after.add(deliver(c, event("recommendbuymsg", imUser(u), o("userid", id(u), "fromcourserelid", id(c)))));
                return "";
            case "live/recommendcourselist":
                c = liveCourse(r.p("id"));
                for (JsonElement x : arr(c, "recommend")) l.add(o("id", x, "subjectid", x, "subject", subject(x.getAsString(), meOpt(r))));
                return page(l, r.page());
            case "gallery/mediaurl":
                return r.b("url");
            case "gallery/updategalleryvideohistory":
                u = me(r);
                history.add(o("userid", id(u), "url", r.b("url"), "timelen", r.b("timelen"), "createdatetime", System.currentTimeMillis()));
                return "";
            default:
                return null;
        }
    }

    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt("0" + x[i].replaceAll("\\D", "")) : 0, q = i < y.length ? Integer.parseInt("0" + y[i].replaceAll("\\D", "")) : 0;
            if (p != q) return p > q;
        }
        return false;
    }
}
