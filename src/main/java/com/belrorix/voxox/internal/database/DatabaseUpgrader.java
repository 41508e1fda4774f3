/*
 * Brings an older SQLite schema up to the newest step by running every step block whose enum
 * ordinal is greater than the stored version. onUpgrade creates the rates, call and extensions
 * tables and adds columns through addColumnIfMissing, which first probes with columnExists. Two
 * local flags record which stored data must be wiped. After all schema steps, it deletes calls and
 * messages once per flag, resets related session values and starts background syncs. Each SQL
 * statement goes through SQLiteInstrumentation when the instanceof check holds, and through the
 * database directly otherwise.
 */
package com.belrorix.voxox.internal.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.RateRepository;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.workers.SyncWorkers;

@Instrumented
public class DatabaseUpgrader {

    /**
     * Database upgrade versions, oldest to newest.
     */
    private enum UpgradeVersion {
        /**
         * Occupies ordinal 0, so INITIAL_RELEASE is 1 and the later steps run 2 through 8;
         * onUpgrade compares these ordinals with the stored version.
         */
        PLACE_HOLDER,
        /**
         * Initial release
         */
        INITIAL_RELEASE,
        /**
         * onUpgrade has no block for ordinal 2, so crossing this step changes nothing by itself.
         */
        PHONE_NUMBER_NORMALIZED_NO_EXIT_CODE_LENGTH_UPDATE,
        /**
         * Adds a new table for storing phone number rates
         */
        NEW_PHONE_NUMBER_RATES_TABLE,
        /**
         * Replaces the recent_call table with a new call table.
         */
        MOVE_CALL_TABLE_FROM_CSIPSIMPLE,
        /**
         * Adds a new table for storing company extensions
         */
        NEW_EXTENSIONS_TABLE,
        /**
         * Adds additional fields to messages and calls to support extension dialing
         */
        EXPAND_TABLES_FOR_EXTENSION_DIALING,
        /**
         * Adds the is_extension column to the call table
         */
        HOTFIX_FOR_3_0_1,
        /**
         * Clears call logs and messages so they are synced again
         */
        HOTFIX_FOR_3_0_2
    }

    /**
     * This is the ordinal of the last step, currently 8. A new step is appended, pointed at here,
     * and given its own block in onUpgrade.
     */
    public static final int latestVersion = UpgradeVersion.HOTFIX_FOR_3_0_2.ordinal();

    /**
     * Probes by selecting the column from the table. A query that throws, as it does when the
     * column or the table is missing, gives false. A cursor whose column list holds the name gives
     * true. If rawQuery returns null, the result stays true.
     */
    private boolean columnExists(SQLiteDatabase db, String table, String column) {
        boolean exists = true;
        try {
            String query = "SELECT " + column + " FROM " + table;
            Cursor cursor = null;
            if (db instanceof SQLiteDatabase) {
                cursor = SQLiteInstrumentation.rawQuery(db, query, null);
            } else {
                cursor = db.rawQuery(query, null);
            }
            if (cursor != null) {
                exists = (cursor.getColumnIndex(column) >= 0);
                cursor.close();
            }

        } catch (SQLiteException error) {
            // A failing query means the column is missing
            exists = false;
        }
        return exists;
    }

    /**
     * The type text is appended as given, so it can carry a default, for example "INTEGER DEFAULT
     * 0". Nothing runs when the column is already there, which lets a step rerun without a
     * duplicate-column error. If the table itself is missing, columnExists reports false and the
     * ALTER then throws.
     */
    private void addColumnIfMissing(SQLiteDatabase db, String table, String column, String type) {
        if (!columnExists(db, table, column)) {
            String query = "ALTER TABLE " + table + " ADD COLUMN " + column + " " + type + ";";
            if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(db, query);
            } else {
                db.execSQL(query);
            }
        }
    }

    /**
     * Steps are chosen by comparing oldVersion with each step's ordinal. A database at version 5
     * skips the rates, call and extensions blocks (ordinals 3, 4 and 5) and runs the blocks at 6,
     * 7 and 8. For any oldVersion below 8, the last block sets both clear flags, so every such
     * upgrade ends by wiping calls and messages. At 8 or above, nothing runs.
     */
    public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
        if (oldVersion < UpgradeVersion.NEW_PHONE_NUMBER_RATES_TABLE.ordinal()) {
            if (_db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(_db, "CREATE TABLE IF NOT EXISTS rates (_id INTEGER PRIMARY KEY AUTOINCREMENT, number_normalized_no_exit_code TEXT NULL, destination_number TEXT NULL, rate_type INTEGER DEFAULT 0, destination TEXT NULL, country TEXT NULL, country_code TEXT NULL, region TEXT NULL, price TEXT NULL, discount_minutes TEXT NULL, discount_percent TEXT NULL, forbidden INTEGER DEFAULT 0, timestamp INTEGER DEFAULT 0,  UNIQUE (destination_number,number_normalized_no_exit_code,rate_type) ON CONFLICT REPLACE);");
            } else {
                _db.execSQL("CREATE TABLE IF NOT EXISTS rates (_id INTEGER PRIMARY KEY AUTOINCREMENT, number_normalized_no_exit_code TEXT NULL, destination_number TEXT NULL, rate_type INTEGER DEFAULT 0, destination TEXT NULL, country TEXT NULL, country_code TEXT NULL, region TEXT NULL, price TEXT NULL, discount_minutes TEXT NULL, discount_percent TEXT NULL, forbidden INTEGER DEFAULT 0, timestamp INTEGER DEFAULT 0,  UNIQUE (destination_number,number_normalized_no_exit_code,rate_type) ON CONFLICT REPLACE);");
            }
            // Runs for every database older than this step, even when the rates table already
            // exists.
            RateRepository.INSTANCE.resetRates(VoxoxApp.getAppContext());
        }

        // The flags gather wipe requests from several steps, so each table is cleared and resynced
        // at most once, after every schema change has run.
        boolean clearCallLogs = false;
        boolean clearMessages = false;

        // Drops recent_call and creates call, if absent, with the extension-dialing columns
        // already in place, so later addColumnIfMissing calls on call find them and do nothing.
        if (oldVersion < UpgradeVersion.MOVE_CALL_TABLE_FROM_CSIPSIMPLE.ordinal()) {
            if (_db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(_db, "DROP TABLE IF EXISTS recent_call");
                SQLiteInstrumentation.execSQL(_db, "CREATE TABLE IF NOT EXISTS call (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER, duration INTEGER DEFAULT 0, new INTEGER DEFAULT 0, number TEXT NULL, contact_did TEXT NULL, type INTEGER, uid TEXT NULL, blocked INTEGER DEFAULT 0, is_extension INTEGER DEFAULT 0, dialed_name TEXT NULL, dialed_number TEXT NULL, from_name TEXT NULL  );");
            } else {
                _db.execSQL("DROP TABLE IF EXISTS recent_call");
                _db.execSQL("CREATE TABLE IF NOT EXISTS call (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER, duration INTEGER DEFAULT 0, new INTEGER DEFAULT 0, number TEXT NULL, contact_did TEXT NULL, type INTEGER, uid TEXT NULL, blocked INTEGER DEFAULT 0, is_extension INTEGER DEFAULT 0, dialed_name TEXT NULL, dialed_number TEXT NULL, from_name TEXT NULL  );");
            }
            clearCallLogs = true;
        }

        // UNIQUE (extension) ON CONFLICT REPLACE makes a second insert with the same extension
        // replace the earlier row instead of failing.
        if (oldVersion < UpgradeVersion.NEW_EXTENSIONS_TABLE.ordinal()) {
            if (_db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(_db, "CREATE TABLE IF NOT EXISTS extensions (_id INTEGER PRIMARY KEY AUTOINCREMENT, extension TEXT NULL, first_name TEXT NULL, last_name TEXT NULL, email TEXT NULL, mobile_number TEXT NULL, enabled INTEGER DEFAULT 0, company_user_id TEXT NULL, company_id TEXT NULL, company_user_did TEXT NULL, status_id TEXT NULL, login TEXT NULL, partner_id TEXT NULL, status_name TEXT NULL, status_code TEXT NULL,  UNIQUE (extension) ON CONFLICT REPLACE);");
            } else {
                _db.execSQL("CREATE TABLE IF NOT EXISTS extensions (_id INTEGER PRIMARY KEY AUTOINCREMENT, extension TEXT NULL, first_name TEXT NULL, last_name TEXT NULL, email TEXT NULL, mobile_number TEXT NULL, enabled INTEGER DEFAULT 0, company_user_id TEXT NULL, company_id TEXT NULL, company_user_did TEXT NULL, status_id TEXT NULL, login TEXT NULL, partner_id TEXT NULL, status_name TEXT NULL, status_code TEXT NULL,  UNIQUE (extension) ON CONFLICT REPLACE);");
            }
        }

        // The message table is not created in this class, so this block needs it to exist already.
        if (oldVersion < UpgradeVersion.EXPAND_TABLES_FOR_EXTENSION_DIALING.ordinal()) {
            addColumnIfMissing(_db, "call", "dialed_name", "TEXT NULL");
            addColumnIfMissing(_db, "call", "dialed_number", "TEXT NULL");
            addColumnIfMissing(_db, "call", "from_name", "TEXT NULL");

            addColumnIfMissing(_db, "message", "is_extension", "INTEGER DEFAULT 0");
            addColumnIfMissing(_db, "message", "dialed_name", "TEXT NULL");
            addColumnIfMissing(_db, "message", "dialed_number", "TEXT NULL");
            addColumnIfMissing(_db, "message", "from_name", "TEXT NULL");

            clearCallLogs = true;
            clearMessages = true;
        }

        // The block above adds is_extension only to message; this one adds it to call when absent.
        if (oldVersion < UpgradeVersion.HOTFIX_FOR_3_0_1.ordinal()) {
            addColumnIfMissing(_db, "call", "is_extension", "INTEGER DEFAULT 0");
            clearCallLogs = true;
            clearMessages = true;
        }

        // Makes no schema change and only sets both flags, so every database below ordinal 8 loses
        // and resyncs its calls and messages.
        if (oldVersion < UpgradeVersion.HOTFIX_FOR_3_0_2.ordinal()) {
            clearCallLogs = true;
            clearMessages = true;
        }

        // Deletes every call row, stores 0 through updateLastSyncTime, then requests a call-log
        // sync, in that order.
        if (clearCallLogs) {
            if (_db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(_db, "DELETE FROM  call");
            } else {
                _db.execSQL("DELETE FROM  call");
            }
            SessionManager.INSTANCE.updateLastSyncTime(VoxoxApp.getAppContext(), 0L);
            SyncWorkers.INSTANCE.syncCallLogs();
        }

        // Follows the same pattern for messages, except that the value set to 0 is the session
        // expiry time.
        if (clearMessages) {
            if (_db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(_db, "DELETE FROM  message");
            } else {
                _db.execSQL("DELETE FROM  message");
            }
            SessionManager.INSTANCE.setExpiryTime(VoxoxApp.getAppContext(), 0L);
            SyncWorkers.INSTANCE.syncMessages();
        }
    }
}
