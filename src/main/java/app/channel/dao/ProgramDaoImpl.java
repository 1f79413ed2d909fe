/*
 * Stores program guide entries in SQLite through Room. Rows are staged in temp_program by the
 * ProgramTemp insertion adapter. copyFromTemp moves them into program in one statement, and
 * clearTemp empties the staging table; clearing before copying leaves nothing to copy. Reads go
 * only to program: size counts its rows, and findEntry finds the entry airing on a channel at a
 * given instant. Every method uses the one database handle and runs on the calling thread, and
 * each write runs in its own transaction with a cached statement that is returned in a finally
 * block.
 */
package app.channel.dao;

import android.database.Cursor;

import androidx.room.util.CursorUtil;

import app.program.entity.Program;
import app.program.entity.ProgramTemp;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class ProgramDaoImpl extends EpgQueryDao {
    /**
     * Handle used for every query, statement and transaction below; the write methods open and
     * close transactions on it directly.
     */
    public final RoomDatabase database;

    /**
     * Writes ProgramTemp rows into temp_program, replacing any existing row whose key conflicts
     * with a new one.
     */
    public final EntityInsertionAdapter<ProgramTemp> __insertionAdapterOfProgramTemp;

    /**
     * Cached statement that empties program entirely; like the others, it is compiled once and
     * lent out through acquire and release.
     */
    public final SharedSQLiteStatement deleteProgramStatement;

    /**
     * Cached statement that empties temp_program; clearTemp runs it.
     */
    public final SharedSQLiteStatement deleteTempStatement;

    /**
     * Cached statement run by copyFromTemp; it copies every staged row into program in a single
     * SQL statement.
     */
    public final SharedSQLiteStatement insertFromTempStatement;

    public ProgramDaoImpl(RoomDatabase __db) {
        this.database = __db;
        new EntityInsertionAdapter<Program>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `program`(`id`,`channel_tvg_id`,`title`,`description`,`start`,`end`,`category`,`icon`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Program value) {
                stmt.bindLong(1, value.id);
                if (value.channelTvgId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.channelTvgId);
                }
                if (value.title == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.title);
                }
                if (value.description == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.description);
                }
                stmt.bindLong(5, value.start);
                stmt.bindLong(6, value.end);
                if (value.category == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.category);
                }
                if (value.icon == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.icon);
                }
            }
        };
        // Binds each ProgramTemp to the eight placeholders of the query below, in the order the
        // columns are listed.
        this.__insertionAdapterOfProgramTemp = new EntityInsertionAdapter<ProgramTemp>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns a bound id of 0 into NULL, so an entity whose int id was left
                // at its default 0 does not insert the literal key 0; OR REPLACE deletes a
                // conflicting row and stores the new one in its place.
                return "INSERT OR REPLACE INTO `temp_program`(`id`,`channel_tvg_id`,`title`,`description`,`start`,`end`,`category`,`icon`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ProgramTemp value) {
                stmt.bindLong(1, value.id);
                // bindString does not accept null, so each nullable text field is checked and
                // bound with bindNull when absent.
                if (value.channelTvgId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.channelTvgId);
                }
                if (value.title == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.title);
                }
                if (value.description == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.description);
                }
                // start and end are primitives, so they are bound directly with no null check.
                stmt.bindLong(5, value.start);
                stmt.bindLong(6, value.end);
                if (value.category == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.category);
                }
                if (value.icon == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.icon);
                }
            }
        };
        new EntityDeletionOrUpdateAdapter<Program>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `program` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Program value) {
                stmt.bindLong(1, value.id);
            }
        };
        new EntityDeletionOrUpdateAdapter<ProgramTemp>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `temp_program` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ProgramTemp value) {
                stmt.bindLong(1, value.id);
            }
        };
        this.deleteProgramStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM program";
            }
        };
        this.deleteTempStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM temp_program";
            }
        };
        this.insertFromTempStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // SELECT * copies columns by position, so temp_program must keep the same column
                // order as program. OR IGNORE skips a staged row whose key already exists in
                // program and keeps the existing row: a staged id 7 is dropped if program already
                // has id 7.
                return "INSERT OR IGNORE INTO program SELECT * FROM temp_program";
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM program WHERE `end` <= ?";
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM temp_program WHERE `end` <= ?";
            }
        };
    }

    @Override
    public void copyFromTemp() {
        // Room guard against running this blocking call from inside a suspending transaction.
        this.database.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction and released in finally, so it
        // is given back even when execution throws.
        SupportSQLiteStatement _stmt = this.insertFromTempStatement.acquire();
        // The write runs between beginTransaction() and endTransaction().
        // setTransactionSuccessful() is reached only if execution does not throw, so a failure
        // skips it before endTransaction() closes the transaction.
        this.database.beginTransaction();
        try {
            // executeInsert returns a row id, which is discarded because the SELECT may copy many
            // rows or none.
            _stmt.executeInsert();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Skipping this release would leave the cached statement marked in use, so later
            // acquire calls would compile fresh statements instead of reusing it.
            this.insertFromTempStatement.release(_stmt);
        }
    }

    @Override
    public void clearTemp() {
        this.database.assertNotSuspendingTransaction();
        // Same acquire, run and release pattern as copyFromTemp(), applied to the delete-all-temp
        // statement.
        SupportSQLiteStatement _stmt = this.deleteTempStatement.acquire();
        this.database.beginTransaction();
        try {
            // The count of deleted rows is not needed; on an already empty table this simply
            // deletes nothing.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteTempStatement.release(_stmt);
        }
    }

    @Override
    public int size() {
        // COUNT(*) yields exactly one row even for an empty table, so the 0 fallback below only
        // covers a cursor with no rows.
        final String _sql = "SELECT COUNT(*) FROM program";
        // Borrows a pooled query object sized for zero arguments; release() in finally returns it
        // to the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        // false tells DBUtil not to copy the cursor into memory, so the cursor is read here and
        // then closed.
        final Cursor _cursor = DBUtil.query(this.database, _statement, false);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Program findEntry(String tvgId, long millis) {
        // Both bounds are inclusive: for start=1000 and end=2000, millis 1000 and 2000 match and
        // 2001 does not. There is no ORDER BY, so when two entries both cover millis (one ending
        // at 2000, the next starting at 2000), LIMIT 1 returns whichever row SQLite reads first.
        final String _sql = "SELECT * FROM program WHERE channel_tvg_id = ? AND ( start <= ? AND ? <= `end` ) LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        // A null tvgId binds NULL, and channel_tvg_id = NULL is never true in SQL, so no row
        // matches and the method returns null.
        if (tvgId == null) {
            _statement.bindNull(_argIndex);;
        } else {
            _statement.bindString(_argIndex, tvgId);
        }
        _argIndex = 2;
        // The same instant fills both the start placeholder and the end placeholder.
        _statement.bindLong(_argIndex, millis);
        _argIndex = 3;
        _statement.bindLong(_argIndex, millis);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false);
        try {
            // Columns are found by name rather than position, so a missing column throws instead
            // of reading a wrong value.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfChannelTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_tvg_id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
            final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
            final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
            final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
            final Program _result;
            if (_cursor.moveToFirst()) {
                _result = new Program();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.id = _tmpId;
                final String _tmpChannelTvgId;
                _tmpChannelTvgId = _cursor.getString(_cursorIndexOfChannelTvgId);
                _result.channelTvgId = _tmpChannelTvgId;
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _result.title = _tmpTitle;
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _result.description = _tmpDescription;
                final long _tmpStart;
                _tmpStart = _cursor.getLong(_cursorIndexOfStart);
                _result.start = _tmpStart;
                final long _tmpEnd;
                _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
                _result.end = _tmpEnd;
                final String _tmpCategory;
                _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
                _result.category = _tmpCategory;
                final String _tmpIcon;
                _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                _result.icon = _tmpIcon;
            } else {
                // No program on that channel covers the instant.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Program> findEntries(String tvgId, long millis) {
        // Bindings follow findEntry: tvgId first, then millis for both bounds.
        final String _sql = "SELECT * FROM program WHERE channel_tvg_id = ? AND ( start <= ? AND ? <= `end` ) LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (tvgId == null) {
            _statement.bindNull(_argIndex);;
        } else {
            _statement.bindString(_argIndex, tvgId);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, millis);
        _argIndex = 3;
        _statement.bindLong(_argIndex, millis);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfChannelTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_tvg_id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
            final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
            final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
            final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
            // The list is sized to the cursor's row count up front; a query with no match returns
            // an empty list, not null.
            final List<Program> _result = new ArrayList<Program>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row once.
            while(_cursor.moveToNext()) {
                final Program _item;
                _item = new Program();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.id = _tmpId;
                final String _tmpChannelTvgId;
                _tmpChannelTvgId = _cursor.getString(_cursorIndexOfChannelTvgId);
                _item.channelTvgId = _tmpChannelTvgId;
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _item.title = _tmpTitle;
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _item.description = _tmpDescription;
                final long _tmpStart;
                _tmpStart = _cursor.getLong(_cursorIndexOfStart);
                _item.start = _tmpStart;
                final long _tmpEnd;
                _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
                _item.end = _tmpEnd;
                final String _tmpCategory;
                _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
                _item.category = _tmpCategory;
                final String _tmpIcon;
                _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                _item.icon = _tmpIcon;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

}
