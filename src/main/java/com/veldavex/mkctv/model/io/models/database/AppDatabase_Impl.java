/*
 * Implements the abstract database for Room. It creates the schema for channel, program, their
 * temp_ copies and the RecentProgram view, checks after a migration that each table and the view
 * still match that schema, and wires up change tracking. Room calls createOpenHelper first, and
 * its delegate then runs createAllTables on a new file or validateMigration after an upgrade.
 * onOpen records the open database and starts the tracker that createInvalidationTracker
 * configured. clearAllTables empties all four tables in one transaction, and the DAO getters build
 * each implementation once and cache it.
 */
package com.veldavex.mkctv.model.io.models.database;

import android.content.Context;
import android.database.Cursor;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.util.ViewInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.channel.dao.ChannelDao;
import app.channel.dao2.ChannelDaoImpl;
import app.channel.dao.EpgQueryDao;
import app.channel.dao.ProgramDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
    public volatile ChannelDao channelDao;

    /**
     * Holds the ProgramDaoImpl behind its EpgQueryDao type, set once by getProgramDao.
     */
    public volatile EpgQueryDao programDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration _db) {
        // Schema version 4 goes to the delegate. The first hash string passed at the end is what
        // Room compares with the identity hash stored in room_master_table when it opens the file,
        // and a mismatch that no migration explains stops the open with an error.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(_db, new RoomOpenHelper.Delegate(4) {
            @Override
            public void createAllTables(final SupportSQLiteDatabase _db) {
                // Every column is NOT NULL except logo, description and user_agent. AUTOINCREMENT
                // makes SQLite hand out ids that keep rising, so an id freed by a delete is never
                // reused.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `channel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `number` INTEGER NOT NULL, `playlist_id` INTEGER NOT NULL, `tvg_id` TEXT NOT NULL, `display_name` TEXT NOT NULL, `group` TEXT NOT NULL, `group_order` INTEGER NOT NULL, `fav_order` INTEGER NOT NULL, `uri` TEXT NOT NULL, `logo` TEXT, `description` TEXT, `tvg_shift` REAL NOT NULL, `favorite` INTEGER NOT NULL, `user_agent` TEXT)");
                _db.execSQL("CREATE  INDEX `index_channel_tvg_id` ON `channel` (`tvg_id`)");
                _db.execSQL("CREATE  INDEX `index_channel_group` ON `channel` (`group`)");
                _db.execSQL("CREATE  INDEX `index_channel_group_order` ON `channel` (`group_order`)");
                // temp_channel repeats channel's columns exactly but needs its own index names,
                // because SQLite index names are shared across the whole schema.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `temp_channel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `number` INTEGER NOT NULL, `playlist_id` INTEGER NOT NULL, `tvg_id` TEXT NOT NULL, `display_name` TEXT NOT NULL, `group` TEXT NOT NULL, `group_order` INTEGER NOT NULL, `fav_order` INTEGER NOT NULL, `uri` TEXT NOT NULL, `logo` TEXT, `description` TEXT, `tvg_shift` REAL NOT NULL, `favorite` INTEGER NOT NULL, `user_agent` TEXT)");
                _db.execSQL("CREATE  INDEX `index_temp_channel_tvg_id` ON `temp_channel` (`tvg_id`)");
                _db.execSQL("CREATE  INDEX `index_temp_channel_group` ON `temp_channel` (`group`)");
                _db.execSQL("CREATE  INDEX `index_temp_channel_group_order` ON `temp_channel` (`group_order`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `program` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `channel_tvg_id` TEXT, `title` TEXT, `description` TEXT, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `category` TEXT, `icon` TEXT)");
                // A second program row with the same channel_tvg_id, start and end violates this
                // index. SQLite treats NULLs as distinct here, so rows whose channel_tvg_id is
                // null are never caught as duplicates.
                _db.execSQL("CREATE UNIQUE INDEX `index_program_channel_tvg_id_start_end` ON `program` (`channel_tvg_id`, `start`, `end`)");
                _db.execSQL("CREATE  INDEX `index_program_channel_tvg_id` ON `program` (`channel_tvg_id`)");
                _db.execSQL("CREATE  INDEX `index_program_start` ON `program` (`start`)");
                _db.execSQL("CREATE  INDEX `index_program_end` ON `program` (`end`)");
                // temp_program mirrors program column for column, including the unique triple
                // index.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `temp_program` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `channel_tvg_id` TEXT, `title` TEXT, `description` TEXT, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `category` TEXT, `icon` TEXT)");
                _db.execSQL("CREATE UNIQUE INDEX `index_temp_program_channel_tvg_id_start_end` ON `temp_program` (`channel_tvg_id`, `start`, `end`)");
                _db.execSQL("CREATE  INDEX `index_temp_program_channel_tvg_id` ON `temp_program` (`channel_tvg_id`)");
                _db.execSQL("CREATE  INDEX `index_temp_program_start` ON `temp_program` (`start`)");
                _db.execSQL("CREATE  INDEX `index_temp_program_end` ON `temp_program` (`end`)");
                // julianday('now') minus 2440587.5 gives days since the Unix epoch, and ROUND
                // snaps that to the nearest whole day before it is scaled to milliseconds. For
                // example, day 19000.3 rounds to 19000, giving 1641600000000. The view then keeps
                // programs starting no more than 12 hours (43200000 ms) before that instant and
                // ending within 7 days (604800000 ms) after it, ordered by start.
                _db.execSQL("CREATE VIEW `RecentProgram` AS SELECT * FROM program WHERE start >= (CAST(ROUND((julianday('now') - 2440587.5))*86400000 AS INTEGER) - 43200000) AND end <= (CAST(ROUND((julianday('now') - 2440587.5))*86400000 AS INTEGER) + 604800000)  ORDER BY start");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on the fixed id keeps a single row that holds the identity
                // hash Room checks on later opens.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd64931d685ab365c58499fadc564f82f')");
            }

            @Override
            public void dropAllTables(final SupportSQLiteDatabase _db) {
                // Runs on the destructive fallback set in AppDatabase before createAllTables
                // rebuilds the schema. Dropping a table also removes its indexes.
                _db.execSQL("DROP TABLE IF EXISTS `channel`");
                _db.execSQL("DROP TABLE IF EXISTS `temp_channel`");
                _db.execSQL("DROP TABLE IF EXISTS `program`");
                _db.execSQL("DROP TABLE IF EXISTS `temp_program`");
                _db.execSQL("DROP VIEW IF EXISTS `RecentProgram`");
            }

            @Override
            public void onCreate(final SupportSQLiteDatabase _db) {
                // Callbacks run in list order. mCallbacks may be null when none were registered.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(final SupportSQLiteDatabase _db) {
                // The database and the invalidation tracker are set up before any registered
                // callback's onOpen runs, so those callbacks see them ready.
                AppDatabase_Impl.this.mDatabase = _db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(final SupportSQLiteDatabase _db) {
                // Runs before any migration step executes.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void validateMigration(final SupportSQLiteDatabase _db) {
                // Expected layout of channel. Each Column takes a name, a type, a not-null flag
                // and a primary-key position, where 1 marks id as the only key column. The map
                // capacity equals the 14 columns.
                final HashMap<String, TableInfo.Column> _columnsChannel = new HashMap<String, TableInfo.Column>(14);
                _columnsChannel.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsChannel.put("number", new TableInfo.Column("number", "INTEGER", true, 0));
                _columnsChannel.put("playlist_id", new TableInfo.Column("playlist_id", "INTEGER", true, 0));
                _columnsChannel.put("tvg_id", new TableInfo.Column("tvg_id", "TEXT", true, 0));
                _columnsChannel.put("display_name", new TableInfo.Column("display_name", "TEXT", true, 0));
                _columnsChannel.put("group", new TableInfo.Column("group", "TEXT", true, 0));
                _columnsChannel.put("group_order", new TableInfo.Column("group_order", "INTEGER", true, 0));
                _columnsChannel.put("fav_order", new TableInfo.Column("fav_order", "INTEGER", true, 0));
                _columnsChannel.put("uri", new TableInfo.Column("uri", "TEXT", true, 0));
                _columnsChannel.put("logo", new TableInfo.Column("logo", "TEXT", false, 0));
                _columnsChannel.put("description", new TableInfo.Column("description", "TEXT", false, 0));
                _columnsChannel.put("tvg_shift", new TableInfo.Column("tvg_shift", "REAL", true, 0));
                _columnsChannel.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0));
                _columnsChannel.put("user_agent", new TableInfo.Column("user_agent", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysChannel = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesChannel = new HashSet<TableInfo.Index>(3);
                _indicesChannel.add(new TableInfo.Index("index_channel_tvg_id", false, Arrays.asList("tvg_id")));
                _indicesChannel.add(new TableInfo.Index("index_channel_group", false, Arrays.asList("group")));
                _indicesChannel.add(new TableInfo.Index("index_channel_group_order", false, Arrays.asList("group_order")));
                final TableInfo _infoChannel = new TableInfo("channel", _columnsChannel, _foreignKeysChannel, _indicesChannel);
                final TableInfo _existingChannel = TableInfo.read(_db, "channel");
                // TableInfo equality compares name, columns, foreign keys and indices. Any edit to
                // the channel DDL in createAllTables must be mirrored here, or every migrated
                // database fails this check and the exception prints both layouts.
                if (!_infoChannel.equals(_existingChannel)) {
                    throw new IllegalStateException("Migration didn't properly handle channel(com.veldavex.mkctv.model.io.models.database.entities.Channel).\n"
                            + " Expected:\n" + _infoChannel + "\n" + " Found:\n" + _existingChannel);
                }
                // Same check for temp_channel, whose column set must stay identical to channel's.
                final HashMap<String, TableInfo.Column> _columnsChannelTemp = new HashMap<String, TableInfo.Column>(14);
                _columnsChannelTemp.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsChannelTemp.put("number", new TableInfo.Column("number", "INTEGER", true, 0));
                _columnsChannelTemp.put("playlist_id", new TableInfo.Column("playlist_id", "INTEGER", true, 0));
                _columnsChannelTemp.put("tvg_id", new TableInfo.Column("tvg_id", "TEXT", true, 0));
                _columnsChannelTemp.put("display_name", new TableInfo.Column("display_name", "TEXT", true, 0));
                _columnsChannelTemp.put("group", new TableInfo.Column("group", "TEXT", true, 0));
                _columnsChannelTemp.put("group_order", new TableInfo.Column("group_order", "INTEGER", true, 0));
                _columnsChannelTemp.put("fav_order", new TableInfo.Column("fav_order", "INTEGER", true, 0));
                _columnsChannelTemp.put("uri", new TableInfo.Column("uri", "TEXT", true, 0));
                _columnsChannelTemp.put("logo", new TableInfo.Column("logo", "TEXT", false, 0));
                _columnsChannelTemp.put("description", new TableInfo.Column("description", "TEXT", false, 0));
                _columnsChannelTemp.put("tvg_shift", new TableInfo.Column("tvg_shift", "REAL", true, 0));
                _columnsChannelTemp.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0));
                _columnsChannelTemp.put("user_agent", new TableInfo.Column("user_agent", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysChannelTemp = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesChannelTemp = new HashSet<TableInfo.Index>(3);
                _indicesChannelTemp.add(new TableInfo.Index("index_temp_channel_tvg_id", false, Arrays.asList("tvg_id")));
                _indicesChannelTemp.add(new TableInfo.Index("index_temp_channel_group", false, Arrays.asList("group")));
                _indicesChannelTemp.add(new TableInfo.Index("index_temp_channel_group_order", false, Arrays.asList("group_order")));
                final TableInfo _infoChannelTemp = new TableInfo("temp_channel", _columnsChannelTemp, _foreignKeysChannelTemp, _indicesChannelTemp);
                final TableInfo _existingChannelTemp = TableInfo.read(_db, "temp_channel");
                if (!_infoChannelTemp.equals(_existingChannelTemp)) {
                    throw new IllegalStateException("Migration didn't properly handle temp_channel(com.veldavex.mkctv.model.io.models.database.entities.ChannelTemp).\n"
                            + " Expected:\n" + _infoChannelTemp + "\n" + " Found:\n" + _existingChannelTemp);
                }
                // Expected layout of program. Only start, end and the key id are NOT NULL.
                final HashMap<String, TableInfo.Column> _columnsProgram = new HashMap<String, TableInfo.Column>(8);
                _columnsProgram.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsProgram.put("channel_tvg_id", new TableInfo.Column("channel_tvg_id", "TEXT", false, 0));
                _columnsProgram.put("title", new TableInfo.Column("title", "TEXT", false, 0));
                _columnsProgram.put("description", new TableInfo.Column("description", "TEXT", false, 0));
                _columnsProgram.put("start", new TableInfo.Column("start", "INTEGER", true, 0));
                _columnsProgram.put("end", new TableInfo.Column("end", "INTEGER", true, 0));
                _columnsProgram.put("category", new TableInfo.Column("category", "TEXT", false, 0));
                _columnsProgram.put("icon", new TableInfo.Column("icon", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysProgram = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesProgram = new HashSet<TableInfo.Index>(4);
                // The true flag marks this index as unique, matching the UNIQUE keyword in
                // createAllTables.
                _indicesProgram.add(new TableInfo.Index("index_program_channel_tvg_id_start_end", true, Arrays.asList("channel_tvg_id", "start", "end")));
                _indicesProgram.add(new TableInfo.Index("index_program_channel_tvg_id", false, Arrays.asList("channel_tvg_id")));
                _indicesProgram.add(new TableInfo.Index("index_program_start", false, Arrays.asList("start")));
                _indicesProgram.add(new TableInfo.Index("index_program_end", false, Arrays.asList("end")));
                final TableInfo _infoProgram = new TableInfo("program", _columnsProgram, _foreignKeysProgram, _indicesProgram);
                final TableInfo _existingProgram = TableInfo.read(_db, "program");
                if (!_infoProgram.equals(_existingProgram)) {
                    throw new IllegalStateException("Migration didn't properly handle program(com.veldavex.mkctv.model.io.models.database.entities.Program).\n"
                            + " Expected:\n" + _infoProgram + "\n" + " Found:\n" + _existingProgram);
                }
                // Same check for temp_program, mirroring program.
                final HashMap<String, TableInfo.Column> _columnsProgramTemp = new HashMap<String, TableInfo.Column>(8);
                _columnsProgramTemp.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsProgramTemp.put("channel_tvg_id", new TableInfo.Column("channel_tvg_id", "TEXT", false, 0));
                _columnsProgramTemp.put("title", new TableInfo.Column("title", "TEXT", false, 0));
                _columnsProgramTemp.put("description", new TableInfo.Column("description", "TEXT", false, 0));
                _columnsProgramTemp.put("start", new TableInfo.Column("start", "INTEGER", true, 0));
                _columnsProgramTemp.put("end", new TableInfo.Column("end", "INTEGER", true, 0));
                _columnsProgramTemp.put("category", new TableInfo.Column("category", "TEXT", false, 0));
                _columnsProgramTemp.put("icon", new TableInfo.Column("icon", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysProgramTemp = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesProgramTemp = new HashSet<TableInfo.Index>(4);
                _indicesProgramTemp.add(new TableInfo.Index("index_temp_program_channel_tvg_id_start_end", true, Arrays.asList("channel_tvg_id", "start", "end")));
                _indicesProgramTemp.add(new TableInfo.Index("index_temp_program_channel_tvg_id", false, Arrays.asList("channel_tvg_id")));
                _indicesProgramTemp.add(new TableInfo.Index("index_temp_program_start", false, Arrays.asList("start")));
                _indicesProgramTemp.add(new TableInfo.Index("index_temp_program_end", false, Arrays.asList("end")));
                final TableInfo _infoProgramTemp = new TableInfo("temp_program", _columnsProgramTemp, _foreignKeysProgramTemp, _indicesProgramTemp);
                final TableInfo _existingProgramTemp = TableInfo.read(_db, "temp_program");
                if (!_infoProgramTemp.equals(_existingProgramTemp)) {
                    throw new IllegalStateException("Migration didn't properly handle temp_program(com.veldavex.mkctv.model.io.models.database.entities.ProgramTemp).\n"
                            + " Expected:\n" + _infoProgramTemp + "\n" + " Found:\n" + _existingProgramTemp);
                }
                // Views are compared by their SQL text, so this string must match the view DDL in
                // createAllTables character for character, the double space before ORDER BY
                // included.
                final ViewInfo _infoRecentProgram = new ViewInfo("RecentProgram", "CREATE VIEW `RecentProgram` AS SELECT * FROM program WHERE start >= (CAST(ROUND((julianday('now') - 2440587.5))*86400000 AS INTEGER) - 43200000) AND end <= (CAST(ROUND((julianday('now') - 2440587.5))*86400000 AS INTEGER) + 604800000)  ORDER BY start");
                // Reads the stored definition of the view from sqlite_master.
                final Cursor _cursor = _db.query("SELECT name, sql FROM sqlite_master WHERE type = 'view' AND name = '" + "RecentProgram" + "'");
                final ViewInfo _existingRecentProgram;
                try {
                    if (_cursor.moveToFirst()) {
                        _existingRecentProgram = new ViewInfo(_cursor.getString(0), _cursor.getString(1));
                    } else {
                        // When the view is missing, its SQL is null, which never equals the
                        // expected text, so validation fails below.
                        _existingRecentProgram = new ViewInfo("RecentProgram", null);
                    }
                } finally {
                    // The cursor is closed in finally, so it is released even if reading a column
                    // throws.
                    _cursor.close();
                }
                if (!_infoRecentProgram.equals(_existingRecentProgram)) {
                    throw new IllegalStateException("Migration didn't properly handle RecentProgram(com.veldavex.mkctv.model.io.models.database.entities.RecentProgram).\n"
                            + " Expected:\n" + _infoRecentProgram + "\n" + " Found:\n" + _existingRecentProgram);
                }
            }

            // No work is needed after migration.
            @Override
            public void onPostMigrate(final SupportSQLiteDatabase _db) {
            }
        }, "d64931d685ab365c58499fadc564f82f", "0be60e9ebcd4005fc5fb2e68ae92c398");
        // _db here is the DatabaseConfiguration Room passes in, which supplies the context, the
        // file name and the helper factory.
        final Context _context = _db.context;
        final String _name = _db.name;
        // The helper cannot be configured without a context, so a null context stops creation at
        // this point.
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        // Ties the file name to the delegate above, so opening the file drives createAllTables,
        // validateMigration and onOpen.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openCallback).build();
        return _db.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // No FTS tables exist, so no shadow tables are mapped.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        // Maps the view, keyed by its lowercase name, to the tables it reads. A write to program
        // then also notifies observers of RecentProgram.
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(1);
        Set<String> _viewTablesRecentProg = new HashSet<>(1);
        _viewTablesRecentProg.add("program");
        _viewTables.put("recentprogram", _viewTablesRecentProg);
        // All four tables are tracked, temp ones included. Because AppDatabase enables
        // multi-instance invalidation, writes made through either instance reach both.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "channel", "temp_channel", "program", "temp_program");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, because the deletes and the VACUUM block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The four deletes share one transaction, so either all tables are emptied or, if one
            // fails, none are.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `channel`");
            _db.execSQL("DELETE FROM `temp_channel`");
            _db.execSQL("DELETE FROM `program`");
            _db.execSQL("DELETE FROM `temp_program`");
            super.setTransactionSuccessful();
        } finally {
            // Without setTransactionSuccessful having run, endTransaction rolls the deletes back.
            super.endTransaction();
            // A full WAL checkpoint writes the log back into the main file before VACUUM compacts
            // it.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses to run VACUUM inside a transaction, so it is skipped when a caller
            // still holds an outer one open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public ChannelDao getChannelDao() {
        // Lazy creation uses double-checked locking on this instance. The volatile field keeps the
        // unlocked fast path from returning a half-built DAO, and only one ChannelDaoImpl is ever
        // created per database.
        if (channelDao != null) {
            return channelDao;
        } else {
            synchronized (this) {
                if (channelDao == null) {
                    channelDao = new ChannelDaoImpl(this);
                }
                return channelDao;
            }
        }
    }

    @Override
    public EpgQueryDao getProgramDao() {
        // Follows the same locking pattern as getChannelDao, on the same monitor, so the two lazy
        // initializations never run at the same time on one database.
        if (programDao != null) {
            return programDao;
        } else {
            synchronized (this) {
                if (programDao == null) {
                    programDao = new ProgramDaoImpl(this);
                }
                return programDao;
            }
        }
    }
}
