package app.channel.dao2;

import android.database.Cursor;

import app.channel.QueryLiveData;
import app.program.entity.Channel;

import shared.util.db.cursor.CursorColumns;

import lib.database.Database;
import lib.database.SqlQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Live query that maps each row to a channel; the listener is accepted but not kept.
 */
public class ChannelListQuery extends QueryLiveData<Channel> {

    public ChannelListQuery(ChannelListListener listener, Database database, SqlQuery query, boolean inTransaction, String... tableNames) {
        super(database, query, inTransaction, tableNames);
    }

    @Override
    public List<Channel> readRows(Cursor cursor) {
        // Indexes are looked up by name once, so the query's column order does not matter.
        final int cursorIndexOfId = CursorColumns.getColumnIndex(cursor, "id");
        final int cursorIndexOfNumber = CursorColumns.getColumnIndex(cursor, "number");
        final int cursorIndexOfPlaylistId = CursorColumns.getColumnIndex(cursor, "playlist_id");
        final int cursorIndexOfTvgId = CursorColumns.getColumnIndex(cursor, "tvg_id");
        final int cursorIndexOfDisplayName = CursorColumns.getColumnIndex(cursor, "display_name");
        final int cursorIndexOfGroup = CursorColumns.getColumnIndex(cursor, "group");
        final int cursorIndexOfGroupOrder = CursorColumns.getColumnIndex(cursor, "group_order");
        final int cursorIndexOfFavOrder = CursorColumns.getColumnIndex(cursor, "fav_order");
        final int cursorIndexOfUrl = CursorColumns.getColumnIndex(cursor, "uri");
        final int cursorIndexOfLogoUrl = CursorColumns.getColumnIndex(cursor, "logo");
        final int cursorIndexOfDescription = CursorColumns.getColumnIndex(cursor, "description");
        final int cursorIndexOfTvgShift = CursorColumns.getColumnIndex(cursor, "tvg_shift");
        final int cursorIndexOfFavorite = CursorColumns.getColumnIndex(cursor, "favorite");
        final int cursorIndexOfUserAgent = CursorColumns.getColumnIndex(cursor, "user_agent");

        // Sized to the row count, since every row yields exactly one channel.
        final List<Channel> _result = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            final Channel _item;
            // Every row yields a channel, with no all-null check, so a row of nulls still gives a
            // channel with zero numbers and null strings.
            _item = new Channel();
            _item.id = cursor.getInt(cursorIndexOfId);
            _item.number = cursor.getInt(cursorIndexOfNumber);
            _item.playlistId = cursor.getInt(cursorIndexOfPlaylistId);
            _item.tvgId = cursor.getString(cursorIndexOfTvgId);
            _item.displayName = cursor.getString(cursorIndexOfDisplayName);
            _item.group = cursor.getString(cursorIndexOfGroup);
            _item.groupOrder = cursor.getInt(cursorIndexOfGroupOrder);
            _item.favOrder = cursor.getInt(cursorIndexOfFavOrder);
            _item.uri = cursor.getString(cursorIndexOfUrl);
            _item.logo = cursor.getString(cursorIndexOfLogoUrl);
            _item.description = cursor.getString(cursorIndexOfDescription);
            _item.tvgShift = cursor.getFloat(cursorIndexOfTvgShift);
            // Any nonzero stored value counts as a favorite, e.g. 2 reads as true.
            _item.favorite = cursor.getInt(cursorIndexOfFavorite) != 0;
            _item.userAgent = cursor.getString(cursorIndexOfUserAgent);
            _result.add(_item);
        }
        return _result;
    }
}
