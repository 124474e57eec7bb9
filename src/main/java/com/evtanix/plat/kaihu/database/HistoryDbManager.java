/*
 * Process-wide access to the history table. getInstance opens a writable SQLite database through
 * KaihuDbHelper on first use and keeps it until release closes it and drops the instance. The data
 * methods are synchronized on the instance, so they use the single connection one at a time.
 * saveHistoryStep writes one row per phone and broker id and keeps the step already stored, while
 * updateStep changes only the step columns. Data methods must not be called on an instance after
 * release.
 */
package com.evtanix.plat.kaihu.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evtanix.plat.kaihu.base.AppContextUtil;
import com.evtanix.plat.kaihu.util.FileUtils;

import java.io.File;

public class HistoryDbManager {
    private static final String TAG = "b";

    private static final String TABLE_NAME_HISTORY = "history";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_QS_ID = "qs_id";
    private static final String COLUMN_PHONE = "phone_no";
    private static final String COLUMN_CURRENT_STEP = "curr_step";
    private static final String COLUMN_STEP_IDEN = "curr_step_iden";
    private static final String COLUMN_UPDATE_TIME = "update_time";

    private static HistoryDbManager instance;

    private SQLiteDatabase database;

    private HistoryDbManager(Context context) {
        File path = FileUtils.getDatabasesDir(context);
        File dbFile = new File(path, "kaihu.db");
        KaihuDbHelper helper = new KaihuDbHelper(context, dbFile.getPath());
        database = helper.getWritableDatabase();
    }

    /**
     * The application context is always stored, so a passed activity is not held. Double-checked
     * locking builds one instance.
     */
    public static HistoryDbManager getInstance(Context context) {
        context = AppContextUtil.getAppContext(context);
        if (instance == null) {
            synchronized (HistoryDbManager.class) {
                if (instance == null) {
                    instance = new HistoryDbManager(context);
                }
            }
        }
        return instance;
    }

    private synchronized void closeDatabase() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * Release and the creation block both lock the class. After release, the next getInstance
     * opens the database again.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.closeDatabase();
            instance = null;
        }
    }

    /**
     * Deletes rows whose update_time is at or before the bound value, which should be in
     * milliseconds like the times saveHistoryStep writes. Returns the number of rows deleted.
     */
    public synchronized int deleteHistoryBefore(String time) {
        return database.delete(TABLE_NAME_HISTORY, COLUMN_UPDATE_TIME + "<=?", new String[] { time });
    }

    /**
     * Example: ids A and B build "qs_id=? OR qs_id=?" with the ids bound in order. A null or empty
     * array gives no where clause, so all rows are returned, newest first.
     */
    public synchronized Cursor queryHistory(String... qsIds) {
        String where = null;
        if (qsIds != null) {
            if (qsIds.length != 0) {
                // 每个券商ID对应一个 qs_id=? 条件，用 OR 连接
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < qsIds.length; i++) {
                    sb.append(COLUMN_QS_ID).append("=?");
                    if (i != qsIds.length - 1) {
                        sb.append(" OR ");
                    }
                }
                where = sb.toString();
            }
        }
        Log.d(TAG, "queryCursor where " + where);
        return database.query(TABLE_NAME_HISTORY, new String[] { COLUMN_ID, COLUMN_PHONE, COLUMN_QS_ID, COLUMN_UPDATE_TIME, COLUMN_CURRENT_STEP },
                where, qsIds, null, null, COLUMN_UPDATE_TIME + " desc");
    }

    public synchronized void saveHistoryStep(String qsId, String phone) {
        String step = "";
        String stepIden = "";
        Cursor cursor = database.query(TABLE_NAME_HISTORY, new String[] { COLUMN_ID, COLUMN_CURRENT_STEP, COLUMN_STEP_IDEN },
                COLUMN_PHONE + "=? AND " + COLUMN_QS_ID + "=?",
                new String[] { phone, qsId }, null, null, null);
        // The stored step is kept only when exactly one row matches; otherwise both step columns
        // are written as empty strings.
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            step = cursor.getString(cursor.getColumnIndex(COLUMN_CURRENT_STEP));
            stepIden = cursor.getString(cursor.getColumnIndex(COLUMN_STEP_IDEN));
        }
        cursor.close();
        ContentValues values = new ContentValues();
        values.put(COLUMN_QS_ID, qsId);
        values.put(COLUMN_PHONE, phone);
        values.put(COLUMN_CURRENT_STEP, step);
        values.put(COLUMN_STEP_IDEN, stepIden);
        values.put(COLUMN_UPDATE_TIME, System.currentTimeMillis());
        // replace depends on the unique (qs_id, phone_no) index: a matching row is deleted and
        // inserted again with a new _id and the current time. This is why the old step is read
        // first.
        database.replace(TABLE_NAME_HISTORY, null, values);
    }

    /**
     * The affected row count is only logged, so a missing row changes nothing.
     */
    public synchronized void updateStep(String phone, String qsId, String desc, String currStepIden) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CURRENT_STEP, desc);
        values.put(COLUMN_STEP_IDEN, currStepIden);
        int i = database.update(TABLE_NAME_HISTORY, values, COLUMN_PHONE +
                "=? AND " + COLUMN_QS_ID + "=?", new String[] { phone, qsId });
        Log.d("DBMgr", "updateStep cow " + i);
    }

    /**
     * Removes every row from the adv table, which lives in the same database.
     */
    public synchronized void clearAdv() {
        database.delete("adv", null, null);
    }
}
