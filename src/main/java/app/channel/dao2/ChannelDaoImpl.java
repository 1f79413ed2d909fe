/*
 * Maps channel rows to and from SQLite and serves them to the UI, using Room helpers over one
 * shared RoomDatabase. Writes flow through a staging table: rows go into temp_channel, favorites
 * are marked there, and replaceChannelsFromTemp swaps the staged rows into channel in one
 * transaction before clearTempChannels empties the stage. Reads return plain lists, a LiveData
 * that re-runs when channel changes, or paging factories whose data sources query channel and, for
 * the program variants, RecentProgram. __fetchRelationshiprecentProgramAsappProgramProgramItem is
 * the shared step those data sources call to attach program rows to channels by tvg id.
 */
package app.channel.dao2;

import android.annotation.SuppressLint;
import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.channel.dao.ChannelDao;
import app.program.entity.Channel;
import app.program.entity.ChannelShift;
import app.program.entity.ChannelWithPrograms;
import app.program.entity.Program;
import app.program.entity.ProgramItem;
import app.program.entity.ChannelTemp;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

@SuppressLint("RestrictedApi")
public final class ChannelDaoImpl extends ChannelDao {
  /**
   * Shared by every adapter, statement and query here; each write method opens its own transaction
   * on it, and Room nests them when one is already open.
   */
  public final RoomDatabase database;

  /**
   * Writes ChannelTemp rows with INSERT OR REPLACE, so a row whose id already exists in
   * temp_channel overwrites it instead of failing.
   */
  public final EntityInsertionAdapter tempChannelInsertionAdapter;

  /**
   * Rewrites every column of the channel row whose id matches the entity's id; UPDATE OR ABORT
   * makes a constraint failure abort the statement rather than be skipped.
   */
  public final EntityDeletionOrUpdateAdapter channelUpdateAdapter;

  /**
   * Copies all staged rows into channel; see the query for the column-order rule it relies on.
   */
  public final SharedSQLiteStatement insertFromTempStatement;

  /**
   * Empties channel entirely, with no filter.
   */
  public final SharedSQLiteStatement deleteAllChannelsStatement;

  /**
   * Empties the staging table after its rows have been copied or are no longer wanted.
   */
  public final SharedSQLiteStatement deleteTempStatement;

  /**
   * Builds each adapter and shared statement once per DAO, so their SQL is compiled once and
   * reused across calls.
   */
  public ChannelDaoImpl(RoomDatabase database) {
    this.database = database;
    this.tempChannelInsertionAdapter = new EntityInsertionAdapter<ChannelTemp>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an entity id of 0 into NULL, so a ChannelTemp that was never given an
        // id is not written with id 0.
        return "INSERT OR REPLACE INTO `temp_channel`(`id`,`number`,`playlist_id`,`tvg_id`,`display_name`,`group`,`group_order`,`fav_order`,`uri`,`logo`,`description`,`tvg_shift`,`favorite`,`user_agent`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ChannelTemp entity) {
        // Bind indexes 1 to 14 must follow the column order of the INSERT text exactly; nullable
        // strings bind NULL instead of throwing.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.number);
        statement.bindLong(3, entity.playlistId);
        if (entity.tvgId == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.tvgId);
        }
        if (entity.displayName == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.displayName);
        }
        if (entity.group == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.group);
        }
        statement.bindLong(7, entity.groupOrder);
        statement.bindLong(8, entity.favOrder);
        if (entity.uri == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.uri);
        }
        if (entity.logo == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.logo);
        }
        if (entity.description == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.description);
        }
        // tvgShift is widened to a double for binding, and the boolean favorite is stored as 1 or
        // 0, which is the form the favorite = 1 filters below match.
        statement.bindDouble(12, entity.tvgShift);
        statement.bindLong(13, entity.favorite ? 1L : 0L);
        if (entity.userAgent == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.userAgent);
        }
      }
    };
    new EntityDeletionOrUpdateAdapter<Channel>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `channel` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Channel entity) {
        statement.bindLong(1, entity.id);
      }
    };
    this.channelUpdateAdapter = new EntityDeletionOrUpdateAdapter<Channel>(database) {
      @Override
      public String createQuery() {
        // The id is both set and used in WHERE, and both come from the same entity field, so an
        // update never moves a row to a new id.
        return "UPDATE OR ABORT `channel` SET `id` = ?,`number` = ?,`playlist_id` = ?,`tvg_id` = ?,`display_name` = ?,`group` = ?,`group_order` = ?,`fav_order` = ?,`uri` = ?,`logo` = ?,`description` = ?,`tvg_shift` = ?,`favorite` = ?,`user_agent` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Channel entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.number);
        statement.bindLong(3, entity.playlistId);
        if (entity.tvgId == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.tvgId);
        }
        if (entity.displayName == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.displayName);
        }
        if (entity.group == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.group);
        }
        statement.bindLong(7, entity.groupOrder);
        statement.bindLong(8, entity.favOrder);
        if (entity.uri == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.uri);
        }
        if (entity.logo == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.logo);
        }
        if (entity.description == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.description);
        }
        statement.bindDouble(12, entity.tvgShift);
        statement.bindLong(13, entity.favorite ? 1L : 0L);
        if (entity.userAgent == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.userAgent);
        }
        // Slot 15 feeds WHERE `id` = ?; with id 7 the row with id 7 is rewritten with the entity's
        // values, and if none exists nothing changes.
        statement.bindLong(15, entity.id);
      }
    };
    this.insertFromTempStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // SELECT * with no column list pairs columns by position, so temp_channel and channel must
        // keep the same column order and count for values to land in the right fields.
        return "INSERT INTO channel SELECT * FROM temp_channel";
      }
    };
    this.deleteAllChannelsStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM channel";
      }
    };
    this.deleteTempStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM temp_channel";
      }
    };
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "UPDATE `channel` SET `favorite` = ? WHERE id = ?";
      }
    };
  }

  @Override
  public void insertTempChannels(List<ChannelTemp> channels) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      this.tempChannelInsertionAdapter.insert(channels);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public int updateChannels(Channel... channels) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      int _total = this.channelUpdateAdapter.handleMultiple(channels);
      this.database.setTransactionSuccessful();
      return _total;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void deleteAllChannels() {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.deleteAllChannelsStatement.acquire();
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteAllChannelsStatement.release(_stmt);
    }
  }

  @Override
  public void insertTempIntoChannel() {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.insertFromTempStatement.acquire();
    this.database.beginTransaction();
    try {
      _stmt.executeInsert();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.insertFromTempStatement.release(_stmt);
    }
  }

  @Override
  public void clearTempChannels() {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.deleteTempStatement.acquire();
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteTempStatement.release(_stmt);
    }
  }

  @Override
  public void replaceChannelsFromTemp() {
    this.database.beginTransaction();
    try {
      deleteAllChannels();
      insertTempIntoChannel();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public int markFavoritesByName(List<String> displayNames) {
    this.database.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE temp_channel SET favorite = 1 WHERE display_name IN (");
    final int _inputSize = displayNames.size();
    // One placeholder per name, so a list of three names yields IN (?,?,?); the SQL differs with
    // list size, so it is built on every call.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled per call because the placeholder count changes the SQL text.
    final SupportSQLiteStatement _stmt = this.database.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : displayNames) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Binding is done before the transaction opens; only the execution runs inside it.
    this.database.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public int markFavoritesByUri(List<String> uris) {
    this.database.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE temp_channel SET favorite = 1 WHERE uri IN (");
    final int _inputSize = uris.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = this.database.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : uris) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    this.database.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public LiveData<List<String>> getGroupsLive() {
    // Returns one entry per distinct group, ordered by group_order; a NULL group comes back as a
    // null entry.
    final String _sql = "SELECT `group` FROM channel GROUP BY `group` ORDER BY group_order";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return this.database.getInvalidationTracker().createLiveData(new String[]{"channel"}, false, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        Cursor cursor = DBUtil.query(ChannelDaoImpl.this.database, _statement, false);
        try {
          final List<String> _result = new ArrayList<String>(cursor.getCount());
          while (cursor.moveToNext()) {
            final String _item;
            _item = cursor.getString(0);
            _result.add(_item);
          }
          return _result;
        } finally {
          cursor.close();
        }
      }

      // The pooled query is returned only when this Callable is finalized, because the Callable
      // keeps using it on every re-run.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<String> getFavoriteUris() {
    final String _sql = "SELECT `uri` FROM channel WHERE favorite = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor cursor = DBUtil.query(this.database, _statement, false);
    try {
      final List<String> _result = new ArrayList<String>(cursor.getCount());
      while (cursor.moveToNext()) {
        final String _item;
        _item = cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getChannelCount() {
    final String _sql = "SELECT count(*) FROM channel LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor cursor = DBUtil.query(this.database, _statement, false);
    try {
      if (cursor.moveToFirst()) {
        final int _tmp;
        _tmp = cursor.getInt(0);
        return _tmp;
      }
      return 0;
    } finally {
      cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getMaxFavOrder() {
    final String _sql = "SELECT fav_order FROM channel ORDER BY fav_order DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor cursor = DBUtil.query(this.database, _statement, false);
    try {
      if (cursor.moveToFirst()) {
        final int _tmp;
        _tmp = cursor.getInt(0);
        return _tmp;
      }
      return 0;
    } finally {
      cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ChannelShift> findTvgShiftsByTvgIds(String[] tvgIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT tvg_shift, tvg_id FROM temp_channel WHERE tvg_shift != 0 AND ");
    _stringBuilder.append(" tvg_id IN (");
    final int _inputSize = tvgIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    // The argument count equals the array length; binding starts at index 1 and walks the array in
    // order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : tvgIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor cursor = DBUtil.query(this.database, _statement, false);
    try {
      final int _cursorIndexOfTvgShift = CursorUtil.getColumnIndexOrThrow(cursor, "tvg_shift");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(cursor, "tvg_id");
      final List<ChannelShift> _result = new ArrayList<ChannelShift>(cursor.getCount());
      while (cursor.moveToNext()) {
        final ChannelShift _item_1;
        _item_1 = new ChannelShift();
        // The shift is read as a float even though it was bound as a double.
        _item_1.shift = cursor.getFloat(_cursorIndexOfTvgShift);
        _item_1.tvgId = cursor.getString(_cursorIndexOfTvgId);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      cursor.close();
      _statement.release();
    }
  }

  @Override
  public DataSource.Factory<Integer, Channel> getInvalidChannels() {
    final String _sql = "SELECT * FROM channel WHERE id = -1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, Channel>() {
      @Override
      public DataSource create() {
        return new InvalidChannelsDataSource(this, database, _statement, false, "channel");
      }
    };
  }

  /**
   * The data sources from this factory watch both RecentProgram and channel, so a change to either
   * invalidates the current page.
   */
  public DataSource.Factory<Integer, ChannelWithPrograms> getAllChannelsWithPrograms() {
    final String _sql = "SELECT * FROM channel";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, ChannelWithPrograms>() {
      @Override
      public DataSource create() {
        return new ChannelWithProgramsDataSource(ChannelDaoImpl.this, database, _statement, false, "RecentProgram", "channel");
      }
    };
  }

  /**
   * The group is bound once when the factory is made; every DataSource it creates runs the same
   * bound query, and a null group binds NULL.
   */
  public DataSource.Factory<Integer, ChannelWithPrograms> getChannelsWithProgramsByGroup(
      String group) {
    final String _sql = "SELECT * FROM channel WHERE `group` = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (group == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, group);
    }
    return new DataSource.Factory<Integer, ChannelWithPrograms>() {
      @Override
      public DataSource create() {
        return new GroupChannelsWithProgramsDataSource(ChannelDaoImpl.this, database, _statement, false, "RecentProgram", "channel");
      }
    };
  }

  /**
   * Unordered listing of every channel, watching only the channel table.
   */
  public DataSource.Factory<Integer, Channel> getAllChannels() {
    final String _sql = "SELECT * FROM channel";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, Channel>() {
      @Override
      public DataSource create() {
        return new AllChannelsDataSource(this, database, _statement, false, "channel");
      }
    };
  }

  /**
   * Unlike getFavoriteChannels, no ORDER BY is given here, so page order is whatever SQLite
   * returns.
   */
  public DataSource.Factory<Integer, ChannelWithPrograms> getFavoriteChannelsWithPrograms() {
    final String _sql = "SELECT * FROM channel WHERE `favorite` = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, ChannelWithPrograms>() {
      @Override
      public DataSource create() {
        return new FavoriteChannelsWithProgramsDataSource(ChannelDaoImpl.this, database, _statement, false, "RecentProgram", "channel");
      }
    };
  }

  public DataSource.Factory<Integer, Channel> getFavoriteChannels() {
    // Ties in fav_order fall back to id, so two favorites with fav_order 3 come out in id order.
    final String _sql = "SELECT * FROM channel WHERE `favorite` = 1 ORDER BY fav_order ASC, id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, Channel>() {
      @Override
      public DataSource create() {
        return new FavoriteChannelsDataSource(this, database, _statement, false, "channel");
      }
    };
  }

  public DataSource.Factory<Integer, Channel> getChannelsByGroup(String group) {
    // Rows come back sorted by channel number within the chosen group.
    final String _sql = "SELECT * FROM channel WHERE `group` = ? ORDER BY number";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (group == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, group);
    }
    return new DataSource.Factory<Integer, Channel>() {
      @Override
      public DataSource create() {
        return new GroupChannelsDataSource(this, database, _statement, false, "channel");
      }
    };
  }

  @Override
  public DataSource.Factory<Integer, Channel> searchChannelsByName(String query) {
    final String _sql = "SELECT * FROM channel WHERE display_name LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (query == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, query);
    }
    return new DataSource.Factory<Integer, Channel>() {
      @Override
      public DataSource create() {
        return new ChannelSearchDataSource(this, database, _statement, false, "channel");
      }
    };
  }

  /**
   * Fills the lists already in the map with program rows whose channel_tvg_id equals a key; it
   * returns nothing and writes into the caller's lists in place.
   */
  public final void __fetchRelationshiprecentProgramAsappProgramProgramItem(
      ArrayMap<String, ArrayList<ProgramItem>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Large key sets are fetched in batches that fit SQLite's bind-parameter limit.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Each batch map holds the same list objects as the caller's map, so results land in the
      // caller's lists; with a limit of N, a map of 2N + 5 keys runs as batches of N, N, then 5.
      ArrayMap<String, ArrayList<ProgramItem>> _tmpInnerMap = new ArrayMap<String, ArrayList<ProgramItem>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          // Recursion is one level deep here, because each batch is at the limit and so takes the
          // direct query path.
          __fetchRelationshiprecentProgramAsappProgramProgramItem(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<ProgramItem>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Flushes the last partial batch; when the count divides evenly by the limit this is
      // skipped.
      if (_tmpIndex > 0) {
        __fetchRelationshiprecentProgramAsappProgramProgramItem(_tmpInnerMap);
      }
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`channel_tvg_id`,`title`,`description`,`start`,`end`,`category`,`icon` FROM `RecentProgram` WHERE `channel_tvg_id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // One query fetches programs for every key in the batch, and rows are then routed to lists by
    // their channel_tvg_id.
    final Cursor _cursor = DBUtil.query(database, _stmt, false);
    try {
      // Falls back to the backtick-quoted name when the plain column name is not found; if neither
      // exists, the lists are left untouched.
      int _cursorIndexOfChannelTvgId = _cursor.getColumnIndex("channel_tvg_id");
      if (_cursorIndexOfChannelTvgId < 0) {
        _cursorIndexOfChannelTvgId = _cursor.getColumnIndex("`" + "channel_tvg_id" + "`");
      }
      if (_cursorIndexOfChannelTvgId == -1) {
        return;
      }
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChannelTvgId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_tvg_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      while (_cursor.moveToNext()) {
        // Rows with a NULL channel_tvg_id cannot match any key, so they are skipped.
        if (_cursor.isNull(_cursorIndexOfChannelTvgId)) {
          continue;
        }
        final String _tmpKey = _cursor.getString(_cursorIndexOfChannelTvgId);
        // A row whose key is not in the map is ignored.
        final ArrayList<ProgramItem> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final ProgramItem _item_1;
          final Program _tmpProgram;
          // A row whose program columns are all null carries no program.
          if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfChannelTvgId_1) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfStart) && _cursor.isNull(_cursorIndexOfEnd) && _cursor.isNull(_cursorIndexOfCategory) && _cursor.isNull(_cursorIndexOfIcon))) {
            _tmpProgram = new Program();
            _tmpProgram.id = _cursor.getInt(_cursorIndexOfId);
            _tmpProgram.channelTvgId = _cursor.getString(_cursorIndexOfChannelTvgId_1);
            _tmpProgram.title = _cursor.getString(_cursorIndexOfTitle);
            _tmpProgram.description = _cursor.getString(_cursorIndexOfDescription);
            _tmpProgram.start = _cursor.getLong(_cursorIndexOfStart);
            _tmpProgram.end = _cursor.getLong(_cursorIndexOfEnd);
            _tmpProgram.category = _cursor.getString(_cursorIndexOfCategory);
            _tmpProgram.icon = _cursor.getString(_cursorIndexOfIcon);
          }  else  {
            _tmpProgram = null;
          }
          // Every matched row adds one ProgramItem even when its program is null, so list size
          // equals the number of matching rows.
          _item_1 = new ProgramItem();
          _item_1.program = _tmpProgram;
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
