/*
 * STAND-IN, not the real service: a small local replacement for the SSO API gateway
 * (https://apigw.sso.go.th/), used only by the tests and the local start of the app. It serves the
 * paths the app calls over HTTPS on 127.0.0.1:443 from the sample data in stubs/gateway-data.json,
 * with the self-signed certificate in stubs/gateway.p12 (the app's assets hold the same certificate).
 * It checks the client's Basic auth and the members' passwords, issues random tokens that expire,
 * answers 401 to unknown or expired tokens, filters by year, sums totals, saves hospital changes
 * and records notification registrations, all in memory.
 */
package gateway;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class GatewayServer {

    /** The app's client credentials (Network/ApiClient.basicAuth is "Basic " + base64 of id:secret). */
    public static final String CLIENT_ID = "sso_mobile_app";
    public static final String CLIENT_SECRET = "sso_mobile_secret";

    static final String DATA_FILE = "stubs/gateway-data.json";
    static final String KEY_STORE = "stubs/gateway.p12";
    static final char[] KEY_STORE_PASSWORD = "stand-in-gateway".toCharArray();
    static final int PORT = 443;
    static final long TOKEN_LIFETIME_SECONDS = 3600;

    static final String SERVICE = "/rest/wsfm/v1.0.0/service";
    static final String COMPANY_SERVICE = "/rest/wsfm/v1.0.0/company/service";
    static final String DENTAL = "/rest/edent/v1.0.0/local_ctr_digest_service.php";
    static final String REGISTRATION = "/notification-registration";
    static final String NEWS = "/apiNews_pr/getRlations_news";
    static final String NEWS_DETAIL = NEWS + "/detail/";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static HttpsServer server;
    private static JsonObject data;
    /** access token -> {user name, expiry in ms} */
    private static final Map<String, Object[]> accessTokens = new HashMap<>();
    /** refresh token -> {user name, scope} */
    private static final Map<String, String[]> refreshTokens = new HashMap<>();
    /** user name -> saved hospital code */
    private static final Map<String, String> savedHospitals = new HashMap<>();
    private static final List<Map<String, String>> registrations = new ArrayList<>();

    /** Starts the server once per JVM (later calls do nothing); paths are relative to the working directory. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            reset();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(KEY_STORE)) {
                keyStore.load(in, KEY_STORE_PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, KEY_STORE_PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "gateway-stand-in");
                t.setDaemon(true);
                return t;
            }));
            s.createContext("/", GatewayServer::handle);
            s.start();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("gateway stand-in could not start on 127.0.0.1:" + PORT, e);
        }
    }

    /** Reloads the data file and forgets tokens, saved hospital changes and registrations. */
    public static synchronized void reset() {
        try (Reader r = new InputStreamReader(new FileInputStream(DATA_FILE), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(r).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + DATA_FILE, e);
        }
        accessTokens.clear();
        refreshTokens.clear();
        savedHospitals.clear();
        registrations.clear();
    }

    /** Every notification registration so far (deviceId, token, username), oldest first. */
    public static synchronized List<Map<String, String>> registrations() {
        return registrations.stream().map(LinkedHashMap::new).collect(Collectors.toList());
    }

    /** The hospital code saved by saveSelectHospital for this user, or null. */
    public static synchronized String savedHospital(String user) {
        return savedHospitals.get(user);
    }

    /** Makes every access token issued so far expired; refresh tokens stay usable. */
    public static synchronized void expireTokens() {
        for (Object[] t : accessTokens.values()) {
            t[1] = 0L;
        }
    }

    private static void handle(HttpExchange ex) {
        try {
            Reply reply;
            try {
                synchronized (GatewayServer.class) {
                    reply = route(ex);
                }
            } catch (Exception e) {
                e.printStackTrace();
                reply = error(500, "server_error");
            }
            byte[] body = GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(reply.status, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static Reply route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        Map<String, String> query = params(ex.getRequestURI().getRawQuery());
        if (path.equals(NEWS) || path.startsWith(NEWS_DETAIL)) {
            return "GET".equals(method) ? news(path) : error(405, "method_not_allowed");
        }
        if (path.equals("/token")) {
            return "POST".equals(method) ? token(ex) : error(405, "method_not_allowed");
        }
        if (!path.equals(SERVICE) && !path.equals(COMPANY_SERVICE) && !path.equals(DENTAL) && !path.equals(REGISTRATION)) {
            return error(404, "not_found");
        }
        JsonObject member = bearer(ex.getRequestHeaders().getFirst("Authorization"));
        if (member == null) {
            return error(401, "invalid_token");
        }
        if (path.equals(REGISTRATION)) {
            return "POST".equals(method) ? register(ex) : error(405, "method_not_allowed");
        }
        if (!"GET".equals(method)) {
            return error(405, "method_not_allowed");
        }
        boolean employer = "employer".equals(str(member, "type"));
        if (path.equals(COMPANY_SERVICE)) {
            if (!employer) {
                return error(403, "not_an_employer");
            }
            if (!"getCompanyUserInfo".equals(query.get("cmd"))) {
                return error(404, "unknown_cmd");
            }
            JsonObject bean = obj("memberName", str(member, "memberName"));
            bean.addProperty("ssoNo", str(member, "ssoNo"));
            return ok(obj("memberTokenBean", bean));
        }
        // getPersonalInfo answers an employer too, who has no personal record (no personalInfo)
        if (employer && !(path.equals(SERVICE) && "getPersonalInfo".equals(query.get("cmd")))) {
            return error(403, "not_an_insured_person");
        }
        if (path.equals(DENTAL)) {
            JsonObject o = obj("ssoNum", str(member, "username"));
            o.addProperty("yearRemainClaimBalance", str(member, "dentalBalance"));
            return ok(o);
        }
        return service(member, query);
    }

    private static Reply service(JsonObject m, Map<String, String> q) {
        String cmd = q.get("cmd");
        String year = q.get("year");
        String user = str(m, "username");
        if ("getPersonalHospital".equals(cmd)) {
            JsonObject person = obj("firstName", str(m, "firstName"));
            person.addProperty("lastName", str(m, "lastName"));
            person.addProperty("ssoNum", user);
            JsonObject hospital = obj("hospitalCode", str(m, "hospitalCode"));
            hospital.addProperty("hospitalName", hospitalName(str(m, "hospitalCode")));
            hospital.addProperty("mselExpireDate", str(m, "mselExpireDate"));
            JsonObject o = obj("person", person);
            o.add("personHospital", hospital);
            o.add("personS40Info", m.get("personS40Info"));
            o.add("changeReasonList", m.get("changeReasons"));
            return ok(o);
        }
        if ("getPersonalInfo".equals(cmd)) {
            JsonObject info = new JsonObject();
            for (String k : new String[]{"firstName", "lastName", "activeStatusDesc", "empRegisterDate"}) {
                info.addProperty(k, str(m, k));
            }
            info.addProperty("ssoNum", user);
            JsonObject o = m.has("firstName") ? obj("personalInfo", info) : new JsonObject();
            o.add("hospitalInfo", obj("hospitalName", hospitalName(str(m, "hospitalCode"))));
            return ok(o);
        }
        if ("getOldage".equals(cmd)) {
            String[] parts = {"employeePaid", "employerPaid", "govermentPaid"};
            BigDecimal[] sums = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
            JsonArray detail = new JsonArray();
            for (JsonElement e : m.getAsJsonArray("oldage")) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                BigDecimal rowTotal = BigDecimal.ZERO;
                for (int i = 0; i < parts.length; i++) {
                    BigDecimal v = row.get(parts[i]).getAsBigDecimal();
                    sums[i] = sums[i].add(v);
                    rowTotal = rowTotal.add(v);
                }
                row.addProperty("totalPaid", rowTotal);
                detail.add(row);
            }
            JsonObject sum = new JsonObject();
            sum.addProperty("totalEmployeePaid", sums[0]);
            sum.addProperty("totalEmployerPaid", sums[1]);
            sum.addProperty("totalGovermentPaid", sums[2]);
            sum.addProperty("totalPaid", sums[0].add(sums[1]).add(sums[2]));
            JsonObject o = obj("lastIncremental", data.get("lastIncremental").getAsString());
            o.add("sum", sum);
            o.add("detail", detail);
            return ok(o);
        }
        if ("getEmployeeCntr".equals(cmd) || "getBenefitAll".equals(cmd)) {
            boolean cntr = "getEmployeeCntr".equals(cmd);
            JsonArray detail = new JsonArray();
            for (JsonElement e : m.getAsJsonArray(cntr ? "contributions" : "benefits")) {
                JsonObject row = e.getAsJsonObject();
                // contributions: payPeriod "256801" starts with the year; benefits: paymentDate ends with it
                String key = cntr ? str(row, "payPeriod") : str(row, "paymentDate");
                if (year == null || (cntr ? key.startsWith(year) : key.endsWith("/" + year))) {
                    detail.add(row.deepCopy());
                }
            }
            JsonObject o = obj("lastIncremental", data.get("lastIncremental").getAsString());
            o.add("detail", detail);
            return ok(o);
        }
        if ("listHospital".equals(cmd)) {
            JsonArray list = new JsonArray();
            boolean all = "Y".equals(q.get("allHospital"));
            for (JsonElement h : data.getAsJsonArray("hospitals")) {
                if (all || m.getAsJsonArray("ownHospitals").contains(h.getAsJsonObject().get("value"))) {
                    list.add(h.deepCopy());
                }
            }
            return ok(obj("list", list));
        }
        if ("saveSelectHospital".equals(cmd)) {
            return ok(obj("message", saveHospital(m, q.get("changeReason"), q.get("hospitalCode1"))));
        }
        return error(404, "unknown_cmd");
    }

    /** Returns "" when the change is saved, else the refusal text the app shows. */
    private static String saveHospital(JsonObject m, String reason, String code) {
        String user = str(m, "username");
        if (savedHospitals.containsKey(user)) {
            return "ท่านได้ยื่นขอเปลี่ยนโรงพยาบาลแล้ว ไม่สามารถยื่นขอเปลี่ยนซ้ำได้ในปีนี้";
        }
        JsonArray reasons = m.getAsJsonArray("changeReasons");
        // reasons are numbered 1-3 in the member's own list; a '*' in a value marks one that can't be chosen
        int r = reason != null && reason.matches("[1-3]") ? Integer.parseInt(reason) : 0;
        if (r == 0 || r > reasons.size() || str(reasons.get(r - 1).getAsJsonObject(), "value").indexOf('*') > 0) {
            return "สาเหตุการเปลี่ยนโรงพยาบาลไม่ถูกต้อง";
        }
        JsonObject hospital = hospital(code);
        if (hospital == null) {
            return "ไม่พบโรงพยาบาลที่เลือก";
        }
        if (str(hospital, "value").indexOf('*') >= 0) {
            return "โรงพยาบาลนี้เต็มแล้ว";
        }
        savedHospitals.put(user, str(hospital, "value"));
        return "";
    }

    private static Reply token(HttpExchange ex) throws Exception {
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                (CLIENT_ID + ":" + CLIENT_SECRET).getBytes(StandardCharsets.UTF_8));
        String given = ex.getRequestHeaders().getFirst("Authorization");
        if (given == null || !expected.equals(given.trim())) {
            return error(401, "invalid_client");
        }
        Map<String, String> form;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8))) {
            form = params(r.lines().collect(Collectors.joining("&")));
        }
        String grant = form.get("grant_type");
        String[] grantee; // {user name, scope}
        if ("password".equals(grant)) {
            JsonObject m = member(form.get("username"));
            if (m == null || !str(m, "password").equals(form.get("password"))) {
                return error(400, "invalid_grant", "Authentication failed for " + form.get("username"));
            }
            grantee = new String[]{str(m, "username"), form.containsKey("scope") ? form.get("scope") : "default"};
        } else if ("refresh_token".equals(grant)) {
            grantee = refreshTokens.remove(String.valueOf(form.get("refresh_token")));
            if (grantee == null) {
                return error(400, "invalid_grant", "Invalid refresh token");
            }
        } else {
            return error(400, "unsupported_grant_type");
        }
        String access = newToken();
        String refresh = newToken();
        accessTokens.put(access, new Object[]{grantee[0], System.currentTimeMillis() + TOKEN_LIFETIME_SECONDS * 1000});
        refreshTokens.put(refresh, grantee);
        JsonObject o = obj("access_token", access);
        o.addProperty("refresh_token", refresh);
        o.addProperty("token_type", "Bearer");
        o.addProperty("expires_in", TOKEN_LIFETIME_SECONDS);
        o.addProperty("scope", grantee[1]);
        return ok(o);
    }

    private static Reply register(HttpExchange ex) throws Exception {
        JsonObject body;
        try (Reader r = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
            body = new JsonParser().parse(r).getAsJsonObject();
        } catch (Exception e) {
            return error(400, "invalid_json");
        }
        Map<String, String> reg = new LinkedHashMap<>();
        for (String k : new String[]{"deviceId", "token", "username"}) {
            String v = str(body, k);
            if (v == null || v.isEmpty()) {
                return error(400, "missing_" + k);
            }
            reg.put(k, v);
        }
        registrations.removeIf(old -> old.get("deviceId").equals(reg.get("deviceId")));
        registrations.add(reg);
        return ok(obj("status", "ok"));
    }

    private static Reply news(String path) {
        String id = path.startsWith(NEWS_DETAIL) ? path.substring(NEWS_DETAIL.length()) : null;
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("news")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            if (id == null) {
                n.remove("detail"); // the list carries no bodies
                out.add(n);
            } else if (id.equals(str(n, "id"))) {
                out.add(n);
            }
        }
        if (id != null && out.size() == 0) {
            return error(404, "news_not_found");
        }
        return ok(obj("data", out));
    }

    /** The member behind "Bearer <token>" if the token is known and unexpired, else null. */
    private static JsonObject bearer(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        Object[] t = accessTokens.get(authorization.substring("Bearer ".length()).trim());
        if (t == null || (Long) t[1] <= System.currentTimeMillis()) {
            return null;
        }
        return member((String) t[0]);
    }

    private static JsonObject member(String user) {
        for (JsonElement e : data.getAsJsonArray("members")) {
            if (e.getAsJsonObject().get("username").getAsString().equals(user)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The hospital whose value is code, or code marked full with a '*'; null if none. */
    private static JsonObject hospital(String code) {
        for (JsonElement h : data.getAsJsonArray("hospitals")) {
            String v = str(h.getAsJsonObject(), "value");
            if (v.equals(code) || v.equals(code + "*")) {
                return h.getAsJsonObject();
            }
        }
        return null;
    }

    private static String hospitalName(String code) {
        JsonObject h = hospital(code);
        return h == null ? "" : str(h, "label");
    }

    private static String newToken() {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static Map<String, String> params(String raw) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return map;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement) {
            o.add(key, (JsonElement) value);
        } else {
            o.addProperty(key, (String) value);
        }
        return o;
    }

    private static Reply ok(JsonObject body) {
        return new Reply(200, body);
    }

    private static Reply error(int status, String error) {
        return error(status, error, error.replace('_', ' '));
    }

    private static Reply error(int status, String error, String description) {
        JsonObject o = obj("error", error);
        o.addProperty("error_description", description);
        return new Reply(status, o);
    }

    private static final class Reply {
        final int status;
        final JsonObject body;
        Reply(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }
    }
}
