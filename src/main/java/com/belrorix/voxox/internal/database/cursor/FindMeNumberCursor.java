/*
 * Typed accessors over find-me number rows. Each getter checks its cached column index and returns
 * a default when the column is absent. Field initializers run after super(cursor) has set the
 * wrapped cursor, so getColumnIndex sees the real columns.
 */
package com.belrorix.voxox.internal.database.cursor;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Wraps find-me number rows, with column indexes resolved once at construction.
 */
public class FindMeNumberCursor extends CursorWrapper {

    /**
     * getColumnIndex gives -1 for a missing column, which is the value each getter tests.
     */
    private final int idIndex = getColumnIndex("_id");
    private final int enableIndex = getColumnIndex("enable");
    private final int labelIndex = getColumnIndex("label");
    private final int offnetNumberIndex = getColumnIndex("offnetNumber");
    private final int priorityIndex = getColumnIndex("priority");
    private final int timeoutIndex = getColumnIndex("timeout");

    public FindMeNumberCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * A missing priority column yields -1, whereas the other getters here fall back to 0, false or
     * "".
     */
    public int getPriority() {
        return priorityIndex > -1 ? getInt(priorityIndex) : -1;
    }

    public int getTimeout() {
        return timeoutIndex > -1 ? getInt(timeoutIndex) : 0;
    }

    /**
     * Only positive values count as enabled. Zero and negative values read false.
     */
    public boolean isEnabled() {
        return enableIndex > -1 ? getInt(enableIndex) > 0 : false;
    }

    public String getLabel() {
        // Returns "" only when the column is missing; a present column can still hold null.
        return labelIndex > -1 ? getString(labelIndex) : "";
    }

    public String getOffnetNumber() {
        return offnetNumberIndex > -1 ? getString(offnetNumberIndex) : "";
    }

}
