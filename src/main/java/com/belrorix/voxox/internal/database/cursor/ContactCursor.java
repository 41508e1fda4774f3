/*
 * Resolves contact-column indexes from the wrapped cursor when constructed and defines no readers
 * of its own.
 */
package com.belrorix.voxox.internal.database.cursor;

import android.database.Cursor;
import android.database.CursorWrapper;

public class ContactCursor extends CursorWrapper {

    private final int idIndex = getColumnIndex("_id");
    private final int contactIdIndex = getColumnIndex("contact_id");
    private final int displayNameIndex = getColumnIndex("display_name");
    private final int data1Index = getColumnIndex("data1");
    private final int data4Index = getColumnIndex("data4");
    private final int data3Index = getColumnIndex("data3");
    private final int data2Index = getColumnIndex("data2");
    /**
     * Looks up the same name as data1Index, so both fields hold one index.
     */
    private final int data1AltIndex = getColumnIndex("data1");

    public ContactCursor(Cursor cursor) {
        super(cursor);
    }

}
