/*
 * Holds one management row: phone number, user type and a message-check flag. The constructor sets
 * all three through the setters, and the flag drives the check icon's visibility in
 * Custom_MngList_Adapter.
 */
package com.dortevio.mCleantopiaMgr;

class Custom_MngList_Data {
	
	private String mPhoneNum = "";
	private String mUserType = "";
	private boolean msg_check = false;

	public Custom_MngList_Data(String _mPhoneNum, String _mUserType, boolean _msg_check) {
		this.setPhoneNum(_mPhoneNum);
		this.setUserType(_mUserType);
		this.setMsgCheck(_msg_check);
	}

	public String getPhoneNum() {
		return mPhoneNum;
	}

	public void setPhoneNum(String _mPhoneNum) {
		this.mPhoneNum = _mPhoneNum;
	}

	public String getUserType() {
		return mUserType;
	}

	public void setUserType(String _mUserType) {
		this.mUserType = _mUserType;
	}
	
	public boolean getMsgCheck() {
		return msg_check;
	}

	public void setMsgCheck(boolean _msg_check) {
		this.msg_check = _msg_check;
	}
}
