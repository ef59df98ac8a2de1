/*
 * Holds the three display strings of one payment check row. Each field defaults to an empty
 * string, but the constructor overwrites all three with its arguments as given, including null.
 */
package com.dortevio.mCleantopiaMgr;

class Custom_CalculateCheckList_Data {
	
	private String type = "";
	private String amount = "";
	private String paytime = "";

	public Custom_CalculateCheckList_Data(String _type, String _amount, String _paytime) {
		this.setType(_type);
		this.setAmount(_amount);
		this.setPaytime(_paytime);
	}

	public String getType() {
		return type;
	}

	public void setType(String _type) {
		this.type = _type;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String _amount) {
		this.amount = _amount;
	}

	public String getPaytime() {
		return paytime;
	}

	public void setPaytime(String _paytime) {
		this.paytime = _paytime;
	}
}
