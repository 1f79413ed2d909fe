package app.ui.contract;

/**
 * Receives the guide's time window as text: the day label and the four half-hour labels.
 */
public interface ResultCallback {
    /**
     * Each label is half an hour after the one before, e.g. 8:00 PM, 8:30 PM, 9:00 PM, 9:30 PM.
     */
    void deliver(String dateString, String first, String second, String third, String fourth);
}
