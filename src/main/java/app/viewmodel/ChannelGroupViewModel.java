/*
 * Holds channel-list state for a group picker. Group names come live from the channel DAO.
 * pagedChannels pages channels for the key last passed to setSelectedGroup, because switchMap
 * rebuilds the paged source through createChannelPages each time groupFilter gets a value. Until
 * setSelectedGroup is first called, groupFilter has no value and pagedChannels emits nothing.
 */
package app.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.veldavex.mkctv.R;
import com.veldavex.mkctv.model.io.models.database.AppDatabase;

import app.channel.dao.ChannelDao;
import app.channel.dao.EpgQueryDao;
import app.channel.dao2.ChannelDaoImpl;
import app.program.entity.Channel;
import app.program.entity.Program;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

public class ChannelGroupViewModel extends AndroidViewModel {
    public final ChannelDaoImpl channelDao;
    public final LiveData<PagedList<Channel>> pagedChannels;
    public final LiveData<List<String>> groupNames;
    public final MutableLiveData<String> groupFilter;
    public final PagedList.Config pagingConfig;
    public final ChannelDao groupDao;
    public final EpgQueryDao programDao;
    public String selectedGroup;
    public final String favoritesLabel;

    public ChannelGroupViewModel(Application application) {
        super(application);
        // groupDao supplies group names, channelDao the paged channel queries and programDao the
        // program lookups, all taken from AppDatabase.getInstance.
        groupDao = AppDatabase.getInstance(application).getChannelDao();
        channelDao = AppDatabase.getInstance(application).getChannelDaoImpl();
        programDao = AppDatabase.getInstance(application).getProgramDao();
        selectedGroup = "";
        groupFilter = new MutableLiveData<>();
        // The favorites key is the localized favorites string, so a key passed in must match that
        // resource text exactly.
        favoritesLabel = application.getString(R.string.favorites);

        final PagedList.Config.Builder builder = new PagedList.Config.Builder();
        // Pages of 15 with placeholders, keeping at most 90 loaded items, that is, six pages'
        // worth.
        builder.setEnablePlaceholders(true);
        builder.setPageSize(15);
        builder.setMaxSize(90);
        pagingConfig = builder.build();
        pagedChannels = Transformations.switchMap(groupFilter, this::createChannelPages);
        groupNames = groupDao.getGroupsLive();
    }

    /**
     * An empty or null key pages every channel, a key equal to favoritesLabel pages the favorites,
     * and any other key is taken as a group name; for example, News pages that group. Each branch
     * builds a LivePagedListBuilder that fetches pages on the IO executor.
     */
    public final LiveData<PagedList<Channel>> createChannelPages(final String key) {
        if (TextUtils.isEmpty(key)) {
            final DataSource.Factory<Integer, Channel> factory = channelDao.getAllChannels();
            final PagedList.Config config = pagingConfig;
            final Executor executor = ArchTaskExecutor.getIOThreadExecutor();
            if (config == null) {
                throw new IllegalArgumentException("PagedList.Config must be provided");
            }
            if (factory == null) {
                throw new IllegalArgumentException("DataSource.Factory must be provided");
            }
            return new LivePagedListBuilder<>(factory, config).setFetchExecutor(executor).build();
        }
        if (Objects.equals(favoritesLabel, key)) {
            final DataSource.Factory<Integer, Channel> factory = channelDao.getFavoriteChannels();
            final PagedList.Config config = pagingConfig;
            final Executor executor = ArchTaskExecutor.getIOThreadExecutor();
            if (config == null) {
                throw new IllegalArgumentException("PagedList.Config must be provided");
            }
            if (factory == null) {
                throw new IllegalArgumentException("DataSource.Factory must be provided");
            }
            return new LivePagedListBuilder<>(factory, config).setFetchExecutor(executor).build();
        }
        final DataSource.Factory<Integer, Channel> factory = channelDao.getChannelsByGroup(key);
        final PagedList.Config config = pagingConfig;
        final Executor executor = ArchTaskExecutor.getIOThreadExecutor();
        if (config == null) {
            throw new IllegalArgumentException("PagedList.Config must be provided");
        }
        if (factory == null) {
            throw new IllegalArgumentException("DataSource.Factory must be provided");
        }
        return new LivePagedListBuilder<>(factory, config).setFetchExecutor(executor).build();
    }

    /**
     * Stores the name for later reads and pushes it to the filter, which rebuilds pagedChannels.
     */
    public void setSelectedGroup(final String name) {
        selectedGroup = name;
        // setValue must be called on the main thread.
        groupFilter.setValue(name);
    }

    public List<Program> getCurrentPrograms(final String streamId) {
        // Returns a List directly, so the query runs on the calling thread; the current time in
        // milliseconds is passed along with the stream id.
        return programDao.findEntries(streamId, System.currentTimeMillis());
    }

    public String getSelectedGroup() {
        // A null selection reads as an empty string, the same key createChannelPages treats as all
        // channels.
        return selectedGroup == null ? "" : selectedGroup;
    }
}
