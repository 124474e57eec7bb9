/*
 * Room database with a single event table. createOpenHelper wires a RoomOpenHelper whose delegate
 * creates tb_cbas_data and Room's master table, and getEventDao builds the DAO on first use. The
 * invalidation tracker watches the same table, so observers are notified when it changes.
 */
package com.zenvivo.hxcbas.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.zenvivo.hxcbas.database.dao.CbasDataDao;
import com.zenvivo.hxcbas.database.dao.CbasDataDaoImpl;

/**
 * Room's implementation of HxCbasRoomDatabase (what Room's annotation processor generates; Room
 * finds it by this name): schema version 1, the one table tb_cbas_data.
 */
public final class HxCbasRoomDatabase_Impl extends HxCbasRoomDatabase {
    private static final String IDENTITY_HASH = "5e1d0a4c8b2f7e3a9c6d1f0b4a8e2c7d";

    private volatile CbasDataDao eventDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Delegate version 1 is the schema version; the same identity hash is passed as both the
        // current and the legacy hash, so RoomOpenHelper accepts a database stamped with it.
        RoomOpenHelper openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `tb_cbas_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `type` INTEGER NOT NULL, `content` TEXT NOT NULL, `time` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stamps the schema identity into row 42 of room_master_table; RoomOpenHelper
                // reads that row on open to check that the file matches this schema.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `tb_cbas_data`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Hands the opened database to RoomDatabase and starts the invalidation tracker on
                // it; without this step, changes to the tracked table would go unobserved.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(openCallback)
                .build();
        return config.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "tb_cbas_data");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread; the delete runs in a transaction, so the table is
        // either cleared fully or left untouched.
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            db.execSQL("DELETE FROM `tb_cbas_data`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public CbasDataDao getEventDao() {
        // Double-checked locking on the volatile field creates at most one DAO per database
        // instance.
        if (eventDao == null) {
            synchronized (this) {
                if (eventDao == null) {
                    eventDao = new CbasDataDaoImpl(this);
                }
            }
        }
        return eventDao;
    }
}
