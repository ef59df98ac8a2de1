/*
 * Holds the four display strings of one message check row. Values are stored exactly as passed, so
 * any formatting of dates or phone numbers must happen before construction.
 */
package com.dortevio.mCleantopiaMgr;

class Custom_MessageCheckList_Data {

	private String type = "";
	private String createdate = "";
	private String boxno = "";
	private String userphone = "";

	public Custom_MessageCheckList_Data(String _type, String _createdate, String _boxno, String _userphone) {
		this.setType(_type);
		this.setCreateDate(_createdate);
		this.setBoxNo(_boxno);
		this.setUserPhone(_userphone);
	}

	public String getType() {
		return type;
	}

	public void setType(String _type) {
		this.type = _type;
	}

	public String getCreateDate() {
		return createdate;
	}

	public void setCreateDate(String _createdate) {
		this.createdate = _createdate;
	}
	
	public String getBoxNo() {
		return boxno;
	}

	public void setBoxNo(String _boxno) {
		this.boxno = _boxno;
	}
	
	public String getUserPhone() {
		return userphone;
	}

	public void setUserPhone(String _userphone) {
		this.userphone = _userphone;
	}
}
