package app.epg.guide;

import com.codecs.common.Builder;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

/**
 * Holds the client, builder and url of a request.
 */
public class FetchRequest {
    /**
     * Media type for raw binary bodies, built once and shared by every request.
     */
    public static final MediaType octetStream = MediaType.parse("application/octet-stream");
    public final OkHttpClient client;

    /**
     * Builder of the request.
     */
    public final Builder builder;

    /**
     * Url to open.
     */
    public final String url;

    /**
     * Create fetch request.
     *
     * @param client  Http client of application.
     * @param builder Builder of the request.
     * @param url     Url to open.
     */
    public FetchRequest(OkHttpClient client, Builder builder, String url) {
        // Fields are only assigned here; null arguments are stored as given.
        this.builder = builder;
        this.client = client;
        this.url = url;
    }
}
