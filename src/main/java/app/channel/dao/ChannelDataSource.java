/*
 * Turns pages of a channel query into Channel objects for the Paging library.
 * LimitOffsetDataSource runs the query for each page with a limit and offset and hands that page's
 * cursor to convertRows. When one of the watched tables changes, the source is invalidated and the
 * factory builds a new one.
 */
package app.channel.dao;

import android.database.Cursor;

import app.program.entity.Channel;

import androidx.paging.DataSource;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * This data source pages the channel table; convertRows(Cursor) maps each row of a page to a
 * Channel.
 */
public class ChannelDataSource extends LimitOffsetDataSource<Channel> {
    /**
     * Passes the database, query, transaction flag and table names to LimitOffsetDataSource, which
     * watches those tables for changes.
     */
    public ChannelDataSource(DataSource.Factory<Integer, Channel> factory, RoomDatabase db, RoomSQLiteQuery statement, boolean inTransaction, String... tableNames) {
        super(db, statement, inTransaction, tableNames);
    }

    @Override
    public List<Channel> convertRows(Cursor cursor) {
        Channel channel;
        // Column positions are looked up by name once per page; getColumnIndexOrThrow throws if
        // any column is missing, so the query must select every channel column, as SELECT * does.
        int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(cursor, "number");
        int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(cursor, "playlist_id");
        int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(cursor, "tvg_id");
        int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(cursor, "display_name");
        int _cursorIndexOfGroup = CursorUtil.getColumnIndexOrThrow(cursor, "group");
        int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(cursor, "group_order");
        int _cursorIndexOfFavOrder = CursorUtil.getColumnIndexOrThrow(cursor, "fav_order");
        int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(cursor, "uri");
        int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(cursor, "logo");
        int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(cursor, "description");
        int _cursorIndexOfTvgShift = CursorUtil.getColumnIndexOrThrow(cursor, "tvg_shift");
        int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(cursor, "favorite");
        int _cursorIndexOfUserAgent = CursorUtil.getColumnIndexOrThrow(cursor, "user_agent");
        // The cursor holds a single page, so the list is sized to that page's row count.
        ArrayList _result = new ArrayList(cursor.getCount());
        while (cursor.moveToNext()) {
            channel = new Channel();
            channel.id = cursor.getInt(_cursorIndexOfId);
            channel.number = cursor.getInt(_cursorIndexOfNumber);
            channel.playlistId = cursor.getInt(_cursorIndexOfPlaylistId);
            channel.tvgId = cursor.getString(_cursorIndexOfTvgId);
            channel.displayName = cursor.getString(_cursorIndexOfDisplayName);
            channel.group = cursor.getString(_cursorIndexOfGroup);
            channel.groupOrder = cursor.getInt(_cursorIndexOfGroupOrder);
            channel.favOrder = cursor.getInt(_cursorIndexOfFavOrder);
            channel.uri = cursor.getString(_cursorIndexOfUri);
            channel.logo = cursor.getString(_cursorIndexOfLogo);
            channel.description = cursor.getString(_cursorIndexOfDescription);
            // tvg_shift is bound as a double on write but read back as a float.
            channel.tvgShift = cursor.getFloat(_cursorIndexOfTvgShift);
            // Any non-zero stored value reads as true, so 1 gives true and 0 gives false.
            channel.favorite = cursor.getInt(_cursorIndexOfFavorite) != 0;
            channel.userAgent = cursor.getString(_cursorIndexOfUserAgent);
            _result.add(channel);
        }
        return _result;
    }

}
