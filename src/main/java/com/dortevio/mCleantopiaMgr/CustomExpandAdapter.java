/*
 * Feeds an expandable list. Group rows show the title, date and an arrow of a CustomItemObject;
 * child rows show the content of a CustomSubItem. m_listChild runs in parallel with m_listGroup,
 * so child list i belongs to group i. Both lists are kept by reference, so the caller's later
 * edits show after notifyDataSetChanged.
 */
package com.dortevio.mCleantopiaMgr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomExpandAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private ViewHolder viewHolder;
    private ArrayList<CustomItemObject> m_listGroup;
    private ArrayList<ArrayList<CustomSubItem>> m_listChild;
    /**
     * childList needs at least as many entries as groupList; otherwise getChildrenCount or
     * getChild throws IndexOutOfBoundsException for the extra groups.
     */
    public CustomExpandAdapter(Context cxt, ArrayList<CustomItemObject> groupList, ArrayList<ArrayList<CustomSubItem>> childList){
        inflater = LayoutInflater.from(cxt);
        m_listGroup = groupList;
        m_listChild = childList;
    }
    @Override
    public int getGroupCount(){
        return m_listGroup.size();
    }
    @Override
    public int getChildrenCount(int groupPosition){
        return m_listChild.get(groupPosition).size();
    }
    @Override
    public Object getGroup(int groupPosition){
        return m_listGroup.get(groupPosition);
    }
    @Override
    public Object getChild(int groupPosition, int childPosition){
        return m_listChild.get(groupPosition).get(childPosition);
    }
    /**
     * Group ids are group positions, and child ids are the child position alone, so children in
     * different groups share ids.
     */
    @Override
    public long getGroupId(int groupPosition){
        return groupPosition;
    }
    @Override
    public long getChildId(int groupPosition, int childPosition){
        return childPosition;
    }
    @Override
    public boolean hasStableIds(){
        return true;
    }
    @Override
    public View getGroupView(int groupPos, boolean bExpand, View convertView, ViewGroup parent){
        View v = convertView;
        if (v == null) {
            viewHolder = new ViewHolder();
            // Passing the parent with attachToRoot false lets the row take layout params from the
            // list without being added to it here.
            v = inflater.inflate(R.layout.custom_notice_list, parent, false);
            viewHolder.iv_expand = (ImageView) v.findViewById(R.id.img_expand);
            viewHolder.tv_title = (TextView) v.findViewById(R.id.text_item);
            viewHolder.tv_date = (TextView) v.findViewById(R.id.text_desc);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }
        final CustomItemObject item = m_listGroup.get(groupPos);
        viewHolder.tv_title.setText(item.m_strTitle);
        viewHolder.tv_date.setText(item.m_strDate);
        if(item.m_bExpand == true){
            viewHolder.iv_expand.setImageResource(R.drawable.button_notice_dn);
        } else {
            viewHolder.iv_expand.setImageResource(R.drawable.button_notice_up);
        }

        return v;
    }
    @Override
    public View getChildView(int groupPos, int childPos, boolean bLastChild, View convertView, ViewGroup parent){
        View v = convertView;
        // The child layout fills only tv_title in its holder; iv_expand and tv_date stay null for
        // child views.
        if (v == null) {
            viewHolder = new ViewHolder();
            v = inflater.inflate(R.layout.custom_notice_detail_list, null);
            viewHolder.tv_title = (TextView) v.findViewById(R.id.text_item);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)v.getTag();
        }

        final CustomSubItem item = (CustomSubItem) getChild(groupPos, childPos);
        viewHolder.tv_title.setText(item.m_strContent);
        return v;
    }
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition){
        // Child rows cannot be selected, so taps on them produce no child click.
        return false;
    }
    /**
     * Caches the row's subviews on the view's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        public ImageView iv_expand;
        public TextView tv_title;
        public TextView tv_date;
    }
}
