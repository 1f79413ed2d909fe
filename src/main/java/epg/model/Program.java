/*
 * Holds one programme guide entry as public fields, with -1 marking an id or time not yet set.
 * Programs sort by start time alone. Equality and hashing compare channel, times, titles,
 * description and thumbnail, leaving out id and categories. copyFrom overwrites one instance's
 * fields from another, and a static setter assigns the end time.
 */
package epg.model;

import java.io.Serializable;
import java.util.Objects;

import org.joda.time.format.DateTimeFormat;

public final class Program implements Comparable, Serializable {

    public String channelId;
    public long id = -1;
    public String title;
    public long startTimeUtcSec = -1;
    public long endTimeUtcSec = -1;
    public String description;
    public String thumbnailUri;
    public String[] categories;
    public String episodeTitle;

    public Program() {
        // the formatters are built but not kept
        DateTimeFormat.forPattern("h:mm a");
        DateTimeFormat.forPattern("EEE dd/MM  h:mm a");
    }

    /**
     * Leaves all fields at their defaults, as the no-argument constructor does.
     */
    public Program(ProgramBuilder builder) {
        DateTimeFormat.forPattern("h:mm a");
        DateTimeFormat.forPattern("EEE dd/MM  h:mm a");
    }

    public static void setEndTimeUtcSec(Program program, long endTimeUtcSec) {
        program.endTimeUtcSec = endTimeUtcSec;
    }

    @Override
    public int compareTo(Object o) {
        // A non-Program argument throws ClassCastException here.
        final Program program = (Program) o;
        // Programs with equal start times compare as 0 even when equals returns false, so this
        // ordering is coarser than equality.
        return Long.compare(this.startTimeUtcSec, program.startTimeUtcSec);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Program)) {
            return false;
        }
        final Program program = (Program) o;
        // id and categories are not compared, so two entries differing only in those count as
        // equal.
        return Objects.equals(channelId, program.channelId)
                && startTimeUtcSec == program.startTimeUtcSec
                && endTimeUtcSec == program.endTimeUtcSec
                && Objects.equals(title, program.title)
                && Objects.equals(episodeTitle, program.episodeTitle)
                && Objects.equals(description, program.description)
                && Objects.equals(thumbnailUri, program.thumbnailUri);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields compared in equals, so equal programs always get equal hashes.
        return Objects.hash(channelId, startTimeUtcSec, endTimeUtcSec, title, episodeTitle, description,
                thumbnailUri);
    }

    @Override
    public String toString() {
        return "Program{" +
                "id=" + id +
                ", channelId=" + channelId +
                ", title=" + title +
                ", episodeTitle=" + episodeTitle +
                ", startTimeUtcSec=" + startTimeUtcSec +
                ", endTimeUtcSec=" + endTimeUtcSec +
                ", thumbnailUri=" + thumbnailUri +
                "}";
    }

    /** Copies the properties of the given program, except the categories. */
    public final void copyFrom(Program other) {
        // Copying a program into itself changes nothing.
        if (this == other) {
            return;
        }
        id = other.id;
        channelId = other.channelId;
        title = other.title;
        episodeTitle = other.episodeTitle;
        startTimeUtcSec = other.startTimeUtcSec;
        endTimeUtcSec = other.endTimeUtcSec;
        description = other.description;
        thumbnailUri = other.thumbnailUri;
    }
}
