/*
 * Turns an ExoPlayer playback error into the text the player shows. A source error is matched by
 * its IOException type to an HTTP, format or connection message. Any other error type, or an
 * unmatched source error, falls back to the generic playback message.
 */
package app.ui.presenter;

import android.content.Context;
import android.util.Pair;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.veldavex.mkctv.R;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * The messages the player shows for playback and load errors.
 */
public class PlaybackErrorMessages implements ErrorMessageProvider<ExoPlaybackException> {
    public final Context context;

    public PlaybackErrorMessages(Context context) {
        this.context = context;
    }

    @Override
    public Pair<Integer, String> getErrorMessage(ExoPlaybackException error) {
        // ExoPlayer allows getSourceException only for TYPE_SOURCE errors, hence the type test
        // first.
        String message = error.type == ExoPlaybackException.TYPE_SOURCE ? describeError(error.getSourceException()) : null;
        // The pair's first element, 0, is the error code that goes with the message.
        return Pair.create(0, message != null ? message : context.getString(R.string.error_playback));
    }

    /** A message for a failed load, or null when there is nothing to tell the viewer. */
    public String describeError(IOException error) {
        if (error instanceof HttpDataSource.InvalidResponseCodeException) {
            // InvalidResponseCodeException is itself an HttpDataSourceException, so it must be
            // tested first. For example, a 404 gets the HTTP message with 404 filled in, not the
            // connection message.
            return context.getString(R.string.error_stream_http, ((HttpDataSource.InvalidResponseCodeException) error).responseCode);
        } else if (error instanceof UnrecognizedInputFormatException) {
            return context.getString(R.string.error_stream_format);
        } else if (error instanceof SocketTimeoutException || error instanceof HttpDataSource.HttpDataSourceException) {
            return context.getString(R.string.error_stream_connection);
        }
        // Other IOException types, for example a plain FileNotFoundException, return null, and
        // getErrorMessage then uses the generic text.
        return null;
    }
}
