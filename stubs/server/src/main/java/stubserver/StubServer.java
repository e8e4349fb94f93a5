/*
 * Stand-in for the app's own backend (stubs/server): a small HTTP server on 127.0.0.1 that answers
 * what ApiUtils and CustomApiUtils ask. Prices and the app switch config come from the data files
 * it ships (data/prices.json, data/switch.json). Sign-in and billing are plain stand-ins: a login
 * answers a user made from the request, an order is answered but never paid. Upload stores the
 * file, convert really converts (images with PDFBox, office files with LibreOffice where
 * installed), download (its own listener, on a port of the system's choosing) honours HTTP Range.
 *
 * Start: mvn -q -f stubs/server/pom.xml compile exec:java   (args: port, store folder)
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private static final Gson GSON = new Gson();
    private static final Set<String> IMAGES = Set.of("jpg", "jpeg", "png", "bmp", "gif");
    private static final Set<String> OFFICE = Set.of("doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "rtf", "odt");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final HttpServer server;
    private final Path files;
    private final Path store;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final ServerSocket fileSocket;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);

    public StubServer(int port, Path store) throws IOException {
        this.store = store;
        this.files = store.resolve("files");
        Files.createDirectories(files);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        fileSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    public void start() {
        server.start();
        new Thread(this::serveFiles, "files").start();
        System.out.println("stub server on http://127.0.0.1:" + port() + "/ files on " + fileBase()
                + " store " + store.toAbsolutePath());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        try {
            fileSocket.close();
        } catch (IOException ignored) {
            // already closed
        }
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
        Path store = Paths.get(args.length > 1 ? args[1] : "store");
        new StubServer(port, store).start();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            switch (path) {
                case "/report": report(ex); break;
                case "/appswitch": appSwitch(ex); break;
                case "/getprices": prices(ex); break;
                case "/feedback": feedback(ex); break;
                case "/wxlogin": wxlogin(ex); break;
                case "/wxvippay": wxvippay(ex); break;
                case "/upload": upload(ex); break;
                case "/convert": convert(ex); break;
                case "/avatar.png": avatar(ex); break;
                default: send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException alreadySent) {
                // headers were out already; closing ends the answer
            }
        } finally {
            ex.close();
        }
    }

    private void report(HttpExchange ex) throws IOException {
        JsonObject r = body(ex);
        System.out.println("report " + str(r, "clickName") + " | pkg=" + str(r, "pkgName")
                + " version=" + str(r, "appVersion") + " device=" + str(r, "deviceId"));
        answer(ex, 200, "ok", null);
    }

    private void appSwitch(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        JsonObject switches = GSON.fromJson(data("switch.json"), JsonObject.class);
        // The channel query parameter is only logged; the config is picked by type alone, and a
        // type missing from switch.json gives 404.
        JsonObject config = switches.getAsJsonObject(String.valueOf(q.get("type")));
        System.out.println("appswitch type=" + q.get("type") + " channel=" + q.get("channel") + " -> " + config);
        if (config == null) {
            answer(ex, 404, "no switch " + q.get("type"), null);
        } else {
            answer(ex, 200, "ok", config);
        }
    }

    private void prices(HttpExchange ex) throws IOException {
        // The request body is read and dropped, so every caller gets the same price list from
        // prices.json.
        body(ex);
        answer(ex, 200, "ok", GSON.fromJson(data("prices.json"), JsonArray.class));
    }

    private void feedback(HttpExchange ex) throws IOException {
        JsonObject r = body(ex);
        System.out.println("feedback " + r);
        Files.writeString(store.resolve("feedback.jsonl"), r + "\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        answer(ex, 200, "感谢您的反馈", null);
    }

    /** Sign-in stand-in: no WeChat call; the user is made from the request's code and device. */
    private void wxlogin(HttpExchange ex) throws Exception {
        JsonObject r = body(ex);
        String code = str(r, "code");
        if (code == null || code.isEmpty()) {
            answer(ex, 400, "缺少code", null);
            return;
        }
        // The user id depends only on code and device id, so the same code on the same device
        // always gives the same user.
        String userid = sha256(code + "|" + str(r, "deviceId")).substring(0, 16);
        String token = UUID.randomUUID().toString();
        // Tokens live only in this in-memory map, so after a restart of the server wxvippay
        // answers 401 until the user signs in again.
        tokens.put(token, userid);
        JsonObject user = new JsonObject();
        user.addProperty("userid", userid);
        user.addProperty("nickname", "微信用户" + userid.substring(0, 4));
        user.addProperty("headimgurl", base(ex) + "avatar.png");
        user.addProperty("token", token);
        System.out.println("wxlogin " + userid + " channel=" + str(r, "appChannel") + " pkg=" + str(r, "pkgName"));
        answer(ex, 200, "ok", user);
    }

    /** Billing stand-in: answers an order with pay parameters; nothing is ever paid here. */
    private void wxvippay(HttpExchange ex) throws Exception {
        JsonObject r = body(ex);
        String userid = tokens.get(String.valueOf(str(r, "token")));
        if (userid == null) {
            answer(ex, 401, "请先登录", null);
            return;
        }
        JsonObject order = new JsonObject();
        // A fixed partner id; the sign below is just SHA-256 over the order JSON built so far.
        order.addProperty("partnerid", "stub-partner");
        order.addProperty("prepayid", "order-" + UUID.randomUUID());
        order.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
        order.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        order.addProperty("sign", sha256(order.toString()));
        System.out.println("wxvippay order " + order.get("prepayid").getAsString() + " user=" + userid
                + " goods=" + str(r, "goodsId") + " money=" + str(r, "money") + " (not paid)");
        // goodsId and money are only logged and do not shape the order; passing order.toString()
        // makes Detail a JSON string holding the order, not a nested object.
        answer(ex, 200, "ok", order.toString());
    }

    private void upload(HttpExchange ex) throws IOException {
        String name = Paths.get(String.valueOf(query(ex).get("name"))).getFileName().toString();
        String stored = UUID.randomUUID().toString().substring(0, 8) + "_" + name;
        try (InputStream in = ex.getRequestBody()) {
            Files.copy(in, files.resolve(stored));
        }
        System.out.println("upload " + stored + " " + Files.size(files.resolve(stored)) + " bytes");
        answer(ex, 200, "ok", fileBase() + stored);
    }

    private void convert(HttpExchange ex) throws Exception {
        JsonObject r = body(ex);
        String fileUrl = String.valueOf(str(r, "fileUrl"));
        String fileName = Paths.get(String.valueOf(str(r, "fileName"))).getFileName().toString();
        String path = URI.create(fileUrl).getPath();
        Path source = path.startsWith("/files/") ? files.resolve(path.substring(7)).normalize() : null;
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        if (source == null || !source.startsWith(files) || !Files.isRegularFile(source)) {
            convertAnswer(ex, 404, "文件不存在", null);
            return;
        }
        String out = fileName.substring(0, fileName.lastIndexOf('.') < 0 ? fileName.length() : fileName.lastIndexOf('.'))
                + "_" + UUID.randomUUID().toString().substring(0, 8) + ".pdf";
        if (IMAGES.contains(ext)) {
            try (PDDocument doc = new PDDocument()) {
                PDImageXObject image = PDImageXObject.createFromFileByContent(source.toFile(), doc);
                PDPage page = new PDPage(new PDRectangle(image.getWidth(), image.getHeight()));
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    content.drawImage(image, 0, 0);
                }
                doc.save(files.resolve(out).toFile());
            }
        } else if (!OFFICE.contains(ext)) {
            convertAnswer(ex, 415, "不支持转换" + ext, null);
            return;
        } else if (!office(source, ext, files.resolve(out))) {
            System.out.println("convert " + fileName + " failed: LibreOffice missing or failed");
            convertAnswer(ex, 500, "转换失败", null);
            return;
        }
        System.out.println("convert " + source.getFileName() + " -> " + out);
        convertAnswer(ex, 200, "ok", fileBase() + out);
    }

    /** Office file to PDF through LibreOffice; false when soffice is missing or fails. */
    private boolean office(Path source, String ext, Path target) throws Exception {
        Path dir = Files.createTempDirectory("convert");
        Path input = dir.resolve("input." + ext);
        Files.copy(source, input);
        try {
            Process p = new ProcessBuilder("soffice", "--headless", "--convert-to", "pdf", "--outdir",
                    dir.toString(), input.toString()).redirectErrorStream(true).start();
            p.getInputStream().transferTo(OutputStream.nullOutputStream());
            if (!p.waitFor(120, TimeUnit.SECONDS)) {
                p.destroyForcibly();
                return false;
            }
            Path pdf = dir.resolve("input.pdf");
            if (p.exitValue() != 0 || !Files.isRegularFile(pdf)) {
                return false;
            }
            Files.move(pdf, target, StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException noSoffice) {
            return false;
        } finally {
            try (java.util.stream.Stream<Path> list = Files.list(dir)) {
                for (Path f : (Iterable<Path>) list::iterator) {
                    Files.deleteIfExists(f);
                }
            }
            Files.deleteIfExists(dir);
        }
    }

    /**
     * Downloads: a plain socket listener of its own (HttpServer would send "Content-length", and a
     * client reading the header map by its exact name, as Aria does, finds no length). A Range
     * request gets 206 with just that part; Aria asks "bytes=0-" first, then its parts.
     */
    private void serveFiles() {
        while (!fileSocket.isClosed()) {
            try {
                Socket socket = fileSocket.accept();
                pool.execute(() -> fileRequest(socket));
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void fileRequest(Socket socket) {
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            String[] request = line(in).split(" ");
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                int i = header.indexOf(':');
                if (i > 0) {
                    headers.put(header.substring(0, i).trim(), header.substring(i + 1).trim());
                }
            }
            String path = request.length > 1 ? URI.create(request[1]).getPath() : "";
            Path file = files.resolve(path.startsWith("/files/") ? path.substring(7) : "").normalize();
            if (!file.startsWith(files) || file.equals(files) || !Files.isRegularFile(file)) {
                head(out, "404 Not Found", 0, null);
                return;
            }
            long length = Files.size(file);
            long start = 0;
            long end = length - 1;
            String range = headers.get("Range");
            System.out.println("download " + request[0] + " " + file.getFileName() + " Range: " + range);
            if (range != null) {
                Matcher m = RANGE.matcher(range.trim());
                if (m.matches() && m.group(1).isEmpty() && !m.group(2).isEmpty()) {
                    start = Math.max(0, length - Long.parseLong(m.group(2)));
                } else if (m.matches() && !m.group(1).isEmpty()) {
                    start = Long.parseLong(m.group(1));
                    end = m.group(2).isEmpty() ? end : Math.min(end, Long.parseLong(m.group(2)));
                } else {
                    start = length;
                }
                if (start > end) {
                    head(out, "416 Range Not Satisfiable", 0, "Content-Range: bytes */" + length);
                    return;
                }
            }
            long count = end - start + 1;
            head(out, range != null ? "206 Partial Content" : "200 OK", count,
                    (range != null ? "Content-Range: bytes " + start + "-" + end + "/" + length + "\r\n" : "")
                            + "Accept-Ranges: bytes\r\nContent-Type: "
                            + (file.toString().endsWith(".pdf") ? "application/pdf" : "application/octet-stream"));
            if ("HEAD".equals(request[0])) {
                return;
            }
            try (RandomAccessFile raf = new RandomAccessFile(file.toFile(), "r")) {
                raf.seek(start);
                byte[] buffer = new byte[8192];
                while (count > 0) {
                    int n = raf.read(buffer, 0, (int) Math.min(buffer.length, count));
                    if (n < 0) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    count -= n;
                }
            }
        } catch (Exception e) {
            System.out.println("download failed: " + e);
        }
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static void head(OutputStream out, String status, long length, String extra) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\nContent-Length: " + length + "\r\n"
                + (extra != null ? extra + "\r\n" : "") + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    /** The signed-in user's picture: a plain coloured square. */
    private void avatar(HttpExchange ex) throws IOException {
        // Every request gets the same 96×96 green square; nothing in the request is read.
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x4CAF50));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    // ---- helpers ----

    private static JsonObject body(HttpExchange ex) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonObject json = GSON.fromJson(reader, JsonObject.class);
            return json == null ? new JsonObject() : json;
        }
    }

    private static String str(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    /** A shipped data file: from the class path (the pom puts data/ there), else from data/ on disk. */
    private static String data(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/" + name)) {
            if (in != null) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        Path file = Paths.get("stubs/server/data", name);
        return Files.readString(Files.exists(file) ? file : Paths.get("data", name), StandardCharsets.UTF_8);
    }

    private String fileBase() {
        return "http://127.0.0.1:" + fileSocket.getLocalPort() + "/files/";
    }

    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";
    }

    /** The app's Code / Msg / Detail answer. */
    private static void answer(HttpExchange ex, int code, String msg, Object detail) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("Code", code);
        json.addProperty("Msg", msg);
        if (detail != null) {
            json.add("Detail", GSON.toJsonTree(detail));
        }
        send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The convert answer: code / msg / data.pdfUrl. */
    private static void convertAnswer(HttpExchange ex, int code, String msg, String pdfUrl) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("msg", msg);
        if (pdfUrl != null) {
            JsonObject data = new JsonObject();
            data.addProperty("pdfUrl", pdfUrl);
            json.add("data", data);
        }
        send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
