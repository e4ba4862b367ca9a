/*
 * Stand-in for the maker's HTTP server, which can't be had. A small working server on loopback
 * (com.sun.net.httpserver) serving the paths the app calls, from and into a data folder:
 *   firmware/firmware.json + the files beside it   firmware list and downloads
 *   app-version.json                               newest app version per package
 *   insurance.json                                 insurance policies (bound, unbound, updated)
 *   users.json, outbox.txt                         registration, verification codes sent
 *   right-apply.json                               user-right requests
 *   nofly.json                                     dynamic no-fly zones and their list version
 *   static/                                        agreement and privacy pages
 *   records.json + records/                        flight records and the log files a sync uploaded
 * Activation requests (activeDevice, checkDroneActiveStatus2) are always refused.
 * Start: java hostserver.HostServer [port] [dataDir]   (defaults 8790, server-data; a data folder
 * that does not exist yet is first filled with a copy of stubs/hostserver/sample-data)
 */
package hostserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Serves every HTTP request through one loopback handler that first records it in requests. The
 * three file prefixes stream a file from a data subfolder. Other paths go through a switch under
 * the object's lock and answer with a JSON envelope of success, errCode, errMsg and, on success,
 * data, with 404 for an unknown path and 500 when a handler throws. Handlers reread their JSON
 * file on each request and rewrite it whole after a change, while verification codes,
 * authorization codes and tokens are held only in memory. startAgps adds a daemon thread that
 * answers one aid request per TCP connection.
 */
public class HostServer {
    private final File dataDir;
    private final int port;
    private HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> verifyCodes = new HashMap<>();
    private final Map<String, String> authCodes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    /** Every request taken: its path and parameters ("path?{name=value, ...}"), in arrival order. */
    public final java.util.List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();

    public HostServer(File dataDir, int port) {
        this.dataDir = dataDir;
        this.port = port;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8790;
        File dir = new File(args.length > 1 ? args[1] : "server-data");
        File sample = new File("stubs/hostserver/sample-data");
        if (!dir.exists() && sample.isDirectory()) {
            copy(sample.toPath(), dir.toPath());
        }
        HostServer s = new HostServer(dir, port);
        s.start();
        s.startAgps(args.length > 2 ? Integer.parseInt(args[2]) : 46434);
        System.out.println("HostServer on " + s.getUrl() + " data " + dir.getAbsolutePath());
    }

    private static void copy(java.nio.file.Path from, java.nio.file.Path to) throws IOException {
        try (java.util.stream.Stream<java.nio.file.Path> paths = Files.walk(from)) {
            for (java.nio.file.Path p : (Iterable<java.nio.file.Path>) paths::iterator) {
                java.nio.file.Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target);
                }
            }
        }
    }

    public void start() throws IOException {
        dataDir.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            requests.add(path + "?" + new java.util.TreeMap<>(p));
            if (path.startsWith("/v1/firmware/file/")) {
                sendFile(ex, new File(dataDir, "firmware"), path.substring("/v1/firmware/file/".length()));
                return;
            }
            if (path.startsWith("/v1/record/file/")) {
                sendFile(ex, new File(dataDir, "records"), path.substring("/v1/record/file/".length()));
                return;
            }
            if (path.startsWith("/static/")) {
                sendFile(ex, new File(dataDir, "static"), path.substring("/static/".length()));
                return;
            }
            JSONObject answer;
            synchronized (this) {
                answer = route(ex, path, p);
            }
            if (answer == null) {
                send(ex, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "application/json", fail("500", String.valueOf(e)).toJSONString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject route(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        switch (path) {
            case "/v3/firmware/getFirmwareDetail":
                return firmwareList(ex);
            case "/v1/app/getOnlineNewApkFileInfo": {
                JSONObject versions = readObject("app-version.json");
                JSONObject rec = versions.getJSONObject(p.get("pkgName"));
                return rec == null ? fail("404", "no version for " + p.get("pkgName")) : ok(rec);
            }
            case "/v1/insurance/activeDevice":
            case "/v1/insurance/checkDroneActiveStatus2":
                return fail("403", "activation refused");
            case "/v1/insurance/getInsuranceInfo":
                return insuranceInfo(p);
            case "/v1/insurance/checkInsuranceSn":
                return checkInsurance(p);
            case "/v1/insurance/activceInsurance":
                return bindInsurance(p);
            case "/v1/insurance/updateEmail":
                return updateEmail(p);
            case "/v1/insurance/updateInsuranceSn":
                return updateInsuranceSn(p);
            case "/v1/record/fetchFlyRecordByPage":
                return flyRecords(ex, p);
            case "/v1/record/uploadFlyRecord":
                return uploadFlyRecord(ex, p);
            case "/v1/nofly/getDynamicNoflyPois":
                return noFly(p);
            case "/v1/user/sendVerifyCode":
                return sendVerifyCode(p);
            case "/v1/user/register":
                return register(p);
            case "/v1/user/rightApply":
                return rightApply(p);
            case "/v1/oauth/authorize":
                return authorize(p);
            case "/v1/oauth/token":
                return token(p);
            default:
                return null;
        }
    }

    // ---- firmware ----

    private JSONObject firmwareList(HttpExchange ex) throws IOException {
        File dir = new File(dataDir, "firmware");
        JSONArray list = readArray("firmware/firmware.json");
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/v1/firmware/file/";
        JSONArray out = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject fw = (JSONObject) list.getJSONObject(i).clone();
            File file = new File(dir, fw.getString("file"));
            if (!file.isFile()) {
                continue;
            }
            fw.remove("file");
            fw.put("fileUrl", base + file.getName());
            fw.put("fileSize", file.length());
            fw.put("fileEncode", md5(file));
            out.add(fw);
        }
        return ok(out);
    }

    // ---- insurance ----

    private JSONObject insuranceInfo(Map<String, String> p) throws IOException {
        JSONObject policy = policies().getJSONObject(upper(p.get("insuranceSn")));
        if (policy == null) {
            return fail("1001", "insurance not found");
        }
        if (isEmpty(policy.getString("droneSn"))) {
            return fail("1002", "insurance not bound");
        }
        return ok(policy);
    }

    private JSONObject checkInsurance(Map<String, String> p) throws IOException {
        JSONObject policy = policies().getJSONObject(upper(p.get("insuranceSn")));
        if (policy == null) {
            return fail("1001", "insurance not found");
        }
        if (!isEmpty(policy.getString("droneSn"))) {
            return fail("1003", "insurance already bound");
        }
        return ok(policy);
    }

    private JSONObject bindInsurance(Map<String, String> p) throws IOException {
        JSONObject all = policies();
        String droneSn = p.get("droneSn");
        String email = p.get("email");
        JSONObject policy = all.getJSONObject(upper(p.get("insuranceSn")));
        if (isEmpty(droneSn) || !isEmail(email)) {
            return fail("1004", "drone serial and e-mail are required");
        }
        if (policy == null) {
            return fail("1001", "insurance not found");
        }
        if (!isEmpty(policy.getString("droneSn"))) {
            return fail("1003", "insurance already bound");
        }
        if (policyOfDrone(all, droneSn) != null) {
            return fail("1005", "drone already has an insurance");
        }
        policy.put("droneSn", droneSn);
        policy.put("email", email);
        policy.put("status", "1");
        policy.put("activeTime", System.currentTimeMillis());
        write("insurance.json", all);
        return ok(policy);
    }

    private JSONObject updateEmail(Map<String, String> p) throws IOException {
        JSONObject all = policies();
        JSONObject policy = all.getJSONObject(upper(p.get("insuranceSn")));
        if (!isEmail(p.get("email"))) {
            return fail("1004", "invalid e-mail");
        }
        if (policy == null || !p.get("droneSn").equals(policy.getString("droneSn"))) {
            return fail("1006", "insurance not bound to this drone");
        }
        policy.put("email", p.get("email"));
        write("insurance.json", all);
        return ok(policy);
    }

    /** Binds the policy to another drone; the drone it had is left without insurance. */
    private JSONObject updateInsuranceSn(Map<String, String> p) throws IOException {
        JSONObject all = policies();
        String droneSn = p.get("droneSn");
        JSONObject policy = all.getJSONObject(upper(p.get("insuranceSn")));
        if (isEmpty(droneSn)) {
            return fail("1004", "drone serial required");
        }
        if (policy == null) {
            return fail("1001", "insurance not found");
        }
        if (isEmpty(policy.getString("droneSn"))) {
            return fail("1002", "insurance not bound");
        }
        JSONObject other = policyOfDrone(all, droneSn);
        if (other != null && other != policy) {
            return fail("1005", "drone already has an insurance");
        }
        policy.put("droneSn", droneSn);
        write("insurance.json", all);
        return ok(policy);
    }

    private JSONObject policies() throws IOException {
        return readObject("insurance.json");
    }

    private static JSONObject policyOfDrone(JSONObject all, String droneSn) {
        for (String key : all.keySet()) {
            JSONObject o = all.getJSONObject(key);
            if (droneSn != null && droneSn.equals(o.getString("droneSn"))) {
                return o;
            }
        }
        return null;
    }

    // ---- no-fly ----

    /** nofly.json: {"version": n, "dynamicZoneDtos": [...]}; zones with a deviceType only go to that type. */
    private JSONObject noFly(Map<String, String> p) throws IOException {
        JSONObject all = readObject("nofly.json");
        JSONArray zones = all.getJSONArray("dynamicZoneDtos");
        JSONArray out = new JSONArray();
        for (int i = 0; zones != null && i < zones.size(); i++) {
            JSONObject o = zones.getJSONObject(i);
            String type = o.getString("deviceType");
            if (type == null || type.equals(p.get("deviceType"))) {
                out.add(o);
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("version", all.getIntValue("version"));
        data.put("dynamicZoneDtos", out);
        return ok(data);
    }

    // ---- flight records ----

    /** records.json: [{"fileName", "folder", "flyTime": "yyyy-MM-dd HH:mm:ss"}]; those of startTime..endTime, with their file's URL. */
    private JSONObject flyRecords(HttpExchange ex, Map<String, String> p) throws IOException {
        JSONArray all = readArray("records.json");
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.size(); i++) {
            JSONObject o = (JSONObject) all.getJSONObject(i).clone();
            String time = o.getString("flyTime");
            if (time.compareTo(p.get("startTime")) >= 0 && time.compareTo(p.get("endTime")) <= 0) {
                o.put("fileUrl", recordUrl(ex, o.getString("fileName")));
                out.add(o);
            }
        }
        return ok(out);
    }

    /** The body is the log file: kept in records/, its record added to records.json. */
    private JSONObject uploadFlyRecord(HttpExchange ex, Map<String, String> p) throws IOException {
        String name = p.get("fileName");
        if (isEmpty(name) || name.contains("/") || name.contains("\\") || name.startsWith(".") || isEmpty(p.get("flyTime"))) {
            return fail("4001", "file name and flight time required");
        }
        File dir = new File(dataDir, "records");
        dir.mkdirs();
        try (InputStream in = ex.getRequestBody()) {
            Files.copy(in, new File(dir, name).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        JSONArray all = readArray("records.json");
        JSONObject record = new JSONObject(true);
        record.put("fileName", name);
        record.put("folder", p.get("folder"));
        record.put("flyTime", p.get("flyTime"));
        all.add(record);
        write("records.json", all);
        record.put("fileUrl", recordUrl(ex, name));
        return ok(record);
    }

    private static String recordUrl(HttpExchange ex, String fileName) {
        return "http://" + ex.getRequestHeaders().getFirst("Host") + "/v1/record/file/" + fileName;
    }

    // ---- user ----

    private JSONObject sendVerifyCode(Map<String, String> p) throws IOException {
        String account = p.get("account");
        if (isEmpty(account)) {
            return fail("2001", "account required");
        }
        // e-mail codes (type 1) have 6 digits, phone codes 4
        String code = "1".equals(p.get("type")) ? String.format("%06d", random.nextInt(1000000))
                : String.format("%04d", random.nextInt(10000));
        verifyCodes.put(account, code);
        Files.write(new File(dataDir, "outbox.txt").toPath(),
                (account + " verify code " + code + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return ok(null);
    }

    private JSONObject register(Map<String, String> p) throws IOException {
        String account = p.get("account");
        String password = p.get("password");
        if (isEmpty(account) || isEmpty(password) || password.length() < 6) {
            return fail("2002", "account and password (6 or more characters) required");
        }
        if (!password.equals(p.get("confirmPassword"))) {
            return fail("2003", "passwords differ");
        }
        String code = verifyCodes.get(account);
        if (code == null || !code.equals(p.get("verifyCode"))) {
            return fail("2004", "wrong verification code");
        }
        JSONObject users = readObject("users.json");
        if (users.containsKey(account)) {
            return fail("2005", "account already registered");
        }
        verifyCodes.remove(account);
        String salt = Long.toHexString(random.nextLong());
        JSONObject user = new JSONObject();
        // users are numbered in sign-up order (the app sends the number to the drone)
        user.put("fimiId", String.valueOf(users.size() + 1));
        user.put("salt", salt);
        user.put("password", sha256(salt + password));
        users.put(account, user);
        write("users.json", users);
        JSONObject data = new JSONObject();
        data.put("fimiId", user.getString("fimiId"));
        data.put(account.contains("@") ? "email" : "phone", account);
        return ok(data);
    }

    private JSONObject rightApply(Map<String, String> p) throws IOException {
        if (!isEmail(p.get("email"))) {
            return fail("2006", "invalid e-mail");
        }
        JSONArray all = readArray("right-apply.json");
        JSONObject req = new JSONObject(new java.util.LinkedHashMap<String, Object>(p));
        req.put("time", System.currentTimeMillis());
        all.add(req);
        write("right-apply.json", all);
        return ok(null);
    }

    // ---- token ----

    private JSONObject authorize(Map<String, String> p) {
        if (isEmpty(p.get("client_id"))) {
            return fail("3001", "client_id required");
        }
        String code = UUID.randomUUID().toString();
        authCodes.put(code, p.get("client_id"));
        return ok(code);
    }

    private JSONObject token(Map<String, String> p) {
        String client = authCodes.remove(p.get("code"));
        if (client == null) {
            return fail("3002", "invalid code");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, client);
        JSONObject data = new JSONObject();
        data.put("access_token", token);
        data.put("expires_in", 7200);
        return ok(data);
    }

    // ---- helpers ----

    private static JSONObject ok(Object data) {
        JSONObject o = new JSONObject(true);
        o.put("success", true);
        o.put("errCode", "0");
        o.put("errMsg", "");
        o.put("data", data);
        return o;
    }

    private static JSONObject fail(String code, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("success", false);
        o.put("errCode", code);
        o.put("errMsg", msg);
        return o;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean isEmail(String s) {
        return s != null && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static String upper(String s) {
        return s == null ? "" : s.toUpperCase();
    }

    private JSONObject readObject(String name) throws IOException {
        File f = new File(dataDir, name);
        return f.isFile() ? JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
    }

    private JSONArray readArray(String name) throws IOException {
        File f = new File(dataDir, name);
        return f.isFile() ? JSON.parseArray(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)) : new JSONArray();
    }

    private void write(String name, Object json) throws IOException {
        Files.write(new File(dataDir, name).toPath(),
                JSON.toJSONString(json, SerializerFeature.PrettyFormat).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        if ("application/octet-stream".equals(ex.getRequestHeaders().getFirst("Content-Type"))) {
            return p; // a file upload: the body is the file
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            body.write(buf, 0, n);
        }
        parse(body.toString("UTF-8"), p);
        return p;
    }

    private static void parse(String query, Map<String, String> p) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private void sendFile(HttpExchange ex, File dir, String name) throws IOException {
        File f = new File(dir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !f.isFile()) {
            send(ex, 404, "text/plain", ("no such file " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, f.length());
        try (OutputStream out = ex.getResponseBody(); InputStream in = new FileInputStream(f)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5(File f) throws IOException {
        try (InputStream in = new FileInputStream(f)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
            return String.format("%032x", new BigInteger(1, md.digest()));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static String sha256(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return String.format("%064x", new BigInteger(1, md.digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /*
     * The GPS aiding-data server the app's AGPS clients ask (setting briritor.agps.host/port): a
     * plain TCP peer. A request is one line of "key=value;" pairs ending in "pacc=...;"; a
     * "cmd=aid" request is answered with the bytes of agps.ubx in the data folder (none if it is
     * missing), then the connection is closed, which ends the answer. The data is handed on as is.
     */
    private java.net.ServerSocket agps;

    public void startAgps(int agpsPort) throws IOException {
        agps = new java.net.ServerSocket(agpsPort, 5, InetAddress.getLoopbackAddress());
        java.net.ServerSocket listening = agps;
        Thread t = new Thread(() -> {
            while (!listening.isClosed()) {
                try (java.net.Socket client = listening.accept()) {
                    client.setSoTimeout(5000);
                    String request = readAgpsRequest(client.getInputStream());
                    File data = new File(dataDir, "agps.ubx");
                    if (request.startsWith("cmd=aid;") && data.isFile()) {
                        client.getOutputStream().write(Files.readAllBytes(data.toPath()));
                    }
                } catch (IOException e) {
                    // closed, or the client went away
                }
            }
        }, "hostserver-agps");
        t.setDaemon(true);
        t.start();
    }

    public int getAgpsPort() {
        return agps.getLocalPort();
    }

    public void stopAgps() throws IOException {
        if (agps != null) {
            agps.close();
        }
    }

    private static String readAgpsRequest(InputStream in) throws IOException {
        StringBuilder request = new StringBuilder();
        int b;
        while ((b = in.read()) != -1) {
            request.append((char) b);
            int pacc = request.indexOf("pacc=");
            if (b == ';' && pacc >= 0 && request.indexOf(";", pacc) == request.length() - 1) {
                break;
            }
        }
        return request.toString();
    }
}
