/*
 * SQLiteOpenHelper for the kaihu database at a path the caller gives. It holds a history table
 * with a unique index on broker id and phone, and an adv table with a unique index on adv_id.
 * onCreate builds both at version 3, and onUpgrade brings older files up to version 3. The
 * constructor opens the database at once, so creation or upgrade runs during construction.
 */
package com.evtanix.plat.kaihu.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evtanix.plat.kaihu.util.KaiHuLogger;

public class KaihuDbHelper extends SQLiteOpenHelper {
    private static final String TAG = KaihuDbHelper.class.getSimpleName();

    private static final String TABLE_NAME_HISTORY = "history";
    private static final String COLUMN_QS_ID = "qs_id";
    private static final String COLUMN_PHONE = "phone_no";
    private static final String COLUMN_CURRENT_STEP = "curr_step";
    private static final String COLUMN_STEP_IDEN = "curr_step_iden";
    private static final String COLUMN_UPDATE_TIME = "update_time";

    // adv 表相关数据库字段
    private static final String ADV_TABLE = "adv";
    private static final String ADV_ID = "adv_id";
    private static final String ADV_IMG_URL = "img_url";
    private static final String ADV_START_TIME = "start_time";
    private static final String ADV_END_TIME = "end_time";
    private static final String ADV_SHOW_TIME = "show_time";
    private static final String ADV_JUMP_URL = "jump_url";
    private static final String ADV_IS_OPEN_INNER_WEBVIEW = "is_open_inner_webview";

    // 索引名称
    private static final String ADV_UNIQUE_ID_INDEX = "advIndex";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing files. onUpgrade acts only
     * when the new version equals this value.
     */
    private static final int VERSION_NEW = 3;

    public KaihuDbHelper(Context context, String name) {
        // factory 为null
        super(context, name, null, VERSION_NEW);
        getWritableDatabase();
    }

    private void createHistoryTable(SQLiteDatabase db) {
        // The table statement has IF NOT EXISTS, but the index statement has none, so this path
        // may run only once per database file.
        String crtHistory = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_HISTORY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_QS_ID + " TEXT," + COLUMN_PHONE + " TEXT," + COLUMN_CURRENT_STEP + " TEXT,"
                + COLUMN_STEP_IDEN + " TEXT," + COLUMN_UPDATE_TIME + " INTEGER)";
        db.execSQL(crtHistory);
        createIndexes(db);
    }

    private void createAdvTable(SQLiteDatabase db) {
        String crtNotice = "CREATE TABLE IF NOT EXISTS " + ADV_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ADV_ID + " TEXT," + ADV_IMG_URL + " TEXT," + ADV_START_TIME + " TEXT," + ADV_END_TIME + " TEXT, "
                + ADV_SHOW_TIME + " TEXT, " + ADV_JUMP_URL + " TEXT, " + ADV_IS_OPEN_INNER_WEBVIEW + " TEXT)";
        db.execSQL(crtNotice);
    }

    /**
     * The unique index stops two rows with the same adv_id from both being stored; an ordinary
     * insert that clashes fails.
     */
    private void createAdvIndex(SQLiteDatabase db) {
        String crtIndex = "CREATE UNIQUE INDEX " + ADV_UNIQUE_ID_INDEX + " ON " + ADV_TABLE + "(" + ADV_ID + ")";
        db.execSQL(crtIndex);
    }

    private void createIndexes(SQLiteDatabase db) {
        String crtIndex = "CREATE UNIQUE INDEX qsPhoneIndex ON " + TABLE_NAME_HISTORY + "(" + COLUMN_QS_ID + ","
                + COLUMN_PHONE + ")";
        db.execSQL(crtIndex);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        KaiHuLogger.info(TAG, "onCreate");
        // 创建表
        createHistoryTable(db);
        createAdvTable(db);
        createAdvIndex(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        KaiHuLogger.info(TAG, "onUpgrade oldVer " + oldVersion + " newVer " + newVersion);
        // Example: a version 1 file gets the adv table and its index, then the step column; a
        // version 2 file gets only the step column. The ALTER has no guard, so the column must be
        // absent in both cases.
        if (newVersion == VERSION_NEW) {
            if (oldVersion == 1) {
                createAdvTable(db);
                createAdvIndex(db);
            }
            db.execSQL("ALTER TABLE " + TABLE_NAME_HISTORY + " ADD COLUMN " + COLUMN_STEP_IDEN + " TEXT");
        }
    }
}
