/*
 * Holds the account's SMS sender IDs as a list that round-trips through JSON text. fromJson parses
 * the stored text into entries, and toJson writes them back in the same shape. getDisplayValue
 * picks the number to show for the selection. Entries cannot be changed, so moving the selection
 * means building new entries.
 */
package com.belrorix.voxox.internal.datatypes;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The SMS sender IDs of the account, one of them (at most) marked as the selected one.
 * SessionManager keeps it as the JSON text of toJson:
 * [{"id":12,"number":"+15551234567","selected":true}, ...].
 */
public class SenderIdItem extends ArrayList<SenderIdItem.Entry> {

    /**
     * Keys shared by fromJson and toJson; renaming one makes text written earlier unreadable.
     */
    private static final String ID = "id";
    private static final String NUMBER = "number";
    private static final String SELECTED = "selected";

    /**
     * @return the sender IDs of the JSON text, or null when the text is null, empty or not a list
     * of entries with an id and a number.
     */
    public static SenderIdItem fromJson(final String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            final JSONArray array = new JSONArray(json);
            final SenderIdItem result = new SenderIdItem();
            for (int i = 0; i < array.length(); i++) {
                final JSONObject object = array.getJSONObject(i);
                // id and number are required: a missing one throws JSONException and the whole
                // parse returns null, not a partial list. A missing selected flag reads as false.
                result.add(new Entry(object.getInt(ID), object.getString(NUMBER), object.optBoolean(SELECTED, false)));
            }
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    public String toJson() {
        final JSONArray array = new JSONArray();
        try {
            for (final Entry entry : this) {
                final JSONObject object = new JSONObject();
                object.put(ID, entry.getId());
                // A null number is written as "", so text from toJson always parses back, with ""
                // in place of null.
                object.put(NUMBER, entry.getNumber() == null ? "" : entry.getNumber());
                object.put(SELECTED, entry.isSelected());
                array.put(object);
            }
        } catch (JSONException e) {
            // put only throws for non-finite numbers; ids are ints.
            throw new IllegalStateException(e);
        }
        return array.toString();
    }

    /** @return the number of the selected sender ID, or "" when none is selected. */
    public String getDisplayValue() {
        // Returns the first selected entry; if several are marked, the later ones are ignored.
        for (final Entry entry : this) {
            if (entry.isSelected()) {
                return entry.getNumber() == null ? "" : entry.getNumber();
            }
        }
        return "";
    }

    /** One sender ID: the account service's id for it and its number. */
    public static class Entry {
        private final int id;
        private final String number;
        private final boolean selected;

        public Entry(final int id, final String number, final boolean selected) {
            this.id = id;
            this.number = number;
            this.selected = selected;
        }

        public int getId() {
            return id;
        }

        public String getNumber() {
            return number;
        }

        public boolean isSelected() {
            return selected;
        }
    }
}
