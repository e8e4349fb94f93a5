/*
 * Exercises the vault screens through real activities and the app's own database and preferences:
 * the home tabs and privacy prompt, album creation and deletion, the photo grid, picking from
 * DCIM, viewing and restoring, and launcher icon aliases. Test files are 8×8 PNGs written under
 * external DCIM, and albums are seeded directly through DbManager. The default EventBus is
 * replaced before and after every test, so screens from earlier tests cannot receive posted
 * events. RecyclerView rows are forced into existence by laying the list out before a row's child
 * is clicked.
 */
package com.syritec.secretphoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.sun.net.httpserver.HttpServer;
import com.syritec.secretphoto.activity.*;
import com.syritec.secretphoto.bean.PhotoAlbumBean;
import com.syritec.secretphoto.db.DbManager;
import com.syritec.secretphoto.fragment.*;
import com.syritec.secretphoto.utils.AESUtils3;
import com.syritec.secretphoto.utils.SpUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The vault: home tabs, albums, adding, viewing and restoring files, icon disguise. */
@RunWith(RobolectricTestRunner.class)
public class VaultTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The external DCIM folder, where the test places the files that the picker lists and that
     * restored files return to.
     */
    private final File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
    private final DbManager db = new DbManager(app);
    private final SpUtil sp = SpUtil.getInstance();

    @Before
    public void setUp() throws Exception {
        // Android installs the manifest's providers; Robolectric does not, and VIPFragment uses Picasso.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.syritec.secretphoto.com.squareup.picasso");
        // Also run before each test, so a bus left by another test class is dropped too.
        freshEventBus();
    }

    @After
    public void freshEventBus() throws Exception { // screens of earlier tests stay registered otherwise
        // Setting the static default to null makes the next getDefault create a new bus with no
        // subscribers.
        java.lang.reflect.Field f = EventBus.class.getDeclaredField("defaultInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private File png(String dir, String name) throws Exception {
        File file = new File(new File(dcim, dir), name);
        file.getParentFile().mkdirs();
        // Written with the JVM's ImageIO, so the file holds real PNG bytes that Android decoders
        // accept.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * The album id is "a" plus the type, so one test can seed only one album per type; album("0")
     * gives "a0". The paths are stored in the order given.
     */
    private String album(String type, String... paths) {
        PhotoAlbumBean bean = new PhotoAlbumBean();
        bean.setmId("a" + type);
        bean.setType(type);
        db.insertPhotoAlbumBean(bean);
        db.addPhotos(bean.getmId(), new ArrayList<>(Arrays.asList(paths)));
        return bean.getmId();
    }

    private static void idle() {
        // Runs main-looper tasks that fall due within the next 200 ms.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    private static <T extends Activity> T start(Class<T> cls, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
        // Extras come as name/value pairs. ("mid", mid, "name", "相册") puts two extras; an odd
        // count would index past the end.
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void button(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Idles after the click so the dialog's listener and any work it posts run before the test
        // checks results.
        idle();
    }

    /** Types into the album-name dialog and confirms it. */
    private static void answer(String name) {
        ((EditText) find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView())).setText(name);
        button(DialogInterface.BUTTON_POSITIVE);
    }

    private static View find(View v) {
        // Depth-first search returning the first EditText found, or null when there is none.
        if (v instanceof EditText) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = find(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }

    private static View row(RecyclerView rv, int pos, int id) {
        // A RecyclerView creates no rows until it is measured and laid out. At 720×1200 the first
        // rows exist; a position outside the laid-out rows would give a null holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1200);
        return rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    private static Fragment frag(HomeActivity home, Class<?> cls) {
        // Only the activity's direct fragments are searched; returns null when none has the class.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return f;
        return null;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void homeAsksPrivacyUntilAgreedSwitchesTabsShowsVipOnBuyVipAndBackTwiceKeepsIt() {
        start(HomeActivity.class);
        // Declining the privacy prompt makes the next start show it again, one more dialog. After
        // accepting, a third start adds none.
        button(DialogInterface.BUTTON_NEGATIVE);
        int shown = ShadowDialog.getShownDialogs().size();
        start(HomeActivity.class); // not agreed: asked again
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        button(DialogInterface.BUTTON_POSITIVE);
        HomeActivity home = start(HomeActivity.class);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());

        click(home, R.id.rb_3);
        idle();
        assertFalse(frag(home, VIPFragment.class).isHidden());
        assertTrue(frag(home, HomeFragment.class).isHidden());
        click(home, R.id.rb_1);
        // A "buyVip" event posted while the first tab is showing switches to the VIP tab.
        EventBus.getDefault().post("buyVip");
        idle();
        assertTrue(((RadioButton) home.findViewById(R.id.rb_3)).isChecked());
        assertFalse(frag(home, VIPFragment.class).isHidden());

        int toasts = ShadowToast.shownToastCount();
        // Two quick back presses show the exit hint only once and do not finish the activity.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出应用", toast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(home.isFinishing());
    }

    @Test
    public void homeRecreatedKeepsOneSetOfTabsAndItsScreensLeaveTheBusWhenDestroyed() {
        // Agreeing beforehand keeps the privacy dialog from being shown.
        sp.putBoolean("SP_PRIVACY_AGREED", true);
        org.robolectric.android.controller.ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        // Collects every screen that could register on the bus: the activity, its tabs and their
        // child fragments, both before and after recreation. After destroy, none of them may still
        // be registered.
        List<Object> screens = new ArrayList<>(Arrays.asList(c.get()));
        screens.addAll(c.get().getSupportFragmentManager().getFragments());
        for (Fragment tab : c.get().getSupportFragmentManager().getFragments()) screens.addAll(tab.getChildFragmentManager().getFragments());
        c.recreate();
        idle();
        List<Fragment> tabs = c.get().getSupportFragmentManager().getFragments();
        // After recreation there are still exactly three tabs, and only one of them is visible.
        assertEquals(3, tabs.size());
        assertEquals(1, tabs.stream().filter(f -> !f.isHidden()).count());
        for (Fragment tab : tabs) screens.addAll(tab.getChildFragmentManager().getFragments());
        screens.add(c.get());
        screens.addAll(tabs);
        c.destroy();
        for (Object screen : screens) assertFalse(screen.getClass().getName(), EventBus.getDefault().isRegistered(screen));
    }

    @Test
    public void grantedPermissionsStoreTheAdSwitchAndANonVipIconIsReset() throws Exception {
        HttpServer server = null;
        // Retries every 100 ms, for about 60 s at most, while another server in this run may still
        // hold the port that base_url names.
        for (int i = 0; server == null; i++) { // the port base_url names may be busy for a while
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), URI.create(app.getString(R.string.base_url)).getPort()), 0);
            } catch (BindException e) {
                if (i > 600) throw e;
                Thread.sleep(100);
            }
        }
        // Every path gets the same answer: ad switch on with order 3.
        server.createContext("/", ex -> { // the backend: ad switch on, ad order 3
            byte[] b = "{\"Code\":200,\"Detail\":{\"open\":true,\"adOrder\":3}}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
            // The non-VIP user starts with icon 3 and the clock alias enabled instead of the main
            // entry. Starting home must reset SP_ICON to 0 and swap both aliases back.
            sp.putInt("SP_ICON", 3);
            PackageManager pm = app.getPackageManager();
            ComponentName main = new ComponentName(app, "com.syritec.secretphoto.SplashActivity");
            ComponentName clock = new ComponentName(app, "com.syritec.secretphoto.SplashActivityClock");
            pm.setComponentEnabledSetting(clock, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
            pm.setComponentEnabledSetting(main, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
            start(HomeActivity.class);
            // Waits up to 100 rounds of 50 ms plus a looper idle for the ad order to be stored.
            for (int i = 0; i < 100 && sp.getInt("is_ad_order") != 3; i++) {
                Thread.sleep(50);
                idle();
            }
            assertEquals(3, sp.getInt("is_ad_order"));
            assertTrue(sp.getBoolean("is_open_ad"));
            assertEquals(0, sp.getInt("SP_ICON"));
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(main));
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(clock));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void albumsAreCreatedRenamedOpenedAndDeletedWithTheirFiles() throws Exception {
        sp.putBoolean("SP_PRIVACY_AGREED", true);
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.btn_new_album);
        // An empty name creates no album.
        answer("");
        assertTrue(db.getPhotoAlbumBeans("0").isEmpty());
        click(home, R.id.btn_new_album);
        answer("旅行");
        assertEquals("旅行", db.getPhotoAlbumBeans("0").get(0).getName());
        click(home, R.id.btn_new_album);
        // A second photo album is refused for a non-VIP user. The video tab keeps its own count,
        // so one video album is still allowed.
        assertEquals("普通用户只能新建一个相册！", toast());
        assertEquals(1, db.getPhotoAlbumBeans("0").size());
        click(home, R.id.rb_home_video);
        click(home, R.id.btn_new_album);
        answer("视频");
        assertEquals(1, db.getPhotoAlbumBeans("1").size());

        // The first child of the home tab is the photo-album list.
        Fragment photos = frag(home, HomeFragment.class).getChildFragmentManager().getFragments().get(0);
        RecyclerView rv = photos.getView().findViewById(R.id.recycler_view);
        row(rv, 0, R.id.tv_edit).performClick();
        answer("海边");
        assertEquals("海边", db.getPhotoAlbumBeans("0").get(0).getName());
        row(rv, 0, R.id.rl_root).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(PhotoListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("海边", open.getStringExtra("name"));
        assertEquals("0", open.getStringExtra("type"));

        // encryptFile returns the path of the encrypted copy. That path is added to the album, so
        // deleting the album must also remove the file.
        File kept = new File(AESUtils3.encryptFile(app, png("Camera", "a.png").getPath()));
        db.addPhotos(open.getStringExtra("mid"), new ArrayList<>(Arrays.asList(kept.getPath())));
        row(rv, 0, R.id.tv_delete).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(db.getPhotoAlbumBeans("0").isEmpty());
        assertFalse(kept.exists());
        assertEquals(View.VISIBLE, photos.getView().findViewById(R.id.ll_no_data).getVisibility());
    }

    @Test
    public void albumGridAddsUpToFiveAndDeletesOrRestoresTheSelected() throws Exception {
        List<String> paths = new ArrayList<>();
        // Five encrypted photos reach the non-VIP limit, so adding shows a toast and starts no
        // activity.
        for (int i = 0; i < 5; i++) paths.add(AESUtils3.encryptFile(app, png("Camera", "p" + i + ".png").getPath()));
        String mid = album("0", paths.toArray(new String[0]));
        PhotoListActivity list = start(PhotoListActivity.class, "mid", mid, "name", "相册", "type", "0");
        assertEquals(5, ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        click(list, R.id.tv_add);
        assertEquals("普通用户最多只能添加五张照片！", toast());
        assertNull(shadowOf(list).getNextStartedActivity());

        click(list, R.id.tv_select);
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_deleteAndResume).getVisibility());
        ((CheckBox) row(list.findViewById(R.id.recycler_view), 1, R.id.checkbox)).setChecked(true);
        click(list, R.id.tv_select);
        click(list, R.id.tv_select); // cancelled and selecting again: no box shows checked
        assertFalse(((CheckBox) row(list.findViewById(R.id.recycler_view), 1, R.id.checkbox)).isChecked());
        ((CheckBox) row(list.findViewById(R.id.recycler_view), 0, R.id.checkbox)).setChecked(true);
        // Deleting row 0 removes its encrypted file, leaves 4 items and resets the select button's
        // text.
        click(list, R.id.tv_delete);
        assertFalse(new File(paths.get(0)).exists());
        assertEquals(4, ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("选择", ((TextView) list.findViewById(R.id.tv_select)).getText().toString());

        click(list, R.id.tv_select);
        ((CheckBox) row(list.findViewById(R.id.recycler_view), 0, R.id.checkbox)).setChecked(true);
        // Restoring the new row 0, which is p1, writes Camera/p1.png back and leaves paths 2 to 4
        // in the album.
        click(list, R.id.tv_resume);
        assertTrue(new File(dcim, "Camera/p1.png").exists());
        assertEquals(paths.subList(2, 5), db.getPhotoAlbumBeanById(mid).getPhotoPathList());

        click(list, R.id.tv_add);
        // With four photos left, adding opens the picker with the album id.
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(SelectPhotoActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(mid, add.getStringExtra("mId"));
    }

    @Test
    public void pickedDcimFilesMoveIntoTheAlbumUnderEncryptedNames() throws Exception {
        // The original bytes are kept to compare with the moved file later.
        byte[] content = Files.readAllBytes(png("Camera", "IMG_1.png").toPath());
        png("Camera", "IMG_2.png");
        png("Travel", "t.png");
        String mid = album("0");
        SelectPhotoActivity select = start(SelectPhotoActivity.class, "mId", mid, "type", "0");
        RecyclerView grid = select.findViewById(R.id.recycler_view), folders = select.findViewById(R.id.rv_album);
        // The grid starts with the two Camera images. Folder order is not fixed, so the Travel row
        // is found by its name.
        assertEquals(2, grid.getAdapter().getItemCount());
        click(select, R.id.tv_center);
        assertEquals(View.VISIBLE, folders.getVisibility());
        int travel = ((TextView) row(folders, 0, R.id.tv_name)).getText().toString().equals("Travel") ? 0 : 1;
        row(folders, travel, R.id.rl_root).performClick();
        assertEquals(1, grid.getAdapter().getItemCount());
        click(select, R.id.tv_center);
        row(folders, 1 - travel, R.id.rl_root).performClick();

        row(grid, 0, R.id.iv_img).performClick();
        row(grid, 1, R.id.iv_img).performClick();
        assertEquals("确定", ((TextView) select.findViewById(R.id.tv_right)).getText().toString());
        click(select, R.id.tv_right);
        assertTrue(select.isFinishing());
        List<String> stored = null;
        // Paths are stored off the main thread, so the list is polled, up to 100×50 ms, until it
        // is no longer null.
        for (int i = 0; i < 100 && (stored = db.getPhotoAlbumBeanById(mid).getPhotoPathList()) == null; i++) Thread.sleep(50);
        assertEquals(2, stored.size());
        // The picked original is gone from DCIM after the move.
        assertFalse(new File(dcim, "Camera/IMG_1.png").exists());
        Set<String> names = new HashSet<>();
        for (String p : stored) {
            assertTrue(p.startsWith(app.getFilesDir().getPath()));
            // Each stored file lies under the app's files directory. Its name decrypts with the
            // key used here back to the original name, while its bytes stay identical to the
            // original.
            String name = AESUtils3.decrypt(new File(p).getName(), "smni");
            names.add(name);
            if (name.equals("IMG_1.png")) assertArrayEquals(content, Files.readAllBytes(new File(p).toPath()));
        }
        assertEquals(new HashSet<>(Arrays.asList("IMG_1.png", "IMG_2.png")), names);
    }

    @Test
    public void aNonVipPickBeyondFiveIsRefused() throws Exception {
        png("Camera", "x.png");
        png("Camera", "y.png");
        // Four placeholder paths plus one pick make five. The second pick is refused with a toast
        // and a dialog, and only the first box stays checked.
        SelectPhotoActivity select = start(SelectPhotoActivity.class, "mId", album("0", "/1", "/2", "/3", "/4"), "type", "0");
        row(select.findViewById(R.id.recycler_view), 0, R.id.iv_img).performClick();
        row(select.findViewById(R.id.recycler_view), 1, R.id.iv_img).performClick();
        assertEquals("普通用户最多只能添加五张照片！", toast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        idle();
        assertTrue(((CheckBox) row(select.findViewById(R.id.recycler_view), 0, R.id.checkbox)).isChecked());
        assertFalse(((CheckBox) row(select.findViewById(R.id.recycler_view), 1, R.id.checkbox)).isChecked());
    }

    @Test
    public void scanPlaysVideoThroughTheProviderAndRestoresOrDeletes() throws Exception {
        File video = new File(dcim, "Camera/v.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        // The video's bytes {1,2,3} are encrypted into the album; restoring must give exactly
        // those bytes back.
        String vPath = AESUtils3.encryptFile(app, video.getPath());
        String other = AESUtils3.encryptFile(app, png("Camera", "o.png").getPath());
        String mid = album("1", vPath, other);
        ScanActivity scan = start(ScanActivity.class, "mId", mid, "type", "1", "path", vPath);
        assertEquals(View.VISIBLE, scan.findViewById(R.id.iv_play).getVisibility());
        click(scan, R.id.iv_img);
        // No log message may contain the original file name.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) assertFalse(log.msg.contains("v.mp4"));
        Intent play = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // The video is played through the app's provider URI with a read grant, not through a file
        // path.
        assertTrue(play.getData().toString().startsWith("content://com.syritec.secretphoto.provider/"));
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        click(scan, R.id.tv_resume);
        // Restoring finishes the screen and leaves only the other file in the album.
        assertTrue(scan.isFinishing());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(video.toPath()));
        assertEquals(Arrays.asList(other), db.getPhotoAlbumBeanById(mid).getPhotoPathList());

        scan = start(ScanActivity.class, "mId", mid, "type", "0", "path", other);
        ImageView shown = scan.findViewById(R.id.iv_img); // the picture under its encrypted name still shows
        // Waits up to 400 rounds of 50 ms for the image loader to set a drawable.
        for (int i = 0; i < 400 && shown.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNotNull(shown.getDrawable());
        assertEquals(View.GONE, scan.findViewById(R.id.iv_play).getVisibility());
        click(scan, R.id.tv_delete);
        assertFalse(new File(other).exists());
        assertTrue(db.getPhotoAlbumBeanById(mid).getPhotoPathList().isEmpty());
    }

    @Test
    public void onlyAVipSwitchesTheIconAndExactlyOneAliasStaysEnabled() {
        PackageManager pm = app.getPackageManager();
        // Alias suffixes indexed by SP_ICON: index 0 is the main SplashActivity, and index 2 is
        // SplashActivityCal.
        String[] aliases = {"", "Calendar", "Cal", "Clock"};
        ImagePretentActivity set = start(ImagePretentActivity.class);
        click(set, R.id.ll_clock);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(0, sp.getInt("SP_ICON"));
        // A non-VIP click shows a dialog and leaves the clock alias at 0,
        // COMPONENT_ENABLED_STATE_DEFAULT.
        assertEquals(0, pm.getComponentEnabledSetting(new ComponentName(app, "com.syritec.secretphoto.SplashActivityClock")));

        sp.putBoolean("vip", true);
        // VIP here needs both the flag and an end time in the future, one day ahead.
        sp.putLong("SP_VIP_END_TIME", System.currentTimeMillis() + 86400000L);
        click(set, R.id.ll_cal);
        assertEquals(2, sp.getInt("SP_ICON"));
        // After choosing Cal, only the alias at index 2 is enabled, and the other three are
        // disabled.
        for (int i = 0; i < 4; i++) {
            assertEquals(i == 2 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    pm.getComponentEnabledSetting(new ComponentName(app, "com.syritec.secretphoto.SplashActivity" + aliases[i])));
        }
    }
}
