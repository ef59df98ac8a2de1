/*
 * Checks the framing rules of SMTLockerPacket and the Globals helpers without going through a
 * screen. Every create_ method is run three times, once plain and twice with alternate fixed
 * fields made over-long through t(). Each frame is checked for header, length, XOR checksum and
 * trailer, and for no leftover over-long text. reply() builds server frames that feed
 * create_result, readPacketStream (through a stream giving 3 bytes per read) and the field
 * readers. The remaining tests pin formatting of dates, versions, money and phone numbers.
 */
package com.dortevio.mCleantopiaMgr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PacketRulesTest {
    /**
     * KSC5601 encodes each Hangul syllable as two bytes, and the byte counts in the tests below
     * depend on it.
     */
    static final Charset KS = Charset.forName("KSC5601");
    /**
     * OVER is 46 syllables, 92 bytes in KSC5601, so appending it makes any fixed field used here
     * too long.
     */
    static final String S = "10000000001", P = "01012345678", D = "2024-01-02 03:04:05", OVER = "가".repeat(46);

    /**
     * Lets a lambda call one create_ method on the given packet and hand back its boolean result.
     */
    interface Builder { boolean build(SMTLockerPacket p); }

    /**
     * pass chooses which fields t() lengthens. field counts the t() calls within one frame and is
     * reset by check().
     */
    private int pass, field;

    /** Pass 0 sends v as is; pass 1 makes a frame's 2nd, 4th, ... fixed field over-long, pass 2 its 1st, 3rd, ... */
    private String t(String v) {
        // In pass 1 the first call makes field 1 and 1 % 2 == 0 is false, so the value stays
        // plain. The second call makes field 2, which gets OVER. Pass 2 lengthens fields 1, 3, and
        // so on. Arguments passed without t() are never lengthened.
        return pass > 0 && ++field % 2 == pass - 1 ? v + OVER : v;
    }

    private void check(int cmd, Builder b) {
        // at labels every assertion with the command and pass, so a failure names the frame.
        String at = String.format("cmd 0x%02X pass %d", cmd, pass);
        field = 0;
        SMTLockerPacket p = new SMTLockerPacket();
        assertTrue(at, b.build(p));
        byte[] f = p.getFullMessage();
        int n = f.length;
        // Outgoing layout: 0xFF, type 0x05, command, two-byte big-endian data length, data, an XOR
        // of bytes 1 to n-3, then 0xFF. The data length is therefore n - 7.
        assertEquals(at, (byte) 0xFF, f[0]);
        assertEquals(at, 0x05, f[1]);
        assertEquals(at, (byte) cmd, f[2]);
        assertEquals(at, n - 7, (f[3] & 0xFF) << 8 | f[4] & 0xFF);
        byte x = 0;
        for (int i = 1; i < n - 2; i++) x ^= f[i];
        assertEquals(at, x, f[n - 2]);
        assertEquals(at, (byte) 0xFF, f[n - 1]);
        // Every data byte must be non-negative as a Java byte, that is below 0x80. KSC5601 Hangul
        // bytes are 0x80 or above, so any byte of OVER left in the frame fails here.
        for (int i = 5; i < n - 2; i++) assertTrue(at + " refuses over-long text", f[i] >= 0);
    }

    @Test
    public void everyBuilderFramesItsData() {
        // pass is a field rather than a local so that t(), called inside the lambdas, sees the
        // current pass.
        for (pass = 0; pass < 3; pass++) {
            check(0x12, p -> p.create_box_set_info(t("123456"), t(S), t(P), 'L'));
            check(0x13, p -> p.create_open_phone(t("123456"), 'Y', t(S), t("7"), 'M', t(P), 'Q', t("654321"), true, t("W000000001")));
            check(0x32, p -> p.create_box_in_use('W', t(S), t(P), t("123456")));
            check(0x35, p -> p.create_modify_box(t("123456"), t(S), t("7"), t(P), t(P), '1', 'P', t(D)));
            check(0x36, p -> p.create_check_version('M', t("1"), 'A', t("010")));
            check(0x38, p -> p.create_get_pay_result(t("1001"), t(P), t(S)));
            check(0x37, p -> p.create_req_payment(t(S), t("7"), 3000, t(P), true, 'S'));
            check(0x39, p -> p.create_get_beacon_area(t(Globals.beacon_uuid), t("1"), t("2")));
            check(0x42, p -> p.create_GET_BEACON_AREA_LIST(t(Globals.beacon_uuid), t("1"), t("2")));
            check(0x43, p -> p.create_GET_SITE_LIST('1'));
            check(0x44, p -> p.create_GET_GROUP_LIST(t("0001")));
            check(0x45, p -> p.create_GET_LOCKER_INFO(t(S), t("7")));
            check(0x4A, p -> p.create_GET_FEE_INFO(t(S), t("7"), t(P), 'W'));
            check(0x48, p -> p.create_RETURN_LOCKER(t(S), t("7"), 'N', '0'));
            check(0x4C, p -> p.create_GET_AREA_LIST_GROUP(t("0001"), t("C001")));
            check(0x57, p -> p.create_REQ_KIOSK_PAY_AUTHCODE(t(S), t("7"), t("3000"), t(P), 'Y', 'S', 'Y', t("01"), t(P), 'M', t("1"), t("1234"), 'P'));
            check(0x60, p -> p.create_REQ_PUSH_SET(t(P), true, "com.dortevio.mCleantopiaMgr", "token-abc"));
            check(0x66, p -> p.create_REQ_NEW_WASH(t(S), t("7"), t(P), 'S', "memo"));
            check(0x67, p -> p.create_REQ_END_WASH(t(S), new java.util.ArrayList<>(Arrays.asList(3, 12)), t(P), t(P), t("W000000001"), t("3000"), "memo", "http://x/p.jpg"));
            check(0x72, p -> p.create_GET_WASH_REQ_LIST(t(S), t(P), 'R', t("")));
            check(0x68, p -> p.create_CHECK_AREA_MANAGER(t(P)));
            check(0x75, p -> p.create_GET_MGR_AREALIST(t(P)));
            check(0x76, p -> p.create_UPDATE_MANAGER(t(S), 'M', t(P), 'M', 'Y', t(P)));
            check(0x77, p -> p.create_GET_AREA_MGR_LIST(t(S), t(P)));
            check(0x69, p -> p.create_SEND_MSG_NEW_WASH(t(P), t(P), t(S), t("7"), t("hello")));
            check(0x73, p -> p.create_REQ_START_WASH(t(S), t(P), t("W000000001")));
            check(0x70, p -> p.create_SEND_MSG_END_WASH(t(P), t(P), t(S), t("7"), t("bye")));
            check(0x78, p -> p.create_find_near_shop(t(P), t("37.5"), t("127.0")));
            check(0x79, p -> p.create_search_shop(t(P), "laundry"));
            check(0x80, p -> p.create_get_shop_info(t(S), t(P)));
            check(0x81, p -> p.create_get_notice_list(t(S), t(P), 'M'));
            check(0x82, p -> p.create_get_notice_detail(t(S), t(P), t("N1")));
            check(0x83, p -> p.create_get_usage_list(t(S), t(P), 'A', t(P), t("7"), t(D), t(D), 'Y'));
            check(0x84, p -> p.create_get_payment_list(t(S), t(P), t(D), t(D)));
            check(0x85, p -> p.create_get_msg_list(t(S), t(P), t(D), t(D), 'A'));
            check(0x86, p -> p.create_get_shop_curr_charge(t(S), t(P)));
            check(0x87, p -> p.create_get_shop_old_charge_list(t(S), t(P), t("2024-01-01"), t("2024-02-01")));
            check(0x88, p -> p.create_req_shop_payment(t(S), t(P), t("C1"), t("3000")));
            check(0x89, p -> p.create_get_pre_memo_list(t(S), t(P), 'S'));
            check(0x92, p -> p.create_get_pic_upload_url(t(S), t(P)));
            check(0x95, p -> p.create_get_req_memo(t(S), t(P), t("W1")));
        }
    }

    /**
     * Decodes bytes [from, to) of the whole frame, so offsets include the 5-byte header.
     */
    private static String data(SMTLockerPacket p, int from, int to) {
        return new String(Arrays.copyOfRange(p.getFullMessage(), from, to), KS);
    }

    @Test
    public void fixedFieldsPadRefuseOverlongAndCountKsc5601Bytes() {
        byte[] out = new byte[6];
        // "AB" goes into a 4-byte field at offset 1, padded with spaces. The return is the seed
        // XORed with all four written bytes, and the two spaces cancel, which leaves 0x11 ^ 'A' ^
        // 'B'.
        assertEquals(0x11 ^ 'A' ^ 'B', Globals.makeStringToPacket("AB", 4, out, 1, (byte) 0x11));
        assertArrayEquals(new byte[] {0, 'A', 'B', ' ', ' ', 0}, out);
        // Five characters do not fit in four bytes, so the whole field becomes spaces and the
        // return is 0x11, because four spaces XOR to zero.
        assertEquals(0x11, Globals.makeStringToPacket("ABCDE", 4, out, 1, (byte) 0x11));
        assertArrayEquals(new byte[] {0, ' ', ' ', ' ', ' ', 0}, out);

        SMTLockerPacket p = new SMTLockerPacket();
        p.create_GET_LOCKER_INFO("세탁소가", "7");
        // "세탁소가" is 8 bytes and is padded to an 11-byte store field, followed by the 3-byte box
        // field "7  ". The 12-byte name on the next call is blanked instead of cut.
        assertEquals("세탁소가   7  ", data(p, 5, 19));
        p.create_GET_LOCKER_INFO("세탁소가나다", "7");
        assertEquals("           7  ", data(p, 5, 19));

        p.create_REQ_NEW_WASH(S, "7", P, 'x', "안녕하세요");
        // 46 bytes means 39 data bytes. The last 13 are " 10" and the memo, and 10 is the memo's
        // KSC5601 byte count, not its 5 characters.
        assertEquals(46, p.getFullMessage().length);
        assertEquals(" 10안녕하세요", data(p, 31, 44));

        p.create_REQ_PUSH_SET(P, false, "p".repeat(60), "tok");
        // The 60-character value is cut to its first 50 bytes rather than blanked, and the token
        // follows it directly. Data bytes 5 to 72 are 11 + 3 + 50 + 3 = 67.
        assertEquals(P + " NA" + "p".repeat(50) + "tok", data(p, 5, 72));
    }

    /**
     * Builds a reply frame with the same layout as an outgoing frame but type 0x06, with code as
     * the result code in byte 2. The loop XORs bytes 1 to length + 4 into the checksum slot.
     */
    private static byte[] reply(int code, String text) {
        byte[] d = text.getBytes(KS), f = new byte[d.length + 7];
        f[0] = (byte) 0xFF; f[1] = 0x06; f[2] = (byte) code; f[3] = (byte) (d.length >> 8); f[4] = (byte) d.length;
        System.arraycopy(d, 0, f, 5, d.length);
        for (int i = 1; i < d.length + 5; i++) f[d.length + 5] ^= f[i];
        f[d.length + 6] = (byte) 0xFF;
        return f;
    }

    @Test
    public void createResultFindsTheFrameAndKeepsTheLastOnBadInput() {
        // The good frame is preceded by three junk bytes, including a stray 0xFF, so the parser
        // must skip a false start.
        byte[] good = reply(0, "OK"), junk = new byte[good.length + 3];
        junk[0] = 0x31; junk[1] = (byte) 0xFF; junk[2] = 0x07;
        System.arraycopy(good, 0, junk, 3, good.length);
        SMTLockerPacket p = new SMTLockerPacket();
        // A length one byte short drops the end marker, so no frame is found and the call returns
        // false.
        assertFalse(p.create_result(junk, junk.length - 1));
        assertTrue(p.create_result(junk, junk.length));
        // The found frame is copied out exactly, without the leading junk.
        assertArrayEquals(good, p.getFullMessage());
        assertTrue(p.isACK());

        byte[] nak = reply(2, "데이터 오류"), noEnd = nak.clone();
        noEnd[noEnd.length - 1] = 0x00;
        // A frame without its 0xFF end still returns true, but the previously parsed frame stays
        // in place.
        assertTrue(p.create_result(noEnd, noEnd.length));
        assertArrayEquals(good, p.getFullMessage());
        // Setting the type to 0x15 and patching the checksum (XOR out 0x06, XOR in 0x15) keeps the
        // frame valid, now a NAK carrying result code 2.
        nak[1] = 0x15;
        nak[nak.length - 2] ^= 0x06 ^ 0x15;
        assertTrue(p.create_result(nak, nak.length));
        assertTrue(p.isNAK());
        assertEquals(2, p.getResultCode());
        assertEquals("데이터 오류", p.getDataString());
    }

    /** Hands out at most 3 bytes per read; like a socket, a read of 0 bytes returns 0 even at the end. */
    private static InputStream trickle(byte[] b) {
        return new InputStream() {
            int at, idle;
            @Override public int read() { return at < b.length ? b[at++] & 0xFF : -1; }
            @Override public int read(byte[] o, int off, int n) {
                if (n == 0 && ++idle > 50) throw new IllegalStateException("reader keeps asking for 0 bytes");
                if (n == 0) return 0;
                if (at >= b.length) return -1;
                n = Math.min(Math.min(n, 3), b.length - at);
                System.arraycopy(b, at, o, off, n);
                at += n;
                return n;
            }
        };
    }

    @Test
    public void readPacketStreamJoinsSplitReadsAndRefusesBadOrCutReplies() throws Exception {
        byte[] f = reply(0, "10000000001 06세탁소");
        // At 3 bytes per read, readPacketStream has to keep reading until the length from the
        // header is satisfied.
        SMTLockerPacket p = SMTLockerPacket.readPacketStream(trickle(f));
        assertArrayEquals(f, p.getFullMessage());

        // A flipped checksum bit, a cut inside the header (4 bytes) and a cut inside the data (12
        // bytes) each give a packet whose isPacket() is false rather than an exception.
        f[f.length - 2] ^= 1;
        assertFalse(SMTLockerPacket.readPacketStream(trickle(f)).isPacket());
        assertFalse(SMTLockerPacket.readPacketStream(trickle(Arrays.copyOf(f, 4))).isPacket());
        assertFalse(SMTLockerPacket.readPacketStream(trickle(Arrays.copyOf(f, 12))).isPacket());
    }

    private static SMTLockerPacket parsed(String text) {
        byte[] f = reply(0, text);
        SMTLockerPacket p = new SMTLockerPacket();
        assertTrue(p.create_result(f, f.length));
        return p;
    }

    @Test
    public void readersTakeFieldsAtFrameByteOffsets() {
        // The no-argument reader drops the trailing spaces. The offset readers use frame offsets:
        // data starts at 5, "세탁소" sits at 19 to 24 as 6 bytes, and "Q" at 25.
        SMTLockerPacket p = parsed("10000000001 06세탁소Q  ");
        assertEquals("10000000001 06세탁소Q", p.getDataString());
        assertEquals("10000000001", p.getDataString(5, 11));
        assertEquals("세탁소", p.getDataString(19, 6));
        assertEquals("Q", p.getDataString(25, 1));

        String url = "https://pay.example.com/shop/order?oid=1001";
        // The order reply holds a 10-byte id field, then an 80-byte URL field padded with spaces,
        // and both readers trim the padding.
        p = parsed("1001      " + url + " ".repeat(80 - url.length()));
        assertEquals("1001", p.getOrderId((char) SMTLockerPacket.CODE_CMD_REQ_SHOP_PAYMENT));
        assertEquals(url, p.getOrderUrl((char) SMTLockerPacket.CODE_CMD_REQ_SHOP_PAYMENT));

        // "2001" is the 4-character code. The next two digits, 27, equal the message's KSC5601
        // byte count. The last line shows that a count of 99, above the 9-byte message, still
        // yields the whole message.
        p = parsed("200127결제가 완료되지 않았습니다.");
        assertEquals("2001", p.getOrderResultCode((char) SMTLockerPacket.CODE_CMD_GET_PAY_RESULT));
        assertEquals("결제가 완료되지 않았습니다.", p.getOrderResultMsg((char) SMTLockerPacket.CODE_CMD_GET_PAY_RESULT));
        assertEquals("결제 완료", parsed("000099결제 완료").getOrderResultMsg((char) SMTLockerPacket.CODE_CMD_GET_PAY_RESULT));
    }

    @Test
    public void datesAndVersionsAreFormatted() {
        // Zero-pads to two digits.
        assertEquals("05", Globals.make_date_string(5));
        assertEquals("00", Globals.make_date_string(0));
        assertEquals("10", Globals.make_date_string(10));
        // Inserts a dot between digits, so "123" becomes "1.2.3". A single digit and an empty
        // string pass through unchanged.
        assertEquals("1.2.3", Globals.VersionName("123"));
        assertEquals("1", Globals.VersionName("1"));
        assertEquals("", Globals.VersionName(""));
    }

    @Test
    public void moneyGroupsThousands() {
        assertEquals("1,234,567", Globals.toNumFormat(1234567));
        assertEquals("999", Globals.toNumFormat(999));
        assertEquals("0", Globals.toNumFormat(0));
        // The input is parsed as a number, so a non-digit throws NumberFormatException, while an
        // empty string returns "".
        assertEquals("50,000", Globals.setStrDataToComma("50000"));
        assertEquals("", Globals.setStrDataToComma(""));
        try {
            Globals.setStrDataToComma("5만");
            fail();
        } catch (NumberFormatException expected) { }
        assertEquals("123", Globals.MoneyCheck("123"));
        assertEquals("1,234", Globals.MoneyCheck("1234"));
        assertEquals("123,456", Globals.MoneyCheck("123456"));
        assertEquals("1,234,567", Globals.MoneyCheck("1234567"));
    }

    @Test
    public void masterBoxUpNoGivesTheFirstBoxOfTheMasterColumn() {
        int[] half = {50, 50, 50, 50, 50};
        assertEquals(2, Globals.MasterBoxUpNo(5, 2, 0, 50, 0, 1, 0, half));
        assertEquals(1, Globals.MasterBoxUpNo(5, 2, 1, 50, 0, 1, 0, half));
        assertEquals(0, Globals.MasterBoxUpNo(5, 9, 0, 50, 0, 1, 0, half));
    }

    @Test
    public void phoneNumberKeepsTheLastNineDigitsBehind01() {
        Context app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A +82 prefix becomes a leading 0, so "+821012345678" becomes "01012345678". Numbers
        // already starting with 01, and short numbers, come back as they are, and null gives "".
        shadowOf(tm).setLine1Number("+821012345678");
        assertEquals("01012345678", Globals.getMyPhoneNumber(app));
        shadowOf(tm).setLine1Number("01087654321");
        assertEquals("01087654321", Globals.getMyPhoneNumber(app));
        shadowOf(tm).setLine1Number("12345678");
        assertEquals("12345678", Globals.getMyPhoneNumber(app));
        shadowOf(tm).setLine1Number(null);
        assertEquals("", Globals.getMyPhoneNumber(app));
    }
}
