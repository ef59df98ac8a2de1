package com.dortevio.mCleantopiaMgr;
import java.nio.charset.Charset;

/**
 * Builds request frames with a fixed layout: 0xFF, the byte 5, a command byte, a two-byte
 * big-endian payload length, the payload, an XOR checksum and a closing 0xFF. Each create_ call
 * replaces mMsg with a new frame.
 */
public class SMTLockerPacket {

	////////////////////////////////////////////////////////////////////////////////////
	// Variables
	////////////////////////////////////////////////////////////////////////////////////
	private byte[] mMsg 		= null;

	/**
	 * Payload is 11+12+10 = 33 bytes ('!'), so the frame is 1+4+33+1+1 = 40. Only mAreaCode is
	 * null-checked, so the other strings must be non-null. When false is returned, mMsg keeps its
	 * previous frame.
	 */
	public boolean create_REQ_START_WASH(String mAreaCode, String mMngPhone, String mWashReqId){
		if(mAreaCode == null){
			return false;
		}

		int i;
		// bytes written for the current field; the rest of the field is padded with spaces
		int startPos;
		// The checksum XORs every byte after the opening 0xFF through the end of the payload.
		// Neither 0xFF marker nor the checksum byte itself is included.
		byte bSum = 0;
		int index = 0;
		byte[] mSendMsg = new byte[40];
		this.mMsg = mSendMsg;

		mSendMsg[index++] = (byte)0xFF;
		bSum ^= mSendMsg[index++] = 5;
		bSum ^= mSendMsg[index++] = (byte)'s';
		bSum ^= mSendMsg[index++] = 0;
		bSum ^= mSendMsg[index++] = '!';

		// AreaCode
		startPos = 0;
		byte[] bAreaCode = mAreaCode.getBytes(Charset.forName("KSC5601"));
		// A value longer than 11 bytes is not truncated; the whole field is sent as 11 spaces. The
		// limit counts encoded bytes, so a Hangul character counts as two.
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

		// index is 38 here, so the checksum and the closing marker fill the last two slots of the
		// 40-byte array.
		mSendMsg[index++] = bSum;
		mSendMsg[index++] = (byte)0xFF;

		return true;
	}

	/**
	 * Payload is 12+12+11+3+90 = 128 (0x80), so the frame is 135 bytes. Only mAreaCode is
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

		mSendMsg[index++] = (byte)0xFF;
		bSum ^= mSendMsg[index++] = 5;
		bSum ^= mSendMsg[index++] = 'p';
		bSum ^= mSendMsg[index++] = 0;
		bSum ^= mSendMsg[index++] = (byte)0x80;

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
		// A message over 90 bytes becomes 90 spaces rather than being cut.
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
		mSendMsg[index++] = (byte)0xFF;

		return true;
	}
	
	/**
	 * Payload is 12+30+30 = 72 ('H'), so the frame is 79 bytes.
	 */
	public boolean create_find_near_shop(String mUserPhone, String mLatitude, String mLongitude){
		if (mUserPhone == null){
			return false;
		}
		
		byte bSum = 0;
		int index = 0;
		byte[] mSendMsg = new byte[79];
		this.mMsg = mSendMsg;
		
		mSendMsg[index++] = (byte)0xFF;
		bSum ^= mSendMsg[index++] = 5;
		bSum ^= mSendMsg[index++] = 'x';
		bSum ^= mSendMsg[index++] = 0;
		bSum ^= mSendMsg[index++] = 'H';
		
		// The running checksum is passed in and the returned value replaces it. index is advanced
		// here by the field width.
		bSum =	Globals.makeStringToPacket(mUserPhone, 12, mSendMsg, index, bSum);
		index += 12;
		bSum =	Globals.makeStringToPacket(mLatitude, 30, mSendMsg, index, bSum);
		index += 30;
		bSum =	Globals.makeStringToPacket(mLongitude, 30, mSendMsg, index, bSum);
		index += 30;

		mSendMsg[index++] = bSum;
		mSendMsg[index++] = (byte)0xFF;
		
		return true;
	}
	
	public boolean create_search_shop(String mUserPhone, String mKeyWord){
		if (mUserPhone == null){
			return false;
		}
		byte bSum = 0;
		int index = 0;
		// mKeyWord must be non-null, because only mUserPhone is checked.
		byte[] bKeyWord = mKeyWord.getBytes(Charset.forName("KSC5601"));
		// The frame size follows the keyword's encoded length: 5 header bytes, 12 for the phone, 2
		// for the count, the keyword, and 2 trailer bytes. A 6-byte keyword gives 27 bytes.
		byte[] mSendMsg = new byte[14 + 7 + bKeyWord.length];
		this.mMsg = mSendMsg;
		
		mSendMsg[index++] = (byte)0xFF;
		bSum ^= mSendMsg[index++] = 5;
		bSum ^= mSendMsg[index++] = 'y';
		// The high byte comes first. For the 6-byte keyword the length bytes are 0 and 20.
		bSum ^= mSendMsg[index++] = (byte) ((14 + bKeyWord.length)/256);
		bSum ^= mSendMsg[index++] = (byte) ((14 + bKeyWord.length)%256);
		
		// UserPhone
		bSum =	Globals.makeStringToPacket(mUserPhone, 12, mSendMsg, index, bSum);
		index += 12;
		// The keyword's byte count is sent as decimal text in a 2-byte field.
		bSum =	Globals.makeStringToPacket(bKeyWord.length + "", 2, mSendMsg, index, bSum);
		index += 2;
		bSum =	Globals.makeStringToPacket(mKeyWord, bKeyWord.length, mSendMsg, index, bSum);
		index += bKeyWord.length;

		mSendMsg[index++] = bSum;
		mSendMsg[index++] = (byte)0xFF;
		
		return true;
	}
	
	/**
	 * The payload is a 12-byte phone followed by an 11-byte area code, in a 30-byte frame.
	 */
	public boolean create_get_shop_info(String areaCode, String mUserPhone){
		if (mUserPhone == null){
			return false;
		}
		
		byte bSum = 0;
		int index = 0;
		byte[] mSendMsg = new byte[30];
		this.mMsg = mSendMsg;
		
		mSendMsg[index++] = (byte)0xFF;
		bSum ^= mSendMsg[index++] = 5;
		bSum ^= mSendMsg[index++] = 'x';
		bSum ^= mSendMsg[index++] = 0;
		bSum ^= mSendMsg[index++] = 'H';
		
		bSum =	Globals.makeStringToPacket(mUserPhone, 12, mSendMsg, index, bSum);
		index += 12;
		bSum =	Globals.makeStringToPacket(areaCode, 11, mSendMsg, index, bSum);
		index += 11;

		mSendMsg[index++] = bSum;
		mSendMsg[index++] = (byte)0xFF;
		
		return true;
	}
	
	/**
	 * Payload is 11+12+1 = 24 (0x18), so the frame is 31 bytes.
	 */
	public boolean create_get_notice_list(String areaCode, String mUserPhone, char mType){
		if (mUserPhone == null){
			return false;
		}
		
		byte bSum = 0;
		int index = 0;
		byte[] mSendMsg = new byte[31];
		this.mMsg = mSendMsg;
		
		mSendMsg[index++] = (byte)0xFF;
		bSum ^= mSendMsg[index++] = 5;
		bSum ^= mSendMsg[index++] = (byte)0x81;
		bSum ^= mSendMsg[index++] = 0;
		bSum ^= mSendMsg[index++] = 0x18;
		
		bSum =	Globals.makeStringToPacket(areaCode, 11, mSendMsg, index, bSum);
		index += 11;
		
		bSum =	Globals.makeStringToPacket(mUserPhone, 12, mSendMsg, index, bSum);
		index += 12;
		
		// Any type other than 'M' or 'F' is sent as a space, so the field stays one byte.
		if (mType == 'M' || mType == 'F'){
			bSum ^= mSendMsg[index++] = (byte)mType;
		}
		else {
			bSum ^= mSendMsg[index++] = ' ';
		}
		
		mSendMsg[index++] = bSum;
		mSendMsg[index++] = (byte)0xFF;
		
		return true;
	}
	
	/**
	 * Payload is 11+12+10 = 33 (0x21), so the frame is 40 bytes.
	 */
	public boolean create_get_notice_detail(String areaCode, String mUserPhone, String mNoticeId){
		if (mUserPhone == null){
			return false;
		}
		
		byte bSum = 0;
		int index = 0;
		byte[] mSendMsg = new byte[40];
		this.mMsg = mSendMsg;
		
		mSendMsg[index++] = (byte)0xFF;
		bSum ^= mSendMsg[index++] = 5;
		bSum ^= mSendMsg[index++] = (byte)0x82;
		bSum ^= mSendMsg[index++] = 0;
		bSum ^= mSendMsg[index++] = 0x21;
		
		bSum =	Globals.makeStringToPacket(areaCode, 11, mSendMsg, index, bSum);
		index += 11;
		
		bSum =	Globals.makeStringToPacket(mUserPhone, 12, mSendMsg, index, bSum);
		index += 12;
		
		bSum =	Globals.makeStringToPacket(mNoticeId, 10, mSendMsg, index, bSum);
		index += 10;
		
		mSendMsg[index++] = bSum;
		mSendMsg[index++] = (byte)0xFF;
		
		return true;
	}
	
	/**
	 * Payload is 11+12+1+12+3+19+19+1 = 78 (0x4E), so the frame is 85 bytes. A mType or UseReqId
	 * outside its listed values is sent as a space.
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
		byte[] mSendMsg = new byte[85];
		this.mMsg = mSendMsg;
		
		mSendMsg[index++] = (byte)0xFF;
		bSum ^= mSendMsg[index++] = 5;
		bSum ^= mSendMsg[index++] = (byte)0x83;
		bSum ^= mSendMsg[index++] = 0;
		bSum ^= mSendMsg[index++] = 0x4E;
		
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
		mSendMsg[index++] = (byte)0xFF;
		
		return true;
	}
	
}
