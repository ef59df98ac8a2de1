/*
 * Adapts management rows, each showing a phone number on a button, a user type, and a check icon
 * that is visible only when the row's message flag is set. Both buttons store the row position in
 * Globals.mng_sel_pos and a command letter in Globals.mng_cmd_type, 'M' for the phone button and
 * 'D' for delete, then call the registered handler. The handler reads those globals to decide what
 * to do. The handler starts null, so setClickHandler must be called before any click.
 */
package com.dortevio.mCleantopiaMgr;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class Custom_MngList_Adapter extends ArrayAdapter<Custom_MngList_Data> {

	Custom_MngList_Data custom_mnglist_data;
	Button btn_phonenum;
	Button btn_delete;
	TextView tv_usertype;
	ImageView iv_msgcheck;
	
	private onListItemClickListener m_clickHandler;
	private ArrayList<Custom_MngList_Data> items;

	public Custom_MngList_Adapter(Context context, int textViewResourceId, ArrayList<Custom_MngList_Data> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		
		m_clickHandler = null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.custom_mng_list, null);
		}

		custom_mnglist_data = items.get(position);
		// Logs each bound position under the "mwashmng" tag.
		Log.i("mwashmng", "position : " + position);

		if (custom_mnglist_data != null) {
			btn_phonenum = (Button) v.findViewById(R.id.btn_phonenum);
			btn_delete = (Button) v.findViewById(R.id.btn_delete);
			tv_usertype = (TextView) v.findViewById(R.id.tv_usertype);
			iv_msgcheck = (ImageView) v.findViewById(R.id.iv_msgcheck);

			btn_phonenum.setText(custom_mnglist_data.getPhoneNum());
			tv_usertype.setText(custom_mnglist_data.getUserType());
			// The icon drawable is set on every bind; visibility alone then decides whether it
			// shows.
			iv_msgcheck.setBackgroundResource(R.drawable.icon_receive_check);
			
			if(custom_mnglist_data.getMsgCheck() == true){
				iv_msgcheck.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the icon's space, so row layout is the same
				// either way.
				iv_msgcheck.setVisibility(View.INVISIBLE);				
			}

			// Listeners are reattached on every bind, so recycled rows report their current
			// position.
			btn_phonenum.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Globals.mng_sel_pos = position;
					Globals.mng_cmd_type = 'M';		//	modify
					m_clickHandler.onListItemClick();
				}
			});
			
			btn_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Globals.mng_sel_pos = position;
					Globals.mng_cmd_type = 'D';		//	delete
					m_clickHandler.onListItemClick();
				}
			});
		}

		return v;
	}
	
    public void setClickHandler(onListItemClickListener h) {
    	m_clickHandler = h;
    }
}
