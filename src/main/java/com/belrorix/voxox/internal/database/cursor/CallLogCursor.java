/*
 * Wraps a call-table cursor and reads typed values from its current row by column name, so the
 * caller must move to a row before calling any getter. Each index is looked up once when the
 * wrapper is built. A column the query did not select has index -1, and its getter returns "", 0
 * or false.
 */
package com.belrorix.voxox.internal.database.cursor;

import android.database.Cursor;
import android.database.CursorWrapper;

public class CallLogCursor extends CursorWrapper {

    /**
     * Field initializers run after super(cursor), so these lookups see the wrapped cursor's
     * columns.
     */
    private final int numberIndex = getColumnIndex("number");
    private final int typeIndex = getColumnIndex("type");
    private final int idIndex = getColumnIndex("_id");
    private final int dateIndex = getColumnIndex("date");
    private final int durationIndex = getColumnIndex("duration");
    private final int newIndex = getColumnIndex("new");
    private final int uidIndex = getColumnIndex("uid");
    private final int blockedIndex = getColumnIndex("blocked");
    private final int isExtensionIndex = getColumnIndex("is_extension");
    private final int dialedNameIndex = getColumnIndex("dialed_name");
    private final int dialedNumberIndex = getColumnIndex("dialed_number");
    private final int fromNameIndex = getColumnIndex("from_name");


    public CallLogCursor(Cursor cursor) {
        super(cursor);
    }

    private int getBlocked() {
        return blockedIndex > -1 ? getInt(blockedIndex) : 0;
    }

    private int getNew() {
        return newIndex > -1 ? getInt(newIndex) : 0;
    }

    public String getDialedNumber() {
        return dialedNumberIndex > -1 ? getString(dialedNumberIndex) : "";
    }

    public long getDuration() {
        return durationIndex > -1 ? getLong(durationIndex) : 0;
    }

    public String getFromName() {
        return fromNameIndex > -1 ? getString(fromNameIndex) : "";
    }

    public int getCallType() {
        return typeIndex > -1 ? getInt(typeIndex) : 0;
    }

    public String getDialedName() {
        return dialedNameIndex > -1 ? getString(dialedNameIndex) : "";
    }

    public int getId() {
        return idIndex > -1 ? getInt(idIndex) : 0;
    }

    /**
     * A selected column that holds NULL returns whatever the wrapped cursor's getString gives, not
     * the "" fallback.
     */
    public String getNumber() {
        return numberIndex > -1 ? getString(numberIndex) : "";
    }

    public long getDate() {
        return dateIndex > -1 ? getLong(dateIndex) : 0;
    }

    public String getUid() {
        return uidIndex > -1 ? getString(uidIndex) : "";
    }

    /**
     * isBlocked tests != 0 while isExtension tests > 0, so a stored -1 counts as blocked but not
     * as an extension.
     */
    public boolean isBlocked() {
        return getBlocked() != 0;
    }

    public boolean isExtension() {
        return isExtensionIndex > -1 ? getInt(isExtensionIndex) > 0 : false;
    }

    public boolean isNew() {
        return getNew() != 0;
    }

}
