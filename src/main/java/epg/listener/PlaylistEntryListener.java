/*
 * Callback that receives each channel entry as a playlist parser produces it.
 */
package epg.listener;

import epg.listener.model.ChannelEntry;

public interface PlaylistEntryListener {
    void onEntry(ChannelEntry entry);
}
