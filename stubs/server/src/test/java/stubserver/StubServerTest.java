package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StubServerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0, tmp.getRoot().toPath());
        server.start();
        base = "http://127.0.0.1:" + server.port() + "/";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void imageUploadConvertsToPdfAndDownloadsByRange() throws Exception {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        JsonObject up = json(request("POST", "upload?name=a.png", png.toByteArray()));
        assertEquals(200, up.get("Code").getAsInt());

        JsonObject ask = new JsonObject();
        ask.addProperty("fileUrl", up.get("Detail").getAsString());
        ask.addProperty("fileName", "1700000000000.png");
        JsonObject done = json(request("POST", "convert", ask.toString().getBytes(StandardCharsets.UTF_8)));
        assertEquals(200, done.get("code").getAsInt());
        String pdfUrl = done.getAsJsonObject("data").get("pdfUrl").getAsString();

        byte[] whole = get(pdfUrl, null, 200);
        try (PDDocument pdf = Loader.loadPDF(whole)) {
            assertEquals(1, pdf.getNumberOfPages());
            assertEquals(40f, pdf.getPage(0).getMediaBox().getWidth(), 0.01f);
        }
        byte[] tail = get(pdfUrl, "bytes=10-", 206);
        assertTrue(Arrays.equals(Arrays.copyOfRange(whole, 10, whole.length), tail));
    }

    @Test
    public void pricesComeFromDataFileAndAnOrderNeedsALogin() throws Exception {
        JsonObject pay = json(request("POST", "wxvippay", "{\"goodsId\":\"vip_month\",\"token\":\"x\"}".getBytes()));
        assertEquals(401, pay.get("Code").getAsInt());
        JsonObject prices = json(request("POST", "getprices", "{}".getBytes()));
        assertEquals(4, prices.getAsJsonArray("Detail").size());
    }

    private byte[] get(String url, String range, int status) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) {
            c.setRequestProperty("Range", range);
        }
        assertEquals(status, c.getResponseCode());
        // Aria reads the length from the header map by this exact name
        assertNotNull(c.getHeaderFields().get("Content-Length"));
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private String request(String method, String path, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static JsonObject json(String text) {
        return new Gson().fromJson(text, JsonObject.class);
    }
}
