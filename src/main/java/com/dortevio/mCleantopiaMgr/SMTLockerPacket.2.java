package com.dortevio.mCleantopiaMgr;
import java.nio.charset.Charset;

// Packet-building methods of SMTLockerPacket. Each method fills the shared byte buffer with a
// framed request, padding text fields to fixed widths with spaces and closing the frame with a
// running XOR checksum (every byte after the leading 0xFF) and a trailing 0xFF.
public class SMTLockerPacket {
    /**
     * Holds only the most recent frame. Each create_ method allocates a new array sized exactly to
     * its frame, so idx finishes at mMsg.length.
     */
    private byte[] mMsg = null;

    /**
     * Frame is 37 bytes: 5 header bytes, 30 payload bytes (type 1, area 11, phone 12, auth 6),
     * checksum, and the 0xFF terminator. Returning false happens before mMsg is reassigned, so the
     * previous frame is kept.
     */
    public boolean create_box_in_use(char type, String areacode, String phone, String authcode)
    {
        int i, idx = 0;
        byte checksum = 0;
        if (phone == null || areacode == null)
            return false;

        mMsg = new byte[37];

        // The leading 0xFF marker is the one byte left out of the checksum.
        mMsg[idx++] = (byte)(0xFF & 0xFF);
        mMsg[idx++] = (byte)(0x05 & 0xFF);
        checksum ^= (byte)(0x05 & 0xFF);

        mMsg[idx++] = (byte)(0x32 & 0xFF);
        checksum ^= (byte)(0x32 & 0xFF);
        // XOR with zero changes nothing, but it keeps every byte after the marker going through
        // the same checksum step.
        mMsg[idx++] = (byte)(0x00 & 0xFF);
        checksum ^= (byte)(0x00 & 0xFF);

        // Payload length in bytes. It excludes the header, checksum and terminator, so the array
        // is always this value plus 7.
        mMsg[idx++] = (byte)(0x1E & 0xFF);
        checksum ^= (byte)(0x1E & 0xFF);

        // Any type other than 'W' or 'T' is sent as a space.
        if (type == 'W' || type == 'T') {
            mMsg[idx++] = (byte)(type & 0xFF);
            checksum ^= (byte)(type & 0xFF);
        } else {
            mMsg[idx++] = (byte)(0x20 & 0xFF);
            checksum ^= (byte)(0x20 & 0xFF);
        }

        //지역코드
        byte[] areaByte;
        int intersection = 0;
        // Field widths count encoded bytes, not characters. A Hangul syllable takes 2 bytes in
        // KSC5601, so 11 bytes hold at most 5 of them plus one ASCII character.
        areaByte = areacode.getBytes(Charset.forName("KSC5601"));
        // An over-long value is not truncated. intersection stays 0, and the whole field goes out
        // as spaces.
        if (areaByte.length <= 11) {
            for (i = 0; i < areaByte.length; i++){
                mMsg[idx++] = areaByte[i];
                checksum ^= areaByte[i];
            }
            intersection = areaByte.length;
        }
        // Pads to the fixed width. Spaces cancel in pairs, so an even pad count leaves the
        // checksum unchanged and an odd count flips it by 0x20.
        for (i = intersection; i < 11; i++){
            mMsg[idx++] = (byte)(0x20 & 0xFF);
            checksum ^= (byte)(0x20 & 0xFF);
        }

        //전화번호
        byte[] phoneNo;
        phoneNo = phone.getBytes(Charset.forName("KSC5601"));
        intersection = 0;
        if (phoneNo.length <= 12) {
            for (i = 0; i < phoneNo.length; i++){
                mMsg[idx++] = phoneNo[i];
                checksum ^= phoneNo[i];
            }
            intersection = phoneNo.length;
        }

        for (i = intersection; i < 12; i++){
            mMsg[idx++] = (byte)(0x20 & 0xFF);
            checksum ^= (byte)(0x20 & 0xFF);
        }

        //인증코드
        byte[] authByte;
        intersection = 0;
        authByte = authcode.getBytes(Charset.forName("KSC5601"));
        if (authByte.length <= 6) {
            for (i = 0; i < authByte.length; i++){
                mMsg[idx++] = authByte[i];
                checksum ^= authByte[i];
            }
            intersection = authByte.length;
        }
        for (i = intersection; i < 6; i++){
            mMsg[idx++] = (byte)(0x20 & 0xFF);
            checksum ^= (byte)(0x20 & 0xFF);
        }

        // Header alone gives 0x05^0x32^0x00^0x1E = 0x29; field bytes are then folded in.
        mMsg[idx++] = checksum;

        mMsg[idx++] = (byte)(0xFF & 0xFF);

        return true;
    }

//보관함 정보 수정
    public boolean create_modify_box(String authcode, String areacode, String boxno, String transphone,
            String userphone, char status, char type, String startdate)
    {
        int i, idx = 0;
        byte checksum = 0;

        // Returns false without allocating when either phone is null.
        if (transphone == null || userphone == null )
            return false;

        // 72 = 5 header + 65 payload (0x41: auth 6, area 11, box 3, two phones 12 each, status 1,
        // type 1, start date 19) + 2.
        mMsg = new byte[72];

        mMsg[idx++] = (byte)(0xFF & 0xFF);
        mMsg[idx++] = (byte)(0x05 & 0xFF);
        checksum ^= (byte)(0x05 & 0xFF);

        mMsg[idx++] = (byte)(0x35 & 0xFF);
        checksum ^= (byte)(0x35 & 0xFF);
        mMsg[idx++] = (byte)(0x00 & 0xFF);
        checksum ^= (byte)(0x00 & 0xFF);

        mMsg[idx++] = (byte)(0x41 & 0xFF);
        checksum ^= (byte)(0x41 & 0xFF);

        //인증코드
        byte[] authByte;
        int intersection = 0;
        authByte = authcode.getBytes(Charset.forName("KSC5601"));
        if (authByte.length <= 6) {
            for (i = 0; i < authByte.length; i++){
                mMsg[idx++] = authByte[i];
                checksum ^= authByte[i];
            }
            intersection = authByte.length;
        }
        for (i = intersection; i < 6; i++){
            mMsg[idx++] = (byte)(0x20 & 0xFF);
            checksum ^= (byte)(0x20 & 0xFF);
        }

        //지역코드
        byte[] areaByte;
        intersection = 0;
        areaByte = areacode.getBytes(Charset.forName("KSC5601"));
        if (areaByte.length <= 11) {
            for (i = 0; i < areaByte.length; i++){
                mMsg[idx++] = areaByte[i];
                checksum ^= areaByte[i];
            }
            intersection = areaByte.length;
        }
        for (i = intersection; i < 11; i++){
            mMsg[idx++] = (byte)(0x20 & 0xFF);
            checksum ^= (byte)(0x20 & 0xFF);
        }

        //보관함번호
        byte[] boxByte;
        intersection = 0;
        boxByte = boxno.getBytes(Charset.forName("KSC5601"));
        if (boxByte.length <= 3) {
            for (i = 0; i < boxByte.length; i++){
                mMsg[idx++] = boxByte[i];
                checksum ^= boxByte[i];
            }
            intersection = boxByte.length;
        }
        for (i = intersection; i < 3; i++){
            mMsg[idx++] = (byte)(0x20 & 0xFF);
            checksum ^= (byte)(0x20 & 0xFF);
        }

        //전화번호 (transphone)
        byte[] transPhone;
        intersection = 0;
        transPhone = transphone.getBytes(Charset.forName("KSC5601"));
        if (transPhone.length <= 12) {
            for (i = 0; i < transPhone.length; i++){
                mMsg[idx++] = transPhone[i];
                checksum ^= transPhone[i];
            }
            intersection = transPhone.length;
        }

        for (i = intersection; i < 12; i++){
            mMsg[idx++] = (byte)(0x20 & 0xFF);
            checksum ^= (byte)(0x20 & 0xFF);
        }

        //전화번호 (userphone)
        byte[] userPhone;
        intersection = 0;
        userPhone = userphone.getBytes(Charset.forName("KSC5601"));
        if (userPhone.length <= 12) {
            for (i = 0; i < userPhone.length; i++){
                mMsg[idx++] = userPhone[i];
                checksum ^= userPhone[i];
            }
            intersection = userPhone.length;
        }

        for (i = intersection; i < 12; i++){
            mMsg[idx++] = (byte)(0x20 & 0xFF);
            checksum ^= (byte)(0x20 & 0xFF);
        }

        //상태값
        if (status == '0' || status == '1' || status == '2') {
            // Only '0', '1' or '2' is sent; anything else becomes a space.
            mMsg[idx++] = (byte)(status & 0xFF);
            checksum ^= (byte)(status & 0xFF);
        } else {
            mMsg[idx++] = (byte)(0x20 & 0xFF);
            checksum ^= (byte)(0x20 & 0xFF);
        }

        //구분값
        if (type == 'S' || type == 'P' || type == 'D') {
            // Only 'S', 'P' or 'D' is sent; anything else becomes a space.
            mMsg[idx++] = (byte)(type & 0xFF);
            checksum ^= (byte)(type & 0xFF);
        } else {
            mMsg[idx++] = (byte)(0x20 & 0xFF);
            checksum ^= (byte)(0x20 & 0xFF);
        }

        //시작일시
        byte[] timeByte;
        intersection = 0;
        timeByte = startdate.getBytes(Charset.forName("KSC5601"));
        // A start date longer than 19 bytes is replaced by 19 spaces, not cut.
        if (timeByte.length <= 19) {
            for (i = 0; i < timeByte.length; i++){
                mMsg[idx++] = timeByte[i];
                checksum ^= timeByte[i];
            }
            intersection = timeByte.length;
        }
        for (i = intersection; i < 19; i++){
            mMsg[idx++] = (byte)(0x20 & 0xFF);
            checksum ^= (byte)(0x20 & 0xFF);
        }

        mMsg[idx++] = checksum;

        mMsg[idx++] = (byte)(0xFF & 0xFF);

        return true;
    }

// 버전정보 확인
    public boolean create_check_version(char type, String version, char device, String vendor)
    {
        int i, idx = 0;
        byte checksum = 0;

        if (version == null)
            return false;

        // 17 = 5 header + 10 payload (0x0A: type 1, version 5, device 1, vendor 3) + 2.
        mMsg = new byte[17];

        mMsg[idx++] = (byte)(0xFF & 0xFF);
        mMsg[idx++] = (byte)(0x05 & 0xFF);
        checksum ^= (byte)(0x05 & 0xFF);

        mMsg[idx++] = (byte)(0x36 & 0xFF);
        checksum ^= (byte)(0x36 & 0xFF);
        mMsg[idx++] = (byte)(0x00 & 0xFF);
        checksum ^= (byte)(0x00 & 0xFF);

        // Header checksum so far: 0x05^0x36^0x00^0x0A = 0x39.
        mMsg[idx++] = (byte)(0x0A & 0xFF);
        checksum ^= (byte)(0x0A & 0xFF);

        // Only 'U' or 'M' is sent; anything else becomes a space.
        if (type == 'U' || type == 'M') {
            mMsg[idx++] = (byte) (type & 0xFF);
            checksum ^= (byte) (type & 0xFF);
        } else {
            mMsg[idx++] = (byte) (0x20 & 0xFF);
            checksum ^= (byte) (0x20 & 0xFF);
        }

        byte[] VersionByte;
        int intersection = 0;
        VersionByte = version.getBytes(Charset.forName("KSC5601"));
        if (VersionByte.length <= 5) {
            for (i = 0; i < VersionByte.length; i++){
                mMsg[idx++] = VersionByte[i];
                checksum ^= VersionByte[i];
            }
            intersection = VersionByte.length;
        }
        for (i = intersection; i < 5; i++){
            mMsg[idx++] = (byte)(0x20 & 0xFF);
            checksum ^= (byte)(0x20 & 0xFF);
        }

        // Only 'A' or 'I' is sent; anything else becomes a space.
        if (device == 'A' || device == 'I') {
            mMsg[idx++] = (byte) (device & 0xFF);
            checksum ^= (byte) (device & 0xFF);
        } else {
            mMsg[idx++] = (byte) (0x20 & 0xFF);
            checksum ^= (byte) (0x20 & 0xFF);
        }

        byte[] vendorByte;
        intersection = 0;
        vendorByte = vendor.getBytes(Charset.forName("KSC5601"));
        if (vendorByte.length <= 3) {
            for (i = 0; i < vendorByte.length; i++){
                mMsg[idx++] = vendorByte[i];
                checksum ^= vendorByte[i];
            }
            intersection = vendorByte.length;
        }

        for (i = intersection; i < 3; i++){
            mMsg[idx++] = (byte)(0x20 & 0xFF);
            checksum ^= (byte)(0x20 & 0xFF);
        }

        mMsg[idx++] = checksum;
        mMsg[idx++] = (byte)(0xFF & 0xFF);

        return true;
    }

// 결제결과 확인 요청
    public boolean create_get_pay_result(String authono, String phone, String areaCode)
    {
        int idx = 0;
        byte checksum = 0;

        if (phone == null || authono == null || areaCode == null)
            return false;

        // 34 = 5 header + 27 payload (0x1B: authono 4, phone 12, area 11) + 2.
        mMsg = new byte[34];

        mMsg[idx++] = (byte)(0xFF & 0xFF);
        mMsg[idx++] = (byte)(0x05 & 0xFF);
        checksum ^= (byte)(0x05 & 0xFF);

        mMsg[idx++] = (byte)(0x38 & 0xFF);
        checksum ^= (byte)(0x38 & 0xFF);
        mMsg[idx++] = (byte)(0x00 & 0xFF);
        checksum ^= (byte)(0x00 & 0xFF);

        mMsg[idx++] = (byte)(0x1B & 0xFF);
        checksum ^= (byte)(0x1B & 0xFF);

        // makeStringToPacket writes the padded field and returns the updated checksum
        checksum = Globals.makeStringToPacket(authono, 4, mMsg, idx, checksum);
        // The helper receives idx by value, so the caller must advance it by the same width it
        // passed.
        idx += 4;
        checksum = Globals.makeStringToPacket(phone, 12, mMsg, idx, checksum);
        idx += 12;

        checksum = Globals.makeStringToPacket(areaCode, 11, mMsg, idx, checksum);
        idx += 11;

        mMsg[idx++] = checksum;

        mMsg[idx++] = (byte)(0xFF & 0xFF);
        return true;
    }

//결제 요청
    public boolean create_req_payment(String areaCode, String boxNo, int amount, String phone, boolean isSingle,
            char SetTimeType) {
        int idx = 0;
        byte checksum = 0;

        if (phone == null || areaCode == null)
            return false;

        // 41 = 5 header + 34 payload (0x22: area 11, box 3, amount 6, phone 12, single flag 1,
        // time type 1) + 2.
        mMsg = new byte[41];

        mMsg[idx++] = (byte)(0xFF & 0xFF);
        mMsg[idx++] = (byte)(0x05 & 0xFF);
        checksum ^= (byte)(0x05 & 0xFF);

        mMsg[idx++] = (byte)(0x37 & 0xFF);
        checksum ^= (byte)(0x37 & 0xFF);
        mMsg[idx++] = (byte)(0x00 & 0xFF);
        checksum ^= (byte)(0x00 & 0xFF);

        mMsg[idx++] = (byte)(0x22 & 0xFF);
        checksum ^= (byte)(0x22 & 0xFF);

        checksum = Globals.makeStringToPacket(areaCode, 11, mMsg, idx, checksum);
        idx += 11;
        checksum = Globals.makeStringToPacket(boxNo, 3, mMsg, idx, checksum);
        idx += 3;
        String strCharge;
        // "%05d" yields at least five digits, e.g. 3000 becomes "03000", written into a 6-byte
        // field; 100000 fills all six.
        strCharge = String.format("%05d", amount);

        checksum = Globals.makeStringToPacket(strCharge, 6, mMsg, idx, checksum);
        idx += 6;
        checksum = Globals.makeStringToPacket(phone, 12, mMsg, idx, checksum);
        idx += 12;
        // The single flag travels as one ASCII byte, 'Y' or 'N'.
        checksum = Globals.makeStringToPacket(isSingle ? "Y" : "N", 1, mMsg, idx, checksum);
        idx += 1;

        // Only 'S' or 'E' is sent; anything else becomes a space.
        if (SetTimeType == 'S' || SetTimeType == 'E') {

            mMsg[idx++] = (byte) (SetTimeType & 0xFF);
            checksum ^= (byte) (SetTimeType & 0xFF);

        } else {
            mMsg[idx++] = (byte) (0x20 & 0xFF);
            checksum ^= (byte) (0x20 & 0xFF);
        }

        mMsg[idx++] = checksum;

        mMsg[idx++] = (byte) (0xFF & 0xFF);
        return true;
    }

    public boolean create_get_beacon_area(String mUUID, String mMajor, String mMinor)
    {
        int i, idx = 0;
        byte checksum = 0;

        if (mUUID == null || mMajor == null )
            return false;

        // 53 = 5 header + 46 payload (0x2E: UUID 36, major 5, minor 5) + 2. Thirty-six bytes
        // matches the hyphenated text form of a UUID.
        mMsg = new byte[53];

        mMsg[idx++] = (byte)(0xFF & 0xFF);
        mMsg[idx++] = (byte)(0x05 & 0xFF);
        checksum ^= (byte)(0x05 & 0xFF);

        mMsg[idx++] = (byte)(0x39 & 0xFF);
        checksum ^= (byte)(0x39 & 0xFF);
        mMsg[idx++] = (byte)(0x00 & 0xFF);
        checksum ^= (byte)(0x00 & 0xFF);

        mMsg[idx++] = (byte)(0x2E & 0xFF);
        checksum ^= (byte)(0x2E & 0xFF);

        byte[] uuidByte;
        int intersection = 0;
        uuidByte = mUUID.getBytes(Charset.forName("KSC5601"));
        if (uuidByte.length <= 36) {
            for (i = 0; i < uuidByte.length; i++){
                mMsg[idx++] = uuidByte[i];
                checksum ^= uuidByte[i];
            }
            intersection = uuidByte.length;
        }
        for (i = intersection; i < 36; i++){
            mMsg[idx++] = (byte)(0x20 & 0xFF);
            checksum ^= (byte)(0x20 & 0xFF);
        }

        byte[] majorByte;
        intersection = 0;
        majorByte = mMajor.getBytes(Charset.forName("KSC5601"));
        if (majorByte.length <= 5) {
            for (i = 0; i < majorByte.length; i++){
                mMsg[idx++] = majorByte[i];
                checksum ^= majorByte[i];
            }
            intersection = majorByte.length;
        }
        for (i = intersection; i < 5; i++){
            mMsg[idx++] = (byte)(0x20 & 0xFF);
            checksum ^= (byte)(0x20 & 0xFF);
        }

        byte[] minorByte;
        intersection = 0;
        minorByte = mMinor.getBytes(Charset.forName("KSC5601"));
        if (minorByte.length <= 5) {
            for (i = 0; i < minorByte.length; i++){
                mMsg[idx++] = minorByte[i];
                checksum ^= minorByte[i];
            }
            intersection = minorByte.length;
        }
        for (i = intersection; i < 5; i++){
            mMsg[idx++] = (byte)(0x20 & 0xFF);
            checksum ^= (byte)(0x20 & 0xFF);
        }

        mMsg[idx++] = checksum;

        mMsg[idx++] = (byte)(0xFF & 0xFF);

        return true;
    }
}
