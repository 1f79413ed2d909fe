/*
 * Loads channels with their programs page by page. LimitOffsetDataSource fetches each LIMIT/OFFSET
 * window of the Room query and calls convertRows on it. convertRows scans the window once to
 * collect distinct non-null tvg_id values as keys of a map of empty lists. It passes that map to
 * the owning ChannelDaoImpl, rewinds, and scans again, pairing each row's Channel with the list
 * stored under its tvg_id. The map exists only for one call, so lists are assembled per window.
 */
package app.channel.dao2;

import android.database.Cursor;

import androidx.room.paging.LimitOffsetDataSource;
import app.program.entity.Channel;
import app.program.entity.ChannelWithPrograms;
import app.program.entity.ProgramItem;

import androidx.room.util.CursorUtil;

import androidx.collection.ArrayMap;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.List;

public class GroupChannelsWithProgramsDataSource extends LimitOffsetDataSource<ChannelWithPrograms> {
    /**
     * Kept so each window can hand its tvg_id map to this DAO's relationship fetch.
     */
    public final ChannelDaoImpl owner;

    /**
     * The owner is stored; the other arguments configure the superclass query and the tables it
     * watches for invalidation.
     */
    public GroupChannelsWithProgramsDataSource(ChannelDaoImpl owner, RoomDatabase database, RoomSQLiteQuery query, boolean inTransaction, String... tableNames) {
        super(database, query, inTransaction, tableNames);
        this.owner = owner;
    }

    @Override
    public List<ChannelWithPrograms> convertRows(Cursor cursor) {
        // Channel
        int cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        int cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(cursor, "number");
        int cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(cursor, "playlist_id");
        int cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(cursor, "tvg_id");
        int cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(cursor, "display_name");
        int cursorIndexOfGroup = CursorUtil.getColumnIndexOrThrow(cursor, "group");
        int cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(cursor, "group_order");
        int cursorIndexOfFavOrder = CursorUtil.getColumnIndexOrThrow(cursor, "fav_order");
        int cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(cursor, "uri");
        int cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(cursor, "logo");
        int cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(cursor, "description");
        int cursorIndexOfTvgShift = CursorUtil.getColumnIndexOrThrow(cursor, "tvg_shift");
        int cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(cursor, "favorite");
        int cursorIndexOfUserAgent = CursorUtil.getColumnIndexOrThrow(cursor, "user_agent");

        // Program
        ArrayMap<String, ArrayList<ProgramItem>> tmpEpgMap = new ArrayMap<>();

        // Collect every tvg id first so the owner can fill in their programs in one pass
        while (cursor.moveToNext()) {
            // Rows whose tvg_id is NULL produce no key and so never appear in the map given to the
            // owner.
            final String tmpKey = cursor.isNull(cursorIndexOfTvgId) ? null : cursor.getString(cursorIndexOfTvgId);
            // Duplicates are skipped: if three rows share one tvg_id, the map still holds one key
            // with one list.
            if (tmpKey != null && tmpEpgMap.get(tmpKey) == null) {
                tmpEpgMap.put(tmpKey, new ArrayList<>());
            }
        }
        // Moves back before row 0. Without it the second loop's first moveToNext would find no row
        // and no items would be built.
        cursor.moveToPosition(-1);
        // Must come between the two passes: the map is complete here, and the lists are read only
        // after this call returns.
        owner.__fetchRelationshiprecentProgramAsappProgramProgramItem(tmpEpgMap);


        // One result per cursor row, presized to the row count.
        final List<ChannelWithPrograms> _result = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            final Channel _tmpChannel;
            // Builds a Channel unless every one of the fourteen columns is NULL. In that case
            // channel is null, but the row still yields an item.
            if (!(cursor.isNull(cursorIndexOfId) && cursor.isNull(cursorIndexOfNumber) && cursor.isNull(cursorIndexOfPlaylistId) && cursor.isNull(cursorIndexOfTvgId) && cursor.isNull(cursorIndexOfDisplayName) && cursor.isNull(cursorIndexOfGroup) && cursor.isNull(cursorIndexOfGroupOrder) && cursor.isNull(cursorIndexOfFavOrder) && cursor.isNull(cursorIndexOfUrl) && cursor.isNull(cursorIndexOfLogoUrl) && cursor.isNull(cursorIndexOfDescription) && cursor.isNull(cursorIndexOfTvgShift) && cursor.isNull(cursorIndexOfFavorite) && cursor.isNull(cursorIndexOfUserAgent))) {
                _tmpChannel = new Channel();
                _tmpChannel.id = cursor.getInt(cursorIndexOfId);
                _tmpChannel.number = cursor.getInt(cursorIndexOfNumber);
                _tmpChannel.playlistId = cursor.getInt(cursorIndexOfPlaylistId);
                _tmpChannel.tvgId = cursor.getString(cursorIndexOfTvgId);
                _tmpChannel.displayName = cursor.getString(cursorIndexOfDisplayName);
                _tmpChannel.group = cursor.getString(cursorIndexOfGroup);
                _tmpChannel.groupOrder = cursor.getInt(cursorIndexOfGroupOrder);
                _tmpChannel.favOrder = cursor.getInt(cursorIndexOfFavOrder);
                _tmpChannel.uri = cursor.getString(cursorIndexOfUrl);
                _tmpChannel.logo = cursor.getString(cursorIndexOfLogoUrl);
                _tmpChannel.description = cursor.getString(cursorIndexOfDescription);
                _tmpChannel.tvgShift = cursor.getFloat(cursorIndexOfTvgShift);
                _tmpChannel.favorite = cursor.getInt(cursorIndexOfFavorite) != 0;
                _tmpChannel.userAgent = cursor.getString(cursorIndexOfUserAgent);
            } else {
                _tmpChannel = null;
            }

            // Matches the first pass's key rule, so any non-null key found here was added to the
            // map earlier.
            final String key = cursor.isNull(cursorIndexOfTvgId) ? null : cursor.getString(cursorIndexOfTvgId);

            final ArrayList<ProgramItem> _tmpList;
            if (key == null) {
                _tmpList = null;
            } else {
                // A list shared by rows with equal tvg_id values is one object, so edits through
                // one item show up in the other.
                _tmpList = tmpEpgMap.get(key);
            }

            ArrayList<ProgramItem> _tmpPrograms = _tmpList;
            // When tvg_id is NULL or the map has no list for it, a new empty list is used, so
            // programs is never null.
            if (_tmpPrograms == null) {
                _tmpPrograms = new ArrayList<>();
            }

            ChannelWithPrograms _item;
            _item = new ChannelWithPrograms();
            _item.channel = _tmpChannel;
            _item.programs = _tmpPrograms;
            _result.add(_item);
        }
        return _result;
    }
}
