/*
 * Stand-in for the SDK's backend server (the HTTP service behind YSDK_URL): a small local server on
 * 127.0.0.1 for tests and examples. Settings, ad and anti-addiction rules come from conf.json,
 * ad.json and anti.json next to this class. Sign-in and billing are plain stand-ins: only tokens
 * handed out by issueToken pass, and nothing is ever marked paid.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class LocalBackend {
    /** errcode of a sign-in or billing refusal: the token was not issued here. */
    private static final int BAD_TOKEN = 1101;
    private static final int NOT_REAL_NAME_REGISTERED = 3101;
    /** token -> openid; filled by issueToken, shared by all instances. */
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    interface Handler {
        JSONObject handle(Map<String, String> query, byte[] body) throws Exception;
    }

    private final String secret = randomHex(16);
    private final JSONObject conf = load("conf.json");
    private final JSONObject ad = load("ad.json");
    private final JSONObject anti = load("anti.json");
    private final List<JSONObject> statEvents = Collections.synchronizedList(new ArrayList<>());
    /** "openid|date" -> seconds played that day. */
    private final Map<String, Long> played = new ConcurrentHashMap<>();
    private final Set<String> seenOpenIds = ConcurrentHashMap.newKeySet();
    private final Map<String, Handler> handlers = new HashMap<>();
    private HttpServer server;
    private String baseUrl = "";

    public LocalBackend() {
        // start jobs
        handlers.put("/conf/get_conf", (q, b) -> ok().put("data", new JSONObject().put("sdk_conf", settings(q.get("openappid")))));
        handlers.put("/conf/get_ysdk_update_conf", (q, b) -> ok().put("time", System.currentTimeMillis() / 1000)
                .put("data", new JSONObject().put("patch_info", "").put("sdk_conf", settings(q.get("appid")).toString())));
        handlers.put("/ad/get_ad", (q, b) -> getAd(q));
        handlers.put("/auth/wx_scan_code_login", (q, b) -> scanCodeSignature(q));
        handlers.put("/stat/report", (q, b) -> statReport(b));
        // anti-addiction
        handlers.put("/anti/judge_timing", signedIn((q, b) -> judge(q.getOrDefault("openid", ""),
                Long.parseLong(q.getOrDefault("duration", "0")), q.getOrDefault("traceId", ""))));
        handlers.put("/anti/query_certification", signedIn((q, b) -> queryCertification(q.getOrDefault("openid", ""))));
        // sign-in and billing stand-ins
        handlers.put("/auth/qq_verify_login", (q, b) -> verifyLogin(q, "qq"));
        handlers.put("/auth/wx_verify_code", (q, b) -> verifyLogin(q, "wx"));
        handlers.put("/pay/get_midas_offerid", (q, b) -> midasOfferId(new JSONObject(new String(b, StandardCharsets.UTF_8))));
        handlers.put("/pay/pay_info_encode", (q, b) -> payInfoEncode(new JSONObject(new String(b, StandardCharsets.UTF_8))));
        // login: the QQ profile and the guest sign-in
        handlers.put("/relation/qq_userinfo", (q, b) -> qqUserInfo(q.getOrDefault("openid", ""), q.getOrDefault("openkey", "")));
        handlers.put("/auth/guest_verify_login", (q, b) -> guestLogin(q));
        // WeChat login: the profile, and a refresh (isCheckATK=0) that gets a new access token for the refresh token
        handlers.put("/relation/wx_userinfo", (q, b) -> wxUserInfo(q.getOrDefault("openid", ""), q.getOrDefault("atk", "")));
        handlers.put("/auth/wx_verify_login", (q, b) -> {
            if ("0".equals(q.get("isCheckATK"))) {
                q.remove("atk");
            }
            return verifyLogin(q, "wx");
        });
        // floating icon: the config (iconConfig), the icon image and the tab pages (served in serve)
        handlers.put("/icon/get_game_assistant", (q, b) -> iconConfig(q));
        // message box: a signed-in player's messages of a scene (msgbox.json), with the pay switch
        handlers.put("/msgbox/get_msg", signedIn((q, b) -> messages(q)));
        // share: the picture a share uploads (the PNG as the body), kept and served back at the imgUrl the answer gives
        handlers.put("/share/upload_pic", (q, b) -> sharePicUpload(b));
    }

    /** Binds 127.0.0.1:port (0 = any free port) and returns the base URL, e.g. http://127.0.0.1:8080. */
    public synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::serve);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        return baseUrl;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The stat events received so far, in order. */
    public List<JSONObject> statEvents() {
        synchronized (statEvents) {
            return new ArrayList<>(statEvents);
        }
    }

    /** For the sign-in stand-ins: registers and returns a new token (also usable as a WX code) for openId. */
    public static String issueToken(String openId) {
        String token = randomHex(16);
        TOKENS.put(token, openId);
        return token;
    }

    public static void main(String[] args) throws IOException {
        String url = new LocalBackend().start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("LocalBackend listening on " + url);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String type = "application/json; charset=utf-8";
        int status = 200;
        byte[] out;
        try {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.equals("/ad/image.png")) {
                type = "image/png";
                out = adImage(query.getOrDefault("appid", ""));
            } else if (path.equals("/ad/landing")) {
                type = "text/html; charset=utf-8";
                out = ("<html><body><h1>Ad for app " + query.getOrDefault("appid", "").replaceAll("[^\\w-]", "")
                        + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/share/pic/") && sharePics.containsKey(path)) {
                type = "image/png";
                out = sharePics.get(path);
            } else if (path.startsWith("/hades/")) {
                type = "application/octet-stream";
                out = hadesLibrary(path.substring("/hades/".length()));
            } else if (path.equals("/icon/image.png") || path.equals("/icon/tab")) {
                type = path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8";
                out = path.endsWith(".png") ? iconImage() : ("<html><body><h1>Tab " + query.getOrDefault("id", "")
                        .replaceAll("[^\\w-]", "") + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
            } else {
                Handler handler = handlers.get(path);
                status = handler == null ? 404 : 200;
                JSONObject reply = handler == null ? fail(404, "unknown path") : handler.handle(query, body);
                out = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            out = ("{\"ret\":1,\"errcode\":400,\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /** The Hades library file named name (any bytes, the same for a name), served at /hades/name. */
    private static byte[] hadesLibrary(String name) {
        return ("Hades library stand-in " + name + "\n").repeat(64).getBytes(StandardCharsets.UTF_8);
    }

    /** The md5 of the file served at /hades/name, which a run hands to the Hades loader. */
    public static String hadesLibraryMd5(String name) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(hadesLibrary(name)));
    }

    private JSONObject settings(String appId) throws JSONException {
        JSONObject found = conf.optJSONObject(appId == null ? "" : appId);
        return new JSONObject((found != null ? found : conf.getJSONObject("default")).toString());
    }

    /** The ad from ad.json, live from a minute ago until live_minutes from now. */
    private JSONObject getAd(Map<String, String> q) throws JSONException {
        long now = System.currentTimeMillis();
        String appId = q.getOrDefault("appid", "");
        return ok().put("ad_info", new JSONObject()
                .put("image_url", ad.getString("image_url").replace("{base}", baseUrl).replace("{appid}", appId))
                .put("action_url", ad.getString("action_url").replace("{base}", baseUrl).replace("{appid}", appId))
                .put("start_time", now - 60_000L)
                .put("end_time", now + ad.getLong("live_minutes") * 60_000L));
    }

    private static byte[] adImage(String appId) throws IOException {
        BufferedImage image = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(appId.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 640, 360);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** SHA-1 over the sorted key=value pairs plus this server's secret. */
    private JSONObject scanCodeSignature(Map<String, String> q) throws Exception {
        if (q.getOrDefault("openappid", "").isEmpty() || q.getOrDefault("noncestr", "").isEmpty()) {
            return fail(400, "openappid and noncestr are required");
        }
        Map<String, String> signed = new TreeMap<>();
        signed.put("appid", q.getOrDefault("appid", ""));
        signed.put("openappid", q.get("openappid"));
        signed.put("scope", q.getOrDefault("scope", ""));
        signed.put("noncestr", q.get("noncestr"));
        signed.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder text = new StringBuilder();
        JSONObject reply = ok();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
            reply.put(e.getKey(), e.getValue());
        }
        return reply.put("signature", hex(MessageDigest.getInstance("SHA-1").digest(
                text.append("key=").append(secret).toString().getBytes(StandardCharsets.UTF_8))));
    }

    private JSONObject statReport(byte[] body) throws JSONException {
        JSONArray events = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            statEvents.add(events.getJSONObject(i));
        }
        return ok().put("count", events.length());
    }

    /** Uploaded share pictures: path served at -> the PNG's bytes. */
    private final Map<String, byte[]> sharePics = new ConcurrentHashMap<>();

    private JSONObject sharePicUpload(byte[] png) throws JSONException {
        if (png.length == 0) {
            return fail(400, "no picture");
        }
        String path = "/share/pic/" + randomHex(8) + ".png";
        sharePics.put(path, png);
        return ok().put("imgUrl", baseUrl + path);
    }

    private JSONObject player(String openId) {
        JSONObject players = anti.optJSONObject("players");
        JSONObject found = players.optJSONObject(openId);
        return found != null ? found : players.optJSONObject("default");
    }

    /** Adds seconds to openId's play time today; a minor past limit_seconds gets an instruction. */
    private JSONObject judge(String openId, long seconds, String traceId) throws JSONException {
        JSONObject player = player(openId);
        if (player.optInt("isRealName") == 0) {
            return fail(NOT_REAL_NAME_REGISTERED, "real name not registered");
        }
        long total = played.merge(openId + "|" + LocalDate.now(), Math.max(0, seconds), Long::sum);
        long limit = anti.getLong("limit_seconds");
        JSONArray instructions = new JSONArray();
        if (player.optInt("adultType") == 0 && total >= limit) {
            instructions.put(new JSONObject().put("title", anti.getString("title"))
                    .put("content", String.format(anti.getString("content"), total / 60, limit / 60)));
        }
        return ok().put("traceId", traceId.isEmpty() ? UUID.randomUUID().toString() : traceId)
                .put("duration", total).put("instructions", instructions);
    }

    /**
     * Anti-addiction paths pass whom the sign-in paths pass: an openid with a token (atk) issued to
     * it, or a guest signed in here (a guest's record keeps no token).
     */
    private Handler signedIn(Handler handler) {
        return (q, b) -> q.getOrDefault("openid", "").equals(TOKENS.get(q.getOrDefault("atk", "")))
                || guestIds.containsKey(q.getOrDefault("openid", ""))
                ? handler.handle(q, b) : fail(BAD_TOKEN, "token not issued by the sign-in stand-in");
    }

    private JSONObject queryCertification(String openId) throws JSONException {
        JSONObject player = player(openId);
        return ok().put("traceId", UUID.randomUUID().toString()).put("certInfo", new JSONObject()
                .put("isRealName", player.optInt("isRealName")).put("adultType", player.optInt("adultType")));
    }

    /** Passes only tokens from issueToken: atk (or rtk / code for WX) must map to an openid. */
    private JSONObject verifyLogin(Map<String, String> q, String platform) throws JSONException {
        String atk = q.getOrDefault("atk", "");
        String openId = TOKENS.get(atk);
        String rtk = q.getOrDefault("rtk", "");
        if (openId == null && (TOKENS.containsKey(q.getOrDefault("code", "")) || TOKENS.containsKey(rtk))) {
            openId = TOKENS.containsKey(rtk) ? TOKENS.get(rtk) : TOKENS.remove(q.get("code"));
            atk = issueToken(openId);
            rtk = TOKENS.containsKey(rtk) ? rtk : issueToken(openId);
        }
        String claimed = q.getOrDefault("openid", "");
        if (openId == null || (platform.equals("qq") && !claimed.isEmpty() && !claimed.equals(openId))) {
            return fail(BAD_TOKEN, "token not issued by the sign-in stand-in");
        }
        String regChannel = regChannel(q);
        String pf = platform + "_m_" + platform + "-" + regChannel;
        JSONObject reply = ok().put("first", seenOpenIds.add(openId) ? 1 : 0).put("regChannel", regChannel)
                .put("pfKey", hmac(pf + openId).substring(0, 32)).put("pf", pf)
                .put("nick_name", nickName(openId))
                .put("judgeLoginData", "").put("visitorLoginData", "");
        if ("1".equals(q.get("client_hope_switch"))) {
            JSONObject judged = judge(openId, 0, "");
            reply.put(judged.getInt("ret") == 0 ? "judgeLoginData" : "visitorLoginData", judged.toString());
        }
        if (platform.equals("wx")) {
            reply.put("atk", atk).put("atk_expire", 7200).put("openid", openId).put("rtk", rtk);
        }
        return reply;
    }

    /** The player's register channel: the one asked for, else the install channel. */
    private static String regChannel(Map<String, String> q) {
        return q.getOrDefault("regChannel", "").isEmpty() ? q.getOrDefault("channel", "") : q.get("regChannel");
    }

    /** The made-up nick name of a player, from its openid. */
    private static String nickName(String openId) {
        return "player-" + openId.substring(Math.max(0, openId.length() - 4));
    }

    /** Guests signed in here: openid -> guest id. */
    private final Map<String, String> guestIds = new ConcurrentHashMap<>();

    /** The QQ profile of a signed-in player, made from the openid; openkey must be a token issued to it. */
    private JSONObject qqUserInfo(String openId, String openKey) throws JSONException {
        if (openId.isEmpty() || !openId.equals(TOKENS.get(openKey))) {
            return fail(BAD_TOKEN, "token not issued by the sign-in stand-in");
        }
        String[][] places = {{"广东", "深圳"}, {"北京", "北京"}, {"浙江", "杭州"}};
        String[] place = places[Math.floorMod(openId.hashCode(), places.length)];
        return ok().put("nickname", nickName(openId))
                .put("gender", openId.hashCode() % 2 == 0 ? "男" : "女").put("user_id", hmac(openId).substring(0, 16))
                .put("qq_face_url", baseUrl + "/ad/image.png?appid=" + openId) // a solid picture of the player's own colour
                .put("country", "中国").put("province", place[0]).put("city", place[1]);
    }

    /** The WeChat profile of a signed-in player: the QQ one's made-up person, in WeChat's fields. */
    private JSONObject wxUserInfo(String openId, String accessToken) throws JSONException {
        JSONObject person = qqUserInfo(openId, accessToken);
        return person.getInt("ret") != 0 ? person : person.put("openid", openId).put("unionid", person.get("user_id"))
                .put("sex", "女".equals(person.get("gender")) ? "2" : "1").put("picture", person.get("qq_face_url"));
    }

    /** Guest sign-in: no openid makes a new guest, a guest made here signs in again; each gets a new token. */
    private JSONObject guestLogin(Map<String, String> q) throws JSONException {
        String openId = q.getOrDefault("openid", "");
        if (openId.isEmpty()) {
            openId = "G" + randomHex(15).toUpperCase();
            guestIds.put(openId, randomHex(8));
        } else if (!guestIds.containsKey(openId)) {
            return fail(BAD_TOKEN, "guest not signed in here");
        }
        String regChannel = regChannel(q);
        String pf = "guest_m_guest-" + regChannel;
        return ok().put("openid", openId).put("atk", issueToken(openId)).put("guestid", guestIds.get(openId))
                .put("pf", pf).put("pfKey", hmac(pf + openId).substring(0, 32)).put("regChannel", regChannel)
                .put("first", seenOpenIds.add(openId) ? 1 : 0);
    }

    /** Sandbox pay key for a signed-in player; openkey must be a token issued to openid, or a guest's id. */
    private JSONObject midasOfferId(JSONObject body) throws Exception {
        String openId = body.optString("openid");
        String openKey = body.optString("openkey");
        if (openId.isEmpty() || !(openId.equals(TOKENS.get(openKey)) || openKey.equals(guestIds.get(openId)))) {
            return fail(BAD_TOKEN, "token not issued by the sign-in stand-in");
        }
        String token = randomHex(3);
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(("KEY_PREFIX" + token).getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] payKey = hmac(body.optString("appid") + openId).substring(0, 32).getBytes(StandardCharsets.UTF_8);
        return ok().put("data", new JSONObject().put("offerid", body.optString("appid"))
                .put("midasKey", hex(cipher.doFinal(payKey))).put("midasToken", token));
    }

    /** Checks the body's md5 and signs payInfo for a signed-in player; nothing is marked paid. */
    private JSONObject payInfoEncode(JSONObject body) throws Exception {
        String openId = body.optString("openid");
        String text = body.optString("imei") + openId + body.optString("appid") + body.optString("payInfo") + body.opt("timestamp");
        String md5 = hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        boolean signedIn = TOKENS.containsValue(openId);
        JSONObject msg = new JSONObject();
        if (signedIn && md5.equals(body.optString("md5"))) {
            msg.put("openid", openId).put("appid", body.optString("appid")).put("payInfo", body.optString("payInfo"))
                    .put("sig", hmac(body.optString("payInfo") + openId));
        }
        int code = !signedIn ? BAD_TOKEN : msg.length() == 0 ? 400 : 0;
        return (code == 0 ? ok() : fail(code, "pay info refused")).put("code", code)
                .put("data", new JSONObject().put("payInfoVertifyMsg", msg));
    }

    /**
     * The float ball's config from icon.json: the icon, and the tabs of the player (by openid),
     * else of the login platform, else the default tabs.
     */
    private JSONObject iconConfig(Map<String, String> q) throws JSONException {
        JSONObject data = new JSONObject(load("icon.json").toString().replace("{base}", baseUrl));
        JSONObject reply = ok();
        JSONObject fields = data.getJSONObject("icon");
        for (java.util.Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            reply.put(key, fields.get(key));
        }
        JSONObject players = data.getJSONObject("players");
        JSONObject platforms = data.getJSONObject("platforms");
        String openId = q.getOrDefault("openid", "");
        String platform = q.getOrDefault("loginplatform", "");
        return reply.put("tabs", players.has(openId) ? players.get(openId)
                : platforms.has(platform) ? platforms.get(platform) : platforms.get("default"));
    }

    /**
     * From msgbox.json: the messages of the request's scene for its login platform (one without a
     * platform is for all), live now and not among the used-up msg_ids ("_"-joined), with the pay
     * switch (pay_enabled, and pay_config, the message shown in place of a refused payment).
     */
    private JSONObject messages(Map<String, String> q) throws JSONException {
        JSONObject data = new JSONObject(load("msgbox.json").toString().replace("{base}", baseUrl));
        List<String> used = List.of(q.getOrDefault("msg_ids", "").split("_"));
        long now = System.currentTimeMillis() / 1000;
        JSONArray all = data.getJSONArray("messages");
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            if (m.getString("scene").equals(q.get("scene"))
                    && m.optString("platform", q.getOrDefault("loginplatform", "")).equals(q.getOrDefault("loginplatform", ""))
                    && m.getLong("start_time") <= now && now < m.getLong("end_time")
                    && !used.contains(m.getString("message_id"))) {
                list.put(m);
            }
        }
        return ok().put("msg_list", list).put("pay_enabled", data.getBoolean("pay_enabled"))
                .put("pay_config", data.getJSONObject("pay_config"));
    }

    /** The icon's placeholder image, icon.png next to this class. */
    private static byte[] iconImage() throws IOException {
        InputStream in = LocalBackend.class.getResourceAsStream("icon.png");
        try (InputStream data = in != null ? in : new FileInputStream("stubs/backend/icon.png")) {
            return data.readAllBytes();
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("ret", 0).put("errcode", 0).put("msg", "ok");
    }

    private static JSONObject fail(int errcode, String msg) throws JSONException {
        return new JSONObject().put("ret", 1).put("errcode", errcode).put("msg", msg);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                query.putIfAbsent(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private String hmac(String text) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static JSONObject load(String name) {
        InputStream in = LocalBackend.class.getResourceAsStream(name);
        try (InputStream data = in != null ? in : new FileInputStream("stubs/backend/" + name)) {
            return new JSONObject(new String(data.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException(name + ": " + e);
        }
    }
}
