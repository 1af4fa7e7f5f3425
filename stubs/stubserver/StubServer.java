// Stand-in for the app's servers: HOST (signed /api/ routes and the older page/ and user/ routes),
// VOTE_HOST (/hjb/interface/) and YUQING_HOST (/yuqing/). A JDK HTTP server that
// routes on the path alone, keeps its state in memory and seeds it from stubs/stubserver/data.json.
// Api uses it when the system property pellevia.server holds its base URL (start() sets it).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private static final String RELOGIN = "登录已失效，请重新登录";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static String base;
    private static JSONObject d;
    private static Path uploads;
    private static int nextUid, nextCid, nextPhoto = 1;
    private static final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    private static final Map<String, long[]> tokens = new HashMap<>(); // token -> {uid, expiry ms}
    private static final Map<String, String> codes = new HashMap<>(); // phone|type -> SMS code
    private static final Map<Integer, Set<Integer>> favs = new HashMap<>();
    private static final Map<Integer, Map<Integer, JSONObject>> answers = new HashMap<>();
    private static final List<JSONObject> comments = new ArrayList<>();
    private static final Map<Integer, Set<Integer>> likes = new HashMap<>();
    private static final Map<String, Integer> voteCounts = new HashMap<>(); // voteid/itemid -> votes
    private static final Map<Integer, List<String[]>> myVotes = new HashMap<>();
    private static final Map<Integer, Map<Integer, Long>> cityFocus = new HashMap<>(); // uid -> city -> expiry ms
    private static final Map<Integer, Set<Integer>> companyFocus = new HashMap<>();
    private static final List<JSONObject> feedback = new ArrayList<>();
    private static final List<JSONObject> photos = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        System.out.println("stubserver: " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
        Thread.currentThread().join();
    }

    /** Starts the server once (port 0: a free port), sets pellevia.server and returns its base URL. */
    public static synchronized String start(int port) {
        if (base != null) {
            return base;
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            load();
            uploads = Files.createTempDirectory("stubserver-uploads");
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread inherits daemon status from the thread that starts it.
            Thread t = new Thread(server::start);
            t.setDaemon(true);
            t.start();
            t.join();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
            System.setProperty("pellevia.server", base);
            return base;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void load() throws Exception {
        InputStream in = StubServer.class.getResourceAsStream("/stubs/stubserver/data.json");
        byte[] raw = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/stubserver/data.json"));
        d = new JSONObject(new String(raw, StandardCharsets.UTF_8));
        for (JSONObject u : list("users")) {
            u.remove("vip");
            users.put(u.getInt("uid"), u);
            nextUid = Math.max(nextUid, u.getInt("uid") + 1);
        }
        for (JSONObject c : list("comments")) {
            JSONObject u = users.get(c.getInt("uid"));
            comments.add(c.put("username", u.optString("username")).put("avatar", u.optString("avatar")));
            nextCid = Math.max(nextCid, c.getInt("cid") + 1);
        }
        for (JSONObject v : list("votes")) {
            for (JSONObject it : objs(v.getJSONArray("items"))) {
                voteCounts.put(v.getString("voteid") + "/" + it.getString("itemid"), it.optInt("votes"));
            }
        }
    }

    // ---- transport ----

    private static class Req {
        String path, token = "", sign, body;
        JSONObject json = new JSONObject();
        Map<String, String> form = new HashMap<>();
        Map<String, Object[]> files = new LinkedHashMap<>(); // part name -> {filename, bytes}
    }

    private static void handle(HttpExchange x) {
        int status = 200;
        byte[] out;
        try {
            Req r = new Req();
            r.path = x.getRequestURI().getPath();
            r.token = x.getRequestHeaders().getFirst("token") == null ? "" : x.getRequestHeaders().getFirst("token");
            r.sign = x.getRequestHeaders().getFirst("sign");
            byte[] raw = x.getRequestBody().readAllBytes();
            r.body = new String(raw, StandardCharsets.UTF_8);
            String ct = x.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/")) {
                multipart(r, raw, ct);
            }
            String json = r.form.getOrDefault("param", r.body).trim();
            if (json.startsWith("{")) {
                r.json = new JSONObject(json);
            }
            Object res;
            synchronized (StubServer.class) {
                res = route(r);
            }
            if (res == null) {
                status = 404;
                res = old(404, "no such route: " + r.path);
            }
            out = res.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = ("{\"error\":500,\"info\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        try {
            x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            x.sendResponseHeaders(status, out.length);
            x.getResponseBody().write(out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        x.close();
    }

    private static void multipart(Req r, byte[] b, String ct) {
        byte[] bound = ("--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int i = indexOf(b, bound, 0);
        while (i >= 0) {
            int start = i + bound.length + 2;
            int headEnd = indexOf(b, crlf2, start);
            int next = headEnd < 0 ? -1 : indexOf(b, bound, headEnd + 4);
            if (next < 0) {
                return;
            }
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(b, headEnd + 4, next - 2);
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (filename == null) {
                r.form.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                r.files.put(name, new Object[]{filename, content});
            }
            i = next;
        }
    }

    private static int indexOf(byte[] b, byte[] p, int from) {
        outer:
        for (int i = from; i <= b.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) {
                if (b[i + j] != p[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String attr(String head, String name) {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static Object route(Req r) throws Exception {
        String p = r.path;
        if (p.startsWith("/api/")) {
            return api(r, p);
        }
        if (p.startsWith("/page/") || p.startsWith("/user/")) {
            return legacy(r, p.substring(1).split("/"));
        }
        if (p.startsWith("/hjb/interface/")) {
            return vote(r, p.substring(15).split("/"));
        }
        if (p.startsWith("/yuqing/api/")) {
            return yuqing(r, p.substring(12));
        }
        return null;
    }

    // ---- new style: signed, {code,msg,data} ----

    private static Object api(Req r, String p) throws Exception {
        JSONObject b = r.json;
        Object empty = emptyData(p);
        String sign = md5(p + r.body + d.getString("appSecret"));
        if (!sign.equalsIgnoreCase(r.sign)) {
            return env(100010, "签名错误", empty);
        }
        int uid = uid(r);
        boolean needLogin = p.startsWith("/api/userFavorite/") || p.equals("/api/user/reset")
                || p.equals("/api/survey/answer") || p.equals("/api/survey/mysurvey") || p.equals("/api/survey/myanswer");
        if (needLogin && uid < 0) {
            return env(100023, RELOGIN, empty);
        }
        int page = Math.max(1, b.optInt("page", 1)), limit = Math.max(1, b.optInt("limit", size()));
        switch (p) {
            case "/api/channel/list":
                return env(0, "ok", d.getJSONArray("columns"));
            case "/api/news/list": {
                int ch = b.optInt("channelId");
                JSONObject g = getNews(page(byDate(filter(list("articles"), a -> a.optInt("channelId") == ch)), page, limit), uid);
                for (JSONObject x : list("banners")) {
                    if (page == 1 && x.optInt("channelId") == ch) {
                        g.getJSONArray("indexPictures").put(x);
                    }
                }
                for (JSONObject x : list("topics")) {
                    if (page == 1 && x.optInt("channelId") == ch) {
                        g.getJSONArray("topics").put(x);
                    }
                }
                return env(0, "ok", g);
            }
            case "/api/news/listTopicNews": {
                JSONObject t = find(list("topics"), "topicId", b.optInt("topicId"));
                List<JSONObject> l = new ArrayList<>();
                for (int i = 0; t != null && i < t.getJSONArray("articles").length(); i++) {
                    l.add(find(list("articles"), "newsId", t.getJSONArray("articles").getInt(i)));
                }
                return env(t == null ? 1 : 0, t == null ? "专题不存在" : "ok", getNews(page(l, page, limit), uid));
            }
            case "/api/news/get": {
                JSONObject a = find(list("articles"), "newsId", b.optInt("id"));
                return a == null ? env(1, "文章不存在", empty) : env(0, "ok", article(a, uid, true));
            }
            case "/api/news/search": {
                String q = b.optString("keyword").trim().toLowerCase();
                List<JSONObject> l = byDate(filter(list("articles"), a -> !q.isEmpty() && a.optInt("channelId") != 0
                        && (a.optString("title") + " " + a.optString("summary")).toLowerCase().contains(q)));
                return env(0, "ok", getNews(page(l, page, limit), uid));
            }
            case "/api/user/login": {
                String openid = b.optString("openid");
                int type = b.optInt("type");
                if (openid.isEmpty()) {
                    return env(1, "缺少openid", empty);
                }
                JSONObject u = null;
                for (JSONObject x : users.values()) {
                    if (openid.equals(x.optString("openid")) && type == x.optInt("type")) {
                        u = x;
                    }
                }
                if (u == null) {
                    u = newUser().put("openid", openid).put("type", type);
                    u.put("username", (type == 2 ? "QQ用户" : "微信用户") + u.getInt("uid"));
                }
                if (!b.optString("nickname").isEmpty()) {
                    u.put("username", b.optString("nickname"));
                }
                if (!b.optString("avator").isEmpty()) {
                    u.put("avatar", b.optString("avator"));
                }
                return env(0, "ok", login(u));
            }
            case "/api/user/reset":
                users.remove(uid);
                tokens.values().removeIf(t -> t[0] == uid);
                favs.remove(uid);
                answers.remove(uid);
                myVotes.remove(uid);
                cityFocus.remove(uid);
                companyFocus.remove(uid);
                photos.removeIf(x -> x.optInt("uid") == uid);
                return env(0, "账号已注销", empty);
            case "/api/userFavorite/create":
            case "/api/userFavorite/delete": {
                int id = b.optInt("newsId");
                if (find(list("articles"), "newsId", id) == null) {
                    return env(1, "文章不存在", empty);
                }
                toggle(favs.computeIfAbsent(uid, k -> new LinkedHashSet<>()), id, p.endsWith("create"));
                return env(0, "ok", empty);
            }
            case "/api/userFavorite/list": {
                List<JSONObject> l = new ArrayList<>();
                for (int id : favs.getOrDefault(uid, Collections.emptySet())) {
                    l.add(0, find(list("articles"), "newsId", id));
                }
                return env(0, "ok", getNews(page(l, page, limit), uid));
            }
            case "/api/survey/list": {
                JSONArray a = new JSONArray();
                for (JSONObject s : page(list("surveys"), page, limit)) {
                    a.put(survey(s));
                }
                return env(0, "ok", o("listData", a));
            }
            case "/api/survey/question": {
                JSONObject s = find(list("surveys"), "surveyId", b.optInt("surveyId"));
                return s == null ? env(1, "问卷不存在", empty) : env(0, "ok", questions(s));
            }
            case "/api/survey/answer": {
                int sid = b.optInt("surveyId");
                JSONObject s = find(list("surveys"), "surveyId", sid), ans = b.optJSONObject("answer");
                Map<Integer, JSONObject> mine = answers.computeIfAbsent(uid, k -> new LinkedHashMap<>());
                if (s == null) {
                    return env(1, "问卷不存在", empty);
                }
                if (mine.containsKey(sid)) {
                    return env(300011, "您已提交过该问卷", empty);
                }
                for (JSONObject q : objs(s.getJSONArray("questions"))) {
                    JSONArray c = ans == null ? null : ans.optJSONArray(String.valueOf(q.getInt("questionId")));
                    int n = c == null ? 0 : c.length();
                    if (n == 0 || n > 1 && q.optInt("questionType") != 2) {
                        return env(300012, "请完整作答", empty);
                    }
                    for (int i = 0; i < n; i++) {
                        if (find(objs(q.getJSONArray("options")), "optionId", c.optInt(i)) == null) {
                            return env(300012, "选项无效", empty);
                        }
                    }
                }
                mine.put(sid, ans);
                return env(0, "提交成功", empty);
            }
            case "/api/survey/mysurvey": {
                List<JSONObject> l = new ArrayList<>();
                for (int sid : answers.getOrDefault(uid, Collections.emptyMap()).keySet()) {
                    l.add(0, survey(find(list("surveys"), "surveyId", sid)));
                }
                return env(0, "ok", new JSONArray(page(l, page, limit)));
            }
            case "/api/survey/myanswer": {
                JSONObject s = find(list("surveys"), "surveyId", b.optInt("surveyId"));
                if (s == null) {
                    return env(1, "问卷不存在", empty);
                }
                JSONObject ans = answers.getOrDefault(uid, Collections.emptyMap()).get(b.optInt("surveyId"));
                JSONArray a = new JSONArray();
                for (Iterator<String> it = ans == null ? Collections.emptyIterator() : ans.keys(); it.hasNext(); ) {
                    String q = it.next();
                    for (int i = 0; i < ans.getJSONArray(q).length(); i++) {
                        a.put(o("questionId", Integer.parseInt(q), "optionId", ans.getJSONArray(q).getInt(i)));
                    }
                }
                return env(0, "ok", o("question", questions(s), "answer", a));
            }
        }
        return null;
    }

    /** A well-shaped empty data for each route, sent along with errors. */
    private static Object emptyData(String p) throws Exception {
        if (p.equals("/api/channel/list") || p.equals("/api/survey/question") || p.equals("/api/survey/mysurvey")) {
            return new JSONArray();
        }
        if (p.equals("/api/news/get")) {
            return o("newsId", 0, "title", "文章不存在", "content", "<p>该文章不存在或已下线</p>", "pictureList", new JSONArray(),
                    "type", 0, "originName", "", "author", "", "displayDate", 0, "favFlag", 0, "randomList", new JSONArray());
        }
        if (p.startsWith("/api/news/") || p.startsWith("/api/userFavorite/")) {
            return getNews(new ArrayList<>(), -1);
        }
        if (p.equals("/api/survey/list")) {
            return o("listData", new JSONArray());
        }
        return p.equals("/api/survey/myanswer") ? o("question", new JSONArray(), "answer", new JSONArray()) : new JSONObject();
    }

    private static JSONObject getNews(List<JSONObject> l, int uid) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject x : l) {
            a.put(article(x, uid, false));
        }
        return o("listData", a, "indexPictures", new JSONArray(), "topics", new JSONArray());
    }

    private static JSONObject article(JSONObject a, int uid, boolean full) throws Exception {
        JSONObject j = new JSONObject(a.toString());
        int id = a.getInt("newsId");
        boolean fav = favs.getOrDefault(uid, Collections.emptySet()).contains(id);
        int favNum = a.optInt("favNum");
        for (Set<Integer> s : favs.values()) {
            favNum += s.contains(id) ? 1 : 0;
        }
        JSONArray random = new JSONArray();
        for (JSONObject x : list("articles")) {
            if (full && random.length() < 3 && x.getInt("newsId") != id && x.optInt("channelId") == a.optInt("channelId")) {
                random.put(article(x, uid, false));
            }
        }
        j.remove("legacy");
        j.put("type", 0).put("favFlag", fav ? 1 : 0).put("favId", fav ? id : 0).put("favNum", favNum).put("randomList", random);
        return full ? j : j.put("content", "");
    }

    private static JSONObject survey(JSONObject s) throws Exception {
        return o("title", s.getString("title"), "questionsNum", s.getJSONArray("questions").length(),
                "createTime", s.getInt("createTime"), "surveyId", s.getInt("surveyId"));
    }

    private static JSONArray questions(JSONObject s) throws Exception {
        JSONArray out = new JSONArray();
        int sid = s.getInt("surveyId"), sort = 0;
        for (JSONObject q : objs(s.getJSONArray("questions"))) {
            JSONObject j = new JSONObject(q.toString());
            j.put("type", q.getInt("questionType")).put("sort", ++sort).put("surveyId", sid);
            JSONArray opts = j.getJSONArray("options");
            for (int i = 0; i < opts.length(); i++) {
                opts.getJSONObject(i).put("questionId", q.getInt("questionId")).put("sort", i + 1).put("surveyId", sid);
            }
            out.put(j);
        }
        return out;
    }

    // ---- older HOST routes: {error,info} ----

    private static Object legacy(Req r, String[] s) throws Exception {
        JSONObject b = r.json;
        int uid = uid(r);
        String route = s[0] + "/" + (s.length > 1 ? s[1] : "");
        switch (route) {
            case "page/index":
            case "page/index2":
                return channel(s.length > 2 ? s[2] : "", num(s, 3));
            case "page/comments":
            case "page/topiccomments": {
                String key = s[1].equals("comments") ? "newsid" : "tid", id = s.length > 2 ? s[2] : "";
                List<JSONObject> l = filter(comments, c -> !c.has("toid") && id.equals(c.optString(key)));
                Collections.reverse(l);
                return commentList(l, num(s, 3));
            }
            case "page/replies": {
                int cid = toInt(s.length > 2 ? s[2] : "", -1);
                return commentList(filter(comments, c -> c.optInt("toid", -1) == cid), num(s, 3));
            }
            case "page/getmenu": {
                JSONObject m = d.getJSONObject("menus").optJSONObject(s.length > 2 ? s[2] : "");
                return m == null ? old(1, o("content", new JSONArray())) : old(200, o("content", m.getJSONArray("content")));
            }
            case "page/aboutus":
            case "page/registerlicense":
            case "page/copyright":
            case "page/servicelicense":
                return old(200, d.getJSONObject("pages").getString(s[1]));
            case "page/feedback": {
                String text = b.optString("feed").trim();
                if (text.isEmpty()) {
                    return old(1, "请输入反馈内容");
                }
                feedback.add(o("uid", uid, "feed", text, "dateline", now()));
                return old(200, "感谢您的反馈");
            }
            case "page/yqnewslist": {
                JSONArray a = new JSONArray();
                for (JSONObject m : filter(list("monthReports"), m -> m.getInt("cityId") == b.optInt("cityid"))) {
                    a.put(o("docdate", m.getString("docdate"), "newsid", m.getInt("newsid")));
                }
                return old(200, a);
            }
            case "user/getcode": {
                String phone = b.optString("phone"), type = b.optString("type");
                if (!phone.matches("\\d{11}")) {
                    return old(1, "手机号格式不正确");
                }
                if (!type.equals("register") && !type.equals("forgetpass")) {
                    return old(1, "验证码类型错误");
                }
                if (type.equals("register") == (byPhone(phone) != null)) {
                    return old(1, type.equals("register") ? "该手机号已注册" : "该手机号未注册");
                }
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                codes.put(phone + "|" + type, code);
                // The SMS gateway's stand-in: the code goes to the console only.
                System.out.println("[stubserver SMS] to " + phone + " (" + type + "): verification code " + code);
                return old(200, "验证码已发送");
            }
            case "user/register":
            case "user/forgetpass": {
                boolean reg = s[1].equals("register");
                String phone = b.optString("phone"), name = b.optString("username").trim(), pw = b.optString("password");
                JSONObject u = byPhone(phone);
                if (!phone.matches("\\d{11}")) {
                    return old(1, "手机号格式不正确");
                }
                if (reg && name.isEmpty()) {
                    return old(1, "请输入用户名");
                }
                if (pw.length() < 6 || pw.length() > 20) {
                    return old(1, "密码长度应为6-20位");
                }
                if (reg == (u != null)) {
                    return old(1, reg ? "该手机号已注册" : "该手机号未注册");
                }
                for (JSONObject x : users.values()) {
                    if (reg && name.equals(x.optString("username"))) {
                        return old(1, "用户名已被使用");
                    }
                }
                String key = phone + "|" + (reg ? "register" : "forgetpass");
                if (b.optString("verifycode").isEmpty() || !b.optString("verifycode").equals(codes.get(key))) {
                    return old(1, "验证码错误");
                }
                codes.remove(key);
                if (!reg) {
                    u.put("password", pw);
                    tokens.values().removeIf(t -> t[0] == u.optInt("uid"));
                    return old(200, "修改成功");
                }
                return old(200, loginInfo(newUser().put("username", name).put("phone", phone).put("password", pw)));
            }
            case "user/getvipinfo": {
                // The token header carries the user's uid.
                JSONObject u = users.get(toInt(r.token, -1));
                if (u == null) {
                    return old(2, o("uid", 0, "vipstatus", 0, "vipinfo", RELOGIN));
                }
                boolean vip = u.optBoolean("vip");
                return old(200, o("uid", u.getInt("uid"), "vipstatus", vip ? 1 : 0, "vipinfo", vip ? "您已开通会员" : d.getString("vipinfo")));
            }
            case "user/login": {
                String name = b.optString("username"), pw = b.optString("password");
                for (JSONObject u : users.values()) {
                    if ((name.equals(u.optString("username")) || name.equals(u.optString("phone"))) && !pw.isEmpty() && pw.equals(u.optString("password"))) {
                        return old(200, loginInfo(u));
                    }
                }
                return old(1, "用户名或密码错误");
            }
        }
        // The remaining user/ routes need a login.
        if (uid < 0) {
            return route.startsWith("user/") ? old(2, RELOGIN) : null;
        }
        JSONObject me = users.get(uid);
        switch (route) {
            case "user/logout":
                tokens.remove(r.token);
                return old(200, "已退出登录");
            case "user/sendcomment": {
                String text = b.optString("comment").trim();
                JSONObject c = new JSONObject();
                if (text.isEmpty()) {
                    return old(1, "评论内容不能为空");
                }
                if (b.has("toid")) {
                    JSONObject parent = find(comments, "cid", b.optInt("toid", -1));
                    // A reply names the article or topic of the comment it answers.
                    String key = b.optString("tid").isEmpty() ? "newsid" : "tid";
                    if (parent == null || b.optString(key).isEmpty() || !b.optString(key).equals(parent.optString(key))) {
                        return old(1, "评论不存在");
                    }
                    c.put("toid", parent.getInt("cid")).put("newsid", parent.opt("newsid")).put("tid", parent.opt("tid"));
                } else if (!b.optString("tid").isEmpty()) {
                    if (find(list("topics"), "topicId", b.optString("tid")) == null) {
                        return old(1, "专题不存在");
                    }
                    c.put("tid", b.optString("tid"));
                } else {
                    if (find(list("articles"), "newsId", b.optInt("newsid", -1)) == null) {
                        return old(1, "新闻不存在");
                    }
                    c.put("newsid", String.valueOf(b.optInt("newsid")));
                }
                comments.add(c.put("cid", nextCid++).put("uid", uid).put("comment", text).put("dateline", now())
                        .put("username", me.optString("username")).put("avatar", me.optString("avatar")));
                return old(200, "评论成功");
            }
            case "user/dolike": {
                JSONObject c = find(comments, "cid", b.optInt("cid", -1));
                if (c == null) {
                    return old(1, "评论不存在");
                }
                if (!likes.computeIfAbsent(c.getInt("cid"), k -> new HashSet<>()).add(uid)) {
                    return old(1, "您已经赞过了");
                }
                return old(200, "点赞成功");
            }
            case "user/myreplies":
            case "user/mycomments":
            case "user/myphoto":
            case "user/myvote": {
                List<JSONObject> rows = new ArrayList<>();
                if (s[1].equals("myreplies") || s[1].equals("mycomments")) {
                    for (JSONObject c : comments) {
                        JSONObject parent = find(comments, "cid", c.optInt("toid", -1));
                        if (s[1].equals("mycomments") ? c.getInt("uid") == uid : parent != null && parent.getInt("uid") == uid && c.getInt("uid") != uid) {
                            rows.add(messageRow(c));
                        }
                    }
                } else if (s[1].equals("myphoto")) {
                    for (JSONObject x : filter(photos, x -> x.getInt("uid") == uid)) {
                        rows.add(o("cid", String.valueOf(x.getInt("id")), "newsid", "", "title", x.getString("title"), "comment", x.getString("content"),
                                "dateline", x.getString("dateline"), "pic", x.getJSONArray("pics"), "isshown", 1, "description", x.getString("content"),
                                "column", x.getString("cid"), "position", x.getString("position"), "s12369", x.getString("s12369"),
                                "desc1", x.getString("desc1"), "desc2", x.getString("desc2"), "desc3", x.getString("desc3"), "desc4", x.getString("desc4")));
                    }
                } else {
                    // every poll, open (isvalid 1) or closed, for the user to vote in
                    for (JSONObject v : list("votes")) {
                        String vid = v.getString("voteid");
                        rows.add(o("cid", "", "voteid", vid, "votename", v.getString("votename"), "bgimage", v.optString("bgimage"),
                                "description", v.optString("description"), "pubtime", v.optString("pubtime"), "isvalid", v.optInt("isvalid"), "comments", ""));
                    }
                }
                Collections.reverse(rows);
                JSONObject info = o("total", rows.size(), "content", new JSONArray(page(rows, num(s, 2), size())));
                if (!s[1].equals("myreplies") && !s[1].equals("myvote")) {
                    info.put("user", o("uid", String.valueOf(uid), "username", me.optString("username"), "avatar", me.optString("avatar")));
                }
                return old(200, info);
            }
            case "user/publishphoto": {
                Map<String, String> f = r.form;
                boolean column = false;
                for (String k : keys(d.getJSONObject("menus"))) {
                    column |= find(objs(d.getJSONObject("menus").getJSONObject(k).getJSONArray("content")), "cid", f.getOrDefault("cid", "")) != null;
                }
                if (f.getOrDefault("title", "").trim().isEmpty()) {
                    return old(1, "请输入标题");
                }
                if (!column) {
                    return old(1, "请选择栏目");
                }
                if (r.files.isEmpty()) {
                    return old(1, "请至少选择一张图片");
                }
                int id = nextPhoto++;
                JSONArray urls = new JSONArray();
                for (Map.Entry<String, Object[]> e : r.files.entrySet()) {
                    String name = id + "_" + e.getKey() + "_" + ((String) e.getValue()[0]).replaceAll("[^A-Za-z0-9._-]", "_");
                    Files.write(uploads.resolve(name), (byte[]) e.getValue()[1]);
                    urls.put(uploads.resolve(name).toUri().toString());
                }
                JSONObject x = o("id", id, "uid", uid, "pics", urls, "dateline", now());
                for (String k : new String[]{"title", "content", "cid", "position", "s12369", "desc1", "desc2", "desc3", "desc4"}) {
                    x.put(k, f.getOrDefault(k, ""));
                }
                photos.add(x);
                return old(200, "上传成功，等待审核");
            }
        }
        return null;
    }

    private static JSONObject channel(String cat, int page) throws Exception {
        JSONObject info = null;
        for (String k : keys(d.getJSONObject("menus"))) {
            JSONObject m = find(objs(d.getJSONObject("menus").getJSONObject(k).getJSONArray("content")), "cid", cat);
            if (m != null) {
                info = o("cid", cat, "cname", m.getString("channelname"), "pid", k, "pname", d.getJSONObject("menus").getJSONObject(k).optString("pname"));
            }
        }
        JSONObject col = find(list("columns"), "channelId", cat);
        if (info == null && col != null) {
            info = o("cid", cat, "cname", col.getString("channelName"), "pid", "0", "pname", "");
        }
        if (info == null) {
            return old(1, o("content", new JSONArray()));
        }
        List<JSONObject> l = byDate(filter(list("articles"), a -> a.getJSONArray("legacy").toString().contains("\"" + cat + "\"")
                || cat.equals(String.valueOf(a.optInt("channelId")))));
        JSONArray news = new JSONArray(), slides = new JSONArray();
        for (JSONObject a : page(l, page, size())) {
            news.put(newsItem(a, info));
        }
        for (JSONObject a : l) {
            if (page == 1 && slides.length() < 3 && a.getJSONArray("pictureList").length() > 0) {
                slides.put(o("type", "news", "title", a.getString("title"), "pic", a.getJSONArray("pictureList").getString(0), "newsid", String.valueOf(a.getInt("newsId"))));
            }
        }
        return old(200, o("slideshow", o("content", slides), "newslist", o("content", news)));
    }

    private static JSONObject newsItem(JSONObject a, JSONObject info) throws Exception {
        int id = a.getInt("newsId");
        JSONArray pics = a.getJSONArray("pictureList");
        return o("url", a.optString("newsLink"), "type", "news", "tid", "", "title", a.getString("title"), "newsid", String.valueOf(id),
                "channelid", info.getString("cid"), "style", pics.length(), "fid", 0, "pic", pics,
                "comments", filter(comments, c -> String.valueOf(id).equals(c.optString("newsid"))).size(),
                "formattime", time(a), "isvideo", 0, "videoduration", "", "channelinfo", info);
    }

    private static JSONObject commentList(List<JSONObject> l, int page) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject c : page(l, page, size())) {
            a.put(comment(c, true));
        }
        return old(200, o("total", l.size(), "content", a));
    }

    private static JSONObject comment(JSONObject c, boolean withReplies) throws Exception {
        int cid = c.getInt("cid");
        List<JSONObject> replies = filter(comments, x -> x.optInt("toid", -1) == cid);
        JSONArray a = new JSONArray();
        for (int i = 0; withReplies && i < Math.min(3, replies.size()); i++) {
            a.put(comment(replies.get(i), false));
        }
        return o("cid", String.valueOf(cid), "uid", String.valueOf(c.getInt("uid")), "comment", c.getString("comment"), "likes", likeCount(c),
                "dateline", c.getString("dateline"), "username", c.optString("username"), "avatar", c.optString("avatar"),
                "replycount", replies.size(), "replies", a);
    }

    private static int likeCount(JSONObject c) throws Exception {
        return c.optInt("likes") + likes.getOrDefault(c.getInt("cid"), Collections.emptySet()).size();
    }

    /** One message-centre row (NewsComment) for a comment: the article's or topic's title and picture. */
    private static JSONObject messageRow(JSONObject c) throws Exception {
        JSONObject t = c.has("tid") ? find(list("topics"), "topicId", c.getString("tid")) : null;
        JSONObject a = c.has("tid") ? null : find(list("articles"), "newsId", c.optInt("newsid", -1));
        JSONArray pics = t != null ? new JSONArray().put(t.getString("topicPicture")) : a != null ? a.getJSONArray("pictureList") : new JSONArray();
        JSONObject row = o("cid", String.valueOf(c.getInt("cid")), "newsid", c.optString("newsid"), "comment", c.getString("comment"),
                "likes", likeCount(c), "dateline", c.getString("dateline"), "uid", String.valueOf(c.getInt("uid")), "username", c.optString("username"),
                "title", t != null ? t.getString("topicName") : a != null ? a.getString("title") : "内容已删除", "isshown", t != null || a != null ? 1 : 0,
                "description", "");
        return pics.length() > 0 ? row.put("pic", pics) : row.put("bgimage", "");
    }

    private static JSONObject loginInfo(JSONObject u) throws Exception {
        int uid = u.getInt("uid");
        return o("uid", uid, "username", u.optString("username"), "token", newToken(uid), "avatar", u.optString("avatar"),
                "info", "", "votetoken", "vt" + hex(), "isvip", u.optBoolean("vip") ? 1 : 0);
    }

    // ---- VOTE_HOST: {error,info} ----

    private static Object vote(Req r, String[] s) throws Exception {
        String route = s[0] + "/" + (s.length > 1 ? s[1] : "");
        JSONObject b = r.json;
        if (route.equals("user/dosubmitvote")) {
            int uid = uid(r);
            String vid = b.optString("voteid"), iid = b.optString("itemid");
            JSONObject v = find(list("votes"), "voteid", vid);
            if (uid < 0) {
                return old(2, RELOGIN);
            }
            if (v == null || find(objs(v.getJSONArray("items")), "itemid", iid) == null) {
                return old(1, "投票项不存在");
            }
            if (v.optInt("isvalid") != 1) {
                return old(1, "投票已结束");
            }
            List<String[]> mine = myVotes.computeIfAbsent(uid, k -> new ArrayList<>());
            int n = 0;
            for (String[] m : mine) {
                if (m[0].equals(vid) && m[1].equals(iid)) {
                    return old(1, "您已为该选项投过票");
                }
                n += m[0].equals(vid) ? 1 : 0;
            }
            if (n >= v.optInt("userlimit", 1)) {
                return old(1, "您的投票次数已用完");
            }
            mine.add(new String[]{vid, iid});
            voteCounts.merge(vid + "/" + iid, 1, Integer::sum);
            return old(200, "投票成功");
        }
        JSONObject v = find(list("votes"), "voteid", s.length > 2 ? s[2] : "");
        switch (route) {
            case "page/vote":
            case "page/voterank": {
                if (v == null) {
                    return old(1, o("items", new JSONArray()));
                }
                List<JSONObject> items = new ArrayList<>();
                int total = 0, order = 0;
                for (JSONObject it : objs(v.getJSONArray("items"))) {
                    int n = voteCounts.get(v.getString("voteid") + "/" + it.getString("itemid"));
                    total += n;
                    items.add(new JSONObject(it.toString()).put("voteid", v.getString("voteid")).put("votes", n).put("displayorder", ++order));
                }
                List<JSONObject> ranked = new ArrayList<>(items);
                ranked.sort(Comparator.comparingInt(x -> -x.optInt("votes")));
                for (int i = 0; i < ranked.size(); i++) {
                    int n = ranked.get(i).getInt("votes");
                    ranked.get(i).put("rank", i + 1).put("percentage", (total == 0 ? 0 : Math.round(n * 100.0 / total)) + "%");
                }
                JSONObject info = new JSONObject(v.toString()).put("voted", 0);
                return old(200, info.put("items", new JSONArray(route.equals("page/vote") ? items : page(ranked, num(s, 3), size()))));
            }
            case "page/voteintroduce":
                return v == null ? old(1, o("pagetitle", "", "pageurl", ""))
                        : old(200, o("pagetitle", v.getString("pagetitle"), "pageurl", v.getString("pageurl")));
        }
        return null;
    }

    // ---- YUQING_HOST: {state,responseCode,responseData} ----

    private static Object yuqing(Req r, String p) throws Exception {
        JSONObject b = r.json;
        int uid = uid(r);
        if (uid < 0 && users.containsKey(toInt(b.optString("userId"), -1))) {
            uid = toInt(b.optString("userId"), -1);
        }
        final int me = uid;
        int page = Math.max(1, b.optInt("page", 1)), size = Math.max(1, b.optInt("pageSize", size()));
        boolean vip = users.containsKey(me) && users.get(me).optBoolean("vip");
        switch (p) {
            case "document/client/list":
                return yq(200, documents(list("documents"), page, size, "documentList"));
            case "document/client/company":
                if (!vip) {
                    return notVip(me, false);
                }
                return yq(200, documents(filter(list("documents"), x -> x.optInt("companyId") == b.optInt("id")), page, size, "documentList"));
            case "document/client/cluster/city": {
                if (find(list("cities"), "cityId", b.optInt("id")) == null) {
                    return yq(404, "城市不存在");
                }
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject c : filter(list("clusters"), c -> c.getInt("cityId") == b.optInt("id"))) {
                    l.add(o("clusterId", c.getInt("clusterId"), "clusterName", c.getString("clusterName"), "publicDate", c.getString("publicDate"),
                            "clusterNum", filter(list("documents"), x -> x.optInt("clusterId") == c.getInt("clusterId")).size() - 1));
                }
                l.sort(Comparator.comparingInt(x -> -x.optInt("clusterNum")));
                for (int i = 0; i < l.size(); i++) {
                    l.get(i).put("ranking", i + 1);
                }
                return yq(200, o("rows", new JSONArray(page(l, page, size))));
            }
            case "document/client/cluster/detail":
                if (find(list("clusters"), "clusterId", b.optInt("id")) == null) {
                    return yq(404, "聚类不存在");
                }
                return yq(200, documents(filter(list("documents"), x -> x.optInt("clusterId") == b.optInt("id")), 1, 1000, "rows"));
            case "document/detail": {
                JSONObject x = find(list("documents"), "documentId", b.optString("id"));
                return x == null ? yq(404, "文档不存在") : yq(200, x);
            }
            case "user/city/focuslist": {
                if (me < 0) {
                    return fail("请先登录");
                }
                JSONArray a = new JSONArray();
                for (JSONObject c : list("cities")) {
                    a.put(o("cityId", c.getInt("cityId"), "cityName", c.getString("cityName"), "focusStatus", cityStatus(me, c.getInt("cityId"))));
                }
                return yq(200, a);
            }
            case "user/city/focusstatus": {
                JSONObject c = find(list("cities"), "cityId", b.optInt("columnId"));
                if (me < 0) {
                    return fail("请先登录");
                }
                if (c == null) {
                    return fail("该城市暂未开通专报");
                }
                Map<Integer, Long> f = cityFocus.computeIfAbsent(me, k -> new LinkedHashMap<>());
                int id = c.getInt("cityId"), st = cityStatus(me, id), days = d.getInt("cityFocusDays"), remain = 0, active = 0;
                String tips;
                for (int x : f.keySet()) {
                    active += cityStatus(me, x) == 1 ? 1 : 0;
                }
                if (st == 1) {
                    remain = (int) Math.ceil((f.get(id) - millis()) / 86400000.0);
                    tips = "已关注，剩余" + remain + "天";
                } else if (st == 2) {
                    tips = "该城市关注已过期";
                } else if (active >= d.getInt("cityFocusLimit")) {
                    st = -1;
                    tips = "最多可关注" + d.getInt("cityFocusLimit") + "个城市";
                } else {
                    f.put(id, millis() + days * 86400000L);
                    remain = days;
                    tips = "关注后可查看该城市专报，有效期" + days + "天";
                }
                return yq(200, o("cityId", id, "cityName", c.getString("cityName"), "focusStatus", st, "tips", tips, "remainDays", remain));
            }
            case "user/company/focuslist": {
                if (!vip) {
                    return notVip(me, false);
                }
                JSONArray a = new JSONArray();
                for (JSONObject c : list("companies")) {
                    a.put(new JSONObject(c.toString()).put("isFocus", companyFocus.getOrDefault(me, Collections.emptySet()).contains(c.getInt("companyId")) ? 1 : 0));
                }
                return yq(200, a);
            }
            case "user/company/focus":
            case "user/company/unfocus": {
                if (!vip) {
                    return notVip(me, true);
                }
                JSONObject c = find(list("companies"), "companyId", b.optInt("companyId"));
                if (c == null) {
                    return fail("企业不存在");
                }
                toggle(companyFocus.computeIfAbsent(me, k -> new LinkedHashSet<>()), c.getInt("companyId"), p.endsWith("/focus"));
                return yq(200, p.endsWith("/focus") ? "关注成功" : "已取消关注");
            }
        }
        return null;
    }

    private static JSONObject documents(List<JSONObject> l, int page, int size, String key) throws Exception {
        l.sort(Comparator.comparing((JSONObject x) -> x.optString("irUrltime")).reversed());
        JSONObject sources = new JSONObject();
        for (JSONObject x : l) {
            sources.put(x.getString("irSitename"), sources.optInt(x.getString("irSitename")) + 1);
        }
        return o(key, new JSONArray(page(l, page, size)), "sourceList", sources);
    }

    private static int cityStatus(int uid, int city) {
        Long expiry = cityFocus.getOrDefault(uid, Collections.emptyMap()).get(city);
        return expiry == null ? 0 : expiry > millis() ? 1 : 2;
    }

    // ---- helpers ----

    private static JSONObject env(int code, String msg, Object data) throws Exception {
        return o("code", code, "msg", msg, "data", data);
    }

    private static JSONObject old(int error, Object info) {
        try {
            return o("error", error, "info", info);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static JSONObject yq(int code, Object data) throws Exception {
        return o("state", code == 200 ? "success" : "fail", "responseCode", code, "responseData", data);
    }

    /** The refusal of a company route to a user who is not a VIP: a failure the screen shows, or a 401/403. */
    private static JSONObject notVip(int uid, boolean shown) throws Exception {
        String msg = uid < 0 ? "请先登录" : "请先开通会员";
        return shown ? fail(msg) : yq(uid < 0 ? 401 : 403, msg);
    }

    private static <T> void toggle(Set<T> set, T item, boolean add) {
        if (add) {
            set.add(item);
        } else {
            set.remove(item);
        }
    }

    /** A failure the city screens can show: they read the message only with responseCode 200. */
    private static JSONObject fail(String msg) throws Exception {
        return o("state", "fail", "responseCode", 200, "responseData", msg);
    }

    private static JSONObject o(Object... kv) throws Exception {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            j.put((String) kv[i], kv[i + 1]);
        }
        return j;
    }

    private static List<JSONObject> objs(JSONArray a) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            l.add(a.getJSONObject(i));
        }
        return l;
    }

    private static List<JSONObject> list(String key) throws Exception {
        return objs(d.getJSONArray(key));
    }

    private static List<String> keys(JSONObject o) {
        List<String> l = new ArrayList<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            l.add(it.next());
        }
        return l;
    }

    private interface Test {
        boolean test(JSONObject o) throws Exception;
    }

    private static List<JSONObject> filter(List<JSONObject> l, Test t) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject x : l) {
            if (t.test(x)) {
                out.add(x);
            }
        }
        return out;
    }

    private static JSONObject find(List<JSONObject> l, String field, Object value) {
        for (JSONObject x : l) {
            if (x.has(field) && String.valueOf(x.opt(field)).equals(String.valueOf(value))) {
                return x;
            }
        }
        return null;
    }

    private static List<JSONObject> byDate(List<JSONObject> l) {
        l.sort(Comparator.comparingLong(x -> -x.optLong("displayDate")));
        return l;
    }

    private static <T> List<T> page(List<T> l, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
    }

    private static int num(String[] s, int i) {
        return s.length > i ? toInt(s[i], 1) : 1;
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static int size() {
        return d.optInt("pageSize", 10);
    }

    private static JSONObject byPhone(String phone) {
        for (JSONObject u : users.values()) {
            if (phone.equals(u.optString("phone"))) {
                return u;
            }
        }
        return null;
    }

    private static JSONObject newUser() throws Exception {
        JSONObject u = o("uid", nextUid, "avatar", d.getString("defaultAvatar"));
        users.put(nextUid++, u);
        return u;
    }

    /** The user of the request's token, on every host; -1 when unknown or expired. */
    private static int uid(Req r) {
        long[] t = tokens.get(r.token);
        return t == null || t[1] < millis() || !users.containsKey((int) t[0]) ? -1 : (int) t[0];
    }

    private static String newToken(int uid) throws Exception {
        String t = "tk" + hex();
        tokens.put(t, new long[]{uid, millis() + d.getInt("tokenDays") * 86400000L});
        return t;
    }

    private static JSONObject login(JSONObject u) throws Exception {
        String t = newToken(u.getInt("uid"));
        return o("token", t, "refreshToken", "rt" + hex(), "expiredTime", tokens.get(t)[1] / 1000,
                "refreshTokenExpiredTime", millis() / 1000 + 30 * 86400L);
    }

    /** Wall-clock time; Instant is not redirected to Robolectric's fake clock when tests run the server in-process. */
    private static long millis() {
        return Instant.now().toEpochMilli();
    }

    private static String hex() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String md5(String s) throws Exception {
        byte[] h = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, h));
    }

    private static String fmt(String pattern, long ms) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return f.format(new Date(ms));
    }

    private static String time(JSONObject a) {
        return fmt("yyyy-MM-dd HH:mm", a.optLong("displayDate") * 1000);
    }

    private static String now() {
        return fmt("yyyy-MM-dd HH:mm", millis());
    }
}
