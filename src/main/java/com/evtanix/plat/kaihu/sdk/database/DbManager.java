/*
 * Lazily created, process-wide singleton holding one writable connection to kaihu.db in the app's
 * databases directory. release closes that connection and clears the singleton, so the next
 * getInstance opens a new one. Instance methods lock on the instance and static ones on the class.
 * Advert rows are read into Adv objects, and history rows are returned as a cursor.
 */
package com.evtanix.plat.kaihu.sdk.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evtanix.plat.kaihu.sdk.model.Adv;
import com.evtanix.plat.kaihu.sdk.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DbManager {

	private static final String TAG = "b";

	private SQLiteDatabase database;

	private static DbManager instance;

	private DbManager(Context context) {
		File databasesDir = FileUtils.getDatabasesDir(context);
		File databaseFile = new File(databasesDir, "kaihu.db");
		// The DbHelper constructor has already opened the database; this call obtains the writable
		// connection.
		database = new DbHelper(context, databaseFile.getPath()).getWritableDatabase();
	}

	private synchronized void closeDatabase() {
		if (database != null) {
			database.close();
			database = null;
		}
	}

	/**
	 * An instance held from before release has a null database afterwards, so callers must fetch a
	 * new one with getInstance.
	 */
	public synchronized static void release() {
		if (instance != null) {
			instance.closeDatabase();
			instance = null;
		}
	}

	/**
	 * The context is used only when no instance exists; later contexts are ignored.
	 */
	public synchronized static DbManager getInstance(Context context) {
		if (instance == null) {
			synchronized (DbManager.class) {
				instance = new DbManager(context);
			}
		}
		return instance;
	}

	public synchronized void clearAdv() {
		database.delete("adv", null, null);
	}

	public synchronized List<Adv> getAdvList() {
		List<Adv> advList = new ArrayList<>();
		// Reads all rows and columns in no set order; readCursor maps each row and the cursor is
		// closed here.
		Cursor cursor = database.query("adv", null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			Adv adv = new Adv();
			adv.readCursor(cursor);
			advList.add(adv);
		}
		cursor.close();
		return advList;
	}

	/**
	 * Builds one "qs_id=?" per id joined by OR, and passes the same array as the arguments; for
	 * ("a","b") that is "qs_id=? OR qs_id=?". A null or empty argument means no filter, returning
	 * every row. Rows come newest update_time first, and the caller must close the cursor.
	 */
	public synchronized Cursor queryHistory(String... qsId) {
		String selection = null;
		if (!(qsId == null || qsId.length == 0)) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < qsId.length; ++i) {
				builder.append("qs_id");
				builder.append("=?");
				if (i != qsId.length - 1) {
					builder.append(" OR ");
				}
			}
			selection = builder.toString();
		}

		Log.d(TAG, "queryCursor where " + selection);

		String[] columns = new String[] {
				"_id",
				"phone_no",
				"qs_id",
				"update_time",
				"curr_step"};
		String orderBy = "update_time desc";
		return database.query("history",
				columns,
				selection,
				qsId,
				null,
				null,
				orderBy);
	}
}
