/*
 * Checks MainActivity against the stub server. On opening, it starts BeaconServiceUser and, when
 * "token_registration" holds no token, RegistrationIntentService as well. The notice text appears
 * once a token is held, and each menu button starts its own screen.
 */
package com.dortevio.mCleantopiaMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainScreenTest extends LockerTestBase {
    private MainActivity open() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return a;
    }

    private static String started(Intent i) {
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void showsTheNoticeAndOpensEachScreen() throws Exception {
        // With a token already stored, only the beacon service starts and the notice loads at
        // once.
        app.getSharedPreferences("token_registration", 0).edit().putString("token_code", "tok").commit();
        MainActivity a = open();
        assertEquals("강남점 보관함 정기 점검 안내", text(a, R.id.tv_notice));
        assertEquals(BeaconServiceUser.class.getName(), started(shadowOf(a).getNextStartedService()));
        assertNull(shadowOf(a).getNextStartedService());

        // ids and screens are parallel arrays: button i must start screens[i].
        int[] ids = {R.id.btn_wash_start, R.id.btn_wash_delivery, R.id.btn_inquiry, R.id.btn_payment,
                R.id.btn_box_management, R.id.btn_management, R.id.btn_notice_detail};
        Class<?>[] screens = {WashStartActivity.class, WashEndActivity.class, UseCheckActivity.class, CalculateActivity.class,
                BoxManagementActivity.class, SettingActivity.class, NoticeActivity.class};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), started(shadowOf(a).getNextStartedActivity()));
        }
    }

    @Test
    public void pushTokenReachesTheServerAndRefreshClearsIt() throws Exception {
        MainActivity a = open();
        assertEquals(BeaconServiceUser.class.getName(), started(shadowOf(a).getNextStartedService()));
        Intent reg = shadowOf(a).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started(reg));
        assertEquals("", text(a, R.id.tv_notice));

        // Robolectric only records started services, so registration is run by hand. settle() then
        // lets the app's follow-up requests finish.
        Robolectric.buildService(RegistrationIntentService.class, reg).create().get().onHandleIntent(reg);
        settle();
        SharedPreferences p = app.getSharedPreferences("token_registration", 0);
        String token = p.getString("token_code", "");
        // A 32-character token is stored locally, and the server holds the same token for OWNER
        // with push enabled.
        assertEquals(32, token.length());
        assertEquals(token, server.lastToken(OWNER));
        assertEquals(Boolean.TRUE, server.pushEnabled(OWNER));
        assertEquals("강남점 보관함 정기 점검 안내", text(a, R.id.tv_notice));

        // A token refresh must leave the stored token empty.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
        assertEquals("", p.getString("token_code", null));
    }
}
