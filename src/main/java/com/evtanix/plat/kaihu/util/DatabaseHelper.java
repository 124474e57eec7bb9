/*
 * Keeps one process-wide SQLite helper for the push-message table. getInstance builds it once,
 * onCreate makes the table when the database file is first created, and getPushMessageDao hands
 * out one cached DAO. Both accessors are synchronized, so concurrent first calls cannot build two
 * helpers or two DAOs.
 */
package com.evtanix.plat.kaihu.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evtanix.plat.kaihu.model.PushMessage;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The ORMLite database of received push messages (model/PushMessage, table tb_push_message).
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "kaihu_push.db";
    private static final int DATABASE_VERSION = 1;
    private static DatabaseHelper instance;

    private Dao<PushMessage, Long> pushMessageDao;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is stored rather than the caller's, so the singleton does
            // not keep an activity alive.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, PushMessage.class);
        } catch (SQLException e) {
            // onCreate cannot declare SQLException, so a failed table creation is rethrown
            // unchecked to whatever opened the database.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    public synchronized Dao<PushMessage, Long> getPushMessageDao() throws SQLException {
        // The DAO is looked up on the first call only; later calls return the same object.
        if (pushMessageDao == null) {
            pushMessageDao = getDao(PushMessage.class);
        }
        return pushMessageDao;
    }
}
