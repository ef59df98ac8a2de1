package com.dortevio.mCleantopiaMgr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TabHost;
import android.widget.TextView;

import lockerserver.LockerServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Runs each test against a fresh locker-server stand-in on Globals.port, with the device set as a
 * manager's phone: its line-1 number and Bluetooth LE. Robolectric's tab shadows are replaced by
 * the framework's own TabActivity/TabHost code, which the tab screens need; the SDK-sandbox check
 * that code meets needs a system context Robolectric lacks, and no tab is a sandbox activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LockerTestBase.RealTabActivity.class, LockerTestBase.RealTabHost.class, LockerTestBase.RealTabSpec.class,
        LockerTestBase.NoSdkSandbox.class})
public abstract class LockerTestBase {
    static final String OWNER = "01012345678";
    static final String MANAGER = "01087654321";
    static final String STORE = "10000000001";
    /** The message each screen shows for a reply it cannot read. */
    static final String BROKEN = "서버로부터 전달된 데이터가 손상되었습니다.\n\n다시 시도해주세요.";

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {}

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    protected LockerServerStub server;
    protected Context app;

    @Before
    public void startServer() throws Exception {
        server = LockerServerStub.start(Globals.port, "stubs/server/seed.txt");
        app = RuntimeEnvironment.getApplication();
        setPhone("+82" + OWNER.substring(1));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Globals.mUserPhone = OWNER;
        Globals.mAreaCode = STORE;
        Globals.find_beacon = false;
        Globals.m_beacon_service_start = false;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    void setPhone(String line1) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(line1);
    }

    /**
     * Runs the main looper, each time only once no request or beacon thread of the app is alive
     * (as a thread ends it hands its reply on), until nothing more starts.
     */
    void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            boolean busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet())
                busy |= t.isAlive() && t.getClass().getName().startsWith("com.dortevio.mCleantopiaMgr.");
            quiet = busy || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
            if (!busy)
                shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The message of the dialog shown last. */
    static String lastDialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
