/*
 * Keeps channel rows in two Room tables: a batch is staged in temp_channel, adjusted there, and
 * then copied over channel, which the read methods and the paged queries serve. insertTempChannels
 * stages rows, and the two markFavorites methods flag staged rows. findTvgShiftsByTvgIds reads
 * staged shifts, and replaceChannelsFromTemp empties channel and copies temp_channel into it
 * inside one outer transaction, so the delete is never committed on its own. Each write runs in
 * its own transaction; fixed SQL is compiled once into the final fields and acquired and released
 * around each use. Reads run synchronously on the caller's thread, except getGroupsLive, which
 * reruns when channel changes, and the two factories, which page channel through
 * ChannelDataSource.
 */
package app.channel.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import app.program.entity.Channel;
import app.program.entity.ChannelShift;
import app.program.entity.ChannelTemp;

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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public final class ChannelDao_Impl extends ChannelDao {

   /**
    * Every query, statement and transaction in this class goes through this database, and the
    * factories and LiveData receive it too.
    */
   public final RoomDatabase database;

   /**
    * Stages ChannelTemp rows in temp_channel; the bind below fills one statement per row of a
    * batch.
    */
   public final EntityInsertionAdapter<ChannelTemp> __insertionAdapterOfChannelTemp;

   public final EntityDeletionOrUpdateAdapter<Channel> __updateAdapterOfChannel;

   /**
    * Each shared statement is compiled once and reused; every use acquires it and releases it in a
    * finally block so the next call can take it.
    */
   public final SharedSQLiteStatement insertFromTempStatement;

   public final SharedSQLiteStatement deleteAllStatement;

   public final SharedSQLiteStatement deleteTempStatement;

   public ChannelDao_Impl(RoomDatabase __db) {
      this.database = __db;
      this.__insertionAdapterOfChannelTemp = new EntityInsertionAdapter<ChannelTemp>(__db) {
         @Override
         public String createQuery() {
            // With INSERT OR REPLACE, a staged row that clashes with a row already in
            // temp_channel, such as one with the same id, replaces it instead of failing; nullif
            // turns a bound id of 0 into NULL.
            return "INSERT OR REPLACE INTO `temp_channel`(`id`,`number`,`playlist_id`,`tvg_id`,`display_name`,`group`,`group_order`,`fav_order`,`uri`,`logo`,`description`,`tvg_shift`,`favorite`,`user_agent`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, ChannelTemp value) {
            // Binding indexes follow the column list of the query: id is 1 and user_agent is 14.
            // Each null string is bound explicitly as SQL NULL.
            stmt.bindLong(1, value.id);
            stmt.bindLong(2, value.number);
            stmt.bindLong(3, value.playlistId);
            if (value.tvgId == null) {
               stmt.bindNull(4);
            } else {
               stmt.bindString(4, value.tvgId);
            }

            if (value.displayName == null) {
               stmt.bindNull(5);
            } else {
               stmt.bindString(5, value.displayName);
            }

            if (value.group == null) {
               stmt.bindNull(6);
            } else {
               stmt.bindString(6, value.group);
            }

            stmt.bindLong(7, value.groupOrder);
            stmt.bindLong(8, value.favOrder);
            if (value.uri == null) {
               stmt.bindNull(9);
            } else {
               stmt.bindString(9, value.uri);
            }

            if (value.logo == null) {
               stmt.bindNull(10);
            } else {
               stmt.bindString(10, value.logo);
            }

            if (value.description == null) {
               stmt.bindNull(11);
            } else {
               stmt.bindString(11, value.description);
            }

            // tvgShift is stored as a double and favorite as 1 or 0; ChannelDataSource reads them
            // back with getFloat and a non-zero test.
            stmt.bindDouble(12, value.tvgShift);
            stmt.bindLong(13, value.favorite?1:0);
            if (value.userAgent == null) {
               stmt.bindNull(14);
            } else {
               stmt.bindString(14, value.userAgent);
            }

         }
      };
      new EntityDeletionOrUpdateAdapter<Channel>(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM `channel` WHERE `id` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, Channel value) {
            stmt.bindLong(1, value.id);
         }
      };
      this.__updateAdapterOfChannel = new EntityDeletionOrUpdateAdapter<Channel>(__db) {
         @Override
         public String createQuery() {
            // UPDATE OR ABORT fails on a constraint clash; the exception skips
            // setTransactionSuccessful in updateChannels, so no channel passed in that call is
            // changed.
            return "UPDATE OR ABORT `channel` SET `id` = ?,`number` = ?,`playlist_id` = ?,`tvg_id` = ?,`display_name` = ?,`group` = ?,`group_order` = ?,`fav_order` = ?,`uri` = ?,`logo` = ?,`description` = ?,`tvg_shift` = ?,`favorite` = ?,`user_agent` = ? WHERE `id` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, Channel value) {
            // Parameter 1 sets id and parameter 15 selects the row by the same id, so a row's id
            // is never changed here.
            stmt.bindLong(1, value.id);
            stmt.bindLong(2, value.number);
            stmt.bindLong(3, value.playlistId);
            if (value.tvgId == null) {
               stmt.bindNull(4);
            } else {
               stmt.bindString(4, value.tvgId);
            }

            if (value.displayName == null) {
               stmt.bindNull(5);
            } else {
               stmt.bindString(5, value.displayName);
            }

            if (value.group == null) {
               stmt.bindNull(6);
            } else {
               stmt.bindString(6, value.group);
            }

            stmt.bindLong(7, value.groupOrder);
            stmt.bindLong(8, value.favOrder);
            if (value.uri == null) {
               stmt.bindNull(9);
            } else {
               stmt.bindString(9, value.uri);
            }

            if (value.logo == null) {
               stmt.bindNull(10);
            } else {
               stmt.bindString(10, value.logo);
            }

            if (value.description == null) {
               stmt.bindNull(11);
            } else {
               stmt.bindString(11, value.description);
            }

            stmt.bindDouble(12, value.tvgShift);
            stmt.bindLong(13, value.favorite?1:0);
            if (value.userAgent == null) {
               stmt.bindNull(14);
            } else {
               stmt.bindString(14, value.userAgent);
            }

            stmt.bindLong(15, value.id);
         }
      };
      this.insertFromTempStatement = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            // SELECT * copies columns by position, so temp_channel and channel must declare the
            // same columns in the same order.
            return "INSERT INTO channel SELECT * FROM temp_channel";
         }
      };
      this.deleteAllStatement = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM channel";
         }
      };
      this.deleteTempStatement = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM temp_channel";
         }
      };
      new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "UPDATE `channel` SET `favorite` = ? WHERE id = ?";
         }
      };
   }

   @Override
   public void insertTempChannels(List<ChannelTemp> channels) {
      // assertNotSuspendingTransaction() is called before the transaction is opened, and in every
      // method here before any database work starts.
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      try {
         this.__insertionAdapterOfChannelTemp.insert(channels);
         // The transaction is marked successful only after every row is written; if any insert
         // throws, endTransaction() ends it without commit and no rows from this batch stay.
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

   }

   @Override
   public int updateChannels(Channel... channels) {
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      int _total;
      try {
         // handleMultiple runs the update once per channel and adds up the changed-row counts; a
         // channel whose id is not in the table adds 0, so three channels with one unknown id
         // return 2.
         int _updated = this.__updateAdapterOfChannel.handleMultiple(channels) + 0;
         this.database.setTransactionSuccessful();
         _total = _updated;
      } finally {
         this.database.endTransaction();
      }

      return _total;
   }

   @Override
   public void insertTempIntoChannel() {
      this.database.assertNotSuspendingTransaction();
      // The statement is acquired before the transaction and released after it ends, in the
      // finally block, so it goes back even when the insert throws.
      SupportSQLiteStatement stmt = this.insertFromTempStatement.acquire();
      this.database.beginTransaction();

      try {
         // This is a plain INSERT, so a staged row that breaks a constraint of channel aborts the
         // whole copy and none of its rows are kept.
         stmt.executeInsert();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
         this.insertFromTempStatement.release(stmt);
      }

   }

   // Replaces the channel table with the contents of temp_channel in one transaction.
   @Override
   public void replaceChannelsFromTemp() {
      // The two calls below open nested transactions inside this one, so nothing is committed
      // until this one ends; if the copy throws, setTransactionSuccessful is skipped and channel
      // keeps its old rows.
      this.database.beginTransaction();

      try {
         // The delete must come first, since deleting after the copy would remove the copied rows
         // as well.
         deleteAllChannels();
         insertTempIntoChannel();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

   }

   @Override
   public void deleteAllChannels() {
      this.database.assertNotSuspendingTransaction();
      SupportSQLiteStatement stmt = this.deleteAllStatement.acquire();
      this.database.beginTransaction();

      try {
         stmt.executeUpdateDelete();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
         this.deleteAllStatement.release(stmt);
      }

   }

   @Override
   public void clearTempChannels() {
      this.database.assertNotSuspendingTransaction();
      SupportSQLiteStatement stmt = this.deleteTempStatement.acquire();
      this.database.beginTransaction();

      try {
         // Emptying the staging table before a new batch stops its rows from mixing with rows left
         // from an earlier batch.
         stmt.executeUpdateDelete();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
         this.deleteTempStatement.release(stmt);
      }

   }

   @Override
   public int markFavoritesByName(List<String> names) {
      this.database.assertNotSuspendingTransaction();
      // The IN list gets one placeholder per name: the names A and B build IN (?,?), with A bound
      // at 1 and B at 2.
      StringBuilder _builder = new StringBuilder();
      _builder.append("UPDATE temp_channel SET favorite = 1 WHERE display_name IN (");
      StringUtil.appendPlaceholders(_builder, names.size());
      _builder.append(")");
      String query = _builder.toString();
      // The statement is compiled for this call alone, because the placeholder count changes with
      // the list size.
      SupportSQLiteStatement stmt = this.database.compileStatement(query);
      int _argIndex = 1;

      for(Iterator<String> _iterator = names.iterator(); _iterator.hasNext(); ++_argIndex) {
         String item = _iterator.next();
         // A null name is bound as NULL, and in SQL display_name IN (NULL) is never true, so such
         // entries mark nothing.
         if (item == null) {
            stmt.bindNull(_argIndex);
         } else {
            stmt.bindString(_argIndex, item);
         }
      }

      this.database.beginTransaction();

      int _result;
      try {
         // The count covers every matching staged row, including rows that were already favorite
         // and several rows sharing one name.
         _result = stmt.executeUpdateDelete();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

      return _result;
   }

   @Override
   public int markFavoritesByUri(List<String> uris) {
      this.database.assertNotSuspendingTransaction();
      StringBuilder _builder = new StringBuilder();
      // Works like markFavoritesByName but matches uri, so the URIs that getFavoriteUris reads
      // from channel can be marked on a staged batch before it replaces channel.
      _builder.append("UPDATE temp_channel SET favorite = 1 WHERE uri IN (");
      StringUtil.appendPlaceholders(_builder, uris.size());
      _builder.append(")");
      String query = _builder.toString();
      SupportSQLiteStatement __stmt = this.database.compileStatement(query);
      int _argIndex = 1;

      for(Iterator<String> _iterator = uris.iterator(); _iterator.hasNext(); ++_argIndex) {
         String item = _iterator.next();
         if (item == null) {
            __stmt.bindNull(_argIndex);
         } else {
            __stmt.bindString(_argIndex, item);
         }
      }

      this.database.beginTransaction();

      int _result;
      try {
         _result = __stmt.executeUpdateDelete();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

      return _result;
   }

   @Override
   public DataSource.Factory<Integer, Channel> getInvalidChannels() {
      // Matches only rows whose id is -1, so the pages contain only such rows, if there are any.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM channel WHERE id = -1", 0);
      return new DataSource.Factory<Integer, Channel>() {

         @Override
         public DataSource<Integer, Channel> create() {
            // Each create() builds a new ChannelDataSource over the same acquired query, so paging
            // can start again after the channel table is invalidated.
            return new ChannelDataSource(this, database, _statement, false, "channel");
         }
      };
   }

   @Override
   public DataSource.Factory<Integer, Channel> searchChannelsByName(String name) {
      // LIKE uses the name as given, so the caller must add wildcards: %news% finds any
      // display_name containing news, ignoring ASCII case by SQLite's default, while news matches
      // only the whole name. A null name gives LIKE NULL and no rows.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM channel WHERE display_name LIKE ?", 1);
      if (name == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindString(1, name);
      }

      return new DataSource.Factory<Integer, Channel>() {

         @Override
         public DataSource<Integer, Channel> create() {
            return new ChannelDataSource(this, database, _statement, false, "channel");
         }
      };
   }

   @Override
   public LiveData<List<String>> getGroupsLive() {
      // Returns one row per distinct group, including null; SQLite takes group_order from one row
      // of each group, so the order is only well defined when all rows of a group share one value.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT `group` FROM channel GROUP BY `group` ORDER BY group_order", 0);
      // The Callable runs again each time the channel table is invalidated while the LiveData is
      // observed; the false flag means it does not run inside a transaction.
      return this.database.getInvalidationTracker().createLiveData(new String[]{"channel"}, false, new Callable<List<String>>() {

         @Override
         public void finalize() {
            // Every call() reuses this statement, so it is released only when the Callable is
            // finalized.
            _statement.release();
         }
         @Override
         public List<String> call() {
            Cursor _cursor = DBUtil.query(database, _statement, false);

            List<String> _list;
            try {
               ArrayList<String> _result = new ArrayList<String>(_cursor.getCount());

               while(_cursor.moveToNext()) {
                  _result.add(_cursor.getString(0));
               }

               _list = _result;
            } finally {
               _cursor.close();
            }

            return _list;
         }
      });
   }

   @Override
   public int getChannelCount() {
      // count(*) always returns exactly one row, so an empty table yields 0 from the count itself.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT count(*) FROM channel LIMIT 1", 0);
      this.database.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.query(this.database, _statement, false);

      int _result;
      try {
         boolean _hasRow = _cursor.moveToFirst();
         int _value = 0;
         if (_hasRow) {
            _value = _cursor.getInt(0);
         }

         _result = _value;
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _result;
   }

   @Override
   public int getMaxFavOrder() {
      // Returns the highest fav_order, or 0 when channel has no rows: orders 3, 7 and 5 give 7.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT fav_order FROM channel ORDER BY fav_order DESC LIMIT 1", 0);
      this.database.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.query(this.database, _statement, false);

      int _result;
      try {
         boolean _hasRow = _cursor.moveToFirst();
         int _value = 0;
         if (_hasRow) {
            _value = _cursor.getInt(0);
         }

         _result = _value;
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _result;
   }

   @Override
   public List<ChannelShift> findTvgShiftsByTvgIds(String[] tvgIds) {
      StringBuilder _stringBuilder = new StringBuilder();
      // Reads temp_channel, not channel, and skips zero shifts: ids a and b build IN (?,?), and
      // staged shifts of 1.5 for a and 0 for b return only a with 1.5.
      _stringBuilder.append("SELECT tvg_shift, tvg_id FROM temp_channel WHERE tvg_shift != 0 AND  tvg_id IN (");
      int _inputSize = tvgIds.length;
      StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
      _stringBuilder.append(")");
      String _sql = _stringBuilder.toString();
      // The query is acquired with exactly one argument per placeholder; a null id is bound as
      // NULL and matches nothing.
      int _argCount = 0 + _inputSize;
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
      int _argIndex = 1;
      String[] _array = tvgIds;
      int _length = tvgIds.length;

      for(int _index = 0; _index < _length; ++_index) {
         String _item = _array[_index];
         if (_item == null) {
            _statement.bindNull(_argIndex);
         } else {
            _statement.bindString(_argIndex, _item);
         }

         ++_argIndex;
      }

      this.database.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.query(this.database, _statement, false);

      List<ChannelShift> _list;
      try {
         int _cursorIndexOfTvgShift = CursorUtil.getColumnIndexOrThrow(_cursor, "tvg_shift");
         int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvg_id");
         List<ChannelShift> _result = new ArrayList<ChannelShift>(_cursor.getCount());

         // One ChannelShift is built per matching row, so a tvg_id staged twice appears twice.
         while(_cursor.moveToNext()) {
            ChannelShift _item;
            _item = new ChannelShift();
            _item.shift = _cursor.getFloat(_cursorIndexOfTvgShift);
            _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
            _result.add(_item);
         }

         _list = _result;
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _list;
   }
   @Override
   public List<String> getFavoriteUris() {
      // Reads the published channel table, so while a new batch is being staged it still reflects
      // the previous batch.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT `uri` FROM channel WHERE favorite = 1", 0);
      this.database.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.query(this.database, _statement, false);

      List<String> _list;
      try {
         ArrayList<String> _result = new ArrayList<String>(_cursor.getCount());

         while(_cursor.moveToNext()) {
            _result.add(_cursor.getString(0));
         }

         _list = _result;
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _list;
   }
}
