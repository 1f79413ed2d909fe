/*
 * Declares channel storage operations as abstract methods for a subclass to supply. They cover
 * bulk staging into temp_channel, the steps that move staged rows into channel, and favourite
 * marking by name or by URI. They also cover reads of groups, counts, time shifts and paged
 * channel lists.
 */
package app.channel.dao;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;

import app.program.entity.Channel;
import app.program.entity.ChannelShift;
import app.program.entity.ChannelTemp;

import java.util.List;

/**
 * Queries over the channel table and the temp_channel table that an import fills before it
 * replaces channel.
 */
public abstract class ChannelDao {
    public abstract void insertTempChannels(List<ChannelTemp> channels);

    public abstract int updateChannels(Channel... channels);

    public abstract void deleteAllChannels();

    public abstract void insertTempIntoChannel();

    public abstract void clearTempChannels();

    public abstract void replaceChannelsFromTemp();

    public abstract int markFavoritesByName(List<String> displayNames);

    public abstract int markFavoritesByUri(List<String> uris);

    /**
     * LiveData lets the group list be observed as it changes, while the plain List and int methods
     * return a single result per call.
     */
    public abstract LiveData<List<String>> getGroupsLive();

    public abstract List<String> getFavoriteUris();

    public abstract int getChannelCount();

    public abstract int getMaxFavOrder();

    public abstract List<ChannelShift> findTvgShiftsByTvgIds(String[] tvgIds);

    /**
     * A DataSource.Factory feeds the paging library, which loads Channel rows a page at a time as
     * a list scrolls.
     */
    public abstract DataSource.Factory<Integer, Channel> getInvalidChannels();

    public abstract DataSource.Factory<Integer, Channel> searchChannelsByName(String query);
}
