// Stand-in for the OSS object storage service and the app's STS token server, which can't be had:
// a local HTTP server. GET /sts?fileGroupId=ID hands out temporary keys per file group; the object
// paths (/bucket/object, path style) store PUT bodies with their x-oss-meta-* headers and serve
// them back on GET, checking the client's signature made with keys this server handed out.
// Run: java -cp target/classes ossserver.OssServer PORT DATA_FOLDER
package ossserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OssServer {
    private static final long TOKEN_LIFETIME_MS = 3600_000;

    /** Keys handed out, by access key id: {accessKeySecret, securityToken, expiration}. */
    private final Map<String, String[]> keys = new HashMap<>();
    /** The access key id last handed out for each file group. */
    private final Map<String, String> groups = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final File data;

    private OssServer(File data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("OSS + STS stand-in on http://127.0.0.1:" + server.getAddress().getPort()
                + " (STS at /sts), data in " + args[1]);
    }

    /** Starts the server on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port, File data) throws IOException {
        OssServer oss = new OssServer(data);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                oss.handle(exchange);
            } catch (Exception e) {
                oss.send(exchange, 500, "application/xml", error("InternalError", String.valueOf(e)));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/sts")) {
            sts(exchange);
            return;
        }
        String[] parts = path.substring(1).split("/", 2);
        String method = exchange.getRequestMethod();
        // Only object PUT and GET are served here; HEAD, DELETE and any other verb get 400, where
        // OSS supports them.
        if (parts.length < 2 || parts[1].isEmpty() || !(method.equals("PUT") || method.equals("GET"))) {
            send(exchange, 400, "application/xml", error("InvalidRequest", method + " " + path));
            return;
        }
        String refusal = checkSignature(exchange, "/" + parts[0] + "/" + parts[1]);
        if (refusal != null) {
            send(exchange, 403, "application/xml", error("AccessDenied", refusal));
            return;
        }
        // Any bucket name is accepted and its folders are made on the first PUT; OSS answers
        // NoSuchBucket for a bucket that does not exist.
        File body = new File(data, "objects/" + parts[0] + "/" + parts[1]);
        File meta = new File(data, "meta/" + parts[0] + "/" + parts[1] + ".properties");
        if (method.equals("PUT")) {
            // A Content-MD5 header is signed but never checked against the body, unlike OSS, which
            // refuses a mismatch with InvalidDigest.
            byte[] bytes = exchange.getRequestBody().readAllBytes();
            body.getParentFile().mkdirs();
            meta.getParentFile().mkdirs();
            Files.write(body.toPath(), bytes);
            Properties headers = new Properties();
            exchange.getRequestHeaders().forEach((name, values) -> {
                String key = name.toLowerCase();
                // Other headers such as Cache-Control or Content-Disposition are dropped here,
                // though OSS keeps them and returns them on GET.
                if (key.startsWith("x-oss-meta-") || key.equals("content-type")) {
                    headers.setProperty(key, values.get(0));
                }
            });
            try (OutputStream out = new FileOutputStream(meta)) {
                headers.store(out, null);
            }
            System.out.println("oss: stored " + path + " (" + bytes.length + " bytes)");
            exchange.getResponseHeaders().set("ETag", "\"" + hex(md5(bytes)) + "\"");
            send(exchange, 200, null, new byte[0]);
        } else if (!body.isFile()) {
            send(exchange, 404, "application/xml", error("NoSuchKey", "The specified key does not exist: " + parts[1]));
        } else {
            Properties headers = new Properties();
            try (InputStream in = new FileInputStream(meta)) {
                headers.load(in);
            }
            // A Range header is ignored and the whole object is always sent with 200, where OSS
            // answers a valid range with 206.
            byte[] bytes = Files.readAllBytes(body.toPath());
            for (String key : headers.stringPropertyNames()) {
                exchange.getResponseHeaders().set(key, headers.getProperty(key));
            }
            exchange.getResponseHeaders().set("ETag", "\"" + hex(md5(bytes)) + "\"");
            System.out.println("oss: served " + path + " (" + bytes.length + " bytes)");
            send(exchange, 200, null, bytes);
        }
    }

    /** Hands out keys for the file group named in the query, new ones once the last have expired. */
    private synchronized void sts(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String group = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("fileGroupId=")) {
                group = URLDecoder.decode(pair.substring(12), "UTF-8");
            }
        }
        String json;
        if (group == null || group.isEmpty()) {
            json = "{\"state\":false,\"errorCode\":400,\"message\":\"fileGroupId is required\"}";
        } else {
            String id = groups.get(group);
            if (id == null || Long.parseLong(keys.get(id)[2]) <= System.currentTimeMillis()) {
                id = "STS." + randomText(12);
                keys.put(id, new String[]{randomText(24), randomText(48),
                        String.valueOf(System.currentTimeMillis() + TOKEN_LIFETIME_MS)});
                groups.put(group, id);
            }
            String[] key = keys.get(id);
            json = "{\"state\":true,\"result\":{\"accessKeyId\":\"" + id + "\",\"accessKeySecret\":\"" + key[0]
                    + "\",\"securityToken\":\"" + key[1] + "\",\"expiration\":" + key[2] + "}}";
        }
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Checks "Authorization: OSS id:signature", the signature being the base64 HMAC-SHA1, under the
     * key's secret, of: verb, Content-MD5, Content-Type, Date, the sorted x-oss-* headers, resource.
     * Returns why the request is refused, or null.
     */
    private synchronized String checkSignature(HttpExchange exchange, String resource) throws Exception {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("OSS ") || !authorization.contains(":")) {
            return "no signature";
        }
        String id = authorization.substring(4, authorization.lastIndexOf(':'));
        String[] key = keys.get(id);
        // The Date header is only signed, never compared with the clock; OSS refuses a request
        // whose time is too far from its own.
        if (key == null || Long.parseLong(key[2]) <= System.currentTimeMillis()) {
            return "unknown or expired key " + id;
        }
        if (!key[1].equals(exchange.getRequestHeaders().getFirst("x-oss-security-token"))) {
            return "wrong security token";
        }
        TreeMap<String, String> ossHeaders = new TreeMap<>();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            String name = header.getKey().toLowerCase();
            if (name.startsWith("x-oss-")) {
                ossHeaders.put(name, header.getValue().get(0).trim());
            }
        }
        StringBuilder text = new StringBuilder(exchange.getRequestMethod()).append('\n');
        for (String name : new String[]{"Content-MD5", "Content-Type", "Date"}) {
            String value = exchange.getRequestHeaders().getFirst(name);
            text.append(value == null ? "" : value.trim()).append('\n');
        }
        ossHeaders.forEach((name, value) -> text.append(name).append(':').append(value).append('\n'));
        // The resource is the bare path, so query subresources such as ?acl, which OSS also signs,
        // are left out.
        text.append(resource);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key[0].getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8)));
        return expected.equals(authorization.substring(authorization.lastIndexOf(':') + 1)) ? null : "signature mismatch";
    }

    private String randomText(int bytes) {
        byte[] buffer = new byte[bytes];
        random.nextBytes(buffer);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(buffer);
    }

    private static byte[] md5(byte[] bytes) throws Exception {
        return java.security.MessageDigest.getInstance("MD5").digest(bytes);
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02X", b));
        }
        return text.toString();
    }

    private static byte[] error(String code, String message) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>"
                + message.replace("&", "&amp;").replace("<", "&lt;") + "</Message><RequestId>local</RequestId>"
                + "<HostId>local</HostId></Error>").getBytes(StandardCharsets.UTF_8);
    }

    private void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.getResponseHeaders().set("x-oss-request-id", randomText(12));
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }
}
