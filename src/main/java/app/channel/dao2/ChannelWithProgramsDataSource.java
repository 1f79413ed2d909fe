/*
 * Turns one page of channel rows into ChannelWithPrograms objects, each holding the channel and
 * its program items. It makes two passes over the cursor: the first collects each distinct
 * non-null tvg_id as a key with an empty list, then the owning ChannelDaoImpl fills those lists
 * with one batched query on RecentProgram. The cursor is rewound, and the second pass builds each
 * Channel and attaches the list found under its tvg_id.
 */
package app.channel.dao2;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.collection.ArrayMap;

import androidx.room.paging.LimitOffsetDataSource;
import app.program.entity.Channel;
import app.program.entity.ChannelWithPrograms;
import app.program.entity.ProgramItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged by LimitOffsetDataSource, which runs the channel query with LIMIT and OFFSET and hands
 * each page's cursor to convertRows.
 */
public class ChannelWithProgramsDataSource extends LimitOffsetDataSource<ChannelWithPrograms> {

    /**
     * Used only for its shared relationship fetch, which runs against the same database.
     */
    public final ChannelDaoImpl owner;

    public ChannelWithProgramsDataSource(ChannelDaoImpl owner, RoomDatabase db, RoomSQLiteQuery query, boolean inTransaction, String... tableNames) {
        super(db, query, inTransaction, tableNames);
        this.owner = owner;
    }

    @Override
    public List<ChannelWithPrograms> convertRows(Cursor _cursor) {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
        final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
        final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvg_id");
        final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
        final int _cursorIndexOfGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "group");
        final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
        final int _cursorIndexOfFavOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "fav_order");
        final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
        final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
        final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
        final int _cursorIndexOfTvgShift = CursorUtil.getColumnIndexOrThrow(_cursor, "tvg_shift");
        final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
        final int _cursorIndexOfUserAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "user_agent");
        // Keyed by tvg_id, so channels sharing a tvg_id share one list instance, and a program
        // appended to it shows up under each of those channels.
        final ArrayMap<String, ArrayList<ProgramItem>> _collectionRecentePrograms = new ArrayMap<String, ArrayList<ProgramItem>>();
        while (_cursor.moveToNext()) {
            if (!_cursor.isNull(_cursorIndexOfTvgId)) {
                final String _tmpKey = _cursor.getString(_cursorIndexOfTvgId);
                ArrayList<ProgramItem> _tmpRecentePrograms = _collectionRecentePrograms.get(_tmpKey);
                if (_tmpRecentePrograms == null) {
                    _tmpRecentePrograms = new ArrayList<ProgramItem>();
                    _collectionRecentePrograms.put(_tmpKey, _tmpRecentePrograms);
                }
            }
        }
        // Rewinds to before the first row so the second pass starts from row 0; without it
        // moveToNext would return false at once and the page would be empty.
        _cursor.moveToPosition(-1);
        // Must run between the passes so the lists are full before they are attached; a page with
        // no tvg_ids gives an empty map, and the fetch returns early.
        owner.__fetchRelationshiprecentProgramAsappProgramProgramItem(_collectionRecentePrograms);
        // Sized from the page's row count, giving one result per row in cursor order.
        final List<ChannelWithPrograms> _result = new ArrayList<ChannelWithPrograms>(_cursor.getCount());
        while(_cursor.moveToNext()) {
            final ChannelWithPrograms _item;
            final Channel _tmpChannel;
            // A row where every channel column is NULL yields a null channel but still gets a
            // result entry.
            if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfNumber) && _cursor.isNull(_cursorIndexOfPlaylistId) && _cursor.isNull(_cursorIndexOfTvgId) && _cursor.isNull(_cursorIndexOfDisplayName) && _cursor.isNull(_cursorIndexOfGroup) && _cursor.isNull(_cursorIndexOfGroupOrder) && _cursor.isNull(_cursorIndexOfFavOrder) && _cursor.isNull(_cursorIndexOfUri) && _cursor.isNull(_cursorIndexOfLogo) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfTvgShift) && _cursor.isNull(_cursorIndexOfFavorite) && _cursor.isNull(_cursorIndexOfUserAgent))) {
                _tmpChannel = new Channel();
                _tmpChannel.id = _cursor.getInt(_cursorIndexOfId);
                _tmpChannel.number = _cursor.getInt(_cursorIndexOfNumber);
                _tmpChannel.playlistId = _cursor.getInt(_cursorIndexOfPlaylistId);
                _tmpChannel.tvgId = _cursor.getString(_cursorIndexOfTvgId);
                _tmpChannel.displayName = _cursor.getString(_cursorIndexOfDisplayName);
                _tmpChannel.group = _cursor.getString(_cursorIndexOfGroup);
                _tmpChannel.groupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
                _tmpChannel.favOrder = _cursor.getInt(_cursorIndexOfFavOrder);
                _tmpChannel.uri = _cursor.getString(_cursorIndexOfUri);
                _tmpChannel.logo = _cursor.getString(_cursorIndexOfLogo);
                _tmpChannel.description = _cursor.getString(_cursorIndexOfDescription);
                // favorite is stored as an integer and read back as true for any non-zero value.
                _tmpChannel.tvgShift = _cursor.getFloat(_cursorIndexOfTvgShift);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFavorite);
                _tmpChannel.favorite = _tmp != 0;
                _tmpChannel.userAgent = _cursor.getString(_cursorIndexOfUserAgent);
            } else  {
                _tmpChannel = null;
            }
            ArrayList<ProgramItem> _tmpProgram = null;
            // A NULL tvg_id was never added as a key, so it is checked before the lookup.
            if (!_cursor.isNull(_cursorIndexOfTvgId)) {
                final String _tmpKey_1 = _cursor.getString(_cursorIndexOfTvgId);
                _tmpProgram = _collectionRecentePrograms.get(_tmpKey_1);
            }
            // Channels with no tvg_id get their own empty list, so programs is never null.
            if (_tmpProgram == null) {
                _tmpProgram = new ArrayList<ProgramItem>();
            }
            _item = new ChannelWithPrograms();
            _item.channel = _tmpChannel;
            _item.programs = _tmpProgram;
            _result.add(_item);
        }
        return _result;
    }
}
