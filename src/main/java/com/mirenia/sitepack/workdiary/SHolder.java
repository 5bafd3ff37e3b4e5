/*
 * Caches views by resource id so later lookups skip findViewById. It also carries a position, a
 * group, a drawn flag, and a selected position that starts at -1.
 */
package com.mirenia.sitepack.workdiary;

import android.util.SparseArray;
import android.view.View;

public class SHolder {

    private SparseArray<View> mMap = new SparseArray<View>();
    public boolean isDraw = false;
    public int selectedPos = -1;

    public SHolder() {

    }
    private int position;
    private int group;

    /**
     * Returns null for an id that was never saved.
     */
    public View findViewById(Integer resId) {
        return mMap.get(resId);
    }
    public void saveID(Integer id, View v) {
        // Stores the child of v that has this id, not v itself; if v has no such child, null is
        // stored.
        mMap.put(id, v.findViewById(id));
    }


    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }
}
