/*
 * Stand-in of the app's server (the real one can't be had). A JDK HttpServer on 127.0.0.1 that answers every path
 * of com.brasaro.user.util.Constants with HTTP 200 and {"meta":{"code":..,"message":..},"data":..}, keeping its
 * state in memory (Db, loaded from seed.json). It also serves the terms page and plain placeholder PNGs under
 * /img/, and two hooks for tests: /__reset (state back to the seed) and /__state (the whole state as JSON).
 * Run alone: mvn -q test-compile exec:java@server [-Dstub.port=8089]
 */
package com.brasaro.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import static com.brasaro.stub.Db.all;
import static com.brasaro.stub.Db.arr;
import static com.brasaro.stub.Db.contains;
import static com.brasaro.stub.Db.db;
import static com.brasaro.stub.Db.dbl;
import static com.brasaro.stub.Db.eq;
import static com.brasaro.stub.Db.find;
import static com.brasaro.stub.Db.list;
import static com.brasaro.stub.Db.money;
import static com.brasaro.stub.Db.nextId;
import static com.brasaro.stub.Db.now;
import static com.brasaro.stub.Db.num;
import static com.brasaro.stub.Db.obj;
import static com.brasaro.stub.Db.page;
import static com.brasaro.stub.Db.pick;

public final class StubServer {

    private static final Object LOCK = new Object();
    private static final String[] STATUS = {"", "待使用", "已完成", "已取消", "待付款"};
    private static final String[] CODE_STATE = {"未使用", "已使用", "已退款"};
    private static HttpServer server;
    private static int port;

    private StubServer() {
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("StubServer listening on http://127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    /** Starts the server once in this class loader; a second call does nothing. */
    public static synchronized void start(int p) throws IOException {
        if (server != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        port = p;
        reset();
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), p), 0);
        s.createContext("/", StubServer::handle);
        s.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
    }

    /** Puts the state back to the seed. */
    public static void reset() throws IOException {
        synchronized (LOCK) {
            try {
                Db.reset(port);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                send(ex, "image/png", png(path.substring(5)));
                return;
            }
            Map<String, String> p = params(ex);
            if (path.equals("/static/terms.html")) {
                send(ex, "text/html; charset=utf-8", db.getString("terms").getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object reply;
            synchronized (LOCK) {
                if (path.equals("/__reset")) {
                    Db.reset(port);
                    reply = ok("", "reset");
                } else if (path.equals("/__state")) {
                    reply = db;
                } else {
                    reply = route(path, p);
                }
            }
            send(ex, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, "application/json; charset=utf-8",
                    ("{\"meta\":{\"code\":500,\"message\":\"服务器错误\"},\"data\":" + JSONObject.quote(e.toString())
                            + "}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Query string and body merged, the body winning; an empty value counts as absent. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        parse(ex.getRequestURI().getRawQuery(), p);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        String body = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        JSONObject o = null;
        if (body.startsWith("{")) {
            try {
                o = new JSONObject(body); // the Ping++ library may post its charge request as JSON
            } catch (JSONException e) {
                o = null;
            }
        }
        if (o != null) {
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                if (!o.optString(k).isEmpty()) {
                    p.put(k, o.optString(k));
                }
            }
        } else {
            parse(body, p);
        }
        return p;
    }

    private static void parse(String s, Map<String, String> p) throws IOException {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
            if (!k.isEmpty() && !v.isEmpty()) {
                p.put(k, v);
            }
        }
    }

    private static final Map<String, byte[]> PNGS = new HashMap<String, byte[]>();

    /** A 64x64 PNG of one colour, the colour taken from the name. */
    private static synchronized byte[] png(String name) throws IOException {
        byte[] b = PNGS.get(name);
        if (b == null) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int h = name.hashCode();
            int rgb = Color.HSBtoRGB((h & 0xff) / 255f, 0.45f + ((h >> 8) & 0x3f) / 255f, 0.75f);
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 64; x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            b = out.toByteArray();
            PNGS.put(name, b);
        }
        return b;
    }

    // ---------------------------------------------------------------- replies

    private static JSONObject reply(int code, String message, Object data) throws JSONException {
        return obj("meta", obj("code", code, "message", message), "data", data);
    }

    private static JSONObject ok(String message, Object data) throws JSONException {
        return reply(200, message, data);
    }

    private static JSONObject ok(Object data) throws JSONException {
        return reply(200, "成功", data);
    }

    private static JSONObject fail(int code, String message) throws JSONException {
        return reply(code, message, null);
    }

    private static JSONObject needLogin() throws JSONException {
        return fail(401, "请先登录");
    }

    private static JSONObject user(Map<String, String> p) throws JSONException {
        return p.containsKey("token") ? find("users", "token", p.get("token")) : null;
    }

    /** A handler for signed-in users only. */
    private interface Signed {
        JSONObject handle(JSONObject u, Map<String, String> p) throws JSONException;
    }

    /** Runs the handler with the user of the request's token, or refuses when the token names no user. */
    private static JSONObject signedIn(Map<String, String> p, Signed handler) throws JSONException {
        JSONObject u = user(p);
        return u == null ? needLogin() : handler.handle(u, p);
    }

    private static JSONObject userById(Map<String, String> p) throws JSONException {
        return p.containsKey("bamaso_id") ? find("users", "bamaso_id", p.get("bamaso_id")) : null;
    }

    /** The record of the table with that key value, if it is the user's; else null. */
    private static JSONObject owned(JSONObject u, String table, String key, String value) throws JSONException {
        JSONObject r = find(table, key, value);
        return r != null && r.optInt("user") == uid(u) ? r : null;
    }

    private static int uid(JSONObject u) {
        return u.optInt("bamaso_id");
    }

    private static boolean isTel(String tel) {
        return tel != null && tel.matches("1\\d{10}");
    }

    // ---------------------------------------------------------------- routing

    private static JSONObject route(String path, Map<String, String> p) throws Exception {
        switch (path) {
            case "/api/user/login": return login(p);
            case "/api/user/login_sms": return loginSms(p);
            case "/api/user/register": return register(p);
            case "/api/user/check_tel": return checkTel(p);
            case "/api/user/check_registered":
                return find("users", "tel", p.get("tel")) != null ? ok("验证码已发送", null) : fail(404, "该手机号未注册");
            case "/api/user/reset_password": return resetPassword(p);
            case "/api/user/check_password": return signedIn(p, StubServer::checkPassword);
            case "/api/user/change_password": return signedIn(p, StubServer::changePassword);
            case "/api/user/change_tel": return signedIn(p, StubServer::changeTel);
            case "/api/user/me": return signedIn(p, StubServer::me);
            case "/api/user/growth": return signedIn(p, StubServer::growth);
            case "/api/user/profile": return signedIn(p, StubServer::profile);
            case "/api/user/nickname": return signedIn(p, StubServer::nickname);
            case "/api/user/baby/add": return signedIn(p, (u, q) -> baby(u, q, false));
            case "/api/user/baby/edit": return signedIn(p, (u, q) -> baby(u, q, true));
            case "/api/user/avatar": return signedIn(p, StubServer::avatar);
            case "/api/interest/levels": return ok(obj("levela", db.get("levela"), "levelc", new JSONArray()));
            case "/api/interest/tags": return interestTags(p);
            case "/api/feedback": return feedback(p);
            case "/api/contact/list": return signedIn(p, StubServer::contacts);
            case "/api/contact/add": return signedIn(p, StubServer::contactAdd);
            case "/api/contact/edit":
            case "/api/contact/edit_v1": return signedIn(p, StubServer::contactEdit);
            case "/api/contact/delete": return signedIn(p, StubServer::contactDelete);
            case "/api/contact/set_default": return signedIn(p, StubServer::contactDefault);
            case "/api/catalog/categories": return ok(obj("cats", db.get("cats")));
            case "/api/catalog/cities": return ok(db.get("cities"));
            case "/api/catalog/hot": return ok(db.get("hotcats"));
            case "/api/catalog/classify": return ok(db.get("classify"));
            case "/api/catalog/keywords": return ok(db.get("keywords"));
            case "/api/catalog/zones": return ok(db.get("zones"));
            case "/api/special/home": return specialHome();
            case "/api/special/goods": return specialGoods(p);
            case "/api/goods/list": return goodsList(p);
            case "/api/goods/detail": return goodsDetail(p);
            case "/api/goods/like":
            case "/api/goods/unlike":
            case "/api/goods/been": return ok("操作成功", null);
            case "/api/goods/notice": return ok(db.getString("nobuy"), null);
            case "/api/goods/comments": return goodsComments(p);
            case "/api/goods/my_comment": return signedIn(p, StubServer::myComment);
            case "/api/org/detail": return orgDetail(p);
            case "/api/org/intro": return withOrg(p, "intro");
            case "/api/org/gallery": return withOrg(p, "gallery");
            case "/api/org/map": return withOrg(p, "map");
            case "/api/teacher/list": return teachers(p);
            case "/api/teacher/detail": return teacherDetail(p);
            case "/api/teacher/visit": return teacherVisit(p);
            case "/api/fav/toggle": return signedIn(p, StubServer::favToggle);
            case "/api/fav/goods": return signedIn(p, (u, q) -> favList(u, q, "1"));
            case "/api/fav/teachers": return signedIn(p, (u, q) -> favList(u, q, "2"));
            case "/api/fav/orgs": return signedIn(p, (u, q) -> favList(u, q, "3"));
            case "/api/fav/delete": return signedIn(p, StubServer::favDelete);
            case "/api/school/fav": return signedIn(p, StubServer::artFav);
            case "/api/school/favs": return signedIn(p, StubServer::artFavs);
            case "/api/order/flow_info": return flowInfo(p);
            case "/api/order/preview": return preview(p);
            case "/api/order/create": return signedIn(p, StubServer::orderCreate);
            case "/api/order/list": return signedIn(p, StubServer::orderList);
            case "/api/order/count": return signedIn(p, StubServer::orderCount);
            case "/api/order/detail": return signedIn(p, StubServer::orderDetail);
            case "/api/order/cards": return signedIn(p, StubServer::cards);
            case "/api/order/cancel_codes": return signedIn(p, StubServer::cancelCodes);
            case "/api/order/cancel": return signedIn(p, StubServer::cancelUnpaid);
            case "/api/pay/charge":
            case "/api/tip/charge":
            case "/api/video/charge": return charge(p);
            case "/api/tip/order": return tipOrder(p);
            case "/api/message/list": return signedIn(p, StubServer::messages);
            case "/api/message/delete": return signedIn(p, StubServer::messageDelete);
            case "/api/im/add_friend": return ok("添加成功", null);
            case "/api/im/users": return imUsers(p);
            case "/api/school/articles": return articles(p);
            case "/api/school/categories": return ok(db.get("art_cats"));
            case "/api/school/slides": return ok(db.get("slides"));
            case "/api/school/related": return related(p);
            case "/api/school/article": return article(p);
            case "/api/school/comments": return artComments(p);
            case "/api/school/comment": return signedIn(p, StubServer::artComment);
            case "/api/video/categories": return ok(obj("categories", db.get("video_cats")));
            case "/api/video/list": return videoList(p);
            case "/api/video/owned": return videoOwned(p);
            case "/api/video/order_free": return videoFree(p);
            case "/api/video/order": return videoOrder(p);
            case "/api/video/mine": return myVideos(p);
            case "/api/video/paid": return videoPaid(p);
            default: return fail(404, "接口不存在");
        }
    }

    // ---------------------------------------------------------------- account

    private static JSONObject login(Map<String, String> p) throws JSONException {
        JSONObject u = find("users", "tel", p.get("tel"));
        if (u == null || u.optString("password").isEmpty() || !u.optString("password").equals(p.get("password"))) {
            return fail(400, "手机号或密码错误");
        }
        return ok("登录成功", pick(u, "token", "bamaso_id", "imima", "tel", "nickname"));
    }

    private static JSONObject loginSms(Map<String, String> p) throws JSONException {
        String tel = p.get("tel");
        if (!isTel(tel)) {
            return fail(400, "请输入正确的手机号");
        }
        JSONObject u = find("users", "tel", tel);
        if (u == null) {
            u = newUser(tel, "");
        }
        return ok("登录成功", obj("token", u.get("token"),
                "user", pick(u, "code", "bamaso_id", "imima", "tel", "nickname", "face_img")));
    }

    private static JSONObject newUser(String tel, String password) throws JSONException {
        int id = nextId("users", "bamaso_id");
        JSONObject u = obj("bamaso_id", id, "tel", tel, "password", password, "token", "tok-" + id + "-" + System.nanoTime() % 100000,
                "code", password.isEmpty() ? "0" : "1", "nickname", "用户" + tel.substring(7),
                "face_img", "http://127.0.0.1:" + port + "/img/user" + id + ".png", "imima", "im" + id + "pw",
                "growth", obj("tineng", 60, "shejiao", 60, "shenmei", 60, "yanjie", 60, "techang", 60, "renzhi", 60),
                "baby", new JSONArray());
        arr("users").put(u);
        return u;
    }

    private static JSONObject register(Map<String, String> p) throws JSONException {
        String tel = p.get("tel");
        if (!isTel(tel)) {
            return fail(400, "请输入正确的手机号");
        }
        if (find("users", "tel", tel) != null) {
            return fail(409, "该手机号已注册");
        }
        String pw = p.get("password");
        if (pw == null || pw.length() < 8 || pw.length() > 16) {
            return fail(400, "密码应为8-16位");
        }
        JSONObject u = newUser(tel, pw);
        return ok("注册成功", obj("token", u.get("token"), "user", pick(u, "bamaso_id", "imima", "tel", "nickname")));
    }

    private static JSONObject checkTel(Map<String, String> p) throws JSONException {
        if (!isTel(p.get("tel"))) {
            return fail(400, "请输入正确的手机号");
        }
        return find("users", "tel", p.get("tel")) == null ? ok("该手机号可以使用", null) : fail(409, "该手机号已注册");
    }

    private static JSONObject resetPassword(Map<String, String> p) throws JSONException {
        JSONObject u = find("users", "tel", p.get("tel"));
        if (u == null) {
            return fail(404, "该手机号未注册");
        }
        if (!p.containsKey("password")) {
            return fail(400, "请输入新密码");
        }
        u.put("password", p.get("password")).put("code", "1");
        return ok("密码修改成功", null);
    }

    private static boolean oldPasswordOk(JSONObject u, String old) {
        return u.optString("password").isEmpty() || u.optString("password").equals(old);
    }

    private static JSONObject checkPassword(JSONObject u, Map<String, String> p) throws JSONException {
        return oldPasswordOk(u, p.get("password")) ? ok("验证成功", null) : fail(400, "原密码错误");
    }

    private static JSONObject changePassword(JSONObject u, Map<String, String> p) throws JSONException {
        if (!oldPasswordOk(u, p.get("password"))) {
            return fail(400, "原密码错误");
        }
        if (!p.containsKey("newpass")) {
            return fail(400, "请输入新密码");
        }
        u.put("password", p.get("newpass")).put("code", "1");
        return ok("密码修改成功", null);
    }

    private static JSONObject changeTel(JSONObject u, Map<String, String> p) throws JSONException {
        String tel = p.get("newtel");
        if (!isTel(tel)) {
            return fail(400, "请输入正确的手机号");
        }
        if (find("users", "tel", tel) != null) {
            return fail(409, "该手机号已注册");
        }
        u.put("tel", tel);
        return ok("手机号修改成功", null);
    }

    private static JSONObject me(JSONObject u, Map<String, String> p) throws JSONException {
        int orders = 0;
        int codes = 0;
        for (JSONObject o : all("orders", "user", uid(u))) {
            if (o.optInt("status") != 3) {
                orders++;
            }
            codes += liveCodes(o).size();
        }
        JSONObject d = pick(u, "face_img", "tel", "nickname", "bamaso_id");
        return ok(d.put("order_count", orders).put("codes_count", codes));
    }

    private static JSONObject growth(JSONObject u, Map<String, String> p) throws JSONException {
        JSONObject d = new JSONObject(u.getJSONObject("growth").toString());
        return ok(d.put("bamaso_id", u.get("bamaso_id")).put("nickname", u.get("nickname")));
    }

    private static JSONObject profile(JSONObject u, Map<String, String> p) throws JSONException {
        return ok(obj("user", pick(u, "nickname", "face_img", "tel", "bamaso_id"), "baby", u.get("baby")));
    }

    private static JSONObject nickname(JSONObject u, Map<String, String> p) throws JSONException {
        if (!p.containsKey("nickname")) {
            return fail(400, "请输入昵称");
        }
        u.put("nickname", p.get("nickname"));
        return ok("修改成功", null);
    }

    private static JSONObject baby(JSONObject u, Map<String, String> p, boolean edit) throws JSONException {
        String sex = p.get("sex");
        if (!"1".equals(sex) && !"2".equals(sex)) {
            return fail(400, "请选择宝宝性别");
        }
        if (!p.containsKey("year")) {
            return fail(400, "请选择出生年份");
        }
        JSONArray babies = u.getJSONArray("baby");
        JSONObject b = null;
        if (edit) {
            for (int i = 0; i < babies.length(); i++) {
                if (eq(babies.getJSONObject(i).opt("id"), p.get("id"))) {
                    b = babies.getJSONObject(i);
                }
            }
            if (b == null) {
                return fail(404, "宝宝信息不存在");
            }
        } else {
            int id = 1;
            for (JSONObject x : all("users", null, null)) {
                JSONArray bs = x.getJSONArray("baby");
                for (int i = 0; i < bs.length(); i++) {
                    id = Math.max(id, bs.getJSONObject(i).optInt("id") + 1);
                }
            }
            b = obj("id", id);
            JSONArray front = new JSONArray().put(b); // the screens show baby[0]: the newest comes first
            for (int i = 0; i < babies.length(); i++) {
                front.put(babies.get(i));
            }
            u.put("baby", front);
        }
        String tags = p.containsKey("tags") ? p.get("tags").replaceAll(",+$", "") : "";
        b.put("sex", sex.equals("1") ? "男孩" : "女孩").put("child_sex", sex)
                .put("child_birth_year", p.get("year")).put("tag", tags.isEmpty() ? "0" : tags);
        return ok("保存成功", null);
    }

    private static JSONObject avatar(JSONObject u, Map<String, String> p) throws JSONException {
        if (p.containsKey("userpic")) {
            u.put("face_img", p.get("userpic"));
        }
        return ok("上传成功", pick(u, "face_img"));
    }

    private static JSONObject interestTags(Map<String, String> p) throws JSONException {
        JSONArray tags = db.getJSONObject("levelc").optJSONArray(p.get("la") + "-" + p.get("lb"));
        return tags == null ? fail(404, "暂无标签") : ok(tags);
    }

    private static JSONObject feedback(Map<String, String> p) throws JSONException {
        if (!p.containsKey("contents")) {
            return fail(400, "请输入反馈内容");
        }
        arr("feedback").put(obj("contents", p.get("contents"), "tel", p.get("tel"), "created_at", now()));
        return ok("感谢您的反馈", null);
    }

    // ---------------------------------------------------------------- contacts

    private static JSONObject contacts(JSONObject u, Map<String, String> p) throws JSONException {
        JSONArray a = new JSONArray();
        List<JSONObject> l = all("contacts", "user", uid(u));
        Collections.sort(l, (x, y) -> y.optString("default").compareTo(x.optString("default"))); // the default first
        for (JSONObject c : l) {
            a.put(pick(c, "id", "name", "tel", "default"));
        }
        return ok(a);
    }

    private static JSONObject contact(JSONObject u, Map<String, String> p) throws JSONException {
        return owned(u, "contacts", "id", p.get("id"));
    }

    private static boolean telTaken(JSONObject u, String tel, JSONObject except) throws JSONException {
        for (JSONObject c : all("contacts", "user", uid(u))) {
            if (c != except && c.optString("tel").equals(tel)) {
                return true;
            }
        }
        return false;
    }

    private static void makeDefault(JSONObject u, JSONObject target) throws JSONException {
        for (JSONObject c : all("contacts", "user", uid(u))) {
            c.put("default", c == target ? "1" : "0");
        }
    }

    private static JSONObject contactAdd(JSONObject u, Map<String, String> p) throws JSONException {
        if (!p.containsKey("name") || !isTel(p.get("tel"))) {
            return fail(400, "请填写联系人姓名和正确的手机号");
        }
        if (telTaken(u, p.get("tel"), null)) {
            return fail(409, "联系人手机号已存在");
        }
        boolean first = all("contacts", "user", uid(u)).isEmpty();
        JSONObject c = obj("id", nextId("contacts", "id"), "user", uid(u), "name", p.get("name"), "tel", p.get("tel"),
                "default", "0");
        arr("contacts").put(c);
        if (first || "1".equals(p.get("default"))) {
            makeDefault(u, c);
        }
        return ok("添加成功", pick(c, "id", "name", "tel", "default"));
    }

    private static JSONObject contactEdit(JSONObject u, Map<String, String> p) throws JSONException {
        JSONObject c = contact(u, p);
        if (c == null) {
            return fail(404, "联系人不存在");
        }
        if (p.containsKey("tel") && (!isTel(p.get("tel")) || telTaken(u, p.get("tel"), c))) {
            return fail(409, "联系人手机号已存在");
        }
        if (p.containsKey("name")) {
            c.put("name", p.get("name"));
        }
        if (p.containsKey("tel")) {
            c.put("tel", p.get("tel"));
        }
        if ("1".equals(p.get("default"))) {
            makeDefault(u, c);
        }
        return ok("修改成功", pick(c, "id", "name", "tel", "default"));
    }

    private static JSONObject contactDelete(JSONObject u, Map<String, String> p) throws JSONException {
        JSONObject c = contact(u, p);
        if (c == null) {
            return fail(404, "联系人不存在");
        }
        Db.remove("contacts", c);
        List<JSONObject> rest = all("contacts", "user", uid(u));
        if ("1".equals(c.optString("default")) && !rest.isEmpty()) {
            makeDefault(u, rest.get(0));
        }
        return ok("删除成功", null);
    }

    private static JSONObject contactDefault(JSONObject u, Map<String, String> p) throws JSONException {
        JSONObject c = contact(u, p);
        if (c == null) {
            return fail(404, "联系人不存在");
        }
        makeDefault(u, c);
        return ok("设置成功", null);
    }

    // ---------------------------------------------------------------- catalogue and goods

    private static JSONObject good(String id) throws JSONException {
        return id == null ? null : find("goods", "good_id", id);
    }

    /** The places taken by orders that are not cancelled. */
    private static int taken(JSONObject g) throws JSONException {
        int n = 0;
        for (JSONObject o : all("orders", "good_id", g.get("good_id"))) {
            if (o.optInt("status") != 3) {
                n += o.optInt("goods_count");
            }
        }
        return n;
    }

    private static int sold(JSONObject g) throws JSONException {
        return g.optInt("sold") + taken(g);
    }

    private static JSONObject goodsItem(JSONObject g) throws JSONException {
        JSONObject o = pick(g, "good_id", "name", "city_name", "zone_name", "btnover", "levelb", "btnvalue", "price",
                "orig_price", "attr", "goods_tags", "tag", "lat", "lng", "submit_type", "created_at", "address");
        return o.put("goods_img", g.getJSONArray("goods_img").get(0)).put("orders", String.valueOf(sold(g)));
    }

    private static double km(JSONObject g, double lat, double lng) {
        double dy = (g.optDouble("lat") - lat) * 111.0;
        double dx = (g.optDouble("lng") - lng) * 111.0 * Math.cos(Math.toRadians(lat));
        return Math.sqrt(dx * dx + dy * dy);
    }

    private static JSONObject goodsList(Map<String, String> p) throws JSONException {
        final String q = p.get("q");
        final boolean located = p.containsKey("lat") && p.containsKey("lng");
        final double lat = dbl(p.get("lat"));
        final double lng = dbl(p.get("lng"));
        double meter = p.containsKey("meter") ? dbl(p.get("meter")) : 0;
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject g : all("goods", null, null)) {
            if (q != null && !(g.optString("name").contains(q) || g.optString("goods_tags").contains(q)
                    || g.optString("tag").contains(q))
                    || p.containsKey("cat") && !"all".equals(p.get("cat")) && !contains(g.optJSONArray("cats"), p.get("cat"))
                    || p.containsKey("owner") && !eq(g.opt("owner"), p.get("owner"))
                    && !contains(g.optJSONArray("teachers"), p.get("owner"))
                    || p.containsKey("toplist") && !eq(g.opt("toplist"), p.get("toplist"))
                    || p.containsKey("zone_name") && !g.optString("zone_name").equals(p.get("zone_name"))
                    || meter > 0 && located && km(g, lat, lng) > meter) {
                continue;
            }
            l.add(g);
        }
        final String sort = String.valueOf(p.get("sort"));
        final Map<Object, Integer> soldBy = new HashMap<Object, Integer>();
        for (JSONObject g : l) {
            soldBy.put(g, sold(g));
        }
        Comparator<JSONObject> by = null;
        if (sort.equals("popular")) {
            by = (a, b) -> soldBy.get(b) - soldBy.get(a);
        } else if (sort.equals("new")) {
            by = (a, b) -> b.optString("created_at").compareTo(a.optString("created_at"));
        } else if (sort.equals("price_asc")) {
            by = (a, b) -> Double.compare(a.optDouble("price"), b.optDouble("price"));
        } else if (sort.equals("price_desc")) {
            by = (a, b) -> Double.compare(b.optDouble("price"), a.optDouble("price"));
        } else if (sort.equals("distance") && located) {
            by = (a, b) -> Double.compare(km(a, lat, lng), km(b, lat, lng));
        }
        if (by != null) {
            Collections.sort(l, by);
        }
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject g : l) {
            items.add(goodsItem(g));
        }
        return ok(page(items, num(p, "next_cursor", 1), num(p, "perpage", 10), "goods", "next_cursor"));
    }

    private static boolean faved(JSONObject u, String type, Object target) throws JSONException {
        if (u == null) {
            return false;
        }
        for (JSONObject f : all("favs", "user", uid(u))) {
            if (eq(f.opt("type"), type) && eq(f.opt("target"), String.valueOf(target))) {
                return true;
            }
        }
        return false;
    }

    private static String heart(boolean on) {
        return on ? "fa-heart" : "fa-heart-o";
    }

    private static JSONObject goodsDetail(Map<String, String> p) throws JSONException {
        JSONObject g = good(p.get("good_id"));
        if (g == null) {
            return fail(404, "课程不存在");
        }
        JSONObject d = new JSONObject(g.toString());
        List<JSONObject> cs = all("goods_comments", "good_id", g.get("good_id"));
        JSONObject comments = obj("count", cs.size());
        JSONArray cl = new JSONArray();
        for (int i = cs.size() - 1; i >= 0 && cl.length() < 2; i--) {
            cl.put(commentItem(cs.get(i)));
        }
        if (cl.length() > 0) {
            comments.put("list", cl).put("contents", cl.getJSONObject(0).get("contents"))
                    .put("nickname", cl.getJSONObject(0).get("nickname"))
                    .put("created_at", cl.getJSONObject(0).get("created_at"));
        }
        d.put("fav", heart(faved(user(p), "1", g.get("good_id")))).put("orders", String.valueOf(sold(g)))
                .put("comments", comments).put("remain", g.optInt("stock") - taken(g));
        return ok(d);
    }

    private static JSONObject commentItem(JSONObject c) throws JSONException {
        return pick(c, "id", "nickname", "contents", "created_at", "score", "service", "response", "description");
    }

    private static String avg(List<JSONObject> cs, String... keys) {
        double sum = 0;
        for (JSONObject c : cs) {
            for (String k : keys) {
                sum += dbl(c.optString(k));
            }
        }
        return String.format(Locale.ROOT, "%.1f", cs.isEmpty() ? 0 : sum / cs.size() / keys.length);
    }

    private static JSONObject goodsComments(Map<String, String> p) throws JSONException {
        String type = String.valueOf(p.get("comments_type"));
        if (type.equals("good_comments")) {
            JSONObject g = good(p.get("good_id"));
            if (g == null) {
                return fail(404, "课程不存在");
            }
            List<JSONObject> cs = all("goods_comments", "good_id", g.get("good_id"));
            String ct = p.containsKey("comm_type") ? p.get("comm_type") : "4";
            JSONArray a = new JSONArray();
            for (int i = cs.size() - 1; i >= 0; i--) {
                if (ct.equals("4") || eq(cs.get(i).opt("score"), ct)) {
                    a.put(commentItem(cs.get(i)));
                }
            }
            JSONObject stats = obj("score", avg(cs, "service", "response", "description"), "total_count", cs.size(),
                    "service", avg(cs, "service"), "response", avg(cs, "response"), "description", avg(cs, "description"));
            return ok(obj("comments", a, "statistics", stats));
        }
        JSONObject u = user(p);
        if (u == null) {
            return needLogin();
        }
        if (!p.containsKey("content")) {
            return fail(400, "请输入评论内容");
        }
        JSONObject order = p.containsKey("order_id") ? find("orders", "order_id", p.get("order_id")) : null;
        if (order != null && order.optInt("user") != uid(u)) {
            order = null;
        }
        String goodId = order != null ? order.optString("good_id") : p.get("good_id");
        JSONObject mine = myCommentOn(u, order, goodId);
        JSONObject c;
        if (type.equals("editComment")) {
            if (mine == null) {
                return fail(404, "评论不存在");
            }
            c = mine;
        } else if (type.equals("addComment") || type.equals("reviewComment")) {
            if (type.equals("addComment") && order == null || good(goodId) == null) {
                return fail(404, "订单不存在");
            }
            if (mine != null) {
                return fail(201, "您已经评论过了");
            }
            c = obj("id", nextId("goods_comments", "id"), "good_id", good(goodId).get("good_id"), "user", uid(u),
                    "order_id", order == null ? "" : order.get("order_id"), "nickname", u.optString("nickname"),
                    "created_at", now());
            arr("goods_comments").put(c);
            if (order != null) {
                order.put("next_status", "");
            }
        } else {
            return fail(400, "未知的评论类型");
        }
        String score = p.containsKey("commValue") ? p.get("commValue") : "3";
        c.put("contents", p.get("content")).put("score", score)
                .put("service", rating(p, "commService")).put("response", rating(p, "commResponse"))
                .put("description", rating(p, "commDesponse"));
        return ok(type.equals("editComment") ? "修改评论成功" : "评论成功", commentItem(c));
    }

    private static String rating(Map<String, String> p, String key) {
        return String.format(Locale.ROOT, "%.1f", p.containsKey(key) ? dbl(p.get(key)) : 5.0);
    }

    /** The user's comment on an order when one is named, else on the goods item. */
    private static JSONObject myCommentOn(JSONObject u, JSONObject order, String goodId) throws JSONException {
        for (JSONObject c : all("goods_comments", "user", uid(u))) {
            if (order != null ? eq(c.opt("order_id"), order.optString("order_id"))
                    : eq(c.opt("good_id"), goodId)) {
                return c;
            }
        }
        return null;
    }

    private static JSONObject myComment(JSONObject u, Map<String, String> p) throws JSONException {
        JSONObject g = good(p.get("good_id"));
        if (g == null) {
            return fail(404, "课程不存在");
        }
        JSONObject d = obj("address", g.get("address"), "seller", g.get("saler_name"), "tags", g.get("goods_tags"));
        JSONObject c = myCommentOn(u, null, g.optString("good_id"));
        if (c == null) {
            return ok("", d);
        }
        d.put("order", obj("order_id", c.get("order_id"), "good_id", g.get("good_id")))
                .put("comment", pick(c, "contents", "score", "description", "service", "response"));
        return reply(201, "您已经评论过了", d);
    }

    private static JSONObject specialHome() throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject s : all("specials", null, null)) {
            a.put(pick(s, "id", "title", "img", "kind"));
        }
        return ok(a);
    }

    private static JSONObject specialGoods(Map<String, String> p) throws JSONException {
        JSONObject s = find("specials", "id", p.get("id"));
        if (s == null) {
            return fail(404, "专题不存在");
        }
        JSONArray items = s.getJSONArray("items");
        JSONArray a = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            String id = items.optString(i);
            switch (s.getString("kind")) {
                case "art":
                    a.put(pick(find("articles", "article_id", id), "article_id", "title", "created_at", "visits", "cover_img"));
                    break;
                case "video":
                    a.put(pick(find("lessons", "lesson_id", id), "lesson_id", "title", "price", "max_learn", "cover_img"));
                    break;
                default:
                    a.put(goodsItem(good(id)));
            }
        }
        return ok(obj("special", pick(s, "id", "title", "headstr", "img"), "goods", a));
    }

    // ---------------------------------------------------------------- orgs and teachers

    private static JSONObject orgDetail(Map<String, String> p) throws JSONException {
        JSONObject o = find("orgs", "bamaso_id", p.get("owner"));
        if (o == null) {
            return fail(404, "机构不存在");
        }
        JSONObject d = pick(o, "bamaso_id", "logo", "org_shortname", "province", "city", "zone_name", "address", "lat",
                "lng", "tag");
        return ok(d.put("fav", heart(faved(user(p), "3", o.get("bamaso_id")))));
    }

    private static JSONObject withOrg(Map<String, String> p, String what) throws JSONException {
        JSONObject o = find("orgs", "bamaso_id", p.get("owner"));
        if (o == null) {
            return fail(404, "机构不存在");
        }
        if (what.equals("map")) {
            return ok(pick(o, "bamaso_id", "org_shortname", "address", "lat", "lng"));
        }
        return ok(o.get(what));
    }

    private static JSONObject teacherItem(JSONObject t) throws JSONException {
        return pick(t, "bamaso_id", "teacher_name", "face", "stars", "zone_name", "tag");
    }

    private static JSONObject teachers(Map<String, String> p) throws JSONException {
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject t : all("teachers", "org_id", p.get("owner"))) {
            items.add(teacherItem(t));
        }
        if (items.isEmpty()) {
            return reply(404, "暂无老师", obj("teachers", new JSONArray()));
        }
        return ok(page(items, num(p, "next_cursor", 1), num(p, "perpage", 10), "teachers", "next_cursor"));
    }

    private static JSONObject teacherDetail(Map<String, String> p) throws JSONException {
        JSONObject t = find("teachers", "bamaso_id", p.get("owner"));
        if (t == null) {
            return fail(404, "老师不存在");
        }
        JSONObject d = pick(t, "bamaso_id", "face", "visits", "tag", "province", "city", "intro", "org_id", "scores",
                "comment", "zone_name", "stars");
        d.put("name", t.get("teacher_name")).put("total_comments", t.getJSONArray("comment").length())
                .put("fav", heart(faved(user(p), "2", t.get("bamaso_id"))));
        JSONArray gs = new JSONArray();
        for (JSONObject g : all("goods", null, null)) {
            if (contains(g.optJSONArray("teachers"), t.optString("bamaso_id"))) {
                gs.put(pick(g, "good_id", "name", "price"));
            }
        }
        d.put("goods", gs);
        JSONObject o = find("orgs", "bamaso_id", t.get("org_id"));
        if (o != null) {
            d.put("bamaso_id_org", o.get("bamaso_id")).put("org_logo", o.get("logo"))
                    .put("org_shortname", o.get("org_shortname"));
        }
        return ok(d);
    }

    private static JSONObject teacherVisit(Map<String, String> p) throws JSONException {
        JSONObject t = find("teachers", "bamaso_id", p.get("owner"));
        if (t == null) {
            return fail(404, "老师不存在");
        }
        t.put("visits", t.optInt("visits") + 1);
        return ok(pick(t, "visits"));
    }

    // ---------------------------------------------------------------- favourites

    private static JSONObject favToggle(JSONObject u, Map<String, String> p) throws JSONException {
        String type = p.get("type");
        String target = p.get("goodid");
        JSONObject rec = "1".equals(type) ? good(target)
                : "2".equals(type) ? find("teachers", "bamaso_id", target) : find("orgs", "bamaso_id", target);
        if (rec == null) {
            return fail(404, "收藏对象不存在");
        }
        String kind = "1".equals(type) || "2".equals(type) ? type : "3";
        for (JSONObject f : all("favs", "user", uid(u))) {
            if (eq(f.opt("type"), kind) && eq(f.opt("target"), target)) {
                Db.remove("favs", f);
                return ok("取消收藏", obj("fav", heart(false)));
            }
        }
        arr("favs").put(obj("id", nextId("favs", "id"), "user", uid(u), "type", kind, "target", Integer.parseInt(target)));
        return ok("收藏成功", obj("fav", heart(true)));
    }

    private static JSONObject favList(JSONObject u, Map<String, String> p, String type) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject f : all("favs", "user", uid(u))) {
            if (!eq(f.opt("type"), type)) {
                continue;
            }
            String id = f.optString("target");
            JSONObject item = obj("id", f.get("id"), "bamasoid", f.get("target"));
            if (type.equals("1")) {
                JSONObject g = good(id);
                item.put("img", g.getJSONArray("goods_img").get(0)).put("name", g.get("name"))
                        .put("tag", g.get("goods_tags")).put("content", "￥" + g.optString("price"))
                        .put("area", g.optString("city_name") + g.optString("zone_name"));
            } else if (type.equals("2")) {
                JSONObject t = find("teachers", "bamaso_id", id);
                item.put("img", t.get("face")).put("name", t.get("teacher_name")).put("tag", t.get("tag"))
                        .put("content", t.get("intro")).put("area", t.optString("city") + t.optString("zone_name"));
            } else {
                JSONObject o = find("orgs", "bamaso_id", id);
                item.put("img", o.get("logo")).put("name", o.get("org_shortname")).put("tag", o.get("tag"))
                        .put("content", o.get("address")).put("area", o.optString("city") + o.optString("zone_name"));
            }
            a.put(item);
        }
        return ok(a);
    }

    private static JSONObject favDelete(JSONObject u, Map<String, String> p) throws JSONException {
        JSONObject f = owned(u, "favs", "id", p.get("id"));
        if (f == null) {
            return fail(404, "收藏不存在");
        }
        Db.remove("favs", f);
        return ok("删除成功", null);
    }

    private static JSONObject artFavOf(JSONObject u, String articleId) throws JSONException {
        for (JSONObject f : all("art_favs", "user", uid(u))) {
            if (eq(f.opt("article_id"), articleId)) {
                return f;
            }
        }
        return null;
    }

    private static JSONObject artFav(JSONObject u, Map<String, String> p) throws JSONException {
        JSONObject a = find("articles", "article_id", p.get("id"));
        if (a == null) {
            return fail(404, "文章不存在");
        }
        JSONObject f = artFavOf(u, a.optString("article_id"));
        if ("cut".equals(p.get("type"))) {
            if (f != null) {
                Db.remove("art_favs", f);
            }
            return ok("取消收藏", null);
        }
        if (f == null) {
            arr("art_favs").put(obj("user", uid(u), "article_id", a.get("article_id")));
        }
        return ok("收藏成功", null);
    }

    private static JSONObject artFavs(JSONObject u, Map<String, String> p) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject f : all("art_favs", "user", uid(u))) {
            JSONObject a = find("articles", "article_id", f.get("article_id"));
            out.put(pick(a, "id", "article_id", "title", "visits", "cover_img")
                    .put("name", find("art_cats", "id", a.get("levelc")).get("name")));
        }
        return ok(out);
    }

    // ---------------------------------------------------------------- buying and orders

    private static JSONObject flowInfo(Map<String, String> p) throws JSONException {
        JSONObject g = good(p.get("goodid"));
        if (g == null) {
            return fail(404, "课程不存在");
        }
        JSONArray ts = new JSONArray();
        JSONArray ids = g.getJSONArray("teachers");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject t = find("teachers", "bamaso_id", ids.get(i));
            ts.put(obj("name", t.get("teacher_name"), "bamaso_id", t.get("bamaso_id")));
        }
        return ok(obj("name", g.get("name"), "limits", g.optInt("limits"), "teacher", ts,
                "sell_forms", g.get("sell_forms"), "buymax", g.get("buymax")));
    }

    /** The goods item, sell form and count an order or a preview names; null when one is wrong. */
    private static Object[] purchase(Map<String, String> p) throws JSONException {
        JSONObject g = good(p.get("goodid"));
        if (g == null) {
            return null;
        }
        JSONArray forms = g.getJSONArray("sell_forms");
        int sell = num(p, "sell", 0);
        int n = num(p, "num", 1);
        if (sell < 0 || sell >= forms.length() || n < 1) {
            return null;
        }
        return new Object[] {g, forms.getJSONObject(sell), n, sell};
    }

    private static String teacherName(Map<String, String> p) throws JSONException {
        JSONObject t = p.containsKey("model") ? find("teachers", "bamaso_id", p.get("model")) : null;
        return t == null ? "" : t.getString("teacher_name");
    }

    private static JSONObject preview(Map<String, String> p) throws JSONException {
        Object[] b = purchase(p);
        if (b == null) {
            return fail(400, "报名信息有误");
        }
        JSONObject g = (JSONObject) b[0];
        JSONObject f = (JSONObject) b[1];
        int n = (Integer) b[2];
        double price = dbl(f.optString("price"));
        return ok(obj("saler", g.get("saler_name"), "name", g.get("name"), "teacher", teacherName(p),
                "strprice", f.get("strprice"), "num", n, "strtotal", "￥" + money(price * n),
                "submit_type", g.get("submit_type"), "price", money(price * n)));
    }

    private static JSONObject orderCreate(JSONObject u, Map<String, String> p) throws JSONException {
        Object[] b = purchase(p);
        if (b == null) {
            return fail(404, "报名信息有误");
        }
        JSONObject g = (JSONObject) b[0];
        JSONObject f = (JSONObject) b[1];
        int n = (Integer) b[2];
        int left = g.optInt("stock") - taken(g);
        if (n > left) {
            return fail(400, "报名数量超过剩余名额（剩余" + Math.max(left, 0) + "个）");
        }
        double price = dbl(f.optString("price"));
        boolean pay = price > 0 && !"0".equals(g.optString("submit_type"));
        JSONArray codes = new JSONArray();
        int id = nextId("orders", "order_id");
        for (int i = 0; !pay && i < n; i++) {
            codes.put(obj("code", String.valueOf(100000000000L + (id % 1000) * 10000 + i * 37 + 1), "state", 0));
        }
        JSONObject o = obj("order_id", id, "user", uid(u), "good_id", g.get("good_id"), "sell", b[3],
                "model", p.containsKey("model") ? p.get("model") : "", "status", pay ? 4 : 1,
                "next_status", pay ? ("3".equals(g.optString("submit_type")) ? "支付善款" : "立即支付") : "申请退款",
                "goods_count", n, "goods_price", f.optString("price"),
                "nickname", p.containsKey("address_name") ? p.get("address_name") : u.optString("nickname"),
                "tel", p.containsKey("address_tel") ? p.get("address_tel") : u.optString("tel"),
                "created_at", now(), "group_order_id", null, "codes", codes);
        arr("orders").put(o);
        return ok("下单成功", obj("orders", obj("order_id", id, "price", money(price * n), "goods_price", f.optString("price"),
                "goods_count", n, "goods_name", g.get("name"))));
    }

    private static List<String> liveCodes(JSONObject o) throws JSONException {
        List<String> l = new ArrayList<String>();
        JSONArray cs = o.getJSONArray("codes");
        for (int i = 0; o.optInt("status") == 1 && i < cs.length(); i++) {
            if (cs.getJSONObject(i).optInt("state") == 0) {
                l.add(cs.getJSONObject(i).getString("code"));
            }
        }
        return l;
    }

    private static JSONObject orderRow(JSONObject o) throws JSONException {
        JSONObject g = good(o.optString("good_id"));
        JSONObject r = pick(o, "order_id", "good_id", "goods_count", "goods_price", "created_at", "group_order_id",
                "next_status", "nickname", "tel");
        JSONArray codes = new JSONArray();
        JSONArray cs = o.getJSONArray("codes");
        for (int i = 0; i < cs.length(); i++) {
            codes.put(cs.getJSONObject(i).get("code"));
        }
        double total = dbl(o.optString("goods_price")) * o.optInt("goods_count");
        return r.put("goods_img", g.getJSONArray("goods_img").get(0)).put("goods_name", g.get("name"))
                .put("strstatus", STATUS[o.optInt("status")]).put("strtotal", "￥" + money(total))
                .put("submit_type", g.get("submit_type")).put("status", o.get("status")).put("codes", codes);
    }

    private static List<JSONObject> ordersOf(JSONObject u) throws JSONException {
        List<JSONObject> l = all("orders", "user", uid(u));
        Collections.sort(l, (a, b) -> b.optString("created_at").compareTo(a.optString("created_at")));
        return l;
    }

    private static JSONObject orderList(JSONObject u, Map<String, String> p) throws JSONException {
        String status = p.containsKey("status") ? p.get("status") : "0";
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject o : ordersOf(u)) {
            if (status.equals("0") || eq(o.opt("status"), status)) {
                items.add(orderRow(o));
            }
        }
        return ok(page(items, num(p, "next_cursor", 1), num(p, "perpage", 10), "orders", "next_cursor"));
    }

    private static JSONObject orderCount(JSONObject u, Map<String, String> p) throws JSONException {
        int[] n = new int[5];
        for (JSONObject o : all("orders", "user", uid(u))) {
            n[o.optInt("status")]++;
        }
        return ok(obj("count", obj("s", n[4], "q", n[1], "f", n[2], "c", n[3])));
    }

    private static JSONObject myOrder(Map<String, String> p, JSONObject u) throws JSONException {
        return owned(u, "orders", "order_id", p.get("order_id"));
    }

    private static JSONObject orderDetail(JSONObject u, Map<String, String> p) throws JSONException {
        JSONObject o = myOrder(p, u);
        if (o == null) {
            return fail(404, "订单不存在");
        }
        JSONObject g = good(o.optString("good_id"));
        JSONObject d = orderRow(o);
        JSONArray code = new JSONArray();
        JSONArray cs = o.getJSONArray("codes");
        for (int i = 0; i < cs.length(); i++) {
            JSONObject c = cs.getJSONObject(i);
            String v = c.getString("code");
            code.put(obj("code", v, "strstatus", CODE_STATE[c.optInt("state")], "password", v.substring(v.length() - 4) + "08"));
        }
        JSONArray cancel = new JSONArray();
        for (String c : liveCodes(o)) {
            cancel.put(obj("code", c));
        }
        JSONObject form = g.getJSONArray("sell_forms").optJSONObject(o.optInt("sell"));
        d.put("strprice", "￥" + o.optString("goods_price")).put("address_title", g.get("address"))
                .put("sell_forms", form == null ? "" : form.optString("name")).put("code", code).put("cancelcode", cancel);
        return ok(obj("order", d));
    }

    private static JSONObject cards(JSONObject u, Map<String, String> p) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject o : ordersOf(u)) {
            List<String> live = liveCodes(o);
            if (!live.isEmpty()) {
                a.put(obj("order_id", o.get("order_id"), "good_id", o.get("good_id"),
                        "goods_name", good(o.optString("good_id")).get("name"), "created_at", o.get("created_at"),
                        "codes", list(live)));
            }
        }
        return a.length() == 0 ? reply(404, "暂无卡券", a) : ok(a);
    }

    private static JSONObject cancelCodes(JSONObject u, Map<String, String> p) throws JSONException {
        JSONObject o = myOrder(p, u);
        if (o == null) {
            return fail(404, "订单不存在");
        }
        List<String> live = liveCodes(o);
        List<String> chosen = new ArrayList<String>();
        for (String c : String.valueOf(p.get("code")).split(",")) {
            if (!c.trim().isEmpty()) {
                if (!live.contains(c.trim())) {
                    return fail(400, "验证码 " + c.trim() + " 不可退");
                }
                chosen.add(c.trim());
            }
        }
        if (chosen.isEmpty()) {
            return fail(400, "请选择要退的验证码");
        }
        if (!p.containsKey("cancel_reason")) {
            return fail(400, "请选择退款原因");
        }
        JSONArray cs = o.getJSONArray("codes");
        for (int i = 0; i < cs.length(); i++) {
            if (chosen.contains(cs.getJSONObject(i).getString("code"))) {
                cs.getJSONObject(i).put("state", 2);
            }
        }
        o.put("cancel_reason", p.get("cancel_reason"));
        if (liveCodes(o).isEmpty()) {
            o.put("status", 3).put("next_status", "");
        }
        return ok("申请退款成功", null);
    }

    private static JSONObject cancelUnpaid(JSONObject u, Map<String, String> p) throws JSONException {
        JSONObject o = myOrder(p, u);
        if (o == null) {
            return fail(404, "订单不存在");
        }
        if (o.optInt("status") != 4) {
            return fail(400, "该订单不能取消");
        }
        o.put("status", 3).put("next_status", "");
        return ok("订单已取消", null);
    }

    /** Ping++ charge URLs: a charge object that is never paid (no payment can be made offline). */
    private static JSONObject charge(Map<String, String> p) throws JSONException {
        String orderNo = p.containsKey("order_no") ? p.get("order_no") : "";
        // The credential is left empty, while a real Ping++ charge carries the chosen channel's
        // payment parameters there, which the client library needs to start a payment.
        return ok(obj("id", "ch_stub_" + orderNo, "object", "charge", "order_no", orderNo, "paid", false,
                "amount", num(p, "amount", 0), "channel", p.containsKey("channel") ? p.get("channel") : "alipay",
                "credential", new JSONObject()));
    }

    private static JSONObject tipOrder(Map<String, String> p) throws JSONException {
        if (!p.containsKey("openid")) {
            return fail(400, "请先授权");
        }
        String no = "T" + (arr("tips").length() + 1001);
        arr("tips").put(obj("order_no", no, "openid", p.get("openid"), "nickname", p.get("nickname"),
                "dashang_id", p.get("dashang_id"), "created_at", now()));
        return ok(obj("order_no", no));
    }

    // ---------------------------------------------------------------- messages and IM

    private static JSONObject messages(JSONObject u, Map<String, String> p) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject m : all("messages", "user", uid(u))) {
            a.put(pick(m, "bamaso_id", "name", "sendtime", "cont"));
        }
        return ok(a);
    }

    private static JSONObject messageDelete(JSONObject u, Map<String, String> p) throws JSONException {
        JSONObject m = owned(u, "messages", "bamaso_id", p.get("bamaso_id"));
        if (m == null) {
            return fail(404, "消息不存在");
        }
        Db.remove("messages", m);
        return ok("删除成功", null);
    }

    private static JSONObject imUsers(Map<String, String> p) throws JSONException {
        JSONArray a = new JSONArray();
        for (String id : String.valueOf(p.get("list")).split(",")) {
            JSONObject u = find("users", "bamaso_id", id.trim());
            JSONObject o = find("orgs", "bamaso_id", id.trim());
            JSONObject t = find("teachers", "bamaso_id", id.trim());
            if (u != null) {
                a.put(obj("bamaso_id", u.get("bamaso_id"), "nickname", u.get("nickname"), "face_img", u.get("face_img")));
            } else if (o != null) {
                a.put(obj("bamaso_id", o.get("bamaso_id"), "nickname", o.get("org_shortname"), "face_img", o.get("logo")));
            } else if (t != null) {
                a.put(obj("bamaso_id", t.get("bamaso_id"), "nickname", t.get("teacher_name"), "face_img", t.get("face")));
            }
        }
        return ok(a);
    }

    // ---------------------------------------------------------------- articles

    private static JSONObject articleItem(JSONObject a) throws JSONException {
        return pick(a, "article_id", "id", "title", "created_at", "visits", "cover_img", "levelc");
    }

    private static JSONObject articles(Map<String, String> p) throws JSONException {
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject a : all("articles", p.containsKey("level") ? "levelc" : null, p.get("level"))) {
            items.add(articleItem(a));
        }
        Collections.sort(items, (a, b) -> b.optString("created_at").compareTo(a.optString("created_at")));
        int per = num(p, "paginate", 10);
        return ok(page(items, num(p, "next", 1), per, "lists", "next"));
    }

    private static JSONObject related(Map<String, String> p) throws JSONException {
        JSONObject art = find("articles", "article_id", p.get("article_id"));
        String level = p.containsKey("level") ? p.get("level") : art == null ? null : art.optString("levelc");
        JSONArray a = new JSONArray();
        for (JSONObject x : all("articles", level == null ? null : "levelc", level)) {
            if (x != art && a.length() < 5) {
                a.put(articleItem(x));
            }
        }
        return ok(a);
    }

    private static JSONObject article(Map<String, String> p) throws JSONException {
        JSONObject a = find("articles", "article_id", p.get("article_id"));
        if (a == null) {
            return fail(404, "文章不存在");
        }
        JSONObject u = user(p);
        JSONObject d = new JSONObject(a.toString());
        return ok(d.put("isfav", u != null && artFavOf(u, a.optString("article_id")) != null));
    }

    private static JSONObject artComments(Map<String, String> p) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject c : all("art_comments", "article_id", p.get("article_id"))) {
            a.put(pick(c, "id", "name", "pname", "content", "pid"));
        }
        return ok(a);
    }

    private static JSONObject artComment(JSONObject u, Map<String, String> p) throws JSONException {
        JSONObject a = find("articles", "article_id", p.get("article_id"));
        if (a == null) {
            return fail(404, "文章不存在");
        }
        if (!p.containsKey("content")) {
            return fail(400, "请输入评论内容");
        }
        JSONObject parent = null;
        if (p.containsKey("pid") && !"0".equals(p.get("pid"))) {
            parent = find("art_comments", "id", p.get("pid"));
            if (parent == null || !eq(parent.opt("article_id"), a.optString("article_id"))) {
                return fail(404, "回复的评论不存在");
            }
        }
        JSONObject c = obj("id", nextId("art_comments", "id"), "article_id", a.get("article_id"), "user", uid(u),
                "name", u.get("nickname"), "pid", parent == null ? 0 : parent.get("id"),
                "pname", parent == null ? null : parent.get("name"), "content", p.get("content"));
        arr("art_comments").put(c);
        return ok("评论成功", pick(c, "id", "name", "pname", "content"));
    }

    // ---------------------------------------------------------------- video lessons

    private static JSONObject videoList(Map<String, String> p) throws JSONException {
        if (p.containsKey("lesson_id")) {
            JSONObject l = find("lessons", "lesson_id", p.get("lesson_id"));
            return l == null ? fail(404, "课程不存在") : ok(l);
        }
        String cat = p.get("category_id");
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject l : all("lessons", cat == null || cat.equals("0") ? null : "category_id", cat)) {
            items.add(pick(l, "lesson_id", "title", "price", "max_learn", "cover_img", "category_id"));
        }
        int per = Math.max(num(p, "perPage", 8), 1);
        int pg = Math.max(num(p, "page", 1), 1);
        JSONObject d = page(items, pg, per, "data", "next_page");
        return ok(d.put("current_page", pg).put("last_page", Math.max(1, (items.size() + per - 1) / per))
                .put("per_page", per).put("total", items.size()));
    }

    private static boolean owns(JSONObject u, String lessonId) throws JSONException {
        for (JSONObject v : all("video_orders", "user", uid(u))) {
            if (eq(v.opt("lesson_id"), lessonId)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject videoOwned(Map<String, String> p) throws JSONException {
        JSONObject u = userById(p);
        if (u == null) {
            return needLogin();
        }
        return owns(u, p.get("lesson_id")) ? ok("已购买", null) : fail(402, "未购买该课程");
    }

    private static JSONObject videoFree(Map<String, String> p) throws JSONException {
        JSONObject u = userById(p);
        if (u == null) {
            return needLogin();
        }
        JSONObject l = find("lessons", "lesson_id", p.get("lesson_id"));
        if (l == null) {
            return fail(404, "课程不存在");
        }
        if (dbl(l.optString("price")) > 0) {
            return fail(402, "该课程需付费购买");
        }
        if (!owns(u, l.optString("lesson_id"))) {
            arr("video_orders").put(obj("user", uid(u), "lesson_id", l.get("lesson_id")));
        }
        return ok("领取成功", null);
    }

    private static JSONObject videoOrder(Map<String, String> p) throws JSONException {
        JSONObject u = userById(p);
        if (u == null) {
            return needLogin();
        }
        JSONObject l = find("lessons", "lesson_id", p.get("lesson_id"));
        if (l == null) {
            return fail(404, "课程不存在");
        }
        return ok(obj("order_no", "V" + l.get("lesson_id") + "-" + uid(u), "amount", num(p, "amount", 0)));
    }

    /** Ping++'s charge.succeeded notice for a video order ("V<lesson_id>-<bamaso_id>"): the lesson is bought. */
    private static JSONObject videoPaid(Map<String, String> p) throws JSONException {
        String[] no = String.valueOf(p.get("order_no")).substring(1).split("-");
        JSONObject u = no.length == 2 ? find("users", "bamaso_id", no[1]) : null;
        if (u == null || find("lessons", "lesson_id", no[0]) == null) {
            return fail(404, "订单不存在");
        }
        if (!owns(u, no[0])) {
            arr("video_orders").put(obj("user", uid(u), "lesson_id", Integer.valueOf(no[0])));
        }
        return ok("已支付", null);
    }

    private static JSONObject myVideos(Map<String, String> p) throws JSONException {
        JSONObject u = userById(p);
        if (u == null) {
            return needLogin();
        }
        JSONArray a = new JSONArray();
        for (JSONObject v : all("video_orders", "user", uid(u))) {
            JSONObject l = find("lessons", "lesson_id", v.get("lesson_id"));
            a.put(obj("lesson_id", l.get("lesson_id"), "video_lesson", pick(l, "title", "cover_img", "saler", "price")));
        }
        return ok(obj("video_orders", a));
    }
}
