package com.syritec.filetransform.api;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.syritec.filetransform.R;
import com.syritec.filetransform.bean.PriceDetail;
import com.syritec.secretphoto.bean.PriceRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * ApiUtils against a small server on the port base_url names: what it sends and where its callbacks run.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiUtilsTest {

    private HttpServer server;
    private final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
    private volatile String pricesAnswer;

    private final Object[] result = new Object[1];
    private final Thread[] callbackThread = new Thread[1];
    private final ApiUtils.OnApiResult callback = new ApiUtils.OnApiResult() {
        @Override
        public void onSuccess(Object object) {
            callbackThread[0] = Thread.currentThread();
            result[0] = object;
        }

        @Override
        public void onFailure(String msg) {
            callbackThread[0] = Thread.currentThread();
            result[0] = "failure:" + msg;
        }
    };

    @Before
    public void setUp() throws Exception {
        int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", (HttpExchange ex) -> {
            JsonObject body = new Gson().fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
            received.add(ex.getRequestURI().getPath() + " " + body);
            byte[] answer = (ex.getRequestURI().getPath().equals("/getprices") ? pricesAnswer : "{\"Code\":200,\"Msg\":\"ok\"}")
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, answer.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void reportAndPricesReachTheServerAndAnswerOnTheMainThread() throws Exception {
        ApiUtils.report(RuntimeEnvironment.getApplication(), "首页button");
        String report = received.poll(10, TimeUnit.SECONDS);
        assertNotNull(report);
        assertEquals("/report", report.split(" ")[0]);
        JsonObject reported = new Gson().fromJson(report.substring(report.indexOf(' ') + 1), JsonObject.class);
        assertEquals("首页button", reported.get("clickName").getAsString());
        assertEquals("com.syritec.secretphoto", reported.get("pkgName").getAsString());

        pricesAnswer = "{\"Code\":200,\"Msg\":\"ok\",\"Detail\":[{\"goodsId\":\"m\",\"goodsName\":\"月度会员\",\"price\":15,\"priceNow\":9,\"vipDays\":30}]}";
        ApiUtils.getprices(new PriceRequest("com.syritec.secretphoto", "1.0"), callback);
        awaitCallback();
        assertEquals(Looper.getMainLooper().getThread(), callbackThread[0]);
        List<PriceDetail> prices = (List<PriceDetail>) result[0];
        assertEquals("月度会员", prices.get(0).getGoodsName());
        assertEquals(30, prices.get(0).getVipDays());
        assertEquals("/getprices", received.poll(1, TimeUnit.SECONDS).split(" ")[0]);
    }

    @Test
    public void aRefusingAnswerReachesOnFailureWithItsMessage() throws Exception {
        pricesAnswer = "{\"Code\":500,\"Msg\":\"没有价格\"}";
        ApiUtils.getprices(new PriceRequest("com.syritec.secretphoto", "1.0"), callback);
        awaitCallback();
        assertEquals(Looper.getMainLooper().getThread(), callbackThread[0]);
        assertEquals("failure:没有价格", result[0]);
    }

    private void awaitCallback() throws InterruptedException {
        assertNull(result[0]);
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no callback", result[0]);
    }
}
