/*
 * Wraps the app's one SQLite file behind a lazily built helper that callers reach through
 * getInstance. The generic delete, insert, update, count, query and rawQuery calls first check a
 * shared static closed flag and fail fast with -1 or null. The three writers among them also queue
 * on one semaphore. Table wipes and the batch rate import write directly. New files get their
 * tables from SchemaStatements, and version changes go to DatabaseUpgrader.
 */
package com.belrorix.voxox.internal.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import core.common.app.util.LogUtil;
import client.core.app.util.PhoneNumberUtils;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.datatypes.Rate;

import java.util.List;
import java.util.concurrent.Semaphore;

@Instrumented
final class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;

    /**
     * Static, so it outlives any one instance. close() sets it, and only setClosed(false) or
     * onCreate clears it. While it is set, delete, insert, update and count return -1, and
     * query and rawQuery return null.
     */
    private static boolean closed;

    /**
     * Fair single-permit semaphore that serializes delete, insert and update on this instance
     * in arrival order. The clear methods and populateRates do not take it.
     */
    private final Semaphore writeLock = new Semaphore(1, true);

    /**
     * The database is named voxox_db and uses the default cursor factory. Its version comes from
     * DatabaseUpgrader.latestVersion, so raising that value makes the next open of an older file
     * run onUpgrade.
     */
    private DatabaseHelper(final Context context) {
        super(context, "voxox_db", null, DatabaseUpgrader.latestVersion);
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. it's
     * becomes it''s. Null is returned as null, and every other character is left unchanged.
     */
    public static String escapeSql(String value) {
        if (value == null) return null;
        return value.replace("'", "''");
    }

    /**
     * Creates the helper lazily with the application context, one at a time, so all writes share
     * one lock. After close() the next call builds a new helper.
     */
    static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper(VoxoxApp.getAppContext());
        }
        return instance;
    }

    /**
     * Only flips the shared flag. It neither opens nor closes the database, which the next
     * getReadableDatabase or getWritableDatabase call opens as needed.
     */
    static void setClosed(boolean closed) {
        DatabaseHelper.closed = closed;
    }

    /**
     * Returns the number of rows removed, or -1 when closed or interrupted while waiting. A null
     * whereClause removes every row of the table.
     */
    int delete(String table, String whereClause, String[] whereArgs) {
        if (closed) {
            return -1;
        }
        // The acquire sits outside the try so that an interrupted wait returns without a release.
        // Releasing a permit that was never taken would add a second permit and let two writers
        // run at once.
        try {
            writeLock.acquire();
        } catch (InterruptedException ie) {
            LogUtil.warn("Database", "delete() : InterruptedException " + ie.getMessage());
            return -1;
        }
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            return db instanceof SQLiteDatabase ? SQLiteInstrumentation.delete(db, table, whereClause, whereArgs) : db.delete(table, whereClause, whereArgs);
        } finally {
            writeLock.release();
        }
    }

    /**
     * Returns the first column of the first row, so the query should yield one number, like the
     * count(*) queries in SqlConstants. A query with no row makes the framework throw rather than
     * return 0. Reads take no lock.
     */
    int count(String query, String[] selectionArgs) {
        if (closed) {
            return -1;
        }
        return (int) DatabaseUtils.longForQuery(
                this.getReadableDatabase(),
                query,
                selectionArgs
        );
    }

    /**
     * Removes every call row in one DELETE without the closed check. Any SQLException is
     * swallowed, so the caller gets no signal whether rows were removed; clearExtensions and
     * clearRates follow the same pattern.
     */
    void clearCalls() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(SchemaStatements.INSTANCE.deleteCallsSql);
            } else {
                SQLiteInstrumentation.execSQL(db, SchemaStatements.INSTANCE.deleteCallsSql);
            }
        } catch (SQLException e) {
            // Do Nothing
        }
    }

    @Override
    public void close() {
        // The flag and the reference are cleared before super.close(). New callers then get a
        // fresh helper, and holders of this one get -1 or null instead of quietly reopening it.
        closed = true;
        instance = null;
        super.close();
    }

    void clearExtensions() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(SchemaStatements.INSTANCE.deleteExtensionsSql);
            } else {
                SQLiteInstrumentation.execSQL(db, SchemaStatements.INSTANCE.deleteExtensionsSql);
            }
        } catch (SQLException e) {
            // Do Nothing
        }
    }

    void clearRates() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(SchemaStatements.INSTANCE.deleteRatesSql);
            } else {
                SQLiteInstrumentation.execSQL(db, SchemaStatements.INSTANCE.deleteRatesSql);
            }
        } catch (SQLException e) {
            // Do Nothing
        }
    }

    /**
     * Returns the new row id, or -1 when closed, interrupted or when the framework insert fails,
     * which the caller cannot tell apart. On rates and extensions, the table's ON CONFLICT REPLACE
     * applies, so a row matching a UNIQUE key replaces the stored one.
     */
    long insert(String tableName, ContentValues values) {
        if (closed) {
            return -1;
        }
        try {
            writeLock.acquire();
        } catch (InterruptedException ie) {
            LogUtil.warn("Database", "insert() : InterruptedException " + ie.getMessage());
            return -1;
        }
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            return db instanceof SQLiteDatabase ? SQLiteInstrumentation.insert(db, tableName, null, values) : db.insert(tableName, null, values);
        } finally {
            writeLock.release();
        }
    }

    /**
     * Imports rates in one transaction and returns false if any row failed. Failed rows and null
     * entries are skipped while the rest are still committed. A null or empty list commits nothing
     * and returns true.
     */
    boolean populateRates(List<Rate> rates) {
        LogUtil.debug("Database", "populatePhoneNumbersRates() : called");
        SQLiteDatabase db = this.getWritableDatabase();
        boolean status = true;
        try {
            db.beginTransaction();
            LogUtil.debug("Database", "populatePhoneNumbersRates() : begin transaction");
            if (rates != null && rates.size() > 0) {
                // INSERT OR IGNORE overrides the table's ON CONFLICT REPLACE. When two rates share
                // destination_number, normalized number and rate_type, the row already stored or
                // inserted first is kept and later ones are dropped without error.
                SQLiteStatement stmt = db.compileStatement("INSERT OR IGNORE INTO rates (number_normalized_no_exit_code, destination_number, rate_type, destination, country, country_code, region, price, discount_minutes, discount_percent, forbidden, timestamp) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                // One timestamp is taken for the whole batch, so every row of an import carries
                // the same value.
                final long now = System.currentTimeMillis();
                LogUtil.debug("Database", "populatePhoneNumbersRates() : contacts count = " + rates.size());
                for (Rate rate : rates) {
                    if (rate == null) {
                        continue;
                    }
                    final String dest = rate.getDestination(); // destination
                    final int type = rate.getRateType(); // rate_type
                    final String country = rate.getCountry(); // country
                    final String country_code = rate.getCountryCode(); // country_code
                    final String region = rate.getRegion(); // region
                    final String price = rate.getPrice(); // price
                    final String discount_min = rate.getDiscountMinutes(); // discount_minutes
                    final String discount_percent = rate.getDiscountPercent(); // discount_percent
                    final boolean forbidden = rate.isForbidden(); // forbidden
                    final String number_did = rate.getDestinationNumber(); // destination_number
                    // Both numbers default to empty strings because bindString rejects null. Empty
                    // strings still take part in the UNIQUE check, whereas NULLs would never
                    // conflict.
                    String number_normalized = PhoneNumberUtils.normalizeWithoutExitCode(number_did);
                    if (number_normalized == null)
                        number_normalized = "";
                    try {
                        stmt.bindString(1, number_normalized);
                        stmt.bindString(2, number_did == null ? "" : number_did);
                        stmt.bindLong(3, type);
                        // These strings are bound as they come. A rate with any of them null makes
                        // bindString throw, so that rate is not stored and the method returns
                        // false.
                        stmt.bindString(4, dest); // destination
                        stmt.bindString(5, country); // country
                        stmt.bindString(6, country_code); // country_code
                        stmt.bindString(7, region); // region
                        stmt.bindString(8, price); // price
                        stmt.bindString(9, discount_min); // discount_minutes
                        stmt.bindString(10, discount_percent); // discount_percent
                        stmt.bindLong(11, forbidden ? 1 : 0); // forbidden
                        stmt.bindLong(12, now); // timestamp
                        stmt.executeInsert();
                    } catch (Exception e1) {
                        LogUtil.error("Database", "populatePhoneNumbersRates() : exception occurred ", e1);
                        e1.printStackTrace();
                        status = false;
                    }
                }
                stmt.close();
            }
            LogUtil.debug("Database", "populatePhoneNumbersRates() : set transaction successful");
            // The transaction is marked successful even after some rows failed, so partial imports
            // commit. Only an exception escaping the loop, such as from compileStatement, leaves
            // it unmarked and rolled back in finally.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            LogUtil.debug("Database", "populatePhoneNumbersRates() : end transaction");
        }
        LogUtil.debug("Database", "populatePhoneNumbersRates() : done!");
        return status;
    }

    @Override
    public void onCreate(final SQLiteDatabase sqLiteDatabase) {
        // Runs when the database file is new, and clears the closed flag so a fresh database
        // starts usable. The five tables are then created one after another.
        closed = false;
        final boolean instrumentedSQLitePresent = sqLiteDatabase instanceof SQLiteDatabase;
        if (!instrumentedSQLitePresent) {
            sqLiteDatabase.execSQL(SchemaStatements.INSTANCE.createMessageTableSql);
        } else {
            SQLiteInstrumentation.execSQL(sqLiteDatabase, SchemaStatements.INSTANCE.createMessageTableSql);
        }
        if (!instrumentedSQLitePresent) {
            sqLiteDatabase.execSQL(SchemaStatements.INSTANCE.createFindMeNumberTableSql);
        } else {
            SQLiteInstrumentation.execSQL(sqLiteDatabase, SchemaStatements.INSTANCE.createFindMeNumberTableSql);
        }
        if (!instrumentedSQLitePresent) {
            sqLiteDatabase.execSQL(SchemaStatements.INSTANCE.createRatesTableSql);
        } else {
            SQLiteInstrumentation.execSQL(sqLiteDatabase, SchemaStatements.INSTANCE.createRatesTableSql);
        }
        if (!instrumentedSQLitePresent) {
            sqLiteDatabase.execSQL(SchemaStatements.INSTANCE.createCallsTableSql);
        } else {
            SQLiteInstrumentation.execSQL(sqLiteDatabase, SchemaStatements.INSTANCE.createCallsTableSql);
        }
        if (!instrumentedSQLitePresent) {
            sqLiteDatabase.execSQL(SchemaStatements.INSTANCE.createExtensionsTableSql);
        } else {
            SQLiteInstrumentation.execSQL(sqLiteDatabase, SchemaStatements.INSTANCE.createExtensionsTableSql);
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // oldVersion is the version stored in the file, and newVersion is the one given to the
        // constructor.
        DatabaseUpgrader upgrader = new DatabaseUpgrader();
        upgrader.onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Returns null when closed, so callers must check. Otherwise the caller owns the Cursor and
     * must close it.
     */
    Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        if (closed) {
            return null;
        }
        SQLiteDatabase db = this.getReadableDatabase();
        return db instanceof SQLiteDatabase ?
                SQLiteInstrumentation.query(db, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit)
                : db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    /**
     * Follows the same null and ownership rules as query. selectionArgs fill the ? placeholders in
     * order.
     */
    Cursor rawQuery(String query, String[] selectionArgs) {
        if (closed) {
            return null;
        }
        SQLiteDatabase db = this.getReadableDatabase();
        return db instanceof SQLiteDatabase ?
                SQLiteInstrumentation.rawQuery(db, query, selectionArgs)
                : db.rawQuery(query, selectionArgs);
    }

    /**
     * Returns the number of rows changed, or -1 when closed or interrupted. The acquire stays
     * outside the try for the same reason as in delete.
     */
    int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        if (closed) {
            return -1;
        }
        try {
            writeLock.acquire();
        } catch (InterruptedException ie) {
            LogUtil.warn("Database", "update() : InterruptedException " + ie.getMessage());
            return -1;
        }
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            return db instanceof SQLiteDatabase ? SQLiteInstrumentation.update(db, table, values, whereClause, whereArgs) : db.update(table, values, whereClause, whereArgs);
        } finally {
            writeLock.release();
        }
    }
}
