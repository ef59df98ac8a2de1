package com.dortevio.mCleantopiaMgr;
import java.nio.charset.Charset;

public class SMTLockerPacket {
	
	/**
	 * Header length: STX, ENQ, command, a zero byte and the size byte. Callers add 2 for the
	 * trailing checksum and ETX, so a 30-byte payload gives a 37-byte array.
	 */
	static final int MIN_PACKET_LEN = 5;

	
	/**
	 * STX and ETX share the value 0xFF, so a frame's start and end marker cannot be told apart by
	 * value alone.
	 */
	public static final byte CODE_STX	= (byte) 0xFF;
	public static final byte CODE_ENQ	= 0x05;
	public static final byte CODE_ACK	= 0x06;
	public static final byte CODE_ETX	= (byte) 0xFF;
	public static final byte CODE_NAK	= 0x15;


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
	public static final int SIZE_APP_PACKAGE = 50;
	
	public static final int SIZE_WashReqId = 10;
	public static final int SIZE_ChargeId = 10;
	public static final int SIZE_GET_WASH_REQ_LIST = 68-41;	
	public static final int SIZE_REQ_START_WASH = 51-18;
	public static final int SIZE_REQ_END_WASH = 66-18;
	public static final int SIZE_SEND_MSG_END_WASH = 146-18;
	public static final int SIZE_MODIFY_BOX = 83-18;
	public static final int SIZE_REQ_NEW_WASH = 46-18;
	public static final int SIZE_SEND_MSG_NEW_WASH = 146-18;
	public static final int SIZE_REQ_KIOSK_PAY_AUTHCODE = 76-18;
	public static final int SIZE_REQ_PAYMENT = 34;
	public static final int SIZE_GET_REQ_MEMO = 33;
	/**
	 * Must match the size byte and array length in create_open_phone.
	 */
	public static final int SIZE_OPEN_PHONE = 53;

	
	public static final int SIZE_FIND_NEAR_SHOP = 72;
	public static final int SIZE_GET_BEACON_AREA_LIST = 52-6;

	public static final int SIZE_GET_FEE_INFO = 57-30;
	public static final int SIZE_GET_PAY_RESULT = 57-30;
	
	public static final int SIZE_RETURN_LOCKER = 48-32;
	
	public static final int SIZE_GET_BEACON_AREA = 52-6;
	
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
	public static final int SIZE_UPDATE_MANAGER = 55-17;

	
	public static final int SIZE_password = 4;
	
	
	public static final int SIZE_BOX_IN_USE = 50-20;
	
	/**
	 * Must match the size byte and array length in create_box_set_info: 6 + 11 + 12 + 1 = 30.
	 */
	public static final int SIZE_BOX_SET_INFO = 50-20;
	
	/**
	 * Holds the last frame built; each create_ call replaces it with a new array.
	 */
	private byte[] mMsg = null;
	
	
	/**
	 * Builds a BOX_SET_INFO frame with a 30-byte payload. Only areacode and transphone are
	 * null-checked, so a null authcode throws NullPointerException.
	 */
	public boolean create_box_set_info(String authcode, String areacode, String transphone, char type) {
		if ( areacode == null || transphone == null )
			return false;
		
		// 5 header bytes + 2 trailer bytes + 30 payload bytes = 37; the field writes below must
		// add up to exactly 30 or idx runs short of or past the array.
		int currver = SMTLockerPacket.MIN_PACKET_LEN + 2 + 30;
		this.mMsg = new byte[currver];
		int idx = 0;
		byte cxor = 0;
		// every byte after STX up to the payload end goes into the XOR checksum
		this.mMsg[idx++] = SMTLockerPacket.CODE_STX;
		cxor ^= this.mMsg[idx++] = SMTLockerPacket.CODE_ENQ;
		
		cxor ^= this.mMsg[idx++] = SMTLockerPacket.CODE_CMD_BOX_SET_INFO;
		cxor ^= this.mMsg[idx++] = 0;
				
		// Size
		this.mMsg[idx++] = 30;
		cxor ^= this.mMsg[idx-1];
		
		
		// authcode
		byte[] buff = authcode.getBytes(Charset.forName("KSC5601"));
		int remaining = this.SIZE_AuthCode;
		// Lengths are counted in KSC5601 bytes, not characters; a Korean character takes 2 bytes.
		// A value longer than the field is not cut: nothing is copied and the whole field is
		// filled with spaces, so a 7-byte authcode becomes six spaces.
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
			cxor ^= this.mMsg[idx++] = (byte) CODE_SPACE;
		}
				
		// The checksum covers ENQ through the last payload byte; STX, the checksum itself and ETX
		// are left out.
		this.mMsg[idx++] = cxor;
		this.mMsg[idx++] = SMTLockerPacket.CODE_ETX;			
		return true;
	}
	
	/**
	 * Builds an OPEN_PHONE frame with a 53-byte payload. Only areacode and phone are null-checked;
	 * a null authcode, boxno, boxauth or washreqid throws NullPointerException. Single-character
	 * fields outside their allowed letters are sent as a space.
	 */
	public boolean create_open_phone(String authcode,	char returnyn, String areacode, String boxno, char type, String phone, char opentype, String boxauth, boolean bUseAd,String washreqid) {
		
		if ( areacode == null || phone == null )
			return false;		
		// Payload is 6 authcode + 1 ENQ + 1 return flag + 11 area + 3 box + 1 type + 12 phone + 1
		// open type + 6 box auth + 1 ad flag + 10 wash request id = 53, giving a 60-byte frame.
		int currver = SMTLockerPacket.MIN_PACKET_LEN + 2 + 53;
		this.mMsg = new byte[currver];
		int idx = 0;	

		byte cxor = 0;
		this.mMsg[idx++] = SMTLockerPacket.CODE_STX;
		cxor ^= this.mMsg[idx++] = SMTLockerPacket.CODE_ENQ;
		
		cxor ^= this.mMsg[idx++] = SMTLockerPacket.CODE_CMD_OPEN_PHONE;
		cxor ^= this.mMsg[idx++] = 0;
		
		// Size
		this.mMsg[idx++] = 53;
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
		// Only 'Y' or 'N' are sent. Any other value, including a lowercase letter, becomes a
		// space.
		if ( returnyn == 'Y' || returnyn == 'N')
			cxor ^= this.mMsg[idx++] = (byte) returnyn;
		else 
			cxor ^= this.mMsg[idx++] = (byte) CODE_SPACE;
		
		
		// AreaCode
		buff = areacode.getBytes(Charset.forName("KSC5601"));
		remaining =  this.SIZE_AreaCode;		
		// Same rule as the other text fields: an areacode over 11 bytes is sent as 11 spaces.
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
			cxor ^= this.mMsg[idx++] = (byte) CODE_SPACE;
		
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
			cxor ^= this.mMsg[idx++] = (byte) CODE_SPACE;	

		
		// box auth
		buff= boxauth.getBytes(Charset.forName("KSC5601"));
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
		// This byte goes into the checksum only after the 'Y' has been written, so the checksum
		// always matches the flag that is sent.
		cxor ^= this.mMsg[idx++];
		buff= washreqid.getBytes(Charset.forName("KSC5601"));   /// wash reqid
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
	
}
