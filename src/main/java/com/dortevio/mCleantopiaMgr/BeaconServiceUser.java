/*
 * Scans for Bluetooth beacons in the background with the AltBeacon library and stores the major
 * and minor values of the strongest matching beacon in Globals. onCreate sets the flags and
 * preferences, builds the region filtered by GOPLUS_BEACON_UUID, sets the background scan timing
 * and binds to the BeaconManager. When the library calls onBeaconServiceConnect, the service
 * installs a monitor notifier and a range notifier, then starts monitoring and ranging over
 * regions with no identifiers. Each ranging callback keeps only beacons whose id1 equals
 * GOPLUS_BEACON_UUID and picks the one with the highest RSSI. Depending on Globals.m_app_start and
 * the "useBeaconAllway" preference, it then either opens the Loading activity or just updates
 * Globals.
 */
package com.dortevio.mCleantopiaMgr;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.RegionBootstrap;

public class BeaconServiceUser extends Service implements BeaconConsumer {
    private static final String TAG = "GoPlusBeaconApp";
    /**
     * The scan loop upper-cases each beacon's id1 before comparing it with this constant, so the
     * constant must stay in upper case to match.
     */
    private static final String GOPLUS_BEACON_UUID = "6A3801A5-02E7-45C6-919E-4B74FE5F88D9";
    public BeaconManager mBeaconManager;
    private RegionBootstrap mRegionBootstrap;
    private BackgroundPowerSaver mBackgroundPowerSaver;
    private Region mAllBeaconsRegion;
    public boolean allway_beacon;

    /**
     * Both lists are cleared at the start of every ranging callback, so they only hold the latest
     * scan. allBeacons holds the whole batch and goplusBeacons holds the matching subset.
     */
    private ArrayList<Beacon> goplusBeacons;
    private ArrayList<Beacon> allBeacons;
    private BeaconAdapter beacon_adapter;
    private SharedPreferences mPref;

    SharedPreferences prefs;
    SharedPreferences.Editor editor;


    @Override
    public void onCreate() {
        super.onCreate();
        // The flag is set before the stop check below, so it reads true unless that check clears
        // it.
        Globals.m_beacon_service_start = true;
        prefs = getSharedPreferences("BeaconSwitch", MODE_PRIVATE);
        editor = prefs.edit();

        // The ranging callback reads "useBeaconAllway" from these default preferences.
        mPref = PreferenceManager.getDefaultSharedPreferences(this);
        goplusBeacons = new ArrayList<Beacon>();
        allBeacons = new ArrayList<Beacon>();
        beacon_adapter = new BeaconAdapter(this);
        // Reset so that no beacon counts as found until a matching beacon is ranged in this run.
        Globals.find_beacon = false;

        // Null major and minor act as wildcards, so this region matches any beacon with the
        // constant UUID. didEnterRegion starts ranging in it.
        mAllBeaconsRegion = new Region("default", Identifier.parse(GOPLUS_BEACON_UUID), null, null);


        mBeaconManager = BeaconManager.getInstanceForApplication(this);

        // This runs only when both the beacon switch and the explicit call request are off; in
        // that case the service asks to stop and clears both flags.
        if(Globals.m_beacon_switch == false && Globals.m_call_beacon_service == false){
            stopSelf();
            Globals.m_beacon_service_start = false;
            Globals.m_call_beacon_service = false;
        }

        // Sets a 2000 ms background scan followed by a 2000 ms pause, so background results arrive
        // about every 4 seconds.
        mBeaconManager.setBackgroundBetweenScanPeriod( 2 * 1000 );	//	ms(1000 : 1sec)
        mBeaconManager.setBackgroundScanPeriod( 2 * 1000 );	//	ms(1000 : 1sec)

        // Binding is asynchronous. The library calls onBeaconServiceConnect once it is ready,
        // which is why notifier and ranging setup live there and not here.
        mBeaconManager.bind(this);
    }

    @Deprecated
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the bind in onCreate and releases this consumer from the shared manager.
        mBeaconManager.unbind(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service; it only runs as a started
        // service.
        return null;
    }

    @Override
    public void onBeaconServiceConnect() {
        // On region entry, ranging starts in the UUID-filtered region. On exit, find_beacon is
        // cleared so other screens see that no beacon is near.
        mBeaconManager.setMonitorNotifier(new MonitorNotifier() {
            @Override
            public void didEnterRegion(Region region) {
                try {
                    mBeaconManager.startRangingBeaconsInRegion(mAllBeaconsRegion);
                } catch (RemoteException e) {
                }
                Log.i(TAG, "I just saw an beacon for the first time!");
            }

            @Override
            public void didExitRegion(Region region) {
                Log.i(TAG, "I no longer see an beacon");
                Globals.find_beacon = false;
            }

            @Override
            public void didDetermineStateForRegion(int state, Region region) {
                Log.i(TAG, "I have just switched from seeing/not seeing beacons: " + state);

            }
        });

        try {
            // All-null identifiers match every beacon, so didEnterRegion fires for any beacon, not
            // only matching ones.
            mBeaconManager.startMonitoringBeaconsInRegion(new Region("myMonitoringUniqueId", null, null, null));
        } catch (RemoteException e) {
        }

        mBeaconManager.setRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection beacons, Region region) {
                // max_rss starts at -300 dBm, below any real RSSI, so the first beacon checked
                // always wins the first comparison. beacon_num starts at 0, so with a single
                // beacon the loop is skipped and index 0 is used.
                int beacon_num = 0, max_rss = -300;

                // The preference is reread on every callback, so a settings change takes effect at
                // the next scan without restarting the service.
                Globals.m_beacon_switch = mPref.getBoolean("useBeaconAllway", false);
                goplusBeacons.clear();
                allBeacons.clear();
                allBeacons.addAll(beacons);
                for (int i = 0; i < allBeacons.size(); i++) {
                    if (allBeacons.get(i).getId1().toString().toUpperCase().equals(GOPLUS_BEACON_UUID)) {
                        goplusBeacons.add(allBeacons.get(i));
                    }
                }
                beacon_adapter.replaceWith(goplusBeacons);
                beacon_adapter.notifyDataSetChanged();

                if (beacon_adapter.getCount() > 0) {
                    Globals.find_beacon = true;
                    // Example with RSSIs -80, -65 and -90: max_rss becomes -80 at i=0 and then -65
                    // at i=1; -90 is lower, so beacon_num ends at 1. Because the comparison is
                    // strict, a tie keeps the earlier index.
                    if(beacon_adapter.getCount() > 1){
                        for(int i = 0; i < beacon_adapter.getCount(); i++){
                            if(beacon_adapter.getItem(i).getRssi() > max_rss){
                                max_rss = beacon_adapter.getItem(i).getRssi();
                                beacon_num = i;
                            }
                        }
                    }

                    // The Loading activity is launched only when the app is not already started
                    // and the always-on switch is set. FLAG_ACTIVITY_NEW_TASK is required because
                    // the start comes from a service context, not an activity.
                    if (!Globals.m_app_start && Globals.m_beacon_switch == true) {
                        Globals.beacon_Major = beacon_adapter.getItem(beacon_num).getId2() + "";
                        Globals.beacon_Minor = beacon_adapter.getItem(beacon_num).getId3() + "";

                        Context context = getApplicationContext();
                        Intent intent = new Intent(context, Loading.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        Globals.beacon_Major = beacon_adapter.getItem(beacon_num).getId2() + "";
                        Globals.beacon_Minor = beacon_adapter.getItem(beacon_num).getId3() + "";
                    }
                }
            }
        });

        try {
            // Ranging over every beacon starts right away, so the range notifier receives all
            // nearby beacons and does the UUID filtering itself.
            mBeaconManager.startRangingBeaconsInRegion(new Region("myRangingUniqueId", null, null, null));
        } catch (RemoteException e) {
        }
    }

    /**
     * Copies the input into a new list and sorts it by ascending estimated distance, nearest
     * first; the passed collection is left in its order.
     */
    private List<Beacon> filterBeacons(Collection<Beacon> beacons) {
        List<Beacon> filteredBeacons = new ArrayList<Beacon>(beacons.size());
        for (Beacon beacon : beacons) {
            filteredBeacons.add(beacon);
        }

        Collections.sort(filteredBeacons, new Comparator<Beacon>() {
            @Override
            public int compare(Beacon lhs, Beacon rhs) {
                return Double.compare(lhs.getDistance(), rhs.getDistance());
            }
        });
        return filteredBeacons;
    }
}
