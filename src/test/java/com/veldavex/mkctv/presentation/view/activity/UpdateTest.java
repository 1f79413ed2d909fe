/*
 * Tests the update prompt of StartupActivity against a MockWebServer whose address is stored as
 * update_url. promptAndUpdate builds the activity, calls showErrorMessage(null) to raise the
 * prompt and clicks its positive button. Each test then plays one outcome: a granted storage
 * permission with a served APK, an HTTP 500, or a denied permission. until idles the main looper
 * between short sleeps and gives up without failing, so the asserts after it report a timeout.
 */
package com.veldavex.mkctv.presentation.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.veldavex.mkctv.R;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The activation screen's update prompt: the APK comes from the update URL, served on this machine. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    final MockWebServer server = new MockWebServer();
    /**
     * Seven bytes the server sends as the APK; the install test compares the saved file with them
     * byte for byte.
     */
    final byte[] apk = {0x50, 0x4b, 3, 4, 1, 2, 3};

    @Before
    public void setUp() throws Exception {
        // Starts the server on a free local port, so the URL below is known only after this call.
        server.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("update_url", server.url("/files/app-update.apk?v=2/3").toString()).commit();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    StartupActivity promptAndUpdate() {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // showErrorMessage(null) is how these tests raise the update prompt.
        activity.showErrorMessage(null);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return activity;
    }

    static void until(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of idling plus 10 ms sleeps, roughly ten seconds, then it returns
        // whatever the condition says.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void withThePermissionTheApkIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Without this grant, the update asks for the permission instead of downloading.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // An okio Buffer sends the raw bytes as the body unchanged.
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(apk)));
        // As on a device, Downloads lies inside the external storage.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        StartupActivity activity = promptAndUpdate();
        // peek leaves the intent in place, so getNextStartedActivity below still returns it.
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is passed as a content URI under the app's provider authority, not as a file
        // path.
        assertEquals("com.veldavex.mkctv.provider", install.getData().getAuthority());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "app-update.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        // Handing the APK to the installer also finishes the activation screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anHttpErrorIsShown() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        server.enqueue(new MockResponse().setResponseCode(500));
        StartupActivity activity = promptAndUpdate();
        until(() -> ShadowToast.getLatestToast() != null);
        // The toast includes the server's status line.
        assertEquals("Download error: Server returned HTTP 500 Server Error. Please try again", ShadowToast.getTextOfLatestToast());
        // The progress dialog, which can't be cancelled, has closed: the activation screen is back.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // No installer intent is started after a failed download.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusingThePermissionClosesTheScreen() {
        StartupActivity activity = promptAndUpdate();
        // Delivers the permission result directly, as the system would after a denial, for request
        // code 1.
        activity.onRequestPermissionsResult(1, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }
}
