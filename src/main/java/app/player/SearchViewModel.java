/*
 * Turns search text into a live paged list of channels. setQuery normalises the text and posts it
 * to queryLiveData. switchMap reacts to each posted value by calling buildPagedList. That method
 * pages all channels for an empty query and name matches otherwise, fetching pages on the IO
 * executor. Observers of pagedList receive a fresh list each time the query changes.
 */
package app.player;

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
import app.program.entity.Channel;

import java.util.concurrent.Executor;

/**
 * A {@link AndroidViewModel} that pages the channels matching the current search query.
 */
public class SearchViewModel extends AndroidViewModel {
    public final ChannelDaoImpl dao;
    public final PagedList.Config pagedListConfig;
    /**
     * Holds nothing until setQuery posts a first value, because switchMap runs only for values
     * that have been set.
     */
    public final LiveData<PagedList<Channel>> pagedList;
    public final MutableLiveData<String> queryLiveData = new MutableLiveData<>();

    public SearchViewModel(Application application) {
        super(application);

        AppDatabase database = AppDatabase.getInstance(application);
        dao = database.getChannelDaoImpl();
        PagedList.Config.Builder builder = new PagedList.Config.Builder();
        // With placeholders the list reports the full count up front, and pages of 500 load as the
        // user scrolls. At most 1500 items stay loaded, and older pages are dropped beyond that.
        builder.setEnablePlaceholders(true);
        builder.setPageSize(500);
        builder.setMaxSize(1500);
        pagedListConfig = builder.build();
        pagedList = Transformations.switchMap(queryLiveData, this::buildPagedList);
    }

    /**
     * postValue works from any thread. If several posts arrive before the main thread runs, only
     * the last one reaches observers.
     */
    public void setQuery(String input) {
        if (input == null) {
            queryLiveData.postValue("");
            return;
        }

        String query = input.trim();
        // Null input and whitespace-only input both select the all-channels list.
        if ("".equals(query)) {
            queryLiveData.postValue("");
            return;
        }
        // For example, "  news " is trimmed to "news" and posted as "%news%".
        queryLiveData.postValue(new StringBuilder("%").append(query.trim()).append("%").toString());
    }

    public final LiveData<PagedList<Channel>> buildPagedList(String query) {
        DataSource.Factory<Integer, Channel> factory;
        // An empty string means no filter, and a wrapped pattern goes to the name search.
        if (TextUtils.isEmpty(query)) {
            factory = dao.getAllChannels();
        } else {
            factory = dao.searchChannelsByName(query);
        }
        PagedList.Config config = this.pagedListConfig;
        Executor executor = ArchTaskExecutor.getIOThreadExecutor();
        if (config == null) {
            throw new IllegalArgumentException("PagedList.Config must be provided");
        }
        if (factory == null) {
            throw new IllegalArgumentException("DataSource.Factory must be provided");
        }
        Executor mainExecutor = ArchTaskExecutor.getMainThreadExecutor();
        // Pages are fetched on the IO executor given here, and the resulting LiveData delivers
        // lists on the main thread.
        return new LivePagedListBuilder<>(
                factory,
                config).setFetchExecutor(
                executor).build();
    }
}
