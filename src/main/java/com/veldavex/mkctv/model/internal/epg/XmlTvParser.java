/*
 * Reads an XMLTV stream with a pull parser and hands each programme element to the callback as it
 * completes, so the whole guide is never held in memory. parse walks the events and passes each
 * programme start tag to readProgramme. readProgramme reads the attributes, then consumes child
 * elements up to the matching end tag, with times going through parseTime. Parser and date errors
 * are wrapped in XmlTvParseException, while IOException passes straight through.
 */
package com.veldavex.mkctv.model.internal.epg;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Streams the programmes of an XMLTV document: each &lt;programme channel start stop&gt; with its
 * title, desc, categories and icon reaches the callback as an Entry, times in epoch milliseconds.
 */
public final class XmlTvParser {
    private XmlTvParser() {}

    /** Told of the parse as it goes; it has no required methods. */
    public interface ParseListener {
    }

    public interface ProgramCallback {
        void onProgram(Entry entry);
    }

    public static class Entry {
        public String channel;
        public long start;
        public long stop;
        public String title;
        public String description;
        public String icon;
        public String[] categories;
    }

    public static class XmlTvParseException extends Exception {
        public XmlTvParseException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public static void parse(InputStream stream, ParseListener listener, ProgramCallback callback)
            throws XmlTvParseException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser detect it from the XML declaration or byte order
            // mark.
            parser.setInput(stream, null);
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                // Only start tags matter here; any element not named programme is passed over.
                if (event != XmlPullParser.START_TAG) continue;
                if ("programme".equals(parser.getName())) {
                    // readProgramme returns with the parser on the programme's end tag, so the
                    // loop resumes right after it.
                    callback.onProgram(readProgramme(parser));
                }
            }
        } catch (XmlPullParserException | ParseException e) {
            // Callers see one checked type for malformed XML or a bad time, and a bad time in any
            // programme stops the whole parse.
            throw new XmlTvParseException(e.getMessage(), e);
        }
    }

    private static Entry readProgramme(XmlPullParser parser) throws XmlPullParserException, IOException, ParseException {
        Entry entry = new Entry();
        // Attributes must be read now, while the parser still sits on the start tag; a missing
        // channel attribute stays null.
        entry.channel = parser.getAttributeValue(null, "channel");
        entry.start = parseTime(parser.getAttributeValue(null, "start"));
        entry.stop = parseTime(parser.getAttributeValue(null, "stop"));
        ArrayList<String> categories = new ArrayList<>();
        int event;
        // Runs until the end tag named programme; end tags of children such as title are passed
        // over.
        while ((event = parser.next()) != XmlPullParser.END_TAG || !"programme".equals(parser.getName())) {
            // At the end of input next keeps returning END_DOCUMENT, so this check is what stops a
            // truncated programme from looping forever.
            if (event == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("unclosed programme");
            if (event != XmlPullParser.START_TAG) continue;
            switch (parser.getName()) {
                // Only the first title and desc are kept, even when they repeat. nextText moves
                // the parser to the child's end tag.
                case "title": if (entry.title == null) entry.title = parser.nextText(); break;
                case "desc": if (entry.description == null) entry.description = parser.nextText(); break;
                // Every category is kept, in document order.
                case "category": categories.add(parser.nextText()); break;
                // src is read from the start tag, and a later icon replaces an earlier one.
                case "icon": entry.icon = parser.getAttributeValue(null, "src"); break;
                default: break;
            }
        }
        // Empty, never null, when the programme has no categories.
        entry.categories = categories.toArray(new String[0]);
        return entry;
    }

    /** XMLTV times: "yyyyMMddHHmmss +zzzz", the zone optional (UTC then). */
    static long parseTime(String value) throws ParseException {
        if (value == null) throw new ParseException("missing time", 0);
        value = value.trim();
        SimpleDateFormat format;
        // Longer than 14 characters means a zone follows. For example, 14 digits then "  +0200"
        // become the digits, one space and "+0200", so a local 12:00 parses as 10:00 UTC.
        if (value.length() > 14) {
            format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
            value = value.substring(0, 14) + " " + value.substring(14).trim();
        } else {
            format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            // Without a zone the time is read as UTC, not in the device's zone.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        // parse throws ParseException when the text does not fit the pattern; text after a match
        // is ignored.
        return format.parse(value).getTime();
    }
}
