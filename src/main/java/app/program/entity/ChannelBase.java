package app.program.entity;

/**
 * The columns of a channel row, shared by channel (Channel) and temp_channel (ChannelTemp).
 */
public class ChannelBase {
    public int id;
    /**
     * The import order of the entry, from 1.
     */
    public int number;
    /** Index of the playlist the channel came from; it picks the playlist's user agent. */
    public int playlistId;
    /**
     * Lower-cased on import. The player passes it as the channel id of the programme lookup.
     */
    public String tvgId;
    public String displayName;
    public String group;
    public int groupOrder;
    public int favOrder;
    public String uri;
    public String logo;
    public String description;
    public float tvgShift;
    public boolean favorite;
    public String userAgent;
    /** Playlist attributes kept with the entry; they have no column. */
    public String referrer;
    public String catchup;
    public String duration;
    public String catchupSource;
    public String catchupDays;
}
