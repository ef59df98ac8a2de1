package com.dortevio.mCleantopiaMgr;
import java.nio.charset.Charset;

/**
 * Builds one request frame at a time into mMsg: 0xFF, 0x05, a command letter, 0x00, a length byte,
 * fixed-width data, an XOR parity byte and a closing 0xFF.
 */
public class SMTLockerPacket
{
	/**
	 * Holds only the most recently built frame. Each create_ call replaces it with a new array,
	 * and it stays null until the first call.
	 */
	private byte[] mMsg = null;

	/**
	 * Frame of 53 bytes: 5 header, 46 data (36 UUID + 5 major + 5 minor), parity and end. Returns
	 * false only when major or minor is null, and true otherwise.
	 */
	public boolean create_GET_BEACON_AREA_LIST(String mBeacon_UUID, String mBeacon_Major, String mBeacon_Minor)
	{		
		if(mBeacon_Major == null)
			return false;
		if(mBeacon_Minor == null)
			return false;
		
		byte checksum, datasum;
		int index, i;
		
		checksum = datasum = 0x00;
		index = 0;		
		mMsg = new byte[53];
		
		// The leading 0xFF is not folded into the checksum. Parity covers every byte from 0x05
		// through the last data byte.
		mMsg[index++] = (byte)0xFF; //Header
		mMsg[index++] = (byte)0x05; //Header
		checksum ^= mMsg[index-1];
		mMsg[index++] = (byte)'B'; //Header     
		checksum ^= mMsg[index-1];
		
		mMsg[index++] = (byte)0x00; //Data Extension Area
		checksum ^= mMsg[index-1];     
		
		// Must equal the sum of the slot widths below, 36 + 5 + 5 = 46 = 0x2E. Changing a slot
		// means changing this byte and the array size together, or index runs past or short of the
		// end.
		mMsg[index++] = (byte)0x2E; //len     
		checksum ^= mMsg[index-1];
		
		// Fields longer than their slot are left out and sent as spaces only
		byte[] bBeacon_UUID = mBeacon_UUID.getBytes(Charset.forName("KSC5601"));
		datasum = 0;
		// The limit counts encoded KSC5601 bytes, not characters, so a character that encodes to
		// more than one byte uses up more of the slot.
		if(bBeacon_UUID.length <= 36)
		{
			for(i=0; i<(int)bBeacon_UUID.length; i++)
			{
				mMsg[index++] = bBeacon_UUID[i];
				checksum ^= mMsg[index-1];
			}
			datasum = (byte) bBeacon_UUID.length;
		}
			
		// Padding starts at the copied length, or at 0 when the field was skipped, so every slot
		// is filled to exactly its width and the following fields stay at fixed offsets.
		for (i=datasum; i<(int)36; i++) 
		{
			mMsg[index++] = (byte)0x20;
			checksum ^= mMsg[index-1];
		}
		
		byte[] bBeacon_Major = mBeacon_Major.getBytes(Charset.forName("KSC5601"));
		datasum = 0;
		if(bBeacon_Major.length <= 5)
		{
			for(i=0; i<(int)bBeacon_Major.length; i++)
			{
				mMsg[index++] = bBeacon_Major[i];
				checksum ^= mMsg[index-1];
			}
			datasum = (byte) bBeacon_Major.length;
		}
			
		for (i=datasum; i<(int)5; i++) 
		{
			mMsg[index++] = (byte)0x20;
			checksum ^= mMsg[index-1];
		}
		
		byte[] bBeacon_Minor = mBeacon_Minor.getBytes(Charset.forName("KSC5601"));
		datasum = 0;
		if(bBeacon_Minor.length <= 5)
		{
			for(i=0; i<(int)bBeacon_Minor.length; i++)
			{
				mMsg[index++] = bBeacon_Minor[i];
				checksum ^= mMsg[index-1];
			}
			datasum = (byte) bBeacon_Minor.length;
		}
			
		for (i=datasum; i<(int)5; i++) 
		{
			mMsg[index++] = (byte)0x20;
			checksum ^= mMsg[index-1];
		}

        // Written after all data so the XOR includes the whole payload. The parity byte itself and
        // the closing 0xFF are not included.
        mMsg[index++] = (byte)checksum; //Parity
		
		mMsg[index++] = (byte)0xFF; //End     
		
		return true;
	}
	
	
	/**
	 * A type of '0' to '5' is sent as is, and any other char is sent as a space. Always returns
	 * true. Example with '1': 0x05 ^ 0x43 ^ 0x00 ^ 0x01 ^ 0x31 = 0x76, giving FF 05 43 00 01 31 76
	 * FF.
	 */
	public boolean create_GET_SITE_LIST(char mType)
	{
		byte checksum;
		int index;
		
		checksum = 0x00;
		index = 0;		
		mMsg = new byte[8];
		
		mMsg[index++] = (byte)0xFF; //Header
		mMsg[index++] = (byte)0x05; //Header
		checksum ^= mMsg[index-1];
		mMsg[index++] = (byte)'C'; //Header     
		checksum ^= mMsg[index-1];
		
		mMsg[index++] = (byte)0x00; //Data Extension Area
		checksum ^= mMsg[index-1];     
		
		mMsg[index++] = (byte)0x01; //len     
		checksum ^= mMsg[index-1];
		
		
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
			mMsg[index++] = (byte)0x20;
			checksum ^= mMsg[index-1];
		}
		
        mMsg[index++] = (byte)checksum; //Parity
		
		mMsg[index++] = (byte)0xFF; //End     
		
		return true;
	}
	
	public boolean create_GET_GROUP_LIST(String mSiteCode)
	{
		if(mSiteCode == null)
			return false;
		
		byte checksum, datasum;
		int index, i;
		
		checksum = datasum = 0x00;
		index = 0;		
		mMsg = new byte[11];  //Header(5) + datalen(4) + checksum(1) + end(1)
		
		mMsg[index++] = (byte)0xFF; //Header
		mMsg[index++] = (byte)0x05; //Header
		checksum ^= mMsg[index-1];
		mMsg[index++] = (byte)'D'; //Header     
		checksum ^= mMsg[index-1];
		
		mMsg[index++] = (byte)0x00; //Data Extension Area
		checksum ^= mMsg[index-1];     
		
		// Must match the single 4-byte site code slot.
		mMsg[index++] = (byte)0x04; //len     
		checksum ^= mMsg[index-1];
		
		byte[] bSiteCode = mSiteCode.getBytes(Charset.forName("KSC5601"));
		datasum = 0;
		if(bSiteCode.length <= 4)
		{
			for(i=0; i<(int)bSiteCode.length; i++)
			{
				mMsg[index++] = bSiteCode[i];
				checksum ^= mMsg[index-1];
			}
			datasum = (byte) bSiteCode.length;
		}
			
		for (i=datasum; i<(int)4; i++) 
		{
			mMsg[index++] = (byte)0x20;
			checksum ^= mMsg[index-1];
		}
		
        mMsg[index++] = (byte)checksum; //Parity
		
		mMsg[index++] = (byte)0xFF; //End     
		
		return true;
	}
	
	/**
	 * Returns false only when the area code or box number is null.
	 */
	public boolean create_GET_LOCKER_INFO(String mAreaCode, String mBoxNo)
	{
		if(mAreaCode == null)
			return false;
		if(mBoxNo == null)
			return false;
		
		byte checksum, datasum;
		int index, i;
		
		checksum = datasum = 0x00;
		index = 0;		
		mMsg = new byte[21]; // (5) header + data(14) + checksum(1) + end(1)
		
		
		mMsg[index++] = (byte)0xFF; //Header
		mMsg[index++] = (byte)0x05; //Header
		checksum ^= mMsg[index-1];
		mMsg[index++] = (byte)'E'; //Header     
		checksum ^= mMsg[index-1];
		
		mMsg[index++] = (byte)0x00; //Data Extension Area
		checksum ^= mMsg[index-1];     
		
		// 0x0E = 11 area code + 3 box number = 14.
		mMsg[index++] = (byte)0x0E; //len     
		checksum ^= mMsg[index-1];
		
		byte[] bAreaCode = mAreaCode.getBytes(Charset.forName("KSC5601"));
		datasum = 0;
		if(bAreaCode.length <= 11)
		{
			for(i=0; i<(int)bAreaCode.length; i++)
			{
				mMsg[index++] = bAreaCode[i];
				checksum ^= mMsg[index-1];
			}
			datasum = (byte) bAreaCode.length;
		}
			
		for (i=datasum; i<(int)11; i++) 
		{
			mMsg[index++] = (byte)0x20;
			checksum ^= mMsg[index-1];
		}
		
		byte[] bBoxNo = mBoxNo.getBytes(Charset.forName("KSC5601"));
		datasum = 0;
		if(bBoxNo.length <= 3)
		{
			for(i=0; i<(int)bBoxNo.length; i++)
			{
				mMsg[index++] = bBoxNo[i];
				checksum ^= mMsg[index-1];
			}
			datasum = (byte) bBoxNo.length;
		}
			
		for (i=datasum; i<(int)3; i++) 
		{
			mMsg[index++] = (byte)0x20;
			checksum ^= mMsg[index-1];
		}
		
        mMsg[index++] = (byte)checksum; //Parity
		
		mMsg[index++] = (byte)0xFF; //End     
		
		return true;
	}
	
	/**
	 * Data of 27 bytes = 11 area + 3 box + 12 phone + 1 type = 0x1B.
	 */
	public boolean create_GET_FEE_INFO(String mAreaCode, String mBoxNo, String mUserPhone, char mType)
	{
		if(mAreaCode == null)
			return false;
		if(mBoxNo == null)
			return false;
		
		byte checksum, datasum;
		int index, i;
		
		checksum = datasum = 0x00;
		index = 0;		
		mMsg = new byte[34]; // (5) header + data(27) + checksum(1) + end(1)
		
		
		mMsg[index++] = (byte)0xFF; //Header
		mMsg[index++] = (byte)0x05; //Header
		checksum ^= mMsg[index-1];
		mMsg[index++] = (byte)'J'; //Header     
		checksum ^= mMsg[index-1];
		
		mMsg[index++] = (byte)0x00; //Data Extension Area
		checksum ^= mMsg[index-1];     
		
		mMsg[index++] = (byte)0x1B; //len     
		checksum ^= mMsg[index-1];
		
		byte[] bAreaCode = mAreaCode.getBytes(Charset.forName("KSC5601"));
		datasum = 0;
		if(bAreaCode.length <= 11)
		{
			for(i=0; i<(int)bAreaCode.length; i++)
			{
				mMsg[index++] = bAreaCode[i];
				checksum ^= mMsg[index-1];
			}
			datasum = (byte) bAreaCode.length;
		}
			
		for (i=datasum; i<(int)11; i++) 
		{
			mMsg[index++] = (byte)0x20;
			checksum ^= mMsg[index-1];
		}
		
		byte[] bBoxNo = mBoxNo.getBytes(Charset.forName("KSC5601"));
		datasum = 0;
		if(bBoxNo.length <= 3)
		{
			for(i=0; i<(int)bBoxNo.length; i++)
			{
				mMsg[index++] = bBoxNo[i];
				checksum ^= mMsg[index-1];
			}
			datasum = (byte) bBoxNo.length;
		}
			
		for (i=datasum; i<(int)3; i++) 
		{
			mMsg[index++] = (byte)0x20;
			checksum ^= mMsg[index-1];
		}
		
		byte[] bUserPhone = mUserPhone.getBytes(Charset.forName("KSC5601"));
		datasum = 0;
		if(bUserPhone.length <= 12)
		{
			for(i=0; i<(int)bUserPhone.length; i++)
			{
				mMsg[index++] = bUserPhone[i];
				checksum ^= mMsg[index-1];
			}
			datasum = (byte) bUserPhone.length;
		}
			
		for (i=datasum; i<(int)12; i++) 
		{
			mMsg[index++] = (byte)0x20;
			checksum ^= mMsg[index-1];
		}
		
		// Only 'W', 'B' or 'P' is sent, and any other type goes out as a space.
		if(mType == 'W' || mType == 'B' || mType == 'P')
		{
			mMsg[index++] = (byte)mType;
			checksum ^= mMsg[index-1];
		}
		else
		{
			mMsg[index++] = (byte)0x20;
			checksum ^= mMsg[index-1];
		}
						
        mMsg[index++] = (byte)checksum; //Parity
		
		mMsg[index++] = (byte)0xFF; //End     
		
		return true;
	}
	
	/**
	 * Data of 16 bytes = 11 area + 3 box + 1 overtime flag + 1 status = 0x10.
	 */
	public boolean create_RETURN_LOCKER(String mAreaCode, String mBoxNo, char mOvertime, char mBoxStatus)
	{
		if(mAreaCode == null)
			return false;
		if(mBoxNo == null)
			return false;
		
		byte checksum, datasum;
		int index, i;
		
		checksum = datasum = 0x00;
		index = 0;		
		mMsg = new byte[23]; // (5) header + data(16) + checksum(1) + end(1)
		
		
		mMsg[index++] = (byte)0xFF; //Header
		mMsg[index++] = (byte)0x05; //Header
		checksum ^= mMsg[index-1];
		mMsg[index++] = (byte)'H'; //Header     
		checksum ^= mMsg[index-1];
		
		mMsg[index++] = (byte)0x00; //Data Extension Area
		checksum ^= mMsg[index-1];     
		
		mMsg[index++] = (byte)0x10; //len     
		checksum ^= mMsg[index-1];
		
		byte[] bAreaCode = mAreaCode.getBytes(Charset.forName("KSC5601"));
		datasum = 0;
		if(bAreaCode.length <= 11)
		{
			for(i=0; i<(int)bAreaCode.length; i++)
			{
				mMsg[index++] = bAreaCode[i];
				checksum ^= mMsg[index-1];
			}
			datasum = (byte) bAreaCode.length;
		}
			
		for (i=datasum; i<(int)11; i++) 
		{
			mMsg[index++] = (byte)0x20;
			checksum ^= mMsg[index-1];
		}
		
		byte[] bBoxNo = mBoxNo.getBytes(Charset.forName("KSC5601"));
		datasum = 0;
		if(bBoxNo.length <= 3)
		{
			for(i=0; i<(int)bBoxNo.length; i++)
			{
				mMsg[index++] = bBoxNo[i];
				checksum ^= mMsg[index-1];
			}
			datasum = (byte) bBoxNo.length;
		}
			
		for (i=datasum; i<(int)3; i++) 
		{
			mMsg[index++] = (byte)0x20;
			checksum ^= mMsg[index-1];
		}
		
		// Only 'Y' or 'N' is sent, and anything else becomes a space.
		if(mOvertime == 'Y' || mOvertime == 'N')
		{
			mMsg[index++] = (byte)mOvertime;
			checksum ^= mMsg[index-1];
		}
		else
		{
			mMsg[index++] = (byte)0x20;
			checksum ^= mMsg[index-1];
		}
		
		// A status of '0' to '5' is sent as is, and any other value becomes a space.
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
			mMsg[index++] = (byte)0x20;
			checksum ^= mMsg[index-1];
		}
						
        mMsg[index++] = (byte)checksum; //Parity
		
		mMsg[index++] = (byte)0xFF; //End     
		
		return true;
	}
	
	/**
	 * Data of 8 bytes = 4 group code + 4 site code. Returns false only when mGroupCode is null.
	 */
	public boolean create_GET_AREA_LIST_GROUP(String mGroupCode, String mSiteCode)
	{
		if(mGroupCode == null)
			return false;
		
		byte checksum, datasum;
		int index, i;
		
		checksum = datasum = 0x00;
		index = 0;		
		mMsg = new byte[15];  //Header(5) + datalen(8) + checksum(1) + end(1)
		
		mMsg[index++] = (byte)0xFF; //Header
		mMsg[index++] = (byte)0x05; //Header
		checksum ^= mMsg[index-1];
		mMsg[index++] = (byte)'L'; //Header     
		checksum ^= mMsg[index-1];
		
		mMsg[index++] = (byte)0x00; //Data Extension Area
		checksum ^= mMsg[index-1];     
		
		mMsg[index++] = (byte)0x08; //len     
		checksum ^= mMsg[index-1];
		
		byte[] bGroupCode = mGroupCode.getBytes(Charset.forName("KSC5601"));
		datasum = 0;
		if(bGroupCode.length <= 4)
		{
			for(i=0; i<(int)bGroupCode.length; i++)
			{
				mMsg[index++] = bGroupCode[i];
				checksum ^= mMsg[index-1];
			}
			datasum = (byte) bGroupCode.length;
		}
			
		for (i=datasum; i<(int)4; i++) 
		{
			mMsg[index++] = (byte)0x20;
			checksum ^= mMsg[index-1];
		}
		
		byte[] bSiteCode = mSiteCode.getBytes(Charset.forName("KSC5601"));
		datasum = 0;
		if(bSiteCode.length <= 4)
		{
			for(i=0; i<(int)bSiteCode.length; i++)
			{
				mMsg[index++] = bSiteCode[i];
				checksum ^= mMsg[index-1];
			}
			datasum = (byte) bSiteCode.length;
		}
			
		for (i=datasum; i<(int)4; i++) 
		{
			mMsg[index++] = (byte)0x20;
			checksum ^= mMsg[index-1];
		}
		
        mMsg[index++] = (byte)checksum; //Parity
		
		mMsg[index++] = (byte)0xFF; //End     
		
		return true;
	}
	
}
