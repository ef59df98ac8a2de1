/*
 * When Google Play services refreshes the instance ID token, writes an empty string under
 * token_code in the private token_registration preferences.
 */
package com.dortevio.mCleantopiaMgr;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService  extends InstanceIDListenerService{

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    @Override
    public void onTokenRefresh() {

        // 토큰이 갱신되면 저장된 토큰을 비운다.
        prefs = getSharedPreferences("token_registration", Activity.MODE_PRIVATE);
        editor = prefs.edit();

        editor.putString("token_code", "");
        editor.commit();
    }

}
