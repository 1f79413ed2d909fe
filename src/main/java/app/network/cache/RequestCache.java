/*
 * Downloads a list of OkHttp requests into an app cache folder, one file per request named by the
 * MD5 of its URL, and reports whether anything changed since the last call. openStreams reads the
 * metadata saved by the previous call and fetches every request again, recording each body's
 * length and MD5. It then compares the new metadata with the old. Only on a difference does it
 * prune stale files, open streams over the cached files and save the new metadata; otherwise it
 * returns null.
 */
package app.network.cache;

import android.content.Context;

import com.google.common.io.ByteStreams;

import com.veldavex.mkctv.model.io.exceptions.HttpException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.nustaq.serialization.FSTObjectInput;
import org.nustaq.serialization.FSTObjectOutput;

public class RequestCache {
    public OkHttpClient client;
    public File cacheDir;

    public static class Metadata implements Serializable {
        public static class Entry implements Serializable {
            public String md5 = "";
            public long length = -1;

            /**
             * Two entries match only when both byte count and content hash are equal, which is how
             * openStreams detects a changed download.
             */
            @Override
            public boolean equals(Object _that) {
                if (this == _that) return true;
                if (_that == null || getClass() != _that.getClass())
                    return false;
                Entry that = (Entry) _that;
                return this.length == that.length && Objects.equals(this.md5, that.md5);
            }
        }

        /**
         * Insertion order sets the order of the returned streams; a repeated URL hash replaces the
         * value but keeps its first position.
         */
        public LinkedHashMap<String, Entry> singles = new LinkedHashMap<>();

        @Override
        public String toString() {
            return "Metadata{singles=" + singles + '}';
        }
    }

    /**
     * Reset at the start of every openStreams call, then filled with each request that threw,
     * mapped to its exception.
     */
    public HashMap<Request, Throwable> errors;

    // Downloads each request into the cache directory and returns streams over
    // the cached files, or `null` when nothing changed since the previous run.
    // Failed requests are collected in `errors` together with their exception.
    public InputStream[] openStreams(Request[] requests) throws FileNotFoundException {

        // Deserialize metadata of the previous run.
        Metadata oldMetadata;
        // Any read failure, a missing file on the first call included, falls back to empty
        // metadata, so each URL then counts as new.
        try (InputStream in = new FileInputStream(new File(cacheDir, "metadata"));
             FSTObjectInput oin = new FSTObjectInput(in))
        {
            oldMetadata = (Metadata) oin.readObject(Metadata.class);
        } catch (Throwable any) {
            oldMetadata = new Metadata();
        }

        errors = new HashMap<>();
        Metadata newMetadata = new Metadata();

        // A request count different from the saved entry count forces an update, which catches
        // removed URLs that the per-entry check below cannot see.
        boolean needToUpdateDir = (requests.length != oldMetadata.singles.size());
        for (Request request : requests) {
            try {
                String md5 = stringMd5(request.url().toString());
                File file = new File(cacheDir, md5);

                Metadata.Entry entry = new Metadata.Entry();

                if (!file.createNewFile()) {
                    file.delete();
                    file.createNewFile();
                }
                try (OutputStream out = new FileOutputStream(file);
                     Response response = client.newCall(request).execute())
                {
                    // A non-2xx status throws, so the request goes into errors with no metadata
                    // entry, and its file is deleted by the cleanup below.
                    if (!response.isSuccessful()) {
                        throw new HttpException(response);
                    }
                    try (ResponseBody body = response.body();
                         InputStream in = Objects.requireNonNull(body).byteStream()) {
                        long size = ByteStreams.copy(in, out);
                        String fileMd5 = fileMd5(file);

                        entry.md5 = fileMd5;
                        entry.length = size;
                        newMetadata.singles.put(md5, entry);
                    }
                }

                Metadata.Entry oldEntry = oldMetadata.singles.get(md5);
                // A URL not cached before yields a null old entry, which never equals the new one.
                if (!Objects.equals(oldEntry, entry)) {
                    needToUpdateDir = true;
                }
            } catch (Throwable e) {
                errors.put(request, e);
            }
        }

        // Null means the counts matched and no successful download changed its length or hash; the
        // files were still rewritten.
        if (!needToUpdateDir) return null;

        // Delete files that are no longer needed.
        for (File file : cacheDir.listFiles()) {
            // Every file whose name is not a current URL hash is deleted, the metadata file too,
            // which is written again below.
            String key = file.getName();
            if (newMetadata.singles.get(key) == null) {
                file.delete();
            }
        }

        // Open files.
        InputStream[] inputs = new InputStream[newMetadata.singles.size()];
        // Streams follow the map order, so they line up with successful requests only, and a
        // failed request leaves no slot.
        int i = 0;
        for (Map.Entry<String, Metadata.Entry> entry : newMetadata.singles.entrySet()) {
            inputs[i++] = new FileInputStream(new File(cacheDir, entry.getKey()));
        }

        // Serialize metadata.
        try {
            // Save errors are ignored and the streams are still returned; an unreadable file makes
            // the next call treat everything as new.
            File metadataFile = new File(cacheDir, "metadata");
            if (metadataFile.exists()) {
                metadataFile.delete();
                metadataFile.createNewFile();
            }

            try (OutputStream out = new FileOutputStream(metadataFile);
                 FSTObjectOutput oout = new FSTObjectOutput(out)) {
                oout.writeObject(newMetadata, Metadata.class);
            }
        } catch (Throwable ignored) { }
        return inputs;
    }

    public RequestCache(Context context, OkHttpClient client) {
        Objects.requireNonNull(context);
        Objects.requireNonNull(client);

        this.client = client;

        // mkdir returns false when the folder already exists, so the exists check is what detects
        // a real failure.
        cacheDir = new File(context.getCacheDir(), "RequestCache");
        cacheDir.mkdir();
        if (!cacheDir.exists()) {
            throw new RuntimeException("Unable to create cache directory");
        }
    }

    public static String fileMd5(File file) throws IOException {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        Objects.requireNonNull(md);

        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) md.update(buffer, 0, read);

            byte[] digest = md.digest();
            // BigInteger drops leading zero digits, so the hex is padded with spaces to 32 and the
            // spaces become zeros; a digest starting with byte 0x0f gives 31 digits, plus one
            // added zero.
            return String.format("%32s", new BigInteger(1, digest).toString(16)).replace(' ', '0');
        }
    }

    /**
     * Hashes the string's bytes in the platform default charset, giving the cache file name for a
     * URL.
     */
    public static String stringMd5(String message) {
        Objects.requireNonNull(message);
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }

        Objects.requireNonNull(md);

        md.update(message.getBytes());
        byte[] digest = md.digest();
        return String.format("%32s", new BigInteger(1, digest).toString(16)).replace(' ', '0');
    }
}
