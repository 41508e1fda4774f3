/*
 * Stand-in for the outside core.common.app library: ModelFactory, which builds the app's datatypes
 * from database cursors, contacts-provider rows and directory extensions.
 */
package core.common.app.util;

import android.database.Cursor;
import android.text.TextUtils;

import com.belrorix.voxox.internal.database.cursor.FindMeNumberCursor;
import com.belrorix.voxox.internal.database.cursor.MessageCursor;
import com.belrorix.voxox.internal.datatypes.Extension;
import com.belrorix.voxox.internal.datatypes.FindMeNumber;
import com.belrorix.voxox.internal.datatypes.Message;
import com.belrorix.voxox.internal.datatypes.PhoneNumber;

public final class ModelFactory {

    private ModelFactory() {
    }

    /**
     * Builds the message of the cursor's current row: an sms Message, or a CallMessage for a
     * voicemail or recorded call. Columns missing from the projection give their cursor defaults.
     *
     * @return the message, or null when the row's type code is not a message type (the caller skips it).
     */
    public static Message buildMessage(final MessageCursor cursor) {
        final Message.MessageType type = cursor.getMessageType();

        if (type == null || type == Message.MessageType.ALL) {
            return null;
        }

        // Conversation queries select contact_did, which the cursor has no getter for; without it
        // the other party comes from the direction and type, as the cursor's display address.
        final int contactDidIndex = cursor.getColumnIndex("contact_did");
        String contactDid = contactDidIndex > -1 ? cursor.getString(contactDidIndex) : null;
        if (TextUtils.isEmpty(contactDid)) {
            contactDid = cursor.getDisplayAddress();
        }

        final Message.Builder builder = new Message.Builder()
                .setType(type)
                .setMessageId(cursor.getMessageId())
                .setDirection(cursor.getDirection())
                .setStatus(cursor.getStatus())
                .setFromDid(cursor.getFromDid())
                .setToDid(cursor.getToDid())
                .setContactDid(contactDid)
                .setBody(cursor.getBody())
                .setTimestamp(cursor.getTimestamp())
                .setServerTimestamp(cursor.getServerTimestamp());

        if (cursor.isVoicemailOrRecordCall()) {
            builder.setFileLocal(cursor.getFileLocal())
                    .setDuration(cursor.getDuration())
                    .setExtension(cursor.isExtension())
                    .setDialedName(cursor.getDialedName())
                    .setDialedNumber(cursor.getDialedNumber())
                    .setFromName(cursor.getFromName());
        }

        return builder.build();
    }

    /**
     * Builds the number of a contact from the current row of a phone lookup (columns _id,
     * display_name, label, type, photo_thumb_uri; missing ones stay unset).
     */
    public static PhoneNumber buildFromContact(final String number, final Cursor cursor) {
        final PhoneNumber.Builder builder = new PhoneNumber.Builder().setNumber(number);
        final int idIndex = cursor.getColumnIndex("_id");
        final int nameIndex = cursor.getColumnIndex("display_name");
        final int labelIndex = cursor.getColumnIndex("label");
        final int typeIndex = cursor.getColumnIndex("type");
        final int photoIndex = cursor.getColumnIndex("photo_thumb_uri");

        if (idIndex > -1) {
            builder.setContactId(cursor.getString(idIndex));
        }
        if (nameIndex > -1) {
            builder.setName(cursor.getString(nameIndex));
        }
        if (labelIndex > -1) {
            builder.setLabel(cursor.getString(labelIndex));
        }
        if (typeIndex > -1 && !cursor.isNull(typeIndex)) {
            builder.setType(cursor.getInt(typeIndex));
        }
        if (photoIndex > -1) {
            builder.setPhotoUri(cursor.getString(photoIndex));
        }

        return builder.build();
    }

    /** Builds the number of a directory extension, named after it. */
    public static PhoneNumber buildFromExtension(final String number, final Extension extension) {
        return new PhoneNumber.Builder()
                .setNumber(number)
                .setName(extension.getName())
                .setExtension(true)
                .build();
    }

    /**
     * Builds a bare number, known to no contact.
     *
     * @param isExtension whether the number is an extension (null counts as false).
     */
    public static PhoneNumber buildFromNumber(final String number, final Boolean isExtension) {
        return new PhoneNumber.Builder()
                .setNumber(number)
                .setExtension(Boolean.TRUE.equals(isExtension))
                .build();
    }

    /** Builds the reach-me number of the cursor's current row. */
    public static FindMeNumber buildFindMeNumber(final FindMeNumberCursor cursor) {
        return new FindMeNumber(cursor.getOffnetNumber(), cursor.getLabel(), cursor.isEnabled(),
                cursor.getPriority(), cursor.getTimeout());
    }
}
