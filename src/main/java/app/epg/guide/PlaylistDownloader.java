package app.epg.guide;

import android.content.Context;

import app.util.AppHelpers;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Objects;

import epg.listener.PlaylistParser;
import epg.listener.PlaylistEntryListener;
import epg.listener.impl.M3uParser;

import app.network.cache.RequestCache;

/**
 * Downloads playlists through a request cache and
 * passes each stream to the parser.
 */
public class PlaylistDownloader {
    /**
     * Http client to perform http requests.
     */
    public final OkHttpClient client;

    /**
     * Parser that receives each downloaded stream.
     */
    public final PlaylistParser parser;

    /**
     * Instantiate parser
     *
     * @param parser Parser that receives each downloaded stream.
     */
    public PlaylistDownloader(PlaylistParser parser) {
        // download casts the parser to M3uParser, so any other parser type fails there with a
        // ClassCastException.
        this.parser = parser;
        this.client = AppHelpers.sharedClient();
    }

    /**
     * Perform request.
     *
     * @param context     Application context required to store cache.
     * @param requests    To open.
     * @param listener    Listener handed to the parser.
     * @return result of the parse.
     */
    public DownloadResult download(Context context, Request[] requests, PlaylistEntryListener listener) {
        // Fails before the parser listener is replaced.
        Objects.requireNonNull(requests);

        // Initialize the cache.
        RequestCache cache = new RequestCache(context, client);
        ((M3uParser)parser).listener = listener;

        // Initialize the result of the download operation.
        DownloadResult result = new DownloadResult();
        // Counts requests, not streams that opened.
        result.total = requests.length;
        // download sets the parser's listener and sourceIndex, so two concurrent calls on one
        // downloader would overwrite each other.
        try {
            // Open the connection with the cache.
            InputStream[] streams = cache.openStreams(requests);

            // Populate errors into result.
            result.errors.putAll(cache.errors != null ?
                cache.errors : new HashMap<>());

            // The cache returned no streams.
            if (streams == null) {
                // No streams means nothing new to parse; the result is flagged and has no parse
                // errors.
                result.cached = true;
            } else {
                // Streams come only for the requests that loaded, so r skips the failed ones.
                for (int i = 0, r = 0; i < streams.length; ++i, ++r) {
                    while (r < requests.length && result.errors.containsKey(requests[r])) ++r;
                    // Example: with requests A, B and C, and B failing in the cache, the streams
                    // are A and C. The second stream then moves r from 1 to 2, so it is parsed as
                    // C.
                    try {
                        ((M3uParser)parser).sourceIndex = r;
                        ((M3uParser)parser).parse(streams[i]);
                    } catch (IOException err) {
                        // Streams may outnumber requests; an error for an index with no request is
                        // dropped.
                        if (r < requests.length) {
                            // A parse failure is recorded against its request, and the next stream
                            // is still parsed.
                            result.errors.put(requests[r], err);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Any other failure is charged to every request, replacing per-request errors already
            // stored.
            for (Request request : requests) {
                // Catches Throwable, so runtime errors are also spread across every request.
                result.errors.put(request, e);
            }
        }

        // Return the result.
        return result;
    }

    /**
     * Outcome of one download. Within this class, cacheLengths is only created empty and printed,
     * never filled.
     */
    public static class DownloadResult {
        // Errors per request.
        public final HashMap<Request, Throwable>
            errors = new HashMap<>();

        /**
         * Cache lengths used to identify later if there are same than
         * before or not.
         */
        public final HashMap<String, Long> cacheLengths = new HashMap<>();

        /**
         * Total files to download.
         */
        public int total;

        /**
         * Set when the cache returned no streams.
         */
        public boolean cached;

        public HashMap<Request, Throwable> getErrors() {
            // Errors is final and always set, so this returns the same map.
            return errors != null ? errors : new HashMap<>();
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Result{");
            sb.append("errors=").append(errors);
            sb.append(", cacheLengths=").append(cacheLengths);
            sb.append(", total=").append(total);
            sb.append(", cached=").append(cached);
            sb.append('}');
            return sb.toString();
        }
    }
}
