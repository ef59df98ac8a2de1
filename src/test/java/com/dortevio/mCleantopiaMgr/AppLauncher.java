package com.dortevio.mCleantopiaMgr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * README's start command: starts the launcher activity Loading in its host here, Robolectric, as
 * a phone with the line-1 number -Dphone and Bluetooth LE, against the locker server at
 * -Dlocker.server/-Dlocker.port, follows the screens it opens and prints the last one. Left out of
 * the test run (pom.xml); the server is the one README's other command starts.
 */
public class AppLauncher extends LockerTestBase {
    @Override
    public void startServer() {
        app = org.robolectric.RuntimeEnvironment.getApplication();
        setPhone(System.getProperty("phone", OWNER));
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    @Override
    public void stopServer() {
    }

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(Loading.class).setup().get();
        for (int i = 0; i < 5; i++) {
            settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null || next.getComponent() == null)
                break;
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        StringBuilder shown = new StringBuilder();
        show(screen.getWindow().getDecorView(), shown);
        String dialog = lastDialogMessage();
        System.out.println("screen: " + screen.getClass().getSimpleName() + "\n" + shown + (dialog == null || dialog.isEmpty() ? "" : "dialog: " + dialog));
    }

    private static void show(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.append("  ").append(((TextView) v).getText()).append('\n');
        if (v instanceof Spinner)
            for (int i = 0; i < ((Spinner) v).getCount(); i++)
                out.append("  [").append(((Spinner) v).getItemAtPosition(i)).append("]\n");
        if (v instanceof ViewGroup && !(v instanceof Spinner))
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                show(((ViewGroup) v).getChildAt(i), out);
    }
}
