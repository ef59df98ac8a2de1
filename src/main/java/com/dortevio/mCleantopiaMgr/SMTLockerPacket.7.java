package com.dortevio.mCleantopiaMgr;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

// Builds request packets for payments, charges, memos and picture upload, inspects received packets,
// extracts their fields, and reads a packet from an input stream.
public class SMTLockerPacket {
	private byte[] mMsg = null;
	
	public boolean create_get_payment_list(String strMachine, String strPhone, String startDate, String endDate) {
		byte nSum = 0;
		int index = 0;
		if (strMachine == null)
			return false;
		
		// The frame is 0xFF, control byte 0x05, command, a two-byte big-endian data length, the
		// data, an XOR checksum, then 0xFF. Length 0x3D is 61 = 11+12+19+19 field bytes, so the
		// array is 61 + 7 = 68.
		mMsg = new byte[68];
		mMsg[index++] = (byte)0xFF;
		// The checksum XORs every byte after the opening 0xFF up to the last data byte. Neither
		// 0xFF is included.
		nSum ^= mMsg[index++] = (byte)0x05;
		nSum ^= mMsg[index++] = (byte)0x84;
		nSum ^= mMsg[index++] = (byte)0x00;
		nSum ^= mMsg[index++] = 0x3D;
		// Each field has a fixed width, and index always advances by that width whatever the
		// string length.
		nSum = Globals.makeStringToPacket(strMachine, 11, mMsg, index, nSum);
		index += 11;
		nSum = Globals.makeStringToPacket(strPhone, 12, mMsg, index, nSum);
		index += 12;
		nSum = Globals.makeStringToPacket(startDate, 19, mMsg, index, nSum);
		index += 19;
		nSum = Globals.makeStringToPacket(endDate, 19, mMsg, index, nSum);
		index += 19;
		
		mMsg[index++] = nSum;
		mMsg[index++] = (byte)0xFF;

		return true;
	}

	public boolean create_get_msg_list(String strMachine, String strPhone, String startDate, String endDate, char MsgType) {
		byte nSum = 0;
		int index = 0;
		if (strMachine == null)
			return false;
		
		mMsg = new byte[70];
		mMsg[index++] = (byte)0xFF;
		nSum ^= mMsg[index++] = (byte)0x05;
		nSum ^= mMsg[index++] = (byte)0x85;
		nSum ^= mMsg[index++] = (byte)0x00;
		nSum ^= mMsg[index++] = 0x3E;
		nSum = Globals.makeStringToPacket(strMachine, 11, mMsg, index, nSum);
		index += 11;
		nSum = Globals.makeStringToPacket(strPhone, 12, mMsg, index, nSum);
		index += 12;
		nSum = Globals.makeStringToPacket(startDate, 19, mMsg, index, nSum);
		index += 19;
		nSum = Globals.makeStringToPacket(endDate, 19, mMsg, index, nSum);
		index += 19;
		// Any type letter other than A, S, E, C, M or R is sent as a space.
		if ((MsgType == 'A') || (MsgType == 'S')
			|| (MsgType == 'E') || (MsgType == 'C')
			|| (MsgType == 'M') || (MsgType == 'R')) {
		} else {
			MsgType = ' ';
		}
		mMsg[index++] = (byte)MsgType;
		// The compound assignment narrows the char to a byte, so only its low 8 bits enter the
		// checksum.
		nSum ^= MsgType;
		mMsg[index++] = nSum;
		mMsg[index++] = (byte)0xFF;

		return true;
	}
	
	public boolean create_get_shop_curr_charge(String strMachine, String strPhone) {
		byte nSum = 0;
		int index = 0;
		if (strMachine == null)
			return false;
		
		mMsg = new byte[30];
		mMsg[index++] = (byte)0xFF;
		nSum ^= mMsg[index++] = (byte)0x05;
		nSum ^= mMsg[index++] = (byte)0x86;
		nSum ^= mMsg[index++] = (byte)0x00;
		nSum ^= mMsg[index++] = 0x17;
		nSum = Globals.makeStringToPacket(strMachine, 11, mMsg, index, nSum);
		index += 11;
		nSum = Globals.makeStringToPacket(strPhone, 12, mMsg, index, nSum);
		index += 12;
		mMsg[index++] = nSum;
		mMsg[index++] = (byte)0xFF;
		
		return true;
	}
	public boolean create_get_shop_old_charge_list(String strMachine, String strPhone, String startDate, String endDate) {
		byte nSum = 0;
		int index = 0;
		if (strMachine == null)
			return false;
		
		mMsg = new byte[50];
		mMsg[index++] = (byte)0xFF;
		nSum ^= mMsg[index++] = (byte)0x05;
		nSum ^= mMsg[index++] = (byte)0x87;
		nSum ^= mMsg[index++] = (byte)0x00;
		nSum ^= mMsg[index++] = 0x2B;
		nSum = Globals.makeStringToPacket(strMachine, 11, mMsg, index, nSum);
		index += 11;
		nSum = Globals.makeStringToPacket(strPhone, 12, mMsg, index, nSum);
		index += 12;
		nSum = Globals.makeStringToPacket(startDate, 10, mMsg, index, nSum);
		index += 10;
		nSum = Globals.makeStringToPacket(endDate, 10, mMsg, index, nSum);
		index += 10;
		mMsg[index++] = nSum;
		mMsg[index++] = (byte)0xFF;
		
		return true;
	}
	public boolean create_req_shop_payment(String strMachine, String strPhone, String strChargeId, String strPayAmt) {
		byte nSum = 0;
		int index = 0;
		if (strMachine == null)
			return false;
		
		mMsg = new byte[46];
		mMsg[index++] = (byte)0xFF;
		nSum ^= mMsg[index++] = (byte)0x05;
		nSum ^= mMsg[index++] = (byte)0x88;
		nSum ^= mMsg[index++] = (byte)0x00;
		nSum ^= mMsg[index++] = 0x27;
		nSum = Globals.makeStringToPacket(strMachine, 11, mMsg, index, nSum);
		index += 11;
		nSum = Globals.makeStringToPacket(strPhone, 12, mMsg, index, nSum);
		index += 12;
		nSum = Globals.makeStringToPacket(strChargeId, 10, mMsg, index, nSum);
		index += 10;
		nSum = Globals.makeStringToPacket(strPayAmt, 6, mMsg, index, nSum);
		index += 6;
		
		mMsg[index++] = nSum;
		mMsg[index++] = (byte)0xFF;

		return true;
	}
	
	public boolean create_get_pre_memo_list(String strMachine, String strPhone, char MsgType) {
		byte nSum = 0;
		int index = 0;
		if (strMachine == null)
			return false;
		
		mMsg = new byte[34];
		mMsg[index++] = (byte)0xFF;
		nSum ^= mMsg[index++] = (byte)0x05;
		nSum ^= mMsg[index++] = (byte)0x89;
		nSum ^= mMsg[index++] = (byte)0x00;
		nSum ^= mMsg[index++] = 0x18;
		nSum = Globals.makeStringToPacket(strMachine, 11, mMsg, index, nSum);
		index += 11;
		nSum = Globals.makeStringToPacket(strPhone, 12, mMsg, index, nSum);
		index += 12;
		// Only S and E pass through; any other type is sent as a space.
		if ((MsgType == 'S') || (MsgType == 'E')) {
		} else {
			MsgType = ' ';
		}
		mMsg[index++] = (byte)MsgType;
		nSum ^= MsgType;
		mMsg[index++] = nSum;
		mMsg[index++] = (byte)0xFF;
		
		return true;
	}
	public boolean create_get_pic_upload_url(String strMachine, String strPhone) {
		byte nSum = 0;
		int index = 0;
		if (strMachine == null)
			return false;
		
		mMsg = new byte[30];
		mMsg[index++] = (byte)0xFF;
		nSum ^= mMsg[index++] = (byte)0x05;
		nSum ^= mMsg[index++] = (byte)0x92;
		nSum ^= mMsg[index++] = (byte)0x00;
		nSum ^= mMsg[index++] = 0x17;
		nSum = Globals.makeStringToPacket(strMachine, 11, mMsg, index, nSum);
		index += 11;
		nSum = Globals.makeStringToPacket(strPhone, 12, mMsg, index, nSum);
		index += 12;
		
		mMsg[index++] = nSum;
		mMsg[index++] = (byte)0xFF;

		return true;
	}

	public boolean create_get_req_memo(String strMachine, String strPhone, String WashReqId) {
		byte nSum = 0;
		int index = 0;
		if (strMachine == null)
			return false;
		
		mMsg = new byte[40];
		mMsg[index++] = (byte)0xFF;
		nSum ^= mMsg[index++] = (byte)0x05;
		nSum ^= mMsg[index++] = (byte)0x95;
		nSum ^= mMsg[index++] = (byte)0x00;
		nSum ^= mMsg[index++] = 0x21;
		nSum = Globals.makeStringToPacket(strMachine, 11, mMsg, index, nSum);
		index += 11;
		nSum = Globals.makeStringToPacket(strPhone, 12, mMsg, index, nSum);
		index += 12;
		nSum = Globals.makeStringToPacket(WashReqId, 10, mMsg, index, nSum);
		index += 10;
		
		mMsg[index++] = nSum;
		mMsg[index++] = (byte)0xFF;

		return true;
	}
	
	/**
	 * Scans the first buf_len bytes for a frame and copies it only when the length, checksum and
	 * closing 0xFF all match. Otherwise mMsg is left as it was, and the return is isPacket().
	 */
	public boolean create_result(byte[] buffer, int buf_len) {
		if (buffer != null && buf_len > 6 && buf_len <= buffer.length) {
			int start_pos = -1;
			// Bytes before an 0xFF that is followed by ENQ, ACK or NAK are skipped.
			for (int i = 0; i < (buf_len - 1); i++) {
				if (buffer[i] == (byte)0xFF) {
					if (buffer[i + 1] == 0x05 || buffer[i + 1] == 0x06 || buffer[i + 1] == 0x15) {
						start_pos = i;
						break;
					}
				}
			}
			
			if (start_pos >= 0 && buf_len > (start_pos + 6)) {				
				int nextlen = 0;
				int nData = 0;
				nData = buffer[3 + start_pos];
				// Java bytes are signed, and adding 256 gives the unsigned value 0..255.
				if (nData < 0) nData += 256;
				nextlen = 0x0100 * nData;
				nData = buffer[4 + start_pos];
				if (nData < 0) nData += 256;
				nextlen += nData;
				
				// The closing 0xFF sits at start + length + 6. For example, start 0 and length 23
				// give 29, the last index of a 30-byte frame.
				int end_pos = start_pos + nextlen + 5 + 1;
				// This is strictly less than buf_len, so the whole frame must already be in the
				// buffer.
				if (end_pos < buf_len) {
					if (buffer[end_pos] == (byte)0xFF) {
						byte nSum = 0;
						for (int i = start_pos + 1; i < end_pos - 1; i++) {
							nSum ^= buffer[i];
						}
						
						if (buffer[end_pos - 1] == nSum) {
							mMsg = new byte[nextlen + 7];
							System.arraycopy(buffer, start_pos, mMsg, 0, mMsg.length);
						}
					}
				}
			}
		}
		
		return isPacket();
	}
	
	public boolean isPacket() {
		return (mMsg != null);
	}
	
	/**
	 * isENQ, isACK, isNAK and getResultCode index mMsg directly, so call them only after
	 * isPacket() is true.
	 */
	public boolean isENQ() {
		return (mMsg[1] == 0x05);
	}
	
	public boolean isACK() {
		return (mMsg[1] == 0x06);
	}
	
	public boolean isNAK() {
		return (mMsg[1] == 0x15);
	}
	
	public byte getResultCode() {
		return mMsg[2];
	}

	public String getDataString() {
		int nData = mMsg[3];
		if (nData < 0) nData += 256;
		int nextlen = 0x0100 * nData;
		nData = mMsg[4];
		if (nData < 0) nData += 256;
		nextlen += nData;
		
		// The data is decoded as KSC5601 text, so its byte length and character count can differ.
		Charset cs = Charset.forName("KSC5601");
		CharBuffer cb = cs.decode(ByteBuffer.wrap(mMsg, 5, nextlen));
		return cb.toString().trim();
	}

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
	 * start_pos and len_pos are byte offsets into the whole frame, including the 5-byte header.
	 */
	public String getDataString(int start_pos, int len_pos) {
		int nData = mMsg[3];
		if (nData < 0) nData += 256;
		int nextlen = 0x0100 * nData;
		nData = mMsg[4];
		if (nData < 0) nData += 256;
		nextlen += nData;
		
		Charset cs = Charset.forName("KSC5601");
		CharBuffer cb = cs.decode(ByteBuffer.wrap(mMsg, start_pos, len_pos));
		return cb.toString().trim();
	}

	public byte[] getFullMessage() {
		return mMsg;
	}
	
	/**
	 * Offsets are in decoded characters of the untrimmed data. Data that is too short throws
	 * StringIndexOutOfBoundsException.
	 */
	public String getOrderId(char cmd_code) {
		int start_pos = 0;
		String ret = getDataString_notrim().substring(start_pos, start_pos + 10).trim();
		return ret;
	}

	public String getOrderUrl(char cmd_code) {
		int start_pos = 10;
		String ret = getDataString_notrim().substring(start_pos, start_pos + 80).trim();
		return ret;
	}

	public String getOrderResultCode(char cmd_code) {
		int start_pos = 0;
		String ret = getDataString_notrim().substring(start_pos, start_pos + 4).trim();
		return ret;
	}

	public String getOrderResultMsg(char cmd_code) {
		int start_pos = 4;
		String strLen = getDataString_notrim().substring(start_pos, start_pos + 2).trim();
		// Characters 4-5 hold the message length as decimal text. Non-numeric text throws
		// NumberFormatException.
		int nLen = Integer.parseInt(strLen);
		// The message starts at frame byte 11, which is data byte 6. Its length is clamped to the
		// bytes before the checksum and closing 0xFF.
		start_pos = 11;
		int nAvail = mMsg.length - 2 - start_pos;
		if (nAvail < 0) nAvail = 0;
		if (nLen < 0) nLen = 0;
		if (nLen > nAvail) nLen = nAvail;
		String ret = getDataString(start_pos, nLen).trim();
		return ret;
	}

	/**
	 * This needs at least 5 bytes. For example, 0x01 and 0x2C at bytes 3 and 4 give 300.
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
	 * Reads one frame. If the stream ends first, the result holds no message, so callers check
	 * isPacket().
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
			retlen = instream.read(pre_buffer, len, remain_len);
			if (retlen > 0) {
				len += retlen;
				remain_len -= retlen;
			}
			// Pauses 10 ms between reads and ignores any interruption.
			try {Thread.sleep(10); }catch(Exception ex) {};
		}
		// The frame size is the data length plus 7 bytes of framing.
		total_len = getPacketLen(pre_buffer) + 7;
		byte[] buf = new byte[total_len];
		System.arraycopy(pre_buffer, 0, buf, 0, 5);
		len = 5;
		remain_len = total_len - 5;
		
		// Parsing is retried after each chunk until the checksum and closing 0xFF validate.
		while (packet.isPacket() == false && retlen >= 0) {
			retlen = instream.read(buf, len, remain_len);
			if (retlen > 0) {
				len += retlen;
				remain_len -= retlen;
				
				packet.create_result(buf, len);
			}
			try {Thread.sleep(10); }catch(Exception ex) {};
		}

		return packet;		
	}
}
