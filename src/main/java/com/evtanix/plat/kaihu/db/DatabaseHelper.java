/*
 * Creates and upgrades the SQLite schema at database version 3: a history table with a unique
 * index on (qs_id, phone_no), and an adv table with a unique index on adv_id.
 */
package com.evtanix.plat.kaihu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evtanix.plat.kaihu.util.Logger2;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "a";

	public DatabaseHelper(Context context, String path) {
		super(context, path, null, 3);
		// Opens the database at once, so onCreate or onUpgrade runs during construction.
		getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger2.log(TAG, "onCreate");
		createHistoryTable(db);
		createAdvTable(db);
		createAdvIndex(db);
	}

	private void createHistoryTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS history ("
						+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "qs_id TEXT,"
						+ "phone_no TEXT,"
						+ "curr_step TEXT,"
						+ "curr_step_iden TEXT,"
						+ "update_time INTEGER)"
		);
		// This unique pair lets DatabaseManager.replaceHistory overwrite the existing row for the
		// same qs_id and phone_no.
		db.execSQL("CREATE UNIQUE INDEX qsPhoneIndex ON history(qs_id,phone_no)");
	}

	private void createAdvTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS adv ("
						+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "adv_id TEXT,"
						+ "img_url TEXT,"
						+ "start_time TEXT,"
						+ "end_time TEXT, "
						+ "show_time TEXT, "
						+ "jump_url TEXT, "
						+ "is_open_inner_webview TEXT)"
		);
	}

	private void createAdvIndex(SQLiteDatabase db) {
		db.execSQL("CREATE UNIQUE INDEX advIndex ON adv(adv_id)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		Logger2.log(TAG, "onUpgrade oldVer " + oldVer + " newVer " + newVer);
		// Only a move to version 3 is handled: from 1 the adv table and its index are created
		// first, and from any older version the curr_step_iden column is added to history.
		if (newVer == 3) {
			if (oldVer == 1) {
				createAdvTable(db);
				createAdvIndex(db);
			}

			db.execSQL("ALTER TABLE history ADD COLUMN curr_step_iden TEXT");
		}
	}

}
