/*
 * Carries the title and text of one payment detail row for Custom_ShopPayDetailList_Adapter; the
 * constructor stores both arguments as given, null included.
 */
package com.dortevio.mCleantopiaMgr;

class Custom_ShopPayDetailList_Data {

	private String detailtitle = "";
	private String detailtext = "";
	
	
	public Custom_ShopPayDetailList_Data(String _detailtitle, String _detailtext)
	{
		setDetailTitle(_detailtitle);
		setDetailText(_detailtext);
	}
	
	public String getDetailTitle()
	{
		return detailtitle;
	}
	
	public void setDetailTitle(String _detailtitle)
	{
		detailtitle = _detailtitle;
	}

	public String getDetailText()
	{
		return detailtext;
	}
	
	public void setDetailText(String _detailtext)
	{
		detailtext = _detailtext;
	}
}
