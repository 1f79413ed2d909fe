package app.util;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.nustaq.serialization.FSTConfiguration;
import org.nustaq.serialization.FSTObjectOutput;

/**
 * The app's own helpers: the shared HTTP client and its builders, and FST serialisation of saved
 * objects.
 */
public final class AppHelpers {
    private static OkHttpClient client;

    private AppHelpers() {}

    /** The shared client of the playlist and guide downloads. */
    public static synchronized OkHttpClient sharedClient() {
        if (client == null) {
            client = timeoutClientBuilder().build();
        }
        return client;
    }

    /** A plain client builder. */
    public static OkHttpClient.Builder newClientBuilder() {
        return new OkHttpClient.Builder();
    }

    /** A client builder with the app's timeouts. */
    public static OkHttpClient.Builder timeoutClientBuilder() {
        // Allows 15 seconds to connect and 30 between reads. No write timeout is set here.
        return newClientBuilder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS);
    }

    /** Reads back an object saved as Base64 text of its FST bytes. */
    public static Object readBase64Object(String serialized) {
        // Both this and writeObjectFile use FST's default configuration, so the two stay
        // compatible.
        return FSTConfiguration.getDefaultConfiguration().asObject(Base64.decode(serialized, Base64.DEFAULT));
    }

    /** Writes an object with FST to the app's private file of that name. */
    public static void writeObjectFile(Context context, Object object, String fileName) throws IOException {
        // MODE_PRIVATE replaces any existing file of that name. Both streams close even when
        // writing fails.
        try (OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
             FSTObjectOutput fst = new FSTObjectOutput(out)) {
            fst.writeObject(object);
        }
    }
}
