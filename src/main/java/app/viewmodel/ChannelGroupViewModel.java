package app.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import b.n.a_2;
import b.n.s;
import b.s.e_2;
import b.s.f_2;
import b.s.h_2;

import com.veldavex.mkctv.R;
import com.veldavex.mkctv.model.io.models.database.AppDatabase;

import app.channel.dao.ChannelDao;
import app.channel.dao.EpgQueryDao;
import app.channel.dao2.ChannelDaoImpl;
import app.program.entity.Channel;
import app.channel.entity.EpgEntry;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * Backs the group list and the channels of the chosen group, plus current EPG lookups per stream.
 */
public class ChannelGroupViewModel extends a_2 {
    public final ChannelDaoImpl channelDao;
    public final LiveData<h_2<Channel>> pagedPrograms;
    public final LiveData<List<String>> groupNames;
    public final s<String> groupFilter;
    public final h_2.d_2 pagingConfig;
    public final ChannelDao groupDao;
    public final EpgQueryDao programDao;
    /**
     * Starts as an empty string so getSelectedGroup returns "" before any selection.
     */
    public String selectedGroup;
    public final String favoritesLabel;

    public ChannelGroupViewModel(Application application) {
        super(application);
        groupDao = AppDatabase.getInstance(application).getChannelDao();
        channelDao = AppDatabase.getInstance(application).getTracker();
        programDao = AppDatabase.getInstance(application).getProgramDao();
        selectedGroup = "";
        groupFilter = new s<>();
        // Read from resources so the favorites match follows the localized label shown to the
        // user.
        favoritesLabel = application.getString(R.string.favorites);

        final h_2.d_2.a_2 builder = new h_2.d_2.a_2();
        builder.d_4 = true;
        // Smaller pages than the channel guide (15 versus 100, 90 versus 300), since rows here
        // hold no program lists.
        builder.a(15);
        builder.e = 90;
        pagingConfig = builder.a();
        pagedPrograms = a.a.a.b.a_2.a(groupFilter, this::createProgramPages);
        groupNames = groupDao.getGroupsLive();
    }

    /**
     * Picks the source for a key: empty means all channels, the favorites label means favorites,
     * anything else is a group name.
     */
    public final LiveData<h_2<Channel>> createProgramPages(final String key) {
        if (TextUtils.isEmpty(key)) {
            final e_2.a_2<Integer, Channel> factory = channelDao.getAllChannels();
            final h_2.d_2 config = pagingConfig;
            final Executor executor = b.b.a.a.a_2.b();
            if (config == null) {
                throw new IllegalArgumentException("PagedList.Config must be provided");
            }
            if (factory == null) {
                throw new IllegalArgumentException("DataSource.Factory must be provided");
            }
            return new f_2(executor, null, factory, config, b.b.a.a.a_2.d, executor).b_4;
        }
        if (Objects.equals(favoritesLabel, key)) {
            final e_2.a_2<Integer, Channel> factory = channelDao.getFavoriteChannels();
            final h_2.d_2 config = pagingConfig;
            final Executor executor = b.b.a.a.a_2.b();
            if (config == null) {
                throw new IllegalArgumentException("PagedList.Config must be provided");
            }
            if (factory == null) {
                throw new IllegalArgumentException("DataSource.Factory must be provided");
            }
            return new f_2(executor, null, factory, config, b.b.a.a.a_2.d, executor).b_4;
        }
        final e_2.a_2<Integer, Channel> factory = channelDao.getChannelsByGroup(key);
        final h_2.d_2 config = pagingConfig;
        final Executor executor = b.b.a.a.a_2.b();
        if (config == null) {
            throw new IllegalArgumentException("PagedList.Config must be provided");
        }
        if (factory == null) {
            throw new IllegalArgumentException("DataSource.Factory must be provided");
        }
        return new f_2(executor, null, factory, config, b.b.a.a.a_2.d, executor).b_4;
    }

    /**
     * Stores the name for later reads and pushes it to the filter, which rebuilds pagedPrograms.
     */
    public void setSelectedGroup(final String name) {
        selectedGroup = name;
        groupFilter.a(name);
    }

    /**
     * Uses the current wall-clock time, so repeated calls can return different entries as programs
     * end.
     */
    public List<EpgEntry> getCurrentPrograms(final String streamId) {
        return programDao.findEntries(streamId, System.currentTimeMillis());
    }

    public String getSelectedGroup() {
        // Never returns null, even if null was set through setSelectedGroup.
        return selectedGroup == null ? "" : selectedGroup;
    }
}
