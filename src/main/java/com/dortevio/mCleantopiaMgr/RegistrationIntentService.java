/*
 * Gets a GCM registration token on the IntentService worker thread and reports progress through
 * local broadcasts. Globals.PUSH_REG_GEN goes out first. PUSH_REG_COMPLETE then carries the token
 * in the "token" extra, which stays null if getToken throws an IOException.
 */
package com.dortevio.mCleantopiaMgr;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegistrationIntentService";

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Globals.PUSH_REG_GEN)); //등록 작업 중 표시

        InstanceID instanceID = InstanceID.getInstance(this);
        String token = null;

        try {
            // Locks on the static TAG constant, so token requests in this process run one at a
            // time.
            synchronized (TAG) {
                String senderId = getString(R.string.gcm_defaultSenderId);
                String scope = "GCM";

                token = instanceID.getToken(senderId, scope, null);

                Log.d("devuser", "GCM Reg Token received : " + (token != null)) ;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The completion broadcast is sent even after a failure, with a null token, so receivers
        // always learn that the attempt ended.
        Intent registrationComplete = new Intent(Globals.PUSH_REG_COMPLETE); //등록 작업 완료 표시
        registrationComplete.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
