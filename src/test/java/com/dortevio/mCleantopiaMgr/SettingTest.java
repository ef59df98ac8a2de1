/*
 * Covers the settings list, the version screen and the help screen. settings() and version() set
 * Globals.cur_ver, new_ver and ver_type before building the activity, because the screens read
 * them during setup. click() finds a preference row by key, performs a list-item click and reports
 * the class of any activity started. Tests check that ver_type 'S' offers an update and 'N'
 * reports the latest version. They also check that entries open their screens or store the beacon
 * switch, and that both help buttons close the screen.
 */
package com.dortevio.mCleantopiaMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingTest extends LockerTestBase {
    private SettingActivity settings(char verType) throws Exception {
        // "12" appears as "1.2" through Globals.VersionName.
        Globals.cur_ver = "12";
        Globals.ver_type = verType;
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settle();
        return a;
    }

    /** Clicks the entry with this key in the settings list, as a tap on its row would. */
    private String click(SettingActivity a, String key) throws Exception {
        ListView lv = a.getListView();
        for (int i = 0; i < lv.getCount(); i++)
            if (key.equals(((Preference) lv.getItemAtPosition(i)).getKey())) lv.performItemClick(null, i, i);
        settle();
        Intent next = shadowOf(a).getNextStartedActivity();
        // Returns null when the click started nothing, as it does for the beacon switch.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void settingsEntriesOpenTheirScreensAndStoreBeaconSwitch() throws Exception {
        SettingActivity a = settings('S');
        Preference ver = a.findPreference("useVer");
        assertEquals("버전정보  1.2", ver.getTitle().toString());
        assertEquals("업데이트 내용이 있습니다.", ver.getSummary().toString());
        assertEquals(MngSettingActivity.class.getName(), click(a, "useMngSetting"));
        assertEquals(HelpActivity.class.getName(), click(a, "useHelp"));
        // The click stores true under the same key in the default shared preferences.
        click(a, "useBeaconAllway");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("useBeaconAllway", false));
        assertEquals(VersionActivity.class.getName(), click(a, "useVer"));
        // Opening the version screen also finishes the settings screen.
        assertTrue(a.isFinishing());
        assertEquals("현재 최신 버전입니다.", settings('N').findPreference("useVer").getSummary().toString());
    }

    private VersionActivity version(char verType) throws Exception {
        Globals.cur_ver = "12";
        Globals.new_ver = "13";
        Globals.ver_type = verType;
        return Robolectric.buildActivity(VersionActivity.class).setup().get();
    }

    @Test
    public void versionScreenOffersUpdateOnlyWhenNewer() throws Exception {
        VersionActivity a = version('S');
        assertEquals("1.2", text(a, R.id.textView2));
        assertEquals("1.3", text(a, R.id.textView4));
        Button up = a.findViewById(R.id.button_version);
        assertTrue(up.isEnabled());
        up.performClick();
        assertTrue(lastDialogMessage().startsWith("어플리케이션을 업데이트 하시겠습니까?"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Confirming opens a market: details link for the app's package and finishes the screen.
        assertEquals("market://details?id=com.dortevio.mCleantopiaMgr", shadowOf(a).getNextStartedActivity().getDataString());
        assertTrue(a.isFinishing());

        // Clears the earlier dialog, so the final null check shows that the disabled button raised
        // none.
        ShadowAlertDialog.reset();
        a = version('N');
        up = a.findViewById(R.id.button_version);
        assertFalse(up.isEnabled());
        assertEquals("최신 버전입니다.", up.getText().toString());
        up.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void helpShowsGuideAndBothButtonsClose() throws Exception {
        // Each button gets a new activity, because the first click finishes it.
        for (int id : new int[] {R.id.btn_back, R.id.btn_confirm}) {
            Activity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
            assertTrue(text(a, R.id.tv_guid_msg).contains("3. 세탁물 전달"));
            a.findViewById(id).performClick();
            assertTrue(a.isFinishing());
        }
    }
}
