/*
 * Adapts payment check rows, each showing the type, amount and pay time of a
 * Custom_CalculateCheckList_Data plus a detail button. Clicking detail writes the row position to
 * Globals.cur_shop_pay_detail and then calls the registered onListItemClickListener, which reads
 * that global to know which row was chosen. The handler starts as null, so setClickHandler must be
 * called before any detail button is pressed.
 */
package com.dortevio.mCleantopiaMgr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class Custom_CalculateCheckList_Adapter extends ArrayAdapter<Custom_CalculateCheckList_Data> {

	private ArrayList<Custom_CalculateCheckList_Data> items;
	TextView tv_type;
	TextView tv_amount;
	TextView tv_paytime;
	Button btn_detail;
	private onListItemClickListener m_clickHandler;
	
	Custom_CalculateCheckList_Data custom_calculatechecklist_data;

	public Custom_CalculateCheckList_Adapter(Context context,
			int textViewResourceId, ArrayList<Custom_CalculateCheckList_Data> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		
		m_clickHandler = null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.custom_calculate_check_list, null);
		}

		// items is the same list given to ArrayAdapter, so positions line up. A null entry skips
		// binding and leaves the view's previous contents.
		custom_calculatechecklist_data = items.get(position);

		if (custom_calculatechecklist_data != null) {
			tv_type = (TextView) v.findViewById(R.id.tv_type);
			tv_amount = (TextView) v.findViewById(R.id.tv_amount);
			tv_paytime = (TextView) v.findViewById(R.id.tv_paytime);
			btn_detail = (Button) v.findViewById(R.id.btn_detail);
			
			// The listener is reattached on every bind, so a recycled button reports the position
			// it currently shows.
			btn_detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position goes through Globals because onListItemClick takes no
					// arguments.
					Globals.cur_shop_pay_detail = position;
					m_clickHandler.onListItemClick();
				}
			});

			tv_type.setText(custom_calculatechecklist_data.getType());
			tv_amount.setText(custom_calculatechecklist_data.getAmount());
			tv_paytime.setText(custom_calculatechecklist_data.getPaytime());
		}

		return v;
	}
	
    public void setClickHandler(onListItemClickListener h) {
    	m_clickHandler = h;
    }
}
