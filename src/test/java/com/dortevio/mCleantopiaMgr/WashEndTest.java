/*
 * Runs the laundry-delivery screen against the server from LockerTestBase. Picking a request in
 * the spinner fills the phone field. Box buttons, whose view ids are the box numbers, are toggled.
 * Open and then complete send the delivery, after which the server's box status and the request
 * count of a reopened screen are checked. The remaining tests cover the alerts for a missing phone
 * or box and a six-box reply.
 */
package com.dortevio.mCleantopiaMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class WashEndTest extends LockerTestBase {
    private WashEndActivity open() throws Exception {
        WashEndActivity a = Robolectric.buildActivity(WashEndActivity.class).setup().get();
        settle();
        return a;
    }

    /**
     * Settles after every tap, since box and button actions go to the server.
     */
    private void click(WashEndActivity a, int id) throws Exception {
        a.findViewById(id).performClick();
        settle();
    }

    @Test
    public void deliversLaundryIntoChosenBoxes() throws Exception {
        WashEndActivity a = open();
        Spinner req = a.findViewById(R.id.sp_wash_req);
        assertEquals(2, req.getCount());
        assertTrue(req.getItemAtPosition(1).toString().startsWith("01022223333"));
        req.setSelection(1);
        settle();
        assertEquals("01022223333", text(a, R.id.et_phonenum));
        // View ids 5 and 6 are the buttons of boxes 5 and 6.
        click(a, 5);
        click(a, 6);
        ((TextView) a.findViewById(R.id.et_fee)).setText("8000");
        ((TextView) a.findViewById(R.id.et_memo)).setText("니트 3벌 완료");
        click(a, R.id.btn_open);
        assertTrue(lastDialogMessage().startsWith("보관함이 열렸습니다."));
        click(a, R.id.btn_complete);
        assertEquals("세탁물 전달이 완료되었습니다.", lastDialogMessage());
        // Both chosen boxes now have status 2, and box 7, never tapped, stays 0.
        assertEquals(2, server.boxStatus(STORE, 5));
        assertEquals(2, server.boxStatus(STORE, 6));
        assertEquals(0, server.boxStatus(STORE, 7));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(a.isFinishing());
        // A reopened screen lists one entry, because the delivered request is gone.
        assertEquals(1, ((Spinner) open().findViewById(R.id.sp_wash_req)).getCount());
    }

    @Test
    public void alertsWithoutPhoneOrFreeBox() throws Exception {
        WashEndActivity a = open();
        click(a, R.id.btn_complete);
        assertEquals("휴대폰 번호를 입력하세요.", lastDialogMessage());
        ((TextView) a.findViewById(R.id.et_phonenum)).setText("01022223333");
        click(a, 2);   // holds finished laundry: not selectable
        click(a, R.id.btn_complete);
        assertEquals("보관함을 선택해주세요.", lastDialogMessage());
        click(a, R.id.btn_open);
        assertEquals("보관함을 선택해주세요.", lastDialogMessage());
        click(a, 5);
        click(a, 5);   // a second tap drops it again
        click(a, R.id.btn_complete);
        assertEquals("보관함을 선택해주세요.", lastDialogMessage());
    }

    @Test
    public void showsALastBoxThatBeginsAColumnAndPagesOnlyBuiltBoxes() throws Exception {
        // With BoxManagementTest's six-box reply, a button with id 6 must still exist.
        server.replies.put(0x12, BoxManagementTest.sixBoxes());
        assertNotNull(open().findViewById(6));
        // The 0x75 reply is "000", in the same three-digit count form as the 120-entry manager
        // list. The right-page tap must then complete without throwing.
        server.replies.put(0x75, "000".getBytes());
        open().findViewById(R.id.btn_right).performClick();
    }
}
