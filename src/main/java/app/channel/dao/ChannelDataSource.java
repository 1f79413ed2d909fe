package app.channel.dao;

import android.database.Cursor;

import app.program.entity.Channel;

import b.v.i_2;
import b.v.k;

import java.util.ArrayList;
import java.util.List;

/**
 * This data source pages the channel table; a(Cursor) maps each row of a page to a Channel.
 */
public class ChannelDataSource extends b.v.p.a_2<Channel> {
    /**
     * The factory argument is not passed on or stored; only the database, query and table names
     * reach the base class.
     */
    public ChannelDataSource(b.s.e_2.a_2<Integer, Channel> factory, i_2 db, k statement, boolean inTransaction, String... tableNames) {
        super(db, statement, inTransaction, tableNames);
    }

    @Override
    public List<Channel> a(Cursor cursor) {
        Channel channel;
        // Columns are looked up by name rather than by position, so this mapping holds regardless
        // of how SELECT * orders them.
        int _cursorIndexOfId = a.a.a.b.a_2.a(cursor, "id");
        int _cursorIndexOfNumber = a.a.a.b.a_2.a(cursor, "number");
        int _cursorIndexOfPlaylistId = a.a.a.b.a_2.a(cursor, "playlist_id");
        int _cursorIndexOfTvgId = a.a.a.b.a_2.a(cursor, "tvg_id");
        int _cursorIndexOfDisplayName = a.a.a.b.a_2.a(cursor, "display_name");
        int _cursorIndexOfGroup = a.a.a.b.a_2.a(cursor, "group");
        int _cursorIndexOfGroupOrder = a.a.a.b.a_2.a(cursor, "group_order");
        int _cursorIndexOfFavOrder = a.a.a.b.a_2.a(cursor, "fav_order");
        int _cursorIndexOfUri = a.a.a.b.a_2.a(cursor, "uri");
        int _cursorIndexOfLogo = a.a.a.b.a_2.a(cursor, "logo");
        int _cursorIndexOfDescription = a.a.a.b.a_2.a(cursor, "description");
        int _cursorIndexOfTvgShift = a.a.a.b.a_2.a(cursor, "tvg_shift");
        int _cursorIndexOfFavorite = a.a.a.b.a_2.a(cursor, "favorite");
        int _cursorIndexOfUserAgent = a.a.a.b.a_2.a(cursor, "user_agent");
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
            channel.tvgShift = cursor.getFloat(_cursorIndexOfTvgShift);
            // Any nonzero stored value counts as favorite, which matches the 1 or 0 written by the
            // adapters.
            channel.favorite = cursor.getInt(_cursorIndexOfFavorite) != 0;
            channel.userAgent = cursor.getString(_cursorIndexOfUserAgent);
            _result.add(channel);
        }
        return _result;
    }

}
