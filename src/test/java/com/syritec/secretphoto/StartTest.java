/*
 * Launches app entry points the way a launcher does and follows the chain of activities each one
 * starts. launch resolves the component through the package manager to a concrete class and builds
 * it with the launcher intent. open builds whatever the previous activity asked to start. show
 * prints every visible text, then draws the window at 1080×1920 into target/<name>.png. The tests
 * assert the class reached at each step before taking a picture.
 */
package com.syritec.secretphoto;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sm.applock.activity.lock.GestureSelfUnlockActivity;
import com.sm.applock.activity.pwd.CreatePwdActivity;
import com.syritec.filetransform.activity.MainActivity;
import com.syritec.filetransform.activity.UserLoginActivity;
import com.syritec.secretphoto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts each launcher entry as the launcher does, prints the texts shown and saves a PNG under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    private Activity launch(String component) throws Exception {
        // The same action, category and new-task flag a launcher sends, aimed at a component of
        // this package.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName("com.syritec.secretphoto", component))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A manifest entry may be an activity-alias, whose targetActivity names the real class;
        // Robolectric can only build the real class.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(intent.getComponent(), PackageManager.MATCH_DEFAULT_ONLY);
        String target = info.targetActivity != null ? info.targetActivity : info.name;
        return Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), intent).setup().get();
    }

    private Activity open(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // When nothing was started, the original activity is returned, so the caller's class
        // assertion fails on it rather than on null.
        return next == null ? from : Robolectric.buildActivity(classOf(next), next).setup().get();
    }

    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            // Wraps the checked exception so classOf can be used inside an expression.
            throw new IllegalStateException(e);
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName());
        printTexts(root);
        // The decor view is never laid out by a real window, so it is measured and placed
        // explicitly at exactly 1080×1920 before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        // The target directory is relative to the working directory and is created if it does not
        // exist.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is gone or invisible is skipped with all its children, so hidden texts are
        // not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void launcherOpensGestureLockThenPasswordCreation() throws Exception {
        Activity splash = launch("com.syritec.secretphoto.SplashActivity");
        // From the splash, the asserted chain is GestureSelfUnlockActivity first, then
        // CreatePwdActivity.
        Activity lock = open(splash);
        assertEquals(GestureSelfUnlockActivity.class, lock.getClass());
        Activity create = open(lock);
        assertEquals(CreatePwdActivity.class, create.getClass());
        show(create, "vault-start");
    }

    @Test
    public void converterLauncherOpensMainActivity() throws Exception {
        Activity main = launch(MainActivity.class.getName());
        assertEquals(MainActivity.class, main.getClass());
        // MainActivity opens UserLoginActivity at once. Skipping finishes the login screen, and
        // the main screen is then drawn on its own.
        Activity login = open(main);
        assertEquals(UserLoginActivity.class, login.getClass());
        show(login, "converter-login");
        login.findViewById(R.id.tv_right).performClick(); // 跳过
        assertTrue(login.isFinishing());
        show(main, "converter-start");
    }
}
