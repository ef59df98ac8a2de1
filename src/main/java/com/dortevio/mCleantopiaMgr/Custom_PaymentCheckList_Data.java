/*
 * Holds the four strings that one payment row shows, read by Custom_PaymentCheckList_Adapter. The
 * constructor overwrites the empty-string defaults with its arguments, so a null argument is
 * stored as null and reaches setText that way.
 */
package com.dortevio.mCleantopiaMgr;

class Custom_PaymentCheckList_Data {

	private String boxno = "";
	private String paymentdate = "";
	private String amount = "";
	private String userphone = "";
	
	public Custom_PaymentCheckList_Data(String _boxno, String _paymentdate, String _amount, String _userphone)
	{
		setBoxNo(_boxno);
		setPaymentDate(_paymentdate);
		setAmount(_amount);
		setUserPhone(_userphone);
	}
	
	public String getBoxNo()
	{
		return boxno;
	}
	
	public void setBoxNo(String _boxno)
	{
		boxno = _boxno;
	}
	
	public String getPaymentDate()
	{
		return paymentdate;
	}
	
	public void setPaymentDate(String _paymentdate)
	{
		paymentdate = _paymentdate;
	}
	
	public String getAmount()
	{
		return amount;
	}
	
	public void setAmount(String _amount)
	{
		amount = _amount;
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
