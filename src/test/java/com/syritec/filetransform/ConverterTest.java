package com.syritec.filetransform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syritec.filetransform.activity.CommonWebViewActivity;
import com.syritec.filetransform.activity.MainActivity;
import com.syritec.filetransform.activity.SelectFileActivity;
import com.syritec.filetransform.activity.SuccessActivity;
import com.syritec.filetransform.activity.TansformActivity;
import com.syritec.filetransform.activity.UserLoginActivity;
import com.syritec.filetransform.bean.FileBean;
import com.syritec.filetransform.db.DbManager;
import com.syritec.filetransform.utils.FileUtils;
import com.syritec.filetransform.wxapi.WXEntryActivity;
import com.syritec.secretphoto.utils.SpUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import javax.imageio.ImageIO;

import stubserver.StubServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ConverterTest {

    /** FileProvider keeps its roots in a static cache, but each test gets a new storage folder. */
    @Before
    public void clearProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static File file(String relPath, int bytes) throws IOException {
        File f = new File(Environment.getExternalStorageDirectory(), relPath);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        return f;
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    private static View row(RecyclerView rv, int pos) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The picker's progress dialog has been shown and dismissed again. */
    private static boolean scanDone() {
        return ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing();
    }

    private static void setVip() {
        SpUtil.getInstance().putBoolean("vip", true);
        SpUtil.getInstance().putLong("SP_VIP_END_TIME", System.currentTimeMillis() + 3600_000L);
    }

    private StubServer backend;

    /** The backend stand-in (stubs/server) in this process, on the port the app's base_url names. */
    private static StubServer startBackend() throws Exception {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort();
        for (int i = 0; ; i++) {
            try {
                StubServer server = new StubServer(port, Files.createTempDirectory("stub-store"));
                server.start();
                return server;
            } catch (java.net.BindException busy) {
                // another test run holds the port for a moment
                if (i == 120) {
                    throw busy;
                }
                Thread.sleep(500);
            }
        }
    }

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!on) {
            shadowOf(cm).setActiveNetworkInfo(null);
        }
    }

    // Job 1: the launcher entry shows two tabs; to-PDF buttons open the picker, PDF-to ones say 敬请期待.
    @Test
    public void homeTabOpensPickerAndPdfToIsComingSoon() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("home");
        Fragment history = main.getSupportFragmentManager().findFragmentByTag("history");
        assertTrue(home.isVisible());
        assertFalse(history.isVisible());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[1]);

        home.getView().findViewById(R.id.ll_wp).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectFileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("wp", next.getStringExtra("type"));
        assertEquals("home", next.getStringExtra("page"));

        home.getView().findViewById(R.id.ll_tab_pdf_to).performClick();
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.ll_pdfto).getVisibility());
        home.getView().findViewById(R.id.ll_pe).performClick();
        assertEquals("敬请期待", toast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.tv_tab_history).performClick();
        assertTrue(history.isVisible());
        assertFalse(home.isVisible());
    }

    // Job 2: scan largest first, search by name, refuse >4M, a pick opens TansformActivity; menu rescans WeChat.
    @Test
    public void pickerListsSearchesRefusesBigAndPicks() throws Exception {
        file("Documents/small.docx", 1000);
        file("Documents/mid.doc", 3000);
        file("Documents/big.docx", 5 * 1024 * 1024);
        file("Documents/other.pdf", 10);
        File chat = file("tencent/MicroMsg/Download/chat.docx", 20);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectFileActivity.class)
                .putExtra("type", "wp").putExtra("page", "home");
        final SelectFileActivity act = Robolectric.buildActivity(SelectFileActivity.class, intent).setup().get();
        final RecyclerView rv = act.findViewById(R.id.recycler_view);
        await(() -> rv.getAdapter().getItemCount() == 4 && scanDone());
        assertEquals("big.docx", ((TextView) row(rv, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("mid.doc", ((TextView) row(rv, 1).findViewById(R.id.tv_name)).getText().toString());

        row(rv, 0).performClick();
        assertEquals("文件不能大于4M!", toast());
        assertFalse(act.isFinishing());

        act.findViewById(R.id.tv_right).performClick();
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_more).getVisibility());
        act.findViewById(R.id.tv_wx_file).performClick();
        assertEquals(View.GONE, act.findViewById(R.id.ll_more).getVisibility());
        await(() -> rv.getAdapter().getItemCount() == 1 && scanDone());

        ((EditText) act.findViewById(R.id.et_content)).setText("mi");
        assertEquals(0, rv.getAdapter().getItemCount());
        ((EditText) act.findViewById(R.id.et_content)).setText("chat");
        assertEquals(1, rv.getAdapter().getItemCount());
        row(rv, 0).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(TansformActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(chat.getAbsolutePath(), next.getStringExtra("path"));
        assertEquals("docx", next.getStringExtra("beforeFileType"));
        assertEquals("pdf", next.getStringExtra("afterFileType"));
        assertEquals("wp", next.getStringExtra("type"));
        assertTrue(act.isFinishing());
    }

    private static ActivityController<TansformActivity> transform(File src) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TansformActivity.class)
                .putExtra("path", src.getAbsolutePath()).putExtra("type", "ip")
                .putExtra("beforeFileType", "png").putExtra("afterFileType", "pdf");
        return Robolectric.buildActivity(TansformActivity.class, intent).setup();
    }

    // Job 3: queue add/remove, no network, the VIP rule, and a queued file gone before upload.
    @Test
    public void transformQueueNetworkVipAndUploadFailure() throws Exception {
        File src = file("Pictures/a.png", 100);
        ActivityController<TansformActivity> c = transform(src);
        TansformActivity act = c.get();
        RecyclerView rv = act.findViewById(R.id.recycler_view);
        assertEquals(1, rv.getAdapter().getItemCount());

        act.findViewById(R.id.rl_add).performClick();
        Intent add = shadowOf(act).getNextStartedActivity();
        assertEquals("tansform", add.getStringExtra("page"));
        EventBus.getDefault().post(new FileBean(file("Pictures/b.png", 50).getAbsolutePath()));
        assertEquals(2, rv.getAdapter().getItemCount());
        row(rv, 1).findViewById(R.id.iv_delete).performClick();
        assertEquals(1, rv.getAdapter().getItemCount());

        // Not VIP: the dialog asks for VIP and nothing is converted.
        act.findViewById(R.id.bt_ok).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("开通VIP才能使用本功能！", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();

        // VIP (set by the test only): the upload is tried; the file is gone, so it fails.
        setVip();
        assertTrue(src.delete());
        act.findViewById(R.id.bt_ok).performClick();
        await(() -> "上传文件失败！".equals(toast()));
        assertTrue(act.isFinishing());
        assertEquals(0, new DbManager(act).getFileBeans().size());
        c.destroy();

        setNetwork(false);
        ActivityController<TansformActivity> c2 = transform(file("Pictures/c.png", 10));
        c2.get().findViewById(R.id.bt_ok).performClick();
        assertEquals("无网络连接！", toast());
        c2.destroy();
    }

    // Job 3 through the backend: upload, convert, download with Aria, save, success screen, history reloads;
    // a broken image fails at convert.
    @Test
    public void transformConvertsThroughBackend() throws Exception {
        backend = startBackend();
        setVip();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        // The storage permission the converter's start asks for, granted as the user would; INTERNET is
        // granted at install on a device, Robolectric needs it said (Aria checks both).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView history = main.getSupportFragmentManager().findFragmentByTag("history")
                .getView().findViewById(R.id.recycler_view);
        assertEquals(0, history.getAdapter().getItemCount());

        File png = new File(Environment.getExternalStorageDirectory(), "Pictures/photo.png");
        png.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        ActivityController<TansformActivity> c = transform(png);
        final TansformActivity act = c.get();
        act.findViewById(R.id.bt_ok).performClick();
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(act).getNextStartedActivity()) != null);
        assertEquals(SuccessActivity.class.getName(), next[0].getComponent().getClassName());
        List<FileBean> done = (List<FileBean>) next[0].getSerializableExtra("list");
        final File pdf = new File(done.get(0).getFilePath());
        assertEquals(FileUtils.getFilePath(), pdf.getParent() + File.separator);
        assertTrue(pdf.getName().endsWith(".pdf"));
        assertEquals(pdf.getPath(), new DbManager(act).getFileBeans().get(0).getFilePath());
        assertEquals(1, SpUtil.getInstance().getInt("typeip"));
        assertEquals(1, history.getAdapter().getItemCount());
        await(() -> pdf.length() > 4);
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(pdf)) {
            in.read(head);
        }
        assertEquals("%PDF", new String(head, "US-ASCII"));
        c.destroy();

        ActivityController<TansformActivity> c2 = transform(file("Pictures/broken.png", 64));
        c2.get().findViewById(R.id.bt_ok).performClick();
        await(() -> "转换失败！".equals(toast()));
        assertEquals(1, new DbManager(act).getFileBeans().size());
        c2.destroy();
    }

    // Job 4: view opens the file with a viewer through the FileProvider; share goes through the chooser;
    // with several files a bottom picker asks which.
    @Test
    public void successOpensSharesAndPicks() throws Exception {
        File a = file("FileTransform/a.pdf", 10);
        File b = file("FileTransform/b.pdf", 10);
        ArrayList<FileBean> one = new ArrayList<>();
        one.add(new FileBean(a.getAbsolutePath(), "ip", "pdf", "png", "2024/01/01 10:00"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SuccessActivity.class).putExtra("list", one);
        SuccessActivity act = Robolectric.buildActivity(SuccessActivity.class, intent).setup().get();

        act.findViewById(R.id.bt_check).performClick();
        Intent view = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.syritec.secretphoto.provider", view.getData().getAuthority());
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The provider serves the very file.
        assertEquals(10, act.getContentResolver().openInputStream(view.getData()).available());

        act.findViewById(R.id.tv_share).performClick();
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(view.getData(), (Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));

        ArrayList<FileBean> two = new ArrayList<>(one);
        two.add(new FileBean(b.getAbsolutePath(), "ip", "pdf", "png", "2024/01/01 10:01"));
        intent = new Intent(RuntimeEnvironment.getApplication(), SuccessActivity.class).putExtra("list", two);
        act = Robolectric.buildActivity(SuccessActivity.class, intent).setup().get();
        act.findViewById(R.id.bt_check).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        RecyclerView rv = pop.getContentView().findViewById(R.id.recycler_view);
        row(rv, 1).performClick();
        assertFalse(pop.isShowing());
        assertTrue(shadowOf(act).getNextStartedActivity().getData().getPath().endsWith("b.pdf"));
    }

    // Job 5: history newest first, tabs, search, open and delete after the confirm dialog.
    @Test
    public void historyTabsSearchOpenAndDelete() throws Exception {
        DbManager db = new DbManager(RuntimeEnvironment.getApplication());
        db.insertFileBean(new FileBean(file("FileTransform/old.pdf", 10).getAbsolutePath(), "wp", "pdf", "docx", "2024/01/01 10:00"));
        db.insertFileBean(new FileBean(file("FileTransform/new.pdf", 10).getAbsolutePath(), "ip", "pdf", "png", "2024/01/02 10:00"));
        db.insertFileBean(new FileBean(file("FileTransform/back.doc", 10).getAbsolutePath(), "pw", "doc", "pdf", "2024/01/03 10:00"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_history).performClick();
        View h = main.getSupportFragmentManager().findFragmentByTag("history").getView();
        RecyclerView rv = h.findViewById(R.id.recycler_view);
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("back.doc", ((TextView) row(rv, 0).findViewById(R.id.tv_name)).getText().toString());

        h.findViewById(R.id.ll_tab_to_pdf).performClick();
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("new.pdf", ((TextView) row(rv, 0).findViewById(R.id.tv_name)).getText().toString());
        h.findViewById(R.id.ll_tab_pdf_to).performClick();
        assertEquals(1, rv.getAdapter().getItemCount());

        h.findViewById(R.id.ll_tab_all).performClick();
        ((EditText) h.findViewById(R.id.et_content)).setText("old");
        assertEquals(1, rv.getAdapter().getItemCount());

        row(rv, 0).findViewById(R.id.tv_play).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().getPath().endsWith("old.pdf"));

        row(rv, 0).findViewById(R.id.tv_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, db.getFileBeans().size());
        assertEquals(2, rv.getAdapter().getItemCount());
    }

    // Job 6: no WeChat, skip, and back from WeChat with a code it logs in through the backend.
    @Test
    public void loginWithoutWeChatSkipAndCode() throws Exception {
        ActivityController<UserLoginActivity> c = Robolectric.buildActivity(UserLoginActivity.class).setup();
        UserLoginActivity act = c.get();
        assertEquals("登录", ((TextView) act.findViewById(R.id.tv_center)).getText().toString());
        act.findViewById(R.id.wechat_login).performClick();
        assertEquals("未安装微信,是否马上下载", toast());
        act.findViewById(R.id.tv_right).performClick();
        assertTrue(act.isFinishing());
        assertFalse(SpUtil.getInstance().getBoolean("SP_IS_LOGIN"));

        backend = startBackend();
        c = Robolectric.buildActivity(UserLoginActivity.class).setup();
        final UserLoginActivity act2 = c.get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "abc";
        WXEntryActivity.resp = resp;
        c.pause().resume();
        assertEquals(null, WXEntryActivity.resp);
        await(act2::isFinishing);
        assertTrue(SpUtil.getInstance().getBoolean("SP_IS_LOGIN"));
        String token = SpUtil.getInstance().getString("SP_WX_TOKEN");
        assertEquals(token, new DbManager(act2).getUserInfos().get(0).getToken());
    }

    // Job 7: known address sets the title; no network shows the retry text.
    @Test
    public void webViewTitleAndNoNetwork() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity.class)
                .putExtra("url", "http://campaign.example/yys/");
        Activity act = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
        assertEquals("帮助中心", ((TextView) act.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(View.VISIBLE, act.findViewById(R.id.webview_main).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.tv_net_error).getVisibility());

        setNetwork(false);
        intent.putExtra("url", "http://campaign.example/yys/qx/");
        act = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
        assertEquals("权限引导", ((TextView) act.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(View.GONE, act.findViewById(R.id.webview_main).getVisibility());
        View retry = act.findViewById(R.id.tv_net_error);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        assertEquals(View.VISIBLE, retry.getVisibility());
    }

    // Fault guard: recreating the converter must not leave the old history list on the bus.
    @Test
    public void historyLeavesEventBusWhenDestroyed() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Fragment history = c.get().getSupportFragmentManager().findFragmentByTag("history");
        assertTrue(EventBus.getDefault().isRegistered(history));
        c.destroy();
        assertFalse(EventBus.getDefault().isRegistered(history));
    }

    // Rule the picker rests on: sizes in MB, so a file just over 4M is refused and 4M exactly passes.
    @Test
    public void sizeRuleIsInMegabytes() {
        assertEquals(4.0, FileUtils.FormetFileSize(4 * 1024 * 1024, 3), 0);
        assertTrue(FileUtils.FormetFileSize(4 * 1024 * 1024 + 20 * 1024, 3) > 4);
        assertEquals(2.0, FileUtils.FormetFileSize(2048, 2), 0);
        assertNotNull(FileUtils.getFilePath());
        assertTrue(new File(FileUtils.getFilePath()).isDirectory());
    }
}
