/*
 * Reads a playlist line by line and keeps at most one pending entry. An #EXTINF line builds it
 * through parseInfo, and later option lines fill it in. The first non-comment line becomes its
 * URL, the entry is sent to the listener, and the slot is cleared. Set listener and sourceIndex
 * before calling parse, because each entry takes sourceIndex when its #EXTINF line is read.
 */
package epg.listener.impl;

import epg.listener.PlaylistEntryListener;
import epg.listener.PlaylistParser;
import epg.listener.model.ChannelEntry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The M3U playlist parser. Each stream URL that follows an #EXTINF line is handed to the listener
 * as a ChannelEntry with the attributes of that line (tvg-id, tvg-logo, group-title, tvg-shift,
 * user-agent, referrer, catchup...) and the name after its comma. #EXTVLCOPT user agent and
 * referrer lines and #EXTGRP groups apply to the next entry.
 */
public class M3uParser implements PlaylistParser {
    /**
     * Matches key="value" pairs whose key is made of word characters and hyphens; a value cannot
     * contain a double quote.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");

    /**
     * When null, entries are still parsed but then dropped.
     */
    public PlaylistEntryListener listener;

    /** Index of the playlist being parsed, copied into each entry. */
    public int sourceIndex;

    public void parse(InputStream stream) throws IOException {
        // Decodes as UTF-8, and try-with-resources closes the reader and so the given stream, even
        // on failure.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            // Pending entry between its #EXTINF line and its URL; null when none is open.
            ChannelEntry entry = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#EXTINF:")) {
                    // 8 is the length of "#EXTINF:". A new #EXTINF replaces any pending entry that
                    // never got a URL, and that entry is lost.
                    entry = parseInfo(line.substring(8));
                } else if (entry == null || line.isEmpty()) {
                    // Skips blank lines and everything before the first #EXTINF, such as the
                    // #EXTM3U header.
                    continue;
                } else if (line.startsWith("#EXTVLCOPT:http-user-agent=")) {
                    // The value is everything after the first '=', which is the one that ends the
                    // option name.
                    entry.userAgent = line.substring(line.indexOf('=') + 1);
                } else if (line.startsWith("#EXTVLCOPT:http-referrer=")) {
                    entry.referrer = line.substring(line.indexOf('=') + 1);
                } else if (line.startsWith("#EXTGRP:")) {
                    // An #EXTGRP line comes after the #EXTINF, so it overrides a group-title
                    // attribute.
                    entry.group = line.substring(8).trim();
                } else if (!line.startsWith("#")) {
                    // Any line that is not blank and does not start with '#' is taken as the
                    // stream URL; no check is made that it is a URL.
                    entry.url = line;
                    if (listener != null) {
                        listener.onEntry(entry);
                    }
                    // Clearing the entry means URL lines without a new #EXTINF before them are
                    // ignored.
                    entry = null;
                }
            }
        }
    }

    /**
     * Splits the text after "#EXTINF:" into the attribute part and the display name, then reads
     * the known attributes into a new entry.
     */
    private ChannelEntry parseInfo(String info) {
        ChannelEntry entry = new ChannelEntry();
        entry.sourceIndex = sourceIndex;
        // The name follows the first comma that is outside quotes.
        int comma = -1;
        boolean quoted = false;
        // Commas inside quotes are skipped. For example, in -1 group-title="A, B",Name the first
        // comma is quoted, so the name is "Name".
        for (int i = 0; i < info.length() && comma < 0; i++) {
            char c = info.charAt(i);
            if (c == '"') quoted = !quoted;
            else if (c == ',' && !quoted) comma = i;
        }
        // With no comma outside quotes, the whole text is attributes and the name starts empty.
        String attributes = comma < 0 ? info : info.substring(0, comma);
        entry.name = comma < 0 ? "" : info.substring(comma + 1).trim();
        // The first whitespace-separated token is the duration, such as "-1". For an empty info it
        // is "".
        String[] head = attributes.trim().split("\\s", 2);
        entry.duration = head[0];
        Matcher matcher = ATTRIBUTE.matcher(attributes);
        while (matcher.find()) {
            String value = matcher.group(2).trim();
            // Keys are compared case-insensitively, and a repeated key overwrites the earlier
            // value. Unknown keys are ignored.
            switch (matcher.group(1).toLowerCase()) {
                case "tvg-id": entry.tvgId = value; break;
                case "tvg-logo": entry.logo = value; break;
                case "group-title": entry.group = value; break;
                // tvg-name only fills in a name that is missing after the comma.
                case "tvg-name": if (entry.name.isEmpty()) entry.name = value; break;
                case "tvg-shift":
                    try {
                        // An unparseable tvg-shift leaves the field as it was, 0 for a new entry.
                        entry.tvgShift = Float.parseFloat(value);
                    } catch (NumberFormatException ignored) { }
                    break;
                case "user-agent": entry.userAgent = value; break;
                case "referrer": entry.referrer = value; break;
                case "catchup": entry.catchup = value; break;
                case "catchup-source": entry.catchupSource = value; break;
                case "catchup-days": entry.catchupDays = value; break;
                default: break;
            }
        }
        return entry;
    }
}
