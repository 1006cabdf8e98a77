/*
 * Stand-in for the SDK's own server (login, heartbeat, click reports, link files), which can't be
 * had here. JDK only, one file, run from the project root:
 *   java stubs/server/SdkServer.java PORT [DATA_DIR]
 * PORT 0 takes any free one; DATA_DIR defaults to stubs/server/data (apps.properties and Link/).
 * It listens on loopback only, prints the URL to point the system property sdk.server at, then
 * each request's fields, one line each.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SdkServer {
    /** The key NetUtil.parseParamString encrypts the request parameters with. */
    private static final String DES_KEY = "DES_KEY_PLACEHOLDER";

    private static Path data;
    /** Heartbeat reports per "appId/deviceId". */
    private static final Map<String, AtomicInteger> accessCounts = new ConcurrentHashMap<>();
    /** Clicks per "appId/to". */
    private static final Map<String, AtomicInteger> clicks = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/DbCore/", SdkServer::dbCore);
        server.createContext("/Link/", SdkServer::link);
        server.start();
        log("listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private static synchronized void log(String line) {
        System.out.println("[server] " + line);
        System.out.flush();
    }

    private static void dbCore(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/DbCore/".length());
        Map<String, String> fields;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            fields = form(decrypt(form(body).getOrDefault("param", "")));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            log("POST DbCore/" + name + " unreadable param: " + e);
            reply(exchange, 400, error("unreadable param"));
            return;
        }
        log("POST DbCore/" + name + " " + fields);
        Properties apps = new Properties();
        try (InputStream in = Files.newInputStream(data.resolve("apps.properties"))) {
            apps.load(in);
        }
        String appId = fields.getOrDefault("appId", "");
        String accId = appId.isEmpty() ? null : apps.getProperty(appId + ".accId");
        if (accId == null) {
            reply(exchange, 200, error("unknown appId: " + appId));
            return;
        }
        switch (name) {
            case "Login":
                reply(exchange, 200, "{\"errCode\":0"
                        + ",\"adPlatform\":" + apps.getProperty(appId + ".adPlatform")
                        + ",\"accPlane\":" + quote(apps.getProperty(appId + ".accPlane"))
                        + ",\"accId\":" + quote(accId)
                        + ",\"linkWeight\":" + apps.getProperty(appId + ".linkWeight")
                        + ",\"userData\":" + quote(apps.getProperty(appId + ".userData"))
                        + ",\"linkFile\":" + quote(apps.getProperty(appId + ".linkFile")) + "}");
                break;
            case "Access":
                String device = appId + "/" + fields.get("deviceId");
                log("recorded report " + accessCounts.computeIfAbsent(device, k -> new AtomicInteger()).incrementAndGet()
                        + " of " + device + ": time=" + fields.get("time"));
                reply(exchange, 200, "{\"errCode\":0,\"accId\":" + quote(accId) + "}");
                break;
            case "LinkJump":
                String link = appId + "/" + fields.get("to");
                log("recorded click " + clicks.computeIfAbsent(link, k -> new AtomicInteger()).incrementAndGet()
                        + " on " + link);
                reply(exchange, 200, "{\"errCode\":0}");
                break;
            default:
                reply(exchange, 404, error("no such call: " + name));
        }
    }

    private static void link(HttpExchange exchange) throws IOException {
        Path folder = data.resolve("Link").normalize();
        Path file = folder.resolve(exchange.getRequestURI().getPath().substring("/Link/".length())).normalize();
        boolean found = folder.equals(file.getParent()) && Files.isRegularFile(file);
        log(exchange.getRequestMethod() + " Link/" + file.getFileName() + (found ? " 200" : " 404"));
        if (!found) {
            reply(exchange, 404, "not found");
            return;
        }
        byte[] body = Files.readAllBytes(file);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String error(String message) {
        return "{\"errCode\":1,\"errMsg\":" + quote(message) + "}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Parses "k=v&k=v" with URL-encoded values, in key order. */
    private static Map<String, String> form(String text) {
        Map<String, String> fields = new TreeMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** Reverses DesUtils.encrypt: lowercase hex of DES (ECB, PKCS5) under the key's first 8 bytes. */
    private static String decrypt(String hex) throws GeneralSecurityException {
        byte[] cipherText = new byte[hex.length() / 2];
        for (int i = 0; i < cipherText.length; i++) {
            cipherText[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        byte[] key = Arrays.copyOf(DES_KEY.getBytes(StandardCharsets.UTF_8), 8);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
        return new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
    }
}
