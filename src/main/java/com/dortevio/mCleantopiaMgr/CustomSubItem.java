/*
 * A plain record for one child row; CustomExpandAdapter displays only m_strContent.
 */
package com.dortevio.mCleantopiaMgr;

public class CustomSubItem {
    public String m_strContent;
    public int m_nTag;
}
