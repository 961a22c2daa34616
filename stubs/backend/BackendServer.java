package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

/**
 * Stand-in for the app's backend and for Qiniu's upload host, on 127.0.0.1: the JSON API the app
 * posts to under /service_root/ (ApiClient, system property ridejoy.api.base), Qiniu's form upload
 * at / (RjEditProfileActivity, system property ridejoy.qiniu.up) and the stored files under /files/.
 * Its state is kept in memory, seeded from seed.json in the directory named by the system property
 * ridejoy.backend.dir (default stubs/backend, relative to the working directory). The SMS gateway's
 * stand-in prints each code to standard output and keeps it for {@link #lastCode}; the billing
 * stand-in answers every order as unpaid until a test calls {@link #markOrderPaid}.
 */
public final class BackendServer {

    /** The paths that need a logged-in user (header token). */
    private static final Set<String> USER_PATHS = Set.of("api/user/getUserInfoById", "api/user/setUserInfoById",
            "api/user/setRegistrationId", "api/user/closeToken", "api/user/checkPassword", "api/user/update/password",
            "api/user/changeTelValidateCode", "api/user/changeTel", "api/user/getOssToken", "api/resource/setComment",
            "api/resource/setReply", "api/resource/setPraise", "api/resource/removePraise", "api/resource/setCollection",
            "api/resource/removeCollection", "api/resource/getPraiseList", "api/resource/getCollectionList",
            "api/resource/getCommentList", "api/resource/readReply", "api/resource/checkReadStatus", "api/vip/createOrder",
            "api/vip/getOrderInfo");
    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final String root;
    private final byte[] placeholder;

    private final List<JSONObject> categories = new ArrayList<>();
    private final Map<Integer, JSONObject> articles = new LinkedHashMap<>();
    private final Map<Integer, List<Integer>> banners = new HashMap<>();
    private final List<JSONObject> immediate = new ArrayList<>();
    private final List<JSONObject> races = new ArrayList<>();
    private final List<JSONObject> brands = new ArrayList<>();
    private JSONArray opinionSpans;
    private final List<JSONObject> products = new ArrayList<>();
    private JSONObject version;
    private final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> comments = new LinkedHashMap<>();
    private final List<JSONObject> replies = new ArrayList<>();
    /** "userId:articleId" to the time of the like (or favourite), in the order they were made. */
    private final Map<String, Long> praises = new LinkedHashMap<>();
    private final Map<String, Long> collections = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    /** Validate tokens from checkPassword ("user:id") and check/password/code ("tel:phone"). */
    private final Map<String, String> validates = new HashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    /** Upload token to the key it was issued for. */
    private final Map<String, String> uploadTokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextUserId = 1, nextCommentId = 1, nextReplyId = 1, nextOrder = 1;

    private BackendServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        root = "http://127.0.0.1:" + http.getAddress().getPort();
        Path dir = Paths.get(System.getProperty("ridejoy.backend.dir", "stubs/backend"));
        placeholder = Files.readAllBytes(dir.resolve("placeholder.png"));
        load(new JSONObject(new String(Files.readAllBytes(dir.resolve("seed.json")), StandardCharsets.UTF_8).replace("{base}", root)));
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on the given port of 127.0.0.1 (0 picks a free port). */
    public static BackendServer start(int port) throws Exception {
        return new BackendServer(port);
    }

    /** The value for ridejoy.api.base, e.g. http://127.0.0.1:PORT/service_root/. */
    public String baseUrl() {
        return root + "/service_root/";
    }

    /** The value for ridejoy.qiniu.up: the Qiniu upload host, http://127.0.0.1:PORT. */
    public String uploadUrl() {
        return root;
    }

    public void stop() {
        http.stop(0);
    }

    /** The last code the SMS stand-in sent to this number and that is still unused, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** The billing stand-in's answer for a paid order: the order's user becomes VIP for the product's days. */
    public synchronized void markOrderPaid(String orderId) {
        JSONObject order = orders.get(orderId);
        if (order == null || order.optInt("payStatus") == 0) return;
        long now = System.currentTimeMillis();
        int days = find(products, "id", order.optInt("productId")).optInt("days");
        JSONObject user = users.get(order.optInt("userId"));
        try {
            order.put("payStatus", 0).put("updatedAt", now);
            // month 1, quarter 2, year 3
            user.put("vipStatus", days >= 365 ? 3 : days >= 90 ? 2 : 1);
            user.put("vipLostDate", Math.max(now, user.optLong("vipLostDate")) + days * 86400000L);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in: " + server.baseUrl() + "  (Qiniu upload host: " + server.uploadUrl() + ")");
        System.out.println("Point the app at it: -Dridejoy.api.base=" + server.baseUrl() + " -Dridejoy.qiniu.up=" + server.uploadUrl());
    }

    // ---- seed

    private void load(JSONObject seed) throws Exception {
        long now = System.currentTimeMillis();
        for (JSONObject c : objects(seed.getJSONArray("categories"))) categories.add(c);
        for (JSONObject a : objects(seed.getJSONArray("articles"))) {
            a.put("timestamp", now - a.getLong("hoursAgo") * 3600000L).remove("hoursAgo");
            a.put("moduleName", find(categories, "id", a.getInt("moduleId")).getString("name"));
            articles.put(a.getInt("id"), a);
        }
        JSONObject b = seed.getJSONObject("banners");
        for (Iterator<String> it = b.keys(); it.hasNext(); ) {
            String position = it.next();
            List<Integer> ids = new ArrayList<>();
            for (int i = 0; i < b.getJSONArray(position).length(); i++) ids.add(b.getJSONArray(position).getInt(i));
            banners.put(Integer.parseInt(position), ids);
        }
        for (JSONObject f : objects(seed.getJSONArray("immediate"))) {
            Date at = new Date(now - f.getLong("minutesAgo") * 60000L);
            f.remove("minutesAgo");
            immediate.add(f.put("date", format("yyyy-MM-dd", at)).put("time", format("yyyy-MM-dd HH:mm", at)));
        }
        LocalDate today = LocalDate.now();
        for (JSONObject r : objects(seed.getJSONArray("races"))) {
            r.put("date", today.withDayOfMonth(Math.min(r.getInt("day"), today.lengthOfMonth())).toString()).remove("day");
            races.add(r);
        }
        races.sort((x, y) -> x.optString("date").compareTo(y.optString("date")));
        for (JSONObject brand : objects(seed.getJSONArray("brands"))) brands.add(brand);
        opinionSpans = seed.getJSONArray("opinionSpans");
        for (JSONObject p : objects(seed.getJSONArray("products"))) products.add(p);
        version = seed.getJSONObject("version").put("timestamp", now);
        for (JSONObject u : objects(seed.getJSONArray("users"))) {
            // no seeded user is a VIP
            users.put(u.getInt("id"), u.put("vipStatus", 0).put("vipLostDate", 0));
            nextUserId = Math.max(nextUserId, u.getInt("id") + 1);
        }
        for (JSONObject c : objects(seed.getJSONArray("comments"))) {
            c.put("timestamp", now - c.getLong("minutesAgo") * 60000L).remove("minutesAgo");
            comments.put(c.getInt("id"), c);
            nextCommentId = Math.max(nextCommentId, c.getInt("id") + 1);
        }
        for (JSONObject r : objects(seed.getJSONArray("replies"))) {
            r.put("timestamp", now - r.getLong("minutesAgo") * 60000L).remove("minutesAgo");
            r.put("read", r.getInt("userId") == comments.get(r.getInt("commentId")).getInt("userId"));
            replies.add(r);
            nextReplyId = Math.max(nextReplyId, r.getInt("id") + 1);
        }
    }

    // ---- HTTP

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.startsWith("/service_root/") && exchange.getRequestMethod().equals("POST")) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                JSONObject reply = api(path.substring("/service_root/".length()),
                        new JSONObject(text.isEmpty() ? "{}" : text), exchange.getRequestHeaders().getFirst("token"));
                if (reply == null) send(exchange, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
                else send(exchange, 200, "application/json;charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/") && exchange.getRequestMethod().equals("POST")) {
                upload(exchange, body);
            } else if (path.startsWith("/files/")) {
                String key = path.substring("/files/".length());
                byte[] data = files.containsKey(key) ? files.get(key) : key.startsWith("seed/") ? placeholder : null;
                if (data == null) send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                else send(exchange, 200, key.endsWith(".png") ? "image/png" : "image/jpeg", data);
            } else if (path.startsWith("/share/") && articles.containsKey(parseInt(path.substring(7)))
                    && articles.get(parseInt(path.substring(7))).optInt("isVip") == 0) {
                JSONObject a = articles.get(parseInt(path.substring(7)));
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + a.optString("title") + "</title></head><body>" + a.optString("h5Content") + "</body></html>";
                send(exchange, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    // ---- the API: every reply is {success, message, data}; null means no such path

    private JSONObject api(String path, JSONObject req, String token) throws Exception {
        Integer uid = token == null ? null : tokens.get(token);
        JSONObject me = uid == null ? null : users.get(uid);
        switch (path) {
            case "api/module/getModuleListById": {
                JSONArray list = new JSONArray();
                for (JSONObject c : categories) if (c.getInt("moduleId") == req.optInt("moduleId")) list.put(c);
                return ok(list);
            }
            case "api/banner/getBannerByPosition": {
                JSONArray list = new JSONArray();
                for (int id : banners.getOrDefault(req.optInt("position"), new ArrayList<>())) list.put(article(articles.get(id), me));
                return ok(list);
            }
            case "api/resource/getResourceListByModule": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject a : newestFirst(articles.values())) if (a.getInt("moduleId") == req.optInt("moduleId")) list.add(article(a, me));
                return ok(page(list, req.optInt("pageNo"), req.optInt("pageSize")));
            }
            case "api/resource/getResourceById": {
                JSONObject a = articles.get(req.optInt("resourceId"));
                if (a == null) return fail("文章不存在");
                a.put("readNum", a.optInt("readNum") + 1);
                return ok(article(a, me));
            }
            case "api/solr/getMltList": {
                JSONObject a = articles.get(req.optInt("resourceId"));
                if (a == null) return fail("文章不存在");
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject other : newestFirst(articles.values()))
                    if (other != a && other.getInt("moduleId") == a.getInt("moduleId")) list.add(article(other, me));
                return ok(page(list, 1, req.optInt("size")));
            }
            case "api/solr/getSearchResult": {
                String keywords = req.optString("keywords").trim().toLowerCase();
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject a : newestFirst(articles.values())) if (a.getString("title").toLowerCase().contains(keywords)) list.add(article(a, me));
                return ok(page(list, req.optInt("num"), req.optInt("size")));
            }
            case "api/resource/getComments": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject c : newestFirst(comments.values())) if (c.getInt("articleId") == req.optInt("resourceId")) list.add(comment(c));
                return ok(page(list, req.optInt("pageNo"), req.optInt("pageSize")));
            }
            case "api/resource/getReplys": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject r : newestFirst(replies)) if (r.getInt("commentId") == req.optInt("commentId")) list.add(reply(r));
                return ok(page(list, req.optInt("pageNo"), req.optInt("pageSize")));
            }
            case "api/immediate/getImmediateList":
                return ok(page(immediate, req.optInt("pageNo"), req.optInt("pageSize")));
            case "api/schedule/getScheduleListByDate": {
                Map<String, JSONArray> byDay = new LinkedHashMap<>();
                for (JSONObject r : races)
                    if (r.getString("date").startsWith(req.optString("date") + "-")) byDay.computeIfAbsent(r.getString("date"), d -> new JSONArray()).put(r);
                JSONArray list = new JSONArray();
                for (Map.Entry<String, JSONArray> e : byDay.entrySet()) list.put(new JSONObject().put("date", e.getKey()).put("array", e.getValue()));
                return ok(list);
            }
            case "api/version/getVersionInfo":
                return ok(version);
            case "api/vip/getVipProList":
                return ok(new JSONArray(products));
            case "api/brand/opinion/getBrandList":
                return ok(new JSONArray(brands));
            case "api/brand/opinion/getBrandOpinionListByBrandId":
                return opinions(req);
            case "api/user/login": {
                JSONObject u = find(users.values(), "loginName", req.optString("loginName"));
                if (u == null || !u.getString("password").equals(req.optString("password"))) return fail("用户名或密码错误");
                String newToken = UUID.randomUUID().toString().replace("-", "");
                tokens.put(newToken, u.getInt("id"));
                return ok(newToken);
            }
            case "api/user/register": {
                String tel = req.optString("tel"), password = req.optString("password");
                if (tel.isEmpty() || password.isEmpty()) return fail("手机号和密码不能为空");
                if (find(users.values(), "loginName", tel) != null) return fail("该手机号已注册");
                if (!useCode(tel, req.optString("code"))) return fail("验证码错误");
                int id = nextUserId++;
                users.put(id, new JSONObject().put("id", id).put("loginName", tel).put("password", password)
                        .put("name", "骑友" + tel.substring(Math.max(0, tel.length() - 4))).put("vipStatus", 0).put("vipLostDate", 0));
                return ok(String.valueOf(id));
            }
            case "api/user/view/code":
            case "api/user/view/code/validate/new":
                return sendCode(req.optString("loginName"));
            case "api/user/check/password/code": {
                String tel = req.optString("loginName");
                if (find(users.values(), "loginName", tel) == null) return fail("该手机号未注册");
                if (!useCode(tel, req.optString("code"))) return fail("验证码错误");
                return ok(validate("tel:" + tel));
            }
            case "api/user/update/password/by/tel": {
                String tel = req.optString("tel");
                JSONObject u = find(users.values(), "loginName", tel);
                if (u == null || !("tel:" + tel).equals(validates.remove(req.optString("validateCode")))) return fail("验证已失效，请重新获取验证码");
                if (req.optString("newPassword").isEmpty()) return fail("新密码不能为空");
                u.put("password", req.optString("newPassword"));
                return ok(null);
            }
        }
        if (me == null) return USER_PATHS.contains(path) ? fail("token无效，请重新登录") : null;
        int myId = me.getInt("id");
        switch (path) {
            case "api/user/getUserInfoById":
                return ok(user(me));
            case "api/user/setUserInfoById":
                if (req.has("name")) me.put("name", req.getString("name"));
                if (req.has("desc")) me.put("description", req.getString("desc"));
                if (req.has("bornDay")) me.put("birthday", req.getString("bornDay"));
                if (req.has("img")) me.put("img", req.getString("img"));
                if (req.has("gender")) {
                    int gender = parseInt(req.getString("gender"));
                    if (gender != 0 && gender != 1) return fail("性别取值错误");
                    me.put("gender", gender);
                }
                return ok(null);
            case "api/user/setRegistrationId":
                me.put("registrationId", req.optString("registrationId"));
                return ok(null);
            case "api/user/closeToken":
                tokens.remove(token);
                return ok(null);
            case "api/user/checkPassword":
                if (!me.getString("password").equals(req.optString("password"))) return fail("密码错误");
                return ok(validate("user:" + myId));
            case "api/user/update/password":
                if (!me.getString("password").equals(req.optString("oldPassword"))) return fail("原密码错误");
                if (req.optString("newPassword").isEmpty()) return fail("新密码不能为空");
                me.put("password", req.optString("newPassword"));
                return ok(null);
            case "api/user/changeTelValidateCode":
                return sendCode(req.optString("newTel"));
            case "api/user/changeTel": {
                String tel = req.optString("newTel");
                if (!("user:" + myId).equals(validates.get(req.optString("validateCode")))) return fail("请先验证密码");
                if (find(users.values(), "loginName", tel) != null) return fail("该手机号已注册");
                if (!useCode(tel, req.optString("code"))) return fail("验证码错误");
                validates.remove(req.optString("validateCode"));
                me.put("loginName", tel);
                return ok(null);
            }
            case "api/user/getOssToken": {
                String key = req.optString("fileName");
                if (key.isEmpty()) return fail("文件名不能为空");
                byte[] sign = new byte[15];
                random.nextBytes(sign);
                JSONObject policy = new JSONObject().put("scope", "ridejoy:" + key).put("deadline", System.currentTimeMillis() / 1000 + 3600);
                // The middle part is random bytes, unlike Qiniu, whose token carries an HMAC-SHA1
                // signature of the encoded policy under the secret key. Qiniu checks that
                // signature, while this stub accepts any token it issued itself whose deadline has
                // not passed.
                String upToken = "stand-in-ak:" + b64(sign) + ":" + b64(policy.toString().getBytes(StandardCharsets.UTF_8));
                uploadTokens.put(upToken, key);
                return ok(upToken);
            }
            case "api/resource/setComment": {
                JSONObject a = articles.get(req.optInt("resourceId"));
                if (a == null) return fail("文章不存在");
                if (req.optString("content").trim().isEmpty()) return fail("评论内容不能为空");
                JSONObject c = new JSONObject().put("id", nextCommentId++).put("articleId", a.getInt("id")).put("userId", myId)
                        .put("content", req.optString("content")).put("timestamp", System.currentTimeMillis());
                comments.put(c.getInt("id"), c);
                return ok(comment(c));
            }
            case "api/resource/setReply": {
                JSONObject c = comments.get(req.optInt("commentId"));
                if (c == null) return fail("评论不存在");
                if (req.optString("content").trim().isEmpty()) return fail("回复内容不能为空");
                JSONObject r = new JSONObject().put("id", nextReplyId++).put("commentId", c.getInt("id")).put("userId", myId)
                        .put("content", req.optString("content")).put("timestamp", System.currentTimeMillis())
                        .put("read", c.getInt("userId") == myId);
                replies.add(r);
                return ok(reply(r));
            }
            case "api/resource/setPraise":
            case "api/resource/removePraise":
            case "api/resource/setCollection":
            case "api/resource/removeCollection": {
                if (!articles.containsKey(req.optInt("resourceId"))) return fail("文章不存在");
                Map<String, Long> marks = path.endsWith("Praise") ? praises : collections;
                String key = myId + ":" + req.optInt("resourceId");
                if (path.contains("/set")) marks.putIfAbsent(key, System.currentTimeMillis());
                else marks.remove(key);
                return ok(null);
            }
            case "api/resource/getPraiseList":
            case "api/resource/getCollectionList": {
                List<JSONObject> list = new ArrayList<>();
                for (Map.Entry<String, Long> e : (path.contains("Praise") ? praises : collections).entrySet()) {
                    if (!e.getKey().startsWith(myId + ":")) continue;
                    JSONObject a = articles.get(parseInt(e.getKey().substring(e.getKey().indexOf(':') + 1)));
                    list.add(0, new JSONObject().put("resourceId", a.getInt("id")).put("resourceTitle", a.getString("title"))
                            .put("createdAt", e.getValue()).put("imageVos", a.optJSONArray("imageVos")));
                }
                return ok(page(list, req.optInt("pageNo"), req.optInt("pageSize")));
            }
            case "api/resource/getCommentList": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject c : newestFirst(comments.values())) if (c.getInt("userId") == myId) list.add(comment(c));
                return ok(page(list, req.optInt("pageNo"), req.optInt("pageSize")));
            }
            case "api/resource/readReply": {
                JSONObject c = comments.get(req.optInt("commentId"));
                if (c == null || c.getInt("userId") != myId) return fail("评论不存在");
                for (JSONObject r : replies) if (r.getInt("commentId") == c.getInt("id")) r.put("read", true);
                return ok(null);
            }
            case "api/resource/checkReadStatus": {
                int unread = 0;
                for (JSONObject c : comments.values()) if (c.getInt("userId") == myId) unread += unread(c);
                return ok(unread > 0 ? 1 : 0);
            }
            case "api/vip/createOrder": {
                JSONObject product = find(products, "id", req.optInt("vipId"));
                if (product == null) return fail("会员产品不存在");
                long now = System.currentTimeMillis();
                String orderId = "RJ" + now + String.format("%04d", nextOrder++);
                orders.put(orderId, new JSONObject().put("orderId", orderId).put("userId", myId).put("productId", product.getInt("id"))
                        .put("totalPrice", product.getDouble("discountPrice")).put("payStatus", 1)
                        .put("timestamp", now).put("createdAt", now).put("updatedAt", now));
                String payment = "out_trade_no=" + orderId + "&subject=" + product.getString("name") + "&total_amount=" + product.getDouble("discountPrice");
                return ok(new JSONObject().put("orderId", orderId).put("result", payment));
            }
            case "api/vip/getOrderInfo": {
                JSONObject order = orders.get(req.optString("orderId"));
                if (order == null || order.getInt("userId") != myId) return fail("订单不存在");
                return ok(order);
            }
        }
        return null;
    }

    private JSONObject opinions(JSONObject req) throws Exception {
        int dateType = req.optInt("dateType", -1);
        if (dateType < 0 || dateType >= opinionSpans.length()) return fail("时间范围错误");
        int days = opinionSpans.getJSONArray(dateType).getInt(0), step = opinionSpans.getJSONArray(dateType).getInt(1);
        JSONArray ids = req.optJSONArray("brands");
        JSONArray list = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject brand = find(brands, "id", ids.optInt(i));
            if (brand == null) continue;
            JSONArray points = new JSONArray();
            int n = days / step, id = brand.getInt("id");
            for (int p = 0; p < n; p++) {
                double wave = 1 + 0.25 * Math.sin(p * 0.9 + id);
                points.put(new JSONObject().put("id", p + 1).put("name", brand.getString("name")).put("name_cn", brand.getString("name"))
                        .put("num", Math.round(brand.getInt("num") * wave)).put("fullNum", Math.round(brand.getInt("fullNum") * wave))
                        .put("day", LocalDate.now().minusDays((long) (n - 1 - p) * step).toString()));
            }
            list.put(new JSONObject().put("name", brand.getString("name")).put("array", points));
        }
        return ok(list);
    }

    // ---- Qiniu's form upload: multipart token, key, file (and crc32); 200 JSON {key, hash} with X-Reqid

    private void upload(HttpExchange exchange, byte[] body) throws Exception {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, byte[]> form = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(headerEnd < 0 ? "" : part.substring(0, headerEnd));
            if (!name.find()) continue;
            String value = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            form.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
        }
        String token = field(form, "token"), key = field(form, "key");
        byte[] file = form.get("file");
        exchange.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        String issuedKey = uploadTokens.get(token);
        if (issuedKey == null || new JSONObject(new String(Base64.getUrlDecoder().decode(token.split(":")[2]), StandardCharsets.UTF_8))
                .getLong("deadline") < System.currentTimeMillis() / 1000) {
            send(exchange, 401, "application/json", "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8));
        } else if (!issuedKey.equals(key) || file == null) {
            send(exchange, 400, "application/json", "{\"error\":\"key doesn't match with scope\"}".getBytes(StandardCharsets.UTF_8));
        } else if (form.containsKey("crc32") && !field(form, "crc32").equals(String.valueOf(crc32(file)))) {
            send(exchange, 406, "application/json", "{\"error\":\"crc32 not match\"}".getBytes(StandardCharsets.UTF_8));
        } else {
            files.put(key, file);
            // Qiniu's etag of a file up to 4 MB: 0x16 and the SHA-1, URL-safe Base64
            byte[] hash = new byte[21];
            // Every file gets this single-SHA-1 form here, whatever its size. Qiniu does this only
            // up to 4 MB; for larger files it hashes each 4 MB block, takes the SHA-1 of those
            // hashes and starts the etag with 0x96.
            hash[0] = 0x16;
            System.arraycopy(MessageDigest.getInstance("SHA-1").digest(file), 0, hash, 1, 20);
            send(exchange, 200, "application/json", new JSONObject().put("key", key).put("hash", b64(hash)).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String field(Map<String, byte[]> form, String name) {
        return form.containsKey(name) ? new String(form.get(name), StandardCharsets.UTF_8) : "";
    }

    private static long crc32(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    // ---- replies in the shapes the app's parsers read

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("success", true).put("message", "成功").put("data", data == null ? JSONObject.NULL : data);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("success", false).put("message", message).put("data", JSONObject.NULL);
    }

    private JSONObject sendCode(String phone) throws JSONException {
        if (phone.isEmpty()) return fail("手机号不能为空");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return ok(null);
    }

    private boolean useCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone))) return false;
        codes.remove(phone);
        return true;
    }

    private String validate(String owner) {
        String value = UUID.randomUUID().toString();
        validates.put(value, owner);
        return value;
    }

    private static boolean isVip(JSONObject user) {
        int status = user == null ? 0 : user.optInt("vipStatus");
        return status >= 1 && status <= 3 && user.optLong("vipLostDate") > System.currentTimeMillis();
    }

    private String imageUrl(JSONObject user) {
        String img = user.optString("img", null);
        return img == null || img.startsWith("http") ? img : root + "/files/" + img;
    }

    private JSONObject user(JSONObject u) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : new String[]{"id", "name", "gender", "loginName", "description", "birthday", "vipLostDate"})
            if (u.has(key)) out.put(key, u.get(key));
        return out.put("img", imageUrl(u)).put("vipStatus", isVip(u) ? u.getInt("vipStatus") : 0);
    }

    /** An article as the caller sees it: counts, the caller's like and favourite, no VIP content for others. */
    private JSONObject article(JSONObject a, JSONObject me) throws JSONException {
        JSONObject out = new JSONObject(a.toString());
        int id = a.getInt("id");
        int commentNum = 0, praiseNum = 0, collectNum = 0;
        for (JSONObject c : comments.values()) if (c.getInt("articleId") == id) commentNum++;
        for (String key : praises.keySet()) if (key.endsWith(":" + id)) praiseNum++;
        for (String key : collections.keySet()) if (key.endsWith(":" + id)) collectNum++;
        String mine = me == null ? "" : me.getInt("id") + ":" + id;
        out.put("commentNum", commentNum).put("praiseNum", praiseNum).put("collectNum", collectNum)
                .put("isPraise", praises.containsKey(mine) ? 1 : 0).put("isCollection", collections.containsKey(mine) ? 1 : 0);
        if (a.optInt("isVip") != 0 && !isVip(me)) out.remove("h5Content");
        return out;
    }

    private JSONObject comment(JSONObject c) throws JSONException {
        JSONObject author = users.get(c.getInt("userId"));
        JSONObject a = articles.get(c.getInt("articleId"));
        JSONArray recent = new JSONArray();
        int count = 0;
        for (JSONObject r : newestFirst(replies))
            if (r.getInt("commentId") == c.getInt("id") && count++ < 3) recent.put(reply(r));
        return new JSONObject().put("commentId", c.getInt("id")).put("userId", author.getInt("id")).put("userName", author.optString("name"))
                .put("userImg", imageUrl(author)).put("resourceId", a.getInt("id")).put("resourceTitle", a.getString("title"))
                .put("content", c.getString("content")).put("replyCount", count).put("timestamp", c.getLong("timestamp"))
                .put("type", "0").put("replyVos", recent).put("noReadNum", unread(c));
    }

    private JSONObject reply(JSONObject r) throws JSONException {
        JSONObject c = comments.get(r.getInt("commentId"));
        JSONObject from = users.get(r.getInt("userId")), to = users.get(c.getInt("userId"));
        return new JSONObject().put("id", r.getInt("id")).put("commentId", c.getInt("id")).put("resourceId", c.getInt("articleId"))
                .put("fromUserId", from.getInt("id")).put("fromUserName", from.optString("name")).put("fromUserImg", imageUrl(from))
                .put("toUserId", String.valueOf(to.getInt("id"))).put("toUserName", to.optString("name")).put("toUserImg", imageUrl(to))
                .put("content", r.getString("content")).put("timestamp", r.getLong("timestamp"));
    }

    /** Replies by others to this comment that its author has not yet read. */
    private int unread(JSONObject c) {
        int n = 0;
        for (JSONObject r : replies) if (r.optInt("commentId") == c.optInt("id") && !r.optBoolean("read")) n++;
        return n;
    }

    // ---- small helpers

    private static JSONArray page(List<JSONObject> items, int pageNo, int pageSize) {
        JSONArray out = new JSONArray();
        int from = (Math.max(pageNo, 1) - 1) * Math.max(pageSize, 0);
        for (int i = from; i < items.size() && i < from + pageSize; i++) out.put(items.get(i));
        return out;
    }

    private static List<JSONObject> newestFirst(Iterable<JSONObject> items) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject item : items) list.add(item);
        list.sort((x, y) -> Long.compare(y.optLong("timestamp"), x.optLong("timestamp")));
        return list;
    }

    private static JSONObject find(Iterable<JSONObject> items, String key, Object value) {
        for (JSONObject item : items) if (String.valueOf(value).equals(item.optString(key, null))) return item;
        return null;
    }

    private static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    private static String b64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }
}
