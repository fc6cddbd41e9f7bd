/*
 * Starts the app against the local game server with chosen version settings, then checks the
 * update dialog it shows and what each answer does. The answers are to open the update page, or to
 * download the package, check it and hand it to the installer. Settings are copied before each
 * test and put back afterwards, since the server's settings outlive a test, and each test stops
 * the app it started.
 */
package com.privirix.wjdmx.uc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import gameserver.GameServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The update check at the app's start, against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private GameServer server;
    private Properties defaults;
    private GameHost game;

    @Before
    public void keepSettings() throws Exception {
        server = GameHost.server();
        defaults = (Properties) server.settings.clone();
    }

    @After
    public void stopApp() {
        // Clearing first drops any key a test added that the defaults lack.
        server.settings.clear();
        server.settings.putAll(defaults);
        game.stop();
    }

    /**
     * Version code, minimum version code and update type together choose the dialog; both kinds
     * tested here show the same title and notes.
     */
    private AlertDialog startWithUpdate(String versionCode, String minVersionCode, String type) throws Exception {
        server.settings.setProperty("version_code", versionCode);
        server.settings.setProperty("min_version_code", minVersionCode);
        server.settings.setProperty("update_type", type);
        game = GameHost.start();
        AlertDialog dialog = GameHost.awaitDialog();
        assertEquals("发现有新的版本：1.0", shadowOf(dialog).getTitle());
        assertEquals("修复了一些问题", shadowOf(dialog).getMessage());
        return dialog;
    }

    @Test
    public void noDialogWhenTheAppIsTheLatest() throws Exception {
        game = GameHost.start();
        // Waits a second and then runs the main looper's pending work, so a dialog that came late
        // would still be found.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void normalUpdateOffersCancelAndGotoOpensTheUrl() throws Exception {
        server.settings.setProperty("update_url", "http://127.0.0.1:18080/download");
        // Version 2 with minimum 1 and type goto keeps the neutral button visible, and the
        // negative button carries its own label.
        AlertDialog dialog = startWithUpdate("2", "1", "goto");
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        GameHost.click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent view = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:18080/download", view.getDataString());
    }

    @Test
    public void forcedUpdateDownloadsAndAsksToInstall() throws Exception {
        // The device parses the download as this app: same package, same signatures.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Makes the package manager parse files/update.apk as this package with its own
        // signatures; the pom.xml test below sets nothing, and its download is never installed.
        shadowOf(pm).setPackageArchiveInfo(new File(RuntimeEnvironment.getApplication().getFilesDir(), "update.apk").getPath(),
                pm.getPackageInfo("com.privirix.wjdmx.uc", PackageManager.GET_SIGNATURES));
        AlertDialog dialog = startWithUpdate("3", "2", "download");
        // Minimum 2 with type download hides the neutral button that minimum 1 showed.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        GameHost.click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The install intent comes only after the download, so it is polled for.
        Intent install = GameHost.until(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(game.activity).getNextStartedActivity();
            }
        });
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] served = Files.readAllBytes(Paths.get(server.settings.getProperty("update_file")));
        // The installer gets exactly the bytes the server serves from update_file, and the app
        // then finishes itself.
        assertArrayEquals(served, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        assertTrue(game.activity.isFinishing());
    }

    @Test
    public void aDownloadThatIsNotThisAppIsNotInstalled() throws Exception {
        // pom.xml is served as the update, and no archive info is set for update.apk, so the
        // download cannot match this app.
        server.settings.setProperty("update_file", "pom.xml");
        assertDownloadFails();
    }

    @Test
    public void aFailedDownloadClosesItsProgress() throws Exception {
        // Nothing is expected to listen on port 1 of loopback, so the download fails.
        server.settings.setProperty("update_url", "http://127.0.0.1:1/update.apk");
        assertDownloadFails();
    }

    private void assertDownloadFails() throws Exception {
        GameHost.click(startWithUpdate("3", "2", "download"), DialogInterface.BUTTON_POSITIVE);
        // The latest dialog after the click is the download's progress dialog.
        final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        GameHost.until(new Callable<Boolean>() {
            public Boolean call() {
                // Gives null while the progress still shows, so until keeps waiting for it to
                // close.
                return progress.isShowing() ? null : true;
            }
        });
        // A failed download starts no install and leaves the app running.
        assertNull(shadowOf(game.activity).getNextStartedActivity());
        assertFalse(game.activity.isFinishing());
    }
}
