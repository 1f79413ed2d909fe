package app.util.text.format;

/**
 * Starts a message that the caller extends with append.
 */
public final class StringFormatter {
    private StringFormatter() {}

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }
}
