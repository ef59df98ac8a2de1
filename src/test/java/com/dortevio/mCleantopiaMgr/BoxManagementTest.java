/*
 * Drives BoxManagementActivity under Robolectric against the LockerServerStub that LockerTestBase
 * starts. The helpers click views and call settle(), so request threads finish and their replies
 * reach the UI before any checks on text views, dialogs or server state. ask() sends a packet
 * built by SMTLockerPacket over its own socket to Globals.add/port, so tests can read the server's
 * message and usage logs apart from the screen. Tests that need unusual replies put raw bytes into
 * server.replies, keyed by command code, before the screen asks.
 */
package com.dortevio.mCleantopiaMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class BoxManagementTest extends LockerTestBase {
    /** The stand-in's answer to a request built by the app's own packet code. */
    static String ask(SMTLockerPacket p) throws Exception {
        // Each call opens a new socket, writes the whole framed message, and parses one packet
        // back with the app's own reader. try-with-resources closes the socket even when parsing
        // throws.
        try (Socket s = new Socket(Globals.add, Globals.port)) {
            s.getOutputStream().write(p.getFullMessage());
            return SMTLockerPacket.readPacketStream(s.getInputStream()).getDataString();
        }
    }

    /** A box layout (0x12) of six boxes five to a column, so the last one begins a second column. */
    static byte[] sixBoxes() {
        return ("006020300" + "00 00 " + "000024N00" + "000001" + "000000" + "020".repeat(6)
                + "006001000001000000" + "00" + "000000" + "001002003004005006").getBytes();
    }

    /** A box detail (0x45) of a box holding a wash request, whose receive type is blank. */
    static byte[] detailWithoutReceiveType() {
        return "101044445555 01012345678 0000002025-03-11 18:40:00 000022000000002".getBytes();
    }

    private BoxManagementActivity open() throws Exception {
        // setup() runs create, start and resume. settle() then lets the box-list request finish so
        // the grid exists before any box view is looked up.
        BoxManagementActivity a = Robolectric.buildActivity(BoxManagementActivity.class).setup().get();
        settle();
        return a;
    }

    private void click(BoxManagementActivity a, int id) throws Exception {
        // The grid's box views carry their box number as view id, which is why tests pass 1, 2 or
        // 3 here.
        a.findViewById(id).performClick();
        settle();
    }

    private void confirm() throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private String digits(BoxManagementActivity a, int id) {
        // Keeps only digits, so a number shown with separators, such as "010-3333-4444", compares
        // as "01033334444".
        return text(a, id).replaceAll("[^0-9]", "");
    }

    private EditText phoneDialog(BoxManagementActivity a) throws Exception {
        // Box 1 is selected first so the modify-number button acts on that box.
        click(a, 1);
        click(a, R.id.btn_modify_number);
        return (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_phone);
    }

    private void type(EditText e, String keys) {
        // Appends one key at a time so any per-keystroke filter or watcher sees each key as if
        // typed. setText would insert the whole string at once.
        for (char c : keys.toCharArray()) e.append("" + c);
    }

    @Test
    public void showsBoxInfoAndChangesPhone() throws Exception {
        BoxManagementActivity a = open();
        EditText e = phoneDialog(a);
        assertEquals("세탁의뢰", text(a, R.id.tv_box_condition));
        assertEquals("01033334444", digits(a, R.id.tv_phonenum));
        assertEquals("2025-03-10 09:15", text(a, R.id.tv_date));
        type(e, "01098765432");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        settle();
        assertEquals("01098765432", digits(a, R.id.tv_phonenum));
    }

    @Test
    public void phoneDialogChecksInput() throws Exception {
        BoxManagementActivity a = open();
        EditText e = phoneDialog(a);
        // Each pair is {keys typed, text left}. A refused key is dropped as it is typed: "1"
        // leaves nothing, "02" keeps "0", and "015" keeps "01". "010" and "016" to "019" are kept
        // whole.
        for (String[] k : new String[][] {{"1", ""}, {"02", "0"}, {"011", "01"}, {"015", "01"}, {"010", "010"},
                {"016", "016"}, {"017", "017"}, {"018", "018"}, {"019", "019"}}) {
            e.setText("");
            type(e, k[0]);
            // The typed keys serve as the failure message, so a failing case names its prefix.
            assertEquals(k[0], k[1], e.getText().toString());
        }
        e.setText("");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals("휴대폰 번호를 입력하세요.", lastDialogMessage());
        // The dialog is reopened for a ten-digit number, which passes the key filter but is
        // refused on confirm.
        e = phoneDialog(a);
        type(e, "0101234567");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals("휴대폰 번호를 확인하세요.", lastDialogMessage());
        settle();
        // After both refusals, box 1 still shows its original number.
        assertEquals("01033334444", digits(a, R.id.tv_phonenum));
    }

    @Test
    public void reportsABoxDetailThatDoesNotParse() throws Exception {
        BoxManagementActivity a = open();
        // Box 2 is selected first so the panel holds data when box 3's unreadable reply arrives.
        // The checks below then show the panel emptied rather than still showing box 2.
        click(a, 2);
        // The override is put in after box 2's click, so only box 3's detail request gets the
        // reply that fails to parse.
        server.replies.put(0x45, detailWithoutReceiveType());
        click(a, 3);
        assertEquals(BROKEN, lastDialogMessage());
        assertEquals("", text(a, R.id.tv_phonenum));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_modify_number).getVisibility());
    }

    @Test
    public void changesDateAndTime() throws Exception {
        BoxManagementActivity a = open();
        click(a, 1);
        click(a, R.id.btn_modify_date);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btn_date_modify).performClick();
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 3 here is April, which matches "2025-04-02"
        // below.
        dp.updateDate(2025, 3, 2);
        dp.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        settle();
        d.findViewById(R.id.btn_time_modify).performClick();
        TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
        tp.updateTime(14, 5);
        tp.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        // Confirm on the outer dialog applies both picks, and the view shows the date and time
        // together.
        d.findViewById(R.id.btn_confirm).performClick();
        settle();
        assertEquals("2025-04-02 14:05", text(a, R.id.tv_date));
    }

    @Test
    public void sendsWashMessageByBoxStatus() throws Exception {
        BoxManagementActivity a = open();
        SMTLockerPacket list = new SMTLockerPacket();
        // The message-list query is built once and sent again after each send. Each answer is
        // expected to begin with the message just sent.
        list.create_get_msg_list(STORE, OWNER, "", "", 'A');
        // The same button sends a message chosen by the selected box's status: box 1 holds a wash
        // request and box 2 a finished wash.
        click(a, 1);
        click(a, R.id.btn_send_authcode);
        assertEquals("세탁의뢰 메시지를 발송했습니다.", lastDialogMessage());
        assertTrue(ask(list).startsWith("0041  01033334444 08세탁의뢰"));
        click(a, 2);
        click(a, R.id.btn_send_authcode);
        assertEquals("세탁완료 메시지를 발송했습니다.", lastDialogMessage());
        assertTrue(ask(list).startsWith("0052  01022223333 08세탁완료"));
    }

    private List<String> openedBoxes() throws Exception {
        SMTLockerPacket p = new SMTLockerPacket();
        p.create_get_usage_list(STORE, OWNER, 'A', "", "", "", "", 'N');
        List<String> l = new ArrayList<>();
        // Each box-open log row has its box number three characters after a 19-character gap. Rows
        // are inserted at the front, so the list comes out in reverse of the reply's row order.
        Matcher m = Pattern.compile("보관함 열기.{19}(.{3})").matcher(ask(p));
        while (m.find()) l.add(0, m.group(1).trim());
        return l;
    }

    @Test
    public void opensOneBoxThenAll() throws Exception {
        BoxManagementActivity a = open();
        click(a, 2);
        click(a, R.id.btn_open);
        assertEquals("2번 보관함을 열겠습니까?", lastDialogMessage());
        confirm();
        assertEquals("보관함이 열렸습니다.", lastDialogMessage());
        assertEquals("[2]", openedBoxes().toString());
        assertEquals(2, server.boxStatus(STORE, 2));

        // Each all-open run adds boxes 1 to 10 after the earlier entries, so the log grows: first
        // the single open, then one full run, then two.
        String all = ", 1, 2, 3, 4, 5, 6, 7, 8, 9, 10";
        click(a, R.id.btn_all_open);
        confirm();
        assertEquals("[2" + all + "]", openedBoxes().toString());
        click(a, R.id.btn_all_open);
        confirm();
        assertEquals("[2" + all + all + "]", openedBoxes().toString());
    }

    @Test
    public void showsALastBoxThatBeginsAColumnAndPagesOnlyBuiltBoxes() throws Exception {
        server.replies.put(0x12, sixBoxes());
        // Box 6 must exist even though it is the only box in its column.
        assertNotNull(open().findViewById(6));
        // The 0x75 reply is replaced before paging right. With no assertion after it, the test
        // passes if paging completes without throwing.
        server.replies.put(0x75, "000".getBytes());
        click(open(), R.id.btn_right);
    }

    @Test
    public void emptiesBoxAndReloadsGrid() throws Exception {
        BoxManagementActivity a = open();
        click(a, 2);
        // Box 2's view is kept to show that emptying rebuilds the grid with new views.
        View before = a.findViewById(2);
        click(a, R.id.btn_return);
        assertEquals("2번 보관함을 비우시겠습니까?", lastDialogMessage());
        confirm();
        assertEquals(0, server.boxStatus(STORE, 2));
        assertNotSame(before, a.findViewById(2));
        click(a, 2);
        assertEquals("빈보관함", text(a, R.id.tv_box_condition));
    }

    @Test
    public void choosesStoreByBeaconOrOffersRetry() throws Exception {
        open();
        // find_beacon is false from setup, so opening offers a rescan.
        assertEquals("검색되는 비콘이 없습니다. \n다시 검색하시겠습니까?", lastDialogMessage());
        // Mimics a ranged beacon. The screen maps its major/minor to a store and sets
        // Globals.mAreaCode.
        Globals.find_beacon = true;
        Globals.beacon_Major = "100";
        Globals.beacon_Minor = "2";
        BoxManagementActivity a = open();
        assertEquals("클린토피아 역삼점", ((Spinner) a.findViewById(R.id.sp_store_choice)).getSelectedItem());
        assertEquals("10000000002", Globals.mAreaCode);
        click(a, 1);
        // Box 1 of the beacon's store holds a different phone number from the default store's box
        // 1.
        assertEquals("01077778888", digits(a, R.id.tv_phonenum));
    }
}
