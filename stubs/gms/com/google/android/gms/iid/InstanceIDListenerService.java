// Stand-in for Google Play services' InstanceIDListenerService: a plain Service whose
// onTokenRefresh() subclasses override; here nothing refreshes tokens but a direct call.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
