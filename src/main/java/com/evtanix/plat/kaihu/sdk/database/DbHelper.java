/*
 * SQLiteOpenHelper for a database at a given path, at schema version 3. It defines a history table
 * with a unique (qs_id, phone_no) index and an adv table with a unique adv_id index. The
 * constructor opens the database at once, so onCreate or onUpgrade runs during construction.
 */
package com.evtanix.plat.kaihu.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evtanix.plat.kaihu.util.Logger;

public class DbHelper extends SQLiteOpenHelper {

	private static final String LOG_TAG = DbHelper.class.getSimpleName();

	public DbHelper(Context context, String dbPath) {
		// Version 3 is the only newVersion that onUpgrade handles; raising this number without
		// extending onUpgrade leaves existing databases unchanged.
		super(context, dbPath, null, 3);
        getWritableDatabase();
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.log(LOG_TAG, "onCreate");
		createHistoryTable(db);

		createAdvTable(db);
		createAdvIndex(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.log(LOG_TAG, "onUpgrade oldVer " + oldVersion + " newVer " + newVersion);

		// Upgrading from 1 creates the adv table and index and adds curr_step_iden. Upgrading from
		// 2 only adds the column. Any other target version does nothing.
		if (newVersion == 3) {
			if (oldVersion == 1) {//处理广告升级
				createAdvTable(db);
				createAdvIndex(db);
			}
            db.execSQL("ALTER TABLE history ADD COLUMN curr_step_iden TEXT");
		}
	}

	private void createHistoryTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS history (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"qs_id TEXT," +
				"phone_no TEXT," +
				"curr_step TEXT," +
                "curr_step_iden TEXT," +
				"update_time INTEGER" + ")");

		// No IF NOT EXISTS here, so this index may be created only once, in onCreate. Rows with
		// the same qs_id and phone_no violate the unique constraint.
		db.execSQL("CREATE UNIQUE INDEX qsPhoneIndex ON history(qs_id,phone_no)");
	}

	private void createAdvTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS adv (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"adv_id TEXT," +
				"img_url TEXT," +
				"start_time TEXT," +
				"end_time TEXT," +
				" show_time TEXT," +
				" jump_url TEXT," +
				" is_open_inner_webview TEXT" + ")");
	}

	/**
	 * Called only where the adv table is new (onCreate or an upgrade from 1), because the index
	 * name must not exist yet.
	 */
	private void createAdvIndex(SQLiteDatabase db) {
		db.execSQL("CREATE UNIQUE INDEX advIndex ON adv(adv_id)");
	}
}
