package app.core.data.io.loading.request;

import java.io.Serializable;

/**
 * The configuration the activation server hands out: the playlists to load (with the user agent of
 * each), whether the programme guide is loaded, the subscription notice and the redirect setting.
 */
public class EpgConfig implements Serializable {
    public String[] playlistUrls;
    public String[] userAgents;
    public boolean epgEnabled;
    public String message;
    public String expireDate;
    public boolean redirectEnabled;
    public int redirectDelaySeconds;

    /** One user agent per playlist URL, by index; never null. */
    public String[] getUserAgents() {
        // When unset, this returns a new empty array each call.
        return userAgents != null ? userAgents : new String[0];
    }

    public boolean isEpgEnabled() {
        return epgEnabled;
    }
}
