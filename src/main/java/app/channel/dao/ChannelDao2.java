package app.channel.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import app.program.entity.Channel;
import app.program.entity.ChannelShift;
import app.program.entity.Playlist;

import b.v.i_2;
import b.v.k;
import b.v.m;
import b.w.a.f_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public final class ChannelDao2 extends ChannelDao {

   public final i_2 database;

   public final b.v.c_2<Playlist> __insertionAdapterOfPlaylist;

   public final b.v.b_2<Channel> __updateAdapterOfChannel;

   public final m insertFromTempStatement;

   public final m deleteAllStatement;

   public final m deleteTempStatement;

   public ChannelDao2(i_2 __db) {
      this.database = __db;
      this.__insertionAdapterOfPlaylist = new b.v.c_2<Playlist>(__db) {
         @Override
         public String c() {
            // Because id is bound through nullif(?, 0), an id of 0 is stored as NULL, so the table
            // assigns a new id instead of writing row 0. INSERT OR REPLACE means a row with a
            // clashing key overwrites the existing one rather than failing.
            return "INSERT OR REPLACE INTO `temp_channel`(`id`,`number`,`playlist_id`,`tvg_id`,`display_name`,`group`,`group_order`,`fav_order`,`uri`,`logo`,`description`,`tvg_shift`,`favorite`,`user_agent`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
         }

         @Override
         public void a(f_2 stmt, Playlist value) {
            // The bind indexes follow the column order of the statement above, 1 through 14;
            // adding or moving a column means renumbering every bind after it.
            stmt.a(1, (long)value.id);
            stmt.a(2, (long)value.number);
            stmt.a(3, (long)value.playlistId);
            if (value.tvgId == null) {
               stmt.a(4);
            } else {
               stmt.a(4, value.tvgId);
            }

            if (value.displayName == null) {
               stmt.a(5);
            } else {
               stmt.a(5, value.displayName);
            }

            if (value.group == null) {
               stmt.a(6);
            } else {
               stmt.a(6, value.group);
            }

            stmt.a(7, (long)value.groupOrder);
            stmt.a(8, (long)value.favOrder);
            if (value.uri == null) {
               stmt.a(9);
            } else {
               stmt.a(9, value.uri);
            }

            if (value.logo == null) {
               stmt.a(10);
            } else {
               stmt.a(10, value.logo);
            }

            if (value.description == null) {
               stmt.a(11);
            } else {
               stmt.a(11, value.description);
            }

            stmt.a(12, (double)value.tvgShift);
            // The boolean is stored as 1 or 0, and the readers below treat any nonzero value as
            // true.
            stmt.a(13, (long)(value.favorite?1:0));
            if (value.userAgent == null) {
               stmt.a(14);
            } else {
               stmt.a(14, value.userAgent);
            }

         }
      };
      new b.v.b_2<Channel>(__db) {
         @Override
         public String c() {
            return "DELETE FROM `channel` WHERE `id` = ?";
         }

         @Override
         public void a(f_2 stmt, Channel value) {
            stmt.a(1, (long)value.id);
         }
      };
      this.__updateAdapterOfChannel = new b.v.b_2<Channel>(__db) {
         @Override
         public String c() {
            // The id is both set and used as the WHERE key (binds 1 and 15), so this never moves a
            // row to another id. OR ABORT rolls back only this statement when a constraint fails.
            return "UPDATE OR ABORT `channel` SET `id` = ?,`number` = ?,`playlist_id` = ?,`tvg_id` = ?,`display_name` = ?,`group` = ?,`group_order` = ?,`fav_order` = ?,`uri` = ?,`logo` = ?,`description` = ?,`tvg_shift` = ?,`favorite` = ?,`user_agent` = ? WHERE `id` = ?";
         }

         @Override
         public void a(f_2 stmt, Channel value) {
            stmt.a(1, (long)value.id);
            stmt.a(2, (long)value.number);
            stmt.a(3, (long)value.playlistId);
            if (value.tvgId == null) {
               stmt.a(4);
            } else {
               stmt.a(4, value.tvgId);
            }

            if (value.displayName == null) {
               stmt.a(5);
            } else {
               stmt.a(5, value.displayName);
            }

            if (value.group == null) {
               stmt.a(6);
            } else {
               stmt.a(6, value.group);
            }

            stmt.a(7, (long)value.groupOrder);
            stmt.a(8, (long)value.favOrder);
            if (value.uri == null) {
               stmt.a(9);
            } else {
               stmt.a(9, value.uri);
            }

            if (value.logo == null) {
               stmt.a(10);
            } else {
               stmt.a(10, value.logo);
            }

            if (value.description == null) {
               stmt.a(11);
            } else {
               stmt.a(11, value.description);
            }

            stmt.a(12, (double)value.tvgShift);
            stmt.a(13, (long)(value.favorite?1:0));
            if (value.userAgent == null) {
               stmt.a(14);
            } else {
               stmt.a(14, value.userAgent);
            }

            // This must be the same id as bind 1, because it selects the row being updated.
            stmt.a(15, (long)value.id);
         }
      };
      this.insertFromTempStatement = new m(__db) {
         @Override
         public String c() {
            // SELECT * copies by column position, so temp_channel and channel must declare the
            // same columns in the same order.
            return "INSERT INTO channel SELECT * FROM temp_channel";
         }
      };
      this.deleteAllStatement = new m(__db) {
         @Override
         public String c() {
            return "DELETE FROM channel";
         }
      };
      this.deleteTempStatement = new m(__db) {
         @Override
         public String c() {
            return "DELETE FROM temp_channel";
         }
      };
      new m(__db) {
         @Override
         public String c() {
            return "UPDATE `channel` SET `favorite` = ? WHERE id = ?";
         }
      };
   }

   @Override
   public void insertAll(List<Playlist> playlists) {
      // b() is called before the transaction is opened, and in every method here before any
      // database work starts.
      this.database.b();
      this.database.c();

      try {
         this.__insertionAdapterOfPlaylist.a(playlists);
         // The transaction is marked successful only after every row is written; if any insert
         // throws, f() ends it without commit and no rows from this batch stay.
         this.database.n();
      } finally {
         this.database.f();
      }

   }

   @Override
   public int updateAll(Channel... channels) {
      this.database.b();
      this.database.c();

      int _total;
      try {
         // This is the number of rows the updates actually changed; a channel whose id is not in
         // the table adds 0.
         int _updated = this.__updateAdapterOfChannel.a(channels) + 0;
         this.database.n();
         _total = _updated;
      } finally {
         this.database.f();
      }

      return _total;
   }

   @Override
   public void copyFromTemp() {
      this.database.b();
      f_2 stmt = this.insertFromTempStatement.a();
      this.database.c();

      try {
         ((b.w.a.g.e_2) stmt).a();
         this.database.n();
      } finally {
         this.database.f();
         // The pooled statement is returned only after the transaction ends, including when
         // execution throws.
         this.insertFromTempStatement.a(stmt);
      }

   }

   // Replaces the channel table with the contents of temp_channel in one transaction.
   @Override
   public void replaceAllFromTemp() {
      // deleteAll and copyFromTemp each open their own transaction, and here those nest inside
      // this outer one. If the copy fails, the delete is rolled back with it and the old channel
      // rows remain.
      this.database.c();

      try {
         deleteAll();
         copyFromTemp();
         this.database.n();
      } finally {
         this.database.f();
      }

   }

   @Override
   public void deleteAll() {
      this.database.b();
      f_2 stmt = this.deleteAllStatement.a();
      this.database.c();

      try {
         ((b.w.a.g.e_2) stmt).b();
         this.database.n();
      } finally {
         this.database.f();
         this.deleteAllStatement.a(stmt);
      }

   }

   @Override
   public void deleteTemp() {
      this.database.b();
      f_2 stmt = this.deleteTempStatement.a();
      this.database.c();

      try {
         ((b.w.a.g.e_2) stmt).b();
         this.database.n();
      } finally {
         this.database.f();
         this.deleteTempStatement.a(stmt);
      }

   }

   @Override
   public int markFavoriteByName(List<String> names) {
      this.database.b();
      StringBuilder _builder = new StringBuilder();
      _builder.append("UPDATE temp_channel SET favorite = 1 WHERE display_name IN (");
      // One placeholder is added per name. An empty list yields "IN ()", and no rows are marked.
      b.v.q.b_2.a(_builder, names.size());
      _builder.append(")");
      String query = _builder.toString();
      b.w.a.d_2 stmt = this.database.a(query);
      int _argIndex = 1;

      for(Iterator _iterator = names.iterator(); _iterator.hasNext(); ++_argIndex) {
         String item = (String)_iterator.next();
         // A null entry is bound as SQL NULL, which never compares equal under IN, so it matches
         // no row.
         if (item == null) {
            stmt.a(_argIndex);
         } else {
            stmt.a(_argIndex, item);
         }
      }

      this.database.c();

      int _result;
      try {
         b.w.a.g.e_2 r = (b.w.a.g.e_2)stmt;
         // The return value is the count of temp_channel rows set to favorite, not of distinct
         // names.
         _result = r.b();
         this.database.n();
      } finally {
         this.database.f();
      }

      return _result;
   }

   @Override
   public int markFavoriteByUri(List<String> uris) {
      this.database.b();
      StringBuilder _builder = new StringBuilder();
      _builder.append("UPDATE temp_channel SET favorite = 1 WHERE uri IN (");
      b.v.q.b_2.a(_builder, uris.size());
      _builder.append(")");
      String query = _builder.toString();
      b.w.a.d_2 __stmt = this.database.a(query);
      int _argIndex = 1;

      for(Iterator _iterator = uris.iterator(); _iterator.hasNext(); ++_argIndex) {
         String item = (String)_iterator.next();
         if (item == null) {
            __stmt.a(_argIndex);
         } else {
            __stmt.a(_argIndex, item);
         }
      }

      this.database.c();

      int _result;
      try {
         b.w.a.g.e_2 r = (b.w.a.g.e_2)__stmt;
         _result = r.b();
         this.database.n();
      } finally {
         this.database.f();
      }

      return _result;
   }

   @Override
   public b.s.e_2.a_2<Integer, Channel> getChannelsPagingFactory() {
      // No channel has id -1 here, so this factory always pages an empty result.
      final k _statement = k.a("SELECT * FROM channel WHERE id = -1", 0);
      return new b.s.e_2.a_2<Integer, Channel>() {

         @Override
         public b.s.e_2<Integer, Channel> a() {
            return new ChannelDataSource(this, database, _statement, false, "channel");
         }
      };
   }

   @Override
   public b.s.e_2.a_2<Integer, Channel> findByNameLike(String name) {
      // The argument is used as the LIKE pattern as-is; callers must supply any % or _ wildcards
      // themselves.
      final k _statement = k.a("SELECT * FROM channel WHERE display_name LIKE ?", 1);
      if (name == null) {
         _statement.a(1);
      } else {
         _statement.a(1, name);
      }

      return new b.s.e_2.a_2<Integer, Channel>() {

         @Override
         public b.s.e_2<Integer, Channel> a() {
            return new ChannelByNameDataSource(this, database, _statement, false, "channel");
         }
      };
   }

   @Override
   public LiveData<List<String>> getGroupsLive() {
      // GROUP BY returns one row per distinct group. Ordering by group_order, which is not
      // grouped, takes its value from an arbitrary row of each group.
      final k _statement = k.a("SELECT `group` FROM channel GROUP BY `group` ORDER BY group_order", 0);
      // The observer is tied to the channel table, so the list is queried again after that table
      // changes.
      return this.database.h().a(new String[]{"channel"}, false, new Callable<List<String>>() {

         @Override
         public void finalize() {
            // The statement is released when the callable is garbage-collected, because call() may
            // run again on each change.
            _statement.b();
         }
         @Override
         public List<String> call() {
            Cursor _cursor = b.v.q.a_2.a(database, _statement, false);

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
   public int countChannels() {
      // count(*) always returns exactly one row, so the 0 fallback below applies only when no row
      // is read.
      k _statement = k.a("SELECT count(*) FROM channel LIMIT 1", 0);
      this.database.b();
      Cursor _cursor = b.v.q.a_2.a(this.database, _statement, false);

      int _result;
      try {
         boolean _hasRow = _cursor.moveToFirst();
         // An empty table gives 0, the same as a table whose highest fav_order is 0.
         int _value = 0;
         if (_hasRow) {
            _value = _cursor.getInt(0);
         }

         _result = _value;
      } finally {
         _cursor.close();
         _statement.b();
      }

      return _result;
   }

   @Override
   public int getMaxFavOrder() {
      k _statement = k.a("SELECT fav_order FROM channel ORDER BY fav_order DESC LIMIT 1", 0);
      this.database.b();
      Cursor _cursor = b.v.q.a_2.a(this.database, _statement, false);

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
         _statement.b();
      }

      return _result;
   }

   @Override
   public List<ChannelShift> findTvgShifts(String[] tvgIds) {
      StringBuilder _stringBuilder = new StringBuilder();
      // Only rows with a nonzero shift are returned, so a tvg_id with no shift is absent from the
      // result rather than reported as 0.
      _stringBuilder.append("SELECT tvg_shift, tvg_id FROM temp_channel WHERE tvg_shift != 0 AND  tvg_id IN (");
      int _inputSize = tvgIds.length;
      b.v.q.b_2.a(_stringBuilder, _inputSize);
      _stringBuilder.append(")");
      String _sql = _stringBuilder.toString();
      // There is one bind argument per tvg id. An empty array yields "IN ()" and an empty list.
      int _argCount = 0 + _inputSize;
      k _statement = k.a(_sql, _argCount);
      int _argIndex = 1;
      String[] _array = tvgIds;
      int _length = tvgIds.length;

      for(int _index = 0; _index < _length; ++_index) {
         String _item = _array[_index];
         if (_item == null) {
            _statement.a(_argIndex);
         } else {
            _statement.a(_argIndex, _item);
         }

         ++_argIndex;
      }

      this.database.b();
      Cursor _cursor = b.v.q.a_2.a(this.database, _statement, false);

      List<ChannelShift> _list;
      try {
         int _cursorIndexOfTvgShift = a.a.a.b.a_2.a(_cursor, "tvg_shift");
         int _cursorIndexOfTvgId = a.a.a.b.a_2.a(_cursor, "tvg_id");
         List<ChannelShift> _result = new ArrayList<ChannelShift>(_cursor.getCount());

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
         _statement.b();
      }

      return _list;
   }
   @Override
   public List<String> getFavoriteUris() {
      k _statement = k.a("SELECT `uri` FROM channel WHERE favorite = 1", 0);
      this.database.b();
      Cursor _cursor = b.v.q.a_2.a(this.database, _statement, false);

      List<String> _list;
      try {
         ArrayList<String> _result = new ArrayList<String>(_cursor.getCount());

         while(_cursor.moveToNext()) {
            _result.add(_cursor.getString(0));
         }

         _list = _result;
      } finally {
         _cursor.close();
         _statement.b();
      }

      return _list;
   }
}
