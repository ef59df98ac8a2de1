package com.dortevio.mCleantopiaMgr;

import android.util.Log;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Builds request frames into mMsg: 0xFF, version 0x05, command, two-byte big-endian payload
 * length, payload, XOR checksum, 0xFF. Each successful create call replaces the previous frame.
 */
public class SMTLockerPacket {
	private byte[] mMsg = null;
	
	public boolean create_REQ_KIOSK_PAY_AUTHCODE(String mAreaCode, String mBoxNo, String mAmount, String mPhone,
		char mIsSingle, char mSetTimeType, char mIsLocker, String mActionType, String mCouplePhone, char mTermType,
		String mTerm, String mPassword, char mReqType)
	{
		int i;
		int cmd_size = 65;
		int pos = 0;
		byte checksum = 0;
		boolean bSuccess = false;
		
		// Only mAreaCode and mBoxNo are checked. When either is null the method returns false and
		// mMsg still holds the previous packet.
		if(mAreaCode != null && mBoxNo != null)
		{
			mMsg = new byte[cmd_size];
			// STX, version, command, data length (2 bytes); the checksum covers everything after STX
			mMsg[pos++] = (byte) 0xFF;
			mMsg[pos] = 0x05; checksum ^= mMsg[pos++];
			mMsg[pos] = 0x57; checksum ^= mMsg[pos++];
			mMsg[pos] = 0x00; checksum ^= mMsg[pos++];
			// 0x3A is the payload length, 58, the sum of the field widths below
			// (11+3+6+12+1+1+1+2+12+1+3+4+1) and also cmd_size minus 7. Changing any width means
			// updating both numbers.
			mMsg[pos] = 0x3A; checksum ^= mMsg[pos++];
			
			byte[] bAreaCode = mAreaCode.getBytes(Charset.forName("KSC5601"));
			i = 0;
			// A value longer than its width is not cut short. i stays 0, so the whole 11-byte
			// field is sent as spaces.
			if(bAreaCode.length <= 11)
			{
				for(i=0; i<bAreaCode.length; i++)
				{
					mMsg[pos] = bAreaCode[i];
					checksum ^= mMsg[pos++];
				}
			}
			for( ; i<11; i++)			
			{
				mMsg[pos] = 0x20;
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
				mMsg[pos] = 0x20;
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
				mMsg[pos] = 0x20;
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
				mMsg[pos] = 0x20;
				checksum ^= mMsg[pos++];
			}
			
			// A flag outside its allowed letters is sent as a space, keeping the field one byte
			// wide.
			if(mIsSingle == 'Y' || mIsSingle == 'N') {
				mMsg[pos] = (byte) mIsSingle;
				checksum ^= mMsg[pos++];
			} else {
				mMsg[pos] = 0x20;
				checksum ^= mMsg[pos++];
			}
			
			if(mSetTimeType == 'S' || mSetTimeType == 'E' || mSetTimeType == 'N') {
				mMsg[pos] = (byte) mSetTimeType;
				checksum ^= mMsg[pos++];
			} else {
				mMsg[pos] = 0x20;
				checksum ^= mMsg[pos++];
			}
			
			if(mIsLocker == 'Y' || mIsLocker == 'N') {
				mMsg[pos] = (byte) mIsLocker;
				checksum ^= mMsg[pos++];
			} else {
				mMsg[pos] = 0x20;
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
				mMsg[pos] = 0x20;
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
				mMsg[pos] = 0x20;
				checksum ^= mMsg[pos++];
			}
			
			if(mTermType == 'M' || mTermType == 'T') {
				mMsg[pos] = (byte) mTermType;
				checksum ^= mMsg[pos++];
			} else {
				mMsg[pos] = 0x20;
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
				mMsg[pos] = 0x20;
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
				mMsg[pos] = 0x20;
				checksum ^= mMsg[pos++];
			}
			
			if(mReqType == 'P' || mReqType == 'I') {
				mMsg[pos] = (byte) mReqType;
				checksum ^= mMsg[pos++];
			} else {
				mMsg[pos] = 0x20;
				checksum ^= mMsg[pos++];
			}
			
			// The checksum is the XOR of every byte after STX up to the last payload byte. STX and
			// ETX are left out.
			mMsg[pos++] = checksum;
			mMsg[pos++] = (byte) 0xFF;

			bSuccess = true;
		}
		
		return bSuccess;
	}
	
	public boolean create_REQ_PUSH_SET(String mUserPhone, boolean bEnable, String mPackage, String mToken)
	{
		int i;
		int pos = 0;
		byte checksum = 0;
		boolean bSuccess = false;
		
		if(mUserPhone != null)
		{
			// The payload is 12 phone + 1 flag + 1 'A' + 50 package + the token, i.e. 64 plus the
			// token. The extra 7 covers STX, four header bytes, checksum and ETX. A 100-character
			// token gives cmd_size 171, with length bytes 0x00, 0xA4 (164).
			int cmd_size = 71 + mToken.length();
			mMsg = new byte[cmd_size];
			// STX, version, command, data length (2 bytes); the checksum covers everything after STX
			mMsg[pos++] = (byte) 0xFF;
			mMsg[pos] = 0x05; checksum ^= mMsg[pos++];
			mMsg[pos] = 0x60; checksum ^= mMsg[pos++];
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
				mMsg[pos] = 0x20;
				checksum ^= mMsg[pos++];
			}
			
			mMsg[pos] = 'N';
			if(bEnable == true) {
				mMsg[pos] ='Y';
			}
			checksum ^= mMsg[pos++];
			
			mMsg[pos] = 'A';
			checksum ^= mMsg[pos++];
			
			byte[] bPackage = mPackage.getBytes(Charset.forName("KSC5601"));
			
			// Unlike the other fixed fields, a package name over 50 bytes is cut to its first 50
			// bytes rather than blanked.
			for(i=0; i<50; i++) {
				if(i<bPackage.length) {
					mMsg[pos] = bPackage[i];
				}
				else
				{
					mMsg[pos] = 0x20;
				}
				checksum ^= mMsg[pos++];
			}
			
			byte[] bToken = mToken.getBytes(Charset.forName("KSC5601"));
			
			// The token is unpadded and has no length prefix, so it must stay the last payload
			// field.
			for(i=0; i<bToken.length; i++) {
				mMsg[pos] = bToken[i];
				checksum ^= mMsg[pos++];
			}
			
			mMsg[pos++] = checksum;
			mMsg[pos++] = (byte) 0xFF;
			bSuccess = true;
		}
		
		return bSuccess;
	}
	
	public boolean create_REQ_NEW_WASH(String mAreaCode, String mBoxNo, String mUserPhone, char mRecvType, String mMemo)
	{
		int pos = 0;
		byte checksum = 0;
		boolean bSuccess = false;
		
		if(mAreaCode != null)
		{
			int memo_length = mMemo.getBytes(Charset.forName("KSC5601")).length;
			// 29 is 11 area + 3 box + 12 phone + 1 receive type + 2 memo length. A 20-byte memo
			// gives cmd_size 56.
			int cmd_size = 29 + memo_length + 7;
			mMsg = new byte[cmd_size];
			// STX, version, command, data length (2 bytes); the checksum covers everything after STX
			mMsg[pos++] = (byte) 0xFF;
			mMsg[pos] = 0x05; checksum ^= mMsg[pos++];
			mMsg[pos] = 0x66; checksum ^= mMsg[pos++];
			mMsg[pos] = (byte) ((cmd_size - 7) / 256); checksum ^= mMsg[pos++];
			mMsg[pos] = (byte) ((cmd_size - 7) % 256); checksum ^= mMsg[pos++];
			
			// makeStringToPacket returns the running checksum but does not move pos. Each call
			// must be followed by adding the same width.
			checksum = Globals.makeStringToPacket(mAreaCode, 11, mMsg, pos, checksum);
			pos += 11;
			checksum = Globals.makeStringToPacket(mBoxNo, 3, mMsg, pos, checksum);
			pos += 3;
			checksum = Globals.makeStringToPacket(mUserPhone, 12, mMsg, pos, checksum);
			pos += 12;
			if(mRecvType == 'S' || mRecvType == 'B') {
				mMsg[pos] = (byte) mRecvType;
				checksum ^= mMsg[pos++];
			} else {
				mMsg[pos] = 0x20;
				checksum ^= mMsg[pos++];
			}
			// The memo length is written as decimal text in two bytes, so only lengths up to 99
			// fit the field.
			checksum = Globals.makeStringToPacket(""+memo_length, 2, mMsg, pos, checksum);
			pos += 2;
			checksum = Globals.makeStringToPacket(mMemo, memo_length, mMsg, pos, checksum);
			pos += memo_length;
			mMsg[pos++] = checksum;
			mMsg[pos++] = (byte) 0xFF;
			bSuccess = true;
		}
		
		return bSuccess;
	}
	
	public boolean create_REQ_END_WASH(String mAreaCode, ArrayList<Integer> mBoxNoSet, String mUserPhone, String mMngPhone, String mWashReqId, String mWashFee, String mMemoText, String mMemoPicUrl)
	{
		int i;

		int pos = 0;
		byte checksum = 0;
		boolean bSuccess = false;
		
		if(mAreaCode != null)
		{
			String mBoxNo = "";
			
			// Every box number gets a trailing '|', including the last. [3, 12] becomes "3|12|" (5
			// bytes), and an empty list sends length "0".
			for(i=0; i<mBoxNoSet.size(); i++) {
				mBoxNo += String.valueOf(mBoxNoSet.get(i)) + "|";
			}		
			
			int boxno_length= mBoxNo.getBytes(Charset.forName("KSC5601")).length;
			int memo_length = mMemoText.getBytes(Charset.forName("KSC5601")).length;
			int memopicurl_length = mMemoPicUrl.getBytes(Charset.forName("KSC5601")).length;

			Log.i("세탁소", mBoxNo + " " + boxno_length + " " + memo_length + " " + memopicurl_length + " ");
			
			// 57 is the fixed widths 11+2+12+12+10+6+2+2. The three variable texts and the 7 frame
			// bytes are added to it.
			int cmd_size = 57 + boxno_length + memo_length + memopicurl_length + 7;
			
			mMsg = new byte[cmd_size];
			// STX, version, command, data length (2 bytes); the checksum covers everything after STX
			mMsg[pos++] = (byte) 0xFF;
			mMsg[pos] = 0x05; checksum ^= mMsg[pos++];
			mMsg[pos] = 0x67; checksum ^= mMsg[pos++];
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
			mMsg[pos++] = (byte) 0xFF;
			bSuccess = true;
		}

		
		return bSuccess;
	}

}
