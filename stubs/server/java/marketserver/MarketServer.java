// Stand-in for the campus market backend (the PHP API at hostname, Api/Merchant and the avatar
// upload URL) and for the RongCloud IM token endpoint (user/getToken.json), on this machine.
package marketserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * HTTP front of the market backend replacement. Routes:
 * <ul>
 * <li>GET or POST /index.php/Api/Index/index.html: {@code code} and {@code json} (query, form or
 * multipart) answered by {@link Market#answer}; 1035 carries picture parts "0".."5";</li>
 * <li>POST /index.php/Api/Index/index/code/1052/userId/ID: avatar upload, file part {@code head};</li>
 * <li>POST /index.php/Api/Merchant/index.html: code 1009 = order detail;</li>
 * <li>POST /user/getToken.json: IM token, checked against App-Key and Secret of upconfig.xml;</li>
 * <li>GET /img/NAME.png: a placeholder picture of one colour; GET /files/NAME: uploaded pictures.</li>
 * </ul>
 * Seed file: system property market.seed (default stubs/server/seed.json); settings: system
 * property market.config (default src/main/res/xml/upconfig.xml), both relative to the working dir.
 */
public class MarketServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern DISPOSITION = Pattern.compile("(?:^|[;\\s])(name|filename)=\"([^\"]*)\"");

    private final HttpServer server;
    private final Market market;
    private final Map<String, String> config;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> placeholders = new HashMap<>();
    /** What the server received: "METHOD path code=... files=[...]", one line per request. */
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());

    private MarketServer(int port) throws IOException {
        config = readConfig(new File(System.getProperty("market.config", "src/main/res/xml/upconfig.xml")));
        market = new Market(Paths.get(System.getProperty("market.seed", "stubs/server/seed.json")));
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "application/json", GSON.toJson(Market.fail("服务器错误: " + e)).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /** Starts the server on the port (0 = a free one) and returns at once. */
    public static MarketServer start(int port) throws IOException {
        return new MarketServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public List<String> received() {
        return new ArrayList<>(received);
    }

    /** Starts the server on the port of upconfig.xml's hostname (18089) and blocks. */
    public static void main(String[] args) throws Exception {
        String hostname = readConfig(new File(System.getProperty("market.config", "src/main/res/xml/upconfig.xml"))).get("hostname");
        MarketServer server = start(URI.create(hostname).getPort());
        System.out.println("Market backend replacement listening on http://127.0.0.1:" + server.port());
        new CountDownLatch(1).await();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/img/")) {
            send(exchange, 200, "image/png", placeholder(path.substring(5)));
            return;
        }
        if (path.startsWith("/files/")) {
            byte[] file = market.files.get(path.substring(7));
            send(exchange, file == null ? 404 : 200, "image/png", file == null ? new byte[0] : file);
            return;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        Map<String, byte[]> uploads = new LinkedHashMap<>();
        readParams(exchange, fields, uploads);
        if (path.equals("/user/getToken.json")) {
            received.add(exchange.getRequestMethod() + " " + path + " userId=" + fields.get("userId"));
            token(exchange, fields);
            return;
        }
        JsonObject reply;
        if (path.startsWith("/index.php/Api/Index/index")) {
            // Path parameters: /index.php/Api/Index/index/code/1052/userId/7
            String[] parts = path.substring("/index.php/Api/Index/index".length()).split("/");
            for (int n = 1; n + 1 < parts.length; n += 2) {
                fields.put(parts[n], parts[n + 1]);
            }
            reply = market.answer(fields.getOrDefault("code", ""), json(fields), fields, uploads);
        } else if (path.startsWith("/index.php/Api/Merchant/index")) {
            reply = market.answerMerchant(fields.getOrDefault("code", ""), json(fields));
        } else {
            send(exchange, 404, "application/json", GSON.toJson(Market.fail("没有这个地址: " + path)).getBytes(StandardCharsets.UTF_8));
            return;
        }
        received.add(exchange.getRequestMethod() + " " + path + " code=" + fields.get("code") + " files=" + uploads.keySet());
        String host = exchange.getRequestHeaders().getFirst("Host");
        absolute(reply, "http://" + (host == null ? "127.0.0.1:" + port() : host));
        send(exchange, 200, "application/json;charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The IM token (RongCloud user/getToken): Signature must be the hex SHA-1 of
     * Secret + Nonce + Timestamp, and App-Key the configured one.
     */
    private void token(HttpExchange exchange, Map<String, String> fields) throws IOException {
        String appKey = exchange.getRequestHeaders().getFirst("App-Key");
        String nonce = exchange.getRequestHeaders().getFirst("Nonce");
        String timestamp = exchange.getRequestHeaders().getFirst("Timestamp");
        String signature = exchange.getRequestHeaders().getFirst("Signature");
        JsonObject reply = new JsonObject();
        if (!config.get("App-Key").equals(appKey) || nonce == null || timestamp == null
                || !sha1(config.get("Secret") + nonce + timestamp).equalsIgnoreCase(String.valueOf(signature))) {
            reply.addProperty("code", 1004);
            reply.addProperty("errorMessage", "signature error");
            send(exchange, 401, "application/json", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String userId = fields.getOrDefault("userId", "");
        if (userId.isEmpty()) {
            reply.addProperty("code", 1002);
            reply.addProperty("errorMessage", "userId is required");
            send(exchange, 400, "application/json", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            return;
        }
        reply.addProperty("code", 200);
        reply.addProperty("userId", userId);
        reply.addProperty("token", tokens.computeIfAbsent(userId, id -> UUID.randomUUID().toString()));
        send(exchange, 200, "application/json", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** Query parameters, then the body: url-encoded form or multipart (file parts go to uploads). */
    private static void readParams(HttpExchange exchange, Map<String, String> fields, Map<String, byte[]> uploads) throws IOException {
        decodeForm(exchange.getRequestURI().getRawQuery(), fields);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) {
                parseMultipart(body, m.group(1), fields, uploads);
            }
        } else if (body.length > 0) {
            decodeForm(new String(body, StandardCharsets.UTF_8), fields);
        }
    }

    private static void decodeForm(String form, Map<String, String> fields) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            fields.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart/form-data body: parts with a filename are files, the others text. */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> uploads) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, blank, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + blank.length, next - 2);
            String name = null;
            String filename = null;
            Matcher m = DISPOSITION.matcher(headers);
            while (m.find()) {
                if (m.group(1).equals("name")) {
                    name = m.group(2);
                } else {
                    filename = m.group(2);
                }
            }
            if (name != null && filename != null) {
                uploads.put(name, content);
            } else if (name != null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int n = from; n <= data.length - pattern.length; n++) {
            for (int k = 0; k < pattern.length; k++) {
                if (data[n + k] != pattern[k]) {
                    continue outer;
                }
            }
            return n;
        }
        return -1;
    }

    private static JsonObject json(Map<String, String> fields) {
        String text = fields.get("json");
        if (text == null || text.trim().isEmpty()) {
            return new JsonObject();
        }
        JsonElement json = JsonParser.parseString(text);
        return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    /** Makes the picture paths of a reply ("/img/...", "/files/...") absolute URLs of this server. */
    private static JsonElement absolute(JsonElement e, String base) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                entry.setValue(absolute(entry.getValue(), base));
            }
        } else if (e.isJsonArray()) {
            JsonArray array = e.getAsJsonArray();
            for (int n = 0; n < array.size(); n++) {
                array.set(n, absolute(array.get(n), base));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String text = e.getAsString();
            if (text.startsWith("/img/") || text.startsWith("/files/")) {
                return new JsonPrimitive(base + text);
            }
        }
        return e;
    }

    /** A 64x64 PNG of one colour, the colour taken from the name's hash. */
    private byte[] placeholder(String name) throws IOException {
        byte[] png = placeholders.get(name);
        if (png == null) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = new Color(name.hashCode() & 0xffffff).brighter().getRGB();
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 64; x++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            png = out.toByteArray();
            placeholders.put(name, png);
        }
        return png;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** The direct children of upconfig.xml's root: tag name to its value attribute. */
    private static Map<String, String> readConfig(File file) throws IOException {
        Map<String, String> values = new HashMap<>();
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    values.put(n.getNodeName(), ((Element) n).getAttribute("value"));
                }
            }
        } catch (Exception e) {
            throw new IOException("cannot read " + file.getAbsolutePath(), e);
        }
        return values;
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
