/*
 * Shows use-check records as rows of event name, creation date, box number and user phone from the
 * custom_usecheck_list layout. Tapping a row writes its position to Globals.cur_usecheck and then
 * calls the handler given to setClickHandler, so the handler learns which row was chosen by
 * reading that shared field.
 */
package com.dortevio.mCleantopiaMgr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class Custom_UseCheckList_Adapter extends ArrayAdapter<Custom_UseCheckList_Data> {
	private ArrayList<Custom_UseCheckList_Data> items;
	
	LinearLayout ll_usecheck;
	TextView tv_eventname;
	TextView tv_createdate;
	TextView tv_boxno;
	TextView tv_userphone;
	
	Custom_UseCheckList_Data custom_usechecklist_data;
	
	private onListItemClickListener m_clickHandler;
	
	public Custom_UseCheckList_Adapter(Context context, int textViewResourceId, ArrayList<Custom_UseCheckList_Data> items)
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
			v = vi.inflate(R.layout.custom_usecheck_list, null);
		}

		custom_usechecklist_data = items.get(position);

		if(custom_usechecklist_data!=null)
		{
			tv_eventname = (TextView) v.findViewById(R.id.tv_eventname);
			tv_createdate = (TextView) v.findViewById(R.id.tv_createdate);
			tv_boxno = (TextView) v.findViewById(R.id.tv_boxno);
			tv_userphone = (TextView) v.findViewById(R.id.tv_userphone);
			
			ll_usecheck = (LinearLayout) v.findViewById(R.id.ll_usecheck);
			// The listener is replaced on every bind, so a recycled row reports the position it
			// currently shows rather than the one it was first built for.
			ll_usecheck.setOnClickListener(new View.OnClickListener() {
				
				 @Override
				public void onClick(View v) {
		        	 // This is set before the callback so the handler sees the tapped position.
		        	 // m_clickHandler starts null and is called without a check, so
		        	 // setClickHandler must run before any tap.
		        	 Globals.cur_usecheck = position;
					 m_clickHandler.onListItemClick();
				}
			});
			
			tv_eventname.setText(custom_usechecklist_data.getEventName());
			tv_createdate.setText(custom_usechecklist_data.getCreateDate());
			tv_boxno.setText(custom_usechecklist_data.getBoxNo());
			tv_userphone.setText(custom_usechecklist_data.getUserPhone());
		}

		return v;
	}
	
	public void setClickHandler(onListItemClickListener handler)
	{
		m_clickHandler = handler;
	}
}
