/*
 * Builds and parses the byte frames of a length-prefixed request/response protocol whose commands
 * are the CODE_CMD_ constants below. Each create_ method replaces the single mMsg buffer with a
 * new frame: STX, ENQ, command byte, a two-byte big-endian payload length, mostly fixed-width
 * KSC5601 fields padded with spaces (a few variable fields carry a decimal length in front), an
 * XOR checksum of every byte from ENQ to the end of the payload, and ETX. A method that rejects a
 * null argument returns false before mMsg is reassigned. Incoming data goes the other way:
 * readPacketStream reads the five header bytes, sizes a buffer with getPacketLen and passes each
 * chunk to create_result, which finds the frame start, checks length, ETX and checksum and only
 * then copies the frame into mMsg. The accessors (isENQ, getResultCode, getDataString, the
 * getOrder helpers) all read mMsg and assume a frame is already loaded.
 */
package com.dortevio.mCleantopiaMgr;
import android.util.Log;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class SMTLockerPacket {
	
	/**
	 * Number of header bytes before the payload: STX, ENQ/ACK/NAK, command and the two length
	 * bytes. create_box_set_info and create_open_phone add 2 more for the checksum and ETX, so a
	 * frame is always MIN_PACKET_LEN + payload + 2 bytes long.
	 */
	static final int MIN_PACKET_LEN = 5;

	
	/**
	 * STX and ETX are the same byte, 0xFF, so a lone 0xFF cannot mark a frame start; create_result
	 * therefore accepts a start only when the next byte is ENQ, ACK or NAK.
	 */
	public static final byte CODE_STX	= (byte) 0xFF;
	/**
	 * Second frame byte. Frames built here always carry ENQ there; received frames may carry ENQ,
	 * ACK or NAK, which isENQ, isACK and isNAK test.
	 */
	public static final byte CODE_ENQ	= 0x05;
	public static final byte CODE_ACK	= 0x06;
	public static final byte CODE_ETX	= (byte) 0xFF;
	public static final byte CODE_NAK	= 0x15;


	/**
	 * Pad byte for unused positions of fixed-width fields and for choice fields whose argument is
	 * not one of the accepted letters.
	 */
	public static final byte CODE_SPACE	= 0x20;
		
	
	/**
	 * command definition
	 */
	public static final byte CODE_CMD_CHECK_VERSION = 0x36;
	public static final byte CODE_CMD_CHECK_AREA_MANAGER = 0x68;
	public static final byte CODE_CMD_UPDATE_MANAGER = 0x76;
	public static final byte CODE_CMD_GET_MGR_AREALIST = 0x75;
	public static final byte CODE_CMD_GET_AREA_MGR_LIST = 0x77;
	public static final byte CODE_CMD_GET_AREA_LIST_GROUP = 0x4C;
	public static final byte CODE_CMD_GET_SITE_LIST = 0x43;
	public static final byte CODE_CMD_GET_GROUP_LIST = 0x44;
	public static final byte CODE_CMD_GET_BEACON_AREA = 0x39;		
	public static final byte CODE_CMD_GET_BEACON_AREA_LIST = 0x42;
	public static final byte CODE_CMD_GET_LOCKER_INFO = 0x45;
	public static final byte CODE_CMD_GET_FEE_INFO = 0x4A;			
	public static final byte CODE_CMD_OPEN = 0x32;
	public static final byte CODE_CMD_OPEN_PHONE = 0x13;
	public static final byte CODE_CMD_REQ_PAYMENT = 0x37;
	public static final byte CODE_CMD_GET_PAY_RESULT = 0x38;
	public static final byte CODE_CMD_RETURN_LOCKER = 0x48;
	public static final byte CODE_CMD_BOX_SET_INFO = 0x12;
	public static final byte CODE_CMD_BOX_IN_USE = 0x32;			/** same value as CODE_CMD_OPEN **/
	public static final byte CODE_CMD_MODIFY_BOX = 0x35;
	
	/**
	 * Codes above 0x7F need the (byte) cast because byte is signed; 0x81 is stored as -127.
	 * getResultCode() also returns a byte, so comparing it with these constants still matches.
	 */
	public static final byte CODE_CMD_GET_NOTICE_LIST = (byte) 0x81;   
	public static final byte CODE_CMD_GET_NOTICE_DETAIL = (byte) 0x82; 
	public static final byte CODE_CMD_GET_USAGE_LIST = (byte) 0x83;	
	public static final byte CODE_CMD_GET_PAYMENT_LIST = (byte) 0x84;	
	public static final byte CODE_CMD_GET_MSG_SEND_LIST = (byte) 0x85;  

	
	public static final byte CODE_CMD_GET_SHOP_INFO = (byte) 0x80;
	public static final byte CODE_CMD_GET_SHOP_OLD_CHARGE_LIST = (byte) 0x87;
	public static final byte CODE_CMD_GET_PRE_MEMO_LIST = (byte) 0x89;
	public static final byte CODE_CMD_GET_SHOP_CURR_CHARGE = (byte) 0x86;
	public static final byte CODE_CMD_REQ_SHOP_PAYMENT = (byte) 0x88;
	public static final byte CODE_CMD_GET_PIC_UPLOAD_URL = (byte) 0x92;
	public static final byte CODE_CMD_GET_WASH_REQ_LIST = 0x72;
	public static final byte CODE_CMD_REQ_START_WASH = 0x73;
	public static final byte CODE_CMD_REQ_END_WASH = 0x67;
	public static final byte CODE_CMD_SEND_MSG_END_WASH = 0x70;
	public static final byte CODE_CMD_REQ_NEW_WASH = 0x66;
	public static final byte CODE_CMD_SEND_MSG_NEW_WASH = 0x69;
	public static final byte CODE_CMD_REQ_KIOSK_PAY_AUTHCODE = 0x57;
	public static final byte CODE_CMD_REQ_PUSH_SET = 0x60;
	public static final byte CODE_CMD_GET_REQ_MEMO = (byte) 0x95;
	
	public static final byte CODE_CMD_FIND_NEAR_SHOP = 0x78;
	public static final byte CODE_CMD_SEARCH_SHOP = 0x79;


	/**
	 * packet definition
	 */
	public static final int SIZE_SiteCode = 4;
	/**
	 * Field widths are byte counts after KSC5601 encoding, not character counts; a Hangul
	 * character takes two bytes, so a 12-byte field holds at most six of them.
	 */
	public static final int SIZE_GroupCode = 4;
	public static final int SIZE_Phone = 12;
	public static final int SIZE_BoxNo = 3;
	public static final int SIZE_AuthCode = 6;
	public static final int SIZE_Amount = 6;
	public static final int SIZE_Term = 3;
	public static final int SIZE_AuthNo = 4;
	public static final int SIZE_StartDate = 19;
	public static final int SIZE_Beacon_Major = 5;
	public static final int SIZE_Beacon_Minor = 5;
	public static final int SIZE_Beacon_UUID = 36;
	public static final int SIZE_Message = 90;
	public static final int SIZE_Version = 5;
	public static final int SIZE_AreaCode = 11;
	public static final int SIZE_Type = 1;
	public static final int SIZE_Vendor = 3;
	public static final int SIZE_Latitude = 30;
	public static final int SIZE_Longitude = 30;
	public static final int SIZE_ActionType = 2;
	public static final int SIZE_WasherCnt = 2;
	/**
	 * The SIZE_GET_ and SIZE_REQ_ constants are payload byte counts written into the length byte
	 * of a frame; for example 24 = area code 11 + phone 12 + type 1 in create_get_notice_list.
	 */
	public static final int SIZE_GET_NOTICE_LIST = 24;
	public static final int SIZE_NoticeId = 10;
	public static final int SIZE_GET_NOTICE_DETAIL = 33;
	public static final int SIZE_GET_USAGE_LIST = 78;
	public static final int SIZE_GET_PAYMENT_LIST = 61;
	public static final int SIZE_GET_MSG_SEND_LIST = 62;
	
	
	public static final int SIZE_GET_SHOP_INFO = 23;
	public static final int SIZE_GET_SHOP_OLD_CHARGE_LIST = 43;
	public static final int SIZE_GET_PRE_MEMO_LIST = 24;
	public static final int SIZE_ItemNameSize = 2;
	public static final int SIZE_GET_SHOP_CURR_CHARGE = 23;
	public static final int SIZE_REQ_SHOP_PAYMENT = 39;
	public static final int SIZE_GET_PIC_UPLOAD_URL = 23;
	/**
	 * Equals the literal 50 used for the package field in create_REQ_PUSH_SET.
	 */
	public static final int SIZE_APP_PACKAGE = 50;
	
	public static final int SIZE_WashReqId = 10;
	public static final int SIZE_ChargeId = 10;
	/**
	 * The difference evaluates to 27, the payload of create_GET_WASH_REQ_LIST: area 11 + manager
	 * phone 12 + type 1 + search term 3.
	 */
	public static final int SIZE_GET_WASH_REQ_LIST = 68-41;	
	public static final int SIZE_REQ_START_WASH = 51-18;
	public static final int SIZE_REQ_END_WASH = 66-18;
	/**
	 * 146-18 is 128, too big for a signed byte, so builders writing it cast with (byte); the wire
	 * byte is 0x80 and create_result reads it back as 128 by adding 256 to the negative value.
	 */
	public static final int SIZE_SEND_MSG_END_WASH = 146-18;
	public static final int SIZE_MODIFY_BOX = 83-18;
	public static final int SIZE_REQ_NEW_WASH = 46-18;
	public static final int SIZE_SEND_MSG_NEW_WASH = 146-18;
	public static final int SIZE_REQ_KIOSK_PAY_AUTHCODE = 76-18;
	public static final int SIZE_REQ_PAYMENT = 34;
	public static final int SIZE_GET_REQ_MEMO = 33;
	public static final int SIZE_OPEN_PHONE = 53;

	
	public static final int SIZE_FIND_NEAR_SHOP = 72;
	/**
	 * 46 = UUID 36 + major 5 + minor 5, the payload of both beacon-area requests.
	 */
	public static final int SIZE_GET_BEACON_AREA_LIST = 52-6;

	public static final int SIZE_GET_FEE_INFO = 57-30;
	public static final int SIZE_GET_PAY_RESULT = 57-30;
	
	public static final int SIZE_RETURN_LOCKER = 48-32;
	
	public static final int SIZE_GET_BEACON_AREA = 52-6;
	
	/**
	 * 14 = area code 11 + box number 3.
	 */
	public static final int SIZE_GET_LOCKER_INFO = 34-20;

	public static final int SIZE_GET_GROUP_LIST = 60-56;
	
	public static final int SIZE_BUY_WASH_ITEM = 42-18;
	
	public static final int SIZE_GET_AREA_LIST_GROUP = 53-45;
	public static final int SIZE_GET_SITE_LIST = 34-33;
	
	
	/// mCleantopiaxmgr  protocol
	public static final int SIZE_CHECK_VERSION = 28-18;
	public static final int SIZE_CHECK_AREA_MANAGER = 30-18;
	public static final int SIZE_GET_MGR_AREALIST = 30-18;
	public static final int SIZE_GET_AREA_MGR_LIST = 40-17;
	/**
	 * 38 = area 11 + type 1 + manager phone 12 + user type 1 + receive flag 1 + modify phone 12.
	 */
	public static final int SIZE_UPDATE_MANAGER = 55-17;

	
	public static final int SIZE_password = 4;
	
	
	/**
	 * 30 bytes in both cases: create_box_in_use writes type, area, phone and auth code;
	 * create_box_set_info writes the same widths in a different order.
	 */
	public static final int SIZE_BOX_IN_USE = 50-20;
	
	public static final int SIZE_BOX_SET_INFO = 50-20;
	
	/**
	 * The one frame this instance holds. Every create_ builder replaces it, create_result replaces
	 * it only after a frame validates, and all readers index into it without a null check.
	 */
	private byte[] mMsg = null;
	
	
	/**
	 * Frame of 37 bytes with payload auth code 6, area code 11, phone 12 and a type byte. Only
	 * areacode and transphone are tested for null; a null authcode throws NullPointerException at
	 * getBytes.
	 */
	public boolean create_box_set_info(String authcode, String areacode, String transphone, char type) {
		if ( areacode == null || transphone == null )
			return false;
		
		// 5 header + 2 trailer + 30 payload = 37.
		int msgLen = SMTLockerPacket.MIN_PACKET_LEN + 2 + SIZE_BOX_SET_INFO;
		this.mMsg = new byte[msgLen];
		int idx = 0;
		byte cxor = 0;
		// every byte after STX up to the payload end goes into the XOR checksum
		this.mMsg[idx++] = SMTLockerPacket.CODE_STX;
		cxor ^= this.mMsg[idx++] = SMTLockerPacket.CODE_ENQ;
		
		cxor ^= this.mMsg[idx++] = SMTLockerPacket.CODE_CMD_BOX_SET_INFO;
		// High length byte is always 0 here, so this frame's payload must stay below 256 bytes.
		cxor ^= this.mMsg[idx++] = 0;
				
		// Size
		this.mMsg[idx++] = SIZE_BOX_SET_INFO;
		// The length byte is stored first and then read back into the checksum, so the checksum
		// covers it like every other byte after STX.
		cxor ^= this.mMsg[idx-1];
		
		
		// authcode
		byte[] buff = authcode.getBytes(Charset.forName("KSC5601"));
		int remaining = this.SIZE_AuthCode;
		// A value longer than its slot is not truncated: the copy is skipped, remaining keeps the
		// full width and the whole field goes out as spaces. A 12-byte area code in the 11-byte
		// slot becomes 11 spaces.
		if ( buff.length <= remaining ) {
			for ( int i=0; i<buff.length; i++ ) {
				cxor ^= this.mMsg[idx++] = buff[i];
				remaining--;
			}
		}
		// Pads the rest of the field; an empty string yields the full width in spaces.
		while ( remaining > 0 ) {
			cxor ^= this.mMsg[idx++] = CODE_SPACE;
			remaining--;
		}
		
		// AreaCode
		buff = areacode.getBytes(Charset.forName("KSC5601"));
		remaining =  this.SIZE_AreaCode;		
		if ( buff.length <= remaining ) {
			for ( int i=0; i<buff.length; i++ ) {
				cxor ^= this.mMsg[idx++] = buff[i];
				remaining--;
			}
		}
		while ( remaining > 0 ) {
			cxor ^= this.mMsg[idx++] = CODE_SPACE;
			remaining--;
		}
		
		// Phone
		buff= transphone.getBytes(Charset.forName("KSC5601"));
		remaining =  this.SIZE_Phone;
		if ( buff.length <= remaining ) {
			for ( int i=0; i<buff.length; i++ ) {
				cxor ^= this.mMsg[idx++] = buff[i];
				remaining--;
			}
		}
		while ( remaining > 0 ) {
			cxor ^= this.mMsg[idx++] = CODE_SPACE;
			remaining--;
		}
		// type: only 'L' is sent, anything else becomes a space
		if (	type == 'L' ) {
			cxor ^= this.mMsg[idx++] = (byte) type;
		} else {
			cxor ^= this.mMsg[idx++] = CODE_SPACE;
		}
				
		// The checksum byte itself and ETX are not folded into cxor, matching the range
		// create_result recomputes.
		this.mMsg[idx++] = cxor;
		this.mMsg[idx++] = SMTLockerPacket.CODE_ETX;			
		return true;
	}
	
	/**
	 * Frame of 60 bytes; payload order is auth code 6, ENQ, return flag, area 11, box 3, type,
	 * phone 12, open type, box auth 6, ad flag, wash request id 10. Only areacode and phone are
	 * null-checked; boxno, boxauth and washreqid are dereferenced directly.
	 */
	public boolean create_open_phone(String authcode,	char returnyn, String areacode, String boxno, char type, String phone, char opentype, String boxauth, boolean bUseAd,String washreqid) {
		
		if ( areacode == null || phone == null )
			return false;		
		// 5 + 2 + 53 = 60; the 53 payload bytes include the extra ENQ written after the auth code.
		int msgLen = SMTLockerPacket.MIN_PACKET_LEN + 2 + SIZE_OPEN_PHONE;
		this.mMsg = new byte[msgLen];
		int idx = 0;	

		byte cxor = 0;
		this.mMsg[idx++] = SMTLockerPacket.CODE_STX;
		cxor ^= this.mMsg[idx++] = SMTLockerPacket.CODE_ENQ;
		
		cxor ^= this.mMsg[idx++] = SMTLockerPacket.CODE_CMD_OPEN_PHONE;
		cxor ^= this.mMsg[idx++] = 0;
		
		// Size
		this.mMsg[idx++] = SIZE_OPEN_PHONE;
		cxor ^= this.mMsg[idx-1];
		
		// authcode
		byte[] buff = authcode.getBytes(Charset.forName("KSC5601"));
		int remaining = this.SIZE_AuthCode;
		if ( buff.length <= remaining ) {
			for ( int i=0; i<buff.length; i++ ) {
				cxor ^= this.mMsg[idx++] = buff[i];
				remaining--;
			}
		}
		while ( remaining > 0 ) {
			cxor ^= this.mMsg[idx++] = CODE_SPACE;
			remaining--;
		}
		// ENQ, then return Y/N
		cxor ^= this.mMsg[idx++] = SMTLockerPacket.CODE_ENQ;
		// Any other character is sent as a space.
		if ( returnyn == 'Y' || returnyn == 'N')
			cxor ^= this.mMsg[idx++] = (byte) returnyn;
		else 
			cxor ^= this.mMsg[idx++] = CODE_SPACE;
		
		
		// AreaCode
		buff = areacode.getBytes(Charset.forName("KSC5601"));
		remaining =  this.SIZE_AreaCode;		
		if ( buff.length <= remaining ) {
			for ( int i=0; i<buff.length; i++ ) {
				cxor ^= this.mMsg[idx++] = buff[i];
				remaining--;
			}
		}
		while ( remaining > 0 ) {
			cxor ^= this.mMsg[idx++] = CODE_SPACE;
			remaining--;
		}

		//BoxNo
		buff= boxno.getBytes(Charset.forName("KSC5601"));
		// A box number shorter than 3 bytes is left-aligned: "7" becomes '7', ' ', ' '.
		remaining =  this.SIZE_BoxNo;
		if ( buff.length <= remaining ) {
			for ( int i=0; i<buff.length; i++ ) {
				cxor ^= this.mMsg[idx++] = buff[i];
				remaining--;
			}
		}
		while ( remaining > 0 ) {
			cxor ^= this.mMsg[idx++] = CODE_SPACE;
			remaining--;
		}
		
		// type
		if ( type == 'M' || type == 'F' || type == 'W' )
			cxor ^= this.mMsg[idx++] = (byte) type;
		else
			cxor ^= this.mMsg[idx++] = CODE_SPACE;
		
		// Phone
		buff= phone.getBytes(Charset.forName("KSC5601"));
		remaining =  this.SIZE_Phone;
		if ( buff.length <= remaining ) {
			for ( int i=0; i<buff.length; i++ ) {
				cxor ^= this.mMsg[idx++] = buff[i];
				remaining--;
			}
		}
		while ( remaining > 0 ) {
			cxor ^= this.mMsg[idx++] = CODE_SPACE;
			remaining--;
		}
		
		// opentype
		if ( opentype == 'Q' || opentype == 'I')
			cxor ^= this.mMsg[idx++] = (byte) opentype;
		else
			cxor ^= this.mMsg[idx++] = CODE_SPACE;	

		
		// box auth
		buff= boxauth.getBytes(Charset.forName("KSC5601"));
		// Same 6-byte width as the leading auth code, and the same rule: longer values become six
		// spaces.
		remaining =  SIZE_AuthCode;
		if ( buff.length <= remaining ) {
			for ( int i=0; i<buff.length; i++ ) {
				cxor ^= this.mMsg[idx++] = buff[i];
				remaining--;
			}
		}
		while ( remaining > 0 ) {
			cxor ^= this.mMsg[idx++] = CODE_SPACE;
			remaining--;
		}
		

		// ad flag: 'N' or 'Y'
		this.mMsg[idx] = 0x4e;		
		if ( bUseAd == true ) {
			this.mMsg[idx] = 0x59;	
		}		
		// The flag byte is folded in after the choice between 0x4e and 0x59, so the checksum sees
		// the final value.
		cxor ^= this.mMsg[idx++];
		buff= washreqid.getBytes(Charset.forName("KSC5601"));   /// wash reqid
		// The request id occupies the last 10 payload bytes; with it idx reaches 58, leaving
		// exactly the checksum and ETX positions.
		remaining =  SIZE_WashReqId;
		if ( buff.length <= remaining ) {
			for ( int i=0; i<buff.length; i++ ) {
				cxor ^= this.mMsg[idx++] = buff[i];
				remaining--;
			}
		}
		while ( remaining > 0 ) {
			cxor ^= this.mMsg[idx++] = CODE_SPACE;
			remaining--;
		}
		
		this.mMsg[idx++] = cxor;
		this.mMsg[idx++] = SMTLockerPacket.CODE_ETX;					
		return true;
	}


    /**
     * Frame of 37 bytes with payload type, area 11, phone 12, auth code 6. The command byte 0x32
     * is the same one create_open uses, so the receiver tells the two apart only by payload.
     */
    public boolean create_box_in_use(char type, String areacode, String phone, String authcode)
    {
        int i, idx = 0;
        byte checksum = 0;
        if (phone == null || areacode == null)
            return false;

        // 37 = 5 header + 30 payload + 2, hard-coded instead of derived from SIZE_BOX_IN_USE.
        mMsg = new byte[37];

        mMsg[idx++] = CODE_STX;
        mMsg[idx++] = CODE_ENQ;
        checksum ^= CODE_ENQ;

        mMsg[idx++] = CODE_CMD_BOX_IN_USE;
        checksum ^= CODE_CMD_BOX_IN_USE;
        // The high length byte is 0; XOR with 0 leaves the checksum unchanged.
        mMsg[idx++] = (byte)(0x00 & 0xFF);
        checksum ^= (byte)(0x00 & 0xFF);

        mMsg[idx++] = SIZE_BOX_IN_USE;
        checksum ^= SIZE_BOX_IN_USE;

        // Only 'W' and 'T' are sent as themselves; any other type becomes a space.
        if (type == 'W' || type == 'T') {
            mMsg[idx++] = (byte)(type & 0xFF);
            checksum ^= (byte)(type & 0xFF);
        } else {
            mMsg[idx++] = CODE_SPACE;
            checksum ^= CODE_SPACE;
        }

        //지역코드
        byte[] areaByte;
        int copiedLen = 0;
        areaByte = areacode.getBytes(Charset.forName("KSC5601"));
        // An over-long value is not truncated. copiedLen stays 0, and the whole field goes out
        // as spaces.
        if (areaByte.length <= 11) {
            for (i = 0; i < areaByte.length; i++){
                mMsg[idx++] = areaByte[i];
                checksum ^= areaByte[i];
            }
            copiedLen = areaByte.length;
        }
        // Starts at copiedLen, so a fitted value is padded after its last byte and a rejected one
        // is replaced entirely by spaces.
        for (i = copiedLen; i < 11; i++){
            mMsg[idx++] = CODE_SPACE;
            checksum ^= CODE_SPACE;
        }

        //전화번호
        byte[] phoneNo;
        phoneNo = phone.getBytes(Charset.forName("KSC5601"));
        copiedLen = 0;
        if (phoneNo.length <= 12) {
            for (i = 0; i < phoneNo.length; i++){
                mMsg[idx++] = phoneNo[i];
                checksum ^= phoneNo[i];
            }
            copiedLen = phoneNo.length;
        }

        for (i = copiedLen; i < 12; i++){
            mMsg[idx++] = CODE_SPACE;
            checksum ^= CODE_SPACE;
        }

        //인증코드
        byte[] authByte;
        copiedLen = 0;
        authByte = authcode.getBytes(Charset.forName("KSC5601"));
        if (authByte.length <= 6) {
            for (i = 0; i < authByte.length; i++){
                mMsg[idx++] = authByte[i];
                checksum ^= authByte[i];
            }
            copiedLen = authByte.length;
        }
        for (i = copiedLen; i < 6; i++){
            mMsg[idx++] = CODE_SPACE;
            checksum ^= CODE_SPACE;
        }

        mMsg[idx++] = checksum;

        mMsg[idx++] = CODE_ETX;

        return true;
    }

//보관함 정보 수정
    public boolean create_modify_box(String authcode, String areacode, String boxno, String transphone,
            String userphone, char status, char type, String startdate)
    {
        // Builds a 72-byte frame: auth code 6, area 11, box 3, transfer phone 12, user phone 12,
        // status, type and start date 19. Only the two phones are null-checked.
        int i, idx = 0;
        byte checksum = 0;

        if (transphone == null || userphone == null )
            return false;

        // 72 = 5 + 65 + 2, where 65 is SIZE_MODIFY_BOX.
        mMsg = new byte[72];

        mMsg[idx++] = CODE_STX;
        mMsg[idx++] = CODE_ENQ;
        checksum ^= CODE_ENQ;

        mMsg[idx++] = CODE_CMD_MODIFY_BOX;
        checksum ^= CODE_CMD_MODIFY_BOX;
        mMsg[idx++] = (byte)(0x00 & 0xFF);
        checksum ^= (byte)(0x00 & 0xFF);

        mMsg[idx++] = SIZE_MODIFY_BOX;
        checksum ^= SIZE_MODIFY_BOX;

        //인증코드
        byte[] authByte;
        int copiedLen = 0;
        authByte = authcode.getBytes(Charset.forName("KSC5601"));
        if (authByte.length <= 6) {
            for (i = 0; i < authByte.length; i++){
                mMsg[idx++] = authByte[i];
                checksum ^= authByte[i];
            }
            copiedLen = authByte.length;
        }
        for (i = copiedLen; i < 6; i++){
            mMsg[idx++] = CODE_SPACE;
            checksum ^= CODE_SPACE;
        }

        //지역코드
        byte[] areaByte;
        copiedLen = 0;
        areaByte = areacode.getBytes(Charset.forName("KSC5601"));
        if (areaByte.length <= 11) {
            for (i = 0; i < areaByte.length; i++){
                mMsg[idx++] = areaByte[i];
                checksum ^= areaByte[i];
            }
            copiedLen = areaByte.length;
        }
        for (i = copiedLen; i < 11; i++){
            mMsg[idx++] = CODE_SPACE;
            checksum ^= CODE_SPACE;
        }

        //보관함번호
        byte[] boxByte;
        copiedLen = 0;
        boxByte = boxno.getBytes(Charset.forName("KSC5601"));
        if (boxByte.length <= 3) {
            for (i = 0; i < boxByte.length; i++){
                mMsg[idx++] = boxByte[i];
                checksum ^= boxByte[i];
            }
            copiedLen = boxByte.length;
        }
        for (i = copiedLen; i < 3; i++){
            mMsg[idx++] = CODE_SPACE;
            checksum ^= CODE_SPACE;
        }

        //전화번호 (transphone)
        byte[] transPhone;
        copiedLen = 0;
        transPhone = transphone.getBytes(Charset.forName("KSC5601"));
        if (transPhone.length <= 12) {
            for (i = 0; i < transPhone.length; i++){
                mMsg[idx++] = transPhone[i];
                checksum ^= transPhone[i];
            }
            copiedLen = transPhone.length;
        }

        for (i = copiedLen; i < 12; i++){
            mMsg[idx++] = CODE_SPACE;
            checksum ^= CODE_SPACE;
        }

        //전화번호 (userphone)
        byte[] userPhone;
        copiedLen = 0;
        userPhone = userphone.getBytes(Charset.forName("KSC5601"));
        if (userPhone.length <= 12) {
            for (i = 0; i < userPhone.length; i++){
                mMsg[idx++] = userPhone[i];
                checksum ^= userPhone[i];
            }
            copiedLen = userPhone.length;
        }

        for (i = copiedLen; i < 12; i++){
            mMsg[idx++] = CODE_SPACE;
            checksum ^= CODE_SPACE;
        }

        //상태값
        if (status == '0' || status == '1' || status == '2') {
            // Status is one of '0', '1', '2'; other values are sent as a space.
            mMsg[idx++] = (byte)(status & 0xFF);
            checksum ^= (byte)(status & 0xFF);
        } else {
            mMsg[idx++] = CODE_SPACE;
            checksum ^= CODE_SPACE;
        }

        //구분값
        if (type == 'S' || type == 'P' || type == 'D') {
            // Type is one of 'S', 'P', 'D'; other values are sent as a space.
            mMsg[idx++] = (byte)(type & 0xFF);
            checksum ^= (byte)(type & 0xFF);
        } else {
            mMsg[idx++] = CODE_SPACE;
            checksum ^= CODE_SPACE;
        }

        //시작일시
        byte[] timeByte;
        copiedLen = 0;
        timeByte = startdate.getBytes(Charset.forName("KSC5601"));
        // The start date is plain text limited to 19 bytes; anything longer is replaced by 19
        // spaces.
        if (timeByte.length <= 19) {
            for (i = 0; i < timeByte.length; i++){
                mMsg[idx++] = timeByte[i];
                checksum ^= timeByte[i];
            }
            copiedLen = timeByte.length;
        }
        for (i = copiedLen; i < 19; i++){
            mMsg[idx++] = CODE_SPACE;
            checksum ^= CODE_SPACE;
        }

        mMsg[idx++] = checksum;

        mMsg[idx++] = CODE_ETX;

        return true;
    }

// 버전정보 확인
    public boolean create_check_version(char type, String version, char device, String vendor)
    {
        // Builds a 17-byte frame: type, version 5, device, vendor 3. Only version is null-checked;
        // a null vendor throws at getBytes.
        int i, idx = 0;
        byte checksum = 0;

        if (version == null)
            return false;

        mMsg = new byte[17];

        mMsg[idx++] = CODE_STX;
        mMsg[idx++] = CODE_ENQ;
        checksum ^= CODE_ENQ;

        mMsg[idx++] = CODE_CMD_CHECK_VERSION;
        checksum ^= CODE_CMD_CHECK_VERSION;
        mMsg[idx++] = (byte)(0x00 & 0xFF);
        checksum ^= (byte)(0x00 & 0xFF);

        mMsg[idx++] = SIZE_CHECK_VERSION;
        checksum ^= SIZE_CHECK_VERSION;

        // Only 'U' or 'M' is sent as the type.
        if (type == 'U' || type == 'M') {
            mMsg[idx++] = (byte) (type & 0xFF);
            checksum ^= (byte) (type & 0xFF);
        } else {
            mMsg[idx++] = CODE_SPACE;
            checksum ^= CODE_SPACE;
        }

        byte[] VersionByte;
        int copiedLen = 0;
        VersionByte = version.getBytes(Charset.forName("KSC5601"));
        if (VersionByte.length <= 5) {
            for (i = 0; i < VersionByte.length; i++){
                mMsg[idx++] = VersionByte[i];
                checksum ^= VersionByte[i];
            }
            copiedLen = VersionByte.length;
        }
        for (i = copiedLen; i < 5; i++){
            mMsg[idx++] = CODE_SPACE;
            checksum ^= CODE_SPACE;
        }

        // Device is 'A' or 'I'; any other char becomes a space.
        if (device == 'A' || device == 'I') {
            mMsg[idx++] = (byte) (device & 0xFF);
            checksum ^= (byte) (device & 0xFF);
        } else {
            mMsg[idx++] = CODE_SPACE;
            checksum ^= CODE_SPACE;
        }

        byte[] vendorByte;
        copiedLen = 0;
        vendorByte = vendor.getBytes(Charset.forName("KSC5601"));
        if (vendorByte.length <= 3) {
            for (i = 0; i < vendorByte.length; i++){
                mMsg[idx++] = vendorByte[i];
                checksum ^= vendorByte[i];
            }
            copiedLen = vendorByte.length;
        }

        for (i = copiedLen; i < 3; i++){
            mMsg[idx++] = CODE_SPACE;
            checksum ^= CODE_SPACE;
        }

        mMsg[idx++] = checksum;
        mMsg[idx++] = CODE_ETX;

        return true;
    }

// 결제결과 확인 요청
    public boolean create_get_pay_result(String authNo, String phone, String areaCode)
    {
        int idx = 0;
        byte checksum = 0;

        // Returning false here leaves any frame already in mMsg in place.
        if (phone == null || authNo == null || areaCode == null)
            return false;

        // 34 = 5 header + 27 payload (0x1B: authNo 4, phone 12, area 11) + 2.
        mMsg = new byte[34];

        mMsg[idx++] = CODE_STX;
        mMsg[idx++] = CODE_ENQ;
        checksum ^= CODE_ENQ;

        mMsg[idx++] = CODE_CMD_GET_PAY_RESULT;
        checksum ^= CODE_CMD_GET_PAY_RESULT;
        mMsg[idx++] = (byte)(0x00 & 0xFF);
        checksum ^= (byte)(0x00 & 0xFF);

        mMsg[idx++] = SIZE_GET_PAY_RESULT;
        checksum ^= SIZE_GET_PAY_RESULT;

        // makeStringToPacket writes the padded field and returns the updated checksum
        checksum = Globals.makeStringToPacket(authNo, 4, mMsg, idx, checksum);
        // The offset moves by the full field width whatever the string length, so each following
        // field starts at a fixed position.
        idx += 4;
        checksum = Globals.makeStringToPacket(phone, 12, mMsg, idx, checksum);
        idx += 12;

        checksum = Globals.makeStringToPacket(areaCode, 11, mMsg, idx, checksum);
        idx += 11;

        mMsg[idx++] = checksum;

        mMsg[idx++] = CODE_ETX;
        return true;
    }

//결제 요청
    public boolean create_req_payment(String areaCode, String boxNo, int amount, String phone, boolean isSingle,
            char SetTimeType) {
        // Builds a 41-byte frame: area 11, box 3, amount 6, phone 12, single flag 1, time type 1,
        // totalling SIZE_REQ_PAYMENT 34.
        int idx = 0;
        byte checksum = 0;

        if (phone == null || areaCode == null)
            return false;

        mMsg = new byte[41];

        mMsg[idx++] = CODE_STX;
        mMsg[idx++] = CODE_ENQ;
        checksum ^= CODE_ENQ;

        mMsg[idx++] = CODE_CMD_REQ_PAYMENT;
        checksum ^= CODE_CMD_REQ_PAYMENT;
        mMsg[idx++] = (byte)(0x00 & 0xFF);
        checksum ^= (byte)(0x00 & 0xFF);

        mMsg[idx++] = SIZE_REQ_PAYMENT;
        checksum ^= SIZE_REQ_PAYMENT;

        checksum = Globals.makeStringToPacket(areaCode, 11, mMsg, idx, checksum);
        idx += 11;
        checksum = Globals.makeStringToPacket(boxNo, 3, mMsg, idx, checksum);
        idx += 3;
        String strCharge;
        // Zero-pads to five digits: 1500 becomes "01500", which lands in a six-byte field. Amounts
        // of 100000 or more give six digits and negative amounts carry a leading '-'.
        strCharge = String.format("%05d", amount);

        checksum = Globals.makeStringToPacket(strCharge, 6, mMsg, idx, checksum);
        idx += 6;
        checksum = Globals.makeStringToPacket(phone, 12, mMsg, idx, checksum);
        idx += 12;
        // The boolean is sent as the one-byte text "Y" or "N".
        checksum = Globals.makeStringToPacket(isSingle ? "Y" : "N", 1, mMsg, idx, checksum);
        idx += 1;

        if (SetTimeType == 'S' || SetTimeType == 'E') {

            // Only 'S' or 'E' is written; any other time type becomes a space.
            mMsg[idx++] = (byte) (SetTimeType & 0xFF);
            checksum ^= (byte) (SetTimeType & 0xFF);

        } else {
            mMsg[idx++] = CODE_SPACE;
            checksum ^= CODE_SPACE;
        }

        mMsg[idx++] = checksum;

        mMsg[idx++] = CODE_ETX;
        return true;
    }

    public boolean create_get_beacon_area(String mUUID, String mMajor, String mMinor)
    {
        // Builds a 53-byte frame: UUID 36, major 5, minor 5. Only mUUID and mMajor are
        // null-checked before all three are encoded.
        int i, idx = 0;
        byte checksum = 0;

        if (mUUID == null || mMajor == null )
            return false;

        mMsg = new byte[53];

        mMsg[idx++] = CODE_STX;
        mMsg[idx++] = CODE_ENQ;
        checksum ^= CODE_ENQ;

        mMsg[idx++] = CODE_CMD_GET_BEACON_AREA;
        checksum ^= CODE_CMD_GET_BEACON_AREA;
        mMsg[idx++] = (byte)(0x00 & 0xFF);
        checksum ^= (byte)(0x00 & 0xFF);

        mMsg[idx++] = SIZE_GET_BEACON_AREA;
        checksum ^= SIZE_GET_BEACON_AREA;

        byte[] uuidByte;
        int copiedLen = 0;
        uuidByte = mUUID.getBytes(Charset.forName("KSC5601"));
        // 36 bytes is exactly the length of a UUID in its standard hyphenated text form.
        if (uuidByte.length <= 36) {
            for (i = 0; i < uuidByte.length; i++){
                mMsg[idx++] = uuidByte[i];
                checksum ^= uuidByte[i];
            }
            copiedLen = uuidByte.length;
        }
        for (i = copiedLen; i < 36; i++){
            mMsg[idx++] = CODE_SPACE;
            checksum ^= CODE_SPACE;
        }

        byte[] majorByte;
        copiedLen = 0;
        majorByte = mMajor.getBytes(Charset.forName("KSC5601"));
        if (majorByte.length <= 5) {
            for (i = 0; i < majorByte.length; i++){
                mMsg[idx++] = majorByte[i];
                checksum ^= majorByte[i];
            }
            copiedLen = majorByte.length;
        }
        for (i = copiedLen; i < 5; i++){
            mMsg[idx++] = CODE_SPACE;
            checksum ^= CODE_SPACE;
        }

        byte[] minorByte;
        copiedLen = 0;
        minorByte = mMinor.getBytes(Charset.forName("KSC5601"));
        if (minorByte.length <= 5) {
            for (i = 0; i < minorByte.length; i++){
                mMsg[idx++] = minorByte[i];
                checksum ^= minorByte[i];
            }
            copiedLen = minorByte.length;
        }
        for (i = copiedLen; i < 5; i++){
            mMsg[idx++] = CODE_SPACE;
            checksum ^= CODE_SPACE;
        }

        mMsg[idx++] = checksum;

        mMsg[idx++] = CODE_ETX;

        return true;
    }


	/**
	 * Same 53-byte layout as create_get_beacon_area but with command 0x42. Here major and minor
	 * are null-checked and the UUID is not.
	 */
	public boolean create_GET_BEACON_AREA_LIST(String mBeacon_UUID, String mBeacon_Major, String mBeacon_Minor)
	{		
		if(mBeacon_Major == null)
			return false;
		if(mBeacon_Minor == null)
			return false;
		
		// copiedLen is a byte; the largest value stored is 36, so the cast at each field never
		// overflows.
		byte checksum, copiedLen;
		int index, i;
		
		checksum = copiedLen = 0x00;
		index = 0;		
		mMsg = new byte[53];
		
		mMsg[index++] = CODE_STX; //Header
		mMsg[index++] = CODE_ENQ; //Header
		// Each byte is read back from mMsg after it is stored, so the checksum covers exactly what
		// went into the frame.
		checksum ^= mMsg[index-1];
		mMsg[index++] = CODE_CMD_GET_BEACON_AREA_LIST; //Header     
		checksum ^= mMsg[index-1];
		
		mMsg[index++] = (byte)0x00; //Data Extension Area
		checksum ^= mMsg[index-1];     
		
		mMsg[index++] = SIZE_GET_BEACON_AREA_LIST; //len     
		checksum ^= mMsg[index-1];
		
		// Fields longer than their slot are left out and sent as spaces only
		byte[] bBeacon_UUID = mBeacon_UUID.getBytes(Charset.forName("KSC5601"));
		copiedLen = 0;
		if(bBeacon_UUID.length <= 36)
		{
			for(i=0; i<bBeacon_UUID.length; i++)
			{
				mMsg[index++] = bBeacon_UUID[i];
				checksum ^= mMsg[index-1];
			}
			copiedLen = (byte) bBeacon_UUID.length;
		}
			
		for (i=copiedLen; i<36; i++) 
		{
			mMsg[index++] = CODE_SPACE;
			checksum ^= mMsg[index-1];
		}
		
		byte[] bBeacon_Major = mBeacon_Major.getBytes(Charset.forName("KSC5601"));
		copiedLen = 0;
		if(bBeacon_Major.length <= 5)
		{
			for(i=0; i<bBeacon_Major.length; i++)
			{
				mMsg[index++] = bBeacon_Major[i];
				checksum ^= mMsg[index-1];
			}
			copiedLen = (byte) bBeacon_Major.length;
		}
			
		for (i=copiedLen; i<5; i++) 
		{
			mMsg[index++] = CODE_SPACE;
			checksum ^= mMsg[index-1];
		}
		
		byte[] bBeacon_Minor = mBeacon_Minor.getBytes(Charset.forName("KSC5601"));
		copiedLen = 0;
		if(bBeacon_Minor.length <= 5)
		{
			for(i=0; i<bBeacon_Minor.length; i++)
			{
				mMsg[index++] = bBeacon_Minor[i];
				checksum ^= mMsg[index-1];
			}
			copiedLen = (byte) bBeacon_Minor.length;
		}
			
		for (i=copiedLen; i<5; i++) 
		{
			mMsg[index++] = CODE_SPACE;
			checksum ^= mMsg[index-1];
		}

        mMsg[index++] = checksum; //Parity
		
		mMsg[index++] = CODE_ETX; //End     
		
		return true;
	}
	
	
	/**
	 * Builds an 8-byte frame with a single type byte. With mType '1' the checksum is
	 * 0x05^0x43^0x00^0x01^0x31 = 0x76, so the frame is FF 05 43 00 01 31 76 FF.
	 */
	public boolean create_GET_SITE_LIST(char mType)
	{
		byte checksum;
		int index;
		
		checksum = 0x00;
		index = 0;		
		mMsg = new byte[8];
		
		mMsg[index++] = CODE_STX; //Header
		mMsg[index++] = CODE_ENQ; //Header
		checksum ^= mMsg[index-1];
		mMsg[index++] = CODE_CMD_GET_SITE_LIST; //Header     
		checksum ^= mMsg[index-1];
		
		mMsg[index++] = (byte)0x00; //Data Extension Area
		checksum ^= mMsg[index-1];     
		
		mMsg[index++] = SIZE_GET_SITE_LIST; //len     
		checksum ^= mMsg[index-1];
		
		
		// Accepts '0' to '5'; any other char is sent as a space.
		if( mType == '0' ||
			mType == '1' ||
			mType == '2' ||
			mType == '3' || 
			mType == '4' ||
			mType == '5')
		{
			mMsg[index++] = (byte)mType;
			checksum ^= mMsg[index-1];
		}
		else
		{
			mMsg[index++] = CODE_SPACE;
			checksum ^= mMsg[index-1];
		}
		
        mMsg[index++] = checksum; //Parity
		
		mMsg[index++] = CODE_ETX; //End     
		
		return true;
	}
	
	/**
	 * Builds an 11-byte frame whose only field is the 4-byte site code.
	 */
	public boolean create_GET_GROUP_LIST(String mSiteCode)
	{
		if(mSiteCode == null)
			return false;
		
		byte checksum, copiedLen;
		int index, i;
		
		checksum = copiedLen = 0x00;
		index = 0;		
		mMsg = new byte[11];  //Header(5) + datalen(4) + checksum(1) + end(1)
		
		mMsg[index++] = CODE_STX; //Header
		mMsg[index++] = CODE_ENQ; //Header
		checksum ^= mMsg[index-1];
		mMsg[index++] = CODE_CMD_GET_GROUP_LIST; //Header     
		checksum ^= mMsg[index-1];
		
		mMsg[index++] = (byte)0x00; //Data Extension Area
		checksum ^= mMsg[index-1];     
		
		mMsg[index++] = SIZE_GET_GROUP_LIST; //len     
		checksum ^= mMsg[index-1];
		
		byte[] bSiteCode = mSiteCode.getBytes(Charset.forName("KSC5601"));
		copiedLen = 0;
		if(bSiteCode.length <= 4)
		{
			for(i=0; i<bSiteCode.length; i++)
			{
				mMsg[index++] = bSiteCode[i];
				checksum ^= mMsg[index-1];
			}
			copiedLen = (byte) bSiteCode.length;
		}
			
		for (i=copiedLen; i<4; i++) 
		{
			mMsg[index++] = CODE_SPACE;
			checksum ^= mMsg[index-1];
		}
		
        mMsg[index++] = checksum; //Parity
		
		mMsg[index++] = CODE_ETX; //End     
		
		return true;
	}
	
	/**
	 * Builds a 21-byte frame: area code 11 and box number 3.
	 */
	public boolean create_GET_LOCKER_INFO(String mAreaCode, String mBoxNo)
	{
		if(mAreaCode == null)
			return false;
		if(mBoxNo == null)
			return false;
		
		byte checksum, copiedLen;
		int index, i;
		
		checksum = copiedLen = 0x00;
		index = 0;		
		mMsg = new byte[21]; // (5) header + data(14) + checksum(1) + end(1)
		
		
		mMsg[index++] = CODE_STX; //Header
		mMsg[index++] = CODE_ENQ; //Header
		checksum ^= mMsg[index-1];
		mMsg[index++] = CODE_CMD_GET_LOCKER_INFO; //Header     
		checksum ^= mMsg[index-1];
		
		mMsg[index++] = (byte)0x00; //Data Extension Area
		checksum ^= mMsg[index-1];     
		
		mMsg[index++] = SIZE_GET_LOCKER_INFO; //len     
		checksum ^= mMsg[index-1];
		
		byte[] bAreaCode = mAreaCode.getBytes(Charset.forName("KSC5601"));
		copiedLen = 0;
		if(bAreaCode.length <= 11)
		{
			for(i=0; i<bAreaCode.length; i++)
			{
				mMsg[index++] = bAreaCode[i];
				checksum ^= mMsg[index-1];
			}
			copiedLen = (byte) bAreaCode.length;
		}
			
		for (i=copiedLen; i<11; i++) 
		{
			mMsg[index++] = CODE_SPACE;
			checksum ^= mMsg[index-1];
		}
		
		byte[] bBoxNo = mBoxNo.getBytes(Charset.forName("KSC5601"));
		copiedLen = 0;
		if(bBoxNo.length <= 3)
		{
			for(i=0; i<bBoxNo.length; i++)
			{
				mMsg[index++] = bBoxNo[i];
				checksum ^= mMsg[index-1];
			}
			copiedLen = (byte) bBoxNo.length;
		}
			
		for (i=copiedLen; i<3; i++) 
		{
			mMsg[index++] = CODE_SPACE;
			checksum ^= mMsg[index-1];
		}
		
        mMsg[index++] = checksum; //Parity
		
		mMsg[index++] = CODE_ETX; //End     
		
		return true;
	}
	
	/**
	 * Builds a 34-byte frame: area 11, box 3, user phone 12 and a type byte. mUserPhone is not
	 * null-checked.
	 */
	public boolean create_GET_FEE_INFO(String mAreaCode, String mBoxNo, String mUserPhone, char mType)
	{
		if(mAreaCode == null)
			return false;
		if(mBoxNo == null)
			return false;
		
		byte checksum, copiedLen;
		int index, i;
		
		checksum = copiedLen = 0x00;
		index = 0;		
		mMsg = new byte[34]; // (5) header + data(27) + checksum(1) + end(1)
		
		
		mMsg[index++] = CODE_STX; //Header
		mMsg[index++] = CODE_ENQ; //Header
		checksum ^= mMsg[index-1];
		mMsg[index++] = CODE_CMD_GET_FEE_INFO; //Header     
		checksum ^= mMsg[index-1];
		
		mMsg[index++] = (byte)0x00; //Data Extension Area
		checksum ^= mMsg[index-1];     
		
		mMsg[index++] = SIZE_GET_FEE_INFO; //len     
		checksum ^= mMsg[index-1];
		
		byte[] bAreaCode = mAreaCode.getBytes(Charset.forName("KSC5601"));
		copiedLen = 0;
		if(bAreaCode.length <= 11)
		{
			for(i=0; i<bAreaCode.length; i++)
			{
				mMsg[index++] = bAreaCode[i];
				checksum ^= mMsg[index-1];
			}
			copiedLen = (byte) bAreaCode.length;
		}
			
		for (i=copiedLen; i<11; i++) 
		{
			mMsg[index++] = CODE_SPACE;
			checksum ^= mMsg[index-1];
		}
		
		byte[] bBoxNo = mBoxNo.getBytes(Charset.forName("KSC5601"));
		copiedLen = 0;
		if(bBoxNo.length <= 3)
		{
			for(i=0; i<bBoxNo.length; i++)
			{
				mMsg[index++] = bBoxNo[i];
				checksum ^= mMsg[index-1];
			}
			copiedLen = (byte) bBoxNo.length;
		}
			
		for (i=copiedLen; i<3; i++) 
		{
			mMsg[index++] = CODE_SPACE;
			checksum ^= mMsg[index-1];
		}
		
		byte[] bUserPhone = mUserPhone.getBytes(Charset.forName("KSC5601"));
		copiedLen = 0;
		if(bUserPhone.length <= 12)
		{
			for(i=0; i<bUserPhone.length; i++)
			{
				mMsg[index++] = bUserPhone[i];
				checksum ^= mMsg[index-1];
			}
			copiedLen = (byte) bUserPhone.length;
		}
			
		for (i=copiedLen; i<12; i++) 
		{
			mMsg[index++] = CODE_SPACE;
			checksum ^= mMsg[index-1];
		}
		
		// Only 'W', 'B' or 'P' is sent; other types become a space.
		if(mType == 'W' || mType == 'B' || mType == 'P')
		{
			mMsg[index++] = (byte)mType;
			checksum ^= mMsg[index-1];
		}
		else
		{
			mMsg[index++] = CODE_SPACE;
			checksum ^= mMsg[index-1];
		}
						
        mMsg[index++] = checksum; //Parity
		
		mMsg[index++] = CODE_ETX; //End     
		
		return true;
	}
	
	/**
	 * Builds a 23-byte frame: area 11, box 3, overtime flag 'Y'/'N' and a box status '0' to '5';
	 * rejected choices are sent as spaces.
	 */
	public boolean create_RETURN_LOCKER(String mAreaCode, String mBoxNo, char mOvertime, char mBoxStatus)
	{
		if(mAreaCode == null)
			return false;
		if(mBoxNo == null)
			return false;
		
		byte checksum, copiedLen;
		int index, i;
		
		checksum = copiedLen = 0x00;
		index = 0;		
		mMsg = new byte[23]; // (5) header + data(16) + checksum(1) + end(1)
		
		
		mMsg[index++] = CODE_STX; //Header
		mMsg[index++] = CODE_ENQ; //Header
		checksum ^= mMsg[index-1];
		mMsg[index++] = CODE_CMD_RETURN_LOCKER; //Header     
		checksum ^= mMsg[index-1];
		
		mMsg[index++] = (byte)0x00; //Data Extension Area
		checksum ^= mMsg[index-1];     
		
		mMsg[index++] = SIZE_RETURN_LOCKER; //len     
		checksum ^= mMsg[index-1];
		
		byte[] bAreaCode = mAreaCode.getBytes(Charset.forName("KSC5601"));
		copiedLen = 0;
		if(bAreaCode.length <= 11)
		{
			for(i=0; i<bAreaCode.length; i++)
			{
				mMsg[index++] = bAreaCode[i];
				checksum ^= mMsg[index-1];
			}
			copiedLen = (byte) bAreaCode.length;
		}
			
		for (i=copiedLen; i<11; i++) 
		{
			mMsg[index++] = CODE_SPACE;
			checksum ^= mMsg[index-1];
		}
		
		byte[] bBoxNo = mBoxNo.getBytes(Charset.forName("KSC5601"));
		copiedLen = 0;
		if(bBoxNo.length <= 3)
		{
			for(i=0; i<bBoxNo.length; i++)
			{
				mMsg[index++] = bBoxNo[i];
				checksum ^= mMsg[index-1];
			}
			copiedLen = (byte) bBoxNo.length;
		}
			
		for (i=copiedLen; i<3; i++) 
		{
			mMsg[index++] = CODE_SPACE;
			checksum ^= mMsg[index-1];
		}
		
		if(mOvertime == 'Y' || mOvertime == 'N')
		{
			mMsg[index++] = (byte)mOvertime;
			checksum ^= mMsg[index-1];
		}
		else
		{
			mMsg[index++] = CODE_SPACE;
			checksum ^= mMsg[index-1];
		}
		
		if( mBoxStatus == '0' ||
			mBoxStatus == '1' ||
			mBoxStatus == '2' ||
			mBoxStatus == '3' || 
			mBoxStatus == '4' ||
			mBoxStatus == '5')
		{
			mMsg[index++] = (byte)mBoxStatus;
			checksum ^= mMsg[index-1];
		}
		else
		{
			mMsg[index++] = CODE_SPACE;
			checksum ^= mMsg[index-1];
		}
						
        mMsg[index++] = checksum; //Parity
		
		mMsg[index++] = CODE_ETX; //End     
		
		return true;
	}
	
	/**
	 * Builds a 15-byte frame: group code 4 then site code 4. Only mGroupCode is null-checked.
	 */
	public boolean create_GET_AREA_LIST_GROUP(String mGroupCode, String mSiteCode)
	{
		if(mGroupCode == null)
			return false;
		
		byte checksum, copiedLen;
		int index, i;
		
		checksum = copiedLen = 0x00;
		index = 0;		
		mMsg = new byte[15];  //Header(5) + datalen(8) + checksum(1) + end(1)
		
		mMsg[index++] = CODE_STX; //Header
		mMsg[index++] = CODE_ENQ; //Header
		checksum ^= mMsg[index-1];
		mMsg[index++] = CODE_CMD_GET_AREA_LIST_GROUP; //Header     
		checksum ^= mMsg[index-1];
		
		mMsg[index++] = (byte)0x00; //Data Extension Area
		checksum ^= mMsg[index-1];     
		
		mMsg[index++] = SIZE_GET_AREA_LIST_GROUP; //len     
		checksum ^= mMsg[index-1];
		
		byte[] bGroupCode = mGroupCode.getBytes(Charset.forName("KSC5601"));
		copiedLen = 0;
		if(bGroupCode.length <= 4)
		{
			for(i=0; i<bGroupCode.length; i++)
			{
				mMsg[index++] = bGroupCode[i];
				checksum ^= mMsg[index-1];
			}
			copiedLen = (byte) bGroupCode.length;
		}
			
		for (i=copiedLen; i<4; i++) 
		{
			mMsg[index++] = CODE_SPACE;
			checksum ^= mMsg[index-1];
		}
		
		byte[] bSiteCode = mSiteCode.getBytes(Charset.forName("KSC5601"));
		copiedLen = 0;
		if(bSiteCode.length <= 4)
		{
			for(i=0; i<bSiteCode.length; i++)
			{
				mMsg[index++] = bSiteCode[i];
				checksum ^= mMsg[index-1];
			}
			copiedLen = (byte) bSiteCode.length;
		}
			
		for (i=copiedLen; i<4; i++) 
		{
			mMsg[index++] = CODE_SPACE;
			checksum ^= mMsg[index-1];
		}
		
        mMsg[index++] = checksum; //Parity
		
		mMsg[index++] = CODE_ETX; //End     
		
		return true;
	}

	
	/**
	 * Builds a 65-byte frame: area 11, box 3, amount 6, phone 12, single, time type, locker flag,
	 * action type 2, second phone 12, term type, term 3, password 4, request type. Only area and
	 * box are null-checked; false means mMsg was not touched.
	 */
	public boolean create_REQ_KIOSK_PAY_AUTHCODE(String mAreaCode, String mBoxNo, String mAmount, String mPhone,
		char mIsSingle, char mSetTimeType, char mIsLocker, String mActionType, String mCouplePhone, char mTermType,
		String mTerm, String mPassword, char mReqType)
	{
		int i;
		// 65 = 5 header + 58 payload (SIZE_REQ_KIOSK_PAY_AUTHCODE) + 2.
		int cmd_size = 65;
		int pos = 0;
		byte checksum = 0;
		boolean bSuccess = false;
		
		if(mAreaCode != null && mBoxNo != null)
		{
			mMsg = new byte[cmd_size];
			// STX, ENQ, command, data length (2 bytes); the checksum covers everything after STX
			mMsg[pos++] = CODE_STX;
			mMsg[pos] = CODE_ENQ; checksum ^= mMsg[pos++];
			mMsg[pos] = CODE_CMD_REQ_KIOSK_PAY_AUTHCODE; checksum ^= mMsg[pos++];
			mMsg[pos] = 0x00; checksum ^= mMsg[pos++];
			mMsg[pos] = SIZE_REQ_KIOSK_PAY_AUTHCODE; checksum ^= mMsg[pos++];
			
			byte[] bAreaCode = mAreaCode.getBytes(Charset.forName("KSC5601"));
			i = 0;
			if(bAreaCode.length <= 11)
			{
				for(i=0; i<bAreaCode.length; i++)
				{
					mMsg[pos] = bAreaCode[i];
					checksum ^= mMsg[pos++];
				}
			}
			// Continues from where the copy loop left i: after a fit i equals the byte length,
			// after an over-long value i is still 0 and the whole field becomes spaces.
			for( ; i<11; i++)			
			{
				mMsg[pos] = CODE_SPACE;
				checksum ^= mMsg[pos++];
			}
			
			byte[] bBoxNo = mBoxNo.getBytes(Charset.forName("KSC5601"));
			i = 0;
			if(bBoxNo.length <= 3)
			{
				for(i=0; i<bBoxNo.length; i++)
				{
					mMsg[pos] = bBoxNo[i];
					checksum ^= mMsg[pos++];
				}
			}
			for( ; i<3; i++)
			{
				mMsg[pos] = CODE_SPACE;
				checksum ^= mMsg[pos++];
			}
			
			byte[] bAmount = mAmount.getBytes(Charset.forName("KSC5601"));
			i = 0;
			if(bAmount.length <= 6)
			{
				for(i=0; i<bAmount.length; i++)
				{
					mMsg[pos] = bAmount[i];
					checksum ^= mMsg[pos++];
				}
			}
			for( ; i<6; i++)
			{
				mMsg[pos] = CODE_SPACE;
				checksum ^= mMsg[pos++];
			}
			
			byte[] bPhone = mPhone.getBytes(Charset.forName("KSC5601"));
			i = 0;
			if(bPhone.length <= 12)
			{
				for(i=0; i<bPhone.length; i++)
				{
					mMsg[pos] = bPhone[i];
					checksum ^= mMsg[pos++];
				}
			}
			for( ; i<12; i++)
			{
				mMsg[pos] = CODE_SPACE;
				checksum ^= mMsg[pos++];
			}
			
			// Single-character fields accept only their listed letters; anything else becomes a
			// space.
			if(mIsSingle == 'Y' || mIsSingle == 'N') {
				mMsg[pos] = (byte) mIsSingle;
				checksum ^= mMsg[pos++];
			} else {
				mMsg[pos] = CODE_SPACE;
				checksum ^= mMsg[pos++];
			}
			
			// Time type accepts 'N' here in addition to 'S' and 'E'.
			if(mSetTimeType == 'S' || mSetTimeType == 'E' || mSetTimeType == 'N') {
				mMsg[pos] = (byte) mSetTimeType;
				checksum ^= mMsg[pos++];
			} else {
				mMsg[pos] = CODE_SPACE;
				checksum ^= mMsg[pos++];
			}
			
			if(mIsLocker == 'Y' || mIsLocker == 'N') {
				mMsg[pos] = (byte) mIsLocker;
				checksum ^= mMsg[pos++];
			} else {
				mMsg[pos] = CODE_SPACE;
				checksum ^= mMsg[pos++];
			}
			
			byte[] bActionType = mActionType.getBytes(Charset.forName("KSC5601"));
			i = 0;
			if(bActionType.length <= 2)
			{
				for(i=0; i<bActionType.length; i++)
				{
					mMsg[pos] = bActionType[i];
					checksum ^= mMsg[pos++];
				}
			}
			for( ; i<2; i++)
			{
				mMsg[pos] = CODE_SPACE;
				checksum ^= mMsg[pos++];
			}
			
			byte[] bCouplePhone = mCouplePhone.getBytes(Charset.forName("KSC5601"));
			i = 0;
			if(bCouplePhone.length <= 12)
			{
				for(i=0; i<bCouplePhone.length; i++)
				{
					mMsg[pos] = bCouplePhone[i];
					checksum ^= mMsg[pos++];
				}
			}
			for( ; i<12; i++)
			{
				mMsg[pos] = CODE_SPACE;
				checksum ^= mMsg[pos++];
			}
			
			// Term type is 'M' or 'T'.
			if(mTermType == 'M' || mTermType == 'T') {
				mMsg[pos] = (byte) mTermType;
				checksum ^= mMsg[pos++];
			} else {
				mMsg[pos] = CODE_SPACE;
				checksum ^= mMsg[pos++];
			}
			
			byte[] bTerm = mTerm.getBytes(Charset.forName("KSC5601"));
			i = 0;
			if(bTerm.length <= 3)
			{
				for(i=0; i<bTerm.length; i++)
				{
					mMsg[pos] = bTerm[i];
					checksum ^= mMsg[pos++];
				}
			}
			for( ; i<3; i++)
			{
				mMsg[pos] = CODE_SPACE;
				checksum ^= mMsg[pos++];
			}
			
			byte[] bPassword = mPassword.getBytes(Charset.forName("KSC5601"));
			i = 0;
			if(bPassword.length <= 4)
			{
				for(i=0; i<bPassword.length; i++)
				{
					mMsg[pos] = bPassword[i];
					checksum ^= mMsg[pos++];
				}
			}
			for( ; i<4; i++)
			{
				mMsg[pos] = CODE_SPACE;
				checksum ^= mMsg[pos++];
			}
			
			// Request type is 'P' or 'I'.
			if(mReqType == 'P' || mReqType == 'I') {
				mMsg[pos] = (byte) mReqType;
				checksum ^= mMsg[pos++];
			} else {
				mMsg[pos] = CODE_SPACE;
				checksum ^= mMsg[pos++];
			}
			
			mMsg[pos++] = checksum;
			mMsg[pos++] = CODE_ETX;

			bSuccess = true;
		}
		
		return bSuccess;
	}
	
	/**
	 * Builds a variable-length frame: user phone 12, enable flag, a fixed 'A' byte, package name
	 * 50 and the token bytes without padding. Only mUserPhone is null-checked.
	 */
	public boolean create_REQ_PUSH_SET(String mUserPhone, boolean bEnable, String mPackage, String mToken)
	{
		int i;
		int pos = 0;
		byte checksum = 0;
		boolean bSuccess = false;
		
		if(mUserPhone != null)
		{
			// Payload is 12 + 1 + 1 + 50 + token = 64 + token, plus 7 framing bytes; the size is
			// taken from mToken.length(), a character count.
			int cmd_size = 71 + mToken.length();
			mMsg = new byte[cmd_size];
			// STX, ENQ, command, data length (2 bytes); the checksum covers everything after STX
			mMsg[pos++] = CODE_STX;
			mMsg[pos] = CODE_ENQ; checksum ^= mMsg[pos++];
			mMsg[pos] = CODE_CMD_REQ_PUSH_SET; checksum ^= mMsg[pos++];
			// Big-endian split of the payload length: a 152-character token gives cmd_size 223 and
			// length 216, written as 0x00 and 0xD8.
			mMsg[pos] = (byte) ((cmd_size - 7) / 256); checksum ^= mMsg[pos++];
			mMsg[pos] = (byte) ((cmd_size - 7) % 256); checksum ^= mMsg[pos++];
			
			byte[] bUserPhone = mUserPhone.getBytes(Charset.forName("KSC5601"));
			i = 0;
			if(bUserPhone.length <= 12)
			{
				for(i=0; i<bUserPhone.length; i++)
				{
					mMsg[pos] = bUserPhone[i];
					checksum ^= mMsg[pos++];
				}
			}
			for( ; i<12; i++)
			{
				mMsg[pos] = CODE_SPACE;
				checksum ^= mMsg[pos++];
			}
			
			mMsg[pos] = 'N';
			if(bEnable == true) {
				mMsg[pos] ='Y';
			}
			checksum ^= mMsg[pos++];
			
			// A constant 'A' byte always occupies this position.
			mMsg[pos] = 'A';
			checksum ^= mMsg[pos++];
			
			byte[] bPackage = mPackage.getBytes(Charset.forName("KSC5601"));
			
			// Unlike the other fields, the package name is cut at 50 bytes instead of being
			// blanked when longer; shorter names are padded with spaces.
			for(i=0; i<50; i++) {
				if(i<bPackage.length) {
					mMsg[pos] = bPackage[i];
				}
				else
				{
					mMsg[pos] = CODE_SPACE;
				}
				checksum ^= mMsg[pos++];
			}
			
			byte[] bToken = mToken.getBytes(Charset.forName("KSC5601"));
			
			// The token fills the rest of the payload as-is, with no length prefix or padding.
			for(i=0; i<bToken.length; i++) {
				mMsg[pos] = bToken[i];
				checksum ^= mMsg[pos++];
			}
			
			mMsg[pos++] = checksum;
			mMsg[pos++] = CODE_ETX;
			bSuccess = true;
		}
		
		return bSuccess;
	}
	
	/**
	 * Builds a variable frame: area 11, box 3, phone 12, receive type, a 2-byte decimal memo
	 * length and the memo bytes. Only mAreaCode is null-checked.
	 */
	public boolean create_REQ_NEW_WASH(String mAreaCode, String mBoxNo, String mUserPhone, char mRecvType, String mMemo)
	{
		int pos = 0;
		byte checksum = 0;
		boolean bSuccess = false;
		
		if(mAreaCode != null)
		{
			// Byte length after KSC5601 encoding, so a four-character Hangul memo counts 8.
			int memo_length = mMemo.getBytes(Charset.forName("KSC5601")).length;
			// 29 fixed payload bytes (11 + 3 + 12 + 1 + 2) plus the memo plus 7 framing bytes; a
			// 20-byte memo gives 56 bytes and a length field of 49.
			int cmd_size = 29 + memo_length + 7;
			mMsg = new byte[cmd_size];
			// STX, ENQ, command, data length (2 bytes); the checksum covers everything after STX
			mMsg[pos++] = CODE_STX;
			mMsg[pos] = CODE_ENQ; checksum ^= mMsg[pos++];
			mMsg[pos] = CODE_CMD_REQ_NEW_WASH; checksum ^= mMsg[pos++];
			mMsg[pos] = (byte) ((cmd_size - 7) / 256); checksum ^= mMsg[pos++];
			mMsg[pos] = (byte) ((cmd_size - 7) % 256); checksum ^= mMsg[pos++];
			
			checksum = Globals.makeStringToPacket(mAreaCode, 11, mMsg, pos, checksum);
			pos += 11;
			checksum = Globals.makeStringToPacket(mBoxNo, 3, mMsg, pos, checksum);
			pos += 3;
			checksum = Globals.makeStringToPacket(mUserPhone, 12, mMsg, pos, checksum);
			pos += 12;
			// Receive type is 'S' or 'B'; other values become a space.
			if(mRecvType == 'S' || mRecvType == 'B') {
				mMsg[pos] = (byte) mRecvType;
				checksum ^= mMsg[pos++];
			} else {
				mMsg[pos] = CODE_SPACE;
				checksum ^= mMsg[pos++];
			}
			// The memo length goes out as decimal text in two bytes, e.g. 20 becomes "20".
			checksum = Globals.makeStringToPacket(""+memo_length, 2, mMsg, pos, checksum);
			pos += 2;
			// The memo field is exactly as wide as its encoded bytes, so it is copied without
			// padding.
			checksum = Globals.makeStringToPacket(mMemo, memo_length, mMsg, pos, checksum);
			pos += memo_length;
			mMsg[pos++] = checksum;
			mMsg[pos++] = CODE_ETX;
			bSuccess = true;
		}
		
		return bSuccess;
	}
	
	/**
	 * Builds a variable frame: area 11, box list with 2-byte length, user phone 12, manager phone
	 * 12, request id 10, fee 6, memo with 2-byte length and picture address with 2-byte length.
	 * Only mAreaCode is null-checked.
	 */
	public boolean create_REQ_END_WASH(String mAreaCode, ArrayList<Integer> mBoxNoSet, String mUserPhone, String mMngPhone, String mWashReqId, String mWashFee, String mMemoText, String mMemoPicUrl)
	{
		int i;

		int pos = 0;
		byte checksum = 0;
		boolean bSuccess = false;
		
		if(mAreaCode != null)
		{
			String mBoxNo = "";
			
			// Each box number is followed by '|', including the last: [3, 12] becomes "3|12|", 5
			// bytes.
			for(i=0; i<mBoxNoSet.size(); i++) {
				mBoxNo += String.valueOf(mBoxNoSet.get(i)) + "|";
			}		
			
			int boxno_length= mBoxNo.getBytes(Charset.forName("KSC5601")).length;
			int memo_length = mMemoText.getBytes(Charset.forName("KSC5601")).length;
			int memopicurl_length = mMemoPicUrl.getBytes(Charset.forName("KSC5601")).length;

			// Logs the joined box list and the three byte lengths used to size the frame.
			Log.i("세탁소", mBoxNo + " " + boxno_length + " " + memo_length + " " + memopicurl_length + " ");
			
			// 57 fixed payload bytes plus the three variable fields plus 7 framing bytes; with 5,
			// 20 and 40 variable bytes the frame is 129 bytes and the length 122.
			int cmd_size = 57 + boxno_length + memo_length + memopicurl_length + 7;
			
			mMsg = new byte[cmd_size];
			// STX, ENQ, command, data length (2 bytes); the checksum covers everything after STX
			mMsg[pos++] = CODE_STX;
			mMsg[pos] = CODE_ENQ; checksum ^= mMsg[pos++];
			mMsg[pos] = CODE_CMD_REQ_END_WASH; checksum ^= mMsg[pos++];
			mMsg[pos] = (byte) ((cmd_size - 7) / 256); checksum ^= mMsg[pos++];
			mMsg[pos] = (byte) ((cmd_size - 7) % 256); checksum ^= mMsg[pos++];
						
			// 1 SMTAreaCD 11
			checksum = Globals.makeStringToPacket(mAreaCode, 11, mMsg, pos, checksum);
			pos += 11;
			
			// 2 보관함번호길이 2, 보관함번호 가변
			checksum = Globals.makeStringToPacket(""+boxno_length, 2, mMsg, pos, checksum);
			pos += 2;
			checksum = Globals.makeStringToPacket(mBoxNo, boxno_length, mMsg, pos, checksum);
			pos += boxno_length;
			
			// 3 사용자폰번호 12
			checksum = Globals.makeStringToPacket(mUserPhone, 12, mMsg, pos, checksum);
			pos += 12;
			
			// 4 관리자폰번호 12
			checksum = Globals.makeStringToPacket(mMngPhone, 12, mMsg, pos, checksum);
			pos += 12;
			
			// 5 요청번호 10
			checksum = Globals.makeStringToPacket(mWashReqId, 10, mMsg, pos, checksum);
			pos += 10;
			
			// 6 의류수거비 6
			checksum = Globals.makeStringToPacket(mWashFee, 6, mMsg, pos, checksum);
			pos += 6;
			
			// 7 강판메모길이 2
			// 8 강판메모내용 가변
			checksum = Globals.makeStringToPacket(""+memo_length, 2, mMsg, pos, checksum);
			pos += 2;
			checksum = Globals.makeStringToPacket(mMemoText, memo_length, mMsg, pos, checksum);
			pos += memo_length;
			
			// 9 강판사진주소길이 2
			// 10 강판사진주소 가변
			checksum = Globals.makeStringToPacket(""+memopicurl_length, 2, mMsg, pos, checksum);
			pos += 2;
			checksum = Globals.makeStringToPacket(mMemoPicUrl, memopicurl_length, mMsg, pos, checksum);
			pos += memopicurl_length;
			
			mMsg[pos++] = checksum;
			mMsg[pos++] = CODE_ETX;
			bSuccess = true;
		}

		
		return bSuccess;
	}


	
	/**
	 * Builds a 34-byte frame: area 11, manager phone 12, type 'R'/'S' and a 3-byte search term.
	 * Only mAreaCode is null-checked.
	 */
	public boolean create_GET_WASH_REQ_LIST( String mAreaCode, String mMngPhone, char mType, String mSearchTerm )
	{
		if ( mAreaCode == null )
			return false;
		
		int i;
		int size;
		
		byte[] bAreaCode;
		byte[] bMngPhone;
		byte[] bSearchTerm;
		
		byte	checkSum = 0x00;
		int		index = 0;
		int		startPos = 0;


		// Header 5 + fields 11 + 12 + 1 + 3 + checksum and ETX 2 = 34.
		size = 5 + 11 + 12 + 1 + 3 + 2;
		mMsg = new byte[size];

		// start marker, not part of the checksum
		mMsg[index++] = CODE_STX;
		mMsg[index++] = CODE_ENQ;
		checkSum ^= mMsg[index-1];

		// command
		mMsg[index++] = CODE_CMD_GET_WASH_REQ_LIST;
		checkSum ^= mMsg[index-1];

		// data length (two bytes)
		mMsg[index++] = 0x00;
		checkSum ^= mMsg[index-1];
		mMsg[index++] = SIZE_GET_WASH_REQ_LIST;
		checkSum ^= mMsg[index-1];

		
		//---------------------------
		// AREA CODE (11)
		bAreaCode = mAreaCode.getBytes(Charset.forName("KSC5601"));
		if ( bAreaCode.length <= 11 )
		{
			for ( i = 0; i < bAreaCode.length; i++ )
			{
				mMsg[index++] = bAreaCode[i];
				checkSum ^= mMsg[index-1]; 
			}
			// startPos records how many bytes were copied; it stays 0 when the value is too long,
			// so the padding loop then fills all 11 bytes.
			startPos = bAreaCode.length;
		}
		
		for ( i = startPos; i < 11; i++ )
		{
			// The char ' ' is stored as byte 0x20, the same value as CODE_SPACE.
			mMsg[index++] = ' ';
			checkSum ^= mMsg[index-1]; 
		}

		//---------------------------
		// MANAGER
		startPos = 0; bMngPhone = mMngPhone.getBytes(Charset.forName("KSC5601"));
		if ( bMngPhone.length <= 12 )
		{
			for ( i = 0; i < bMngPhone.length; i++ )
			{
				mMsg[index++] = bMngPhone[i];
				checkSum ^= mMsg[index-1]; 
			}
			startPos = bMngPhone.length;
		}
	
		for ( i = startPos; i < 12; i++ )
		{
			mMsg[index++] = ' ';
			checkSum ^= mMsg[index-1]; 
		}
		
		//---------------------------
		// TYPE
		if ( mType == 'R' || mType == 'S' )
		{
			mMsg[index++] = (byte) mType;
			checkSum ^= mMsg[index-1];
		}
		else
		{
			mMsg[index++] = ' ';
			checkSum ^= mMsg[index-1]; 
		}
		
		
		//---------------------------
		// SEARCH TERM
		startPos = 0; bSearchTerm = mSearchTerm.getBytes(Charset.forName("KSC5601"));
		if ( bSearchTerm.length <= 3 )
		{
			for ( i = 0; i < bSearchTerm.length; i++ )
			{
				mMsg[index++] = bSearchTerm[i];
				checkSum ^= mMsg[index-1]; 
			}
			startPos = bSearchTerm.length;
		}
	
		for ( i = startPos; i < 3; i++ )
		{
			mMsg[index++] = ' ';
			checkSum ^= mMsg[index-1]; 
		}
		//----------------------------------
		
		mMsg[index++] = checkSum;
		mMsg[index++] = CODE_ETX;
		return true;
	}

	
	/**
	 * Builds a 19-byte frame whose only field is the 12-byte manager phone.
	 */
	public boolean create_CHECK_AREA_MANAGER( String mMngPhone )
	{
		if ( mMngPhone == null )
			return false;
	
		int i;
		int size;
		
		byte[] bMngPhone;
		
		byte	checkSum = 0x00;
		int		index = 0;
		int		startPos = 0;
		
		
		size = 5 + 12 + 2;
		mMsg = new byte[size];
		
		// start marker, not part of the checksum
		mMsg[index++] = CODE_STX;
		mMsg[index++] = CODE_ENQ;
		checkSum ^= mMsg[index-1];

		// command
		mMsg[index++] = CODE_CMD_CHECK_AREA_MANAGER;
		checkSum ^= mMsg[index-1];

		// data length (two bytes)
		mMsg[index++] = 0x00;
		checkSum ^= mMsg[index-1];
		mMsg[index++] = SIZE_CHECK_AREA_MANAGER;
		checkSum ^= mMsg[index-1];

		//---------------------------
		// MANAGER
		bMngPhone = mMngPhone.getBytes(Charset.forName("KSC5601"));
		if ( bMngPhone.length <= 12 )
		{
			for ( i = 0; i < bMngPhone.length; i++ )
			{
				mMsg[index++] = bMngPhone[i];
				checkSum ^= mMsg[index-1]; 
			}
			startPos = bMngPhone.length;
		}
	
		for ( i = startPos; i < 12; i++ )
		{
			mMsg[index++] = ' ';
			checkSum ^= mMsg[index-1]; 
		}
		
		
		mMsg[index++] = checkSum;
		mMsg[index++] = CODE_ETX;
		
		return true;
	}

	
	/**
	 * Same 19-byte layout as create_CHECK_AREA_MANAGER; only the command byte differs.
	 */
	public boolean create_GET_MGR_AREALIST( String mMngPhone )
	{
		if ( mMngPhone == null )
			return false;
	
		int i;
		int size;
		
		byte[] bMngPhone;
		
		byte	checkSum = 0x00;
		int		index = 0;
		int		startPos = 0;
		
		
		size = 5 + 12 + 2;
		mMsg = new byte[size];
		
		// start marker, not part of the checksum
		mMsg[index++] = CODE_STX;
		mMsg[index++] = CODE_ENQ;
		checkSum ^= mMsg[index-1];

		// command
		mMsg[index++] = CODE_CMD_GET_MGR_AREALIST;
		checkSum ^= mMsg[index-1];

		// data length (two bytes)
		mMsg[index++] = 0x00;
		checkSum ^= mMsg[index-1];
		mMsg[index++] = SIZE_GET_MGR_AREALIST;
		checkSum ^= mMsg[index-1];

		//---------------------------
		// MANAGER
		bMngPhone = mMngPhone.getBytes(Charset.forName("KSC5601"));
		if ( bMngPhone.length <= 12 )
		{
			for ( i = 0; i < bMngPhone.length; i++ )
			{
				mMsg[index++] = bMngPhone[i];
				checkSum ^= mMsg[index-1]; 
			}
			startPos = bMngPhone.length;
		}
	
		for ( i = startPos; i < 12; i++ )
		{
			mMsg[index++] = ' ';
			checkSum ^= mMsg[index-1]; 
		}
		
		
		mMsg[index++] = checkSum;
		mMsg[index++] = CODE_ETX;
		
		return true;
	}


	/**
	 * Builds a 45-byte frame: area 11, action type 'A'/'M'/'D', manager phone 12, user type
	 * 'O'/'M', receive flag 'Y'/'N' and a second phone 12. Only mAreaCode is null-checked.
	 */
	public boolean create_UPDATE_MANAGER( String mAreaCode, char mType, String mMngPhone, char mUserType, char mRecvMsg, String mModifyPhone )
	{
		if ( mAreaCode == null )
			return false;
		
		int i;
		int size;
		
		byte[] bAreaCode;
		byte[] bMngPhone;
		byte[] bModifyPhone;
		
		byte	checkSum = 0x00;
		int		index = 0;
		int		startPos = 0;


		// 5 + 38 payload + 2 = 45.
		size = 5 + 11 + 1 + 12 + 1 + 1 + 12 + 2;
		mMsg = new byte[size];
		
		// start marker, not part of the checksum
		mMsg[index++] = CODE_STX;
		mMsg[index++] = CODE_ENQ;
		checkSum ^= mMsg[index-1];

		// command
		mMsg[index++] = CODE_CMD_UPDATE_MANAGER;
		checkSum ^= mMsg[index-1];

		// data length (two bytes)
		mMsg[index++] = 0x00;
		checkSum ^= mMsg[index-1];
		mMsg[index++] = SIZE_UPDATE_MANAGER;
		checkSum ^= mMsg[index-1];


		//---------------------------
		// AREA CODE (11)
		bAreaCode = mAreaCode.getBytes(Charset.forName("KSC5601"));
		if ( bAreaCode.length <= 11 )
		{
			for ( i = 0; i < bAreaCode.length; i++ )
			{
				mMsg[index++] = bAreaCode[i];
				checkSum ^= mMsg[index-1]; 
			}
			startPos = bAreaCode.length;
		}
		
		for ( i = startPos; i < 11; i++ )
		{
			mMsg[index++] = ' ';
			checkSum ^= mMsg[index-1]; 
		}

		
		//---------------------------
		// TYPE
		if ( mType == 'A' || mType == 'M' || mType == 'D' )
		{
			mMsg[index++] = (byte) mType;
			checkSum ^= mMsg[index-1];
		}
		else
		{
			mMsg[index++] = ' ';
			checkSum ^= mMsg[index-1]; 
		}

			
		//---------------------------
		// MANAGER
		startPos = 0; bMngPhone = mMngPhone.getBytes(Charset.forName("KSC5601"));
		if ( bMngPhone.length <= 12 )
		{
			for ( i = 0; i < bMngPhone.length; i++ )
			{
				mMsg[index++] = bMngPhone[i];
				checkSum ^= mMsg[index-1]; 
			}
			startPos = bMngPhone.length;
		}
	
		for ( i = startPos; i < 12; i++ )
		{
			mMsg[index++] = ' ';
			checkSum ^= mMsg[index-1]; 
		}

		
		//---------------------------
		// USER TYPE
		if ( mUserType == 'O' || mUserType == 'M' )
		{
			mMsg[index++] = (byte) mUserType;
			checkSum ^= mMsg[index-1];
		}
		else
		{
			mMsg[index++] = ' ';
			checkSum ^= mMsg[index-1]; 
		}

		//---------------------------
		// RECV MSG
		if ( mRecvMsg == 'Y' || mRecvMsg == 'N' )
		{
			mMsg[index++] = (byte) mRecvMsg;
			checkSum ^= mMsg[index-1];
		}
		else
		{
			mMsg[index++] = ' ';
			checkSum ^= mMsg[index-1]; 
		}

		
		//---------------------------
		// MODIFY PHONE
		startPos = 0; bModifyPhone = mModifyPhone.getBytes(Charset.forName("KSC5601"));
		if ( bModifyPhone.length <= 12 )
		{
			for ( i = 0; i < bModifyPhone.length; i++ )
			{
				mMsg[index++] = bModifyPhone[i];
				checkSum ^= mMsg[index-1]; 
			}
			startPos = bModifyPhone.length;
		}
	
		for ( i = startPos; i < 12; i++ )
		{
			mMsg[index++] = ' ';
			checkSum ^= mMsg[index-1]; 
		}

		
		
		mMsg[index++] = checkSum;
		mMsg[index++] = CODE_ETX;
		
		return true;
	}

	
	/**
	 * Builds a 30-byte frame: area 11 and manager phone 12. Only mMngPhone is null-checked before
	 * both are encoded.
	 */
	public boolean create_GET_AREA_MGR_LIST( String mAreaCode, String mMngPhone )
	{
		if ( mMngPhone == null )
			return false;
	
		int i;
		int size;
		
		byte[] bAreaCode;
		byte[] bMngPhone;
		
		byte	checkSum = 0x00;
		int		index = 0;
		int		startPos = 0;
		
		
		size = 5 + 11 + 12 + 2;
		mMsg = new byte[size];
		
		// start marker, not part of the checksum
		mMsg[index++] = CODE_STX;
		mMsg[index++] = CODE_ENQ;
		checkSum ^= mMsg[index-1];

		// command
		mMsg[index++] = CODE_CMD_GET_AREA_MGR_LIST;
		checkSum ^= mMsg[index-1];

		// data length (two bytes)
		mMsg[index++] = 0x00;
		checkSum ^= mMsg[index-1];
		mMsg[index++] = SIZE_GET_AREA_MGR_LIST;
		checkSum ^= mMsg[index-1];
		
		
		//---------------------------
		// AREA CODE (11)
		bAreaCode = mAreaCode.getBytes(Charset.forName("KSC5601"));
		if ( bAreaCode.length <= 11 )
		{
			for ( i = 0; i < bAreaCode.length; i++ )
			{
				mMsg[index++] = bAreaCode[i];
				checkSum ^= mMsg[index-1]; 
			}
			startPos = bAreaCode.length;
		}
		
		for ( i = startPos; i < 11; i++ )
		{
			mMsg[index++] = ' ';
			checkSum ^= mMsg[index-1]; 
		}
		

		//---------------------------
		// MANAGER
		startPos = 0; bMngPhone = mMngPhone.getBytes(Charset.forName("KSC5601"));
		if ( bMngPhone.length <= 12 )
		{
			for ( i = 0; i < bMngPhone.length; i++ )
			{
				mMsg[index++] = bMngPhone[i];
				checkSum ^= mMsg[index-1]; 
			}
			startPos = bMngPhone.length;
		}
	
		for ( i = startPos; i < 12; i++ )
		{
			mMsg[index++] = ' ';
			checkSum ^= mMsg[index-1]; 
		}
		
		
		mMsg[index++] = checkSum;
		mMsg[index++] = CODE_ETX;
		
		return true;
	}

	
	/**
	 * Builds a 135-byte frame: manager phone 12, user phone 12, area 11, box 3 and a 90-byte
	 * message. Only mAreaCode is null-checked.
	 */
	public boolean create_SEND_MSG_NEW_WASH( String mMngPhone, String mUserPhone, String mAreaCode, String mBoxNo, String mMessage )
	{
		if ( mAreaCode == null )
			return false;
		
		int i;
		int size;
		
		byte[] bAreaCode;
		byte[] bMngPhone;
		byte[] bUserPhone;
		byte[] bBoxNo;
		byte[] bMessage;
		
		byte	checkSum = 0x00;
		int		index = 0;
		int		startPos = 0;


		// 5 + 128 payload + 2 = 135.
		size = 5 + 12 + 12 + 11 + 3 + 90 + 2;
		mMsg = new byte[size];

		// start marker, not part of the checksum
		mMsg[index++] = CODE_STX;
		mMsg[index++] = CODE_ENQ;
		checkSum ^= mMsg[index-1];

		// command
		mMsg[index++] = CODE_CMD_SEND_MSG_NEW_WASH;
		checkSum ^= mMsg[index-1];

		// data length (two bytes)
		mMsg[index++] = 0x00;
		checkSum ^= mMsg[index-1];
		// The cast is needed because 128 does not fit a signed byte; the length byte goes out as
		// 0x80.
		mMsg[index++] = (byte) SIZE_SEND_MSG_NEW_WASH;
		checkSum ^= mMsg[index-1];

		
		//---------------------------
		// MANAGER
		bMngPhone = mMngPhone.getBytes(Charset.forName("KSC5601"));
		if ( bMngPhone.length <= 12 )
		{
			for ( i = 0; i < bMngPhone.length; i++ )
			{
				mMsg[index++] = bMngPhone[i];
				checkSum ^= mMsg[index-1]; 
			}
			startPos = bMngPhone.length;
		}
	
		for ( i = startPos; i < 12; i++ )
		{
			mMsg[index++] = ' ';
			checkSum ^= mMsg[index-1]; 
		}
		
		//---------------------------
		// USER PHONE
		startPos = 0; bUserPhone = mUserPhone.getBytes(Charset.forName("KSC5601"));
		if ( bUserPhone.length <= 12 )
		{
			for ( i = 0; i < bUserPhone.length; i++ )
			{
				mMsg[index++] = bUserPhone[i];
				checkSum ^= mMsg[index-1]; 
			}
			startPos = bUserPhone.length;
		}
	
		for ( i = startPos; i < 12; i++ )
		{
			mMsg[index++] = ' ';
			checkSum ^= mMsg[index-1]; 
		}
		
		//---------------------------
		// AREA CODE (11)
		startPos = 0; bAreaCode = mAreaCode.getBytes(Charset.forName("KSC5601"));
		if ( bAreaCode.length <= 11 )
		{
			for ( i = 0; i < bAreaCode.length; i++ )
			{
				mMsg[index++] = bAreaCode[i];
				checkSum ^= mMsg[index-1]; 
			}
			startPos = bAreaCode.length;
		}
		
		for ( i = startPos; i < 11; i++ )
		{
			mMsg[index++] = ' ';
			checkSum ^= mMsg[index-1]; 
		}

		//---------------------------
		// BOX NO
		startPos = 0; bBoxNo = mBoxNo.getBytes(Charset.forName("KSC5601"));
		if ( bBoxNo.length <= 3 )
		{
			for ( i = 0; i < bBoxNo.length; i++ )
			{
				mMsg[index++] = bBoxNo[i];
				checkSum ^= mMsg[index-1]; 
			}
			startPos = bBoxNo.length;
		}

		for ( i = startPos; i < 3; i++ )
		{
			mMsg[index++] = ' ';
			checkSum ^= mMsg[index-1]; 
		}
		//---------------------------
		// MESSAGE
		startPos = 0; bMessage = mMessage.getBytes(Charset.forName("KSC5601"));
		// The message may use up to 90 bytes, i.e. 45 Hangul characters; a longer one is sent as
		// 90 spaces.
		if ( bMessage.length <= 90 )
		{
			for ( i = 0; i < bMessage.length; i++ )
			{
				mMsg[index++] = bMessage[i];
				checkSum ^= mMsg[index-1]; 
			}
			startPos = bMessage.length;
		}
	
		for ( i = startPos; i < 90; i++ )
		{
			mMsg[index++] = ' ';
			checkSum ^= mMsg[index-1]; 
		}
		//----------------------------------
		
		mMsg[index++] = checkSum;
		mMsg[index++] = CODE_ETX;
		return true;
	}


	////////////////////////////////////////////////////////////////////////////////////
	// Variables
	////////////////////////////////////////////////////////////////////////////////////

	public boolean create_REQ_START_WASH(String mAreaCode, String mMngPhone, String mWashReqId){
		if(mAreaCode == null){
			return false;
		}

		int i;
		// bytes written for the current field; the rest of the field is padded with spaces
		int startPos;
		byte bSum = 0;
		int index = 0;
		// 40 = 5 header + 33 payload (area 11, manager phone 12, request id 10) + 2.
		byte[] mSendMsg = new byte[40];
		// mMsg is set to the same array before filling, so every write through mSendMsg lands in
		// the stored frame.
		this.mMsg = mSendMsg;

		mSendMsg[index++] = CODE_STX;
		// The assignment expression yields the stored byte, so each line both writes the frame and
		// folds that byte into bSum.
		bSum ^= mSendMsg[index++] = CODE_ENQ;
		bSum ^= mSendMsg[index++] = CODE_CMD_REQ_START_WASH;
		bSum ^= mSendMsg[index++] = 0;
		bSum ^= mSendMsg[index++] = SIZE_REQ_START_WASH;

		// AreaCode
		startPos = 0;
		byte[] bAreaCode = mAreaCode.getBytes(Charset.forName("KSC5601"));
		if(bAreaCode.length <= 11){
			for(i = 0; i < bAreaCode.length; i++){
				bSum ^= mSendMsg[index] = bAreaCode[i];
				index++;
			}
			startPos = bAreaCode.length;
		}
		for(i = startPos; i < 11; i++){
			bSum ^= mSendMsg[index] = ' ';
			index++;
		}

		// MngPhone
		startPos = 0;
		byte[] bMngPhone = mMngPhone.getBytes(Charset.forName("KSC5601"));
		if(bMngPhone.length <= 12){
			for(i = 0; i < bMngPhone.length; i++){
				bSum ^= mSendMsg[index] = bMngPhone[i];
				index++;
			}
			startPos = bMngPhone.length;
		}
		for(i = startPos; i < 12; i++){
			bSum ^= mSendMsg[index] = ' ';
			index++;
		}

		// WashReqId
		startPos = 0;
		byte[] bWashReqId = mWashReqId.getBytes(Charset.forName("KSC5601"));
		if(bWashReqId.length <= 10){
			for(i = 0; i < bWashReqId.length; i++){
				bSum ^= mSendMsg[index] = bWashReqId[i];
				index++;
			}
			startPos = bWashReqId.length;
		}
		for(i = startPos; i < 10; i++){
			bSum ^= mSendMsg[index] = ' ';
			index++;
		}

		mSendMsg[index++] = bSum;
		mSendMsg[index++] = CODE_ETX;

		return true;
	}

	/**
	 * Same 135-byte layout as create_SEND_MSG_NEW_WASH with command 0x70. Only mAreaCode is
	 * null-checked.
	 */
	public boolean create_SEND_MSG_END_WASH(String mMngPhone, String mUserPhone, String mAreaCode, String mBoxNo, String mMessage){
		if(mAreaCode == null){
			return false;
		}

		int i;
		// bytes written for the current field; the rest of the field is padded with spaces
		int startPos;
		byte bSum = 0;
		int index = 0;
		byte[] mSendMsg = new byte[135];
		this.mMsg = mSendMsg;

		mSendMsg[index++] = CODE_STX;
		bSum ^= mSendMsg[index++] = CODE_ENQ;
		bSum ^= mSendMsg[index++] = CODE_CMD_SEND_MSG_END_WASH;
		bSum ^= mSendMsg[index++] = 0;
		// Cast for the same reason as in the new-wash message: 128 is outside the signed byte
		// range.
		bSum ^= mSendMsg[index++] = (byte) SIZE_SEND_MSG_END_WASH;

		// MngPhone
		startPos = 0;
		byte[] bMngPhone = mMngPhone.getBytes(Charset.forName("KSC5601"));
		if(bMngPhone.length <= 12){
			for(i = 0; i < bMngPhone.length; i++){
				bSum ^= mSendMsg[index] = bMngPhone[i];
				index++;
			}
			startPos = bMngPhone.length;
		}
		for(i = startPos; i < 12; i++){
			bSum ^= mSendMsg[index] = ' ';
			index++;
		}

		// UserPhone
		startPos = 0;
		byte[] bUserPhone = mUserPhone.getBytes(Charset.forName("KSC5601"));
		if(bUserPhone.length <= 12){
			for(i = 0; i < bUserPhone.length; i++){
				bSum ^= mSendMsg[index] = bUserPhone[i];
				index++;
			}
			startPos = bUserPhone.length;
		}
		for(i = startPos; i < 12; i++){
			bSum ^= mSendMsg[index] = ' ';
			index++;
		}

		// AreaCode
		startPos = 0;
		byte[] bAreaCode = mAreaCode.getBytes(Charset.forName("KSC5601"));
		if(bAreaCode.length <= 11){
			for(i = 0; i < bAreaCode.length; i++){
				bSum ^= mSendMsg[index] = bAreaCode[i];
				index++;
			}
			startPos = bAreaCode.length;
		}
		for(i = startPos; i < 11; i++){
			bSum ^= mSendMsg[index] = ' ';
			index++;
		}

		// BoxNo
		startPos = 0;
		byte[] bBoxNo = mBoxNo.getBytes(Charset.forName("KSC5601"));
		if(bBoxNo.length <= 3){
			for(i = 0; i < bBoxNo.length; i++){
				bSum ^= mSendMsg[index] = bBoxNo[i];
				index++;
			}
			startPos = bBoxNo.length;
		}
		for(i = startPos; i < 3; i++){
			bSum ^= mSendMsg[index] = ' ';
			index++;
		}

		// Message
		startPos = 0;
		byte[] bMessage = mMessage.getBytes(Charset.forName("KSC5601"));
		if(bMessage.length <= 90){
			for(i = 0; i < bMessage.length; i++){
				bSum ^= mSendMsg[index] = bMessage[i];
				index++;
			}
			startPos = bMessage.length;
		}
		for(i = startPos; i < 90; i++){
			bSum ^= mSendMsg[index] = ' ';
			index++;
		}

		mSendMsg[index++] = bSum;
		mSendMsg[index++] = CODE_ETX;

		return true;
	}
	
	/**
	 * Builds a 79-byte frame: user phone 12 and latitude and longitude as text of 30 bytes each.
	 */
	public boolean create_find_near_shop(String mUserPhone, String mLatitude, String mLongitude){
		if (mUserPhone == null){
			return false;
		}
		
		byte bSum = 0;
		int index = 0;
		byte[] mSendMsg = new byte[79];
		this.mMsg = mSendMsg;
		
		mSendMsg[index++] = CODE_STX;
		bSum ^= mSendMsg[index++] = CODE_ENQ;
		bSum ^= mSendMsg[index++] = CODE_CMD_FIND_NEAR_SHOP;
		bSum ^= mSendMsg[index++] = 0;
		bSum ^= mSendMsg[index++] = SIZE_FIND_NEAR_SHOP;
		
		// makeStringToPacket returns the updated checksum, which must be stored back so later
		// fields continue from it.
		bSum =	Globals.makeStringToPacket(mUserPhone, 12, mSendMsg, index, bSum);
		index += 12;
		bSum =	Globals.makeStringToPacket(mLatitude, 30, mSendMsg, index, bSum);
		index += 30;
		bSum =	Globals.makeStringToPacket(mLongitude, 30, mSendMsg, index, bSum);
		index += 30;

		mSendMsg[index++] = bSum;
		mSendMsg[index++] = CODE_ETX;
		
		return true;
	}
	
	/**
	 * Builds a variable frame: user phone 12, a 2-byte decimal keyword length and the keyword
	 * bytes. mKeyWord is encoded before the null check of mUserPhone runs on nothing else.
	 */
	public boolean create_search_shop(String mUserPhone, String mKeyWord){
		if (mUserPhone == null){
			return false;
		}
		byte bSum = 0;
		int index = 0;
		byte[] bKeyWord = mKeyWord.getBytes(Charset.forName("KSC5601"));
		// 14 fixed payload bytes + 7 framing bytes + keyword; a 6-byte keyword gives 27 bytes.
		byte[] mSendMsg = new byte[14 + 7 + bKeyWord.length];
		this.mMsg = mSendMsg;
		
		mSendMsg[index++] = CODE_STX;
		bSum ^= mSendMsg[index++] = CODE_ENQ;
		bSum ^= mSendMsg[index++] = CODE_CMD_SEARCH_SHOP;
		// Big-endian length; with a 6-byte keyword the two bytes are 0x00 and 0x14 (20).
		bSum ^= mSendMsg[index++] = (byte) ((14 + bKeyWord.length)/256);
		bSum ^= mSendMsg[index++] = (byte) ((14 + bKeyWord.length)%256);
		
		// UserPhone
		bSum =	Globals.makeStringToPacket(mUserPhone, 12, mSendMsg, index, bSum);
		index += 12;
		bSum =	Globals.makeStringToPacket(bKeyWord.length + "", 2, mSendMsg, index, bSum);
		index += 2;
		bSum =	Globals.makeStringToPacket(mKeyWord, bKeyWord.length, mSendMsg, index, bSum);
		index += bKeyWord.length;

		mSendMsg[index++] = bSum;
		mSendMsg[index++] = CODE_ETX;
		
		return true;
	}
	
	/**
	 * Builds a 30-byte frame; unlike the other shop requests the phone comes before the area code.
	 */
	public boolean create_get_shop_info(String areaCode, String mUserPhone){
		if (mUserPhone == null){
			return false;
		}
		
		byte bSum = 0;
		int index = 0;
		byte[] mSendMsg = new byte[30];
		this.mMsg = mSendMsg;
		
		mSendMsg[index++] = CODE_STX;
		bSum ^= mSendMsg[index++] = CODE_ENQ;
		bSum ^= mSendMsg[index++] = CODE_CMD_GET_SHOP_INFO;
		bSum ^= mSendMsg[index++] = 0;
		bSum ^= mSendMsg[index++] = SIZE_GET_SHOP_INFO;
		
		bSum =	Globals.makeStringToPacket(mUserPhone, 12, mSendMsg, index, bSum);
		index += 12;
		bSum =	Globals.makeStringToPacket(areaCode, 11, mSendMsg, index, bSum);
		index += 11;

		mSendMsg[index++] = bSum;
		mSendMsg[index++] = CODE_ETX;
		
		return true;
	}
	
	/**
	 * Builds a 31-byte frame: area 11, phone 12 and a type byte 'M' or 'F'.
	 */
	public boolean create_get_notice_list(String areaCode, String mUserPhone, char mType){
		if (mUserPhone == null){
			return false;
		}
		
		byte bSum = 0;
		int index = 0;
		byte[] mSendMsg = new byte[31];
		this.mMsg = mSendMsg;
		
		mSendMsg[index++] = CODE_STX;
		bSum ^= mSendMsg[index++] = CODE_ENQ;
		bSum ^= mSendMsg[index++] = CODE_CMD_GET_NOTICE_LIST;
		bSum ^= mSendMsg[index++] = 0;
		bSum ^= mSendMsg[index++] = SIZE_GET_NOTICE_LIST;
		
		bSum =	Globals.makeStringToPacket(areaCode, 11, mSendMsg, index, bSum);
		index += 11;
		
		bSum =	Globals.makeStringToPacket(mUserPhone, 12, mSendMsg, index, bSum);
		index += 12;
		
		if (mType == 'M' || mType == 'F'){
			bSum ^= mSendMsg[index++] = (byte)mType;
		}
		else {
			bSum ^= mSendMsg[index++] = ' ';
		}
		
		mSendMsg[index++] = bSum;
		mSendMsg[index++] = CODE_ETX;
		
		return true;
	}
	
	/**
	 * Builds a 40-byte frame: area 11, phone 12, notice id 10.
	 */
	public boolean create_get_notice_detail(String areaCode, String mUserPhone, String mNoticeId){
		if (mUserPhone == null){
			return false;
		}
		
		byte bSum = 0;
		int index = 0;
		byte[] mSendMsg = new byte[40];
		this.mMsg = mSendMsg;
		
		mSendMsg[index++] = CODE_STX;
		bSum ^= mSendMsg[index++] = CODE_ENQ;
		bSum ^= mSendMsg[index++] = CODE_CMD_GET_NOTICE_DETAIL;
		bSum ^= mSendMsg[index++] = 0;
		bSum ^= mSendMsg[index++] = SIZE_GET_NOTICE_DETAIL;
		
		bSum =	Globals.makeStringToPacket(areaCode, 11, mSendMsg, index, bSum);
		index += 11;
		
		bSum =	Globals.makeStringToPacket(mUserPhone, 12, mSendMsg, index, bSum);
		index += 12;
		
		bSum =	Globals.makeStringToPacket(mNoticeId, 10, mSendMsg, index, bSum);
		index += 10;
		
		mSendMsg[index++] = bSum;
		mSendMsg[index++] = CODE_ETX;
		
		return true;
	}
	
	/**
	 * Builds an 85-byte frame: area 11, manager phone 12, type, search phone 12, box 3, start and
	 * end dates of 19 bytes each and a 'Y'/'N' flag. Only areaCode is null-checked.
	 */
	public boolean create_get_usage_list(String areaCode, String mMngPhone, 
			char mType, 
			String mSearchPhone, String mBoxNo, 
			String mStartDate, String mEndDate, 
			char UseReqId){
		if (areaCode == null){
			return false;
		}
		
		byte bSum = 0;
		int index = 0;
		// 5 + 78 payload + 2; the payload is 11 + 12 + 1 + 12 + 3 + 19 + 19 + 1.
		byte[] mSendMsg = new byte[85];
		this.mMsg = mSendMsg;
		
		mSendMsg[index++] = CODE_STX;
		bSum ^= mSendMsg[index++] = CODE_ENQ;
		bSum ^= mSendMsg[index++] = CODE_CMD_GET_USAGE_LIST;
		bSum ^= mSendMsg[index++] = 0;
		bSum ^= mSendMsg[index++] = SIZE_GET_USAGE_LIST;
		
		bSum =	Globals.makeStringToPacket(areaCode, 11, mSendMsg, index, bSum);
		index += 11;
		
		bSum =	Globals.makeStringToPacket(mMngPhone, 12, mSendMsg, index, bSum);
		index += 12;

		// type : 'A', 'P', 'B'
		if (mType == 'A' || mType == 'P' || mType == 'B'){
			bSum ^= mSendMsg[index++] = (byte)mType;
		}
		else {
			bSum ^= mSendMsg[index++] = ' ';
		}
		
		bSum =	Globals.makeStringToPacket(mSearchPhone, 12, mSendMsg, index, bSum);
		index += 12;
		
		bSum =	Globals.makeStringToPacket(mBoxNo, 3, mSendMsg, index, bSum);
		index += 3;
		
		bSum =	Globals.makeStringToPacket(mStartDate, 19, mSendMsg, index, bSum);
		index += 19;
		
		bSum =	Globals.makeStringToPacket(mEndDate, 19, mSendMsg, index, bSum);
		index += 19;
		
		// UseReqId : 'Y', 'N'
		if (UseReqId == 'Y' || UseReqId == 'N'){
			bSum ^= mSendMsg[index++] = (byte)UseReqId;
		}
		else {
			bSum ^= mSendMsg[index++] = ' ';
		}
		
		mSendMsg[index++] = bSum;
		mSendMsg[index++] = CODE_ETX;
		
		return true;
	}

	
	/**
	 * Builds a 68-byte frame: area 11, phone 12 and two 19-byte dates.
	 */
	public boolean create_get_payment_list(String strAreaCode, String strPhone, String startDate, String endDate) {
		byte nSum = 0;
		int index = 0;
		if (strAreaCode == null)
			return false;
		
		mMsg = new byte[68];
		mMsg[index++] = CODE_STX;
		nSum ^= mMsg[index++] = CODE_ENQ;
		nSum ^= mMsg[index++] = CODE_CMD_GET_PAYMENT_LIST;
		nSum ^= mMsg[index++] = (byte)0x00;
		nSum ^= mMsg[index++] = SIZE_GET_PAYMENT_LIST;
		nSum = Globals.makeStringToPacket(strAreaCode, 11, mMsg, index, nSum);
		index += 11;
		nSum = Globals.makeStringToPacket(strPhone, 12, mMsg, index, nSum);
		index += 12;
		nSum = Globals.makeStringToPacket(startDate, 19, mMsg, index, nSum);
		index += 19;
		nSum = Globals.makeStringToPacket(endDate, 19, mMsg, index, nSum);
		index += 19;
		
		mMsg[index++] = nSum;
		mMsg[index++] = CODE_ETX;

		return true;
	}

	/**
	 * Builds a 69-byte frame: the payment-list fields plus a message type byte.
	 */
	public boolean create_get_msg_list(String strAreaCode, String strPhone, String startDate, String endDate, char MsgType) {
		byte nSum = 0;
		int index = 0;
		if (strAreaCode == null)
			return false;
		
		mMsg = new byte[69];
		mMsg[index++] = CODE_STX;
		nSum ^= mMsg[index++] = CODE_ENQ;
		nSum ^= mMsg[index++] = CODE_CMD_GET_MSG_SEND_LIST;
		nSum ^= mMsg[index++] = (byte)0x00;
		nSum ^= mMsg[index++] = SIZE_GET_MSG_SEND_LIST;
		nSum = Globals.makeStringToPacket(strAreaCode, 11, mMsg, index, nSum);
		index += 11;
		nSum = Globals.makeStringToPacket(strPhone, 12, mMsg, index, nSum);
		index += 12;
		nSum = Globals.makeStringToPacket(startDate, 19, mMsg, index, nSum);
		index += 19;
		nSum = Globals.makeStringToPacket(endDate, 19, mMsg, index, nSum);
		index += 19;
		// The empty branch keeps an accepted letter; every other value is replaced by a space
		// before it is written.
		if ((MsgType == 'A') || (MsgType == 'S')
			|| (MsgType == 'E') || (MsgType == 'C')
			|| (MsgType == 'M') || (MsgType == 'R')) {
		} else {
			MsgType = ' ';
		}
		mMsg[index++] = (byte)MsgType;
		// The compound assignment narrows the char to a byte; for the ASCII letters and space
		// allowed here that equals the byte just written.
		nSum ^= MsgType;
		mMsg[index++] = nSum;
		mMsg[index++] = CODE_ETX;

		return true;
	}
	
	/**
	 * Builds a 30-byte frame: area 11 and phone 12.
	 */
	public boolean create_get_shop_curr_charge(String strAreaCode, String strPhone) {
		byte nSum = 0;
		int index = 0;
		if (strAreaCode == null)
			return false;
		
		mMsg = new byte[30];
		mMsg[index++] = CODE_STX;
		nSum ^= mMsg[index++] = CODE_ENQ;
		nSum ^= mMsg[index++] = CODE_CMD_GET_SHOP_CURR_CHARGE;
		nSum ^= mMsg[index++] = (byte)0x00;
		nSum ^= mMsg[index++] = SIZE_GET_SHOP_CURR_CHARGE;
		nSum = Globals.makeStringToPacket(strAreaCode, 11, mMsg, index, nSum);
		index += 11;
		nSum = Globals.makeStringToPacket(strPhone, 12, mMsg, index, nSum);
		index += 12;
		mMsg[index++] = nSum;
		mMsg[index++] = CODE_ETX;
		
		return true;
	}
	/**
	 * Builds a 50-byte frame; the two dates here are 10 bytes each, not the 19 used by the list
	 * requests.
	 */
	public boolean create_get_shop_old_charge_list(String strAreaCode, String strPhone, String startDate, String endDate) {
		byte nSum = 0;
		int index = 0;
		if (strAreaCode == null)
			return false;
		
		mMsg = new byte[50];
		mMsg[index++] = CODE_STX;
		nSum ^= mMsg[index++] = CODE_ENQ;
		nSum ^= mMsg[index++] = CODE_CMD_GET_SHOP_OLD_CHARGE_LIST;
		nSum ^= mMsg[index++] = (byte)0x00;
		nSum ^= mMsg[index++] = SIZE_GET_SHOP_OLD_CHARGE_LIST;
		nSum = Globals.makeStringToPacket(strAreaCode, 11, mMsg, index, nSum);
		index += 11;
		nSum = Globals.makeStringToPacket(strPhone, 12, mMsg, index, nSum);
		index += 12;
		nSum = Globals.makeStringToPacket(startDate, 10, mMsg, index, nSum);
		index += 10;
		nSum = Globals.makeStringToPacket(endDate, 10, mMsg, index, nSum);
		index += 10;
		mMsg[index++] = nSum;
		mMsg[index++] = CODE_ETX;
		
		return true;
	}
	/**
	 * Builds a 46-byte frame: area 11, phone 12, charge id 10 and payment amount 6.
	 */
	public boolean create_req_shop_payment(String strAreaCode, String strPhone, String strChargeId, String strPayAmt) {
		byte nSum = 0;
		int index = 0;
		if (strAreaCode == null)
			return false;
		
		mMsg = new byte[46];
		mMsg[index++] = CODE_STX;
		nSum ^= mMsg[index++] = CODE_ENQ;
		nSum ^= mMsg[index++] = CODE_CMD_REQ_SHOP_PAYMENT;
		nSum ^= mMsg[index++] = (byte)0x00;
		nSum ^= mMsg[index++] = SIZE_REQ_SHOP_PAYMENT;
		nSum = Globals.makeStringToPacket(strAreaCode, 11, mMsg, index, nSum);
		index += 11;
		nSum = Globals.makeStringToPacket(strPhone, 12, mMsg, index, nSum);
		index += 12;
		nSum = Globals.makeStringToPacket(strChargeId, 10, mMsg, index, nSum);
		index += 10;
		nSum = Globals.makeStringToPacket(strPayAmt, 6, mMsg, index, nSum);
		index += 6;
		
		mMsg[index++] = nSum;
		mMsg[index++] = CODE_ETX;

		return true;
	}
	
	/**
	 * Builds a 31-byte frame: area 11, phone 12 and a type 'S' or 'E'.
	 */
	public boolean create_get_pre_memo_list(String strAreaCode, String strPhone, char MsgType) {
		byte nSum = 0;
		int index = 0;
		if (strAreaCode == null)
			return false;
		
		mMsg = new byte[31];
		mMsg[index++] = CODE_STX;
		nSum ^= mMsg[index++] = CODE_ENQ;
		nSum ^= mMsg[index++] = CODE_CMD_GET_PRE_MEMO_LIST;
		nSum ^= mMsg[index++] = (byte)0x00;
		nSum ^= mMsg[index++] = SIZE_GET_PRE_MEMO_LIST;
		nSum = Globals.makeStringToPacket(strAreaCode, 11, mMsg, index, nSum);
		index += 11;
		nSum = Globals.makeStringToPacket(strPhone, 12, mMsg, index, nSum);
		index += 12;
		if ((MsgType == 'S') || (MsgType == 'E')) {
		} else {
			MsgType = ' ';
		}
		mMsg[index++] = (byte)MsgType;
		nSum ^= MsgType;
		mMsg[index++] = nSum;
		mMsg[index++] = CODE_ETX;
		
		return true;
	}
	/**
	 * Builds a 30-byte frame: area 11 and phone 12.
	 */
	public boolean create_get_pic_upload_url(String strAreaCode, String strPhone) {
		byte nSum = 0;
		int index = 0;
		if (strAreaCode == null)
			return false;
		
		mMsg = new byte[30];
		mMsg[index++] = CODE_STX;
		nSum ^= mMsg[index++] = CODE_ENQ;
		nSum ^= mMsg[index++] = CODE_CMD_GET_PIC_UPLOAD_URL;
		nSum ^= mMsg[index++] = (byte)0x00;
		nSum ^= mMsg[index++] = SIZE_GET_PIC_UPLOAD_URL;
		nSum = Globals.makeStringToPacket(strAreaCode, 11, mMsg, index, nSum);
		index += 11;
		nSum = Globals.makeStringToPacket(strPhone, 12, mMsg, index, nSum);
		index += 12;
		
		mMsg[index++] = nSum;
		mMsg[index++] = CODE_ETX;

		return true;
	}

	/**
	 * Builds a 40-byte frame: area 11, phone 12 and wash request id 10.
	 */
	public boolean create_get_req_memo(String strAreaCode, String strPhone, String WashReqId) {
		byte nSum = 0;
		int index = 0;
		if (strAreaCode == null)
			return false;
		
		mMsg = new byte[40];
		mMsg[index++] = CODE_STX;
		nSum ^= mMsg[index++] = CODE_ENQ;
		nSum ^= mMsg[index++] = CODE_CMD_GET_REQ_MEMO;
		nSum ^= mMsg[index++] = (byte)0x00;
		nSum ^= mMsg[index++] = SIZE_GET_REQ_MEMO;
		nSum = Globals.makeStringToPacket(strAreaCode, 11, mMsg, index, nSum);
		index += 11;
		nSum = Globals.makeStringToPacket(strPhone, 12, mMsg, index, nSum);
		index += 12;
		nSum = Globals.makeStringToPacket(WashReqId, 10, mMsg, index, nSum);
		index += 10;
		
		mMsg[index++] = nSum;
		mMsg[index++] = CODE_ETX;

		return true;
	}
	
	/**
	 * Validates the first frame in buffer[0..buf_len) and, only if its length, ETX and checksum
	 * all agree, copies it into mMsg. On any failure mMsg is left as it was.
	 */
	public boolean create_result(byte[] buffer, int buf_len) {
		// Seven bytes is the smallest frame (empty payload), so six or fewer cannot hold one;
		// buf_len beyond the array is rejected too.
		if (buffer != null && buf_len > 6 && buf_len <= buffer.length) {
			int start_pos = -1;
			// Stops one short of buf_len so buffer[i + 1] stays in bounds.
			for (int i = 0; i < (buf_len - 1); i++) {
				if (buffer[i] == CODE_STX) {
					if (buffer[i + 1] == CODE_ENQ || buffer[i + 1] == CODE_ACK || buffer[i + 1] == CODE_NAK) {
						start_pos = i;
						break;
					}
				}
			}
			
			if (start_pos >= 0 && buf_len > (start_pos + 6)) {				
				int nextlen = 0;
				int nData = 0;
				// Length is big-endian and unsigned: bytes 0x00 0x1B give 27, and a negative byte
				// such as 0x80 (-128) is corrected to 128.
				nData = buffer[3 + start_pos];
				if (nData < 0) nData += 256;
				nextlen = 0x0100 * nData;
				nData = buffer[4 + start_pos];
				if (nData < 0) nData += 256;
				nextlen += nData;
				
				// Position of ETX: 5 header bytes, the payload, then the checksum. For length 27
				// this is start_pos + 33.
				int end_pos = start_pos + nextlen + 5 + 1;
				// Strictly less than buf_len, so the whole frame including ETX must already be
				// present; a partial frame leaves mMsg unchanged and the caller retries with more
				// data.
				if (end_pos < buf_len) {
					if (buffer[end_pos] == CODE_ETX) {
						byte nSum = 0;
						// Recomputes the XOR from the byte after STX through the last payload
						// byte, the same range the builders cover.
						for (int i = start_pos + 1; i < end_pos - 1; i++) {
							nSum ^= buffer[i];
						}
						
						if (buffer[end_pos - 1] == nSum) {
							// Copies exactly length + 7 bytes starting at the frame start, so
							// bytes before it and any trailing data are dropped; for length 27
							// mMsg becomes 34 bytes.
							mMsg = new byte[nextlen + 7];
							System.arraycopy(buffer, start_pos, mMsg, 0, mMsg.length);
						}
					}
				}
			}
		}
		
		// Reports whether mMsg is non-null, so a frame loaded earlier still makes this true even
		// if this buffer did not validate.
		return isPacket();
	}
	
	/**
	 * True after any successful builder call or validated parse; it does not tell built frames
	 * from received ones.
	 */
	public boolean isPacket() {
		return (mMsg != null);
	}
	
	/**
	 * isENQ, isACK and isNAK read the second byte and throw NullPointerException when no frame is
	 * loaded.
	 */
	public boolean isENQ() {
		return (mMsg[1] == CODE_ENQ);
	}
	
	public boolean isACK() {
		return (mMsg[1] == CODE_ACK);
	}
	
	public boolean isNAK() {
		return (mMsg[1] == CODE_NAK);
	}
	
	/**
	 * Returns the command byte of the loaded frame, which callers compare with the CODE_CMD_
	 * constants.
	 */
	public byte getResultCode() {
		return mMsg[2];
	}

	/**
	 * Decodes the whole payload from offset 5 using the length in bytes 3 and 4, then trims the
	 * space padding.
	 */
	public String getDataString() {
		int nData = mMsg[3];
		if (nData < 0) nData += 256;
		int nextlen = 0x0100 * nData;
		nData = mMsg[4];
		if (nData < 0) nData += 256;
		nextlen += nData;
		
		Charset cs = Charset.forName("KSC5601");
		// The window covers only the payload, so the checksum and ETX never reach the decoded
		// text.
		CharBuffer cb = cs.decode(ByteBuffer.wrap(mMsg, 5, nextlen));
		return cb.toString().trim();
	}

	/**
	 * Keeps the padding so fixed field positions stay in place for the getOrder helpers; their
	 * offsets are characters of the decoded text, which equal bytes only while the content is
	 * single-byte.
	 */
	public String getDataString_notrim() {
		int nData = mMsg[3];
		if (nData < 0) nData += 256;
		int nextlen = 0x0100 * nData;
		nData = mMsg[4];
		if (nData < 0) nData += 256;
		nextlen += nData;
		
		Charset cs = Charset.forName("KSC5601");
		CharBuffer cb = cs.decode(ByteBuffer.wrap(mMsg, 5, nextlen));
		return cb.toString();
	}
	/**
	 * start_pos is a byte offset into the whole frame, including the 5-byte header, and len a byte count.
	 */
	public String getDataString(int start_pos, int len) {
		int nData = mMsg[3];
		if (nData < 0) nData += 256;
		int nextlen = 0x0100 * nData;
		nData = mMsg[4];
		if (nData < 0) nData += 256;
		nextlen += nData;
		
		Charset cs = Charset.forName("KSC5601");
		// ByteBuffer.wrap throws IndexOutOfBoundsException if start_pos + len runs past the frame,
		// so callers must bound len as getOrderResultMsg does.
		CharBuffer cb = cs.decode(ByteBuffer.wrap(mMsg, start_pos, len));
		return cb.toString().trim();
	}

	public byte[] getFullMessage() {
		return mMsg;
	}
	
	/**
	 * Takes payload characters 0 to 9; substring throws if the payload is shorter than 10
	 * characters.
	 */
	public String getOrderId(char cmd_code) {
		int start_pos = 0;
		return getDataString_notrim().substring(start_pos, start_pos + 10).trim();
	}

	/**
	 * Takes payload characters 10 to 89, right after the 10-character order id.
	 */
	public String getOrderUrl(char cmd_code) {
		int start_pos = 10;
		return getDataString_notrim().substring(start_pos, start_pos + 80).trim();
	}

	/**
	 * Takes the first four payload characters.
	 */
	public String getOrderResultCode(char cmd_code) {
		int start_pos = 0;
		return getDataString_notrim().substring(start_pos, start_pos + 4).trim();
	}

	/**
	 * Reads a decimal length from payload characters 4 and 5, then decodes that many bytes of text
	 * that follow it.
	 */
	public String getOrderResultMsg(char cmd_code) {
		int start_pos = 4;
		String strLen = getDataString_notrim().substring(start_pos, start_pos + 2).trim();
		// Integer.parseInt throws NumberFormatException if the field is blank or not numeric.
		int nLen = Integer.parseInt(strLen);
		// Frame offset 11 = 5 header bytes + 4-byte code + 2-byte length.
		start_pos = 11;
		// Clamps the text so it stops before the checksum and ETX: a 40-byte frame allows 27
		// bytes, so a declared 30 becomes 27 while 12 stays 12.
		int nAvail = mMsg.length - 2 - start_pos;
		if (nAvail < 0) nAvail = 0;
		if (nLen < 0) nLen = 0;
		if (nLen > nAvail) nLen = nAvail;
		return getDataString(start_pos, nLen).trim();
	}

	/**
	 * Reads the big-endian unsigned payload length from bytes 3 and 4 of a header; 0x01 0x2C gives
	 * 300. The caller must supply at least five bytes.
	 */
	public static int getPacketLen(byte[] buffer) {
		int nData = buffer[3];
		if (nData < 0) nData += 256;
		int nextlen = 0x0100 * nData;
		nData = buffer[4];
		if (nData < 0) nData += 256;
		nextlen += nData;
		
		return nextlen;
	}

	/**
	 * Returns a packet whose isPacket() is false if the stream ends early or the received frame
	 * does not validate, so callers must check it.
	 */
	public static SMTLockerPacket readPacketStream(InputStream instream) throws IOException {
		SMTLockerPacket packet = new SMTLockerPacket();

		int len = 0;
		byte[] pre_buffer = new byte[5];
		int total_len = 5;
		int remain_len = total_len;
		int retlen = 0;
		// Stop reading the header when the stream ends
		while (remain_len > 0 && retlen >= 0) {
			// A read may return fewer bytes than asked; the loop keeps adding until all five
			// header bytes are in.
			retlen = instream.read(pre_buffer, len, remain_len);
			if (retlen > 0) {
				len += retlen;
				remain_len -= retlen;
			}
			// Pauses 10 ms after every read, including successful ones, and ignores interruption.
			try {Thread.sleep(10); }catch(Exception ex) {};
		}
		// Total frame size from the header; FF 06 45 00 0E gives 14 + 7 = 21. If the stream ended
		// during the header the unread positions are zero and retlen is -1, so the body loop below
		// never runs.
		total_len = getPacketLen(pre_buffer) + 7;
		byte[] buf = new byte[total_len];
		// The header is copied to the front so create_result sees the frame from index 0, where
		// its STX scan starts.
		System.arraycopy(pre_buffer, 0, buf, 0, 5);
		len = 5;
		remain_len = total_len - 5;
		
		// Parsing is retried after each chunk until the checksum and closing 0xFF validate or the
		// whole frame is in; a read of 0 bytes returns 0, so a bad frame must not be read on.
		while (packet.isPacket() == false && retlen >= 0 && remain_len > 0) {
			retlen = instream.read(buf, len, remain_len);
			if (retlen > 0) {
				len += retlen;
				remain_len -= retlen;
				
				// Each call parses the whole accumulated buffer, so a frame that validates once
				// all its bytes arrive is captured at once.
				packet.create_result(buf, len);
			}
			try {Thread.sleep(10); }catch(Exception ex) {};
		}

		// When the last chunk arrives but the checksum or ETX does not match, remain_len is 0, the
		// loop ends and the packet stays empty.
		return packet;		
	}
}
