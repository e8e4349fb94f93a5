/*
 * Tests the home-screen widget from end to end with Robolectric's AppWidgetManager shadow,
 * extended by two custom shadows. One hosts widget views and sends provider-wide updates and data
 * changes on to each widget. The other marks list rows as collection children. setUp installs
 * three fake launcher apps and loads them into the lock table. The apps a widget lists come from
 * getAddWidgetAppInfo. Widgets are laid out at 800 by 800 so their list binds rows, and a row's
 * lock state is read as the centre pixel of its icon, compared with LOCKED and UNLOCKED; native
 * graphics mode makes those pixels the drawn ones.
 */
package com.sm.applock.widget;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.sm.applock.SplashActivity;
import com.sm.applock.activity.lock.GestureSelfUnlockActivity;
import com.sm.applock.bean.CommLockInfo;
import com.sm.applock.db.CommLockInfoManager;
import com.sm.applock.utils.LockPatternUtils;
import com.sm.applock.view.LockPatternView;
import com.syritec.secretphoto.R;
import com.syritec.secretphoto.utils.Contants;
import com.syritec.secretphoto.utils.SpUtil;
import com.syritec.secretphoto.activity.HomeActivity;
import com.sm.applock.fragment.SysAppFragment;
import com.squareup.picasso.PicassoProvider;
import android.support.v4.app.Fragment;
import org.robolectric.android.controller.ActivityController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowRemoteViewsAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-screen widget through Robolectric's widget host: configure, show, tap a row.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {WidgetTest.WidgetHost.class, WidgetTest.WidgetListHost.class})
public class WidgetTest {

    /** What the home screen does and Robolectric's host leaves out: widgets sit in an AppWidgetHostView,
     *  an update by provider reaches its widgets, a data change makes their list reload its rows. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        /**
         * A provider-wide update is sent to every widget id of that provider, each going through
         * the per-id override below.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }

        @Override
        @Implementation
        protected void updateAppWidget(int appWidgetId, RemoteViews views) {
            // Before the first update the widget view is wrapped in an AppWidgetHostView, as a
            // home screen hosts it; a view that already has a parent is left alone, so repeated
            // updates do not wrap it again.
            View widget = getViewFor(appWidgetId);
            if (widget != null && widget.getParent() == null) {
                new AppWidgetHostView(RuntimeEnvironment.getApplication()).addView(widget);
            }
            super.updateAppWidget(appWidgetId, views);
        }

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int[] appWidgetIds, int viewId) {
            // For each id, finds the list by viewId and reaches its RemoteViewsFactory through the
            // shadow's adapter field and that object's val$remoteViewsFactory field. It asks the
            // factory to reload, then sets the same adapter again so the ListView rebuilds its
            // rows. Every id needs a widget view, or getViewFor returns null and this throws
            // NullPointerException.
            for (int id : appWidgetIds) {
                ListView list = getViewFor(id).findViewById(viewId);
                Object rows = ReflectionHelpers.getField(Shadow.extract(list.getAdapter()), "adapter");
                ((RemoteViewsService.RemoteViewsFactory) ReflectionHelpers.getField(rows, "val$remoteViewsFactory")).onDataSetChanged();
                list.setAdapter(list.getAdapter());
            }
        }
    }

    /** Rows reach the list marked as collection items, as RemoteViewsService marks them. */
    @Implements(className = "android.widget.RemoteViewsAdapter", isInAndroidSdk = false)
    public static class WidgetListHost extends ShadowRemoteViewsAdapter {
        @Override
        @Implementation
        protected View getView(int position, View convertView, ViewGroup parent) {
            // The flag is set on each row before apply inflates it into the list.
            RemoteViews row = (RemoteViews) getItem(position);
            row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
            return row.apply(parent.getContext(), parent);
        }
    }

    private static final String NOTES = "com.example.notes";
    private static final String MAPS = "com.example.maps";
    private static final String CHAT = "com.example.chat";
    // Expected centre-pixel colours of a row's lock icon for locked and unlocked apps.
    private static final int LOCKED = Color.rgb(0xD3, 0x2F, 0x2F);
    private static final int UNLOCKED = Color.rgb(0x38, 0x8E, 0x3C);

    private Application app;
    private AppWidgetManager widgets;
    // Lock-table manager shared by setUp and the tests, reading and writing the same stored table
    // the app code uses.
    private CommLockInfoManager apps;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The same launcher intent registers the apps and then queries them, so the table gets
        // these three.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        install(launcher, NOTES, "Notes");
        install(launcher, MAPS, "Maps");
        install(launcher, CHAT, "Chat");
        apps = new CommLockInfoManager(app);
        apps.instanceCommLockInfoTable(app.getPackageManager().queryIntentActivities(launcher, 0));
        widgets = AppWidgetManager.getInstance(app);
    }

    // Each app gets a launcher activity named package + ".MainActivity" that shares its
    // ApplicationInfo, so the query returns it with its package and label.
    private void install(Intent launcher, String pkg, String label) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = pkg;
        appInfo.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = appInfo;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = pkg;
        resolveInfo.activityInfo.name = pkg + ".MainActivity";
        resolveInfo.activityInfo.applicationInfo = appInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, resolveInfo);
    }

    // Creates a widget id for WidgetProvider, inflated from the given layout.
    private int addWidget() {
        return shadowOf(widgets).createWidget(WidgetProvider.class, R.layout.notification_action_tombstone);
    }

    /** The widget's list as the home screen lays it out. */
    private ListView widgetList(int id) {
        // Measures and lays out the hosted widget at 800 by 800 on each call, so rows added by
        // later updates become children of the list.
        View widget = shadowOf(widgets).getViewFor(id);
        widget.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, 800, 800);
        return widget.findViewById(com.syritec.filetransform.R.id.useLogo);
    }

    private static String name(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int lockColor(View row) {
        // Reads the centre pixel of the bitmap in the row's listMode image; the drawable must be a
        // BitmapDrawable or the cast fails.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.listMode)).getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    // Packages from getAddWidgetAppInfo, in the order it returns them.
    private List<String> widgetPackages() {
        List<String> packages = new ArrayList<>();
        for (CommLockInfo info : apps.getAddWidgetAppInfo()) {
            packages.add(info.getPackageName());
        }
        return packages;
    }

    private void usageAccess(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    // Clicks the lock icon of the given visible row, then idles so posted work, such as toasts and
    // started activities, is recorded.
    private void tapLock(ListView list, int row) {
        list.getChildAt(row).findViewById(R.id.listMode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a finger over the cells (row, column pairs) of the pattern view, then lifts it. */
    private static void draw(LockPatternView view, int... cells) {
        // Cells come in (row, column) pairs; for example 0,0, 0,1, 0,2, 1,2 with 300 px cells
        // touches x = 150, 450, 750, 750 and y = 150, 150, 150, 450.
        float w = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float h = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        float x = 0, y = 0;
        for (int i = 0; i < cells.length; i += 2) {
            x = view.getPaddingLeft() + w * (cells[i + 1] + 0.5f);
            y = view.getPaddingTop() + h * (cells[i] + 0.5f);
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // One UP at the last touched point ends the gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(0, cells.length, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void configureStoresEachTickAndNeedsOneApp() throws Exception {
        int id = addWidget();
        // The configure screen is opened with the new widget id, as a launcher opens it.
        Activity screen = Robolectric.buildActivity(WidgetActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        RecyclerView list = screen.findViewById(R.id.save_image_matrix);
        // All three fake apps are offered.
        assertEquals(3, list.getChildCount());

        // Confirming with nothing ticked shows a toast and keeps the screen open.
        screen.findViewById(R.id.tv_vip_2_des).performClick();
        assertEquals("至少选择一个应用！", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // Rows come in label order (Chat, Maps, Notes), not in install order.
        assertEquals("Chat", name(list.getChildAt(0), R.id.appdownloader_desc));
        assertEquals("Maps", name(list.getChildAt(1), R.id.appdownloader_desc));
        // Each tick is stored in the widget table at once, before confirming.
        list.getChildAt(0).findViewById(R.id.top).performClick();
        list.getChildAt(1).findViewById(R.id.top).performClick();
        assertEquals(Arrays.asList(CHAT, MAPS), widgetPackages());
        // Idling lets the list rebind, so the checkbox reflects the stored tick.
        shadowOf(Looper.getMainLooper()).idle();
        CheckBox chat = list.getChildAt(0).findViewById(R.id.top);
        assertTrue(chat.isChecked());
        // Unticking removes Chat from the stored list.
        chat.performClick();
        assertEquals(Arrays.asList(MAPS), widgetPackages());

        // With one app left, confirming finishes with RESULT_OK and the widget id in the result,
        // as widget configuration requires.
        screen.findViewById(R.id.tv_vip_2_des).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        ListView rows = widgetList(id); // the ticked app shows at once
        assertEquals(1, rows.getChildCount());
        assertEquals("Maps", name(rows.getChildAt(0), R.id.tv_select));
        assertEquals(UNLOCKED, lockColor(rows.getChildAt(0)));

        // Maps is locked from the vault's app list on return with usage access: the row follows.
        usageAccess(AppOpsManager.MODE_ALLOWED);
        Robolectric.setupContentProvider(PicassoProvider.class, "com.syritec.secretphoto.com.squareup.picasso");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Polls as the other app-list tests do, here until the system-app list fragment has a
        // view.
        for (int i = 0; i < 500 && !hasSysAppList(home.get()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Parks Maps as the package to lock once usage access is present; pausing and resuming
        // home uses it.
        SpUtil.getInstance().putString("pkg_lock_after_has_permisson", MAPS);
        home.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The Maps row must turn to the locked colour, so locking from home has to refresh the
        // widget.
        assertEquals(LOCKED, lockColor(widgetList(id).getChildAt(0)));
    }

    // True once any child fragment of a top-level fragment is a SysAppFragment with a view.
    private static boolean hasSysAppList(HomeActivity home) {
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            for (Fragment list : tab.getChildFragmentManager().getFragments()) {
                if (list instanceof SysAppFragment && list.getView() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void widgetShowsOneRowPerAddedAppAndRemovalClearsThem() {
        // Two apps are added to the widget, one of them locked, before any widget exists.
        apps.addWidgetCommApplication(NOTES, true);
        apps.addWidgetCommApplication(MAPS, true);
        apps.lockCommApplication(NOTES);
        int id = addWidget();
        // Creating the widget stores KEY_ADD_WIDGET as true.
        assertTrue(SpUtil.getInstance().getBoolean(Contants.KEY_ADD_WIDGET));

        ListView list = widgetList(id);
        assertEquals(2, list.getChildCount());
        // Maps lists before Notes, and each row shows its own lock state.
        assertEquals("Maps", name(list.getChildAt(0), R.id.tv_select));
        assertEquals(UNLOCKED, lockColor(list.getChildAt(0)));
        assertEquals("Notes", name(list.getChildAt(1), R.id.tv_select));
        assertEquals(LOCKED, lockColor(list.getChildAt(1)));
        // The line1 image of a row must hold a bitmap.
        assertNotNull(((BitmapDrawable) ((ImageView) list.getChildAt(1).findViewById(R.id.line1)).getDrawable()).getBitmap());

        // Sending ACTION_APPWIDGET_DISABLED straight to the provider, as the system does when its
        // last widget is removed, must clear the widget app list and the flag.
        shadowOf(widgets).getAppWidgetProviderFor(id)
                .onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertTrue(widgetPackages().isEmpty());
        assertFalse(SpUtil.getInstance().getBoolean(Contants.KEY_ADD_WIDGET));
    }

    @Test
    public void tapNeedsVipAndUsageAccessThenTogglesLockAfterPattern() {
        apps.addWidgetCommApplication(NOTES, true);
        apps.addWidgetCommApplication(MAPS, true);
        int id = addWidget();
        ListView list = widgetList(id);

        // Without VIP, a tap only shows a toast and starts nothing.
        tapLock(list, 0);
        assertEquals("开通VIP才能使用本功能！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        SpUtil.getInstance().putBoolean("vip", true);
        usageAccess(AppOpsManager.MODE_IGNORED);
        // VIP without usage access shows a different toast and still starts nothing.
        tapLock(list, 0);
        assertEquals("请开启获取应用信息权限！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        usageAccess(AppOpsManager.MODE_ALLOWED);
        // With both VIP and usage access, the tap starts SplashActivity carrying the row's
        // package, Maps.
        tapLock(list, 0);
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(MAPS, splash.getStringExtra(Contants.KEY_PACKAGE_NAME));

        // The lock was set up earlier: a pattern is stored and is_lock cleared.
        List<LockPatternView.Cell> pattern = Arrays.asList(LockPatternView.Cell.of(0, 0),
                LockPatternView.Cell.of(0, 1), LockPatternView.Cell.of(0, 2), LockPatternView.Cell.of(1, 2));
        new LockPatternUtils(app).saveLockPattern(pattern);
        SpUtil.getInstance().putBoolean("is_lock", false);
        // The splash is built from the widget's intent, and the next activity it starts is the
        // lock screen.
        Intent next = shadowOf(Robolectric.buildActivity(SplashActivity.class, splash).setup().get()).getNextStartedActivity();
        Activity gesture = Robolectric.buildActivity(GestureSelfUnlockActivity.class, next).setup().get();
        // The pairs (0,0), (0,1), (0,2), (1,2) redraw the saved pattern.
        draw((LockPatternView) gesture.findViewById(R.id.wrap), 0, 0, 0, 1, 0, 2, 1, 2);

        // The right pattern finishes the lock screen and switches Maps to locked; Notes, never
        // tapped, stays unlocked.
        assertTrue(gesture.isFinishing());
        assertTrue(apps.isLockedPackageName(MAPS));
        assertFalse(apps.isLockedPackageName(NOTES));
        // Laying out again rebinds the rows after the change; list is still the same ListView, so
        // its first child now shows the locked colour.
        widgetList(id);
        assertEquals(LOCKED, lockColor(list.getChildAt(0)));
    }
}
