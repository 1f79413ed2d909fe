/*
 * Replacement for ExoPlayer's OkHttp extension, which no registry serves: a small HTTP DataSource
 * that loads through the OkHttp client it is given (with its cache) and sends the given user agent.
 */
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public final class OkHttpDataSourceFactory implements DataSource.Factory {
    private final Call.Factory callFactory;
    private final String userAgent;

    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new OkHttpDataSource();
    }

    private final class OkHttpDataSource extends BaseDataSource {
        private Response response;
        private InputStream stream;
        private long bytesRemaining;

        OkHttpDataSource() {
            super(/* isNetwork= */ true);
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            transferInitializing(dataSpec);
            Request.Builder request = new Request.Builder().url(dataSpec.uri.toString());
            if (userAgent != null) {
                request.header("User-Agent", userAgent);
            }
            if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
                String end = dataSpec.length == C.LENGTH_UNSET ? "" : String.valueOf(dataSpec.position + dataSpec.length - 1);
                request.header("Range", "bytes=" + dataSpec.position + "-" + end);
            }
            response = callFactory.newCall(request.build()).execute();
            if (!response.isSuccessful()) {
                int code = response.code();
                String message = response.message();
                response.close();
                response = null;
                // This stub gives the exception an empty header map and leaves getResponseHeaders
                // at its empty default. ExoPlayer's OkHttp extension passes the response's headers
                // in both places.
                throw new HttpDataSource.InvalidResponseCodeException(code, message, java.util.Collections.emptyMap(), dataSpec);
            }
            stream = response.body().byteStream();
            // A server that ignores the range answers 200 from the start: skip to the position.
            if (response.code() == 200 && dataSpec.position > 0 && stream.skip(dataSpec.position) < dataSpec.position) {
                throw new IOException("Could not skip to " + dataSpec.position);
            }
            long contentLength = response.body().contentLength();
            if (dataSpec.length != C.LENGTH_UNSET) {
                bytesRemaining = dataSpec.length;
            } else if (contentLength == -1) {
                bytesRemaining = C.LENGTH_UNSET;
            } else {
                bytesRemaining = response.code() == 200 ? contentLength - dataSpec.position : contentLength;
            }
            transferStarted(dataSpec);
            return bytesRemaining;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            if (length == 0) {
                return 0;
            }
            if (bytesRemaining == 0) {
                return C.RESULT_END_OF_INPUT;
            }
            int toRead = bytesRemaining == C.LENGTH_UNSET ? length : (int) Math.min(length, bytesRemaining);
            int read = stream.read(buffer, offset, toRead);
            if (read == -1) {
                return C.RESULT_END_OF_INPUT;
            }
            if (bytesRemaining != C.LENGTH_UNSET) {
                bytesRemaining -= read;
            }
            bytesTransferred(read);
            return read;
        }

        @Override
        public Uri getUri() {
            return response == null ? null : Uri.parse(response.request().url().toString());
        }

        @Override
        public void close() {
            if (response != null) {
                response.close();
                response = null;
                stream = null;
                transferEnded();
            }
        }
    }
}
