// Stand-in for the CA and remote-signing server that the app (ca/... and adss/service/ras/v1/...)
// and the SDK (<url>/v1/...) talk to, which can't be had here. A small HTTP/1.1 server on
// 127.0.0.1, port from the system property stub.server.port (default 18443). Its rules and data
// are in CaState; accounts come from stubs/users.json (system property stub.server.users).
// Codes and QR values are printed to the console as the SMS, email or web page would deliver them.
// Plain sockets rather than com.sun.net.httpserver: that server rewrites header names
// ("authentication_methods" -> "Authentication_methods") and the SDK looks the header up in lower
// case. Extra endpoints for tests and the console are under /stub/ (see hook()).
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.CaState.Rejected;
import stub.server.CaState.SignRequest;
import stub.server.CaState.Token;
import stub.server.CaState.User;

import static stub.server.CaState.obj;

public final class CaServer {

    static final String V1 = "/adss/service/ras/v1/";

    private static CaServer running;

    private final ServerSocket socket;
    private final String baseUrl;
    private final KeyPair caKeys;
    private CaState state;

    private static final class Req {
        String method, path;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        byte[] body = new byte[0];

        JsonObject json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (String.valueOf(headers.get("content-type")).contains("x-www-form-urlencoded")) {
                JsonObject o = new JsonObject();
                parseForm(text, o);
                return o;
            }
            if (text.isEmpty()) return new JsonObject();
            try {
                return JsonParser.parseString(text).getAsJsonObject();
            } catch (Exception e) {
                throw new Rejected(400, "invalid_request", "The body is not a JSON object");
            }
        }
    }

    private static final class Res {
        final int status;
        final JsonElement body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Res(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    private CaServer(int port) throws Exception {
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        baseUrl = "http://127.0.0.1:" + port;
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        caKeys = kpg.generateKeyPair();
        state = newState();
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ca-stub");
            t.setDaemon(true);
            return t;
        });
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    pool.execute(() -> serve(s));
                } catch (IOException e) {
                    // closed
                }
            }
        }, "ca-stub-accept");
        accept.setDaemon(true);
        accept.start();
    }

    private CaState newState() throws Exception {
        return new CaState(Paths.get(System.getProperty("stub.server.users", "stubs/users.json")), caKeys);
    }

    static int port() {
        return Integer.getInteger("stub.server.port", 18443);
    }

    /**
     * Starts the server once per JVM. When the port is already bound (by this class loaded through
     * another class loader, or by a server started from the console) that one serves.
     */
    public static synchronized void ensureStarted() {
        if (running != null) return;
        try {
            running = new CaServer(port());
            CaState.say("listening on " + running.baseUrl);
        } catch (BindException e) {
            // another loading of this class serves the port
        } catch (Exception e) {
            throw new IllegalStateException("CA stand-in cannot start", e);
        }
    }

    public static void main(String[] args) throws Exception {
        CaServer server = new CaServer(port());
        running = server;
        CaState.say("listening on " + server.baseUrl);
        CaState.say("app server_base_url: " + server.baseUrl + "/   SDK url: " + server.baseUrl + "/adss/service/ras");
        server.console(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        Thread.currentThread().join(); // standard input closed: keep serving
    }

    // region HTTP

    private void serve(Socket s) {
        try (Socket sock = s) {
            sock.setSoTimeout(60_000);
            InputStream in = new BufferedInputStream(sock.getInputStream());
            OutputStream out = sock.getOutputStream();
            String line = readLine(in);
            if (line == null || line.isEmpty()) return;
            String[] first = line.split(" ");
            Req q = new Req();
            q.method = first[0];
            String target = first.length > 1 ? first[1] : "/";
            int mark = target.indexOf('?');
            q.path = mark < 0 ? target : target.substring(0, mark);
            if (mark >= 0) {
                JsonObject o = new JsonObject();
                parseForm(target.substring(mark + 1), o);
                for (String k : o.keySet()) q.query.put(k, o.get(k).getAsString());
            }
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int c = line.indexOf(':');
                if (c > 0) q.headers.put(line.substring(0, c).trim().toLowerCase(Locale.ROOT), line.substring(c + 1).trim());
            }
            if ("100-continue".equalsIgnoreCase(q.headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            if ("chunked".equalsIgnoreCase(q.headers.get("transfer-encoding"))) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                int size;
                while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
                    body.write(in.readNBytes(size));
                    readLine(in);
                }
                while ((line = readLine(in)) != null && !line.isEmpty()) {
                    // trailer
                }
                q.body = body.toByteArray();
            } else if (q.headers.containsKey("content-length")) {
                q.body = in.readNBytes(Integer.parseInt(q.headers.get("content-length")));
            }
            Res r = handle(q);
            byte[] body = r.body == null ? new byte[0] : r.body.toString().getBytes(StandardCharsets.UTF_8);
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(r.status).append(' ').append(reason(r.status)).append("\r\n");
            head.append("Content-Type: application/json; charset=utf-8\r\n");
            for (Map.Entry<String, String> h : r.headers.entrySet()) {
                head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
            }
            head.append("Content-Length: ").append(body.length).append("\r\nConnection: close\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
        } catch (Exception e) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') line.write(b);
        }
        return b == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
    }

    private static void parseForm(String text, JsonObject into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.addProperty(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            default: return "Internal Server Error";
        }
    }

    private Res handle(Req q) {
        synchronized (this) {
            try {
                if (q.path.startsWith("/ca/")) return ca(q.path.substring(4), q.json());
                if (q.path.startsWith(V1)) return v1(q, q.path.substring(V1.length()));
                if (q.path.startsWith("/stub/")) return hook(q, q.path.substring(6));
                return error(404, "not_found", "No endpoint " + q.path);
            } catch (Rejected e) {
                return error(e.status, e.error, e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                return error(500, "server_error", String.valueOf(e));
            }
        }
    }

    private static Res ok(JsonElement body) {
        return new Res(200, body);
    }

    private static Res error(int status, String error, String description) {
        return new Res(status, obj("error", error, "error_description", description));
    }

    // endregion

    // region ca/ : the app's plain service; always HTTP 200 with type, description, errorCode

    private Res ca(String name, JsonObject b) {
        JsonObject o = new JsonObject();
        try {
            switch (name) {
                case "getApParamCache": {
                    if (!"CLOUD_CA_SEVER_PUBLIC_CODE".equals(CaState.str(b, "paramCode"))) {
                        throw new Rejected(200, "05", "Unknown parameter " + CaState.str(b, "paramCode"));
                    }
                    o = obj("apParam", obj("paramCode", "CLOUD_CA_SEVER_PUBLIC_CODE", "paramId", 1,
                                    "paramName", "Signing server URLs: config service; SDK service",
                                    "paramType", "CLOUD_CA_SEVER_PUBLIC_TYPE",
                                    "paramValue", baseUrl + ";" + baseUrl + "/adss/service/ras", "status", 1),
                            "avaiablleMonth", 12, "checkSendOtp", true, "haveRequestNotClose", false);
                    break;
                }
                case "cloudCaAuthentication": {
                    User u = state.users.get(CaState.str(b, "userName"));
                    if (u == null || !u.password.equals(CaState.str(b, "password"))) {
                        throw new Rejected(200, "01", "Wrong user name or password");
                    }
                    o = obj("tokenId", state.newSession(u), "authChanged", u.mustChange ? 0 : 1);
                    if (u.mustChange) state.sendCode(u, "changepass");
                    break;
                }
                case "cloudCaAuthenUser": {
                    User u = session(b);
                    if (u.mustChange) throw new Rejected(200, "06", "The password must be changed first");
                    o = obj("userId", u.name, "tokenId", state.issue("APP", u.name), "otp", state.secondFactor(u).toString());
                    break;
                }
                case "cloudCaSendOtp": {
                    String purpose = CaState.str(b, "typeFor");
                    state.sendCode(session(b), purpose == null ? "changepass" : purpose);
                    break;
                }
                case "cloudCaChangePassword": {
                    User u = session(b);
                    if (!u.password.equals(CaState.str(b, "password"))) throw new Rejected(200, "01", "The current password is wrong");
                    if (u.mustChange && !state.takeCode(u, "changepass", CaState.str(b, "otp"))) {
                        throw new Rejected(200, "02", "The OTP is wrong or has expired");
                    }
                    setPassword(u, CaState.str(b, "newPassword"));
                    state.sessions.remove(CaState.str(b, "tokenId"));
                    o = obj("tokenId", state.newSession(u));
                    break;
                }
                case "cloudCaForgotPassword": {
                    User u = state.users.get(CaState.str(b, "userName"));
                    if (u == null) throw new Rejected(200, "04", "Unknown account " + CaState.str(b, "userName"));
                    state.sendCode(u, "forgot");
                    break;
                }
                case "cloudCaSetPassword": {
                    User u = state.users.get(CaState.str(b, "userName"));
                    if (u == null) throw new Rejected(200, "04", "Unknown account " + CaState.str(b, "userName"));
                    if (!state.takeCode(u, "forgot", CaState.str(b, "otp"))) throw new Rejected(200, "02", "The OTP is wrong or has expired");
                    setPassword(u, CaState.str(b, "newPassword"));
                    break;
                }
                case "cloudCaUpdateToken": {
                    User u = session(b);
                    Token t = state.tokens.get(String.valueOf(CaState.str(b, "token")));
                    if (t == null || !u.name.equals(t.user) || t.expiresAt <= System.currentTimeMillis()) {
                        throw new Rejected(200, "03", "The access token is not valid");
                    }
                    break;
                }
                case "cloudCaGetProfile": {
                    User u = session(b);
                    o = obj("userName", u.name, "email", u.email, "phoneNumber", u.phone);
                    break;
                }
                default:
                    return error(404, "not_found", "No endpoint ca/" + name);
            }
            o.addProperty("type", "SUCCESS");
            o.addProperty("description", "Success");
            o.addProperty("errorCode", "00");
        } catch (Rejected e) {
            if (e.status != 200) throw e;
            o = obj("type", "ERROR", "description", e.getMessage(), "errorCode", e.error);
        }
        return ok(o);
    }

    private User session(JsonObject b) {
        String user = state.sessions.get(String.valueOf(CaState.str(b, "tokenId")));
        if (user == null) throw new Rejected(200, "03", "The session has ended, please log in again");
        return state.users.get(user);
    }

    private void setPassword(User u, String password) {
        if (password == null || password.isEmpty()) throw new Rejected(200, "05", "The new password is empty");
        u.password = password;
        u.mustChange = false;
        CaState.say("Password of " + u.name + " changed");
    }

    // endregion

    // region adss/service/ras/v1/ : the app's config service and the SDK; HTTP status is the outcome

    private Res v1(Req q, String p) {
        String m = q.method;
        String auth = q.headers.get("authorization");
        JsonObject b = q.json();
        if (p.equals("authenticate") && m.equals("POST")) return grant(b);
        if (p.equals("authenticate/revoke") && m.equals("POST")) {
            Token t = state.bearer(auth, true);
            Token r = state.tokens.get(String.valueOf(CaState.str(b, "token")));
            if (r != null && "REFRESH".equals(r.kind) && r.user.equals(t.user)) state.tokens.remove(CaState.str(b, "token"));
            state.tokens.remove(auth.substring(7).trim());
            return ok(new JsonObject());
        }
        if (p.equals("about") && m.equals("GET")) {
            state.bearer(auth, false);
            return ok(obj("version", state.version));
        }
        if (p.equals("user/enrol") && m.equals("POST")) {
            User u = state.userFor(state.bearer(auth, false), CaState.str(b, "user_id"));
            if (state.versionNumber() < 65) {
                state.sendLoginCodes(u);
                return ok(obj("user_phone", CaState.mask(u.phone, u.phone.length()),
                        "user_email", CaState.mask(u.email, u.email.indexOf('@'))));
            }
            Res r = ok(state.secondFactor(u));
            r.headers.put("authentication_methods", u.factor);
            return r;
        }
        if (p.equals("authentication/otp/verify") && m.equals("POST")) {
            User u = state.userFor(state.bearer(auth, false), CaState.str(b, "user_id"));
            Map<String, String> given = new HashMap<>();
            if (b.has("otp_info")) {
                for (JsonElement e : b.getAsJsonArray("otp_info")) {
                    given.put(CaState.str(e.getAsJsonObject(), "otp_type"), CaState.str(e.getAsJsonObject(), "otp"));
                }
            }
            if (!state.takeLoginCodes(u, given)) throw new Rejected(400, "invalid_otp", "The OTP is wrong or has expired");
            JsonObject o = state.userTokens(u);
            o.addProperty("errorCode", "00");
            return ok(o);
        }
        if (p.equals("authentication/qrcode") && m.equals("POST")) {
            User u = state.userFor(state.bearer(auth, false), CaState.str(b, "user_id"));
            if (!state.takeCode(u, "QR_CODE", CaState.str(b, "qr_code"))) {
                throw new Rejected(400, "invalid_qr_code", "The QR code is wrong or has expired");
            }
            return ok(state.userTokens(u));
        }
        if (p.equals("authorization/devices") && m.equals("GET")) {
            return ok(state.deviceList(state.userFor(state.bearer(auth, false), q.query.get("user_id"))));
        }
        // the rest needs a user token
        Token t = state.bearer(auth, true);
        User u = state.user(t.user);
        if (p.equals("users/profile") && m.equals("GET")) {
            return ok(obj("user_id", u.name, "user_name", u.name, "email", u.email, "mobile_number", u.phone));
        }
        if (p.equals("users/profile/device/settings") && m.equals("GET")) {
            return ok(obj("device_key_type", u.keyType, "device_key_size", u.keySize, "biometric_required", u.biometric));
        }
        if (p.startsWith("authorization/devices/") && m.equals("DELETE")) {
            String id = segment(p, "authorization/devices/");
            CaState.Device d = state.devices.get(id);
            if (d == null || !d.user.equals(u.name)) throw new Rejected(404, "device_not_found", "No device " + id + " of " + u.name);
            state.devices.remove(id);
            CaState.say("Device " + id + " of " + u.name + " deleted");
            return ok(new JsonObject());
        }
        if (p.equals("authorization/certificate") && m.equals("POST")) {
            JsonObject device = b.has("device") && b.get("device").isJsonObject() ? b.getAsJsonObject("device") : null;
            CaState.Device d;
            try {
                d = state.register(u, CaState.str(b, "csr"), device);
            } catch (Rejected e) {
                throw e;
            } catch (Exception e) {
                throw new Rejected(400, "invalid_csr", "No certificate can be issued: " + e.getMessage());
            }
            return ok(obj("cert", d.cert, "alias", d.alias));
        }
        if (p.startsWith("authorization/push/notification")) {
            String token = p.startsWith("authorization/push/notification/")
                    ? segment(p, "authorization/push/notification/") : CaState.str(b, "device_token");
            if (token == null || token.isEmpty()) throw new Rejected(400, "invalid_request", "device_token is required");
            if (m.equals("POST")) {
                state.pushTokens.computeIfAbsent(u.name, k -> new LinkedHashSet<>()).add(token);
                CaState.say("Push token of " + u.name + " (" + CaState.str(b, "os_type") + "): " + token);
                return ok(new JsonObject());
            }
            if (m.equals("DELETE")) {
                state.pushTokens.computeIfAbsent(u.name, k -> new LinkedHashSet<>()).remove(token);
                return ok(new JsonObject());
            }
        }
        if (p.equals("authorization/request") && m.equals("GET")) {
            SignRequest r = state.pending(u, null);
            return ok(r == null ? new JsonObject() : obj("request",
                    Base64.getEncoder().encodeToString(state.xml(r, u).getBytes(StandardCharsets.UTF_8)),
                    "hash_algorithm", state.hashAlgorithm, "transaction_id", r.id));
        }
        if (p.startsWith("authorization/request/")) {
            SignRequest r = state.pending(u, segment(p, "authorization/request/"));
            if (m.equals("PUT")) {
                state.authorise(u, r, String.valueOf(CaState.str(b, "request")));
                return ok(new JsonObject());
            }
            if (m.equals("DELETE")) {
                r.status = "CANCELLED";
                CaState.say("Request " + r.id + " cancelled by " + u.name);
                return ok(new JsonObject());
            }
        }
        return error(404, "not_found", "No endpoint " + m + " " + V1 + p);
    }

    private static String segment(String path, String prefix) {
        return URLDecoder.decode(path.substring(prefix.length()), StandardCharsets.UTF_8);
    }

    private Res grant(JsonObject b) {
        String id = CaState.str(b, "client_id");
        if (id == null || !state.clients.containsKey(id) || !state.clients.get(id).equals(CaState.str(b, "client_secret"))) {
            throw new Rejected(401, "invalid_client", "Unknown client or wrong client secret");
        }
        String grant = String.valueOf(CaState.str(b, "grant_type"));
        switch (grant) {
            case "client_credentials": {
                return ok(obj("access_token", state.issue("CLIENT", null), "expires_in", state.tokenTtl, "token_type", "Bearer"));
            }
            case "password": {
                // the user's password, or the legacy enrolment's "<email code>:<sms code>"
                User u = state.users.get(String.valueOf(CaState.str(b, "username")));
                String password = String.valueOf(CaState.str(b, "password"));
                Map<String, String> pair = new HashMap<>();
                String[] parts = password.split(":", 2);
                if (parts.length == 2) {
                    pair.put("EMAIL_OTP", parts[0]);
                    pair.put("SMS_OTP", parts[1]);
                }
                if (u == null || !(password.equals(u.password) || (parts.length == 2 && state.takeLoginCodes(u, pair)))) {
                    throw new Rejected(400, "invalid_grant", "Wrong user name, password or OTP");
                }
                return ok(state.userTokens(u));
            }
            case "refresh_token": {
                String value = String.valueOf(CaState.str(b, "refresh_token"));
                Token r = state.tokens.get(value);
                if (r == null || !"REFRESH".equals(r.kind)) throw new Rejected(400, "invalid_grant", "The refresh token is not valid");
                state.tokens.remove(value);
                return ok(state.userTokens(state.user(r.user)));
            }
            default:
                throw new Rejected(400, "unsupported_grant_type", "Unsupported grant type " + grant);
        }
    }

    // endregion

    // region /stub/ : test hooks and the console's work

    /**
     * POST reset; POST requests {user_id, document, originator?, validity_seconds?} -> {transaction_id,
     * valid_to}; GET outbox?user= -> {user, email, sms, qr}; GET state?user=; POST expire?user= ->
     * {expired}; GET/POST settings {version?, token_ttl?, hash_algorithm? (null: none sent),
     * user_id + key_type?}.
     */
    private Res hook(Req q, String p) throws Exception {
        JsonObject b = q.json();
        switch (p) {
            case "reset":
                state = newState();
                CaState.say("state reset");
                return ok(new JsonObject());
            case "requests": {
                long seconds = b.has("validity_seconds") ? b.get("validity_seconds").getAsLong() : 300;
                SignRequest r = state.queue(state.user(CaState.str(b, "user_id")), CaState.str(b, "document"),
                        CaState.str(b, "originator"), seconds);
                return ok(obj("transaction_id", r.id, "valid_to", CaState.validTo(r)));
            }
            case "outbox": {
                User u = state.user(q.query.get("user"));
                JsonObject box = state.outbox.getOrDefault(u.name, new JsonObject());
                return ok(obj("user", u.name, "email", box.get("email"), "sms", box.get("sms"), "qr", box.get("qr")));
            }
            case "state":
                return ok(state.describe(state.user(q.query.get("user"))));
            case "expire":
                return ok(obj("expired", state.expire(state.user(q.query.get("user")).name)));
            case "settings": {
                if (b.has("version")) state.version = b.get("version").getAsString();
                if (b.has("token_ttl")) state.tokenTtl = b.get("token_ttl").getAsLong();
                if (b.has("hash_algorithm")) state.hashAlgorithm = CaState.str(b, "hash_algorithm");
                if (b.has("key_type")) state.user(CaState.str(b, "user_id")).keyType = CaState.str(b, "key_type");
                return ok(obj("version", state.version, "token_ttl", state.tokenTtl));
            }
            default:
                return error(404, "not_found", "No endpoint /stub/" + p);
        }
    }

    private static final String HELP = String.join("\n",
            "commands:",
            "  request <user> <document> [originator] [seconds]   queue a signing request (quote names with spaces)",
            "  state <user>       devices, push tokens and requests of a user",
            "  outbox <user>      the latest codes and QR value sent to a user",
            "  expire <user>      expire the user's access tokens now",
            "  users              the accounts and their second factor",
            "  reset              reload the accounts and drop all state",
            "  help               this text",
            "  quit               stop the server");

    private void console(BufferedReader in) throws IOException {
        System.out.println(HELP);
        String line;
        while ((line = in.readLine()) != null) {
            List<String> w = new ArrayList<>();
            Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
            while (m.find()) w.add(m.group(1) != null ? m.group(1) : m.group(2));
            if (w.isEmpty()) continue;
            Req q = new Req();
            q.method = "POST";
            JsonObject b = new JsonObject();
            switch (w.get(0)) {
                case "request":
                    if (w.size() < 3) {
                        System.out.println("usage: request <user> <document> [originator] [seconds]");
                        continue;
                    }
                    b.addProperty("user_id", w.get(1));
                    b.addProperty("document", w.get(2));
                    if (w.size() > 3) b.addProperty("originator", w.get(3));
                    if (w.size() > 4) b.addProperty("validity_seconds", Long.parseLong(w.get(4)));
                    q.path = "/stub/requests";
                    break;
                case "state":
                case "outbox":
                case "expire":
                    if (w.size() < 2) {
                        System.out.println("usage: " + w.get(0) + " <user>");
                        continue;
                    }
                    q.path = "/stub/" + w.get(0);
                    q.query.put("user", w.get(1));
                    break;
                case "users":
                    for (User u : state.users.values()) {
                        System.out.println("  " + u.name + " / " + u.password + "  " + u.factor + ", " + u.keyType + " " + u.keySize
                                + (u.mustChange ? ", must change password" : "") + (u.biometric ? ", biometric required" : ""));
                    }
                    continue;
                case "reset":
                    q.path = "/stub/reset";
                    break;
                case "quit":
                    System.exit(0);
                    return;
                default:
                    System.out.println(HELP);
                    continue;
            }
            q.body = b.toString().getBytes(StandardCharsets.UTF_8);
            Res r = handle(q);
            System.out.println(r.status == 200 ? r.body.toString() : "error: " + r.body);
        }
    }

    // endregion
}
