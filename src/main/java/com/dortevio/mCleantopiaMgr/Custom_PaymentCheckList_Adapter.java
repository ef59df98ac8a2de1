/*
 * Shows a list of payment records, filling one row of the custom_paymentcheck_list layout per
 * Custom_PaymentCheckList_Data with its box number, payment date, amount and user phone. getView
 * reuses a recycled row when the list offers one and only rewrites the four TextViews. The click
 * handler is kept in a field through setClickHandler.
 */
package com.dortevio.mCleantopiaMgr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class Custom_PaymentCheckList_Adapter extends ArrayAdapter<Custom_PaymentCheckList_Data> {
	/**
	 * The same list is handed to the superclass, so the positions getView is asked for line up
	 * with the adapter's count.
	 */
	private ArrayList<Custom_PaymentCheckList_Data> items;
	
	TextView tv_boxno;
	TextView tv_paymentdate;
	TextView tv_amount;
	TextView tv_userphone;
	
	Custom_PaymentCheckList_Data custom_paymentchecklist_data;
	
	private onListItemClickListener m_clickHandler;
	
	public Custom_PaymentCheckList_Adapter(Context context, int textViewResourceId, ArrayList<Custom_PaymentCheckList_Data> items)
	{
		super(context, textViewResourceId, items);
		this.items = items;
		m_clickHandler = null;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if(v==null)
		{
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.custom_paymentcheck_list, null);
		}

		custom_paymentchecklist_data = items.get(position);

		// A null item returns the row unchanged, so a recycled view keeps showing the previous
		// item's text.
		if(custom_paymentchecklist_data!=null)
		{
			tv_boxno = (TextView) v.findViewById(R.id.tv_boxno);
			tv_paymentdate = (TextView) v.findViewById(R.id.tv_paymentdate);
			tv_amount = (TextView) v.findViewById(R.id.tv_amount);
			tv_userphone = (TextView) v.findViewById(R.id.tv_userphone);
			
			tv_boxno.setText(custom_paymentchecklist_data.getBoxNo());
			tv_paymentdate.setText(custom_paymentchecklist_data.getPaymentDate());
			tv_amount.setText(custom_paymentchecklist_data.getAmount());
			tv_userphone.setText(custom_paymentchecklist_data.getUserPhone());
		}

		return v;
	}
	
	public void setClickHandler(onListItemClickListener handler)
	{
		m_clickHandler = handler;
	}
}
