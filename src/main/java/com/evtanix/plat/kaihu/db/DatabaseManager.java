/*
 * Process-wide access to the kaihu.db database built by DatabaseHelper, holding one writable
 * connection until releaseInstance closes it. Instance methods synchronize on the manager, so its
 * reads and writes of the adv and history tables do not interleave. History rows are keyed by
 * qs_id and phone_no. replaceHistory refreshes a row's timestamp while keeping its step,
 * updateHistoryStep changes the step, and the history query lists rows newest first.
 */
package com.evtanix.plat.kaihu.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evtanix.plat.kaihu.base.PluginUtils;
import com.evtanix.plat.kaihu.model.Adv;
import com.evtanix.plat.kaihu.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DatabaseManager {
	private SQLiteDatabase database;
	private static DatabaseManager instance;
	private static final String TAG = "b";

	private DatabaseManager(Context context) {
		File file = FileUtils.getDatabasesDir(context);
		file = new File(file, "kaihu.db");
		// The helper opens the file in its constructor; the next call returns that open
		// connection.
		DatabaseHelper helper = new DatabaseHelper(context, file.getPath());
		database = helper.getWritableDatabase();
	}

	public static DatabaseManager getInstance(Context context) {
		if (instance == null) {
			synchronized (DatabaseManager.class) {
				if (instance == null) {
					// Built from the plugin context rather than the caller's context.
					instance = new DatabaseManager(PluginUtils.getPluginContext(context));
				}
			}
		}
		return instance;
	}

	public static synchronized void releaseInstance() {
		if (instance != null) {
			instance.closeDatabase();
			// After release, the next getInstance opens a new connection; a manager reference kept
			// from before is left with a null database.
			instance = null;
		}
	}

	private synchronized void closeDatabase() {
		if (database != null) {
			database.close();
			database = null;
		}
	}

	public List<Adv> queryAdvs() {
		synchronized (this) {
			List<Adv> result = new ArrayList<>();
			// Every adv row is read, and each Adv fills itself from the cursor's current row.
			Cursor cursor = database.query("adv", null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				Adv adv = new Adv();
				adv.readCursor(cursor);
				result.add(adv);
			}
			cursor.close();
			return result;
		}
	}

	public synchronized void deleteAdvs() {
		database.delete("adv", null, null);
	}

	public synchronized void replaceHistory(String qsId, String phoneNo) {
		Cursor cursor = database.query("history", new String[]{"_id", "curr_step", "curr_step_iden"}, "phone_no=? AND qs_id=?", new String[]{phoneNo, qsId}, null, null, null);
		String currStep = "";
		String currStepIden = "";
		// Step values are copied forward because REPLACE deletes the conflicting row under the
		// unique (qs_id, phone_no) index and inserts a new one. With no matching row they are
		// stored as empty strings, and the row gets a new _id either way.
		if (cursor.getCount() == 1) {
			cursor.moveToFirst();
			int index = cursor.getColumnIndex("curr_step");
			currStep = cursor.getString(index);

			index = cursor.getColumnIndex("curr_step_iden");
			currStepIden = cursor.getString(index);
		}

		cursor.close();

		ContentValues values = new ContentValues();
		values.put("qs_id", qsId);
		values.put("phone_no", phoneNo);
		values.put("curr_step", currStep);
		values.put("curr_step_iden", currStepIden);
		// update_time in milliseconds drives the newest-first order of queryHistoryCursor and the
		// cutoff in deleteHistoryBefore.
		values.put("update_time", System.currentTimeMillis());
		database.replace("history", null, values);
	}

	public Cursor queryHistoryCursor(String... qsIds) {
		synchronized (this) {
			String selection = null;
			// Builds one placeholder per id, so two ids give "qs_id=? OR qs_id=?" with the ids as
			// arguments; null or no ids leave the selection null and return every row.
			if (qsIds != null && qsIds.length != 0) {
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < qsIds.length; i++) {
					builder.append("qs_id").append("=?");
					if (i != qsIds.length - 1) {
						builder.append(" OR ");
					}
				}
				selection = builder.toString();
			}
			Log.d(TAG, "queryCursor where " + selection);

			String[] cols = new String[]{"_id", "phone_no", "qs_id", "update_time", "curr_step"};
			// The caller owns the returned cursor and must close it; the lock covers only creating
			// the cursor, not later reads from it.
			return database.query("history", cols, selection, qsIds, null, null, "update_time desc");
		}
	}

	public synchronized void updateHistoryStep(String phoneNo, String qsId, String currStep, String currStepIden) {
		ContentValues values = new ContentValues();
		values.put("curr_step", currStep);
		values.put("curr_step_iden", currStepIden);
		// Changes only existing rows; if no row matches, nothing is inserted and the logged count
		// is 0.
		int cow = database.update("history", values, "phone_no=? AND qs_id=?", new String[]{phoneNo, qsId});
		Log.d("DBMgr", "updateStep cow " + cow);
	}

	public synchronized int deleteHistoryBefore(String updateTime) {
		// The cutoff is inclusive and is a millisecond value passed as text; returns the number of
		// rows removed.
		return database.delete("history", "update_time<=?", new String[]{updateTime});
	}
}
