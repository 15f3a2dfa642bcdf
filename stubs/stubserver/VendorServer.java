/*
 * Stand-in for the remote servers the app talks to: the vendor's platform server
 * (sdk.vendor.example: accounts, sessions, binding, passwords, news and their images, game key,
 * countries, server time, client version, support tickets), its billing server
 * (billing.vendor.example: config, purchase record, confirm), its install tracker
 * (tracker.vendor.example), the game's forced-update check (https://openapi.example) and
 * Facebook's Graph "me" request (https://graph.facebook.com; a plain sign-in stand-in that derives
 * the user from the access token).
 * Accounts, tokens, bindings, tickets and purchases live in memory; news, countries, the game key
 * and version, the billing state and the forced-update rule come from data.json.
 * It is reached as an HTTP proxy on 127.0.0.1 (useAsProxy sets the JVM's proxy and trust store
 * properties): plain requests arrive with absolute URIs and are answered by host and path; https
 * arrives as CONNECT and is served with the self-signed certificate in vendor.p12, which is also
 * the trust store. Text sent by SMS or mail (activation codes, new passwords) is printed and kept
 * in `sent`.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VendorServer {

    public static final String STORE_PASSWORD = "vendorpass";
    private static final long DAY = 24L * 3600 * 1000;

    /** data.json as loaded; a test may change it (e.g. the forced-update min_vc or the game's version_code). */
    public final JSONObject data;
    /** The last SMS or mail text sent to each phone number (country code + number) or email address. */
    public final Map<String, String> sent = new ConcurrentHashMap<>();

    private final Map<String, List<JSONObject>> db = new HashMap<>();
    private final Random random = new SecureRandom();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "vendor-server");
        t.setDaemon(true);
        return t;
    });
    private final SSLContext tls = SSLContext.getInstance("TLS");
    private final HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    private final ServerSocket front = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private int messageSeq;

    public static void main(String[] args) throws Exception {
        VendorServer server = start();
        System.out.println("Vendor server stand-in listening on 127.0.0.1:" + server.port());
        System.out.println("Reach it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port()
                + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + server.port()
                + " -Djavax.net.ssl.trustStore=" + trustStore() + " -Djavax.net.ssl.trustStorePassword=" + STORE_PASSWORD);
        Thread.currentThread().join();
    }

    /** Starts a server with fresh state on a free port of 127.0.0.1; its threads are daemons. */
    public static VendorServer start() throws Exception {
        return new VendorServer();
    }

    private VendorServer() throws Exception {
        try (InputStream in = VendorServer.class.getResourceAsStream("data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = VendorServer.class.getResourceAsStream("vendor.p12")) {
            keys.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, STORE_PASSWORD.toCharArray());
        tls.init(kmf.getKeyManagers(), null, null);
        http.createContext("/", x -> {
            try {
                answer(x);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                x.close();
            }
        });
        http.setExecutor(pool);
        pool.submit(http::start).get(); // started from a daemon thread, so its dispatcher is a daemon too
        pool.execute(this::acceptLoop);
    }

    public int port() {
        return front.getLocalPort();
    }

    /** Path of vendor.p12, the trust store holding the server's certificate. */
    public static String trustStore() throws Exception {
        return Paths.get(VendorServer.class.getResource("vendor.p12").toURI()).toString();
    }

    /** Points this JVM's http and https proxy at the server and trusts its certificate (set before the first https use). */
    public void useAsProxy() throws Exception {
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port()));
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
    }

    /** A copy of what the server holds: "accounts", "tickets", "purchases" or "tracker". */
    public synchronized List<JSONObject> records(String kind) {
        return new ArrayList<>(list(kind));
    }

    private List<JSONObject> list(String kind) {
        return db.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    // ------------------------------------------------------------------ proxy front

    private void acceptLoop() {
        try {
            while (true) {
                Socket client = front.accept();
                pool.execute(() -> serve(client));
            }
        } catch (IOException e) {
            // the front socket is closed
        }
    }

    /** Reads the request head; CONNECT is answered and wrapped in TLS; then bytes flow both ways to the HttpServer. */
    private void serve(Socket client) {
        try (Socket back = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int last = 0; last != 0x0D0A0D0A; ) {
                int b = in.read();
                if (b < 0) {
                    client.close();
                    return;
                }
                head.write(b);
                last = last << 8 | b;
            }
            Socket near = client;
            if (head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ")) {
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                // Every CONNECT, whatever host it names, is served with the one self-signed
                // certificate from vendor.p12, so a client reaches graph.facebook.com here only if
                // it trusts that store rather than the certificate authorities the real site is
                // signed by.
                SSLSocket tlsSocket = (SSLSocket) tls.getSocketFactory().createSocket(client, null, client.getPort(), true);
                tlsSocket.setUseClientMode(false);
                near = tlsSocket;
            } else {
                back.getOutputStream().write(head.toByteArray());
            }
            Socket from = near;
            pool.execute(() -> pipe(from, back));
            pipe(back, near);
        } catch (IOException e) {
            // the client or the HttpServer went away
        }
    }

    private static void pipe(Socket from, Socket to) {
        try (from; to) {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // the other direction closed both sockets
        }
    }

    // ------------------------------------------------------------------ routing

    private synchronized void answer(HttpExchange x) throws Exception {
        URI uri = x.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost()
                : String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        Map<String, String> p = form(uri.getRawQuery());
        p.putAll(form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        Object r;
        try {
            r = route(host, uri.getPath().replaceAll("/+", "/"), p);
        } catch (Exception e) {
            r = result("-1", "Bad request: " + e.getMessage(), null);
        }
        int status = r == null ? 404 : 200;
        if (r == null) {
            r = result("404", "Not found", null);
        }
        byte[] body = r instanceof byte[] ? (byte[]) r : r.toString().getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", r instanceof byte[] ? "image/png"
                : r instanceof String ? "text/plain" : "application/json");
        x.sendResponseHeaders(status, body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    private Object route(String host, String path, Map<String, String> p) throws Exception {
        String[] s = path.split("/");
        if (host.equals("sdk.vendor.example")) {
            JSONObject game = data.getJSONObject("game");
            boolean known = s.length > 3 && s[3].equals(game.getString("id"));
            boolean keyed = known && s.length > 4 && s[4].equals(game.getString("token"));
            if (path.startsWith("/api/")) {
                return api(path.substring(5), p);
            } else if (path.startsWith("/support/")) {
                return support(path.substring(9), p);
            } else if (path.startsWith("/game/enc/") && keyed && s.length == 5) {
                return Integer.toHexString(path.hashCode());
            } else if (path.startsWith("/game/news/") && keyed && s.length == 6) {
                JSONArray items = data.getJSONObject("news").optJSONArray(s[5]);
                return items == null ? null : result("100", "success", items);
            } else if (path.startsWith("/game/version/") && known && s.length == 4) {
                return new JSONObject(game, new String[] {"version_code", "version_name"});
            } else if (path.equals("/misc/countries")) {
                return data.getJSONArray("countries");
            } else if (path.equals("/misc/servertime")) {
                return new JSONObject().put("servertime", date(System.currentTimeMillis()));
            } else if (path.startsWith("/img/") && s.length == 3 && s[2].endsWith(".png")) {
                return png(s[2]);
            }
        } else if (host.equals("billing.vendor.example") || host.equals("billing-dev.vendor.example")) {
            if (path.equals("/config")) {
                return new JSONObject().put("state", data.getString("billing_state"));
            } else if (path.equals("/purchase")) {
                return purchase(p);
            } else if (path.equals("/confirm/google")) {
                return confirm(p);
            }
        } else if (host.equals("tracker.vendor.example") && (path.equals("/api/v1") || path.equals("/api/v1/register"))) {
            v(p, "cookie");
            list("tracker").add(new JSONObject(p).put("path", path));
            return result("100", path.endsWith("register") ? "Registration tracked" : "Install tracked", null);
        } else if (host.equals("openapi.example") && path.equals("/forceupdate/game")) {
            JSONObject rule = data.getJSONObject("forceupdate").optJSONObject(v(p, "pfid"));
            if (rule == null) {
                return new JSONObject().put("ret", "-1").put("msg", "Unknown platform");
            } else if (Integer.parseInt(v(p, "vc")) < rule.getInt("min_vc")) {
                return new JSONObject().put("ret", "0").put("msg", rule.getJSONObject("msg").toString());
            }
            return new JSONObject().put("ret", "1").put("msg", "Client is up to date");
        } else if (host.equals("graph.facebook.com") && path.endsWith("/me")) {
            // Unlike the real Graph API, which checks the token with Facebook, this accepts any
            // non-empty access_token and checks nothing else about it.
            String token = p.get("access_token");
            if (token == null || token.isEmpty()) {
                // The real Graph API sends this OAuthException with HTTP status 400; here it goes
                // out with 200, because answer sets 404 only when the route result is null.
                return new JSONObject().put("error", new JSONObject().put("message", "An active access token must be used")
                        .put("type", "OAuthException").put("code", 2500));
            }
            // The id is the token's hash read as an unsigned 32-bit number plus 100000000000, so
            // the same token always gives the same user; a token whose hashCode is 0 gives id
            // 100000000000 and name Facebook User 0000.
            String id = String.valueOf(100000000000L + (token.hashCode() & 0xffffffffL));
            // The real /me returns only id and name unless fields asks for more, and gives email
            // only with the user's permission; this always answers with id, name and a made-up
            // email, and ignores the fields parameter.
            return new JSONObject().put("id", id).put("name", "Facebook User " + id.substring(id.length() - 4))
                    .put("email", "user" + id + "@mail.example");
        }
        return null;
    }

    // ------------------------------------------------------------------ accounts

    private Object api(String path, Map<String, String> p) throws Exception {
        String email = p.get("email"), password = p.get("password");
        JSONObject a = session(p.get("token"));
        switch (path + " " + p.get("method")) {
            case "register RegisterWithGuest":
                return signIn(account("guest", null));
            case "register RegisterWithEmail":
                if (!v(p, "email").contains("@")) {
                    return result("-1", "Invalid email address", null);
                } else if (find("email", email) != null) {
                    return result("-3", "Email is already registered", null);
                } else if (!v(p, "password").equals(p.get("password_confirmation"))) {
                    return result("-1", "Passwords do not match", null);
                }
                return signIn(account("email", email).put("email", email).put("password", password));
            case "register RegisterWithMobilePhone": {
                String phone = phone(p), code = String.valueOf(100000 + random.nextInt(900000));
                if (find("phone", phone) != null) {
                    return result("-3", "Phone number is already registered", null);
                }
                a = account("phone", "+" + phone).put("phone", phone).put("password", v(p, "password"))
                        .put("active", false).put("code", code);
                send(phone, "Your activation code is " + code);
                return signIn(a);
            }
            case "checkactivation CheckActivationWithMobilePhone":
                a = find("phone", phone(p));
                if (a == null) {
                    return result("-4", "Phone number is not registered", null);
                } else if (!a.optString("code").equals(p.get("activation_code"))) {
                    return result("-6", "Wrong activation code", null);
                }
                a.put("active", true);
                return result("100", "Phone number activated", null);
            case "login LoginWithMobilePhone":
                a = find("phone", phone(p));
                if (!hasPassword(a, password)) {
                    return result("-2", "Wrong phone number or password", null);
                } else if (!a.getBoolean("active")) {
                    return result("-5", "Phone number is not activated", null);
                }
                return signIn(a);
            case "loginupdated LoginWithEmail":
                a = find("email", email);
                return hasPassword(a, password) ? signIn(a) : result("-2", "Wrong email or password", null);
            case "loginupdated LoginWithSocial":
                a = find("social_id", v(p, "social_id"));
                if (a == null) {
                    a = account("social", "").put("social_id", p.get("social_id"))
                            .put("email", email == null || find("email", email) != null ? "" : email);
                }
                return signIn(a);
            case "loginupdated LoginWithSession":
                return a == null ? expired() : result("100", "Login success", pick(a, "account_id", "token", "status", "email"));
            case "resetpassword ResetWithMobilePhone":
            case "resetpassword ResetWithEmail": {
                boolean byEmail = p.containsKey("email");
                String to = byEmail ? v(p, "email") : phone(p);
                a = find(byEmail ? "email" : "phone", to);
                if (a == null) {
                    return result("-4", "No account is registered with " + to, null);
                }
                newPassword(a, to);
                return result("100", "A new password has been sent to " + to, null);
            }
            case "changepassword ChangePassword":
                if (a == null) {
                    return expired();
                } else if (!hasPassword(a, p.get("old_password"))) {
                    return result("-2", "Old password is wrong", null);
                } else if (!v(p, "new_password").equals(p.get("new_password_confirmation"))) {
                    return result("-1", "Passwords do not match", null);
                }
                a.put("password", p.get("new_password"));
                return result("100", "Password changed", null);
            case "getuser GetUserWithSession":
                return a == null ? expired() : result("301", "success",
                        pick(a, "account_id", "id", "status", "email", "username", "social_id", "token", "expired"));
            default:
                return path.startsWith("bind/") ? bind(a, path.substring(5), p) : null;
        }
    }

    /** bind/{guest|social|mobilephone}/{email|mobilephone|social}: stores the new email, phone or social id on the session's account. */
    private Object bind(JSONObject a, String path, Map<String, String> p) throws Exception {
        String to = path.substring(path.indexOf('/') + 1);
        String key = to.equals("email") ? "email" : to.equals("mobilephone") ? "phone" : to.equals("social") ? "social_id" : null;
        if (key == null || path.indexOf('/') < 0) {
            return null;
        } else if (a == null) {
            return expired();
        }
        String value = key.equals("phone") ? phone(p) : v(p, key);
        if (key.equals("email") && !value.contains("@")) {
            return result("-1", "Invalid email address", null);
        } else if (!a.optString(key).isEmpty()) {
            return result("-3", "This account already has a bound " + to, null);
        } else if (find(key, value) != null) {
            return result("-3", "This " + to + " is already bound to another account", null);
        }
        a.put(key, value);
        if (p.containsKey("password")) {
            a.put("password", p.get("password")); // chosen in the bind form
        } else if (!a.has("password") && !key.equals("social_id")) {
            newPassword(a, value); // an email or phone login needs one
        }
        return result("100", "Bind success", null);
    }

    private JSONObject account(String status, String username) throws JSONException {
        List<JSONObject> accounts = list("accounts");
        int id = accounts.size() + 1;
        JSONObject a = new JSONObject().put("id", String.valueOf(id)).put("account_id", String.valueOf(100000 + id))
                .put("status", status).put("email", "").put("username", username == null ? "Guest" + id : username)
                .put("social_id", "").put("phone", "").put("active", true);
        accounts.add(a);
        return a;
    }

    /** Issues a new session token (valid 30 days) and answers with the login data. */
    private JSONObject signIn(JSONObject a) throws JSONException {
        long expires = System.currentTimeMillis() + 30 * DAY;
        a.put("token", UUID.randomUUID().toString().replace("-", "")).put("expires", expires).put("expired", date(expires));
        return result("100", "Login success", pick(a, "account_id", "token", "status", "email"));
    }

    private JSONObject session(String token) throws JSONException {
        JSONObject a = find("token", token);
        return a != null && a.getLong("expires") > System.currentTimeMillis() ? a : null;
    }

    private JSONObject find(String key, String value) {
        if (value != null && !value.isEmpty()) {
            for (JSONObject a : list("accounts")) {
                if (value.equals(a.optString(key))) {
                    return a;
                }
            }
        }
        return null;
    }

    private static boolean hasPassword(JSONObject a, String password) throws JSONException {
        return a != null && a.has("password") && a.getString("password").equals(password);
    }

    private void newPassword(JSONObject a, String to) throws JSONException {
        String password = Long.toString(random.nextLong() & 0xffffffffffL, 36);
        a.put("password", password);
        send(to, "Your password is " + password);
    }

    private void send(String to, String text) {
        sent.put(to, text);
        System.out.println("[vendor server] message to " + to + ": " + text);
    }

    /** Country code + number; the code also sends numbers that already start with the country code. */
    private static String phone(Map<String, String> p) {
        String code = v(p, "country_code"), number = v(p, "phone_number");
        return number.startsWith(code) ? number : code + number;
    }

    private static JSONObject expired() throws JSONException {
        return result("-501", "Session expired, please login again", null);
    }

    // ------------------------------------------------------------------ support, billing

    private Object support(String path, Map<String, String> p) throws Exception {
        String method = p.get("method"), user = p.get("user_id"), now = date(System.currentTimeMillis());
        JSONObject t = null;
        for (JSONObject ticket : list("tickets")) {
            if (ticket.getString("ticket_id").equals(p.get("ticket_id"))) {
                t = ticket;
            }
        }
        boolean own = t != null && t.getString("user_id").equals(user);
        JSONObject message = t == null ? null
                : t.getJSONArray("messages").optJSONObject(Integer.parseInt(p.getOrDefault("thread_no", "1")) - 1);
        switch (path + " " + method) {
            case "send SupportSend":
                if (find("account_id", user) == null) {
                    return result("-1", "Unknown user", null);
                }
                t = new JSONObject().put("ticket_id", String.valueOf(list("tickets").size() + 1)).put("user_id", user)
                        .put("game_id", v(p, "game_id")).put("category", v(p, "category")).put("status", "1")
                        .put("priority", "0").put("subject", v(p, "subject")).put("created_at", now)
                        .put("messages", new JSONArray());
                addMessage(t, "U", p);
                list("tickets").add(t);
                return result("100", "Ticket sent", pick(t, "ticket_id"));
            case "send SupportReply":
            case "send SupportGMReply":
                if (t == null || method.equals("SupportReply") && !own) {
                    return result("-1", "Unknown ticket", null);
                }
                addMessage(t, method.equals("SupportReply") ? "U" : "G", p);
                return result("100", "Reply sent", null);
            case "read SupportList":
                JSONArray tickets = new JSONArray();
                for (JSONObject ticket : list("tickets")) {
                    if (ticket.getString("user_id").equals(user)) {
                        tickets.put(ticket);
                    }
                }
                return result("100", "success", tickets);
            case "read SupportRead":
                return t == null ? result("-1", "Unknown ticket", null) : result("100", "success", t);
            case "read SupportReadDetail":
                return message == null ? result("-1", "Unknown message", null) : result("100", "success", message);
            case "change SupportChangeMessage":
                if (message == null || !own) {
                    return result("-1", "Unknown message", null);
                }
                message.put("status", v(p, "status")).put("updated_at", now);
                t.put("updated_at", now);
                return result("100", "Status changed", null);
            default:
                return null;
        }
    }

    private void addMessage(JSONObject t, String responder, Map<String, String> p) throws JSONException {
        JSONArray messages = t.getJSONArray("messages");
        String n = String.valueOf(messages.length() + 1), now = date(System.currentTimeMillis());
        messages.put(new JSONObject().put("ticket_id", t.getString("ticket_id")).put("message_id", String.valueOf(++messageSeq))
                .put("thread_no", n).put("status", "1").put("responder", responder).put("content", v(p, "content"))
                .put("attachment", p.getOrDefault("attachment", "")).put("created_at", now).put("updated_at", now));
        t.put("threads", n).put("updated_at", now);
    }

    /** Records a Google Play purchase for a known account when its data names the item; the signature is not checked (no key). */
    private Object purchase(Map<String, String> p) throws JSONException {
        JSONObject d = new JSONObject(p.getOrDefault("data", "{}"));
        String order = d.optString("orderId");
        if (find("account_id", p.get("account")) == null) {
            return billing("0", "Unknown account");
        } else if (order.isEmpty() || !d.optString("productId").equals(p.get("item"))) {
            return billing("0", "Purchase data does not match the item");
        }
        if (recorded(order, p.get("item"), null) == null) {
            list("purchases").add(new JSONObject(p).put("orderId", order).put("purchaseToken", d.optString("purchaseToken")));
        }
        return billing("1", "Purchase recorded");
    }

    private Object confirm(Map<String, String> p) throws JSONException {
        return recorded(p.get("orderid"), p.get("item"), p.get("token")) != null
                ? billing("1", "Purchase confirmed") : billing("0", "Unknown order");
    }

    private JSONObject recorded(String order, String item, String token) throws JSONException {
        for (JSONObject r : list("purchases")) {
            if (r.getString("orderId").equals(order) && r.getString("item").equals(item)
                    && (token == null || r.getString("purchaseToken").equals(token))) {
                return r;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ helpers

    private static JSONObject billing(String status, String description) throws JSONException {
        return new JSONObject().put("status", status).put("description", description);
    }

    private static JSONObject result(String code, String message, Object data) throws JSONException {
        return new JSONObject().put("code", code).put("message", message).put("data", data);
    }

    private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
        return new JSONObject(from, keys);
    }

    /** A required parameter. */
    private static String v(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("missing " + key);
        }
        return value;
    }

    private static Map<String, String> form(String s) {
        Map<String, String> p = new LinkedHashMap<>();
        for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            int i = pair.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** A solid-colour picture whose colour comes from its name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(480, 240, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[480 * 240];
        Arrays.fill(pixels, name.hashCode() & 0x7F7F7F | 0x404040);
        image.setRGB(0, 0, 480, 240, pixels, 0, 480);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
