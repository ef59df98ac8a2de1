/*
 * Adapts message check rows, binding the type, creation date, box number and user phone of each
 * Custom_MessageCheckList_Data to four text views. A recycled convertView is reused when the list
 * supplies one, and the subviews are looked up again on each bind. setClickHandler stores a
 * listener for the row.
 */
package com.dortevio.mCleantopiaMgr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class Custom_MessageCheckList_Adapter extends ArrayAdapter<Custom_MessageCheckList_Data> {

	Custom_MessageCheckList_Data custom_messagechecklist_data;

	TextView tv_type;
	TextView tv_createdate;
	TextView tv_boxno;
	TextView tv_userphone;
	
	private onListItemClickListener m_clickHandler;
	private ArrayList<Custom_MessageCheckList_Data> items;

	public Custom_MessageCheckList_Adapter(Context context, int textViewResourceId, ArrayList<Custom_MessageCheckList_Data> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		
		m_clickHandler = null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A null root means the inflated row takes its size from the list's default layout
			// params.
			v = vi.inflate(R.layout.custom_messagecheck_list, null);
		}

		// A null entry skips binding, so the view keeps whatever text it showed before.
		custom_messagechecklist_data = items.get(position);

		if (custom_messagechecklist_data != null) {
			tv_type = (TextView) v.findViewById(R.id.tv_type);
			tv_createdate =(TextView) v.findViewById(R.id.tv_createdate);
			tv_boxno =(TextView) v.findViewById(R.id.tv_boxno);
			tv_userphone = (TextView) v.findViewById(R.id.tv_userphone);
			
			tv_type.setText(custom_messagechecklist_data.getType());
			tv_createdate.setText(custom_messagechecklist_data.getCreateDate());
			tv_boxno.setText(custom_messagechecklist_data.getBoxNo());
			tv_userphone.setText(custom_messagechecklist_data.getUserPhone());
		}
		return v;
	}
	
    public void setClickHandler(onListItemClickListener h) {
    	m_clickHandler = h;
    }
}
