/*
 * Holds the event name, creation date, box number and user phone of one use-check row for
 * Custom_UseCheckList_Adapter. The fields start as empty strings, but the constructor overwrites
 * all four with its arguments, nulls included.
 */
package com.dortevio.mCleantopiaMgr;

class Custom_UseCheckList_Data {

	private String eventname = "";
	private String createdate = "";
	private String boxno = "";
	private String userphone = "";
	
	public Custom_UseCheckList_Data(String _eventname, String _createdate, String _boxno, String _userphone)
	{
		setEventName(_eventname);
		setCreateDate(_createdate);
		setBoxNo(_boxno);
		setUserPhone(_userphone);
	}
	
	public String getEventName()
	{
		return eventname;
	}
	
	public void setEventName(String _eventname)
	{
		eventname = _eventname;
	}
	
	public String getCreateDate()
	{
		return createdate;
	}
	
	public void setCreateDate(String _createdate)
	{
		createdate = _createdate;
	}
	
	public String getBoxNo()
	{
		return boxno;
	}
	
	public void setBoxNo(String _boxno)
	{
		boxno = _boxno;
	}
	
	public String getUserPhone()
	{
		return userphone;
	}
	
	public void setUserPhone(String _userphone)
	{
		userphone = _userphone;
	}
}
