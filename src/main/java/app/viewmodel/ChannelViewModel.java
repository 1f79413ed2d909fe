/*
 * Pages ChannelWithPrograms rows for the guide, filtered by a string key: setChannelFilter posts
 * the key, and switchMap builds a new paged source for it. Unlike ChannelGroupViewModel, the
 * all-channels and favorites keys are the fixed English strings checked here, not resource text.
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

import com.veldavex.mkctv.model.io.models.database.AppDatabase;

import app.channel.dao2.ChannelDaoImpl;
import app.program.entity.ChannelWithPrograms;

import java.util.Objects;
import java.util.concurrent.Executor;

public class ChannelViewModel extends AndroidViewModel {
    public final ChannelDaoImpl channelDao;
    public final LiveData<PagedList<ChannelWithPrograms>> pagedChannels;
    public final MutableLiveData<String> channelFilter;

    public ChannelViewModel(Application application) {
        super(application);
        final AppDatabase db = AppDatabase.getInstance(application);
        channelDao = db.getChannelDaoImpl();
        final PagedList.Config.Builder builder = new PagedList.Config.Builder();
        // Pages of 100 with placeholders, keeping at most 300 loaded items, so up to three pages
        // stay in memory.
        builder.setEnablePlaceholders(true);
        builder.setPageSize(100);
        builder.setMaxSize(300);
        final PagedList.Config config = builder.build();
        channelFilter = new MutableLiveData<>();
        // Empty, null or "All Channels" picks every channel; "Favorites" picks the favorites; any
        // other text is a group name. For example, a filter of Sports builds a source from
        // getChannelsWithProgramsByGroup with that name.
        pagedChannels = Transformations.switchMap(channelFilter, s -> {
            if (TextUtils.isEmpty(s) || Objects.equals(s, "All Channels")) {
                final DataSource.Factory<Integer, ChannelWithPrograms> factory = channelDao.getAllChannelsWithPrograms();
                // Each branch fetches pages on the IO executor, off the main thread.
                final Executor executor = ArchTaskExecutor.getIOThreadExecutor();
                if (config == null) {
                    throw new IllegalArgumentException("PagedList.Config must be provided");
                }
                if (factory == null) {
                    throw new IllegalArgumentException("DataSource.Factory must be provided");
                }
                return new LivePagedListBuilder<>(factory, config).setFetchExecutor(executor).build();
            } else if (Objects.equals(s, "Favorites")) {
                final DataSource.Factory<Integer, ChannelWithPrograms> factory = channelDao.getFavoriteChannelsWithPrograms();
                final Executor executor = ArchTaskExecutor.getIOThreadExecutor();
                if (config == null) {
                    throw new IllegalArgumentException("PagedList.Config must be provided");
                }
                if (factory == null) {
                    throw new IllegalArgumentException("DataSource.Factory must be provided");
                }
                return new LivePagedListBuilder<>(factory, config).setFetchExecutor(executor).build();
            }
            final DataSource.Factory<Integer, ChannelWithPrograms> factory = channelDao.getChannelsWithProgramsByGroup(s);
            final Executor executor = ArchTaskExecutor.getIOThreadExecutor();
            if (config == null) {
                throw new IllegalArgumentException("PagedList.Config must be provided");
            }
            if (factory == null) {
                throw new IllegalArgumentException("DataSource.Factory must be provided");
            }
            return new LivePagedListBuilder<>(factory, config).setFetchExecutor(executor).build();
        });
    }

    /**
     * Must be called on the main thread because it uses setValue. Setting the same text again
     * still builds a new paged list, since every value that reaches switchMap creates a fresh
     * source.
     */
    public void setChannelFilter(final String filter) {
        channelFilter.setValue(filter);
    }
}
