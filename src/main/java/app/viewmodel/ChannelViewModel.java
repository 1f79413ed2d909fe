package app.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import b.n.a_2;
import b.n.s;
import b.s.e_2;
import b.s.f_2;
import b.s.h_2;

import com.veldavex.mkctv.model.io.models.database.AppDatabase;

import app.channel.dao2.ChannelDaoImpl;
import app.program.entity.ChannelWithPrograms;

import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * Exposes paged channels with their programs, switching the data source whenever the channel
 * filter string changes.
 */
public class ChannelViewModel extends a_2 {
    public final ChannelDaoImpl channelDao;
    public final LiveData<h_2<ChannelWithPrograms>> pagedChannels;
    public final s<String> channelFilter;

    public ChannelViewModel(Application application) {
        super(application);
        final AppDatabase db = AppDatabase.getInstance(application);
        channelDao = db.getTracker();
        // One paging config is built once and shared by every filter branch, so all three sources
        // page identically.
        final h_2.d_2.a_2 builder = new h_2.d_2.a_2();
        builder.d_4 = true;
        builder.a(100);
        builder.e = 300;
        final h_2.d_2 config = builder.a();
        channelFilter = new s<>();
        // Every new filter value replaces the paged list with a fresh one built from the matching
        // factory.
        pagedChannels = a.a.a.b.a_2.a(channelFilter, s -> {
            // An empty or null filter and the literal "All Channels" both select the unfiltered
            // source; these strings must match what the UI sends.
            if (TextUtils.isEmpty(s) || Objects.equals(s, "All Channels")) {
                final e_2.a_2<Integer, ChannelWithPrograms> factory = channelDao.getAllChannelsWithPrograms();
                final Executor executor = b.b.a.a.a_2.b();
                if (config == null) {
                    throw new IllegalArgumentException("PagedList.Config must be provided");
                }
                if (factory == null) {
                    throw new IllegalArgumentException("DataSource.Factory must be provided");
                }
                // The same executor is passed for both positions around the config, so those two
                // stages share one thread source.
                return new f_2(executor, null, factory, config, b.b.a.a.a_2.d, executor).b_4;
            } else if (Objects.equals(s, "Favorites")) {
                final e_2.a_2<Integer, ChannelWithPrograms> factory = channelDao.getFavoriteChannelsWithPrograms();
                final Executor executor = b.b.a.a.a_2.b();
                if (config == null) {
                    throw new IllegalArgumentException("PagedList.Config must be provided");
                }
                if (factory == null) {
                    throw new IllegalArgumentException("DataSource.Factory must be provided");
                }
                return new f_2(executor, null, factory, config, b.b.a.a.a_2.d, executor).b_4;
            }
            // Any other non-empty value is treated as a group name and passed straight to the
            // query.
            final e_2.a_2<Integer, ChannelWithPrograms> factory = channelDao.getChannelsWithProgramsByGroup(s);
            final Executor executor = b.b.a.a.a_2.b();
            if (config == null) {
                throw new IllegalArgumentException("PagedList.Config must be provided");
            }
            if (factory == null) {
                throw new IllegalArgumentException("DataSource.Factory must be provided");
            }
            return new f_2(executor, null, factory, config, b.b.a.a.a_2.d, executor).b_4;
        });
    }

    /**
     * Each call, including one with a repeated value, goes through the filter holder and can
     * trigger a new paged list.
     */
    public void setChannelFilter(final String filter) {
        channelFilter.a(filter);
    }
}
