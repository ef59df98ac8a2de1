/*
 * Shows title and text pairs for one shop payment's details, one Custom_ShopPayDetailList_Data per
 * row of the custom_shop_pay_detail_list layout. getView reuses a recycled row when one is given
 * and rewrites both TextViews, while setClickHandler only stores the handler.
 */
package com.dortevio.mCleantopiaMgr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class Custom_ShopPayDetailList_Adapter extends ArrayAdapter<Custom_ShopPayDetailList_Data> {
	private ArrayList<Custom_ShopPayDetailList_Data> items;
	
	TextView tv_detail_title;
	TextView tv_detail_text;
	
	Custom_ShopPayDetailList_Data custom_shoppaydetaillist_data;
	
	private onListItemClickListener m_clickHandler;
	
	public Custom_ShopPayDetailList_Adapter(Context context, int textViewResourceId, ArrayList<Custom_ShopPayDetailList_Data> items)
	{
		super(context, textViewResourceId, items);
		this.items = items;
		m_clickHandler = null;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// A new row is inflated only when no recycled view is offered; otherwise the same view is
		// refilled.
		if(v==null)
		{
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.custom_shop_pay_detail_list, null);
		}

		custom_shoppaydetaillist_data = items.get(position);

		// A null item leaves the row as it was, keeping whatever text a recycled view held.
		if(custom_shoppaydetaillist_data!=null)
		{
			tv_detail_title = (TextView) v.findViewById(R.id.tv_detail_title);
			tv_detail_text = (TextView) v.findViewById(R.id.tv_detail_text);
			tv_detail_title.setText(custom_shoppaydetaillist_data.getDetailTitle());
			tv_detail_text.setText(custom_shoppaydetaillist_data.getDetailText());
		}

		return v;
	}
	
	public void setClickHandler(onListItemClickListener handler)
	{
		m_clickHandler = handler;
	}
}
