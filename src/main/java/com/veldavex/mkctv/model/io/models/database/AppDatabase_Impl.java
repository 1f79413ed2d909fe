package com.veldavex.mkctv.model.io.models.database;

import android.content.Context;
import android.database.Cursor;

import b.v.g_2;
import b.v.j_2;

import app.channel.dao.ChannelDao;
import app.channel.dao.ChannelDao2;
import app.channel.dao.EpgQueryDao;
import app.channel.dao.ProgramDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
    public volatile ChannelDao channelDao;

    public volatile EpgQueryDao programDao;

    @Override
    public b.w.a.c_2 a(final b.v.a_2 _db) {
        // Version 4 of the schema. The two hashes passed below must match the identity_hash row
        // written on create, or opening fails the identity check.
        final j_2 _openCallback = new j_2(_db, new j_2.a_2(4) {
            @Override
            public void a(final b.w.a.b_2 _db) {
                ((b.w.a.g.a_2) _db).c.execSQL("CREATE TABLE IF NOT EXISTS `channel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `number` INTEGER NOT NULL, `playlist_id` INTEGER NOT NULL, `tvg_id` TEXT NOT NULL, `display_name` TEXT NOT NULL, `group` TEXT NOT NULL, `group_order` INTEGER NOT NULL, `fav_order` INTEGER NOT NULL, `uri` TEXT NOT NULL, `logo` TEXT, `description` TEXT, `tvg_shift` REAL NOT NULL, `favorite` INTEGER NOT NULL, `user_agent` TEXT)");
                ((b.w.a.g.a_2) _db).c.execSQL("CREATE  INDEX `index_channel_tvg_id` ON `channel` (`tvg_id`)");
                ((b.w.a.g.a_2) _db).c.execSQL("CREATE  INDEX `index_channel_group` ON `channel` (`group`)");
                ((b.w.a.g.a_2) _db).c.execSQL("CREATE  INDEX `index_channel_group_order` ON `channel` (`group_order`)");
                ((b.w.a.g.a_2) _db).c.execSQL("CREATE TABLE IF NOT EXISTS `temp_channel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `number` INTEGER NOT NULL, `playlist_id` INTEGER NOT NULL, `tvg_id` TEXT NOT NULL, `display_name` TEXT NOT NULL, `group` TEXT NOT NULL, `group_order` INTEGER NOT NULL, `fav_order` INTEGER NOT NULL, `uri` TEXT NOT NULL, `logo` TEXT, `description` TEXT, `tvg_shift` REAL NOT NULL, `favorite` INTEGER NOT NULL, `user_agent` TEXT)");
                ((b.w.a.g.a_2) _db).c.execSQL("CREATE  INDEX `index_temp_channel_tvg_id` ON `temp_channel` (`tvg_id`)");
                ((b.w.a.g.a_2) _db).c.execSQL("CREATE  INDEX `index_temp_channel_group` ON `temp_channel` (`group`)");
                ((b.w.a.g.a_2) _db).c.execSQL("CREATE  INDEX `index_temp_channel_group_order` ON `temp_channel` (`group_order`)");
                ((b.w.a.g.a_2) _db).c.execSQL("CREATE TABLE IF NOT EXISTS `program` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `channel_tvg_id` TEXT, `title` TEXT, `description` TEXT, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `category` TEXT, `icon` TEXT)");
                ((b.w.a.g.a_2) _db).c.execSQL("CREATE UNIQUE INDEX `index_program_channel_tvg_id_start_end` ON `program` (`channel_tvg_id`, `start`, `end`)");
                ((b.w.a.g.a_2) _db).c.execSQL("CREATE  INDEX `index_program_channel_tvg_id` ON `program` (`channel_tvg_id`)");
                ((b.w.a.g.a_2) _db).c.execSQL("CREATE  INDEX `index_program_start` ON `program` (`start`)");
                ((b.w.a.g.a_2) _db).c.execSQL("CREATE  INDEX `index_program_end` ON `program` (`end`)");
                ((b.w.a.g.a_2) _db).c.execSQL("CREATE TABLE IF NOT EXISTS `temp_program` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `channel_tvg_id` TEXT, `title` TEXT, `description` TEXT, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `category` TEXT, `icon` TEXT)");
                ((b.w.a.g.a_2) _db).c.execSQL("CREATE UNIQUE INDEX `index_temp_program_channel_tvg_id_start_end` ON `temp_program` (`channel_tvg_id`, `start`, `end`)");
                ((b.w.a.g.a_2) _db).c.execSQL("CREATE  INDEX `index_temp_program_channel_tvg_id` ON `temp_program` (`channel_tvg_id`)");
                ((b.w.a.g.a_2) _db).c.execSQL("CREATE  INDEX `index_temp_program_start` ON `temp_program` (`start`)");
                ((b.w.a.g.a_2) _db).c.execSQL("CREATE  INDEX `index_temp_program_end` ON `temp_program` (`end`)");
                ((b.w.a.g.a_2) _db).c.execSQL("CREATE VIEW `RecentProgram` AS SELECT * FROM program WHERE start >= (CAST(ROUND((julianday('now') - 2440587.5))*86400000 AS INTEGER) - 43200000) AND end <= (CAST(ROUND((julianday('now') - 2440587.5))*86400000 AS INTEGER) + 604800000)  ORDER BY start");
                ((b.w.a.g.a_2) _db).c.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                ((b.w.a.g.a_2) _db).c.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd64931d685ab365c58499fadc564f82f')");
            }

            // Drops every table and the view, as used for destructive recreation. The view is
            // dropped last, after the program table it selects from.
            @Override
            public void b(final b.w.a.b_2 _db) {
                ((b.w.a.g.a_2) _db).c.execSQL("DROP TABLE IF EXISTS `channel`");
                ((b.w.a.g.a_2) _db).c.execSQL("DROP TABLE IF EXISTS `temp_channel`");
                ((b.w.a.g.a_2) _db).c.execSQL("DROP TABLE IF EXISTS `program`");
                ((b.w.a.g.a_2) _db).c.execSQL("DROP TABLE IF EXISTS `temp_program`");
                ((b.w.a.g.a_2) _db).c.execSQL("DROP VIEW IF EXISTS `RecentProgram`");
            }

            @Override
            public void c(final b.w.a.b_2 _db) {
                // Callbacks run in list order. h may be null when no callbacks were registered.
                if (AppDatabase_Impl.this.h != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
                        AppDatabase_Impl.this.h.get(_i).a();
                    }
                }
            }

            @Override
            public void d(final b.w.a.b_2 _db) {
                // The opened handle is stored before the base-class hook and the user callbacks
                // run, so those can already use it.
                AppDatabase_Impl.this.a_5 = _db;
                AppDatabase_Impl.this.a(_db);
                if (AppDatabase_Impl.this.h != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
                        AppDatabase_Impl.this.h.get(_i).a(_db);
                    }
                }
            }

            @Override
            public void f(final b.w.a.b_2 _db) {
                b.v.q.a_2.a(_db);
            }

            @Override
            public void g(final b.w.a.b_2 _db) {
                // Each column entry holds a name, an SQL type, NOT NULL, and its position in the
                // primary key, where 0 means not part of the key. These must mirror the CREATE
                // statements above exactly, or every open throws.
                final HashMap<String, b.v.q.c_2.a_2> _columnsChannel = new HashMap<String, b.v.q.c_2.a_2>(14);
                _columnsChannel.put("id", new b.v.q.c_2.a_2("id", "INTEGER", true, 1));
                _columnsChannel.put("number", new b.v.q.c_2.a_2("number", "INTEGER", true, 0));
                _columnsChannel.put("playlist_id", new b.v.q.c_2.a_2("playlist_id", "INTEGER", true, 0));
                _columnsChannel.put("tvg_id", new b.v.q.c_2.a_2("tvg_id", "TEXT", true, 0));
                _columnsChannel.put("display_name", new b.v.q.c_2.a_2("display_name", "TEXT", true, 0));
                _columnsChannel.put("group", new b.v.q.c_2.a_2("group", "TEXT", true, 0));
                _columnsChannel.put("group_order", new b.v.q.c_2.a_2("group_order", "INTEGER", true, 0));
                _columnsChannel.put("fav_order", new b.v.q.c_2.a_2("fav_order", "INTEGER", true, 0));
                _columnsChannel.put("uri", new b.v.q.c_2.a_2("uri", "TEXT", true, 0));
                _columnsChannel.put("logo", new b.v.q.c_2.a_2("logo", "TEXT", false, 0));
                _columnsChannel.put("description", new b.v.q.c_2.a_2("description", "TEXT", false, 0));
                _columnsChannel.put("tvg_shift", new b.v.q.c_2.a_2("tvg_shift", "REAL", true, 0));
                _columnsChannel.put("favorite", new b.v.q.c_2.a_2("favorite", "INTEGER", true, 0));
                _columnsChannel.put("user_agent", new b.v.q.c_2.a_2("user_agent", "TEXT", false, 0));
                final HashSet<b.v.q.c_2.b_2> _foreignKeysChannel = new HashSet<b.v.q.c_2.b_2>(0);
                final HashSet<b.v.q.c_2.d_2> _indicesChannel = new HashSet<b.v.q.c_2.d_2>(3);
                _indicesChannel.add(new b.v.q.c_2.d_2("index_channel_tvg_id", false, Arrays.asList("tvg_id")));
                _indicesChannel.add(new b.v.q.c_2.d_2("index_channel_group", false, Arrays.asList("group")));
                _indicesChannel.add(new b.v.q.c_2.d_2("index_channel_group_order", false, Arrays.asList("group_order")));
                final b.v.q.c_2 _infoChannel = new b.v.q.c_2("channel", _columnsChannel, _foreignKeysChannel, _indicesChannel);
                final b.v.q.c_2 _existingChannel = b.v.q.c_2.a(_db, "channel");
                // Any mismatch against the on-disk schema throws, naming the expected and found
                // layouts. This happens after migrations, so a missed column or index stops the
                // app from starting rather than running on a wrong schema.
                if (!_infoChannel.equals(_existingChannel)) {
                    throw new IllegalStateException("Migration didn't properly handle channel(com.veldavex.mkctv.model.io.models.database.entities.Channel).\n"
                            + " Expected:\n" + _infoChannel + "\n" + " Found:\n" + _existingChannel);
                }
                final HashMap<String, b.v.q.c_2.a_2> _columnsChannelTemp = new HashMap<String, b.v.q.c_2.a_2>(14);
                _columnsChannelTemp.put("id", new b.v.q.c_2.a_2("id", "INTEGER", true, 1));
                _columnsChannelTemp.put("number", new b.v.q.c_2.a_2("number", "INTEGER", true, 0));
                _columnsChannelTemp.put("playlist_id", new b.v.q.c_2.a_2("playlist_id", "INTEGER", true, 0));
                _columnsChannelTemp.put("tvg_id", new b.v.q.c_2.a_2("tvg_id", "TEXT", true, 0));
                _columnsChannelTemp.put("display_name", new b.v.q.c_2.a_2("display_name", "TEXT", true, 0));
                _columnsChannelTemp.put("group", new b.v.q.c_2.a_2("group", "TEXT", true, 0));
                _columnsChannelTemp.put("group_order", new b.v.q.c_2.a_2("group_order", "INTEGER", true, 0));
                _columnsChannelTemp.put("fav_order", new b.v.q.c_2.a_2("fav_order", "INTEGER", true, 0));
                _columnsChannelTemp.put("uri", new b.v.q.c_2.a_2("uri", "TEXT", true, 0));
                _columnsChannelTemp.put("logo", new b.v.q.c_2.a_2("logo", "TEXT", false, 0));
                _columnsChannelTemp.put("description", new b.v.q.c_2.a_2("description", "TEXT", false, 0));
                _columnsChannelTemp.put("tvg_shift", new b.v.q.c_2.a_2("tvg_shift", "REAL", true, 0));
                _columnsChannelTemp.put("favorite", new b.v.q.c_2.a_2("favorite", "INTEGER", true, 0));
                _columnsChannelTemp.put("user_agent", new b.v.q.c_2.a_2("user_agent", "TEXT", false, 0));
                final HashSet<b.v.q.c_2.b_2> _foreignKeysChannelTemp = new HashSet<b.v.q.c_2.b_2>(0);
                final HashSet<b.v.q.c_2.d_2> _indicesChannelTemp = new HashSet<b.v.q.c_2.d_2>(3);
                _indicesChannelTemp.add(new b.v.q.c_2.d_2("index_temp_channel_tvg_id", false, Arrays.asList("tvg_id")));
                _indicesChannelTemp.add(new b.v.q.c_2.d_2("index_temp_channel_group", false, Arrays.asList("group")));
                _indicesChannelTemp.add(new b.v.q.c_2.d_2("index_temp_channel_group_order", false, Arrays.asList("group_order")));
                final b.v.q.c_2 _infoChannelTemp = new b.v.q.c_2("temp_channel", _columnsChannelTemp, _foreignKeysChannelTemp, _indicesChannelTemp);
                final b.v.q.c_2 _existingChannelTemp = b.v.q.c_2.a(_db, "temp_channel");
                if (!_infoChannelTemp.equals(_existingChannelTemp)) {
                    throw new IllegalStateException("Migration didn't properly handle temp_channel(com.veldavex.mkctv.model.io.models.database.entities.ChannelTemp).\n"
                            + " Expected:\n" + _infoChannelTemp + "\n" + " Found:\n" + _existingChannelTemp);
                }
                final HashMap<String, b.v.q.c_2.a_2> _columnsProgram = new HashMap<String, b.v.q.c_2.a_2>(8);
                _columnsProgram.put("id", new b.v.q.c_2.a_2("id", "INTEGER", true, 1));
                _columnsProgram.put("channel_tvg_id", new b.v.q.c_2.a_2("channel_tvg_id", "TEXT", false, 0));
                _columnsProgram.put("title", new b.v.q.c_2.a_2("title", "TEXT", false, 0));
                _columnsProgram.put("description", new b.v.q.c_2.a_2("description", "TEXT", false, 0));
                _columnsProgram.put("start", new b.v.q.c_2.a_2("start", "INTEGER", true, 0));
                _columnsProgram.put("end", new b.v.q.c_2.a_2("end", "INTEGER", true, 0));
                _columnsProgram.put("category", new b.v.q.c_2.a_2("category", "TEXT", false, 0));
                _columnsProgram.put("icon", new b.v.q.c_2.a_2("icon", "TEXT", false, 0));
                final HashSet<b.v.q.c_2.b_2> _foreignKeysProgram = new HashSet<b.v.q.c_2.b_2>(0);
                final HashSet<b.v.q.c_2.d_2> _indicesProgram = new HashSet<b.v.q.c_2.d_2>(4);
                // Uniqueness is part of the comparison. The index must stay unique both here and
                // in the CREATE statement.
                _indicesProgram.add(new b.v.q.c_2.d_2("index_program_channel_tvg_id_start_end", true, Arrays.asList("channel_tvg_id", "start", "end")));
                _indicesProgram.add(new b.v.q.c_2.d_2("index_program_channel_tvg_id", false, Arrays.asList("channel_tvg_id")));
                _indicesProgram.add(new b.v.q.c_2.d_2("index_program_start", false, Arrays.asList("start")));
                _indicesProgram.add(new b.v.q.c_2.d_2("index_program_end", false, Arrays.asList("end")));
                final b.v.q.c_2 _infoProgram = new b.v.q.c_2("program", _columnsProgram, _foreignKeysProgram, _indicesProgram);
                final b.v.q.c_2 _existingProgram = b.v.q.c_2.a(_db, "program");
                if (!_infoProgram.equals(_existingProgram)) {
                    throw new IllegalStateException("Migration didn't properly handle program(com.veldavex.mkctv.model.io.models.database.entities.Program).\n"
                            + " Expected:\n" + _infoProgram + "\n" + " Found:\n" + _existingProgram);
                }
                final HashMap<String, b.v.q.c_2.a_2> _columnsProgramTemp = new HashMap<String, b.v.q.c_2.a_2>(8);
                _columnsProgramTemp.put("id", new b.v.q.c_2.a_2("id", "INTEGER", true, 1));
                _columnsProgramTemp.put("channel_tvg_id", new b.v.q.c_2.a_2("channel_tvg_id", "TEXT", false, 0));
                _columnsProgramTemp.put("title", new b.v.q.c_2.a_2("title", "TEXT", false, 0));
                _columnsProgramTemp.put("description", new b.v.q.c_2.a_2("description", "TEXT", false, 0));
                _columnsProgramTemp.put("start", new b.v.q.c_2.a_2("start", "INTEGER", true, 0));
                _columnsProgramTemp.put("end", new b.v.q.c_2.a_2("end", "INTEGER", true, 0));
                _columnsProgramTemp.put("category", new b.v.q.c_2.a_2("category", "TEXT", false, 0));
                _columnsProgramTemp.put("icon", new b.v.q.c_2.a_2("icon", "TEXT", false, 0));
                final HashSet<b.v.q.c_2.b_2> _foreignKeysProgramTemp = new HashSet<b.v.q.c_2.b_2>(0);
                final HashSet<b.v.q.c_2.d_2> _indicesProgramTemp = new HashSet<b.v.q.c_2.d_2>(4);
                _indicesProgramTemp.add(new b.v.q.c_2.d_2("index_temp_program_channel_tvg_id_start_end", true, Arrays.asList("channel_tvg_id", "start", "end")));
                _indicesProgramTemp.add(new b.v.q.c_2.d_2("index_temp_program_channel_tvg_id", false, Arrays.asList("channel_tvg_id")));
                _indicesProgramTemp.add(new b.v.q.c_2.d_2("index_temp_program_start", false, Arrays.asList("start")));
                _indicesProgramTemp.add(new b.v.q.c_2.d_2("index_temp_program_end", false, Arrays.asList("end")));
                final b.v.q.c_2 _infoProgramTemp = new b.v.q.c_2("temp_program", _columnsProgramTemp, _foreignKeysProgramTemp, _indicesProgramTemp);
                final b.v.q.c_2 _existingProgramTemp = b.v.q.c_2.a(_db, "temp_program");
                if (!_infoProgramTemp.equals(_existingProgramTemp)) {
                    throw new IllegalStateException("Migration didn't properly handle temp_program(com.veldavex.mkctv.model.io.models.database.entities.ProgramTemp).\n"
                            + " Expected:\n" + _infoProgramTemp + "\n" + " Found:\n" + _existingProgramTemp);
                }
                // Views are compared by their full SQL text, so the string must match the CREATE
                // VIEW above character for character, including the double space before ORDER BY.
                final b.v.q.d_2 _infoRecentProgram = new b.v.q.d_2("RecentProgram", "CREATE VIEW `RecentProgram` AS SELECT * FROM program WHERE start >= (CAST(ROUND((julianday('now') - 2440587.5))*86400000 AS INTEGER) - 43200000) AND end <= (CAST(ROUND((julianday('now') - 2440587.5))*86400000 AS INTEGER) + 604800000)  ORDER BY start");
                // The view name is a fixed constant joined into the query, not user input.
                final Cursor _cursor = ((b.w.a.g.a_2) _db).a("SELECT name, sql FROM sqlite_master WHERE type = 'view' AND name = '" + "RecentProgram" + "'");
                final b.v.q.d_2 _existingRecentProgram;
                try {
                    if (_cursor.moveToFirst()) {
                        _existingRecentProgram = new b.v.q.d_2(_cursor.getString(0), _cursor.getString(1));
                    } else {
                        // A missing view is recorded with null SQL, so the equality check below
                        // fails and reports it.
                        _existingRecentProgram = new b.v.q.d_2("RecentProgram", null);
                    }
                } finally {
                    // The cursor is closed even if reading the row throws.
                    _cursor.close();
                }
                if (!_infoRecentProgram.equals(_existingRecentProgram)) {
                    throw new IllegalStateException("Migration didn't properly handle RecentProgram(com.veldavex.mkctv.model.io.models.database.entities.RecentProgram).\n"
                            + " Expected:\n" + _infoRecentProgram + "\n" + " Found:\n" + _existingRecentProgram);
                }
            }

            @Override
            public void e(final b.w.a.b_2 _db) {
            }
        }, "d64931d685ab365c58499fadc564f82f", "0be60e9ebcd4005fc5fb2e68ae92c398");
        // The name may be null, which typically means an in-memory database. A null context is
        // rejected.
        final Context _context = _db.b;
        final String _name = _db.c;
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        final b.w.a.c_2.b_2 _sqliteConfig = new b.w.a.c_2.b_2(_context, _name, _openCallback);
        return ((b.w.a.g.c_2) _db.a).a(_sqliteConfig);
    }

    @Override
    public g_2 e() {
        // There are no shadow tables. The key for the view's dependency map is lowercase
        // "recentprogram" and lists "program". A change to the program table therefore invalidates
        // observers of the view.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(1);
        Set<String> _viewTablesRecentProg = new HashSet<>(1);
        _viewTablesRecentProg.add("program");
        _viewTables.put("recentprogram", _viewTablesRecentProg);
        // Every table that observers may watch must be listed here, or their changes go unnoticed.
        return new g_2(this, _shadowTablesMap, _viewTables, "channel", "temp_channel", "program", "temp_program");
    }

    @Override
    public ChannelDao getChannelDao() {
        // Lazy creation uses double-checked locking on this instance. The volatile field keeps the
        // unlocked fast path from returning a half-built DAO, and only one ChannelDao2 is ever
        // created per database.
        if (channelDao != null) {
            return channelDao;
        } else {
            synchronized (this) {
                if (channelDao == null) {
                    channelDao = new ChannelDao2(this);
                }
                return channelDao;
            }
        }
    }

    @Override
    public EpgQueryDao getProgramDao() {
        // This uses the same lazy and locked pattern as getChannelDao and shares its lock on this.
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
