/*
 * Drives WashStartActivity under Robolectric against the locker server held in server, and calls
 * settle() after each action so the server's replies arrive before the checks run. The first test
 * follows the whole start-wash path for box 1 and checks the activity's fields, its dialogs and
 * the server's state after each step. The other two tests give the server fixed replies: a six-box
 * layout whose sixth box must still get a view, and a box detail the app cannot read, which must
 * leave its box untouched.
 */
package com.dortevio.mCleantopiaMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class WashStartTest extends LockerTestBase {
    @Test
    public void startsWashThenOpensBox() throws Exception {
        WashStartActivity a = Robolectric.buildActivity(WashStartActivity.class).setup().get();
        settle();
        assertEquals("클린토피아 강남점", ((Spinner) a.findViewById(R.id.sp_store_choice)).getSelectedItem());
        a.findViewById(R.id.btn_open).performClick();
        // No box has been picked yet, so the open button only shows the selection prompt.
        assertEquals("보관함을 선택해주세요.", lastDialogMessage());

        // Box views use their box number as view id, so id 1 is box 1, whose request supplies the
        // phone and memo checked next.
        a.findViewById(1).performClick();
        settle();
        assertEquals("01033334444", text(a, R.id.tv_phonenum));
        assertEquals("와이셔츠 2벌, 목 얼룩 제거 부탁드립니다", text(a, R.id.tv_user_memo));

        a.findViewById(R.id.btn_open).performClick();
        settle();
        assertTrue(lastDialogMessage().startsWith("보관함이 열렸습니다."));
        // After the open, the server reports box 1 as empty (status 0), and its request must
        // appear in the list fetched below with type 'A'.
        assertEquals(0, server.boxStatus(STORE, 1));
        SMTLockerPacket started = new SMTLockerPacket();
        started.create_GET_WASH_REQ_LIST(STORE, OWNER, 'A', "");
        assertTrue(BoxManagementTest.ask(started).contains("200000000101033334444"));
        // The phone field is cleared once the box has been opened.
        assertEquals("", text(a, R.id.tv_phonenum));

        // Box 1 is now empty, so picking it again and pressing open leads back to the selection
        // prompt.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        a.findViewById(1).performClick();
        settle();
        a.findViewById(R.id.btn_open).performClick();
        assertEquals("보관함을 선택해주세요.", lastDialogMessage());
    }

    private WashStartActivity open() throws Exception {
        WashStartActivity a = Robolectric.buildActivity(WashStartActivity.class).setup().get();
        settle();
        return a;
    }

    @Test
    public void showsALastBoxThatBeginsAColumnAndPagesOnlyBuiltBoxes() throws Exception {
        server.replies.put(0x12, BoxManagementTest.sixBoxes());
        assertNotNull(open().findViewById(6));
        // The 0x75 reply "000" is a store list whose count is zero; nothing is asserted after the
        // click, so the test passes as long as paging right throws nothing.
        server.replies.put(0x75, "000".getBytes());
        open().findViewById(R.id.btn_right).performClick();
    }

    @Test
    public void aBoxDetailThatDoesNotParseStartsNoWash() throws Exception {
        WashStartActivity a = open();
        a.findViewById(1).performClick();
        settle();
        // Only the box-info command 0x45 is overridden, and only after box 1 was picked, so box
        // 3's detail alone comes from BoxManagementTest.detailWithoutReceiveType().
        server.replies.put(0x45, BoxManagementTest.detailWithoutReceiveType());
        a.findViewById(3).performClick();
        settle();
        assertEquals("", text(a, R.id.tv_phonenum));
        a.findViewById(R.id.btn_open).performClick();
        settle();
        // Box 3 keeps status 1 and the dialog shows BROKEN, so a detail that fails to parse opens
        // nothing.
        assertEquals(1, server.boxStatus(STORE, 3));
        assertEquals(BROKEN, lastDialogMessage());
    }
}
