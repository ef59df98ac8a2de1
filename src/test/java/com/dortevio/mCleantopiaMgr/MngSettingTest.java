/*
 * Exercises the manager-list screen against the server from LockerTestBase. rows() reads each
 * row's phone by asking the adapter for a new row view, tapRow() clicks a button on such a view,
 * popup() fills and confirms the add/modify dialog, and confirmResult() reads and dismisses the
 * result alert. Tests cover adding, modifying and deleting with the phone LockerTestBase leaves
 * set, the popup's input checks and the owner-only button. They also cover refusal of every action
 * for MANAGER and a manager-list reply longer than 1000 bytes.
 */
package com.dortevio.mCleantopiaMgr;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MngSettingTest extends LockerTestBase {
    private MngSettingActivity open() throws Exception {
        MngSettingActivity a = Robolectric.buildActivity(MngSettingActivity.class).setup().get();
        settle();
        return a;
    }

    /** The phones of the manager list's rows as the adapter draws them. */
    private static List<String> rows(MngSettingActivity a) {
        ListView lv = a.findViewById(R.id.lv_mng);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            // Passing a null convertView makes getView build a new row each time, so the text
            // comes from the adapter's data rather than from what the ListView has laid out.
            View r = lv.getAdapter().getView(i, null, lv);
            l.add(((TextView) r.findViewById(R.id.btn_phonenum)).getText().toString());
        }
        return l;
    }

    private static void tapRow(MngSettingActivity a, int pos, int button) {
        ListView lv = a.findViewById(R.id.lv_mng);
        // The click lands on a row view built only for this call, so it works only because the
        // adapter attaches the listeners inside getView.
        lv.getAdapter().getView(pos, null, lv).findViewById(button).performClick();
    }

    /** Types the phone into the add/modify popup and confirms it. */
    private void popup(String phone) throws Exception {
        // Takes the newest dialog, so the popup must have been opened just before the call, or an
        // older dialog would be edited.
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.et_phonenum)).setText(phone);
        d.findViewById(R.id.btn_confirm).performClick();
        settle();
    }

    private String confirmResult() throws Exception {
        // The message is read before OK is pressed, because the dismissal settles and may reload
        // the list or raise another dialog.
        String msg = lastDialogMessage();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        return msg;
    }

    @Test
    public void ownerAddsModifiesAndDeletesManagers() throws Exception {
        MngSettingActivity a = open();
        assertEquals(List.of(OWNER, MANAGER, "01011112222"), rows(a));
        a.findViewById(R.id.btn_confirm).performClick();
        popup("01055550000");
        assertEquals("추가되었습니다", confirmResult());
        assertEquals(List.of(OWNER, MANAGER, "01011112222", "01055550000"), rows(a));
        // Row 3 is the phone just added, and tapping its phone button opens the modify popup for
        // that row.
        tapRow(a, 3, R.id.btn_phonenum);
        popup("01055551111");
        assertEquals("변경되었습니다", confirmResult());
        assertEquals(List.of(OWNER, MANAGER, "01011112222", "01055551111"), rows(a));
        // Delete opens no popup but talks to the server, so settle() must run before the result
        // alert is read.
        tapRow(a, 1, R.id.btn_delete);
        settle();
        assertEquals("삭제되었습니다", confirmResult());
        assertEquals(List.of(OWNER, "01011112222", "01055551111"), rows(a));
    }

    @Test
    public void addPopupChecksThePhoneAndOwnerRight() throws Exception {
        MngSettingActivity a = open();
        // Each pair is an input and the alert it must raise: empty, only 7 digits, and a phone
        // already in the list.
        String[][] cases = {{"", "휴대폰 번호를 입력하세요."}, {"0105555", "휴대폰 번호를 확인하세요."}, {MANAGER, "이미 등록된 휴대폰 번호입니다."}};
        for (String[] c : cases) {
            a.findViewById(R.id.btn_confirm).performClick();
            popup(c[0]);
            assertEquals(c[1], lastDialogMessage());
        }
        a.findViewById(R.id.btn_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_owner).performClick();
        assertEquals("점주 관리는 통합관리자만 가능합니다.", lastDialogMessage());
        // A freshly opened screen still shows the three original rows, so none of the refused
        // inputs reached the server.
        assertEquals(3, rows(open()).size());
    }

    @Test
    public void plainManagerIsRefused() throws Exception {
        Globals.mUserPhone = MANAGER;
        // The device line number is set too, in +82 form, so both Globals.mUserPhone and the
        // number read from the telephony service lead to MANAGER.
        setPhone("+82" + MANAGER.substring(1));
        MngSettingActivity a = open();
        String owners = "점주이상 사용 가능한 기능입니다.";
        a.findViewById(R.id.btn_confirm).performClick();
        assertEquals(owners, lastDialogMessage());
        tapRow(a, 0, R.id.btn_phonenum);
        assertEquals(owners, lastDialogMessage());
        tapRow(a, 0, R.id.btn_delete);
        settle();
        assertEquals(owners, lastDialogMessage());
        assertEquals(3, rows(open()).size());
    }

    @Test
    public void managerListOfOver1000BytesLoadsWhole() throws Exception {
        // The body is the count "120" followed by 120 records of an 11-digit phone, a space and
        // "MY", 14 bytes each, so 3 + 1680 = 1683 bytes. The last phone is "010" + "00000119".
        StringBuilder d = new StringBuilder("120");
        for (int i = 0; i < 120; i++)
            d.append(String.format("010%08d MY", i));
        // Replaces the server's reply to command 0x77, the command PacketRulesTest builds with
        // create_GET_AREA_MGR_LIST.
        server.replies.put(0x77, d.toString().getBytes());
        List<String> rows = rows(open());
        assertEquals(120, rows.size());
        assertEquals("01000000119", rows.get(119));
    }
}
