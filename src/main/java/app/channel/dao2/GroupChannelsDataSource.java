/*
 * Pages Channel rows out of Room for a paged list. The parent LimitOffsetDataSource runs the given
 * query with a limit and offset for each page and invalidates the source when any named table
 * changes. convertRows then turns each page's cursor into Channel objects.
 */
package app.channel.dao2;

import android.database.Cursor;

import androidx.paging.DataSource;

import androidx.room.util.CursorUtil;

import androidx.room.paging.LimitOffsetDataSource;
import app.program.entity.Channel;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.List;

public class GroupChannelsDataSource extends LimitOffsetDataSource<Channel> {

	/**
	 * tableNames lists the tables whose changes invalidate this source, and inTransaction decides
	 * whether the parent counts and loads each page inside one transaction.
	 */
	public GroupChannelsDataSource(DataSource.Factory<Integer, Channel> factory, RoomDatabase db, RoomSQLiteQuery query, boolean inTransaction, String... tableNames) {
		super(db, query, inTransaction, tableNames);
	}

	@Override
	public List<Channel> convertRows(Cursor cursor) {
		// Column indexes are looked up by name once per page rather than once per row; a column
		// missing from the query throws.
		final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
		final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(cursor, "number");
		final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(cursor, "playlist_id");
		final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(cursor, "tvg_id");
		final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(cursor, "display_name");
		final int _cursorIndexOfGroup = CursorUtil.getColumnIndexOrThrow(cursor, "group");
		final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(cursor, "group_order");
		final int _cursorIndexOfFavOrder = CursorUtil.getColumnIndexOrThrow(cursor, "fav_order");
		final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(cursor, "uri");
		final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(cursor, "logo");
		final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(cursor, "description");
		final int _cursorIndexOfTvgShift = CursorUtil.getColumnIndexOrThrow(cursor, "tvg_shift");
		final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(cursor, "favorite");
		final int _cursorIndexOfUserAgent = CursorUtil.getColumnIndexOrThrow(cursor, "user_agent");
		// Sized to the rows in this page; an empty page yields an empty list.
		final List<Channel> _result = new ArrayList<>(cursor.getCount());
		while (cursor.moveToNext()) {
			final Channel _item;
			_item = new Channel();
			final int _tmpId;
			_tmpId = cursor.getInt(_cursorIndexOfId);
			_item.id = _tmpId;
			final int _tmpNumber;
			_tmpNumber = cursor.getInt(_cursorIndexOfNumber);
			_item.number = _tmpNumber;
			final int _tmpPlaylistId;
			_tmpPlaylistId = cursor.getInt(_cursorIndexOfPlaylistId);
			_item.playlistId = _tmpPlaylistId;
			final String _tmpTvgId;
			_tmpTvgId = cursor.getString(_cursorIndexOfTvgId);
			_item.tvgId = _tmpTvgId;
			final String _tmpDisplayName;
			_tmpDisplayName = cursor.getString(_cursorIndexOfDisplayName);
			_item.displayName = _tmpDisplayName;
			final String _tmpGroup;
			_tmpGroup = cursor.getString(_cursorIndexOfGroup);
			_item.group = _tmpGroup;
			final int _tmpGroupOrder;
			_tmpGroupOrder = cursor.getInt(_cursorIndexOfGroupOrder);
			_item.groupOrder = _tmpGroupOrder;
			final int _tmpFavOrder;
			_tmpFavOrder = cursor.getInt(_cursorIndexOfFavOrder);
			_item.favOrder = _tmpFavOrder;
			final String _tmpUri;
			_tmpUri = cursor.getString(_cursorIndexOfUri);
			_item.uri = _tmpUri;
			final String _tmpLogo;
			_tmpLogo = cursor.getString(_cursorIndexOfLogo);
			_item.logo = _tmpLogo;
			final String _tmpDescription;
			_tmpDescription = cursor.getString(_cursorIndexOfDescription);
			_item.description = _tmpDescription;
			final float _tmpTvgShift;
			// tvg_shift is read as a float, so fractional values are kept.
			_tmpTvgShift = cursor.getFloat(_cursorIndexOfTvgShift);
			_item.tvgShift = _tmpTvgShift;
			final boolean _tmpFavorite;
			final int _tmp;
			// favorite is stored as an integer: any nonzero value, such as 1, reads as true, and 0
			// reads as false.
			_tmp = cursor.getInt(_cursorIndexOfFavorite);
			_tmpFavorite = _tmp != 0;
			_item.favorite = _tmpFavorite;
			final String _tmpUserAgent;
			_tmpUserAgent = cursor.getString(_cursorIndexOfUserAgent);
			_item.userAgent = _tmpUserAgent;
			_result.add(_item);
		}
		return _result;

	}
}
