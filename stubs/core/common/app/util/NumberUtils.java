// Stand-in for the outside core app library: phone number keys for the database and contact look-ups.
package core.common.app.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import client.core.app.util.PhoneNumberUtils;

import com.belrorix.voxox.internal.VoxoxApp;

public class NumberUtils {

    private NumberUtils() {
    }

    /**
     * The key under which numbers are stored and looked up: the same as
     * PhoneNumberUtils.normalizeWithoutExitCode, so rows keyed by either match. Never null.
     */
    public static String normalize(String number) {
        return PhoneNumberUtils.normalizeWithoutExitCode(number);
    }

    /**
     * Formats a DID for storage: E.164 ("+15551234567") when it is a possible phone number,
     * otherwise the input as given (short codes, extensions, null).
     */
    public static String formatDid(String did) {
        String e164 = PhoneNumberUtils.normalizeNumber(did);
        return e164 != null ? e164 : did;
    }

    /**
     * The first phone number stored for the contact with this id in Android's contacts provider,
     * or "" when it has none or the id is empty.
     */
    public static String numberForContactId(String contactId) {
        Context context = VoxoxApp.getAppContext();
        if (context == null || TextUtils.isEmpty(contactId)) {
            return "";
        }
        String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
        String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection, selection, new String[]{contactId}, null);
        if (cursor == null) {
            return "";
        }
        try {
            while (cursor.moveToNext()) {
                String number = cursor.getString(0);
                if (!TextUtils.isEmpty(number)) {
                    return number;
                }
            }
        } finally {
            cursor.close();
        }
        return "";
    }
}
