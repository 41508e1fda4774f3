/*
 * Collects column projections and SQL text for the message, find-me-number, rates, calls and
 * extensions tables. Message enum values are written in as ordinal literals when the class loads.
 * Each ? is a placeholder the caller binds in order.
 */
package com.belrorix.voxox.internal.database;

import com.belrorix.voxox.internal.datatypes.Message;

public final class SqlConstants {
    /**
     * The array order sets each column's cursor index, so readers that use fixed indexes must
     * change with it.
     */
    static final String[] messageProjection = {
            "_id",
            "direction",
            "type",
            "status",
            "from_did",
            "to_did",
            "body",
            "translated",
            "file_local",
            "thumbnail_local",
            "duration",
            "timestamp",
            "server_timestamp",
            "read",
            "delivered",
            "is_extension",
            "dialed_name",
            "dialed_number",
            "from_name",
            "message_id"
    };
    /**
     * Lists the same nine columns in the same order as the inner SELECT of contactHistoryQuery, so
     * cursors from either share column indexes.
     */
    static final String[] messageSummaryProjection = new String[]{
            "_id",
            "direction",
            "status",
            "from_did",
            "to_did",
            "body",
            "timestamp",
            "server_timestamp",
            "message_id"
    };

    static final String[] messageTypeProjection = new String[]{
            "_id",
            "type",
            "timestamp",
            "server_timestamp",
            "message_id"
    };

    /**
     * Status, type and direction are stored as enum ordinals. Reordering the Message enum
     * constants changes which existing rows these filters match. The trailing space lets fragments
     * be concatenated directly.
     */
    static final String activeFilter = "status" + " != " + Message.MessageStatus.DELETED.ordinal() + " ";

    static final String newStatusFilter = "status" + " = " + Message.MessageStatus.NEW.ordinal() + " ";

    static final String notDraftFilter = "status" + " != " + Message.MessageStatus.DRAFT.ordinal() + " ";

    /**
     * Takes one argument, the contact number. Unlike contactSmsFilter, it keeps deleted and draft
     * messages.
     */
    static final String contactTypeFilter = "contact_did" + " = ? AND "
            + "type" + " = " + Message.MessageType.SMS.ordinal();

    static final String contactSmsFilter = "contact_did" + " = ? AND " + activeFilter + " AND "
            + notDraftFilter + " AND " + "type" + " = " + Message.MessageType.SMS.ordinal();

    /**
     * Binds contact_did first and the row limit second. The inner query takes the newest active,
     * non-draft SMS by server_timestamp, and the outer query puts them oldest first. With 50 such
     * messages and a limit of 20, the 31st to 50th come back in ascending order.
     */
    static final String contactHistoryQuery = "SELECT * FROM (" +
            "SELECT _id, direction, status, from_did, to_did, body, timestamp, server_timestamp, message_id" +
            " FROM " + "message" +
            " WHERE " + contactSmsFilter +
            " ORDER BY " + "server_timestamp" + " DESC LIMIT ? ) " +
            "ORDER BY " + "server_timestamp" + " ASC";

    /**
     * Counts one contact's SMS that are not deleted, drafts included.
     */
    static final String contactSmsCountQuery = "SELECT count(*) "
            + " FROM " + "message"
            + " WHERE " + "contact_did" + " = ? AND " + activeFilter + " AND "
            + "type" + " = " + Message.MessageType.SMS.ordinal();

    /**
     * Counts inbound SMS still in NEW status for one contact, which also leaves out deleted ones.
     */
    static final String contactUnreadCountQuery = "SELECT count(*) "
            + " FROM " + "message"
            + " WHERE " + "contact_did" + " = ? AND "
            + "direction" + " = " + Message.MessageDirection.INBOUND.ordinal() + " AND "
            + "status" + " = " + Message.MessageStatus.NEW.ordinal() + " AND "
            + "type" + " = " + Message.MessageType.SMS.ordinal();

    /**
     * Does the same count as contactUnreadCountQuery across all contacts, so it has no placeholder
     * and takes no arguments.
     */
    static final String unreadCountQuery = "SELECT count(*) "
            + " FROM " + "message"
            + " WHERE " + "direction" + " = " + Message.MessageDirection.INBOUND.ordinal() + " AND "
            + "status" + " = " + Message.MessageStatus.NEW.ordinal() + " AND "
            + "type" + " = " + Message.MessageType.SMS.ordinal();

    static final String[] findMeNumberProjection = {
            "_id",
            "offnetNumber",
            "label",
            "enable",
            "priority",
            "timeout"
    };

    static final String[] ratesProjection = {
            "_id",
            "number_normalized_no_exit_code",
            "destination_number",
            "rate_type",
            "destination",
            "country",
            "country_code",
            "region",
            "price",
            "discount_minutes",
            "discount_percent",
            "forbidden",
            "timestamp"
    };

    /**
     * duration comes before date here, unlike the table's column order, and cursor indexes follow
     * this array.
     */
    static final String[] callsProjection = {
            "_id",
            "duration",
            "date",
            "new",
            "number",
            "contact_did",
            "type",
            "uid",
            "blocked",
            "is_extension",
            "dialed_name",
            "dialed_number",
            "from_name"
    };

    /**
     * Reads only the first seven extension columns. The company, login and status fields are not
     * loaded through this projection.
     */
    static final String[] extensionProjection = {
            "_id",
            "extension",
            "first_name",
            "last_name",
            "email",
            "mobile_number",
            "enabled",
    };

}
