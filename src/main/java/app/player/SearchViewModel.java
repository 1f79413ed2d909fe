package app.player;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import b.n.a_2;
import b.n.s;
import b.s.e_2;
import b.s.f_2;
import b.s.h_2;

import com.veldavex.mkctv.model.io.models.database.AppDatabase;

import app.channel.dao.ChannelDao;
import app.program.entity.Channel;

import java.util.concurrent.Executor;

/**
 * A {@link a_2} that pages the channels matching the current search query.
 */
public class SearchViewModel extends a_2 {
    /**
     * Pages through every channel when the query is empty, otherwise the channels matching a LIKE
     * pattern.
     */
    public final ChannelDao dao;
    public final h_2.d_2 pagedListConfig;
    public final LiveData<h_2<Channel>> pagedList;
    public final s<String> queryLiveData = new s<>();

    public SearchViewModel(Application application) {
        super(application);

        AppDatabase database = AppDatabase.getInstance(application);
        dao = database.getTracker();
        h_2.d_2.a_2 builder = new h_2.d_2.a_2();
        builder.d_4 = true;
        builder.a(500);
        builder.e = 1500;
        pagedListConfig = builder.a();
        // Rebuilds the paged list each time queryLiveData emits a value.
        pagedList = a.a.a.b.a_2.a(queryLiveData, this::buildPagedList);
    }

    public void setQuery(String input) {
        // Null and blank input both become the empty query, which lists all channels.
        if (input == null) {
            queryLiveData.a("");
            return;
        }

        String query = input.trim();
        if ("".equals(query)) {
            queryLiveData.a("");
            return;
        }
        // Wrapped in % so it matches anywhere in the name; for example "news" becomes "%news%".
        queryLiveData.a(new StringBuilder("%").append(query.trim()).append("%").toString());
    }

    public final LiveData<h_2<Channel>> buildPagedList(String query) {
        e_2.a_2<Integer, Channel> factory;
        // Empty means no filter, so every channel is paged.
        if (TextUtils.isEmpty(query)) {
            factory = dao.getAllChannels();
        } else {
            factory = dao.searchChannels(query);
        }
        h_2.d_2 config = this.pagedListConfig;
        Executor executor = b.b.a.a.a_2.b();
        if (config == null) {
            throw new IllegalArgumentException("PagedList.Config must be provided");
        }
        if (factory == null) {
            throw new IllegalArgumentException("DataSource.Factory must be provided");
        }
        Executor mainExecutor = b.b.a.a.a_2.d;
        return new f_2(
                executor,
                null,
                factory,
                config,
                mainExecutor,
                executor).b_4;
    }
}
