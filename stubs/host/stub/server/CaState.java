// Stand-in for the CA / remote-signing server's data and rules (see CaServer): accounts from
// stubs/users.json, sessions and tokens, one-time codes and QR values, devices with the
// certificates this CA issued, push tokens and signing requests. Everything is kept in memory.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.X509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class CaState {

    static final long CODE_TTL_MS = 5 * 60_000L;

    /** A rule the request broke: HTTP status (ca/ answers use 200 and the code), error and text. */
    static final class Rejected extends RuntimeException {
        final int status;
        final String error;

        Rejected(int status, String error, String description) {
            super(description);
            this.status = status;
            this.error = error;
        }
    }

    static final class User {
        String name, password, email, phone, factor, keyType;
        int keySize;
        boolean mustChange, biometric;
    }

    /** kind: CLIENT (client credentials), APP (the app's session token), USER, REFRESH. */
    static final class Token {
        String kind, user;
        long expiresAt;
    }

    static final class Device {
        String id, name, user, alias, cert;
        boolean secureElement, biometric;
        PublicKey key;
    }

    static final class SignRequest {
        String id, user, document, originator, salt, deviceId, status = "PENDING";
        long validTo;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> clients = new HashMap<>();
    final Map<String, Token> tokens = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, String[]> codes = new HashMap<>(); // user/purpose -> {code, expiry}
    final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<String, Set<String>> pushTokens = new HashMap<>();
    final List<SignRequest> requests = new ArrayList<>();
    final Map<String, JsonObject> outbox = new HashMap<>();
    String version = System.getProperty("stub.server.version", "6.5.0");
    long tokenTtl = Long.getLong("stub.server.tokenTtl", 3600L);
    String hashAlgorithm = "SHA256";

    private final SecureRandom random = new SecureRandom();
    private final KeyPair caKeys;
    private final X500Name caName = new X500Name("CN=Signing CA stand-in,O=stubs");

    CaState(Path usersFile, KeyPair caKeys) throws Exception {
        this.caKeys = caKeys;
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(usersFile), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("clients")) {
            clients.put(str(e.getAsJsonObject(), "client_id"), str(e.getAsJsonObject(), "client_secret"));
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.name = str(o, "name");
            u.password = str(o, "password");
            u.email = str(o, "email");
            u.phone = str(o, "phone");
            u.factor = str(o, "secondFactor");
            u.keyType = str(o, "keyType");
            u.keySize = o.get("keySize").getAsInt();
            u.mustChange = o.has("mustChangePassword") && o.get("mustChangePassword").getAsBoolean();
            u.biometric = o.has("biometricRequired") && o.get("biometricRequired").getAsBoolean();
            users.put(u.name, u);
        }
    }

    /** A JSON object from key, value pairs. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v == null ? null : v.toString());
        }
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static void say(String line) {
        System.out.println("[ca-stub] " + line);
        System.out.flush();
    }

    String random(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    int versionNumber() {
        String[] parts = version.replaceAll("[^0-9.]", "").split("\\.");
        return Integer.parseInt(parts[0]) * 10 + (parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
    }

    User user(String name) {
        User u = name == null ? null : users.get(name);
        if (u == null) throw new Rejected(404, "user_not_found", "Unknown user " + name);
        return u;
    }

    // region sessions and tokens

    String newSession(User u) {
        String id = random(24);
        sessions.put(id, u.name);
        return id;
    }

    String issue(String kind, String user) {
        Token t = new Token();
        t.kind = kind;
        t.user = user;
        t.expiresAt = "REFRESH".equals(kind) ? Long.MAX_VALUE : System.currentTimeMillis() + tokenTtl * 1000;
        String value = random(32);
        tokens.put(value, t);
        return value;
    }

    /** The bearer token of a call; a user token when user is true. */
    Token bearer(String header, boolean user) {
        if (header == null || !header.startsWith("Bearer ")) {
            throw new Rejected(401, "invalid_token", "The Authorization header is missing");
        }
        Token t = tokens.get(header.substring(7).trim());
        if (t == null || "REFRESH".equals(t.kind)) throw new Rejected(401, "invalid_token", "The access token is not valid");
        if (t.expiresAt <= System.currentTimeMillis()) throw new Rejected(401, "invalid_token", "The access token has expired");
        if (user && !"USER".equals(t.kind)) throw new Rejected(403, "insufficient_scope", "This call needs a user access token");
        return t;
    }

    /** The user a call is about: the token's own user, or the named one for a client token. */
    User userFor(Token t, String userId) {
        if (t.user != null && userId != null && !t.user.equals(userId)) {
            throw new Rejected(403, "access_denied", "The token belongs to another user");
        }
        return user(userId != null ? userId : t.user);
    }

    JsonObject userTokens(User u) {
        return obj("access_token", issue("USER", u.name), "refresh_token", issue("REFRESH", u.name),
                "expires_in", tokenTtl, "token_type", "Bearer");
    }

    int expire(String user) {
        int n = 0;
        for (Token t : tokens.values()) {
            if (user.equals(t.user) && !"REFRESH".equals(t.kind) && t.expiresAt > System.currentTimeMillis()) {
                t.expiresAt = System.currentTimeMillis() - 1;
                n++;
            }
        }
        return n;
    }

    // endregion

    // region one-time codes, QR values and their delivery

    private JsonObject box(User u) {
        return outbox.computeIfAbsent(u.name, k -> new JsonObject());
    }

    private String newCode(User u, String purpose) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        codes.put(u.name + "/" + purpose, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_TTL_MS)});
        return code;
    }

    /** One code for a purpose (changepass, forgot), sent by SMS and by email. */
    void sendCode(User u, String purpose) {
        String code = newCode(u, purpose);
        say("SMS to " + u.phone + ": your " + purpose + " code is " + code);
        say("Email to " + u.email + ": your " + purpose + " code is " + code);
        box(u).addProperty("sms", code);
        box(u).addProperty("email", code);
    }

    /** The login codes: one by email (EMAIL_OTP), another by SMS (SMS_OTP). */
    JsonArray sendLoginCodes(User u) {
        JsonArray info = new JsonArray();
        String email = newCode(u, "EMAIL_OTP");
        say("Email to " + u.email + ": your login code is " + email);
        box(u).addProperty("email", email);
        info.add(obj("otp_type", "EMAIL_OTP", "sent_to", mask(u.email, u.email.indexOf('@'))));
        String sms = newCode(u, "SMS_OTP");
        say("SMS to " + u.phone + ": your login code is " + sms);
        box(u).addProperty("sms", sms);
        info.add(obj("otp_type", "SMS_OTP", "sent_to", mask(u.phone, u.phone.length())));
        return info;
    }

    /** Keeps the first character and the last three before end; e.g. 0901000001 -> 0******001. */
    static String mask(String s, int end) {
        if (end < 5) return s;
        StringBuilder b = new StringBuilder(s);
        for (int i = 1; i < end - 3; i++) b.setCharAt(i, '*');
        return b.toString();
    }

    /** Checks a code and uses it up; a wrong code stays valid for another try. */
    boolean takeCode(User u, String purpose, String code) {
        String[] c = codes.get(u.name + "/" + purpose);
        if (c == null || code == null || Long.parseLong(c[1]) < System.currentTimeMillis() || !c[0].equals(code.trim())) {
            return false;
        }
        codes.remove(u.name + "/" + purpose);
        return true;
    }

    /** Every login code sent must be given right (otp_type -> code); then all are used up. */
    boolean takeLoginCodes(User u, Map<String, String> given) {
        int sent = 0;
        for (String type : new String[]{"EMAIL_OTP", "SMS_OTP"}) {
            String[] c = codes.get(u.name + "/" + type);
            if (c == null) continue;
            sent++;
            String g = given.get(type);
            if (g == null || Long.parseLong(c[1]) < System.currentTimeMillis() || !c[0].equals(g.trim())) return false;
        }
        codes.remove(u.name + "/EMAIL_OTP");
        codes.remove(u.name + "/SMS_OTP");
        return sent > 0;
    }

    /** The second step after the password, as the user's factor asks: {auth_type, ...}. */
    JsonObject secondFactor(User u) {
        JsonObject o = obj("auth_type", u.factor);
        if ("OTP".equals(u.factor)) {
            o.add("otp_info", sendLoginCodes(u));
        } else if ("QR_CODE".equals(u.factor)) {
            String value = random(18);
            codes.put(u.name + "/QR_CODE", new String[]{value, String.valueOf(System.currentTimeMillis() + CODE_TTL_MS)});
            say("Web page of " + u.name + " shows a QR code with the value " + value);
            box(u).addProperty("qr", value);
        } else {
            o.add("token_info", userTokens(u));
        }
        return o;
    }

    // endregion

    // region devices and certificates

    Device register(User u, String csrText, JsonObject device) throws Exception {
        String id = str(device, "device_id");
        if (csrText == null || id == null || id.isEmpty()) {
            throw new Rejected(400, "invalid_request", "The csr and device.device_id are required");
        }
        PKCS10CertificationRequest csr;
        try {
            String b64 = csrText.replaceAll("-----(BEGIN|END)[^-]*-----", "").replaceAll("\\s", "");
            csr = new PKCS10CertificationRequest(Base64.getDecoder().decode(b64));
        } catch (Exception e) {
            throw new Rejected(400, "invalid_csr", "The CSR cannot be read");
        }
        PublicKey key;
        try {
            String oid = csr.getSubjectPublicKeyInfo().getAlgorithm().getAlgorithm().getId();
            key = KeyFactory.getInstance("1.2.840.10045.2.1".equals(oid) ? "EC" : "RSA")
                    .generatePublic(new X509EncodedKeySpec(csr.getSubjectPublicKeyInfo().getEncoded()));
            if (!csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(key))) throw new Exception();
        } catch (Exception e) {
            throw new Rejected(400, "invalid_csr", "The CSR signature does not verify");
        }
        if (!key.getAlgorithm().equals("RSA".equals(u.keyType) ? "RSA" : "EC")) {
            throw new Rejected(400, "invalid_csr", "The key type does not match the device settings (" + u.keyType + ")");
        }
        BigInteger serial = new BigInteger(64, random).abs();
        long now = System.currentTimeMillis();
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(caName, serial, new Date(now - 60_000L),
                new Date(now + 2 * 365 * 86_400_000L), csr.getSubject(), csr.getSubjectPublicKeyInfo());
        byte[] cert = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())).getEncoded();
        Device d = new Device();
        d.id = id;
        d.name = str(device, "device_name");
        d.secureElement = device.has("secure_element") && device.get("secure_element").getAsBoolean();
        d.biometric = device.has("biometric") && device.get("biometric").getAsBoolean();
        d.user = u.name;
        d.key = key;
        d.alias = u.name + "-" + serial.toString(16);
        d.cert = Base64.getEncoder().encodeToString(cert);
        devices.put(id, d);
        say("Issued certificate " + d.alias + " for device " + id + " of " + u.name + " (" + key.getAlgorithm() + ")");
        return d;
    }

    JsonArray deviceList(User u) {
        JsonArray list = new JsonArray();
        for (Device d : devices.values()) {
            if (!d.user.equals(u.name)) continue;
            list.add(obj("device_id", d.id, "device_name", d.name, "secure_element", d.secureElement, "biometric", d.biometric));
        }
        return list;
    }

    Device latestDevice(User u) {
        Device last = null;
        for (Device d : devices.values()) if (d.user.equals(u.name)) last = d;
        return last;
    }

    // endregion

    // region signing requests

    SignRequest queue(User u, String document, String originator, long seconds) {
        if (document == null || document.isEmpty()) throw new Rejected(400, "invalid_request", "document is required");
        SignRequest r = new SignRequest();
        r.id = "TX-" + random(9);
        r.user = u.name;
        r.document = document;
        r.originator = originator == null || originator.isEmpty() ? "CA stand-in console" : originator;
        r.salt = random(12);
        r.validTo = System.currentTimeMillis() + seconds * 1000;
        requests.add(r);
        say("Queued signing request " + r.id + " for " + u.name + ": " + document + " from " + r.originator
                + ", valid to " + validTo(r));
        return r;
    }

    static String validTo(SignRequest r) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).format(new Date(r.validTo));
    }

    /** The user's pending request with this id (or the oldest one when id is null); expired ones are closed first. */
    SignRequest pending(User u, String id) {
        for (SignRequest r : requests) {
            if ("PENDING".equals(r.status) && r.validTo <= System.currentTimeMillis()) r.status = "EXPIRED";
        }
        for (SignRequest r : requests) {
            if (r.user.equals(u.name) && "PENDING".equals(r.status) && (id == null || id.equals(r.id))) return r;
        }
        if (id == null) return null;
        throw new Rejected(404, "request_not_found", "No pending request " + id);
    }

    String xml(SignRequest r, User u) {
        Device d = latestDevice(u);
        String display = "<p>" + esc(r.originator) + " asks you to sign <b>" + esc(r.document) + "</b>.</p>";
        return "<AuthorisationData>"
                + "<TransactionID>" + r.id + "</TransactionID>"
                + "<CertificateID>" + (d == null ? "" : esc(d.alias)) + "</CertificateID>"
                + "<ValidityPeriod><ValidTo>" + validTo(r) + "</ValidTo></ValidityPeriod>"
                + "<MetaData><DeviceID/>"
                + "<DisplayText>" + Base64.getEncoder().encodeToString(display.getBytes(StandardCharsets.UTF_8)) + "</DisplayText>"
                + "<SigID>" + r.id + "</SigID>"
                + "<SigDescription>" + esc("Signature of " + r.document) + "</SigDescription></MetaData>"
                + "<UserID>" + esc(u.name) + "</UserID>"
                + "<Documents><Document><Name>" + esc(r.document) + "</Name></Document></Documents>"
                + "<Salt>" + r.salt + "</Salt>"
                + "<OriginatorID>" + esc(r.originator) + "</OriginatorID>"
                + "</AuthorisationData>";
    }

    /**
     * The client filled DeviceID, signed the XML and put a Signature element before the closing
     * tag. Without that element the bytes must verify with the named device's public key, using
     * DigestMethod + "with" + RSA or ECDSA.
     */
    void authorise(User u, SignRequest r, String signedBase64) {
        String s;
        try {
            s = new String(Base64.getMimeDecoder().decode(signedBase64), StandardCharsets.ISO_8859_1);
        } catch (Exception e) {
            throw new Rejected(400, "invalid_request", "request is not Base64");
        }
        int start = s.indexOf("<Signature>");
        int end = s.indexOf("</Signature>");
        if (start < 0 || end < start) throw new Rejected(400, "invalid_signature", "The request carries no Signature");
        String sig = s.substring(start, end + "</Signature>".length());
        String data = s.substring(0, start) + s.substring(end + "</Signature>".length());
        if (!r.id.equals(tag(data, "TransactionID"))) {
            throw new Rejected(400, "invalid_request", "The signed request names another transaction");
        }
        Device d = devices.get(tag(data, "DeviceID"));
        if (d == null || !d.user.equals(u.name)) {
            throw new Rejected(400, "unknown_device", "The signing device is not registered for " + u.name);
        }
        String digest = tag(sig, "DigestMethod");
        String algorithm = (digest == null || digest.isEmpty() ? "SHA256" : digest)
                + "with" + ("RSA".equals(d.key.getAlgorithm()) ? "RSA" : "ECDSA");
        boolean valid;
        try {
            Signature v = Signature.getInstance(algorithm);
            v.initVerify(d.key);
            v.update(data.getBytes(StandardCharsets.ISO_8859_1));
            valid = v.verify(Base64.getMimeDecoder().decode(tag(sig, "SignatureValue")));
        } catch (Exception e) {
            valid = false;
        }
        if (!valid) {
            say("Signature of " + r.id + " does not verify (" + algorithm + ", device " + d.id + ")");
            throw new Rejected(400, "invalid_signature", "The signature does not verify with the device's public key");
        }
        r.status = "AUTHORISED";
        r.deviceId = d.id;
        say("Request " + r.id + " authorised by " + u.name + " on device " + d.id + " (" + algorithm + ")");
    }

    private static String tag(String xml, String name) {
        int i = xml.indexOf("<" + name + ">");
        int j = xml.indexOf("</" + name + ">");
        return i < 0 || j < i ? null : xml.substring(i + name.length() + 2, j);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // endregion

    JsonObject describe(User u) {
        JsonArray list = new JsonArray();
        for (Device d : devices.values()) {
            if (d.user.equals(u.name)) {
                list.add(obj("device_id", d.id, "device_name", d.name, "key_algorithm", d.key.getAlgorithm(), "alias", d.alias,
                        "secure_element", d.secureElement, "biometric", d.biometric));
            }
        }
        JsonArray push = new JsonArray();
        for (String t : pushTokens.getOrDefault(u.name, new LinkedHashSet<>())) push.add(t);
        JsonArray reqs = new JsonArray();
        pending(u, null); // closes the expired ones
        for (SignRequest r : requests) {
            if (r.user.equals(u.name)) {
                reqs.add(obj("transaction_id", r.id, "document", r.document, "originator", r.originator, "status", r.status,
                        "device_id", r.deviceId, "valid_to", validTo(r)));
            }
        }
        return obj("user", u.name, "password_must_change", u.mustChange, "devices", list, "push_tokens", push, "requests", reqs);
    }
}
