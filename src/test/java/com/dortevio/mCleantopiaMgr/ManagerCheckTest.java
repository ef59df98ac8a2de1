/*
 * Runs the manager-registration screen under Robolectric against the LockerServerStub held by
 * LockerTestBase. Each test sets the phone globals, builds the activity and lets the server
 * replies reach it through settle(). It then taps confirm or changes the store spinner and checks
 * dialogs, stored preferences and the next started activity. A phone the server knows gets a store
 * list and a saved registration. An unknown phone gets an empty list and a refusal that closes the
 * screen once its dialog is dismissed. Emptying the server's manager list during the flow makes
 * the screen show the server's own error text.
 */
package com.dortevio.mCleantopiaMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Spinner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import lockerserver.LockerServerStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ManagerCheckTest extends LockerTestBase {
    /**
     * Globals.mUserPhone must be set before setup(), because setup() runs onCreate, which reads
     * it. mAreaCode is blanked so no store left by an earlier test is preselected.
     */
    private ManagerCheckActivity open(String phone) throws Exception {
        Globals.mUserPhone = phone;
        Globals.mAreaCode = "";
        ManagerCheckActivity a = Robolectric.buildActivity(ManagerCheckActivity.class).setup().get();
        settle();
        return a;
    }

    private void confirm(ManagerCheckActivity a) {
        a.findViewById(R.id.btn_confirm).performClick();
        // idleFor(2 s) rather than idle(), so main-looper tasks posted with a delay after the
        // click also run before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void registersTheManagerOfTheChosenStore() throws Exception {
        ManagerCheckActivity a = open(OWNER);
        Spinner sp = a.findViewById(R.id.sp_store_choice);
        // The server knows two stores for OWNER. The preferences already hold STORE and its name
        // before confirm, so confirm only has to add the registration flag and move on.
        assertEquals(2, sp.getCount());
        assertEquals("클린토피아 역삼점", sp.getItemAtPosition(1));
        assertEquals(OWNER, text(a, R.id.tv_phonenum));
        assertEquals("O", Globals.mUserType);
        SharedPreferences p = app.getSharedPreferences("area_registration", 0);
        assertEquals(STORE, p.getString("areacode", null));
        assertEquals("클린토피아 강남점", p.getString("areaname", null));

        confirm(a);
        assertTrue(p.getBoolean("area_registration", false));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void unknownPhoneGetsNoStoreAndIsRefused() throws Exception {
        // This phone is not in the server's data, so the spinner stays empty.
        ManagerCheckActivity a = open("01099999999");
        assertEquals(0, ((Spinner) a.findViewById(R.id.sp_store_choice)).getCount());
        confirm(a);
        assertEquals("등록된 관리자만 사용가능합니다.", lastDialogMessage());
        assertFalse(app.getSharedPreferences("area_registration", 0).getBoolean("area_registration", false));
        assertNull(shadowOf(a).getNextStartedActivity());
        // The screen finishes only after the dialog's positive button is pressed, which is why the
        // finishing check comes after this click and an idle.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    /** The server drops the manager after the list is shown: its error text for the check is shown. */
    @Test
    public void serverErrorShowsItsMessage() throws Exception {
        ManagerCheckActivity a = open(OWNER);
        // Reflection clears the server's private managers list after the store list is already
        // shown, so the check sent when index 1 is selected fails on the server side.
        Field f = LockerServerStub.class.getDeclaredField("managers");
        f.setAccessible(true);
        ((List<?>) f.get(server)).clear();
        ((Spinner) a.findViewById(R.id.sp_store_choice)).setSelection(1);
        settle();
        assertEquals("등록된 관리자가 아닙니다.", lastDialogMessage());
    }
}
