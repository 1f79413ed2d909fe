/*
 * Checks RetryErrorHandlingPolicy against ExoPlayer load errors built by error. A timeout is
 * retried without limit: the delays are 0, 2000 and 5000 ms at error counts 1, 3 and 40, each
 * query is reported to retryListener, and the source is never excluded. A file that doesn't exist
 * gets C.TIME_UNSET, which ExoPlayer reads as no retry.
 */
package media.player;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy.LoadErrorInfo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RetryErrorHandlingPolicyTest {
    static LoadErrorInfo error(IOException exception, int count) {
        LoadEventInfo event = new LoadEventInfo(1, new DataSpec(Uri.parse("http://host/live.ts")), Uri.parse("http://host/live.ts"),
                Collections.emptyMap(), 0, 1200, 0);
        // count becomes the error count, which sets the delay step and is passed to the listener.
        return new LoadErrorInfo(event, new MediaLoadData(C.DATA_TYPE_MEDIA), exception, count);
    }

    @Test
    public void retriesForeverWithGrowingDelaysAndTellsTheListener() {
        RetryErrorHandlingPolicy policy = new RetryErrorHandlingPolicy();
        List<Integer> told = new ArrayList<>();
        // Records only the error count of each call, so the order and number of calls can be
        // compared below.
        policy.retryListener = (dataType, loadDurationMs, exception, errorCount) -> told.add(errorCount);
        IOException timeout = new SocketTimeoutException();

        assertEquals(0, policy.getRetryDelayMsFor(error(timeout, 1)));
        assertEquals(2000, policy.getRetryDelayMsFor(error(timeout, 3)));
        assertEquals(5000, policy.getRetryDelayMsFor(error(timeout, 40)));
        // One listener call per delay query, in the order asked.
        assertEquals(List.of(1, 3, 40), told);
        // Integer.MAX_VALUE as the minimum retry count means loads keep retrying with no practical
        // limit.
        assertEquals(Integer.MAX_VALUE, policy.getMinimumLoadableRetryCount(C.DATA_TYPE_MEDIA));
        // C.TIME_UNSET asks ExoPlayer not to exclude the failing source.
        assertEquals(C.TIME_UNSET, policy.getBlacklistDurationMsFor(error(timeout, 1)));
    }

    @Test
    public void aMissingFileIsNotRetried() {
        RetryErrorHandlingPolicy policy = new RetryErrorHandlingPolicy();
        IOException missing = new FileDataSource.FileDataSourceException(new FileNotFoundException());
        // The missing file fails on its first error with no retry delay.
        assertEquals(C.TIME_UNSET, policy.getRetryDelayMsFor(error(missing, 1)));
    }
}
