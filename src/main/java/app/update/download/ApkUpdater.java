/*
 * Downloads an APK from a link into the public Downloads folder on a background AsyncTask, then
 * opens the system installer on it. download takes a file name from the link's last path segment,
 * falling back to a random name. It removes any file already at that path and starts a
 * DownloadTask. Before the transfer, the task takes a partial wake lock and shows a progress
 * dialog through the listener, and it reports percentages while reading. When it finishes, it
 * either shows the error text or launches an install intent and finishes the activity.
 */
package app.update.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.ui.presenter.ActivationPresenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public class ApkUpdater {

    public final Activity activity;


    /**
     * Declares no methods; DownloadTask casts it to ActivationPresenter.ViewListener, so a
     * non-null listener must implement that type or the first cast throws ClassCastException.
     */
    public interface ProgressListener {

    }

    public final ProgressListener listener;

    public ApkUpdater(final Activity activity, ProgressListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    //provide the download link of apk.
    public void download(String link) {
        // Stays empty when the link is null, malformed or ends with its host; an empty name
        // selects the random fallback below.
        String fileName = "";
        if (link != null) {
            try {
                URL url = new URL(link);
                String host = url.getHost();
                // a link that ends with its host carries no file name
                if (!(host.length() > 0 && link.endsWith(host))) {
                    // The name starts after the last '/' and ends at the '?' of the query or the
                    // '#' of the fragment, whichever comes first, or else at the end of the link.
                    int nameStart = link.lastIndexOf('/') + 1;
                    int length = link.length();
                    int queryIndex = link.lastIndexOf('?');
                    if (queryIndex == -1) {
                        queryIndex = length;
                    }
                    int fragmentIndex = link.lastIndexOf('#');
                    if (fragmentIndex != -1) {
                        length = fragmentIndex;
                    }
                    // A '/' inside the query or fragment is not where the name starts.
                    if (nameStart > Math.min(queryIndex, length)) nameStart = link.lastIndexOf('/', Math.min(queryIndex, length) - 1) + 1;
                    // Example: for a link ending in /files/app.apk?x=a/b, the last '/' lies past
                    // the '?', so the search restarts before it and the name becomes app.apk.
                    fileName = link.substring(nameStart, Math.min(queryIndex, length));
                }
            } catch (MalformedURLException ignored) {
            }
        }
        if (TextUtils.isEmpty(fileName)) {
            // nextInt can be negative, giving names such as update_-42.apk; a new number is drawn
            // on each call.
            fileName = "update_" + new Random().nextInt() + ".apk";
        }
        String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName;
        File file = new File(filePath);
        // A leftover file of the same name is removed before the task writes a fresh one at the
        // same path.
        if (file.exists()) {
            file.delete();
        }
        // A null link reaches the task as well; new URL(null) then throws MalformedURLException,
        // which the task reports as a download error.
        new DownloadTask(this.activity, filePath, this.listener).execute(link);
    }

    /**
     * doInBackground returns null on success or cancellation and the error text otherwise;
     * onPostExecute chooses between the error toast and the installer on that value.
     */
    public static class DownloadTask extends AsyncTask<String, Integer, String> {

        /**
         * Held weakly so a closed activity can be collected; onPreExecute and onPostExecute check
         * that it is still there before using it.
         */
        public final WeakReference<Activity> activityRef;
        public final String destPath;
        public final ProgressListener listener;
        /**
         * Null until onPreExecute creates it, and stays null if the activity is already gone.
         */
        public PowerManager.WakeLock mWakeLock;

        public DownloadTask(Activity activity, String destPath, ProgressListener listener) {
            this.activityRef = new WeakReference<>(activity);
            this.destPath = destPath;
            this.listener = listener;
        }

        @Override
        public String doInBackground(String... sUrl) {
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;

            try {
                // Only the first argument is read.
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // This text becomes the result, which onPostExecute shows in a toast.
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                output = new FileOutputStream(destPath);

                // Reads in 4 KB chunks; total is a long, so the multiplication by 100 below cannot
                // overflow for large files.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling
                    if (isCancelled()) {
                        // Returning here means AsyncTask calls onCancelled instead of
                        // onPostExecute, so no install starts.
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));

                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any failure, including opening the output file, ends the download with the
                // exception's text as the error.
                return e.toString();
            } finally {
                try {
                    // Runs on every exit, including the early returns above, so streams and
                    // connection are released in each case.
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException ignored) {
                }

                if (connection != null) connection.disconnect();
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            final Activity activity = activityRef.get();
            if (activity == null) return;
            // keep the CPU awake for up to 30 minutes while downloading
            try {
                PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                if (pm != null) mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
                // 30 * 60 * 1000 = 1,800,000 ms; any failure here is swallowed and the download
                // runs without the lock.
                mWakeLock.acquire(30 * 60 * 1000L /*30 minutes*/);
            } catch (Exception ignored){}

            if (listener != null)
                ((ActivationPresenter.ViewListener) listener).showProgress("Downloading Updates ...");
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            // The maximum is set to 100 on each update because the published values are
            // percentages.
            if (listener != null) {
                ((ActivationPresenter.ViewListener) listener).setMax(100);
                ((ActivationPresenter.ViewListener) listener).setProgress(progress[0]);
            }
        }

        @Override
        public void onPostExecute(String result) {
            // A download longer than the timeout finds the lock already released.
            if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
            // The lock was released above this check, so it is freed even when the activity is
            // gone.
            final Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // A failed download closes the progress dialog, which can't be cancelled.
            if (result != null && listener != null) ((ActivationPresenter.ViewListener) listener).dismiss();
            if (result != null)
                Toast.makeText(activity, "Download error: " + result + ". Please try again", Toast.LENGTH_LONG).show();
            else {
                // The plain file URI is used up to API level 23; newer releases get a content URI
                // below.
                Uri uri = Uri.parse("file://" + destPath);
                if (listener != null)
                    ((ActivationPresenter.ViewListener) listener).setMessage("Installing Updates ...");
                Intent promptInstall = new Intent(Intent.ACTION_VIEW);
                promptInstall.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    // FileProvider.getUriForFile throws IllegalArgumentException unless a provider
                    // registered under this authority covers the Downloads path.
                    String authority = activity.getApplicationContext().getPackageName() + ".provider";
                    File file = new File(destPath);
                    uri = FileProvider.getUriForFile(activity, authority, file);
                }
                promptInstall.setDataAndType(uri, "application/vnd.android.package-archive");
                // Lets the installer read the content URI it is given.
                promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(promptInstall);
                // The activity closes once the installer has been launched.
                activity.finish();
            }
        }
    }
}
