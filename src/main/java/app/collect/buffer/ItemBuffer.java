package app.collect.buffer;

import java.util.ArrayList;

/**
 * Collects items into batches. Callers add to items and flush when capacity is reached; flush hands
 * a non-empty batch to onFlush and empties the buffer.
 */
public class ItemBuffer<T> {
    public final ArrayList<T> items = new ArrayList<>();
    /**
     * Not enforced here: add never checks it, and the buffer can grow past it.
     */
    public final int capacity;
    public FlushListener<T> onFlush;

    public ItemBuffer(int capacity) {
        this.capacity = capacity;
    }

    /**
     * Flushing an empty buffer does nothing. With no listener set, the items are simply discarded.
     */
    public void flush() {
        if (items.isEmpty()) {
            return;
        }
        if (onFlush != null) {
            // The listener gets the live list, which is cleared right after, so it must copy
            // anything it keeps.
            onFlush.onFlush(items);
        }
        items.clear();
    }

    public interface FlushListener<T> {
        void onFlush(ArrayList<T> items);
    }
}
