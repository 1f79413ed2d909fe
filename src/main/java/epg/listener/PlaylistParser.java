/*
 * Marker interface with no methods; the M3U parser implements it.
 */
package epg.listener;

public interface PlaylistParser {
}
