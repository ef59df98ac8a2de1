/*
 * Drives the Loading start screen against the server from LockerTestBase. start() stores the
 * registration flag, builds the activity and runs the main looper two more seconds so delayed
 * navigation happens. An unregistered device goes to the manager check, with the phone taken from
 * the device. A registered one goes to the main screen. After server.setVersions(5, 3) the screen
 * sets ver_type 'F', shows an update dialog and starts nothing.
 */
package com.dortevio.mCleantopiaMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends LockerTestBase {
    private Loading start(boolean registered) throws Exception {
        // commit() writes synchronously, so the flag is in place before Loading reads it.
        app.getSharedPreferences("area_registration", 0).edit().putBoolean("area_registration", registered).commit();
        Loading a = Robolectric.buildActivity(Loading.class).setup().get();
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return a;
    }

    @Test
    public void routesByRegistrationAndForcesUpdate() throws Exception {
        Intent next = shadowOf(start(false)).getNextStartedActivity();
        assertEquals(ManagerCheckActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(OWNER, Globals.mUserPhone);

        next = shadowOf(start(true)).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // From here the server's version answer makes Loading force an update instead of
        // navigating.
        server.setVersions(5, 3);
        Loading a = start(true);
        assertEquals('F', Globals.ver_type);
        assertTrue(lastDialogMessage().contains("업데이트"));
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }
}
