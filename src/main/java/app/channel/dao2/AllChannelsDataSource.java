/*
 * Serves pages of Channel rows to the paging library. LimitOffsetDataSource runs the given Room
 * query one LIMIT/OFFSET window at a time and passes each window's cursor to convertRows, which
 * copies every row into a new Channel. A write to any of the listed tables invalidates the source.
 * The query alone decides which rows arrive and in what order; this class only maps columns to
 * fields.
 */
package app.channel.dao2;

import android.database.Cursor;

import androidx.paging.DataSource;

import androidx.room.paging.LimitOffsetDataSource;
import app.program.entity.Channel;

import androidx.room.util.CursorUtil;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Live query that maps each row to a channel; the factory is accepted but not kept.
 */
public class AllChannelsDataSource extends LimitOffsetDataSource<Channel> {

    /**
     * The database, query, transaction flag and table names go straight to the superclass, which
     * owns the query and its invalidation observer.
     */
    public AllChannelsDataSource(DataSource.Factory<Integer, Channel> factory, RoomDatabase database, RoomSQLiteQuery query, boolean inTransaction, String... tableNames) {
        super(database, query, inTransaction, tableNames);
    }

    /**
     * Called once per loaded window. The loop starts with moveToNext, so the cursor must sit
     * before its first row. The returned Channels keep cursor order.
     */
    @Override
    public List<Channel> convertRows(Cursor cursor) {
        // Channel
        final int cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        // Each lookup throws if the result lacks that column, so a query that selects fewer
        // columns fails here rather than leaving fields unset.
        final int cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(cursor, "number");
        final int cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(cursor, "playlist_id");
        final int cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(cursor, "tvg_id");
        final int cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(cursor, "display_name");
        final int cursorIndexOfGroup = CursorUtil.getColumnIndexOrThrow(cursor, "group");
        final int cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(cursor, "group_order");
        final int cursorIndexOfFavOrder = CursorUtil.getColumnIndexOrThrow(cursor, "fav_order");
        final int cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(cursor, "uri");
        final int cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(cursor, "logo");
        final int cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(cursor, "description");
        final int cursorIndexOfTvgShift = CursorUtil.getColumnIndexOrThrow(cursor, "tvg_shift");
        final int cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(cursor, "favorite");
        final int cursorIndexOfUserAgent = CursorUtil.getColumnIndexOrThrow(cursor, "user_agent");

        // Sized to the window's row count; an empty window gives an empty list.
        final List<Channel> _result = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            final Channel _item;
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
            // Any non-zero value counts as favorite: 1 gives true and 0 gives false.
            _item.favorite = cursor.getInt(cursorIndexOfFavorite) != 0;
            _item.userAgent = cursor.getString(cursorIndexOfUserAgent);
            _result.add(_item);
        }
        return _result;
    }
}
