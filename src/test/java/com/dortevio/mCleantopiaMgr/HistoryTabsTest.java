/*
 * Exercises the list tabs of two TabActivity hosts. start() builds the host, taps the tab header,
 * and returns the child activity that the LocalActivityManager is running. Tests then set date and
 * time ranges through the real picker dialogs, search, and read rows back through each ListView
 * adapter. Replies come from the seed loaded by LockerTestBase unless a test first puts raw bytes
 * for a command code into server.replies. settle() waits for the request threads so lists and
 * dialogs reflect the reply. The monthly charge tests also follow payment from the order-page
 * intent to the link that returns to the screen.
 */
package com.dortevio.mCleantopiaMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import lockerserver.LockerServerStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The history tabs of UseCheckActivity and the settlement tabs of CalculateActivity, each started as its TabHost would. */
public class HistoryTabsTest extends LockerTestBase {
    /**
     * start() uses indexOf on this list as the tab index, so the order must follow
     * UseCheckActivity's tabs.
     */
    private static final List<Class<?>> USE_TABS = List.of(UseCheckTabActivity.class, PaymentCheckTabActivity.class, MessageCheckTabActivity.class);

    /** Opens the tab's host screen and taps the tab, as a manager does. */
    private <T extends Activity> T start(Class<T> c) throws Exception {
        // Any class not in USE_TABS belongs to CalculateActivity. MonthCalculateTabActivity taps
        // tab 0 and any other class taps tab 1; for example, CalculateCheckTabActivity gives index
        // 1.
        boolean use = USE_TABS.contains(c);
        Class<? extends TabActivity> hostClass = use ? UseCheckActivity.class : CalculateActivity.class;
        TabActivity host = Robolectric.buildActivity(hostClass).setup().get();
        host.getTabWidget().getChildAt(use ? USE_TABS.indexOf(c) : c == MonthCalculateTabActivity.class ? 0 : 1).performClick();
        settle();
        // After the click the host is showing the tapped tab, so its current activity is the one
        // asked for.
        return c.cast(host.getLocalActivityManager().getCurrentActivity());
    }

    /** Opens the picker behind a date/time button, sets it when values are given, presses OK. */
    private static void pick(Activity a, int id, int... v) {
        a.findViewById(id).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Callers pass calendar months and the picker is zero-based, so (2025, 3, 5) sets March 5.
        // When the number of values doesn't match the picker, it keeps its current value and OK
        // accepts that.
        if (d instanceof DatePickerDialog && v.length == 3) ((DatePickerDialog) d).updateDate(v[0], v[1] - 1, v[2]);
        if (d instanceof TimePickerDialog && v.length == 2) ((TimePickerDialog) d).updateTime(v[0], v[1]);
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the OK click's posted main-thread work so the button text is updated before the
        // next pick.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the screen's range to the seed's days (2025-03-05 00:00 .. 2025-03-12 23:59) and searches. */
    private void searchSeedRange(Activity a) throws Exception {
        pick(a, R.id.btn_date_start, 2025, 3, 5);
        pick(a, R.id.btn_time_start, 0, 0);
        pick(a, R.id.btn_date_end, 2025, 3, 12);
        pick(a, R.id.btn_time_end, 23, 59);
        // The search runs only after all four picks, so the request carries the full range.
        a.findViewById(R.id.btn_search).performClick();
        settle();
    }

    private static String cell(ListView lv, int pos, int id) {
        // A new row view is built with no recycled view, so it shows the adapter's data at pos
        // whether or not the ListView has laid that row out.
        return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(id)).getText().toString();
    }

    private void select(Activity a, int spinner, int pos) throws Exception {
        ((Spinner) a.findViewById(spinner)).setSelection(pos);
        // settle() lets any request started by the selection listener finish before the test goes
        // on.
        settle();
    }

    @Test
    public void usageSearchListsRowsAndTapShowsMemo() throws Exception {
        UseCheckTabActivity a = start(UseCheckTabActivity.class);
        searchSeedRange(a);
        ListView lv = a.findViewById(R.id.lv_use_list);
        // Row 0 is the wash request from 18:40 on March 11 in box 3.
        assertEquals(7, lv.getAdapter().getCount());
        assertEquals("세탁의뢰 2025-03-11 18:40 3 01044445555", cell(lv, 0, R.id.tv_eventname) + " "
                + cell(lv, 0, R.id.tv_createdate) + " " + cell(lv, 0, R.id.tv_boxno) + " " + cell(lv, 0, R.id.tv_userphone));
        // The memo dialog is opened by tapping the row's inner layout, not the ListView item.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.ll_usecheck).performClick();
        settle();
        assertEquals("정장 1벌 드라이클리닝", lastDialogMessage());
    }

    @Test
    public void usageFiltersByStoreAndPhoneAndRowWithoutRequestHasNoMemo() throws Exception {
        UseCheckTabActivity a = start(UseCheckTabActivity.class);
        // Spinner position 1 selects the second store, which has two rows in the range.
        select(a, R.id.sp_store_choice, 1);
        searchSeedRange(a);
        ListView lv = a.findViewById(R.id.lv_use_list);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("세탁완료", cell(lv, 1, R.id.tv_eventname));
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.ll_usecheck).performClick();
        settle();
        // A row that isn't a wash request shows a notice instead of a memo.
        assertEquals("세탁 요청 내역이 아닙니다.", lastDialogMessage());

        select(a, R.id.sp_store_choice, 0);
        // Back on all stores, search type 1 searches by phone. The number is typed with hyphens,
        // and each of the five rows shows it without them.
        select(a, R.id.sp_search_type, 1);
        ((TextView) a.findViewById(R.id.et_userphone)).setText("010-2222-3333");
        // No new picks are made, so the range set above still applies.
        a.findViewById(R.id.btn_search).performClick();
        settle();
        assertEquals(5, lv.getAdapter().getCount());
        for (int i = 0; i < 5; i++) assertEquals("01022223333", cell(lv, i, R.id.tv_userphone));
    }

    @Test
    public void paymentSearchListsRowsWithTotal() throws Exception {
        PaymentCheckTabActivity a = start(PaymentCheckTabActivity.class);
        searchSeedRange(a);
        ListView lv = a.findViewById(R.id.lv_payment_list);
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("1 01033334444 6,000원 2025-03-10 09:16", cell(lv, 0, R.id.tv_boxno) + " " + cell(lv, 0, R.id.tv_userphone)
                + " " + cell(lv, 0, R.id.tv_amount) + " " + cell(lv, 0, R.id.tv_paymentdate));
        // The total of 26,000 sums all three rows, not only row 0's 6,000.
        assertEquals("26,000", text(a, R.id.tv_total_amount));
    }

    @Test
    public void paymentRowWithBlankAmountIsListed() throws Exception {
        PaymentCheckTabActivity a = start(PaymentCheckTabActivity.class);
        // A row whose amount field is blank is still listed, shows only the unit, and adds nothing
        // to the total.
        server.replies.put(0x84, "001  101033334444       2025-03-10 09:16:00".getBytes());
        a.findViewById(R.id.btn_search).performClick();
        settle();
        ListView lv = a.findViewById(R.id.lv_payment_list);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("01033334444 원", cell(lv, 0, R.id.tv_userphone) + " " + cell(lv, 0, R.id.tv_amount));
        assertEquals("0", text(a, R.id.tv_total_amount));
    }

    @Test
    public void emptyRangeAnswerEmptiesTheList() throws Exception {
        PaymentCheckTabActivity a = start(PaymentCheckTabActivity.class);
        searchSeedRange(a);
        ListView lv = a.findViewById(R.id.lv_payment_list);
        assertEquals(3, lv.getAdapter().getCount());
        // No seed rows fall in February 1 to March 1. The empty answer must clear the three
        // earlier rows and reset the total to "0".
        pick(a, R.id.btn_date_start, 2025, 2, 1);
        pick(a, R.id.btn_date_end, 2025, 3, 1);
        a.findViewById(R.id.btn_search).performClick();
        settle();
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals("0", text(a, R.id.tv_total_amount));
    }

    @Test
    public void messageSearchByTypeListsRowsWithCount() throws Exception {
        MessageCheckTabActivity a = start(MessageCheckTabActivity.class);
        // cur_date is set before any picker opens, so the end-time picker opens at 15:00 and OK
        // keeps that.
        a.cur_date.set(2025, Calendar.MARCH, 10, 15, 0);
        select(a, R.id.sp_search_type, 1);
        pick(a, R.id.btn_time_end); // the picker opens at the screen's current time
        assertEquals("15:00", text(a, R.id.btn_time_end));
        pick(a, R.id.btn_date_start, 2025, 3, 5);
        pick(a, R.id.btn_time_start, 0, 0);
        pick(a, R.id.btn_date_end, 2025, 3, 10);
        a.findViewById(R.id.btn_search).performClick();
        settle();
        ListView lv = a.findViewById(R.id.lv_message_list);
        // The count label must equal the number of rows in the adapter.
        assertEquals("2", text(a, R.id.tv_total_msg));
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("세탁의뢰 2025-03-10 09:17 1 01033334444", cell(lv, 0, R.id.tv_type) + " " + cell(lv, 0, R.id.tv_createdate)
                + " " + cell(lv, 0, R.id.tv_boxno) + " " + cell(lv, 0, R.id.tv_userphone));
        assertEquals("세탁의뢰", cell(lv, 1, R.id.tv_type));
    }

    /** A reply whose second row breaks off: the whole first row is listed and the damage is reported. */
    @Test
    public void listReplyBrokenAfterOneRowListsThatRowAndReportsDamage() throws Exception {
        // Each tab gets a reply whose second row is cut short. Each must list exactly the first
        // row and still report the damage, so rows read before the failure are kept.
        server.replies.put(0x83, "00204wash2025-03-11 18:40:00  301044445555 W1        04wash2025-03-11         ".getBytes());
        UseCheckTabActivity u = start(UseCheckTabActivity.class);
        u.findViewById(R.id.btn_search).performClick();
        settle();
        assertEquals(1, ((ListView) u.findViewById(R.id.lv_use_list)).getAdapter().getCount());
        assertEquals(BROKEN, lastDialogMessage());

        server.replies.put(0x85, "002  101033334444 04wash2025-03-10 09:17:00  101033334444 04wash2025-03-10         ".getBytes());
        MessageCheckTabActivity m = start(MessageCheckTabActivity.class);
        m.findViewById(R.id.btn_search).performClick();
        settle();
        assertEquals(1, ((ListView) m.findViewById(R.id.lv_message_list)).getAdapter().getCount());
        // The count shows the one row listed, not the two the reply claims.
        assertEquals("1", text(m, R.id.tv_total_msg));
        assertEquals(BROKEN, lastDialogMessage());

        server.replies.put(0x87, "00203FebC1        0520002025-03-05 10:20:0000104base055000003Mar".getBytes());
        CalculateCheckTabActivity c = start(CalculateCheckTabActivity.class);
        c.findViewById(R.id.btn_search).performClick();
        settle();
        assertEquals(1, ((ListView) c.findViewById(R.id.lv_calculate_check_list)).getAdapter().getCount());
        assertEquals(BROKEN, lastDialogMessage());
    }

    private static long shown(String message) {
        // Counts every shown AlertDialog with this exact message, because the latest dialog alone
        // cannot show whether a report was made twice.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && message.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString())).count();
    }

    /** A store list that breaks off in its second store fills the spinner with no blank store and is reported. */
    @Test
    public void storeListBrokenPartwayListsNoBlankStoreAndReportsDamage() throws Exception {
        // A store list cut off partway must leave the spinner empty, with neither the first store
        // nor a blank entry.
        server.replies.put(0x75, "0021000000000104ShopO1000000000206Sh".getBytes());
        UseCheckTabActivity u = start(UseCheckTabActivity.class);
        assertEquals(0, ((Spinner) u.findViewById(R.id.sp_store_choice)).getAdapter().getCount());
        assertEquals(1, shown(BROKEN));

        // Clears the recorded dialogs so the next count covers only CalculateActivity's tabs.
        ShadowDialog.reset();
        CalculateCheckTabActivity c = start(CalculateCheckTabActivity.class);
        assertEquals(0, ((Spinner) c.findViewById(R.id.sp_store_choice)).getAdapter().getCount());
        assertEquals(2, shown(BROKEN)); // this tab's and the month charge tab's, which the host opens first
    }

    /**
     * The link the payment page returns to, carrying order id 1001.
     */
    private static final Uri PAY_LINK = Uri.parse("month://cleanmgr_pay?oid=1001");

    @Test
    public void monthChargePaysThroughOrderPageAndReportsUnpaid() throws Exception {
        // Built directly rather than through start(), so the controller is kept for delivering the
        // link later.
        ActivityController<MonthCalculateTabActivity> c = Robolectric.buildActivity(MonthCalculateTabActivity.class).setup();
        settle();
        MonthCalculateTabActivity a = c.get();
        assertEquals("2025년 3월 이용료 55000 2025-03-31",
                text(a, R.id.tv_chargename) + " " + text(a, R.id.tv_payamount) + " " + text(a, R.id.tv_paydate));
        ListView lv = a.findViewById(R.id.lv_shop_pay_detail_list);
        assertEquals(2, lv.getAdapter().getCount());
        // Row 1 of the charge's detail list is the text-message charge.
        assertEquals("문자 발송 5,000원", cell(lv, 1, R.id.tv_detail_title) + " " + cell(lv, 1, R.id.tv_detail_text));

        a.findViewById(R.id.btn_confirm).performClick();
        settle();
        // Confirm opens the order page with ACTION_VIEW. Its query carries the order id, the
        // device, the scheme and host that make up PAY_LINK, and the store's area code.
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://pay.example.com/shop/order?oid=1001&device=android&scheme=month&host=cleanmgr_pay&area=" + STORE,
                page.getDataString());

        // Delivers PAY_LINK to the screen that is already running, as when the browser hands
        // control back.
        c.pause().newIntent(new Intent(Intent.ACTION_VIEW, PAY_LINK)).resume();
        settle();
        assertEquals("결제결과 : 결제가 완료되지 않았습니다.\n확인 버튼을 눌러 이전 화면으로 이동하시기 바랍니다.", lastDialogMessage()); // the server's reason
        // The server hasn't marked order 1001 as paid, so m_bPayOk stays false.
        assertEquals(false, Globals.m_bPayOk);
    }

    @Test
    public void silentServerTimesOutAndTheNextRequestRuns() throws Exception {
        // A null reply for 0x86 leaves the monthly charge request unanswered, so the app's read
        // runs into its timeout.
        server.replies.put(0x86, null);
        MonthCalculateTabActivity a = Robolectric.buildActivity(MonthCalculateTabActivity.class).setup().get();
        settle();
        settle(); // the read gives up after 20 s
        assertEquals("서버와의 연결이 끊겼습니다.\n\n다시 시도해주세요.", lastDialogMessage());
        // Removing the override brings back the seed reply. Changing store sends a new 0x86
        // request, which must succeed after the timeout.
        server.replies.remove(0x86);
        select(a, R.id.sp_store_choice, 1);
        assertEquals("2025년 3월 이용료 48000", text(a, R.id.tv_chargename) + " " + text(a, R.id.tv_payamount));
    }

    @Test
    public void payLinkReportsPaidChargeWhichThenShowsInHistory() throws Exception {
        MonthCalculateTabActivity m = start(MonthCalculateTabActivity.class);
        m.findViewById(R.id.btn_confirm).performClick(); // order 1001
        settle();
        // Sets the stub's private paid flag by reflection, so the next payment check reports order
        // 1001 as paid.
        java.lang.reflect.Field paid = LockerServerStub.class.getDeclaredField("paid");
        paid.setAccessible(true);
        paid.setBoolean(server, true);
        ShadowDialog.reset();
        // A fresh screen is launched by the link itself, as when the app isn't already showing it.
        Robolectric.buildActivity(MonthCalculateTabActivity.class, new Intent(Intent.ACTION_VIEW, PAY_LINK)).setup();
        settle();
        assertTrue(Globals.m_bPayOk);
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // only the dismissed progress dialog, no failure

        // The default range is today only, and the charge just paid must appear in it.
        CalculateCheckTabActivity h = start(CalculateCheckTabActivity.class);
        h.findViewById(R.id.btn_search).performClick(); // today .. today
        settle();
        ListView lv = h.findViewById(R.id.lv_calculate_check_list);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("2025년 3월 이용료", cell(lv, 0, R.id.tv_type));
    }

    @Test
    public void chargeHistoryListsPaidChargesAndOpensDetailPopup() throws Exception {
        CalculateCheckTabActivity a = start(CalculateCheckTabActivity.class);
        // February 1 to March 12 holds two paid charges, with February's charge listed first.
        pick(a, R.id.btn_date_start, 2025, 2, 1);
        pick(a, R.id.btn_date_end, 2025, 3, 12);
        a.findViewById(R.id.btn_search).performClick();
        settle();
        ListView lv = a.findViewById(R.id.lv_calculate_check_list);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("2025년 2월 이용료 52000 2025-03-05 10:20", cell(lv, 0, R.id.tv_type) + " " + cell(lv, 0, R.id.tv_amount)
                + " " + cell(lv, 0, R.id.tv_paytime));
        assertEquals("2025년 1월 이용료", cell(lv, 1, R.id.tv_type));

        // The detail button opens a popup listing the charge's items with their amounts.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_detail).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        ListView items = popup.findViewById(R.id.lv_shop_pay_detail_list);
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("기본 이용료 50,000원", cell(items, 0, R.id.tv_detail_title) + " " + cell(items, 0, R.id.tv_detail_text));
        assertEquals("문자 발송 2,000원", cell(items, 1, R.id.tv_detail_title) + " " + cell(items, 1, R.id.tv_detail_text));
    }
}
