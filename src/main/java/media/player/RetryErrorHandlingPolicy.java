package media.player;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.FileDataSource;

import java.io.IOException;

/**
 * Provides custom error handling logic for failed load operations.
 */
public class RetryErrorHandlingPolicy extends DefaultLoadErrorHandlingPolicy {

    /**
     * Optional; when null, retries happen without notification.
     */
    public RetryListener retryListener;

    /**
     * File source errors are not retried. Other errors notify the listener and are retried
     * after {@code (errorCount - 1) * 1000} milliseconds, at most 5000.
     */
    @Override
    public long getRetryDelayMsFor(
            int dataType,
            long loadDurationMs,
            IOException exception,
            int errorCount
    ) {
        if (exception instanceof FileDataSource.FileDataSourceException) {
            // TIME_UNSET means no retry, so the error reaches the player.
            return C.TIME_UNSET;
        } else {
            if (retryListener != null) retryListener.onRetry(dataType, loadDurationMs, exception, errorCount);
            // errorCount 1 retries at once, 3 after 2000 ms, 7 or more after 5000 ms.
            return Math.min((errorCount - 1) * 1000, 5000);
        }
    }

    /** ExoPlayer asks through LoadErrorInfo; the answer is the one above. */
    @Override
    public long getRetryDelayMsFor(LoadErrorInfo info) {
        return getRetryDelayMsFor(info.mediaLoadData.dataType, info.loadEventInfo.loadDurationMs, info.exception, info.errorCount);
    }

    @Override
    public long getBlacklistDurationMsFor(LoadErrorInfo info) {
        // TIME_UNSET means a failed track is never excluded.
        return C.TIME_UNSET;
    }

    @Override
    public long getBlacklistDurationMsFor(int dataType, long loadDurationMs, IOException exception, int errorCount) {
        return C.TIME_UNSET;
    }

    /**
     * Returning {@link Integer#MAX_VALUE} lets loads be retried indefinitely.
     *
     * @param dataType The data type of the task. One of the {@link C} {@code
     *          DATA_TYPE_*} constants indicating the task type.
     * @return The minimum number of attempts needs to be made before throwing error to consumer.
     */
    @Override
    public int getMinimumLoadableRetryCount(int dataType) {
        return Integer.MAX_VALUE;
    }

    public interface RetryListener {
        void onRetry(int dataType, long loadDurationMs, IOException exception, int errorCount);
    }
}
