/*
 * A plain mutable record for one expandable group row; CustomExpandAdapter shows its title and
 * date, and m_bExpand picks the arrow image.
 */
package com.dortevio.mCleantopiaMgr;

import android.view.View;
import android.widget.ListView;

public class CustomItemObject {
    public String m_strTitle;
    public String m_strDate;
    public boolean m_bExpand;
    public int m_nTag;
    public View m_subView;
    public ListView m_subList;
    public boolean m_bClick;
}
