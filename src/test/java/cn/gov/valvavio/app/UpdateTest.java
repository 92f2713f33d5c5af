/*
 * Tests the update check against the loopback server, where version.txt holds a version code and,
 * on the next line, the APK URL. A code of 2 shows the update dialog, while 1 shows none and makes
 * the manual check report that no update exists. Accepting asks for storage unless it is already
 * granted, downloads the APK with a progress dialog into the external cache as update.apk and
 * starts the installer through FileProvider. requests records each fetch in order, so the tests
 * can check which files were asked for and when.
 */
package cn.gov.valvavio.app;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class UpdateTest extends AppTest {

    static final String APK = "http://www.portal.example/app/portal.apk";
    /**
     * Filled with the byte 7 by serveVersion so the downloaded file can be compared byte for byte.
     */
    final byte[] apk = new byte[20000];

    private void serveVersion(String code) {
        Arrays.fill(apk, (byte) 7);
        // The first line is the version code and the second the APK URL.
        served.put("/app/version.txt", (code + "\n" + APK).getBytes());
        served.put("/app/portal.apk", apk);
    }

    static AlertDialog updateDialog() {
        AlertDialog d = getLatestAlertDialog();
        // Gives the dialog only while it shows the update message, so await keeps waiting past the
        // loading dialog.
        return d != null && d.isShowing() && "发现新版本，是否更新？".equals(shadowOf(d).getMessage()) ? d : null;
    }

    /** A newer version asks for storage, downloads the APK with progress and starts the installer on it. */
    @Test
    public void newVersionDownloadsAndInstalls() throws Exception {
        serveVersion("2");
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
        MainActivity a = startApp();
        assertTrue(await(() -> updateDialog() != null));
        // The GET has an empty body, so the recorded line ends with a space.
        assertEquals("GET /app/version.txt ", requests.get(0));
        updateDialog().getButton(BUTTON_POSITIVE).performClick();
        idle();
        int rc = UpdateManager.storagePermissionRequestCode;
        assertEquals(rc, shadowOf(a).getLastRequestedPermission().requestCode);
        String[] perms = {WRITE_EXTERNAL_STORAGE};
        shadowOf(app()).grantPermissions(perms);
        // The result 0 is PERMISSION_GRANTED, which starts the download.
        a.onRequestPermissionsResult(rc, perms, new int[]{0});
        // The latest alert dialog right after the grant is the progress dialog, which closes when
        // the download ends.
        AlertDialog pd = getLatestAlertDialog();
        assertTrue(await(() -> !pd.isShowing()));
        assertEquals("GET /app/portal.apk ", requests.get(1));
        assertEquals(100, ((ProgressBar) shadowOf(pd).getView()).getProgress());
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        File f = new File(a.getExternalCacheDir(), "update.apk");
        // The installer gets a content Uri from the app's file provider, not a file Uri.
        assertEquals(FileProvider.getUriForFile(a, "cn.gov.valvavio.app.fileprovider", f), i.getData());
        assertArrayEquals(apk, Files.readAllBytes(f.toPath()));
    }

    /** With storage granted the download starts at once; without install rights the app asks for them. */
    @Test
    public void installNotAllowedAsks() {
        serveVersion("2");
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(false);
        shadowOf(app()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        MainActivity a = startApp();
        assertTrue(await(() -> updateDialog() != null));
        updateDialog().getButton(BUTTON_POSITIVE).performClick();
        // Without install rights an androidx AlertDialog asks for them, and no installer is
        // started.
        assertTrue(await(() -> getLatestDialog() instanceof androidx.appcompat.app.AlertDialog));
        assertTrue(getLatestDialog().isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** The same version shows no dialog; the manual check says there is none. */
    @Test
    public void sameVersionManualCheckToasts() {
        serveVersion("1");
        MainActivity a = startApp();
        AlertDialog loading = getLatestAlertDialog();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_update));
        // The toast comes from the manual check; the two requests are the startup check and the
        // manual one.
        assertTrue(await(() -> getTextOfLatestToast() != null));
        assertEquals("未检测到新版本", getTextOfLatestToast());
        assertEquals(2, requests.size());
        idle();
        // No update dialog appeared: the latest alert dialog is still the one shown at start.
        assertSame(loading, getLatestAlertDialog());
    }
}
