/*
 * Stand-in for the app's backend: a small HTTP JSON server (JDK com.sun.net.httpserver, Gson)
 * that does the work the app's endpoints ask for, on in-memory state seeded from seed.json.
 * Every JSON endpoint is a POST with a JSON body. Errors are {"error_code": n, "error": "..."}:
 * with HTTP 200 for the endpoints the app reads through HttpUtil, and with HTTP status n for the
 * ones it reads through Network (those only see failures as a status of 300 or more).
 * Verification codes are "sent" by printing them (the SMS stand-in); payment is a page that
 * takes no money. No endpoint marks an order paid or shipped: only tests do, through store.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Serves the app's JSON endpoints and a few GET pages on loopback, each exchange on a daemon
 * thread of a cached pool. A POST is matched by path to a Route, its body is parsed as a JSON
 * object (an empty body counts as {}), and the caller is found from the Auth-Token header, which
 * must also match Auth-Uid when that is sent. The handler then runs holding the store's lock, so
 * requests change the state one at a time; login routes answer 401 when there is no caller. GET
 * and HEAD serve kept images, Png.solid pictures for most other image names, and the payment,
 * puzzle and resource pages.
 */
public class BackendServer {

    /** All state; tests change it directly under synchronized (store). */
    public final Store store;

    private final HttpServer http;
    private final ExecutorService pool;
    private final String url;
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final SecureRandom random = new SecureRandom();

    /** Starts the server on 127.0.0.1:port (0 = any free port), seeded from seed.json. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        BackendServer server = start(port);
        System.out.println("Backend stand-in listening at " + server.url());
        System.out.println("Seeded login: 13800000000 / 123456 (designers 13900000001..5, same password)");
    }

    private BackendServer(int port) throws IOException {
        store = Store.load();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        registerRoutes();
        http.createContext("/", exchange -> {
            try {
                serve(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain; charset=utf-8", "server error".getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        http.start();
    }

    /** "http://127.0.0.1:PORT/" */
    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Puts the state back to the seed (for tests that share one server). */
    public void reset() {
        store.reset();
    }

    /** The last verification code "sent" to this mobile, or null. */
    public String lastCode(String mobile) {
        synchronized (store) {
            return store.codes.get(mobile);
        }
    }

    // ------------------------------------------------------------------ plumbing

    interface Handler {
        JsonElement handle(Req req) throws Fail;
    }

    static class Req {
        JsonObject body;
        byte[] raw;
        String contentType;
        /** The logged-in user, or null. */
        Store.User user;
    }

    /** An error answer {"error_code": code, "error": message}. */
    static class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class Route {
        final Handler handler;
        final boolean login;
        /** Errors as HTTP status (endpoints the app calls through Network). */
        final boolean statusErrors;
        /** Body is not JSON (upload). */
        final boolean raw;

        Route(Handler handler, boolean login, boolean statusErrors, boolean raw) {
            this.handler = handler;
            this.login = login;
            this.statusErrors = statusErrors;
            this.raw = raw;
        }
    }

    /** Endpoint read through HttpUtil: errors come with HTTP 200. */
    private void json(String path, boolean login, Handler h) {
        routes.put(path, new Route(h, login, false, false));
    }

    /** Endpoint read through Network: errors come with HTTP status >= 400. */
    private void net(String path, boolean login, Handler h) {
        routes.put(path, new Route(h, login, true, false));
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/")) path = path.substring(1);
        String method = ex.getRequestMethod();
        if (method.equals("GET") || method.equals("HEAD")) {
            servePage(ex, path);
            return;
        }
        Route route = routes.get(path);
        if (route == null || !method.equals("POST")) {
            sendJson(ex, 404, error(404, "接口不存在"));
            return;
        }
        Req req = new Req();
        req.raw = readAll(ex.getRequestBody());
        req.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        try {
            if (!route.raw) req.body = parseBody(req.raw);
            JsonElement answer;
            synchronized (store) {
                req.user = authUser(ex.getRequestHeaders().getFirst("Auth-Uid"),
                        ex.getRequestHeaders().getFirst("Auth-Token"));
                if (route.login && req.user == null) throw new Fail(401, "请先登录");
                answer = route.handler.handle(req);
            }
            sendJson(ex, 200, answer);
        } catch (Fail f) {
            sendJson(ex, route.statusErrors ? f.code : 200, error(f.code, f.getMessage()));
        }
    }

    private static JsonObject parseBody(byte[] raw) throws Fail {
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // answered below
        }
        throw new Fail(400, "请求格式错误");
    }

    private Store.User authUser(String uid, String token) {
        if (token == null) return null;
        Integer owner = store.tokens.get(token);
        if (owner == null) return null;
        if (uid != null && !uid.equals(String.valueOf(owner))) return null;
        return store.users.get(owner);
    }

    private static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error_code", code);
        o.addProperty("error", message);
        return o;
    }

    private static void sendJson(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : bytes.length);
        if (!head) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ request values

    /** The value as text, or null when absent or null. */
    private static String str(JsonObject body, String key) {
        JsonElement e = body.get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Non-empty (trimmed) text or a 400 error with the message. */
    private static String need(JsonObject body, String key, String message) throws Fail {
        String s = str(body, key);
        if (s == null || s.trim().isEmpty()) throw new Fail(400, message);
        return s.trim();
    }

    private static String opt(JsonObject body, String key) {
        String s = str(body, key);
        return s == null ? "" : s.trim();
    }

    /** A whole number given as number or text ("12", 12, 12.0), or def when absent. */
    private static int num(JsonObject body, String key, int def) throws Fail {
        String s = str(body, key);
        if (s == null || s.trim().isEmpty()) return def;
        try {
            return new BigDecimal(s.trim()).intValueExact();
        } catch (RuntimeException e) {
            throw new Fail(400, "参数错误：" + key);
        }
    }

    private static int id(JsonObject body, String key, String message) throws Fail {
        int v = num(body, key, Integer.MIN_VALUE);
        if (v == Integer.MIN_VALUE) throw new Fail(400, message);
        return v;
    }

    /** Rows skip .. skip+max-1 ("skip" default 0, "max" default 20). */
    private static <T> List<T> page(List<T> rows, JsonObject body) throws Fail {
        int skip = Math.max(0, num(body, "skip", 0));
        int max = Math.max(0, num(body, "max", 20));
        if (skip >= rows.size()) return new ArrayList<T>();
        return rows.subList(skip, (int) Math.min((long) skip + max, rows.size()));
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    // ------------------------------------------------------------------ answer values

    /** A stored image path ("img/w1.png") as a URL on this server; full URLs stay as they are. */
    private String abs(String path) {
        if (path == null || path.isEmpty()) return "";
        if (path.startsWith("http://") || path.startsWith("https://")) return path;
        return url + path;
    }

    /** A URL on this server back to its stored path. */
    private String rel(String u) {
        if (u == null) return "";
        return u.startsWith(url) ? u.substring(url.length()) : u;
    }

    /** 299.00 -> 299, 99.50 -> 99.5 (JSON integers for whole amounts). */
    private static BigDecimal money(BigDecimal v) {
        if (v == null) return BigDecimal.ZERO;
        return new BigDecimal(v.stripTrailingZeros().toPlainString());
    }

    private Store.User userOrFail(int uid) throws Fail {
        Store.User u = store.users.get(uid);
        if (u == null) throw new Fail(404, "用户不存在");
        return u;
    }

    private Store.Item itemOrFail(JsonObject body, String key) throws Fail {
        Store.Item i = store.items.get(id(body, key, "缺少作品编号"));
        if (i == null) throw new Fail(404, "作品不存在");
        return i;
    }

    private String nickname(int uid) {
        Store.User u = store.users.get(uid);
        return u == null ? "" : u.nickname;
    }

    private String headImg(int uid) {
        Store.User u = store.users.get(uid);
        return u == null ? "" : abs(u.headImg);
    }

    /** The profile LOGIN and BindPhone answer: every value a string. */
    private JsonObject profile(Store.User u, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", String.valueOf(u.uid));
        o.addProperty("mobile", u.mobile == null ? "" : u.mobile);
        o.addProperty("type", u.type);
        o.addProperty("nickname", u.nickname);
        o.addProperty("headImg", abs(u.headImg));
        o.addProperty("bgImg", abs(u.bgImg));
        o.addProperty("intro", u.intro);
        o.addProperty("token", token);
        o.addProperty("cdate", u.cdate);
        return o;
    }

    private String newToken(Store.User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        store.tokens.put(token, u.uid);
        return token;
    }

    private JsonObject userBrief(Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", u.uid);
        o.addProperty("nickname", u.nickname);
        o.addProperty("userHeadImg", abs(u.headImg));
        o.addProperty("bgImg", abs(u.bgImg));
        o.addProperty("intro", u.intro);
        o.addProperty("type", u.type);
        return o;
    }

    /** A work as the lists show it. */
    private JsonObject itemRow(Store.Item i) {
        JsonObject o = new JsonObject();
        o.addProperty("itemId", i.itemId);
        o.addProperty("uid", i.uid);
        o.addProperty("nickname", nickname(i.uid));
        o.addProperty("userHeadImg", headImg(i.uid));
        o.addProperty("title", i.title);
        o.addProperty("headImg", abs(i.headImg));
        o.addProperty("price", money(i.price));
        o.addProperty("listPrice", money(i.listPrice));
        o.addProperty("postage", money(i.postage));
        o.addProperty("availableNum", i.availableNum);
        o.addProperty("material", i.material);
        o.addProperty("likedCount", store.likedCount(i.itemId));
        o.addProperty("commentCount", store.commentCount(i.itemId));
        o.addProperty("ctime", i.ctime);
        return o;
    }

    /** A work with everything DETAIL and GET_WORKS give (Goods). */
    private JsonObject goods(Store.Item i, Store.User viewer) {
        JsonObject o = itemRow(i);
        o.addProperty("description", i.description);
        JsonArray content = new JsonArray();
        for (Store.Content c : i.content) {
            JsonObject e = new JsonObject();
            e.addProperty("image", abs(c.image));
            e.addProperty("text", c.text);
            content.add(e);
        }
        o.add("content", content);
        o.addProperty("isLiked", viewer != null && store.isLiked(viewer.uid, i.itemId) ? 1 : 0);
        return o;
    }

    private List<Store.Item> itemsNewestFirst() {
        List<Store.Item> list = new ArrayList<Store.Item>(store.items.values());
        Collections.sort(list, new Comparator<Store.Item>() {
            @Override
            public int compare(Store.Item a, Store.Item b) {
                return a.ctime != b.ctime ? Integer.compare(b.ctime, a.ctime) : Integer.compare(b.itemId, a.itemId);
            }
        });
        return list;
    }

    private static <T> JsonArray array(List<T> rows, RowMapper<T> m) {
        JsonArray a = new JsonArray();
        for (T t : rows) a.add(m.map(t));
        return a;
    }

    interface RowMapper<T> {
        JsonElement map(T t);
    }

    // ------------------------------------------------------------------ endpoints

    private void registerRoutes() {
        // accounts
        json("user/register/code", false, this::registerCode);
        json("user/register", false, this::register);
        json("user/login", false, this::login);
        json("user/bindPhone", false, this::bindPhone);
        json("user/update", true, this::updateNickname);
        net("user/brief", false, r -> userBrief(userOrFail(id(r.body, "uid", "缺少用户编号"))));
        // designers and catalogs
        net("designer/star", false, r -> designers(true));
        net("designer/list", false, r -> designers(false));
        net("catalog/used", false, r -> usedCatalogs());
        // works, likes, comments
        json("item/all", false, r -> array(page(itemsNewestFirst(), r.body), this::itemRow));
        net("item/byDesigner", false, this::worksOfDesigner);
        json("item/byCatalog", false, this::worksByCatalog);
        net("item/detail", false, r -> goods(itemOrFail(r.body, "itemId"), r.user));
        net("item/like", true, r -> like(r, true));
        net("item/unlike", true, r -> like(r, false));
        json("item/liked", true, this::likedList);
        net("comment/list", false, this::commentList);
        json("comment/add", true, this::addComment);
        // addresses
        json("address/list", true, this::addressList);
        json("address/add", true, r -> saveAddress(r, false));
        json("address/update", true, r -> saveAddress(r, true));
        json("address/delete", true, this::deleteAddress);
        // orders
        json("order/add", true, this::addOrder);
        json("order/payUrl", true, this::payUrl);
        json("order/list", true, this::orderList);
        net("order/detail", true, r -> orderDetail(ownOrder(r)));
        json("order/cancel", true, this::cancelOrder);
        json("order/confirmReceived", true, this::confirmReceived);
        json("order/refundApply", true, this::refundApply);
        json("order/returnApply", true, this::returnApply);
        // demands
        json("demand/add", true, this::addDemand);
        json("demand/list", true, this::demandList);
        // image upload
        routes.put("image/upload", new Route(this::upload, true, false, true));
        // puzzles
        json("puzzle/all", false, r -> puzzleRows(page(puzzlesOf(null), r.body)));
        json("puzzle/mine", true, r -> puzzleRows(page(puzzlesOf(r.user.uid), r.body)));
        json("puzzle/byUser", false,
                r -> puzzleRows(page(puzzlesOf(userOrFail(id(r.body, "uid", "缺少用户编号")).uid), r.body)));
        json("puzzle/detail", false, this::puzzleDetail);
        json("puzzle/add", true, this::addPuzzle);
        net("puzzle/itemCatalogs", false, r -> itemCatalogs());
        net("puzzle/resourceCatalogs", false, r -> resourceCatalogs());
        net("puzzle/itemsByCatalog", false, this::itemsOfCatalog);
        net("puzzle/resourcesByCatalog", false, this::resourcesOfCatalog);
    }

    // ---- accounts

    private static boolean isMobile(String m) {
        return m != null && m.matches("1\\d{10}");
    }

    private JsonElement registerCode(Req r) throws Fail {
        String mobile = need(r.body, "mobile", "请输入手机号");
        if (!isMobile(mobile)) throw new Fail(400, "请输入正确的手机号");
        String code = String.valueOf(1000 + random.nextInt(9000));
        store.codes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        JsonObject o = new JsonObject();
        o.addProperty("mobile", mobile);
        return o;
    }

    /** Checks and uses up the code last sent to this mobile. */
    private void checkCode(String mobile, String code) throws Fail {
        String sent = store.codes.get(mobile);
        if (sent == null || code == null || !sent.equals(code.trim())) throw new Fail(400, "验证码错误");
        store.codes.remove(mobile);
    }

    private JsonElement register(Req r) throws Fail {
        String mobile = need(r.body, "mobile", "请输入手机号");
        if (!isMobile(mobile)) throw new Fail(400, "请输入正确的手机号");
        String password = str(r.body, "password");
        if (password == null || password.length() < 6) throw new Fail(400, "密码不能少于6位");
        if (store.userByMobile(mobile) != null) throw new Fail(400, "该手机号已注册");
        checkCode(mobile, str(r.body, "verificationCode"));
        Store.User u = new Store.User();
        u.uid = store.newId();
        u.mobile = mobile;
        u.password = password;
        u.cdate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        store.users.put(u.uid, u);
        JsonObject o = new JsonObject();
        o.addProperty("uid", String.valueOf(u.uid));
        o.addProperty("mobile", mobile);
        return o;
    }

    private JsonElement login(Req r) throws Fail {
        String mobile = opt(r.body, "mobile");
        String password = str(r.body, "password");
        Store.User u = store.userByMobile(mobile);
        if (u == null || u.password.isEmpty() || !u.password.equals(password)) {
            throw new Fail(400, "手机号或密码错误");
        }
        return profile(u, newToken(u));
    }

    /** Binds a mobile to the third-party account (accessToken + uid), creating the user when new. */
    private JsonElement bindPhone(Req r) throws Fail {
        String accessToken = opt(r.body, "accessToken");
        String thirdUid = opt(r.body, "uid");
        if (accessToken.isEmpty() || thirdUid.isEmpty()) throw new Fail(400, "第三方账号信息缺失");
        String mobile = need(r.body, "mobile", "请输入手机号");
        if (!isMobile(mobile)) throw new Fail(400, "请输入正确的手机号");
        Store.User byThird = store.userByThirdUid(thirdUid);
        Store.User byMobile = store.userByMobile(mobile);
        if (byThird != null && byMobile != null && byThird != byMobile) throw new Fail(400, "该手机号已绑定其他账号");
        if (byThird == null && byMobile != null && byMobile.thirdUid != null) throw new Fail(400, "该手机号已绑定其他账号");
        checkCode(mobile, str(r.body, "verificationCode"));
        Store.User u = byThird != null ? byThird : byMobile;
        if (u == null) {
            u = new Store.User();
            u.uid = store.newId();
            u.cdate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            store.users.put(u.uid, u);
        }
        u.mobile = mobile;
        u.thirdUid = thirdUid;
        return profile(u, newToken(u));
    }

    private JsonElement updateNickname(Req r) throws Fail {
        String nickname = need(r.body, "nickname", "昵称不能为空");
        for (Store.User other : store.users.values()) {
            if (other != r.user && nickname.equals(other.nickname)) throw new Fail(400, "昵称已经存在");
        }
        r.user.nickname = nickname;
        JsonObject o = new JsonObject();
        o.addProperty("uid", String.valueOf(r.user.uid));
        o.addProperty("nickname", nickname);
        return o;
    }

    // ---- designers and catalogs

    private JsonElement designers(boolean starOnly) {
        JsonArray a = new JsonArray();
        for (Store.User u : store.users.values()) {
            if ("1".equals(u.type) && (!starOnly || u.star)) a.add(userBrief(u));
        }
        return a;
    }

    /** Each top-level catalog followed by its children. */
    private JsonElement usedCatalogs() {
        JsonArray a = new JsonArray();
        for (Store.Catalog top : store.catalogs) {
            if (!"0".equals(top.parent_catalog_id)) continue;
            List<Store.Catalog> children = new ArrayList<Store.Catalog>();
            for (Store.Catalog c : store.catalogs) {
                if (top.catalog_id.equals(c.parent_catalog_id)) children.add(c);
            }
            JsonArray ids = new JsonArray();
            for (Store.Catalog c : children) ids.add(c.catalog_id);
            a.add(catalogEntry(top, ids));
            for (Store.Catalog c : children) a.add(catalogEntry(c, new JsonArray()));
        }
        return a;
    }

    private static JsonObject catalogEntry(Store.Catalog c, JsonArray children) {
        JsonObject o = new JsonObject();
        o.addProperty("catalog_id", c.catalog_id);
        o.addProperty("parent_catalog_id", c.parent_catalog_id);
        o.addProperty("catalog_name", c.catalog_name);
        o.add("array_children", children);
        return o;
    }

    // ---- works, likes, comments

    private JsonElement worksOfDesigner(Req r) throws Fail {
        final Store.User designer = userOrFail(id(r.body, "uid", "缺少用户编号"));
        List<Store.Item> own = new ArrayList<Store.Item>();
        for (Store.Item i : itemsNewestFirst()) {
            if (i.uid == designer.uid) own.add(i);
        }
        final Store.User viewer = r.user;
        return array(page(own, r.body), i -> goods(i, viewer));
    }

    private JsonElement worksByCatalog(Req r) throws Fail {
        JsonElement list = r.body.get("catalog_id_list");
        if (list == null || !list.isJsonArray()) throw new Fail(400, "缺少分类");
        Set<String> ids = new LinkedHashSet<String>();
        for (JsonElement e : list.getAsJsonArray()) {
            if (!e.isJsonNull()) ids.add(e.getAsString().trim());
        }
        // a top-level catalog stands for its children
        for (Store.Catalog c : store.catalogs) {
            if (!"0".equals(c.parent_catalog_id) && ids.contains(c.parent_catalog_id)) ids.add(c.catalog_id);
        }
        List<Store.Item> found = new ArrayList<Store.Item>();
        for (Store.Item i : itemsNewestFirst()) {
            for (String c : i.catalogs) {
                if (ids.contains(c)) {
                    found.add(i);
                    break;
                }
            }
        }
        return array(page(found, r.body), this::itemRow);
    }

    private JsonElement like(Req r, boolean on) throws Fail {
        Store.Item item = itemOrFail(r.body, "itemId");
        boolean liked = store.isLiked(r.user.uid, item.itemId);
        if (on && !liked) {
            Store.Like l = new Store.Like();
            l.uid = r.user.uid;
            l.itemId = item.itemId;
            l.ctime = now();
            store.likes.add(l);
        } else if (!on && liked) {
            for (Iterator<Store.Like> it = store.likes.iterator(); it.hasNext(); ) {
                Store.Like l = it.next();
                if (l.uid == r.user.uid && l.itemId == item.itemId) it.remove();
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("itemId", item.itemId);
        o.addProperty("isLiked", on ? 1 : 0);
        o.addProperty("likedCount", store.likedCount(item.itemId));
        return o;
    }

    /** The user's liked works, the latest like first. */
    private JsonElement likedList(Req r) throws Fail {
        List<Store.Item> liked = new ArrayList<Store.Item>();
        for (int k = store.likes.size() - 1; k >= 0; k--) {
            Store.Like l = store.likes.get(k);
            Store.Item i = store.items.get(l.itemId);
            if (l.uid == r.user.uid && i != null) liked.add(i);
        }
        return array(page(liked, r.body), i -> {
            JsonObject o = itemRow(i);
            o.addProperty("image", abs(i.headImg));
            return o;
        });
    }

    /** {"commentList": [...]}, the newest comment first. */
    private JsonElement commentList(Req r) throws Fail {
        Store.Item item = itemOrFail(r.body, "itemId");
        List<Store.Comment> list = new ArrayList<Store.Comment>();
        for (int k = store.comments.size() - 1; k >= 0; k--) {
            if (store.comments.get(k).itemId == item.itemId) list.add(store.comments.get(k));
        }
        JsonObject o = new JsonObject();
        o.add("commentList", array(page(list, r.body), c -> {
            JsonObject e = new JsonObject();
            e.addProperty("id", c.id);
            e.addProperty("itemId", c.itemId);
            e.addProperty("uid", c.uid);
            e.addProperty("nickname", nickname(c.uid));
            e.addProperty("headImg", headImg(c.uid));
            e.addProperty("toUid", c.toUid);
            e.addProperty("toNickname", c.toUid == 0 ? "" : store.users.containsKey(c.toUid)
                    ? nickname(c.toUid) : c.toNickname);
            e.addProperty("comment", c.comment);
            e.addProperty("ctime", c.ctime);
            return e;
        }));
        return o;
    }

    private JsonElement addComment(Req r) throws Fail {
        Store.Item item = itemOrFail(r.body, "itemId");
        String text = need(r.body, "comment", "评论内容不能为空");
        Store.Comment c = new Store.Comment();
        String toUid = opt(r.body, "toUid");
        if (!toUid.isEmpty()) {
            c.toUid = num(r.body, "toUid", 0);
            Store.User to = store.users.get(c.toUid);
            if (to == null) throw new Fail(400, "回复的用户不存在");
            c.toNickname = to.nickname;
        }
        c.id = store.newId();
        c.itemId = item.itemId;
        c.uid = r.user.uid;
        c.comment = text;
        c.ctime = now();
        store.comments.add(c);
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("commentCount", store.commentCount(item.itemId));
        return o;
    }

    // ---- addresses

    private List<Store.Address> addressesOf(int uid) {
        List<Store.Address> list = new ArrayList<Store.Address>();
        for (Store.Address a : store.addresses.values()) {
            if (a.uid == uid) list.add(a);
        }
        return list;
    }

    private static JsonObject address(Store.Address a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("name", a.name);
        o.addProperty("mobile", a.mobile);
        o.addProperty("province", a.province);
        o.addProperty("city", a.city);
        o.addProperty("area", a.area);
        o.addProperty("detail", a.detail);
        o.addProperty("is_default", a.is_default);
        return o;
    }

    private JsonElement addressList(Req r) throws Fail {
        return array(page(addressesOf(r.user.uid), r.body), BackendServer::address);
    }

    private Store.Address ownAddress(Req r) throws Fail {
        Store.Address a = store.addresses.get(id(r.body, "address_id", "缺少地址编号"));
        if (a == null || a.uid != r.user.uid) throw new Fail(404, "地址不存在");
        return a;
    }

    private JsonElement saveAddress(Req r, boolean update) throws Fail {
        Store.Address a;
        if (update) {
            a = ownAddress(r);
        } else {
            a = new Store.Address();
            a.uid = r.user.uid;
        }
        String name = need(r.body, "name", "请填写收货人");
        String mobile = need(r.body, "mobile", "请填写手机号");
        String detail = need(r.body, "detail", "请填写详细地址");
        a.name = name;
        a.mobile = mobile;
        a.detail = detail;
        if (!update || str(r.body, "province") != null) a.province = opt(r.body, "province");
        if (!update || str(r.body, "city") != null) a.city = opt(r.body, "city");
        if (!update || str(r.body, "area") != null) a.area = opt(r.body, "area");
        List<Store.Address> own = addressesOf(r.user.uid);
        boolean makeDefault = num(r.body, "is_default", 0) == 1 || own.isEmpty()
                || (update && a.is_default == 1);
        if (makeDefault) {
            for (Store.Address other : own) other.is_default = 0;
        }
        a.is_default = makeDefault ? 1 : 0;
        if (!update) {
            a.id = store.newId();
            store.addresses.put(a.id, a);
        }
        return address(a);
    }

    private JsonElement deleteAddress(Req r) throws Fail {
        Store.Address a = ownAddress(r);
        List<Store.Address> own = addressesOf(r.user.uid);
        if (own.size() <= 1) throw new Fail(400, "至少保留一个收货地址");
        store.addresses.remove(a.id);
        if (a.is_default == 1) {
            addressesOf(r.user.uid).get(0).is_default = 1;
        }
        JsonObject o = new JsonObject();
        o.addProperty("address_id", a.id);
        return o;
    }

    // ---- orders

    private JsonElement addOrder(Req r) throws Fail {
        Store.Item item = itemOrFail(r.body, "itemId");
        int num = num(r.body, "itemNum", 1);
        if (num < 1) throw new Fail(400, "购买数量不正确");
        if (item.availableNum < num) throw new Fail(400, "库存不足");
        Store.Order o = new Store.Order();
        o.addressName = need(r.body, "addressName", "请选择收货地址");
        o.addressMobile = need(r.body, "addressMobile", "请选择收货地址");
        o.addressDetail = need(r.body, "addressDetail", "请选择收货地址");
        o.addressProvince = opt(r.body, "addressProvince");
        o.addressCity = opt(r.body, "addressCity");
        o.addressArea = opt(r.body, "addressArea");
        o.remark = opt(r.body, "remark");
        o.orderId = store.newId();
        o.ctime = now();
        o.orderNum = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(o.ctime * 1000L)) + o.orderId;
        o.uid = r.user.uid;
        o.itemId = item.itemId;
        o.sellerUid = item.uid;
        o.title = item.title;
        o.itemImg = item.headImg;
        o.itemPrice = item.price;
        o.itemNum = num;
        o.postage = item.postage == null ? BigDecimal.ZERO : item.postage;
        o.totalAmount = item.price.multiply(new BigDecimal(num)).add(o.postage);
        o.status = Store.UNPAID;
        item.availableNum -= num;
        store.orders.put(o.orderId, o);
        JsonObject a = new JsonObject();
        a.addProperty("orderId", o.orderId);
        a.addProperty("orderNum", o.orderNum);
        a.addProperty("totalAmount", money(o.totalAmount));
        return a;
    }

    private Store.Order ownOrder(Req r) throws Fail {
        Store.Order o = store.orders.get(id(r.body, "orderId", "缺少订单编号"));
        if (o == null || o.uid != r.user.uid) throw new Fail(404, "订单不存在");
        return o;
    }

    private JsonElement payUrl(Req r) throws Fail {
        Store.Order o = ownOrder(r);
        if (o.status != Store.UNPAID) throw new Fail(400, "订单当前状态不能付款");
        JsonObject a = new JsonObject();
        a.addProperty("url", url + "pay/page?orderId=" + o.orderId);
        return a;
    }

    private JsonElement orderList(Req r) throws Fail {
        List<Store.Order> own = new ArrayList<Store.Order>();
        for (Store.Order o : store.orders.values()) {
            if (o.uid == r.user.uid) own.add(0, o);
        }
        return array(page(own, r.body), o -> {
            JsonObject e = new JsonObject();
            e.addProperty("orderId", o.orderId);
            e.addProperty("orderNum", o.orderNum);
            e.addProperty("itemId", o.itemId);
            e.addProperty("title", o.title);
            e.addProperty("headImg", abs(o.itemImg));
            e.addProperty("itemPrice", money(o.itemPrice));
            e.addProperty("itemNum", o.itemNum);
            e.addProperty("postage", money(o.postage));
            e.addProperty("totalAmount", money(o.totalAmount));
            e.addProperty("status", o.status);
            e.addProperty("ctime", o.ctime);
            return e;
        });
    }

    /** Keys = the fields of the app's OrderDetail bean. */
    private JsonElement orderDetail(Store.Order o) {
        JsonObject e = new JsonObject();
        e.addProperty("orderId", o.orderId);
        e.addProperty("orderNum", o.orderNum);
        e.addProperty("itemId", o.itemId);
        e.addProperty("itemImg", abs(o.itemImg));
        e.addProperty("title", o.title);
        e.addProperty("sellerUid", o.sellerUid);
        e.addProperty("sellerNickName", nickname(o.sellerUid));
        e.addProperty("status", o.status);
        e.addProperty("itemPrice", money(o.itemPrice));
        e.addProperty("itemNum", o.itemNum);
        e.addProperty("postage", money(o.postage));
        e.addProperty("totalAmount", money(o.totalAmount));
        e.addProperty("remark", o.remark);
        e.addProperty("addressName", o.addressName);
        e.addProperty("addressMobile", o.addressMobile);
        e.addProperty("addressProvince", o.addressProvince);
        e.addProperty("addressCity", o.addressCity);
        e.addProperty("addressArea", o.addressArea);
        e.addProperty("addressDetail", o.addressDetail);
        e.addProperty("shipmentCompany", o.shipmentCompany);
        e.addProperty("shipmentTrackingNo", o.shipmentTrackingNo);
        e.addProperty("ctime", o.ctime);
        e.addProperty("refundApplyTime", o.refundApplyTime);
        e.addProperty("refundReason", o.refundReason);
        e.addProperty("returnApplyTime", o.returnApplyTime);
        e.addProperty("returnReason", o.returnReason);
        JsonArray images = new JsonArray();
        for (String img : o.returnImages) {
            JsonObject i = new JsonObject();
            i.addProperty("image", abs(img));
            images.add(i);
        }
        e.add("returnImages", images);
        return e;
    }

    private static void needStatus(Store.Order o, int status, String message) throws Fail {
        if (o.status != status) throw new Fail(400, message);
    }

    private JsonObject orderState(Store.Order o) {
        JsonObject a = new JsonObject();
        a.addProperty("orderId", o.orderId);
        a.addProperty("status", o.status);
        return a;
    }

    private JsonElement cancelOrder(Req r) throws Fail {
        Store.Order o = ownOrder(r);
        needStatus(o, Store.UNPAID, "订单当前状态不能取消");
        o.status = Store.CLOSED;
        o.cancelReason = opt(r.body, "reason");
        Store.Item item = store.items.get(o.itemId);
        if (item != null) item.availableNum += o.itemNum;
        return orderState(o);
    }

    private JsonElement confirmReceived(Req r) throws Fail {
        Store.Order o = ownOrder(r);
        needStatus(o, Store.SHIPPED, "订单当前状态不能确认收货");
        o.status = Store.DONE;
        o.confirmTime = now();
        return orderState(o);
    }

    private JsonElement refundApply(Req r) throws Fail {
        Store.Order o = ownOrder(r);
        needStatus(o, Store.PAID, "订单当前状态不能申请退款");
        o.refundReason = need(r.body, "reason", "请填写退款原因");
        o.refundApplyTime = now();
        o.status = Store.REFUND_APPLIED;
        return orderState(o);
    }

    private JsonElement returnApply(Req r) throws Fail {
        Store.Order o = ownOrder(r);
        needStatus(o, Store.DONE, "订单当前状态不能申请退货");
        String reason = need(r.body, "reason", "请填写退货原因");
        List<String> images = new ArrayList<String>();
        JsonElement list = r.body.get("images");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                if (images.size() == 2) break;
                if (!e.isJsonObject()) continue;
                String img = str(e.getAsJsonObject(), "image");
                if (img != null && !img.trim().isEmpty()) images.add(rel(img.trim()));
            }
        }
        o.returnReason = reason;
        o.returnApplyTime = now();
        o.returnImages = images;
        o.status = Store.RETURN_APPLIED;
        return orderState(o);
    }

    // ---- demands

    private JsonElement addDemand(Req r) throws Fail {
        Store.User seller = store.users.get(id(r.body, "sellerUid", "缺少设计师"));
        if (seller == null || !"1".equals(seller.type)) throw new Fail(400, "设计师不存在");
        Store.Demand d = new Store.Demand();
        d.title = need(r.body, "title", "请填写标题");
        d.telephone = need(r.body, "telephone", "请填写联系电话");
        d.image = rel(opt(r.body, "image"));
        d.description = opt(r.body, "description");
        d.material = opt(r.body, "material");
        d.price = opt(r.body, "price");
        d.finishDate = opt(r.body, "finishDate");
        d.id = store.newId();
        d.uid = r.user.uid;
        d.sellerUid = seller.uid;
        d.ctime = now();
        store.demands.put(d.id, d);
        JsonObject a = new JsonObject();
        a.addProperty("id", d.id);
        return a;
    }

    private JsonElement demandList(Req r) throws Fail {
        List<Store.Demand> own = new ArrayList<Store.Demand>();
        for (Store.Demand d : store.demands.values()) {
            if (d.uid == r.user.uid) own.add(0, d);
        }
        return array(page(own, r.body), d -> {
            JsonObject e = new JsonObject();
            e.addProperty("id", d.id);
            e.addProperty("title", d.title);
            e.addProperty("sellerUid", d.sellerUid);
            e.addProperty("sellerNickname", nickname(d.sellerUid));
            e.addProperty("image", abs(d.image));
            e.addProperty("description", d.description);
            e.addProperty("material", d.material);
            e.addProperty("price", d.price);
            e.addProperty("finishDate", d.finishDate);
            e.addProperty("telephone", d.telephone);
            e.addProperty("status", d.status);
            e.addProperty("orderId", d.orderId);
            e.addProperty("ctime", d.ctime);
            return e;
        });
    }

    // ---- image upload

    private JsonElement upload(Req r) throws Fail {
        byte[] data = Multipart.file(r.contentType, r.raw, "file");
        if (data == null || data.length == 0) throw new Fail(400, "没有收到图片");
        String name = "up" + (store.images.size() + 1) + ".jpg";
        store.images.put(name, data);
        JsonObject a = new JsonObject();
        a.addProperty("url", url + "img/" + name);
        return a;
    }

    // ---- puzzles

    /** Puzzles of one user (all when uid is null), the newest first. */
    private List<Store.Puzzle> puzzlesOf(Integer uid) {
        List<Store.Puzzle> list = new ArrayList<Store.Puzzle>();
        for (Store.Puzzle p : store.puzzles.values()) {
            if (uid == null || p.user_id == uid) list.add(p);
        }
        Collections.sort(list, new Comparator<Store.Puzzle>() {
            @Override
            public int compare(Store.Puzzle a, Store.Puzzle b) {
                return a.ctime != b.ctime ? Integer.compare(b.ctime, a.ctime) : Integer.compare(b.id, a.id);
            }
        });
        return list;
    }

    private JsonObject puzzleRow(Store.Puzzle p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("name", p.name);
        o.addProperty("puzzle_url", abs(p.puzzle_url));
        o.addProperty("layout_id", p.layout_id);
        o.addProperty("item_id", p.item_id);
        o.addProperty("user_id", p.user_id);
        o.addProperty("user_nick_name", nickname(p.user_id));
        o.addProperty("user_head_img", headImg(p.user_id));
        o.addProperty("ctime", p.ctime);
        return o;
    }

    private JsonElement puzzleRows(List<Store.Puzzle> rows) {
        return array(rows, this::puzzleRow);
    }

    private JsonElement puzzleDetail(Req r) throws Fail {
        Store.Puzzle p = store.puzzles.get(id(r.body, "id", "缺少拼图编号"));
        if (p == null) throw new Fail(404, "拼图不存在");
        JsonObject o = puzzleRow(p);
        o.add("puzzle_resources", array(page(p.resources, r.body), part -> {
            JsonObject e = new JsonObject();
            e.addProperty("resource_id", part.resource_id);
            e.addProperty("is_item", part.is_item);
            if (part.is_item == 1) {
                Store.Item i = store.items.get(part.resource_id);
                e.addProperty("resource_title", i == null ? "" : i.title);
                e.addProperty("resource_img_url", i == null ? "" : abs(i.headImg));
                e.addProperty("resource_source_url", "");
            } else {
                Store.Resource res = store.resources.get(part.resource_id);
                e.addProperty("resource_title", res == null ? "" : res.title);
                e.addProperty("resource_img_url", res == null ? "" : abs(res.image));
                e.addProperty("resource_source_url", res == null ? "" : abs(res.source_url));
            }
            return e;
        }));
        return o;
    }

    private JsonElement addPuzzle(Req r) throws Fail {
        Store.Item item = itemOrFail(r.body, "item_id");
        int layout = num(r.body, "layout_id", 0);
        if (layout < 1 || layout > 5) throw new Fail(400, "拼图模板不正确");
        String name = need(r.body, "name", "请输入标题");
        String puzzleUrl = need(r.body, "puzzle_url", "缺少拼图图片");
        JsonElement list = r.body.get("puzzle_resources");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            throw new Fail(400, "请完成拼图再发布");
        }
        Store.Puzzle p = new Store.Puzzle();
        for (JsonElement e : list.getAsJsonArray()) {
            if (!e.isJsonObject()) throw new Fail(400, "拼图素材不存在");
            Store.PuzzlePart part = new Store.PuzzlePart();
            part.is_item = num(e.getAsJsonObject(), "is_item", 0) == 1 ? 1 : 0;
            part.resource_id = id(e.getAsJsonObject(), "resource_id", "拼图素材不存在");
            boolean exists = part.is_item == 1 ? store.items.containsKey(part.resource_id)
                    : store.resources.containsKey(part.resource_id);
            if (!exists) throw new Fail(400, "拼图素材不存在");
            p.resources.add(part);
        }
        p.id = store.newId();
        p.user_id = r.user.uid;
        p.name = name;
        p.layout_id = layout;
        p.item_id = item.itemId;
        p.puzzle_url = rel(puzzleUrl);
        p.ctime = now();
        store.puzzles.put(p.id, p);
        return puzzleRow(p);
    }

    private static JsonObject catalogValue(int id, String name, String icon, String image) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        o.addProperty("icon_url", icon);
        o.addProperty("image_url", image);
        return o;
    }

    /** Catalogs of works (the children in the catalog tree) that hold at least one work. */
    private JsonElement itemCatalogs() {
        JsonArray a = new JsonArray();
        for (Store.Catalog c : store.catalogs) {
            if ("0".equals(c.parent_catalog_id) || worksIn(Integer.parseInt(c.catalog_id)).isEmpty()) continue;
            a.add(catalogValue(Integer.parseInt(c.catalog_id), c.catalog_name, abs(c.icon), abs(c.icon)));
        }
        return a;
    }

    private JsonElement resourceCatalogs() {
        JsonArray a = new JsonArray();
        for (Store.ResourceCatalog c : store.resourceCatalogs) {
            a.add(catalogValue(c.id, c.name, abs(c.icon), abs(c.icon)));
        }
        return a;
    }

    private List<Store.Item> worksIn(int catalogId) {
        List<Store.Item> list = new ArrayList<Store.Item>();
        for (Store.Item i : itemsNewestFirst()) {
            if (i.catalogs.contains(String.valueOf(catalogId))) list.add(i);
        }
        return list;
    }

    private JsonElement itemsOfCatalog(Req r) throws Fail {
        List<Store.Item> list = worksIn(id(r.body, "catalog_id", "缺少分类"));
        return array(page(list, r.body),
                i -> catalogValue(i.itemId, i.title, abs(i.headImg), abs(i.headImg)));
    }

    private JsonElement resourcesOfCatalog(Req r) throws Fail {
        int catalogId = id(r.body, "catalog_id", "缺少分类");
        List<Store.Resource> list = new ArrayList<Store.Resource>();
        for (Store.Resource res : store.resources.values()) {
            if (res.catalog_id == catalogId) list.add(res);
        }
        return array(page(list, r.body),
                res -> catalogValue(res.id, res.title, abs(res.image), abs(res.image)));
    }

    // ------------------------------------------------------------------ GET: images and pages

    private void servePage(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("img/")) {
            String name = path.substring(4);
            int at = name.indexOf('@');
            if (at >= 0) name = name.substring(0, at);
            byte[] kept;
            synchronized (store) {
                kept = store.images.get(name);
            }
            if (kept != null) {
                boolean png = kept.length > 4 && kept[1] == 'P' && kept[2] == 'N' && kept[3] == 'G';
                send(ex, 200, png ? "image/png" : "image/jpeg", kept);
            } else if (name.isEmpty() || name.matches("up\\d+\\.jpg")) {
                sendHtml(ex, 404, "图片不存在", "<p>图片不存在</p>");
            } else {
                send(ex, 200, "image/png", Png.solid(name, 200));
            }
            return;
        }
        synchronized (store) {
            if (path.equals("pay/page")) {
                payPage(ex, query(ex, "orderId"));
            } else if (path.equals("pay/back")) {
                sendHtml(ex, 200, "支付结束", "<p>支付结束，请返回应用查看订单。</p>");
            } else if (path.startsWith("jigsaw/")) {
                sharePage(ex, path.substring("jigsaw/".length()));
            } else if (path.startsWith("res/")) {
                resourcePage(ex, path.substring("res/".length()));
            } else {
                sendHtml(ex, 404, "页面不存在", "<p>页面不存在</p>");
            }
        }
    }

    private static String query(HttpExchange ex, String key) {
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) return null;
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) return pair.substring(eq + 1);
        }
        return null;
    }

    private static Integer parseId(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The payment page: it takes no money, so the order stays unpaid; its link ends payment. */
    private void payPage(HttpExchange ex, String orderId) throws IOException {
        Integer id = parseId(orderId);
        Store.Order o = id == null ? null : store.orders.get(id);
        if (o == null) {
            sendHtml(ex, 404, "订单不存在", "<p>订单不存在</p>");
            return;
        }
        sendHtml(ex, 200, "订单支付",
                "<h3>" + esc(o.title) + "</h3>"
                        + "<p>订单编号：" + esc(o.orderNum) + "</p>"
                        + "<p>应付金额：￥" + money(o.totalAmount).toPlainString() + "</p>"
                        + "<p>这是测试服务器的支付页，不会收款，订单仍为待付款。</p>"
                        + "<p><a href=\"" + url + "pay/back?orderId=" + o.orderId + "\">返回应用</a></p>");
    }

    private void sharePage(HttpExchange ex, String puzzleId) throws IOException {
        Integer id = parseId(puzzleId);
        Store.Puzzle p = id == null ? null : store.puzzles.get(id);
        if (p == null) {
            sendHtml(ex, 404, "拼图不存在", "<p>拼图不存在</p>");
            return;
        }
        sendHtml(ex, 200, esc(p.name),
                "<h3>" + esc(p.name) + "</h3><p>" + esc(nickname(p.user_id)) + "</p>"
                        + "<img src=\"" + abs(p.puzzle_url) + "\" width=\"300\">");
    }

    private void resourcePage(HttpExchange ex, String resourceId) throws IOException {
        Integer id = parseId(resourceId);
        Store.Resource res = id == null ? null : store.resources.get(id);
        if (res == null) {
            sendHtml(ex, 404, "素材不存在", "<p>素材不存在</p>");
            return;
        }
        sendHtml(ex, 200, esc(res.title),
                "<h3>" + esc(res.title) + "</h3><img src=\"" + abs(res.image) + "\" width=\"300\">");
    }

    private static void sendHtml(HttpExchange ex, int status, String title, String body) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
        send(ex, status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
