package app.epg.guide;

import com.codecs.common.Builder;

import i.v;
import i.w;

/**
 * Holds the client, builder and url of a request.
 */
public class FetchRequest {
    /**
     * Media type for raw binary bodies, built once and shared by every request.
     */
    public static final v octetStream = v.b("application/octet-stream");
    public final w client;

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
    public FetchRequest(w client, Builder builder, String url) {
        // Fields are only assigned here; null arguments are stored as given.
        this.builder = builder;
        this.client = client;
        this.url = url;
    }
}
