/*
 * Tests the ranging callback that BeaconServiceUser registers with AltBeacon's process-wide
 * BeaconManager. Each test builds the service, drains the main looper, and feeds the one
 * registered RangeNotifier hand-built beacon lists. Results are read from Globals (find_beacon,
 * beacon_Major, beacon_Minor) and from the next activity the application started, so they depend
 * on the flags each test sets first.
 */
package com.dortevio.mCleantopiaMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.Collections;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.junit.Test;
import org.robolectric.Robolectric;

public class BeaconTest extends LockerTestBase {
    static final String APP_UUID = "6A3801A5-02E7-45C6-919E-4B74FE5F88D9";
    static final String OTHER_UUID = "2F234454-CF6D-4A0F-ADF2-F4911BA9FFA6";

    /** Creates the service as MainActivity starts it and returns the notifier it registers once bound. */
    private RangeNotifier rangeNotifier() {
        Globals.m_call_beacon_service = true;
        BeaconManager bm = BeaconManager.getInstanceForApplication(app);
        // BeaconManager is a singleton, so notifiers left by an earlier test are cleared here;
        // otherwise the size check below would count them.
        bm.removeAllRangeNotifiers();
        Robolectric.buildService(BeaconServiceUser.class).create();
        // Binding finishes through posted main-looper work, and idling runs it so the notifier
        // exists before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, bm.getRangingNotifiers().size());
        return bm.getRangingNotifier();
    }

    private static Beacon beacon(String uuid, String major, String minor, int rssi) {
        return new Beacon.Builder().setId1(uuid).setId2(major).setId3(minor).setRssi(rssi).build();
    }

    @Test
    public void keepsStrongestBeaconWithAppUuid() {
        Globals.m_app_start = true;
        RangeNotifier n = rangeNotifier();
        // Of the two APP_UUID beacons, minor 2 at -55 is stronger than minor 1 at -70. The
        // OTHER_UUID beacon at -40 is the strongest of all but must be ignored, so the pick is
        // 100/2.
        n.didRangeBeaconsInRegion(Arrays.asList(beacon(APP_UUID, "100", "1", -70),
                beacon(OTHER_UUID, "300", "9", -40), beacon(APP_UUID, "100", "2", -55)), null);
        assertTrue(Globals.find_beacon);
        assertEquals("100/2", Globals.beacon_Major + "/" + Globals.beacon_Minor);

        // A later scan holding only a foreign beacon, then an empty scan, must leave the stored
        // major/minor as they were.
        n.didRangeBeaconsInRegion(Collections.singletonList(beacon(OTHER_UUID, "200", "1", -30)), null);
        n.didRangeBeaconsInRegion(Collections.emptyList(), null);
        assertEquals("100/2", Globals.beacon_Major + "/" + Globals.beacon_Minor);
        assertNull(shadowOf((android.app.Application) app).getNextStartedActivity());
    }

    @Test
    public void opensLoadingWhenAlwaysOnAndAppNotStarted() {
        // commit writes synchronously, so the preference is in place before the notifier runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("useBeaconAllway", true).commit();
        Globals.m_app_start = false;
        // With m_app_start false and the always-on preference set, a matching beacon must launch
        // Loading.
        rangeNotifier().didRangeBeaconsInRegion(Collections.singletonList(beacon(APP_UUID, "200", "1", -60)), null);
        Intent next = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(Loading.class.getName(), next.getComponent().getClassName());
        assertEquals("200/1", Globals.beacon_Major + "/" + Globals.beacon_Minor);
    }
}
