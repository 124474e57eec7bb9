/*
 * Implements CbasDataDao against a RoomDatabase with hand-bound SQL. Reads bind their arguments
 * into a pooled RoomSQLiteQuery, run it through DBUtil and map cursor rows by column name. Writes
 * reuse prepared statements held in fields and wrap each change in a transaction that commits only
 * if the statement finished. countByType returns a Flow that re-runs its query whenever
 * tb_cbas_data changes, while queryRecent, insert and deleteInRange block the calling thread.
 */
package com.zenvivo.hxcbas.database.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zenvivo.hxcbas.database.entity.CbasDataEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

public final class CbasDataDaoImpl implements CbasDataDao {
    /**
     * Every method goes through this database for connections, transactions and table-change
     * tracking.
     */
    private final RoomDatabase database;

    /**
     * Prepared insert reused by every insert call; it binds the entity's four fields in the column
     * order of its SQL.
     */
    private final EntityInsertionAdapter<CbasDataEntity> insertionAdapter;

    private final SharedSQLiteStatement deleteBeforeStatement;

    private final SharedSQLiteStatement deleteByTimeStatement;

    /**
     * Prepared inclusive range delete used by deleteInRange; each acquire must be paired with a
     * release so the shared statement can be reused.
     */
    private final SharedSQLiteStatement deleteRangeStatement;

    public CbasDataDaoImpl(RoomDatabase db) {
        this.database = db;
        this.insertionAdapter = new EntityInsertionAdapter<CbasDataEntity>(db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict, such as a repeated id, fail the statement
                // with an exception and undo its changes.
                return "INSERT OR ABORT INTO `tb_cbas_data` (`id`,`type`,`content`,`time`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CbasDataEntity value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getId());
                }
                stmt.bindLong(2, value.getType());
                // Null content is bound as NULL rather than passed to bindString.
                if (value.getContent() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getContent());
                }
                stmt.bindLong(4, value.getTime());
            }
        };
        this.deleteBeforeStatement = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                String query = "DELETE FROM tb_cbas_data WHERE time <= ? AND type = ?";
                return query;
            }
        };
        this.deleteByTimeStatement = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                String query = "DELETE FROM tb_cbas_data WHERE time = ?";
                return query;
            }
        };
        this.deleteRangeStatement = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                String query = "DELETE FROM tb_cbas_data WHERE time >= ? AND time <= ? AND type = ?";
                return query;
            }
        };
    }

    @Override
    public Flow<Integer> countByType(int type) {
        final String _sql = "SELECT COUNT(id) FROM tb_cbas_data WHERE type = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, type);
        // false means the query does not run inside a transaction; listing tb_cbas_data makes Room
        // re-run call() and emit a new count after any write to that table.
        return CoroutinesRoom.createFlow(database, false, new String[]{"tb_cbas_data"}, new Callable<Integer>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public Integer call() throws Exception {
                Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    Integer _result;
                    // COUNT always returns one row, so the normal result is an integer, 0 when no
                    // rows have the type; null is only a fallback for an empty cursor or a null
                    // value.
                    if (_cursor.moveToFirst()) {
                        if (_cursor.isNull(0)) {
                            _result = null;
                        } else {
                            _result = _cursor.getInt(0);
                        }
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    @Override
    public List<CbasDataEntity> queryRecent(long time, int type, int limit) {
        // Example: with rows at times 100, 200 and 300 of the same type, time 250 and limit 1
        // return only the row at 200, since the filter drops 300, DESC puts 200 first and LIMIT
        // keeps one row.
        final String _sql = "SELECT * FROM tb_cbas_data WHERE time <= ? AND type = ? ORDER BY time DESC LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, time);
        _argIndex = 2;
        _statement.bindLong(_argIndex, type);
        _argIndex = 3;
        _statement.bindLong(_argIndex, limit);
        // Room check that this blocking query is not made from inside a suspending transaction.
        database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop, so the mapping does
            // not depend on the column order of SELECT *; a missing column throws.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            // getCount sizes the list up front; no matching rows gives an empty list, not null.
            List<CbasDataEntity> _result = new ArrayList<CbasDataEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Long _item;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item = null;
                } else {
                    _item = _cursor.getLong(_cursorIndexOfId);
                }
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final String _tmpContent;
                _tmpContent = _cursor.getString(_cursorIndexOfContent);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _result.add(new CbasDataEntity(_item, _tmpType, _tmpContent, _tmpTime));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int deleteInRange(long startTime, long endTime, int type) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteRangeStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, startTime);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, endTime);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, type);
        // If executeUpdateDelete throws, setTransactionSuccessful is skipped and endTransaction
        // rolls the delete back.
        database.beginTransaction();
        try {
            // Returns the rows affected; for example, bounds 100 and 200 remove rows at exactly
            // 100 and 200 as well as those in between, for the given type only.
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            // Released only after endTransaction, which hands the shared statement back for the
            // next call.
            deleteRangeStatement.release(_stmt);
        }
    }

    @Override
    public void insert(CbasDataEntity cbasDataEntity) {
        database.assertNotSuspendingTransaction();
        // A failed insert, such as an aborted constraint conflict, propagates its exception and
        // the transaction ends without committing.
        database.beginTransaction();
        try {
            insertionAdapter.insert(cbasDataEntity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
