package com.syritec.secretphoto;

import com.sm.applock.LockApplication;
import com.tencent.bugly.beta.Beta;

/**
 * The app as it starts on a device, for every test (robolectric.properties). Bugly's upgrade module starts
 * only in the process that it names from /proc/&lt;pid&gt;/cmdline; Robolectric's pid 0 has none, so Bugly
 * names it "0". Naming that process here lets the module start, as it does in a device's main process.
 */
public class TestLockApplication extends LockApplication {
    @Override
    public void onCreate() {
        Beta.initProcessName = "0";
        super.onCreate();
    }
}
