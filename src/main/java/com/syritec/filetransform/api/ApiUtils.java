/*
 * Sends requests to the server named by the base_url string resource and delivers parsed results
 * to callers. Each endpoint serialises its request and sends it through post, or streams raw bytes
 * for files. It supplies a Parser that turns the response body into the callback object and throws
 * when the server code is not 200. Work runs on a shared cached thread pool, and results are
 * posted to the main thread through one Handler; a null OnApiResult means no callback. Any
 * exception on the way, whether network, HTTP status, parsing or code check, becomes a single
 * onFailure message.
 */
package com.syritec.filetransform.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sm.applock.LockApplication;
import com.syritec.filetransform.R;
import com.syritec.filetransform.bean.ConvertPDFResult;
import com.syritec.filetransform.bean.LoginRequest;
import com.syritec.filetransform.bean.UpLoadResult;
import com.syritec.filetransform.bean.WxPayResult;
import com.syritec.secretphoto.api.WXPayRequest;
import com.syritec.secretphoto.bean.PriceRequest;
import com.syritec.secretphoto.bean.PriceResult;
import com.syritec.secretphoto.bean.UserInfoResult;
import com.syritec.secretphoto.bean.WxPayBean;
import com.syritec.secretphoto.utils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台接口：JSON（Gson）经 HTTP 发到 base_url，请求在后台线程，回调在主线程。
 */
public class ApiUtils {

    private static final int CODE_OK = 200;
    private static final Gson gson = new Gson();
    /**
     * Bound to the main looper, so callbacks run on the main thread and may touch views.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool gives each request an idle or new thread, so concurrent calls run in parallel
     * rather than queueing.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public interface OnApiResult {
        void onSuccess(Object object);

        void onFailure(String msg);
    }

    /**
     * 上报一个事件，不关心结果。
     */
    public static void report(Context context, String event) {
        ReportRequest request = new ReportRequest(AppUtils.getDevicedId(context), AppUtils.getVersionName(context),
                AppUtils.getPackageName(context), event);
        // The event is stamped with the current time in milliseconds, as a decimal string.
        request.setCurrentTime(String.valueOf(System.currentTimeMillis()));
        // The body is returned unread and no callback is given, so failures only reach the log in
        // post.
        post("report", gson.toJson(request), new Parser() {
            @Override
            public Object parse(String body) {
                return body;
            }
        }, null);
    }

    /**
     * 价格列表，成功时回调 List<PriceDetail>。
     */
    public static void getprices(PriceRequest priceRequest, OnApiResult onApiResult) {
        post("getprices", gson.toJson(priceRequest), new Parser() {
            @Override
            public Object parse(String body) throws IOException {
                // An empty body makes fromJson return null and the next line throw. Like a non-200
                // code, that ends in onFailure rather than partial data.
                PriceResult result = gson.fromJson(body, PriceResult.class);
                check(result.getCode(), result.getMsg());
                return result.getDetail();
            }
        }, onApiResult);
    }

    /**
     * 下单，成功时回调 WxPayBean（拉起微信支付的参数）。
     */
    public static void wxvippay(WXPayRequest wxPayRequest, OnApiResult onApiResult) {
        post("wxvippay", gson.toJson(wxPayRequest), new Parser() {
            @Override
            public Object parse(String body) throws IOException {
                WxPayResult result = gson.fromJson(body, WxPayResult.class);
                check(result.getCode(), result.getMsg());
                // The detail of the reply is parsed a second time into WxPayBean.
                return gson.fromJson(result.getDetail(), WxPayBean.class);
            }
        }, onApiResult);
    }

    /**
     * 微信登录，成功时回调 UserInfo。
     */
    public static void wxlogin(LoginRequest loginRequest, OnApiResult onApiResult) {
        post("wxlogin", gson.toJson(loginRequest), new Parser() {
            @Override
            public Object parse(String body) throws IOException {
                UserInfoResult result = gson.fromJson(body, UserInfoResult.class);
                check(result.getCode(), result.getMsg());
                return result.getDetail();
            }
        }, onApiResult);
    }

    public static void feedback(FeedBackRequest feedBackRequest, OnApiResult onApiResult) {
        post("feedback", gson.toJson(feedBackRequest), new Parser() {
            @Override
            public Object parse(String body) throws IOException {
                JsonObject result = gson.fromJson(body, JsonObject.class);
                // Reads the raw JSON tree. When Msg is missing, check reports the code number
                // instead, such as "code 500"; on success the callback receives the message.
                String msg = result.has("Msg") ? result.get("Msg").getAsString() : null;
                check(result.get("Code").getAsInt(), msg);
                return msg;
            }
        }, onApiResult);
    }

    /**
     * 上传文件，成功时回调文件在后台的地址（String）。
     */
    public static void uploadFile(final String filePath, final OnApiResult onApiResult) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(filePath);
                    // The file name is URL-encoded into the query, so "a b.doc" becomes "a+b.doc".
                    String url = baseUrl() + "upload?name=" + URLEncoder.encode(file.getName(), "UTF-8");
                    String body;
                    try (InputStream in = new FileInputStream(file)) {
                        // The file is streamed as the raw request body rather than read into
                        // memory, and try-with-resources closes it even when sending fails.
                        body = send(url, "application/octet-stream", in);
                    }
                    UpLoadResult result = gson.fromJson(body, UpLoadResult.class);
                    check(result.getCode(), result.getMsg());
                    success(onApiResult, result.getDetail());
                } catch (Exception e) {
                    failure(onApiResult, e);
                }
            }
        });
    }

    /**
     * 让后台把已上传的文件转成 PDF，成功时回调 ConvertPDFResult。
     */
    public static void convertPDF(String fileUrl, String fileName, OnApiResult onApiResult) {
        // The body is built by hand as {"fileUrl":...,"fileName":...}.
        JsonObject json = new JsonObject();
        json.addProperty("fileUrl", fileUrl);
        json.addProperty("fileName", fileName);
        post("convert", json.toString(), new Parser() {
            @Override
            public Object parse(String body) throws IOException {
                ConvertPDFResult result = gson.fromJson(body, ConvertPDFResult.class);
                check(result.getCode(), result.getMsg());
                // The whole result is returned, so the caller reads the download address from its
                // data.
                return result;
            }
        }, onApiResult);
    }

    /**
     * Runs on the worker thread. It may throw to turn a well-formed reply into a failure.
     */
    public interface Parser {
        Object parse(String body) throws IOException;
    }

    /**
     * 把 json 发到 path（可带查询参数），在后台线程用 parser 读答复，回调在主线程。
     */
    public static void post(final String path, final String json, final Parser parser, final OnApiResult onApiResult) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The JSON is UTF-8 encoded and sent as the request body from an in-memory
                    // stream.
                    String body = send(baseUrl() + path, "application/json; charset=utf-8",
                            new java.io.ByteArrayInputStream(json.getBytes("UTF-8")));
                    // parse runs on the background thread; only the callback is moved to the main
                    // thread.
                    success(onApiResult, parser.parse(body));
                } catch (Exception e) {
                    Log.w("ApiUtils", path + " 失败", e);
                    failure(onApiResult, e);
                }
            }
        });
    }

    private static String baseUrl() {
        // Read from the application's resources on each call, and path is appended with no
        // separator added between them.
        return LockApplication.getInstance().getString(R.string.base_url);
    }

    private static String send(String url, String contentType, InputStream in) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Allows 10 s to connect and up to 120 s for each wait while reading.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(120000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", contentType);
            // Chunked mode with the default chunk size sends the body without knowing its length,
            // so large uploads are not buffered whole.
            connection.setChunkedStreamingMode(0);
            try (OutputStream out = connection.getOutputStream()) {
                copy(in, out);
            }
            int status = connection.getResponseCode();
            // Any status but 200 throws, so a 201 or 204 also counts as a failure, and an error
            // body is never read.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            // The whole response is collected before decoding, so multi-byte UTF-8 characters
            // split across reads stay intact.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream response = connection.getInputStream()) {
                copy(response, bytes);
            }
            return bytes.toString("UTF-8");
        } finally {
            // disconnect runs even on failure.
            connection.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 only at the end of the stream; a short read of n bytes writes just those
        // n bytes.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static void check(int code, String msg) throws IOException {
        if (code != CODE_OK) {
            // The server message is preferred; without one the message reads like "code 401".
            throw new IOException(msg == null ? "code " + code : msg);
        }
    }

    private static void success(final OnApiResult onApiResult, final Object object) {
        // With a null callback nothing is posted, which is how report runs without a listener.
        if (onApiResult == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                onApiResult.onSuccess(object);
            }
        });
    }

    private static void failure(final OnApiResult onApiResult, final Exception e) {
        if (onApiResult == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Exceptions without a message fall back to toString, which names the exception
                // class.
                onApiResult.onFailure(e.getMessage() == null ? e.toString() : e.getMessage());
            }
        });
    }
}
