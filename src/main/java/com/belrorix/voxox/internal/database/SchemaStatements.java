/*
 * Holds the SQLite create, drop and bulk-delete text for five tables as final fields of a single
 * enum constant, read through SchemaStatements.INSTANCE. Creates use IF NOT EXISTS and drops use
 * IF EXISTS, so they do not fail because a table already exists or is missing.
 */
package com.belrorix.voxox.internal.database;

public enum SchemaStatements {
    INSTANCE;

//--- Message ----------------------------------------------------------------------------------------------------------------------------------------

    public final String deleteMessagesSql = "DELETE FROM  message";

    /**
     * Message rows have no UNIQUE constraint, so inserting the same message_id twice gives two
     * rows. status, type and direction hold the enum ordinals that SqlConstants filters on.
     */
    public final String createMessageTableSql = "CREATE TABLE IF NOT EXISTS message ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "thread_id INTEGER, "
            + "direction INTEGER DEFAULT 1, "
            + "type INTEGER, "
            + "from_did TEXT NULL, "
            + "to_did TEXT NULL, "
            + "contact_did TEXT NULL, "
            + "is_extension INTEGER DEFAULT 0, "
            + "dialed_name TEXT NULL, "
            + "dialed_number TEXT NULL, "
            + "from_name TEXT NULL, "
            + "status INTEGER, "
            + "read INTEGER, "
            + "delivered INTEGER, "
            + "body TEXT NULL, "
            + "translated TEXT NULL, "
            + "duration INTEGER, "
            + "timestamp INTEGER, "
            + "server_timestamp INTEGER, "
            + "inbound_lang TEXT NULL, "
            + "outbound_lang TEXT NULL, "
            + "file_local TEXT NULL, "
            + "thumbnail_local TEXT NULL, "
            + "message_id TEXT NULL "
            + " )";

//--- Find Me Number -------------------------------------------------------------------------------------------------------------------------------------

    public final String dropFindMeNumberSql = "DROP TABLE IF EXISTS find_me_number";

    /**
     * When an insert omits them, priority becomes 0 and timeout becomes 10. enable is stored as
     * text, not as an integer.
     */
    public final String createFindMeNumberTableSql = "CREATE TABLE IF NOT EXISTS find_me_number ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "enable TEXT NULL, "
            + "offnetNumber TEXT NULL, "
            + "label TEXT NULL, "
            + "priority INTEGER DEFAULT 0, "
            + "timeout INTEGER DEFAULT 10" + ");";

//--- Rates -------------------------------------------------------------------------------------------------------------------------------------

    public final String deleteRatesSql = "DELETE FROM  rates";

    public final String dropRatesSql = "DROP TABLE IF EXISTS rates";

    /**
     * The column list is kept apart from the CREATE prefix so it can follow any table name, as
     * createRatesTableSql shows. Under the three-column UNIQUE key with ON CONFLICT REPLACE, a
     * plain insert matching all three deletes the old row and stores the new one under a new _id.
     * SQLite treats NULLs as distinct here, so a row with any of those columns NULL never
     * conflicts.
     */
    public final String ratesColumnsSql = " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "number_normalized_no_exit_code TEXT NULL, "
            + "destination_number TEXT NULL, "
            + "rate_type INTEGER DEFAULT 0, "
            + "destination TEXT NULL, "
            + "country TEXT NULL, "
            + "country_code TEXT NULL, "
            + "region TEXT NULL, "
            + "price TEXT NULL, "
            + "discount_minutes TEXT NULL, "
            + "discount_percent TEXT NULL, "
            + "forbidden INTEGER DEFAULT 0, "
            + "timestamp INTEGER DEFAULT 0, "
            + " UNIQUE (destination_number,number_normalized_no_exit_code,rate_type"
            + ") ON CONFLICT REPLACE"
            + ");";

    public final String createRatesTableSql = "CREATE TABLE IF NOT EXISTS rates" + ratesColumnsSql;

//--- Calls ----------------------------------------------------------------------------------------------------------------------------------------

    public final String deleteCallsSql = "DELETE FROM  call";

    /**
     * Call rows have no unique key, so each insert adds a row even when uid repeats.
     */
    public final String createCallsTableSql = "CREATE TABLE IF NOT EXISTS call ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "date INTEGER, "
            + "duration INTEGER DEFAULT 0, "
            + "new INTEGER DEFAULT 0, "
            + "number TEXT NULL, "
            + "contact_did TEXT NULL, "
            + "type INTEGER, "
            + "uid TEXT NULL, "
            + "blocked INTEGER DEFAULT 0, "
            + "is_extension INTEGER DEFAULT 0, "
            + "dialed_name TEXT NULL, "
            + "dialed_number TEXT NULL, "
            + "from_name TEXT NULL "
            + " );";

//--- Extensions -------------------------------------------------------------------------------------------------------------------------------------

    public final String deleteExtensionsSql = "DELETE FROM  extensions";

    public final String dropExtensionsSql = "DROP TABLE IF EXISTS extensions";

    /**
     * Under UNIQUE (extension) ON CONFLICT REPLACE, inserting an extension that already exists
     * replaces that row under a new _id. Any number of rows with a NULL extension can coexist.
     */
    public final String extensionsColumnsSql = " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "extension TEXT NULL, "
            + "first_name TEXT NULL, "
            + "last_name TEXT NULL, "
            + "email TEXT NULL, "
            + "mobile_number TEXT NULL, "
            + "enabled INTEGER DEFAULT 0, "
            + "company_user_id TEXT NULL, "
            + "company_id TEXT NULL, "
            + "company_user_did TEXT NULL, "
            + "status_id TEXT NULL, "
            + "login TEXT NULL, "
            + "partner_id TEXT NULL, "
            + "status_name TEXT NULL, "
            + "status_code TEXT NULL, "
            + " UNIQUE (extension) ON CONFLICT REPLACE"
            + ");";

    public final String createExtensionsTableSql = "CREATE TABLE IF NOT EXISTS extensions" + extensionsColumnsSql;
}
