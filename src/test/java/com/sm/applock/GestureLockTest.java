/*
 * Tests the pattern lock in Robolectric: creating a pattern, unlocking with it from the splash
 * screen, handling wrong patterns, taking a snapshot on failure, changing the pattern and
 * resetting it with backup digits. Touches come from draw, whose cell numbers are row * 3 +
 * column. Digits go through PassWordLayout's InputConnection. Screens are chained by hand: a test
 * takes the Intent an activity recorded as started and builds the next activity from it. State
 * carries between screens through SpUtil preferences and the saved pattern, which createPattern
 * writes by drawing on CreatePwdActivity twice.
 */
package com.sm.applock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import com.sm.applock.activity.SnapActivity;
import com.sm.applock.activity.lock.GestureSelfUnlockActivity;
import com.sm.applock.activity.pwd.CreatePwdActivity;
import com.sm.applock.activity.pwd.ForgetPwdActivity;
import com.sm.applock.view.LockPatternView;
import com.sm.applock.view.PassWordLayout;
import com.syritec.secretphoto.R;
import com.syritec.secretphoto.activity.HomeActivity;
import com.syritec.secretphoto.fragment.MyFragment;
import com.syritec.secretphoto.utils.Contants;
import com.syritec.secretphoto.utils.SpUtil;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Draws through the given cells (row * 3 + column) with finger events on the view. */
    static void draw(LockPatternView v, int... cells) {
        // Each cell spans a third of the padded width and height; for a 900 by 900 view with no
        // padding, cw = ch = 300, and cell 5 (row 1, column 2) is touched at x = 300 * 2.5 = 750,
        // y = 300 * 1.5 = 450.
        float cw = (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight()) / 3f;
        float ch = (v.getHeight() - v.getPaddingTop() - v.getPaddingBottom()) / 3f;
        for (int i = 0; i < cells.length; i++) {
            float x = v.getPaddingLeft() + cw * (cells[i] % 3 + 0.5f);
            float y = v.getPaddingTop() + ch * (cells[i] / 3 + 0.5f);
            // The first cell is a DOWN and the rest are MOVEs, each using its index as event time;
            // one UP at the last point ends the gesture, so no cells means no events at all.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(0, i, action, x, y, 0));
            if (i == cells.length - 1) {
                v.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /**
     * Commits one character at a time through the layout's own input connection, as a soft
     * keyboard would; rl_vip_1 must be a PassWordLayout in that activity or the cast fails.
     */
    private static void type(Activity a, String digits) {
        InputConnection ic = ((PassWordLayout) a.findViewById(R.id.rl_vip_1)).onCreateInputConnection(new EditorInfo());
        for (char c : digits.toCharArray()) {
            ic.commitText(String.valueOf(c), 1);
        }
    }

    /**
     * setup() takes the activity through create, start and resume; a null intent gives
     * Robolectric's default launch intent.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Pops the most recently started activity intent recorded on this activity, or null when none
     * are left.
     */
    private Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Creates a pattern as a first-run user does, dropping the screens it opens. */
    private void createPattern(int... cells) {
        // Both draws go to the same view: the first proposes the pattern, the second confirms it.
        CreatePwdActivity create = start(CreatePwdActivity.class, null);
        draw((LockPatternView) create.findViewById(R.id.lock_pattern_create), cells);
        // After the matching second draw, the loop pops every screen it started, so later next
        // calls see only new starts.
        draw((LockPatternView) create.findViewById(R.id.lock_pattern_create), cells);
        while (next(create) != null) ;
    }

    @Test
    public void splashHandsOnWidgetExtrasToTheLockScreenWithItsOwnLayout() {
        // is_lock false marks a pattern as already set up, so the splash forwards to the lock
        // screen rather than to pattern creation.
        SpUtil.getInstance().putBoolean("is_lock", false);
        Intent fromWidget = new Intent(app, SplashActivity.class)
                .putExtra(Contants.KEY_FROM_WIDGET, true).putExtra(Contants.KEY_PACKAGE_NAME, "com.example.mail");
        // The splash must copy the widget flag and target package onto the intent it starts.
        Intent toLock = next(start(SplashActivity.class, fromWidget));
        assertTrue(toLock.getBooleanExtra(Contants.KEY_FROM_WIDGET, false));
        assertEquals("com.example.mail", toLock.getStringExtra(Contants.KEY_PACKAGE_NAME));

        GestureSelfUnlockActivity lock = start(GestureSelfUnlockActivity.class, toLock);
        assertFalse(lock.isFinishing());
        // With no attempt made yet, the tip asks the user to draw the unlock pattern.
        assertEquals("请绘制解锁图案", text(lock, R.id.notification_background));
        // Opened from the widget, the lock screen has tt_ad_logo as a TextureView, and its pattern
        // view is already laid out with a non-zero width.
        assertTrue(lock.findViewById(R.id.tt_ad_logo) instanceof TextureView);
        assertTrue(((LockPatternView) lock.findViewById(R.id.wrap)).getWidth() > 0);
    }

    @Test
    public void withoutUsageAccessTheDialogOpensSettingsAndBackWithoutItFinishes() {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        // A resolvable activity is registered for the usage-access settings action, so that intent
        // resolves in the shadow package manager.
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = settings.activityInfo.name = "settings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), settings);

        // Without access, the lock screen shows a permission dialog as it starts.
        GestureSelfUnlockActivity lock = start(GestureSelfUnlockActivity.class, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_permission_open).performClick();
        Intent toSettings = next(lock);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, toSettings.getAction());

        // Coming back from settings with RESULT_CANCELED while access is still denied shows the
        // no-permission toast and finishes the lock screen.
        shadowOf(lock).receiveResult(toSettings, Activity.RESULT_CANCELED, null);
        assertEquals("没有权限", ShadowToast.getTextOfLatestToast());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void patternCreationRefusesShortAndMismatchedThenSavesAndAsksForBackupDigits() {
        CreatePwdActivity create = start(CreatePwdActivity.class, null);
        LockPatternView view = create.findViewById(R.id.lock_pattern_create);
        // Three cells are under the four-point minimum, so the tip asks for a redraw and nothing
        // is kept.
        draw(view, 0, 1, 2);
        assertEquals("至少连接4个点，请重新绘制", text(create, R.id.tv_create_pwd_tip));
        // A valid four-cell pattern becomes the first draw, and the tip asks for it again.
        draw(view, 0, 1, 2, 5);
        assertEquals("请再次绘制解锁图案", text(create, R.id.tv_create_pwd_tip));
        // 0, 1, 2, 4 does not match 0, 1, 2, 5, so the tip reports a mismatch and no screen
        // starts.
        draw(view, 0, 1, 2, 4);
        assertEquals("两次绘制的图案不一致，请重新绘制", text(create, R.id.tv_create_pwd_tip));
        assertNull(next(create));

        // After the mismatch the process starts over, and a new pair of identical draws saves the
        // pattern.
        draw(view, 0, 3, 6, 7, 8);
        draw(view, 0, 3, 6, 7, 8);
        Intent backup = next(create); // the latest start: over HomeActivity
        assertEquals(ForgetPwdActivity.class.getName(), backup.getComponent().getClassName());
        assertEquals(Contants.KEY_SET, backup.getStringExtra(Contants.KEY_PAGE));
        // Popped second, so home was started before the backup-digit screen.
        assertEquals(HomeActivity.class.getName(), next(create).getComponent().getClassName());
        // Reading with a default of true means the key must really be stored as false after
        // saving.
        assertFalse(SpUtil.getInstance().getBoolean("is_lock", true));
        assertTrue(create.isFinishing());
    }

    @Test
    public void savedPatternUnlocksAfterRestartAndAWrongOneIsRefusedThenCleared() throws Exception {
        // Cells 0, 4, 8, 5 are (0,0), (1,1), (2,2), (1,2).
        createPattern(0, 4, 8, 5);
        // restart from the launcher
        Intent toLock = next(start(SplashActivity.class, null));
        GestureSelfUnlockActivity lock = start(GestureSelfUnlockActivity.class, toLock);
        LockPatternView view = lock.findViewById(R.id.wrap);

        // Three cells are too few to count as an attempt: the prompt stays and no error shows.
        draw(view, 0, 1, 2);
        assertEquals("请绘制解锁图案", text(lock, R.id.notification_background));
        // 0, 4, 8, 7 has four cells but the wrong last one, so the tip shows the mismatch text and
        // gets an animation.
        draw(view, 0, 4, 8, 7);
        TextView tip = lock.findViewById(R.id.notification_background);
        assertEquals("图案不匹配,请重试", tip.getText().toString());
        assertNotNull(tip.getAnimation());
        // mPattern is read by reflection to see the drawn cells: all 4 stay right after the wrong
        // draw, and the list is empty once 500 ms of main-looper time has passed.
        java.lang.reflect.Field cells = LockPatternView.class.getDeclaredField("mPattern");
        cells.setAccessible(true);
        assertEquals(4, ((List<?>) cells.get(view)).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(((List<?>) cells.get(view)).isEmpty());
        assertNull(next(lock));

        // The right pattern opens home and finishes the lock screen.
        draw(view, 0, 4, 8, 5);
        assertEquals(HomeActivity.class.getName(), next(lock).getComponent().getClassName());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void wrongPatternForVipWithSnapAndTipTakesAPictureAndShowsTheTip() {
        createPattern(0, 1, 2, 5);
        // VIP with an end time one day (86400000 ms) ahead, plus snap and tip on, are the settings
        // under which a failed unlock takes a snapshot and shows a tip.
        SpUtil.getInstance().putBoolean("vip", true);
        SpUtil.getInstance().putLong("SP_VIP_END_TIME", System.currentTimeMillis() + 86400000L);
        SpUtil.getInstance().putBoolean("snap", true);
        SpUtil.getInstance().putBoolean("tip", true);
        GestureSelfUnlockActivity lock = start(GestureSelfUnlockActivity.class, null);
        // 6, 7, 8, 5 differs from the saved 0, 1, 2, 5.
        draw((LockPatternView) lock.findViewById(R.id.wrap), 6, 7, 8, 5);

        Intent snap = next(lock);
        assertEquals(SnapActivity.class.getName(), snap.getComponent().getClassName());
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the tip and idling finishes the lock screen.
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lock.isFinishing());

        // The back camera is registered as id 0 and the front as id 1, so a last opened id of 1
        // shows the front camera was chosen.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // Camera permission is granted beforehand, so SnapActivity can open the camera without
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        SnapActivity snapActivity = start(SnapActivity.class, snap);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // Exactly one snap_*.jpg must be written to the app's files directory.
        File[] pictures = app.getFilesDir().listFiles((dir, name) -> name.startsWith("snap_") && name.endsWith(".jpg"));
        assertEquals(1, pictures.length);
        assertTrue(snapActivity.isFinishing());
    }

    @Test
    public void changingThePatternFromMyTakesTheOldOneThenOnlyTheNewOne() {
        createPattern(0, 1, 2, 5);
        // Picasso's provider is set up by hand here as well, before MyFragment is shown.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.syritec.secretphoto.com.squareup.picasso");
        // A bare FragmentActivity hosts MyFragment on android.R.id.content; commitNow gives it a
        // view at once.
        FragmentActivity host = start(FragmentActivity.class, null);
        MyFragment my = new MyFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, my).commitNow();
        my.getView().findViewById(R.id.tv_change_pwd).performClick();
        // Changing the pattern first asks for the current one on the lock screen.
        GestureSelfUnlockActivity lock = start(GestureSelfUnlockActivity.class, next(host));
        draw((LockPatternView) lock.findViewById(R.id.wrap), 0, 1, 2, 5);
        assertTrue(lock.isFinishing());
        // Passing the old pattern makes the lock screen start pattern creation, where the new one
        // is drawn twice.
        CreatePwdActivity create = start(CreatePwdActivity.class, next(lock));
        draw((LockPatternView) create.findViewById(R.id.lock_pattern_create), 6, 7, 8, 5);
        draw((LockPatternView) create.findViewById(R.id.lock_pattern_create), 6, 7, 8, 5);
        while (next(create) != null) ;

        // Back through the splash, the old pattern now starts nothing and only the new one opens
        // home.
        lock = start(GestureSelfUnlockActivity.class, next(start(SplashActivity.class, null)));
        draw((LockPatternView) lock.findViewById(R.id.wrap), 0, 1, 2, 5);
        assertNull(next(lock));
        draw((LockPatternView) lock.findViewById(R.id.wrap), 6, 7, 8, 5);
        assertEquals(HomeActivity.class.getName(), next(lock).getComponent().getClassName());
    }

    @Test
    public void forgottenPatternIsResetWithTheBackupDigits() {
        SpUtil.getInstance().putBoolean("is_lock", false);
        GestureSelfUnlockActivity lock = start(GestureSelfUnlockActivity.class, null);
        // largeLabel serves as the forgotten-pattern link and opens the backup-digit check page.
        lock.findViewById(R.id.largeLabel).performClick();
        Intent check = next(lock);
        assertEquals(ForgetPwdActivity.class.getName(), check.getComponent().getClassName());
        assertEquals(Contants.KEY_CHECK, check.getStringExtra(Contants.KEY_PAGE));
        // tv_privacy_content opens the same check page.
        lock.findViewById(R.id.tv_privacy_content).performClick();
        assertEquals(Contants.KEY_CHECK, next(lock).getStringExtra(Contants.KEY_PAGE));

        // The set page is opened directly to store the backup digits.
        Intent set = new Intent(app, ForgetPwdActivity.class).putExtra(Contants.KEY_PAGE, Contants.KEY_SET);
        ForgetPwdActivity setting = start(ForgetPwdActivity.class, set);
        // Four digits complete one entry, and the page then asks for the same digits again.
        type(setting, "1234");
        assertEquals("请再次输入密码", text(setting, R.id.tv_vip_3));
        // 5678 differs from 1234, so the page reports a mismatch.
        type(setting, "5678");
        assertEquals("两次密码输入不一致！", text(setting, R.id.tv_phone));
        // Eight digits are two entries: the first 1234 starts over and the second confirms it, so
        // 1234 is stored under KEY_PWD.
        type(setting, "12341234");
        assertEquals("1234", SpUtil.getInstance().getString(Contants.KEY_PWD));
        assertTrue(setting.isFinishing());

        // The check page reuses the intent the lock screen built.
        ForgetPwdActivity checking = start(ForgetPwdActivity.class, check);
        type(checking, "4321");
        assertEquals("密码输入错误！", text(checking, R.id.tv_phone));
        assertNull(next(checking));
        // The right digits open pattern creation and close the check page.
        type(checking, "1234");
        assertEquals(CreatePwdActivity.class.getName(), next(checking).getComponent().getClassName());
        assertTrue(checking.isFinishing());
    }
}
