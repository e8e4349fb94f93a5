/*
 * Drives the VIP purchase, WeChat login, profile menu, update check and feedback screens under
 * Robolectric, while an HTTP server started inside the test answers their backend calls. Each
 * request body is recorded in received, keyed by path. Each reply comes from answers, which a test
 * can change before it triggers a call. WeChat replies reach the app by launching WXEntryActivity
 * with a response bundled into its intent. Network work ends on other threads, so waitFor keeps
 * sleeping and idling the main looper until the UI or the recorded requests show the expected
 * result.
 */
package com.syritec.secretphoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sm.applock.activity.lock.GestureSelfUnlockActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.syritec.filetransform.activity.CommonWebViewActivity;
import com.syritec.filetransform.wxapi.WXEntryActivity;
import com.syritec.secretphoto.activity.FeedBackActivity;
import com.syritec.secretphoto.bean.UserInfo;
import com.syritec.secretphoto.db.DbManager;
import com.syritec.secretphoto.fragment.MyFragment;
import com.syritec.secretphoto.fragment.VIPFragment;
import com.syritec.secretphoto.utils.LockUtil;
import com.syritec.secretphoto.utils.SpUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 账户、会员、个人中心与意见反馈，对着本机的后台替身（测试内的 HTTP 服务，端口同 base_url）。
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Four plans in one successful price answer. The third, goodsId "y", costs 98 originally and
     * 49 now and lasts 365 days; the VIP test expects it in the tv_vip_3 slots.
     */
    private static final String PRICES = "{\"Code\":200,\"Detail\":[" + plan("m", "月度会员", 15, 9, 30) + ","
            + plan("s", "季度会员", 45, 39, 90) + "," + plan("y", "年度会员", 98, 49, 365) + "," + plan("f", "永久会员", 198, 59, 36500) + "]}";
    /**
     * One user object used twice: the wxlogin answer embeds it, and the profile test turns it into
     * UserInfo rows with Gson. Its token tk1 is what the SP_WX_TOKEN assertions expect.
     */
    private static final String USER = "{\"userid\":\"u1\",\"nickname\":\"小明\",\"headimgurl\":\"http://127.0.0.1:18090/h.png\",\"token\":\"tk1\"}";

    /**
     * Created in startServer and stopped in stopServer, so port 18090 is free again before the
     * next test binds it.
     */
    private HttpServer server;
    /**
     * Maps a path without its leading slash to the last body posted there; a second request to the
     * same path overwrites the first. It is a concurrent map because the server thread writes
     * while the test thread reads.
     */
    private final Map<String, String> received = new ConcurrentHashMap<>();
    /**
     * Maps a path to its reply body; a path with no entry gets {"Code":200}. A test may overwrite
     * an entry before acting, as the refused-login test does for wxlogin.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Every fragment passed to host, kept so stopServer can take any still registered off the
     * default EventBus, which lives on after the test.
     */
    private final List<Fragment> fragments = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Android installs the manifest's providers, Robolectric does not; both fragments use Picasso.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.syritec.secretphoto.com.squareup.picasso");
        answers.put("getprices", PRICES);
        // Detail is itself a JSON string holding an object, so the inner quotes are escaped twice.
        answers.put("wxvippay", "{\"Code\":200,\"Detail\":\"{\\\"prepayid\\\":\\\"wx1\\\",\\\"sign\\\":\\\"s\\\"}\"}");
        answers.put("wxlogin", "{\"Code\":200,\"Detail\":" + USER + "}");
        answers.put("feedback", "{\"Code\":200,\"Msg\":\"ok\"}");
        // A backlog of 0 lets the JDK choose its default queue length.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18090), 0);
        server.createContext("/", (HttpExchange ex) -> {
            // Drops the leading slash, so "/wxlogin" is keyed as "wxlogin"; getPath excludes any
            // query string.
            String path = ex.getRequestURI().getPath().substring(1);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] b = new byte[4096];
                // Copies the body in 4096-byte chunks until read reports the end of the stream.
                for (int n; (n = in.read(b)) > 0; ) body.write(b, 0, n);
            }
            // Decoded as UTF-8 so that Chinese text, such as the feedback content, matches the
            // test's literals.
            received.put(path, body.toString("UTF-8"));
            // The length sent is the byte count, not the character count; each Chinese character
            // here takes 3 bytes in UTF-8.
            byte[] out = answers.getOrDefault(path, "{\"Code\":200}").getBytes("UTF-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            // Closing the exchange ends the response, so the app's HTTP call returns.
            ex.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
        for (Fragment fragment : fragments) {
            // Only fragments still registered are unregistered; a fragment may already have left
            // the bus on its own.
            if (EventBus.getDefault().isRegistered(fragment)) {
                EventBus.getDefault().unregister(fragment);
            }
        }
    }

    /**
     * Builds one plan object, with discountDescription set to the name plus "特惠". For example,
     * plan("y", "年度会员", 98, 49, 365) yields goodsName 年度会员, price 98, priceNow 49 and
     * discountDescription 年度会员特惠.
     */
    private static String plan(String id, String name, int price, int now, int days) {
        return "{\"goodsId\":\"" + id + "\",\"goodsName\":\"" + name + "\",\"price\":" + price + ",\"priceNow\":" + now
                + ",\"discountDescription\":\"" + name + "特惠\",\"vipDays\":" + days + "}";
    }

    /**
     * The condition is checked first, so an already-true state returns at once. Otherwise each
     * round sleeps 20 ms to let the server thread progress, then runs the tasks posted to the main
     * looper. The assertion fails with "timed out" once 10 s have passed without success.
     */
    private void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private View host(Fragment f) {
        fragments.add(f);
        // Each call builds a separate host activity. commitNow attaches the fragment
        // synchronously, so getView is already set when this method returns.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f.getView();
    }

    /** 微信的应答（这台机器上没有微信，测试替它交给回调界面）。 */
    private void wechatAnswers(BaseResp resp) {
        Bundle bundle = new Bundle();
        // Writes the response's fields into the bundle as extras, in the form the SDK reads back
        // in WXEntryActivity.
        resp.toBundle(bundle);
        // The extras give the token key, content, SDK version 1 and package that the SDK checks on
        // delivery. The checksum argument repeats the same content, version and package, so change
        // them together.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", "")
                .putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a("", 1, "com.tencent.mm"));
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        // The entry activity finishes itself once it has handled the response; this check shows
        // the response was accepted.
        assertTrue(entry.isFinishing());
        // Runs whatever the handler posted to the main thread before the test checks the effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Accepts either a view root or an activity, so fragment views and FeedBackActivity can share
     * one helper.
     */
    private static void click(Object parent, int id) {
        (parent instanceof View ? ((View) parent).findViewById(id) : ((Activity) parent).findViewById(id)).performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void vipPlansFromBackendPickAndPay() throws Exception {
        View root = host(new VIPFragment());
        // The fourth plan's name appears only after the getprices answer has been bound, so the
        // assertions below read loaded data.
        waitFor(() -> text(root, R.id.tv_vip_4).equals("永久会员"));
        assertEquals("年度会员", text(root, R.id.tv_vip_3));
        assertEquals("年度会员特惠", text(root, R.id.tv_vip_3_des));
        assertEquals("98元", text(root, R.id.tv_vip_3_price));
        // The original price is drawn struck through.
        assertTrue((((TextView) root.findViewById(R.id.tv_vip_3_price)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("49元", text(root, R.id.tv_vip_3_price_now));
        // Before any choice, tv_price shows the first plan's current price: plan "m" is 15 reduced
        // to 9, hence 9元.
        assertEquals("9元", text(root, R.id.tv_price));

        // Choosing the third plan switches tv_price to its priceNow of 49. The highlighted
        // background moves from rl_vip_1 to rl_vip_3.
        click(root, R.id.rl_vip_3);
        assertEquals("49元", text(root, R.id.tv_price));
        assertEquals(R.drawable.rect_bg_vip, shadowOf(root.findViewById(R.id.rl_vip_3).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.rect_bg_white, shadowOf(root.findViewById(R.id.rl_vip_1).getBackground()).getCreatedFromResId());

        // 未登录：先要微信登录，而微信不在这台机器上
        click(root, R.id.tv_open_vip);
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());
        // Without a login, no payment request reaches the backend.
        assertFalse(received.containsKey("wxvippay"));

        // With the login flag and token set, the same click posts wxvippay. Its body carries the
        // selected goodsId "y" and the stored token.
        SpUtil.getInstance().putBoolean("SP_IS_LOGIN", true);
        SpUtil.getInstance().putString("SP_WX_TOKEN", "tk1");
        click(root, R.id.tv_open_vip);
        waitFor(() -> received.containsKey("wxvippay"));
        assertTrue(received.get("wxvippay").contains("\"goodsId\":\"y\""));
        assertTrue(received.get("wxvippay").contains("\"token\":\"tk1\""));
        // Asking for a payment alone grants no VIP.
        assertFalse(LockUtil.isVIP(root.getContext(), false, null));

        PayResp fail = new PayResp();
        fail.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        wechatAnswers(fail);
        // A cancelled payment leaves price_type at -1.
        assertEquals(-1, SpUtil.getInstance().getInt("price_type"));
        assertFalse(LockUtil.isVIP(root.getContext(), false, null));

        PayResp ok = new PayResp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        wechatAnswers(ok);
        assertTrue(SpUtil.getInstance().getBoolean("vip"));
        // Success stores price_type 2 for the third plan, counted from 0, sets the vip flag and
        // records the end time. The end time is compared with now plus 365 days, within 2 hours.
        // 365 × 86,400,000 ms is 31,536,000,000, above the int limit, so the product uses a long.
        assertEquals(2, SpUtil.getInstance().getInt("price_type"));
        assertTrue(SpUtil.getInstance().getString("VIP_INFO").startsWith("会员期："));
        assertEquals(System.currentTimeMillis() + 365L * 86400000, SpUtil.getInstance().getLong("SP_VIP_END_TIME"), 7200000);
        assertTrue(LockUtil.isVIP(root.getContext(), false, null));
    }

    @Test
    public void wechatLoginAnswerLogsInAndStoresUser() throws Exception {
        View root = host(new VIPFragment());
        // Both fragments are hosted so one login answer can be checked against both screens.
        View my = host(new MyFragment());
        assertEquals("请登录", text(root, R.id.tv_name));

        // A login answer carrying state "sym" is only kept in the static WXEntryActivity.resp, and
        // no wxlogin request is made. The test clears it so the later null check is meaningful.
        SendAuth.Resp converter = new SendAuth.Resp();
        converter.state = "sym";
        converter.code = "c0";
        wechatAnswers(converter);
        assertEquals(converter.code, ((SendAuth.Resp) WXEntryActivity.resp).code);
        WXEntryActivity.resp = null;
        assertFalse(received.containsKey("wxlogin"));

        // With state "wechat_sdk_demo_test", the code is posted to wxlogin. The answer's nickname
        // then appears in both fragments, and the quit entry becomes visible.
        SendAuth.Resp vault = new SendAuth.Resp();
        vault.state = "wechat_sdk_demo_test";
        vault.code = "c1";
        wechatAnswers(vault);
        waitFor(() -> text(root, R.id.tv_name).equals("小明"));
        assertEquals("小明", text(my, R.id.tv_name));
        assertEquals(View.VISIBLE, my.findViewById(R.id.tv_quit).getVisibility());
        String request = received.get("wxlogin");
        assertTrue(request.contains("\"code\":\"c1\""));
        assertTrue(request.contains("\"appChannel\":\"local\""));
        assertTrue(SpUtil.getInstance().getBoolean("SP_IS_LOGIN"));
        assertEquals("tk1", SpUtil.getInstance().getString("SP_WX_TOKEN"));
        // Exactly one user row is stored, the one from the answer.
        List<UserInfo> users = new DbManager(root.getContext()).getUserInfos();
        assertEquals(1, users.size());
        assertEquals("u1", users.get(0).getUserid());
        assertNull(WXEntryActivity.resp);
    }

    @Test
    public void wechatLoginRefusedByBackendLeavesLoggedOut() throws Exception {
        // The backend refuses the code with Code 500. The app shows 登录失败 and stores neither the
        // login flag nor a user row.
        answers.put("wxlogin", "{\"Code\":500,\"Msg\":\"bad code\"}");
        SendAuth.Resp vault = new SendAuth.Resp();
        vault.state = "wechat_sdk_demo_test";
        vault.code = "c2";
        wechatAnswers(vault);
        waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SpUtil.getInstance().getBoolean("SP_IS_LOGIN"));
        assertTrue(new DbManager(RuntimeEnvironment.getApplication()).getUserInfos().isEmpty());
    }

    @Test
    public void profileShowsUserMenusAndLogout() throws Exception {
        DbManager dbManager = new DbManager(RuntimeEnvironment.getApplication());
        // Two users are stored before the fragment is created; the profile shows the first one,
        // 小明.
        dbManager.insertUserInfo(new Gson().fromJson(USER, UserInfo.class));
        dbManager.insertUserInfo(new Gson().fromJson(USER.replace("u1", "u2").replace("小明", "小红"), UserInfo.class));
        SpUtil.getInstance().putBoolean("SP_IS_LOGIN", true);
        SpUtil.getInstance().putString("SP_WX_TOKEN", "tk1");
        SpUtil.getInstance().putBoolean("vip", true);
        // With both the vip and trial flags set, the VIP line reads 试用用户 and the VIP icon is
        // hidden.
        SpUtil.getInstance().putBoolean("SP_IS_VIP_TRYING", true);
        View root = host(new MyFragment());
        FragmentActivity activity = fragments.get(0).getActivity();
        assertEquals("小明", text(root, R.id.tv_name));
        assertEquals("试用用户", text(root, R.id.tv_vip_info));
        assertEquals(View.GONE, root.findViewById(R.id.iv_vip).getVisibility());

        click(root, R.id.tv_change_pwd);
        // getNextStartedActivity removes the intent it returns, so each later check sees only the
        // start caused by its own click.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GestureSelfUnlockActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("myfragment", next.getStringExtra("lock_from"));

        // vip 已设但没有到期时间：图标伪装不开放，只提示开通
        click(root, R.id.tv_img_pretent);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        click(root, R.id.tv_share);
        next = shadowOf(activity).getNextStartedActivity();
        // Share opens a chooser; the wrapped intent's text ends with ".apk".
        assertEquals(Intent.ACTION_CHOOSER, next.getAction());
        assertTrue(((Intent) next.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith(".apk"));

        click(root, R.id.tv_private);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").contains("privacy"));

        click(root, R.id.tv_feedback);
        assertEquals(FeedBackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Quitting removes both stored users, sets the token to an empty string and clears the
        // login flag. The screen goes back to 请登录 and hides the quit entry.
        click(root, R.id.tv_quit);
        assertEquals("请登录", text(root, R.id.tv_name));
        assertEquals(View.GONE, root.findViewById(R.id.tv_quit).getVisibility());
        assertTrue(dbManager.getUserInfos().isEmpty());
        assertEquals("", SpUtil.getInstance().getString("SP_WX_TOKEN"));
        assertFalse(SpUtil.getInstance().getBoolean("SP_IS_LOGIN"));
    }

    // 检查更新: Bugly's server can't be reached here, so Bugly answers itself that there is no new version.
    @Test
    public void checkUpdateShowsBuglysAnswer() throws Exception {
        View root = host(new MyFragment());
        for (int i = 0; i < 40; i++) { // Bugly starts in the background after a delay
            // Forty rounds advance the main looper 10 s in total, with 2 s of real sleep, before
            // the update check is clicked.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        click(root, R.id.tv_update);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Checking upgrade...", ShadowToast.getTextOfLatestToast());
        // Up to 200 rounds, about 10 s real time and 50 s of looper time, waiting until the toast
        // no longer starts with "Checking".
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast().startsWith("Checking"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertEquals("You have no new version", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackGoesToBackendAndEmptyIsRefused() throws Exception {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // Submitting with empty content only shows a toast; idling first lets any posted work run
        // before checking that no request was sent.
        click(activity, R.id.tv_submit);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(received.containsKey("feedback"));

        ((EditText) activity.findViewById(R.id.et_content)).setText("相册打不开");
        ((EditText) activity.findViewById(R.id.et_contact)).setText("13800000000");
        click(activity, R.id.tv_submit);
        // The activity finishes after the backend accepts the feedback; the recorded body must
        // then carry both fields.
        waitFor(activity::isFinishing);
        assertTrue(received.get("feedback").contains("\"FeedbackContent\":\"相册打不开\""));
        assertTrue(received.get("feedback").contains("\"FeedbackContact\":\"13800000000\""));
    }
}
