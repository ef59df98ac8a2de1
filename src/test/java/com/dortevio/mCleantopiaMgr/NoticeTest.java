/*
 * Loads the notice screen from the server and checks its expandable list, taking group and child
 * views straight from the adapter. The first notice starts expanded. Tapping another group
 * collapses the first and moves the items' m_bExpand flags with it. Choosing the second store
 * reloads the list for that store's area code.
 */
package com.dortevio.mCleantopiaMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NoticeTest extends LockerTestBase {
    @Test
    public void listsNoticesWithTextOneOpenAtATime() throws Exception {
        NoticeActivity a = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        settle();
        ExpandableListView lv = a.findViewById(R.id.listview);
        ExpandableListAdapter ad = lv.getExpandableListAdapter();
        assertEquals(2, ad.getGroupCount());
        TextView title = ad.getGroupView(0, true, null, lv).findViewById(R.id.text_item);
        TextView body = ad.getChildView(0, 0, true, null, lv).findViewById(R.id.text_item);
        assertEquals("서비스 이용 안내", title.getText().toString());
        assertTrue(body.getText().toString().startsWith("보관함 세탁 서비스는 연중무휴로"));
        assertTrue(lv.isGroupExpanded(0));
        assertFalse(lv.isGroupExpanded(1));
        // Flat position 2 counts group 0, then its one open child, then group 1.
        lv.performItemClick(null, 2, 1);   // group 1, below group 0 and its one child
        assertTrue(lv.isGroupExpanded(1));
        assertFalse(lv.isGroupExpanded(0));
        assertTrue(((CustomItemObject) ad.getGroup(1)).m_bExpand);
        assertFalse(((CustomItemObject) ad.getGroup(0)).m_bExpand);
        ((Spinner) a.findViewById(R.id.sp_store_choice)).setSelection(1);
        settle();
        // Selecting index 1 sets Globals.mAreaCode to that store, and the reloaded list holds
        // three notices for it.
        assertEquals("10000000002", Globals.mAreaCode);
        assertEquals(3, lv.getExpandableListAdapter().getGroupCount());
    }
}
