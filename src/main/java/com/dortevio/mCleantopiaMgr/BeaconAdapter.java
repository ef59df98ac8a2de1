package com.dortevio.mCleantopiaMgr;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import org.altbeacon.beacon.Beacon;

/**
 * Holds the beacons of the latest ranging batch that carry the app's UUID.
 */
public class BeaconAdapter extends ArrayAdapter<Beacon> {
    public BeaconAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    public void replaceWith(List<Beacon> beacons) {
        setNotifyOnChange(false);
        clear();
        addAll(beacons);
    }
}
