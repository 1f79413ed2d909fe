package epg.listener.model;

/**
 * One entry of an M3U playlist: its #EXTINF attributes and stream URL. Text fields that the
 * playlist leaves out are empty, never null; sourceIndex is the index of the playlist.
 */
public class ChannelEntry {
    public String url = "";
    public String name = "";
    public String tvgId = "";
    public String logo = "";
    public String group = "";
    /**
     * These fields start null, unlike the text fields above.
     */
    public String userAgent;
    public String referrer;
    public String catchup;
    public String catchupSource;
    public String catchupDays;
    public String duration;
    /**
     * The value is 0 when the playlist gives no tvg-shift.
     */
    public float tvgShift;
    public int sourceIndex;
}
