/*
 * Robolectric tests that drive the app's screens end to end: the home tabs, the file picker, the
 * conversion queue, the success screen, the history list, login and the web page screen. Small
 * helpers create zero-filled files on the emulated external storage, start activities with extras,
 * lay out list rows, and pump the main looper until a background result appears. Conversion and
 * login tests first start an in-process HTTP stub on the port taken from the base_url resource.
 * That stub and its temporary store folder live in instance fields and are removed after each
 * test. Preferences written through SpUtil and rows written through DbManager are the state that
 * checks read back afterwards.
 */
package com.syritec.filetransform;

import static org.junit.Assert.*;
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syritec.filetransform.activity.*;
import com.syritec.filetransform.adapter.FileListAdapter;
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
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ConverterTest {

    /**
     * Stays null unless a test calls startBackend; stopBackend uses that null to skip cleanup for
     * tests that never started it.
     */
    private StubServer backend;
    /**
     * Temporary folder the stub server keeps its files in; deleted in full after the test.
     */
    private Path store;

    /**
     * FileProvider caches its roots statically, but each test gets a new storage folder. Storage is
     * mounted, so that Aria writes no crash log into the working folder.
     */
    @Before
    public void clearProviderRoots() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Reaches the private static map FileProvider keeps, by reflection, so a root resolved
        // against an earlier test's storage path is not reused.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The backend stand-in (stubs/server) in this process, on the port base_url names. */
    private void startBackend() throws Exception {
        // Only the port of the configured base URL is used, so the app's own HTTP calls reach this
        // process without any change to the app.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort();
        store = Files.createTempDirectory("stub-store");
        // Tries the bind up to 121 times with a 500 ms pause between tries, about a minute in all,
        // and rethrows the last BindException when that runs out.
        for (int i = 0; backend == null; i++) {
            try {
                backend = new StubServer(port, store);
            } catch (java.net.BindException busy) { // another run holds the port for a moment
                if (i == 120) throw busy;
                Thread.sleep(500);
            }
        }
        backend.start();
    }

    @After
    public void stopBackend() throws Exception {
        if (backend != null) {
            backend.stop();
            try (Stream<Path> all = Files.walk(store)) {
                // Reverse order visits children before their parents, because File.delete cannot
                // remove a folder that still has entries.
                all.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
    }

    /**
     * Creates a file of the given size, filled with zero bytes, under the shadowed external
     * storage root, creating parent folders as needed; an existing file is overwritten.
     */
    private static File file(String relPath, int bytes) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), relPath);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        return f;
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    private static void await(Callable<Boolean> done) throws Exception {
        // Gives up after 400 rounds of 25 ms, about ten seconds plus the time spent idling, and
        // then fails the test.
        for (int i = 0; i < 400; i++) {
            // Idling first runs whatever background threads posted, so the condition sees their
            // effect in the same round.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    private static View row(RecyclerView rv, int pos) {
        // A RecyclerView creates no holders until it is measured and laid out; without this the
        // lookup below returns null and itemView throws a NullPointerException.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // Only positions that fit on the 1080 by 1920 area get a holder, so a test may only ask
        // for rows that are laid out.
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String name(RecyclerView rv, int pos) {
        return ((TextView) row(rv, pos).findViewById(R.id.tv_name)).getText().toString();
    }

    /** The picker's progress dialog has been shown and dismissed again. */
    private static boolean scanDone() {
        // Looks at whichever dialog was shown last, so it only means the scan has finished while
        // the picker's dialog is the latest one.
        return ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Only a test sets VIP. */
    private static void setVip() {
        SpUtil.getInstance().putBoolean("vip", true);
        // Sets the VIP end one hour (3,600,000 ms) after now, so the VIP state is still valid
        // while the test runs.
        SpUtil.getInstance().putLong("SP_VIP_END_TIME", System.currentTimeMillis() + 3600_000L);
    }

    private static void noNetwork() {
        // A null active network makes connectivity checks in the app report no connection for
        // every later start in this test.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent extras) {
        // setClass points the caller's intent at the activity class; setup runs the lifecycle
        // through resume, so the returned activity already has its views.
        return Robolectric.buildActivity(cls, extras.setClass(RuntimeEnvironment.getApplication(), cls)).setup();
    }

    private static ActivityController<TansformActivity> transform(File src) {
        // Opens the conversion screen for one png to pdf job of type "ip", the same extras the
        // picker sends.
        return start(TansformActivity.class, new Intent().putExtra("path", src.getAbsolutePath())
                .putExtra("type", "ip").putExtra("beforeFileType", "png").putExtra("afterFileType", "pdf"));
    }

    // Job 1: two tabs; the to-PDF buttons open the picker with their type, the PDF-to ones say 敬请期待.
    @Test
    public void homeOpensPickerAndPdfToIsComingSoon() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        // Drops any activity the start of MainActivity opened on its own, so the next check sees
        // only the intent from the click.
        shadowOf(main).clearNextStartedActivities();
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("home");
        Fragment history = main.getSupportFragmentManager().findFragmentByTag("history");
        // The home fragment starts out shown and the history fragment hidden; both are looked up
        // by their tags.
        assertTrue(home.isVisible() && !history.isVisible());

        home.getView().findViewById(R.id.ll_wp).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectFileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("wp", next.getStringExtra("type"));
        assertEquals("home", next.getStringExtra("page"));

        home.getView().findViewById(R.id.ll_tab_pdf_to).performClick();
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.ll_pdfto).getVisibility());
        home.getView().findViewById(R.id.ll_pe).performClick();
        assertEquals("敬请期待", toast());
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.tv_tab_history).performClick();
        assertTrue(history.isVisible() && !home.isVisible());
        c.destroy();
        // Destroying the activity must also unregister the history fragment from EventBus, or it
        // would keep getting events after it is gone.
        assertFalse(EventBus.getDefault().isRegistered(history));
    }

    // Job 2: largest first, >4M refused, the menu rescans WeChat, search by name, a pick opens TansformActivity.
    @Test
    public void pickerListsRefusesRescansSearchesAndPicks() throws Exception {
        file("Documents/small.docx", 1000);
        file("Documents/mid.doc", 3000);
        // 5 MiB, larger than the 4M limit the refusal toast names, so clicking this row must not
        // leave the picker.
        file("Documents/big.docx", 5 * 1024 * 1024);
        file("Documents/other.pdf", 10);
        File chat = file("tencent/MicroMsg/Download/chat.docx", 20);
        SelectFileActivity act = start(SelectFileActivity.class,
                new Intent().putExtra("type", "wp").putExtra("page", "home")).get();
        RecyclerView rv = act.findViewById(R.id.recycler_view);
        // The test expects four rows: the three Word files under Documents plus the chat file;
        // other.pdf does not match type "wp".
        await(() -> rv.getAdapter().getItemCount() == 4 && scanDone());
        // Biggest first: big.docx at 5 MiB is above mid.doc at 3000 bytes.
        assertEquals("big.docx", name(rv, 0));
        assertEquals("mid.doc", name(rv, 1));
        row(rv, 0).performClick();
        assertEquals("文件不能大于4M!", toast());
        assertFalse(act.isFinishing());

        EditText search = act.findViewById(R.id.et_content);
        search.setText("big");
        // Typing filters the list at once by name, with no scan and no looper pass.
        assertEquals(1, rv.getAdapter().getItemCount());
        act.findViewById(R.id.tv_right).performClick();
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_more).getVisibility());
        act.findViewById(R.id.tv_wx_file).performClick();
        await(() -> scanDone() && name(rv, 0).equals("chat.docx")); // the rescan shows, though a search was typed
        // After the rescan the list holds only the one file from the chat download folder.
        assertEquals(1, rv.getAdapter().getItemCount());
        search.setText("mi");
        // "mi" matched mid.doc in the first scan, but the search now runs over the rescanned list
        // and finds nothing.
        assertEquals(0, rv.getAdapter().getItemCount());
        search.setText("chat");
        row(rv, 0).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(TansformActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(chat.getAbsolutePath(), next.getStringExtra("path"));
        assertEquals("docx", next.getStringExtra("beforeFileType"));
        assertEquals("pdf", next.getStringExtra("afterFileType"));
        // The picker finishes once it has handed the chosen file to the conversion screen.
        assertTrue(act.isFinishing());
    }

    // Job 3: add and remove, the VIP rule, a queued file gone before upload, no network.
    @Test
    public void transformQueueVipUploadFailureAndNoNetwork() throws Exception {
        File src = file("Pictures/a.png", 100);
        ActivityController<TansformActivity> c = transform(src);
        TansformActivity act = c.get();
        RecyclerView rv = act.findViewById(R.id.recycler_view);
        act.findViewById(R.id.rl_add).performClick();
        // The add button opens the picker with page "tansform", so a pick returns to this queue
        // instead of opening a new screen.
        assertEquals("tansform", shadowOf(act).getNextStartedActivity().getStringExtra("page"));
        // Posting a FileBean on EventBus is how a picked file joins the open queue; the adapter
        // count shows it was added.
        EventBus.getDefault().post(new FileBean(file("Pictures/b.png", 50).getAbsolutePath()));
        assertEquals(2, rv.getAdapter().getItemCount());
        // The delete icon on row 1 removes b.png again, leaving only the file the screen was
        // opened with.
        row(rv, 1).findViewById(R.id.iv_delete).performClick();
        assertEquals(1, rv.getAdapter().getItemCount());

        act.findViewById(R.id.bt_ok).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Without VIP the start button shows this dialog and does not begin the upload.
        assertEquals("开通VIP才能使用本功能！", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();

        setVip();
        // Deleting the queued source after it was listed makes the upload fail; the checks then
        // expect the screen to finish and no row to be saved.
        assertTrue(src.delete());
        act.findViewById(R.id.bt_ok).performClick();
        await(() -> "上传文件失败！".equals(toast()));
        assertTrue(act.isFinishing());
        assertEquals(0, new DbManager(act).getFileBeans().size());
        c.destroy();

        // Taken away before the next screen starts, so its start button must fail at once with the
        // no-network toast, without awaiting.
        noNetwork();
        c = transform(file("Pictures/c.png", 10));
        c.get().findViewById(R.id.bt_ok).performClick();
        assertEquals("无网络连接！", toast());
        c.destroy();
    }

    private static File image(String relPath) throws Exception {
        File png = file(relPath, 0);
        // Writes a real 40 by 30 pixel PNG over the empty file, so the backend can convert it; the
        // 64-byte zero files used elsewhere are not valid images.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        return png;
    }

    /** The backend and a VIP user. */
    private void readyToConvert() throws Exception {
        startBackend();
        setVip();
        // Granted as a user would (the start asks for storage; INTERNET comes with the install); Aria
        // checks both and the free space.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers 1000 total, free and available blocks for the app's output folder, so the
        // download's free-space check passes.
        ShadowStatFs.registerStats(new File(FileUtils.getFilePath()), 1000, 1000, 1000);
    }

    // Job 3 through stubs/server: upload, convert, Aria download, saved, success screen, history reloads;
    // a broken image fails at convert.
    @Test
    public void transformConvertsThroughBackend() throws Exception {
        readyToConvert();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities(); // the login page, skipped
        RecyclerView history = main.getSupportFragmentManager().findFragmentByTag("history")
                .getView().findViewById(R.id.recycler_view);
        assertEquals(0, history.getAdapter().getItemCount());

        ActivityController<TansformActivity> c = transform(image("Pictures/photo.png"));
        TansformActivity act = c.get();
        act.findViewById(R.id.bt_ok).performClick();
        // A one-element array lets the lambda store the intent it takes, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is kept the moment it shows
        // up.
        await(() -> (next[0] = shadowOf(act).getNextStartedActivity()) != null);
        assertEquals(SuccessActivity.class.getName(), next[0].getComponent().getClassName());
        File pdf = new File(((List<FileBean>) next[0].getSerializableExtra("list")).get(0).getFilePath());
        // FileUtils.getFilePath ends with a separator, so the parent folder plus one separator
        // must equal it.
        assertEquals(FileUtils.getFilePath(), pdf.getParent() + File.separator);
        assertEquals(pdf.getPath(), new DbManager(act).getFileBeans().get(0).getFilePath());
        // The trial counter is kept under "type" plus the job type, here "typeip".
        assertEquals(1, SpUtil.getInstance().getInt("typeip")); // one trial used
        assertEquals(1, history.getAdapter().getItemCount());
        // The success screen can open before the download has finished writing, so the test waits
        // until the file holds more than four bytes.
        await(() -> pdf.length() > 4);
        // A PDF file starts with the four ASCII bytes %PDF.
        assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4, "US-ASCII"));
        c.destroy();

        c = transform(file("Pictures/broken.png", 64));
        c.get().findViewById(R.id.bt_ok).performClick();
        await(() -> "转换失败！".equals(toast()));
        // Still the single row from the good conversion; the failed one adds nothing. The
        // destroyed activity still serves as the Context here.
        assertEquals(1, new DbManager(act).getFileBeans().size());
        c.destroy();
    }

    // Job 3 through stubs/server: an entry removed while its batch runs, and a batch started again after a failure.
    @Test
    public void transformBatchEditedWhileRunningOrStartedAgainAfterAFailure() throws Exception {
        readyToConvert();
        DbManager db = new DbManager(RuntimeEnvironment.getApplication());
        ActivityController<TansformActivity> c = transform(image("Pictures/a.png"));
        RecyclerView rv = c.get().findViewById(R.id.recycler_view);
        EventBus.getDefault().post(new FileBean(image("Pictures/b.png").getAbsolutePath()));
        c.get().findViewById(R.id.bt_ok).performClick();
        // Cancels the dialog the start click showed, then deletes the first row while that batch
        // is still running.
        ShadowDialog.getLatestDialog().cancel();
        row(rv, 0).findViewById(R.id.iv_delete).performClick();
        // Both files of the batch are still expected to be saved, since the run had already
        // started when the row was removed.
        await(() -> db.getFileBeans().size() == 2);
        assertNotEquals(db.getFileBeans().get(0).getFilePath(), db.getFileBeans().get(1).getFilePath());
        c.destroy();
        // Started activities are tracked for the whole application, so this clears the first
        // batch's success intent before the await below could see it.
        shadowOf(c.get()).clearNextStartedActivities();

        c = transform(image("Pictures/good.png"));
        TansformActivity act = c.get();
        RecyclerView rows = act.findViewById(R.id.recycler_view);
        EventBus.getDefault().post(new FileBean(file("Pictures/broken.png", 64).getAbsolutePath()));
        act.findViewById(R.id.bt_ok).performClick();
        // Three rows: two from the first batch plus good.png; broken.png fails and adds none.
        await(() -> "转换失败！".equals(toast()) && db.getFileBeans().size() == 3);
        // Row 1 is removed before row 0 so that index 0 still names the first row when it is
        // clicked.
        row(rows, 1).findViewById(R.id.iv_delete).performClick();
        row(rows, 0).findViewById(R.id.iv_delete).performClick();
        // After both deletes the queue holds only c.png, and a second start on the same screen
        // must reach the success screen.
        EventBus.getDefault().post(new FileBean(image("Pictures/c.png").getAbsolutePath()));
        act.findViewById(R.id.bt_ok).performClick();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(act).getNextStartedActivity()) != null);
        assertEquals(SuccessActivity.class.getName(), next[0].getComponent().getClassName());
        c.destroy();
    }

    // Job 4: view opens the file with a viewer through the FileProvider, share goes through the chooser;
    // with several files a bottom picker asks which.
    @Test
    public void successOpensSharesAndPicks() throws Exception {
        ArrayList<FileBean> list = new ArrayList<>();
        list.add(new FileBean(file("FileTransform/a.pdf", 10).getAbsolutePath(), "ip", "pdf", "png", "2024/01/01 10:00"));
        SuccessActivity act = start(SuccessActivity.class, new Intent().putExtra("list", list)).get();
        act.findViewById(R.id.bt_check).performClick();
        Intent view = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.syritec.secretphoto.provider", view.getData().getAuthority());
        assertEquals("application/pdf", view.getType());
        try (InputStream in = act.getContentResolver().openInputStream(view.getData())) {
            // available() returns 10, the size written into a.pdf, which shows the content URI
            // resolves to that file.
            assertEquals(10, in.available()); // the provider serves the very file
        }

        act.findViewById(R.id.tv_share).performClick();
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent whose stream extra is the same content URI the view
        // intent used.
        assertEquals(view.getData(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                .getParcelableExtra(Intent.EXTRA_STREAM));

        list.add(new FileBean(file("FileTransform/b.pdf", 10).getAbsolutePath(), "ip", "pdf", "png", "2024/01/01 10:01"));
        act = start(SuccessActivity.class, new Intent().putExtra("list", list)).get();
        act.findViewById(R.id.bt_check).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        // Row 1 of the popup list is b.pdf; picking it closes the popup and opens that file.
        row(pop.getContentView().findViewById(R.id.recycler_view), 1).performClick();
        assertFalse(pop.isShowing());
        assertTrue(shadowOf(act).getNextStartedActivity().getData().getPath().endsWith("b.pdf"));
    }

    // Job 5: newest first, tabs, name search, open, delete after the confirm dialog.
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
        // Newest first: back.doc has the latest time string of the three rows.
        assertEquals("back.doc", name(rv, 0));

        h.findViewById(R.id.ll_tab_to_pdf).performClick();
        assertEquals(2, rv.getAdapter().getItemCount());
        // The to-PDF tab keeps two of the three rows, and new.pdf is the newer of those.
        assertEquals("new.pdf", name(rv, 0));
        h.findViewById(R.id.ll_tab_pdf_to).performClick();
        // The PDF-to tab keeps one row, back.doc.
        assertEquals(1, rv.getAdapter().getItemCount());
        h.findViewById(R.id.ll_tab_all).performClick();
        ((EditText) h.findViewById(R.id.et_content)).setText("old");
        assertEquals(1, rv.getAdapter().getItemCount());

        row(rv, 0).findViewById(R.id.tv_play).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getData().getPath().endsWith("old.pdf"));
        row(rv, 0).findViewById(R.id.tv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's positive click posts the delete, so the looper is run before the row count
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, db.getFileBeans().size());
        assertEquals(2, rv.getAdapter().getItemCount());

        // The adapter is built here with a file of no known type, to test what a reused row shows.
        FileListAdapter adapter = new FileListAdapter(main, Arrays.asList(db.getFileBeans().get(0),
                new FileBean(file("FileTransform/notes.txt", 10).getAbsolutePath(), "wp", "txt", "docx", "2024/01/04 10:00")));
        FileListAdapter.MainViewHolder holder = adapter.onCreateViewHolder(rv, 0);
        ImageView icon = holder.itemView.findViewById(R.id.iv_img);
        adapter.onBindViewHolder(holder, 0);
        await(() -> icon.getDrawable() != null);
        // Binding the same holder again must clear the icon the first bind loaded, not leave it
        // showing.
        adapter.onBindViewHolder(holder, 1); // the row reused for a file of no known type
        assertNull(icon.getDrawable());
    }

    // Job 6: no WeChat, skip, and back from WeChat with a code it logs in through the backend.
    @Test
    public void loginWithoutWeChatSkipAndCode() throws Exception {
        ActivityController<UserLoginActivity> c = Robolectric.buildActivity(UserLoginActivity.class).setup();
        assertEquals("登录", ((TextView) c.get().findViewById(R.id.tv_center)).getText().toString());
        c.get().findViewById(R.id.wechat_login).performClick();
        assertEquals("未安装微信,是否马上下载", toast());
        c.get().findViewById(R.id.tv_right).performClick();
        assertTrue(c.get().isFinishing());
        assertFalse(SpUtil.getInstance().getBoolean("SP_IS_LOGIN"));

        startBackend();
        ActivityController<UserLoginActivity> c2 = Robolectric.buildActivity(UserLoginActivity.class).setup();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "abc";
        // The login result is handed over in a static field; resuming the screen reads it and sets
        // it back to null.
        WXEntryActivity.resp = resp;
        // pause then resume runs onResume again, as when the user comes back to the app after the
        // login step.
        c2.pause().resume();
        assertNull(WXEntryActivity.resp);
        // The method reference serves as the Callable; the screen finishes once the login request
        // to the stub has returned.
        await(c2.get()::isFinishing);
        assertTrue(SpUtil.getInstance().getBoolean("SP_IS_LOGIN"));
        // The token stored in preferences must equal the one saved in the first user row of the
        // database.
        assertEquals(SpUtil.getInstance().getString("SP_WX_TOKEN"),
                new DbManager(c2.get()).getUserInfos().get(0).getToken());
    }

    // Job 7: a known address sets its title; without a network the retry text shows and a tap keeps it.
    @Test
    public void webViewTitleAndNoNetwork() {
        Activity act = start(CommonWebViewActivity.class, new Intent().putExtra("url", "http://campaign.example/yys/")).get();
        assertEquals("帮助中心", ((TextView) act.findViewById(R.id.title_tv)).getText().toString());
        // With a network the retry text stays hidden.
        assertEquals(View.GONE, act.findViewById(R.id.tv_net_error).getVisibility());

        noNetwork();
        act = start(CommonWebViewActivity.class, new Intent().putExtra("url", "http://campaign.example/yys/qx/")).get();
        assertEquals("权限引导", ((TextView) act.findViewById(R.id.title_tv)).getText().toString());
        // With no network the web view itself is hidden.
        assertEquals(View.GONE, act.findViewById(R.id.webview_main).getVisibility());
        act.findViewById(R.id.tv_net_error).performClick();
        // Tapping the retry text while still offline leaves it shown.
        assertEquals(View.VISIBLE, act.findViewById(R.id.tv_net_error).getVisibility());
    }
}
