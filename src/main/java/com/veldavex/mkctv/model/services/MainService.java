/*
 * Imports M3U playlists into the channel database and then optionally refreshes programme-guide
 * data, reporting each phase through local broadcasts. IntentService runs onHandleIntent on a
 * worker thread, one queued intent at a time. The playlist phase builds OkHttp requests, streams
 * parsed entries through an ItemBuffer into the importer, and, when the download was not served
 * from cache, restores favorites and swaps in the new channels. The outcome reaches onComplete or
 * onProgress as LoadList broadcasts. The static running, stopRequested and state fields let other
 * code watch the current run.
 */
package com.veldavex.mkctv.model.services;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.AppHelpers;

import com.veldavex.mkctv.MainApplication;
import com.veldavex.mkctv.R;
import com.veldavex.mkctv.model.io.exceptions.HttpException;
import com.veldavex.mkctv.model.io.models.database.AppDatabase;
import com.veldavex.mkctv.ui.components.EpgSeekBarPreference;
import com.google.common.collect.Lists;

import app.collect.buffer.ItemBuffer;
import app.core.data.io.loading.request.EpgConfig;
import app.epg.guide.GuideCacheLoader;
import app.epg.guide.PlaylistDownloader;
import app.epg.guide.PlaylistImporter;
import epg.listener.impl.M3uParser;

import okhttp3.Request;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.nustaq.serialization.FSTObjectInput;

/**
 * Acts as the importer's listener, so the playlist outcome comes back through onComplete and
 * onProgress rather than a return value.
 */
public class MainService extends IntentService implements PlaylistImporter.Listener {
    /**
     * Set true at the start of each handled intent and false only in onDestroy, so it stays true
     * across intents queued back to back.
     */
    public static final AtomicBoolean running = new AtomicBoolean();
    /**
     * Cleared at the start of every handled intent, so a stop request left over from an earlier
     * run does not carry into the next one.
     */
    public static final AtomicBoolean stopRequested = new AtomicBoolean();
    /**
     * Holds null until the first intent runs, then moves NONE, READING_PLAYLIST, optionally
     * READING_EPG, then DONE, and returns to NONE in onDestroy.
     */
    public static final AtomicReference<MainService.ServiceState> state = new AtomicReference();

    /**
     * The config travels as a Serializable extra under "response", the key onHandleIntent reads
     * back, so the two must stay in step.
     */
    public static void launch(Context context, EpgConfig response) {
        Intent serviceIntent = new Intent(context, MainService.class);
        serviceIntent.putExtra("response", response);
        context.startService(serviceIntent);
    }

    public MainService() {
        super("MainService");
    }

    public static boolean isRunning() {
        return running.get();
    }

    @Override
    public void onDestroy() {
        // Resetting here means isRunning reports false and state reads NONE once the service has
        // processed its queue.
        running.set(false);
        state.set(MainService.ServiceState.NONE);
        super.onDestroy();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onHandleIntent(Intent intent) {
        // The flags are set before the null check, so even a null intent marks the service as
        // running until onDestroy.
        running.set(true);
        stopRequested.set(false);
        state.set(ServiceState.NONE);
        if (intent == null) {
            return;
        }

        EpgConfig epgConfig = (EpgConfig) intent.getSerializableExtra("response");
        state.set(ServiceState.READING_PLAYLIST);
        AppDatabase database = AppDatabase.getInstance(getApplicationContext());
        String defaultUserAgent = MainApplication.userAgent;
        // An absent application agent becomes an empty string, so the padding below never inserts
        // null from this source.
        if (defaultUserAgent == null) defaultUserAgent = "";
        PlaylistDownloader playlistDownloader = new PlaylistDownloader(new M3uParser());
        PlaylistImporter importer = new PlaylistImporter(playlistDownloader, database.getChannelDao());
        importer.listener = this;

        String[] urls = epgConfig.playlistUrls;
        if (urls == null) {
            urls = new String[0];
        }

        // Agents are padded to at least one per URL: with 3 URLs and 1 agent, two defaults are
        // appended, giving [a, d, d]; with no agents, one default is added, then two more.
        ArrayList<String> agents = new ArrayList<String>(Arrays.asList(epgConfig.getUserAgents()));
        ArrayList<Request> reqs = new ArrayList<>();
        if (agents.size() == 0)
            agents.add(defaultUserAgent);
        if (urls.length > agents.size()) {
            int missing = urls.length - agents.size();
            for (int i = 0; i < missing; i++) {
                agents.add(defaultUserAgent);
            }
        }

        for (int i = 0; i < urls.length; i++) {
            // A URL the builder rejects is dropped silently, so playlistRequests can hold fewer
            // entries than urls.
            try {
                Request.Builder request = new Request.Builder();
                request.url(urls[i]);
                // A null entry in the configured agents is replaced by the first agent in the
                // list.
                String agent = agents.get(i) == null ? agents.get(0) : agents.get(i);
                request.addHeader("User-Agent", agent);
                reqs.add(request.build());
            } catch (Exception ignored) {}
        }

        Request[] playlistRequests = reqs.toArray(new Request[0]);
        // The importer is marked as importing at stage 1 before any entry arrives through the
        // callback below.
        importer.importing = true;
        importer.stage = 1;
        // Entries gathered during the download go to importer.storeChannels whenever the buffer
        // flushes.
        ItemBuffer buffer = new ItemBuffer<>(100);
        buffer.onFlush = importer::storeChannels;
        PlaylistDownloader.DownloadResult result = importer.downloader.download(
            this,
            playlistRequests,
            entry -> importer.addChannel(buffer, entry)
        );
        // Writes any entries still held in the buffer after the download returns.
        buffer.flush();

        // A cached result skips favorite restoration and the channel swap, so the existing channel
        // table stays as it is.
        if (!result.cached) {
            // Favorites of the current list are marked on the import in chunks of 500 to keep each
            // database call bounded; this and the favorites restore run only when the playlists changed.
            for (List staleChunk : Lists.partition(importer.channelDao.getFavoriteUris(), 500)) {
                importer.channelDao.markFavoritesByUri(staleChunk);
            }
            SharedPreferences favoritePrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String serializedFavorites = favoritePrefs.getString("serialized_favorites_names", null);
            List<String> favoriteNames;
            if (serializedFavorites == null) {
                favoriteNames = new ArrayList<>();
            } else {
                // The stored key is removed before decoding, so a value that fails to decode is
                // discarded rather than retried on the next run.
                favoritePrefs.edit().remove("serialized_favorites_names").apply();
                favoriteNames = null;
                try {
                    favoriteNames = (ArrayList<String>) AppHelpers.readBase64Object(serializedFavorites);
                } catch (Throwable ignored) {}
                // A failed decode or a null result falls back to an empty list, which skips the
                // name-based marking below.
                if (favoriteNames == null) {
                    favoriteNames = new ArrayList<>();
                }
            }
            if (favoriteNames.size() > 0) {
                for (List<String> favoriteChunk : Lists.partition(favoriteNames, 500)) {
                    importer.channelDao.markFavoritesByName(favoriteChunk);
                }
            }
            // Runs after both favorite passes, so the marks set on the import survive into the
            // replaced channel table.
            importer.channelDao.replaceChannelsFromTemp();
        }

        // When every request failed (total minus errors is zero or less), failure is reported via
        // onComplete, while any successful request goes to onProgress with counts.
        boolean allFailed = (result.total - result.getErrors().size()) <= 0;
        if (allFailed) {
            if (importer.listener != null) {
                importer.listener.onComplete(result.getErrors());
            }
        } else {
            // For example, total 3 with 1 error gives 2, so onProgress receives (3, 1) plus the
            // current channel count.
            int channelSize = importer.channelDao.getChannelCount();
            if (importer.listener != null) {
                importer.listener.onProgress(result.total, result.getErrors().size(), channelSize);
            }
        }

        if (epgConfig.isEpgEnabled()) {
            state.set(ServiceState.READING_EPG);
            GuideCacheLoader loader = new GuideCacheLoader();
            loader.listener = this::onGuideProgress;

            // The JVM "http.agent" property is preferred for guide requests, with the application
            // agent used only when it is empty.
            String httpAgent = System.getProperty("http.agent");
            if (TextUtils.isEmpty(httpAgent))
                httpAgent = MainApplication.userAgent;

            // Baca signature fetch sebelumnya
            GuideCacheLoader.CacheSnapshot prevSig;
            try {
                Object cached;
                FSTObjectInput in = null;
                try {
                    in = new FSTObjectInput(getApplicationContext().openFileInput("guide_cache_sig"));
                    cached = in.readObject();
                } catch (FileNotFoundException e1) {
                    // Biasa saat pertama fetch
                    cached = null;
                } catch (IOException | ClassNotFoundException e) {
                    cached = null;
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException e) {
                    }
                }
                // A file holding some other type fails this cast; the outer catch then sets
                // prevSig to null, the same as a missing file.
                prevSig = (GuideCacheLoader.CacheSnapshot) cached;
            } catch (Throwable t) {
                prevSig = null;
            }

            GuideCacheLoader.LoadCounts counts;
            try {
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

                final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                // Guide URLs are stored as one newline-separated string, and an empty value means
                // no guides are fetched.
                String epgList = preferences.getString("epg_urls", "");

                long millis = 0L;
                try {
                    // The slider position is turned into minutes and then milliseconds; any
                    // failure leaves the offset at 0.
                    int timeShift = sharedPref.getInt(getString(R.string.pref_epgTimeShift), EpgSeekBarPreference.CENTER);
                    millis = TimeUnit.MINUTES.toMillis(EpgSeekBarPreference.progressToMinutes(timeShift));
                } catch (Exception ignored) {}
                loader.offsetMillis = millis;

                if (epgList == null || "".equals(epgList)) {
                    // With no URLs, nothing is fetched and no snapshot file is written.
                    counts = new GuideCacheLoader.LoadCounts(0, 0);
                } else {
                    String[] guideUrls = epgList.split("\n");
                    String[] guideAgents = new String[guideUrls.length];
                    for (int i = 0; i < guideUrls.length; i++) {
                        // Each guide line may carry "url|agent=value"; any other suffix, or none,
                        // falls back to httpAgent.
                        String[] parts = guideUrls[i].split("\\|");
                        if (parts.length > 1) {
                            guideUrls[i] = parts[0];
                            // Splitting on "=" keeps only the text before the next "=", so
                            // "agent=a=b" yields agent "a".
                            String[] agentParts = parts[1].split("=");
                            if (agentParts.length > 1) {
                                if ("agent".equals(agentParts[0]))
                                    guideAgents[i] = agentParts[1];
                                else
                                    guideAgents[i] = httpAgent;
                            } else
                                guideAgents[i] = httpAgent;
                        } else
                            guideAgents[i] = httpAgent;
                    }

                    // guideUrls and guideAgents are paired by index, which is why guideAgents was
                    // sized to match guideUrls.
                    Request[] requests = loader.buildRequests(guideUrls, guideAgents);
                    // Passing the previous snapshot lets the loader skip sources whose signature
                    // matches; unchangedCount counts the requests that failed without adding
                    // programs.
                    GuideCacheLoader.CacheSnapshot newSig = loader.fetchIfChanged(requests, database, this, prevSig);

                    // Simpan signature
                    if (newSig.unchangedCount < requests.length) {
                        try {
                            AppHelpers.writeObjectFile(this, newSig, "guide_cache_sig");
                        } catch (Throwable w) {
                        }
                    }

                    // The total is the number of guide requests and the failed count is
                    // unchangedCount.
                    counts = new GuideCacheLoader.LoadCounts(requests.length, newSig.unchangedCount);
                }

            } catch (Throwable t) {
                // Any failure while reading preferences or fetching guides collapses to counts
                // with every request failed.
                counts = new GuideCacheLoader.LoadCounts(1, 1);
            }

            // DONE is set before the broadcast goes out, so a receiver that checks state sees the
            // finished value.
            state.set(ServiceState.DONE);
            Intent notifResult = new Intent();
            notifResult.setAction("com.model.services.MainService.LoadGuide");
            // allGuidesFailed is true when every guide request failed or when no URLs are set; the
            // broadcast "success" extra carries its negation, so counts (1, 1) from the catch above
            // also reports success as false.
            boolean allGuidesFailed = counts.failed == counts.total;
            notifResult.putExtra("success", !allGuidesFailed);
            // Receivers get the raw counts alongside the success flag.
            notifResult.putExtra("completed", counts.total);
            notifResult.putExtra("failed", counts.failed);

            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
            broadcastManager.sendBroadcast(notifResult);
        } else {
            state.set(ServiceState.DONE);
        }
    }

    /**
     * Only the first entry's throwable picks the message; with a HashMap, which entry comes first
     * is unspecified when several requests failed.
     */
    @Override
    public void onComplete(HashMap<Request, Throwable> errors) {
        final Intent notifResult = new Intent();
        notifResult.setAction("com.model.services.MainService.LoadList");
        notifResult.putExtra("success", false);
        if (errors != null && errors.size() > 0) {
            Map.Entry<Request, Throwable> entry = errors.entrySet().iterator().next();
            Throwable reason = entry.getValue();
            // UnknownHostException and SocketTimeoutException are IOException subclasses, so they
            // must be tested before the IOException branch or they would get the generic IO
            // message.
            if (reason instanceof UnknownHostException)
                notifResult.putExtra("error_message", "please check your playlist URL - unknown Host");
            else if (reason instanceof SocketTimeoutException)
                notifResult.putExtra("error_message", "could not load playlist - request time out");
            else if (reason instanceof HttpException) {
                // The message ends with the response's HTTP status code, for example "could not
                // load playlist - HTTP 404".
                notifResult.putExtra("error_message", new StringBuilder("could not load playlist - HTTP ").append(((HttpException) reason).getResponse().code()).toString());
            } else if (reason instanceof IOException)
                notifResult.putExtra("error_message", "could not load playlist - IO error");
            else
                notifResult.putExtra("error_message", "The playlist is empty or may contain invalid entries");
        } else
            notifResult.putExtra("error_message", "unable to load playlist");

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        broadcastManager.sendBroadcast(notifResult);
    }



    @Override
    public void onProgress(int parsed, int totalErrors, int channelsFetched) {
        final Intent notifResult = new Intent();
        notifResult.setAction("com.model.services.MainService.LoadList");
        // Success stays true even when no channels were stored; in that case the receiver also
        // gets an error_message.
        notifResult.putExtra("success", true);
        notifResult.putExtra("completed", parsed);
        notifResult.putExtra("failed", totalErrors);
        notifResult.putExtra("parsed", channelsFetched);
        if (channelsFetched == 0)
            notifResult.putExtra("error_message", "The playlist is empty or may contain invalid entries");

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        broadcastManager.sendBroadcast(notifResult);
    }

    /**
     * Wired as the guide loader's listener, it forwards each count as a LoadGuideProgress
     * broadcast.
     */
    public void onGuideProgress(int mapped) {
        final Intent notifResult = new Intent();
        notifResult.setAction("com.model.services.MainService.LoadGuideProgress");
        notifResult.putExtra("count", mapped);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        broadcastManager.sendBroadcast(notifResult);
    }

    /**
     * The value is published through the static state field so other code can tell which phase is
     * running.
     */
    public enum ServiceState {
        READING_PLAYLIST,
        READING_EPG,
        DONE,
        NONE
    }
}
