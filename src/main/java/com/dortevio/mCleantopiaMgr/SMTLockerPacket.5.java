package com.dortevio.mCleantopiaMgr;

import java.nio.charset.Charset;

/*
 * Request frame builders. Each method fills the shared packet buffer with a
 * start marker, a header, fixed-width text fields encoded in KSC5601 and
 * padded with spaces, an XOR checksum and an end marker.
 */
public class SMTLockerPacket
{

	/**
	 * Holds the most recently built frame; every builder allocates a new array and replaces the
	 * earlier one.
	 */
	private byte[] mMsg = null;
	
	public boolean create_GET_WASH_REQ_LIST( String mAreaCode, String mMngPhone, char mType, String mSearchTerm )
	{
		// A null area code returns false before allocation, so the previous frame stays in place.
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


		// Five header bytes (0xFF, 0x05, command, two length bytes), then the field widths, then
		// checksum and closing 0xFF: 34 bytes in all.
		size = 5 + 11 + 12 + 1 + 3 + 2;
		mMsg = new byte[size];

		// start marker, not part of the checksum
		mMsg[index++] = (byte) 0xFF;
		mMsg[index++] = 0x05;
		// The checksum is the XOR of every byte from this one through the last field byte; the
		// leading 0xFF, the checksum itself and the closing 0xFF are left out.
		checkSum ^= mMsg[index-1];

		// command
		mMsg[index++] = 114;
		checkSum ^= mMsg[index-1];

		// data length (two bytes)
		mMsg[index++] = 0x00;
		checkSum ^= mMsg[index-1];
		// Low byte of the data length, sent after the high byte; it must equal the sum of the
		// field widths, here 11+12+1+3 = 27.
		mMsg[index++] = 27;
		checkSum ^= mMsg[index-1];

		
		//---------------------------
		// AREA CODE (11)
		bAreaCode = mAreaCode.getBytes(Charset.forName("KSC5601"));
		// Width is counted in encoded bytes, so a character that KSC5601 encodes in two bytes
		// takes two positions. An encoded value longer than 11 bytes is not copied.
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
		bSearchTerm = mSearchTerm.getBytes(Charset.forName("KSC5601"));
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
		mMsg[index++] = (byte) 0xFF;
		return true;
	}

	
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
		
		
		// 5 header bytes + 12 + 2 trailing bytes = 19; the length field below carries 12.
		size = 5 + 12 + 2;
		mMsg = new byte[size];
		
		// start marker, not part of the checksum
		mMsg[index++] = (byte) 0xFF;
		mMsg[index++] = 0x05;
		checkSum ^= mMsg[index-1];

		// command
		mMsg[index++] = 104;
		checkSum ^= mMsg[index-1];

		// data length (two bytes)
		mMsg[index++] = 0x00;
		checkSum ^= mMsg[index-1];
		mMsg[index++] = 12;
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
		mMsg[index++] = (byte) 0xFF;
		
		return true;
	}

	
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
		mMsg[index++] = (byte) 0xFF;
		mMsg[index++] = 0x05;
		checkSum ^= mMsg[index-1];

		// command
		mMsg[index++] = 117;
		checkSum ^= mMsg[index-1];

		// data length (two bytes)
		mMsg[index++] = 0x00;
		checkSum ^= mMsg[index-1];
		mMsg[index++] = 12;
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
		mMsg[index++] = (byte) 0xFF;
		
		return true;
	}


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


		// 5 header bytes + 38 field bytes + 2 trailing bytes = 45.
		size = 5 + 11 + 1 + 12 + 1 + 1 + 12 + 2;
		mMsg = new byte[size];
		
		// start marker, not part of the checksum
		mMsg[index++] = (byte) 0xFF;
		mMsg[index++] = 0x05;
		checkSum ^= mMsg[index-1];

		// command
		mMsg[index++] = 118;
		checkSum ^= mMsg[index-1];

		// data length (two bytes)
		mMsg[index++] = 0x00;
		checkSum ^= mMsg[index-1];
		// 11+1+12+1+1+12 = 38, the sum of the field widths below.
		mMsg[index++] = 38;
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
		bModifyPhone = mModifyPhone.getBytes(Charset.forName("KSC5601"));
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
		mMsg[index++] = (byte) 0xFF;
		
		return true;
	}

	
	public boolean create_GET_AREA_MGR_LIST( String mAreaCode, String mMngPhone )
	{
		// A null manager phone returns false before allocation, so the previous frame stays in
		// place.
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
		mMsg[index++] = (byte) 0xFF;
		mMsg[index++] = 0x05;
		checkSum ^= mMsg[index-1];

		// command
		mMsg[index++] = 119;
		checkSum ^= mMsg[index-1];

		// data length (two bytes)
		mMsg[index++] = 0x00;
		checkSum ^= mMsg[index-1];
		// 11+12 = 23, the area code and manager phone widths.
		mMsg[index++] = 23;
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
		mMsg[index++] = (byte) 0xFF;
		
		return true;
	}

	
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


		// 5 header bytes + 128 field bytes + 2 trailing bytes = 135.
		size = 5 + 12 + 12 + 11 + 3 + 90 + 2;
		mMsg = new byte[size];

		// start marker, not part of the checksum
		mMsg[index++] = (byte) 0xFF;
		mMsg[index++] = 0x05;
		checkSum ^= mMsg[index-1];

		// command
		mMsg[index++] = 105;
		checkSum ^= mMsg[index-1];

		// data length (two bytes)
		mMsg[index++] = 0x00;
		checkSum ^= mMsg[index-1];
		// 128 does not fit a signed Java byte, so the cast is needed; it stores the bit pattern
		// 0x80, the sum 12+12+11+3+90 of the field widths.
		mMsg[index++] = (byte) 0x80;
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
		bUserPhone = mUserPhone.getBytes(Charset.forName("KSC5601"));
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
		// BOX NO
		bBoxNo = mBoxNo.getBytes(Charset.forName("KSC5601"));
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
		bMessage = mMessage.getBytes(Charset.forName("KSC5601"));
		// Up to 90 encoded bytes fit here, which is at most 45 characters when each takes two
		// bytes.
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
		mMsg[index++] = (byte) 0xFF;
		return true;
	}

}
