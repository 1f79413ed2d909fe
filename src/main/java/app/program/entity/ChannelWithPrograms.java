package app.program.entity;

import java.util.List;
import java.util.Objects;

/**
 * A channel together with its program items. Equality compares the channel and the sizes of the
 * program lists.
 */
public class ChannelWithPrograms {

    public Channel channel;

    public List<ProgramItem> programs;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because this uses getClass, a subclass instance is never equal to this class.
        if (o == null || ChannelWithPrograms.class != o.getClass()) return false;
        ChannelWithPrograms that = (ChannelWithPrograms) o;
        // If either program list is null, the two objects are not equal, even when both lists are
        // null.
        if (!Objects.equals(channel, that.channel)) return false;
        // Program lists are compared by their size only
        return programs != null && that.programs != null && programs.size() == that.programs.size();
    }

    @Override
    public int hashCode() {
        // Equal objects have program lists of one size, so the size is hashed, not the list.
        return Objects.hash(channel, programs == null ? null : programs.size());
    }
}
