/*
 * Declares one no-argument callback for implementers to receive list item clicks.
 */
package com.dortevio.mCleantopiaMgr;

public interface onListItemClickListener {
	public void onListItemClick();
}
