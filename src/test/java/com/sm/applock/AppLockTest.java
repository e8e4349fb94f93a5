/*
 * Runs the app-lock screens and services in Robolectric against three fake launcher apps that
 * setUp installs before each test: two user apps and one system app. Usage access is switched
 * through the shadow AppOpsManager. A foreground app is faked by adding MOVE_TO_FOREGROUND events
 * to the shadow UsageStatsManager. Lock state is read back through a new CommLockInfoManager or
 * SpUtil preferences. The grid helper clicks a HomeActivity sub-tab and lays out the visible list
 * so its rows exist as child views. The field time is shared by every front call and keeps the
 * faked events in order.
 */
package com.sm.applock;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sm.applock.Service.HeartBeatService;
import com.sm.applock.Service.LockService;
import com.sm.applock.activity.lock.GestureSelfUnlockActivity;
import com.sm.applock.activity.setting.LockSettingActivity;
import com.sm.applock.db.CommLockInfoManager;
import com.sm.applock.utils.LockPatternUtils;
import com.sm.applock.view.DialogPermission;
import com.sm.applock.view.LockPatternView;
import com.syritec.secretphoto.R;
import com.syritec.secretphoto.activity.HomeActivity;
import com.syritec.secretphoto.utils.Contants;
import com.syritec.secretphoto.utils.SpUtil;
import com.squareup.picasso.PicassoProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app lock as a user runs it: app lists, lock service, keep-alive, lock settings, floating menu. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A fresh EventBus: the screens of earlier tests stay registered on the static one.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // Alpha and Beta carry no flags and Settings carries FLAG_SYSTEM; the first test expects
        // this to split them between the user grid and the system grid.
        install("com.example.alpha", "Alpha", false);
        install("com.example.beta", "Beta", false);
        install("com.example.settings", "Settings", true);
    }

    /**
     * Registers the package with the shadow package manager and adds a ResolveInfo for the
     * launcher intent, so a query with launcher() returns it; the ResolveInfo shares the same
     * ApplicationInfo, so the label and system flag seen through either path agree.
     */
    private void install(String pkg, String label, boolean system) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        pi.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(pi);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.applicationInfo = pi.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher(), ri);
    }

    /**
     * Builds a fresh MAIN/LAUNCHER intent on each call; it is used both to register the fake apps
     * and, in the lock-service test, to query them back.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Sets the GET_USAGE_STATS app-op for this app's own uid and package; false maps to
     * MODE_IGNORED, the mode these tests use for denied access.
     */
    private void usageAccess(boolean allowed) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    /** Opens the vault's home and waits until both app lists are filled off the main thread. */
    private ActivityController<HomeActivity> openHome() throws InterruptedException {
        // Robolectric does not install the manifest's providers; the VIP tab uses Picasso.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.syritec.secretphoto.com.squareup.picasso");
        // setup() takes the activity through create, start and resume, but the app lists are
        // filled later, so the loop below polls for them.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // Polls up to 500 times with 10 ms sleeps, about five seconds, until the system-app grid
        // (sub-tab 3) has a view; each pass idles the main looper so posted results reach the UI.
        // Each call to grid also clicks tab 3, so home is left on that tab. On timeout it returns
        // anyway and later asserts fail.
        for (int i = 0; i < 500 && grid(controller.get(), 3) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller;
    }

    /** The grid of the given home sub-tab (2 user apps, 3 system apps), laid out. */
    private RecyclerView grid(HomeActivity home, int tab) {
        // Index 0 and 1 are the photo and video tabs, 2 and 3 the user-app and system-app tabs; an
        // index outside 0..3 throws ArrayIndexOutOfBoundsException.
        int[] tabs = {R.id.rb_home_photo, R.id.rb_home_video, R.id.rb_home_user_app, R.id.rb_home_sys_app};
        home.findViewById(tabs[tab]).performClick();
        // Idling runs the fragment switch the click queued, so the search below sees the newly
        // shown fragment.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = null;
        // Walks the child fragments of every top-level fragment and keeps the last visible one
        // that has a view, so only one child is expected to be visible at a time; its RecyclerView
        // has the id right_icon.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (!child.isHidden() && child.getView() != null) {
                    rv = child.getView().findViewById(android.support.v4.R.id.right_icon);
                }
            }
        }
        // Null while the shown list fragment has no view yet, which openHome treats as still
        // loading.
        if (rv == null) {
            return null;
        }
        // Measuring and laying out at a fixed 1080 by 1920 makes the RecyclerView bind its rows as
        // children, so getChildAt can reach them; fewer rows are bound if they do not fit.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /**
     * Reads the app-name label of the i-th laid-out row; i counts bound children, not adapter
     * positions.
     */
    private static String name(RecyclerView rv, int i) {
        return ((TextView) rv.getChildAt(i).findViewById(R.id.tv_app_name)).getText().toString();
    }

    /**
     * Reads the lock checkbox of the i-th laid-out row.
     */
    private static boolean locked(RecyclerView rv, int i) {
        return ((CheckBox) rv.getChildAt(i).findViewById(R.id.cb_app_lock)).isChecked();
    }

    @Test
    public void appListsLockTwoAppsAndUnlockOne() throws Exception {
        // With usage access granted, a row tap locks or unlocks at once instead of asking for
        // permission.
        usageAccess(true);
        HomeActivity home = openHome().get();
        RecyclerView user = grid(home, 2);
        assertEquals(2, user.getChildCount());
        assertEquals("Alpha", name(user, 0));
        assertEquals("Beta", name(user, 1));
        // Three taps (Alpha on, Beta on, Alpha off) leave only Beta locked.
        user.getChildAt(0).performClick();
        user.getChildAt(1).performClick();
        user.getChildAt(0).performClick();
        // The grid is fetched again so the checks read rows rebound after the taps.
        user = grid(home, 2);
        assertFalse(locked(user, 0));
        assertTrue(locked(user, 1));
        // A new manager reads the stored lock table, so the check covers what was written, not
        // just what the grid shows.
        CommLockInfoManager manager = new CommLockInfoManager(app);
        assertFalse(manager.isLockedPackageName("com.example.alpha"));
        assertTrue(manager.isLockedPackageName("com.example.beta"));

        // Only Settings appears under system apps, because install gave only it FLAG_SYSTEM.
        RecyclerView sys = grid(home, 3);
        assertEquals(1, sys.getChildCount());
        assertEquals("Settings", name(sys, 0));

        // The home tab's new-album button opens the album dialog of the album tab shown; its settings entry opens the lock settings.
        int shown = ShadowDialog.getShownDialogs().size();
        // Switching to the photo tab is all that is needed here, so the returned grid is ignored;
        // the dialog count taken before lets earlier dialogs be ignored too.
        grid(home, 0);
        home.findViewById(R.id.btn_new_album).performClick();
        grid(home, 1);
        home.findViewById(R.id.btn_new_album).performClick();
        // One new dialog for each album tab's button press.
        assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
        home.findViewById(R.id.tv_home_setting).performClick();
        assertEquals(LockSettingActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutUsageAccessTheAppWaitsAndIsLockedOnReturn() throws Exception {
        // Without usage access, tapping a row asks for permission instead of locking.
        usageAccess(false);
        ActivityController<HomeActivity> controller = openHome();
        grid(controller.get(), 2).getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogPermission);
        // Opening the usage-access settings parks the tapped package in
        // pkg_lock_after_has_permisson and leaves it unlocked until access is granted.
        dialog.findViewById(R.id.btn_permission_open).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS,
                shadowOf(controller.get()).getNextStartedActivity().getAction());
        assertEquals("com.example.alpha", SpUtil.getInstance().getString("pkg_lock_after_has_permisson"));
        assertFalse(new CommLockInfoManager(app).isLockedPackageName("com.example.alpha"));

        usageAccess(true);
        // Granting access and cycling the activity through stop, restart and resume plays the
        // return from the settings screen; that return is where the parked package gets locked.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new CommLockInfoManager(app).isLockedPackageName("com.example.alpha"));
        assertTrue(locked(grid(controller.get(), 2), 0));
        // Once used, the parked package is cleared and reads back as an empty string.
        assertEquals("", SpUtil.getInstance().getString("pkg_lock_after_has_permisson"));
    }

    /**
     * Records every String posted on the default EventBus, in order; the lock-service test reads
     * it after sending the screen-off and screen-on broadcasts.
     */
    public static class ScreenEvents {
        final List<String> events = new ArrayList<>();

        @Subscribe
        public void on(String event) {
            events.add(event);
        }
    }

    /**
     * Event clock for front: starts one second before the test and grows by 10 ms per event, so
     * each faked event is later than the one before it.
     */
    private long time = System.currentTimeMillis() - 1000;

    /** The package comes to the front; the service looks for a second. */
    private void front(ShadowUsageStatsManager usage, String pkg) {
        // Idling a simulated second lets the service's pending main-looper work run after the
        // event is added.
        usage.addEvent(pkg, time += 10, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void lockServiceOpensTheLockScreenForALockedAppInFront() throws Exception {
        // No HomeActivity runs in this test, so the lock table is filled here from the three fake
        // launcher apps before beta is marked locked.
        CommLockInfoManager manager = new CommLockInfoManager(app);
        manager.instanceCommLockInfoTable(app.getPackageManager().queryIntentActivities(launcher(), 0));
        manager.lockCommApplication("com.example.beta");
        ScreenEvents screen = new ScreenEvents();
        EventBus.getDefault().register(screen);
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));

        // create() alone must post a foreground notification and start HeartBeatService.
        ServiceController<LockService> controller = Robolectric.buildService(LockService.class).create();
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
        assertEquals(HeartBeatService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // An unlocked app in front starts nothing.
        front(usage, "com.example.alpha");
        assertNull(shadowOf(app).getNextStartedActivity());

        front(usage, "com.example.beta");
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(GestureSelfUnlockActivity.class.getName(), lock.getComponent().getClassName());
        // The lock screen learns which app it guards from the KEY_PACKAGE_NAME extra.
        assertEquals("com.example.beta", lock.getStringExtra(Contants.KEY_PACKAGE_NAME));
        // Still in front: not opened again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedActivity());

        // The lock screen comes to the front; after a wrong pattern, back to beta: locked again.
        new LockPatternUtils(app).saveLockPattern(Arrays.asList(LockPatternView.Cell.of(0, 0),
                LockPatternView.Cell.of(0, 1), LockPatternView.Cell.of(0, 2), LockPatternView.Cell.of(1, 2)));
        // Clearing is_lock next to a saved pattern matches the state after a first-run pattern
        // creation, so the lock screen checks against that pattern.
        SpUtil.getInstance().putBoolean("is_lock", false);
        // The app's own package moving to the front marks the lock screen as showing, so the next
        // beta event is a change of foreground app.
        front(usage, app.getPackageName());
        GestureSelfUnlockActivity unlock = Robolectric.buildActivity(GestureSelfUnlockActivity.class, lock).setup().get();
        // The saved cells (0,0), (0,1), (0,2), (1,2) are row * 3 + column = 0, 1, 2, 5, so drawing
        // 0, 1, 2, 4 is wrong and the screen stays open.
        GestureLockTest.draw(unlock.findViewById(R.id.wrap), 0, 1, 2, 4);
        assertFalse(unlock.isFinishing());
        front(usage, "com.example.beta");
        // Returning to beta after a failed unlock opens the lock screen again.
        lock = shadowOf(app).getNextStartedActivity();
        assertEquals(GestureSelfUnlockActivity.class.getName(), lock.getComponent().getClassName());
        // The right pattern closes it; beta is back, usable and still locked.
        front(usage, app.getPackageName());
        unlock = Robolectric.buildActivity(GestureSelfUnlockActivity.class, lock).setup().get();
        // 0, 1, 2, 5 matches the saved pattern, so the screen finishes without starting anything
        // else.
        GestureLockTest.draw(unlock.findViewById(R.id.wrap), 0, 1, 2, 5);
        assertTrue(unlock.isFinishing());
        assertNull(shadowOf(unlock).getNextStartedActivity());
        front(usage, "com.example.beta");
        // Coming back to beta right after unlocking starts no lock screen, yet beta stays in the
        // lock table, so only this visit is let through.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(manager.isLockedPackageName("com.example.beta"));
        // Left and back: locked again.
        front(usage, "com.example.alpha");
        front(usage, "com.example.beta");
        assertEquals(GestureSelfUnlockActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Both screen broadcasts go to the application; after idling they must reach EventBus as
        // these two strings, in this order.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[ACTION_SCREEN_OFF, ACTION_SCREEN_ON]", screen.events.toString());
        // Destroying the service and unregistering the subscriber stop both from receiving events
        // after this test.
        controller.destroy();
        EventBus.getDefault().unregister(screen);
    }

    @Test
    public void heartBeatPlaysTheSilentSoundWhileMusicIsOnAndSetsTheVolume() throws Exception {
        // Robolectric's MediaPlayer needs media info for any data source before it can prepare;
        // 1000 ms of duration and no preparation delay let playback start.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        // is_open_music true is the setting that turns the silent loop on.
        SpUtil.getInstance().putBoolean("is_open_music", true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Starting at 2 makes the screen-off change visible and lets screen-on be checked for
        // restoring 2; with a maximum of 15, for example, half would be 7 by integer division.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        int half = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2;

        ServiceController<HeartBeatService> controller = Robolectric.buildService(HeartBeatService.class).create();
        // Idling runs any playback start the service posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        // mMediaPlayer is read by reflection because the test has no other handle on the service's
        // player.
        MediaPlayer player = ReflectionHelpers.getField(controller.get(), "mMediaPlayer");
        // Polls up to 300 times at 10 ms, about three seconds, for playback to begin.
        for (int i = 0; i < 300 && !player.isPlaying(); i++) {
            Thread.sleep(10);
        }
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        // Posting the screen strings straight to EventBus drives the heartbeat without
        // LockService: screen off sets music volume to half of the maximum, screen on puts back
        // the earlier 2.
        EventBus.getDefault().post("ACTION_SCREEN_OFF");
        assertEquals(half, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        EventBus.getDefault().post("ACTION_SCREEN_ON");
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Destroy must stop playback and unregister the service from EventBus.
        controller.destroy();
        assertFalse(player.isPlaying());
        assertFalse(EventBus.getDefault().isRegistered(controller.get()));
    }

    @Test
    public void lockSettingsSwitchesAreStoredAndShownOnReopen() {
        ActivityController<LockSettingActivity> controller = Robolectric.buildActivity(LockSettingActivity.class).setup();
        LockSettingActivity activity = controller.get();
        // The ids here and the preference keys below are in the same order: app lock, music, snap,
        // tip.
        int[] ids = {R.id.sw_app_lock, R.id.sw_open_music, R.id.sw_snap, R.id.sw_tip};
        // Each switch starts off on a fresh install, and one click turns it on.
        for (int id : ids) {
            assertFalse(((SwitchCompat) activity.findViewById(id)).isChecked());
            activity.findViewById(id).performClick();
        }
        // Turning the app-lock switch on starts LockService.
        assertEquals(LockService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        for (String key : new String[]{"app_lock_state", "is_open_music", "snap", "tip"}) {
            assertTrue(key, SpUtil.getInstance().getBoolean(key));
        }
        // The first screen is torn down so the second can only learn the switch states from
        // preferences.
        controller.pause().stop().destroy();

        activity = Robolectric.buildActivity(LockSettingActivity.class).setup().get();
        for (int id : ids) {
            assertTrue(((SwitchCompat) activity.findViewById(id)).isChecked());
        }
        // Switching the app lock off clears app_lock_state and stops LockService.
        activity.findViewById(R.id.sw_app_lock).performClick();
        assertFalse(SpUtil.getInstance().getBoolean("app_lock_state"));
        assertEquals(LockService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void floatingLogoShowsOpensTheAppAndGoesAway() {
        // With overlay permission granted, turning sw_float on can add the logo at once.
        ShadowSettings.setCanDrawOverlays(true);
        LockSettingActivity activity = Robolectric.buildActivity(LockSettingActivity.class).setup().get();
        // The logo is looked up by the id line1 in this activity's decor view and is absent before
        // the switch is on.
        View decor = activity.getWindow().getDecorView();
        assertNull(decor.findViewById(android.support.v4.R.id.line1));
        activity.findViewById(R.id.sw_float).performClick();
        assertTrue(SpUtil.getInstance().getBoolean(Contants.KEY_IS_OPEN_FLOAT));
        View logo = decor.findViewById(android.support.v4.R.id.line1);
        assertNotNull(logo);
        // The logo's click starts SplashActivity, recorded on the application rather than on the
        // activity.
        logo.performClick();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Reopened, the stored switch shows the logo again; switched off, it is gone.
        activity = Robolectric.buildActivity(LockSettingActivity.class).setup().get();
        // The first activity is left alive; the logo is searched for in the new activity's decor
        // view.
        decor = activity.getWindow().getDecorView();
        assertTrue(((SwitchCompat) activity.findViewById(R.id.sw_float)).isChecked());
        assertNotNull(decor.findViewById(android.support.v4.R.id.line1));
        activity.findViewById(R.id.sw_float).performClick();
        // Switching off removes the logo and stores false.
        assertNull(decor.findViewById(android.support.v4.R.id.line1));
        assertFalse(SpUtil.getInstance().getBoolean(Contants.KEY_IS_OPEN_FLOAT));
    }
}
