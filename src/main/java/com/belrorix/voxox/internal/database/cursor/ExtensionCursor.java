/*
 * Reads extensions-table rows by column name at the current position, with indexes resolved once
 * at construction. A column absent from the query gives "" for text, 0 for the id and false for
 * isEnabled.
 */
package com.belrorix.voxox.internal.database.cursor;

import android.database.Cursor;
import android.database.CursorWrapper;

public class ExtensionCursor extends CursorWrapper {

    private final int idIndex = getColumnIndex("_id");
    private final int extensionIndex = getColumnIndex("extension");
    private final int firstNameIndex = getColumnIndex("first_name");
    private final int lastNameIndex = getColumnIndex("last_name");
    private final int mobileNumberIndex = getColumnIndex("mobile_number");
    private final int emailIndex = getColumnIndex("email");
    private final int enabledIndex = getColumnIndex("enabled");


    public ExtensionCursor(Cursor cursor) {
        super(cursor);
    }

    private int getEnabled() {
        return enabledIndex > -1 ? getInt(enabledIndex) : 0;
    }

    public String getFirstName() {
        return firstNameIndex > -1 ? getString(firstNameIndex) : "";
    }

    public int getId() {
        return idIndex > -1 ? getInt(idIndex) : 0;
    }

    public String getLastName() {
        return lastNameIndex > -1 ? getString(lastNameIndex) : "";
    }

    public String getEmail() {
        return emailIndex > -1 ? getString(emailIndex) : "";
    }

    public String getExtension() {
        return extensionIndex > -1 ? getString(extensionIndex) : "";
    }

    public String getMobileNumber() {
        return mobileNumberIndex > -1 ? getString(mobileNumberIndex) : "";
    }

    /**
     * Any nonzero enabled value, including a negative one, reads as true; a missing column reads
     * as false through getEnabled's 0.
     */
    public boolean isEnabled() {
        return getEnabled() != 0;
    }

}
