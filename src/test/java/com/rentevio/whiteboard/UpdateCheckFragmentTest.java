/*
 * Tests the update check by serving update.json from the server's HTTP folder. The UPDATE_URL
 * meta-data points at that file on port 20180. A start check that offers a newer version leads to
 * an ApkDownloadDialog and then an install intent. The settings check reports its result in a
 * toast. The automatic check at start depends on when the last check was saved, on a preference
 * and on a network being available.
 */
package com.rentevio.whiteboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckFragmentTest extends ServerTestBase {
    private static final long HOUR = 3600000;
    private File httpDir;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new folder, so an update.json or APK written by one test is never
        // served to the next.
        server.httpDir = httpDir = TestSupport.tempDir("update");
    }

    /** The check at start finds a newer version; accepting it downloads the APK and asks to install it. */
    @Test
    public void newerVersionAtStartIsDownloadedAndInstalled() throws Exception {
        // Random seeded with 1 gives the same 300000 bytes on every run; they are compared byte
        // for byte with the downloaded file.
        byte[] apk = new byte[300000];
        new Random(1).nextBytes(apk);
        Files.write(new File(httpDir, "whiteboard.apk").toPath(), apk);
        // A versionCode one above the installed one is what makes the offer appear.
        describe("{\"versionCode\": " + (App.getVersionCode() + 1)
                + ", \"versionName\": \"9.0\", \"url\": \"whiteboard.apk\", \"description\": \"better\"}");
        setUpdateUrl("http://127.0.0.1:20180/update.json");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        accept(main);
        assertEquals("better", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The download may take a while, so this waits up to 20 s for an ACTION_VIEW intent.
        Intent install = TestSupport.waitForStartedActivity("the install intent", UpdateCheckFragmentTest::isView, 20000);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data path points at the downloaded file, whose bytes must equal the served
        // APK.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // Once the download finishes, the download dialog is gone.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("simple_dialog"));
    }

    /** An APK that can't be had: the download dialog goes, nothing is installed. */
    @Test
    public void failedDownloadClosesTheDialog() throws Exception {
        // No missing.apk is ever written, so the download request fails.
        describe("{\"versionCode\": " + (App.getVersionCode() + 1) + ", \"url\": \"missing.apk\"}");
        setUpdateUrl("http://127.0.0.1:20180/update.json");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        accept(main);
        TestSupport.waitFor("the download dialog to go", () -> main.getSupportFragmentManager().findFragmentByTag("simple_dialog") == null, 10000);
        assertNull(TestSupport.nextStartedActivity(UpdateCheckFragmentTest::isView));
    }

    private static void accept(MainActivity main) throws InterruptedException {
        // Waits for the offer dialog, then accepts it with the positive button.
        TestSupport.waitFor("the offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // one task at a time: the download may end (and the dialog go) within one idle()
        for (int i = 0; i < 10 && main.getSupportFragmentManager().findFragmentByTag("simple_dialog") == null; i++) {
            shadowOf(main.getMainLooper()).runOneTask();
        }
        // Ten tasks is the most this waits for the download dialog to be added; if it didn't
        // appear, the assertion fails here.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("simple_dialog") instanceof ApkDownloadDialog);
    }

    private static boolean isView(Intent intent) {
        return Intent.ACTION_VIEW.equals(intent.getAction());
    }

    /** "Check for updates" in the settings: same or older version, missing or bad description, no address. */
    @Test
    public void checkFromSettingsTellsTheResult() throws Exception {
        // The setting is turned off before the activity starts.
        App.getPreferences().edit().putBoolean("auto_detect_upgrade", false).commit();
        setUpdateUrl("http://127.0.0.1:20180/update.json");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference check = ((PreferenceFragment) settings.getFragmentManager().findFragmentByTag("general"))
                .findPreference("check_update");

        // The versions go equal, then lower, then higher but with no url; then an invalid file, a
        // deleted file and no address. Only the first two count as up to date.
        describe("{\"versionCode\": " + App.getVersionCode() + ", \"url\": \"a.apk\"}");
        assertEquals("You have the latest version", clickAndWaitForToast(check));
        describe("{\"versionCode\": " + (App.getVersionCode() - 1) + ", \"url\": \"a.apk\"}");
        assertEquals("You have the latest version", clickAndWaitForToast(check));
        describe("{\"versionCode\": " + (App.getVersionCode() + 1) + "}");
        assertEquals("Checking for updates failed", clickAndWaitForToast(check));
        describe("not json");
        assertEquals("Checking for updates failed", clickAndWaitForToast(check));
        new File(httpDir, "update.json").delete();
        assertEquals("Checking for updates failed", clickAndWaitForToast(check));
        setUpdateUrl(null);
        assertEquals("Checking for updates failed", clickAndWaitForToast(check));
        // No case in the sequence ever brings up an offer dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * The check at start runs once more than 10 whole hours have passed (either way on the clock), only with a
     * network, and says nothing of a failure.
     */
    @Test
    public void automaticCheckAtStartRule() throws Exception {
        long now = System.currentTimeMillis();
        int toasts = ShadowToast.shownToastCount();
        // The check at start runs when the last check was 11.5 h ago: 11 whole hours is more than
        // 10.
        assertTrue(checksAtStart(now - 11 * HOUR - HOUR / 2));
        // This lets the check finish for about 1 s. No update.json is served in this test, so it
        // fails, and the unchanged toast count shows the failure stays silent.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(toasts, ShadowToast.shownToastCount());
        long saved = App.getPreferences().getLong("last_check_update_time", 0);
        // The app writes the time of the check it just ran, somewhere between the start of the
        // test and now.
        assertTrue(saved >= now && saved <= System.currentTimeMillis());
        assertTrue(checksAtStart(now + 11 * HOUR + HOUR / 2));
        // Just under 11 h, either way, is 10 whole hours, which is not more than 10, so no check
        // runs.
        assertFalse(checksAtStart(now - 11 * HOUR + 60000));
        assertFalse(checksAtStart(now + 11 * HOUR - 60000));

        App.getPreferences().edit().putBoolean("auto_detect_upgrade", false).commit();
        // With auto-detect off, or with no active network, nothing runs even at time 0.
        assertFalse(checksAtStart(0));
        App.getPreferences().edit().putBoolean("auto_detect_upgrade", true).commit();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(checksAtStart(0));
        // A skipped check leaves the saved time unchanged at 0.
        assertEquals(0, App.getPreferences().getLong("last_check_update_time", -1));
    }

    private static boolean checksAtStart(long lastCheck) {
        App.getPreferences().edit().putLong("last_check_update_time", lastCheck).commit();
        // create() alone is enough to start the check; the "check_update" fragment being present
        // is what counts as a check running.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        shadowOf(main.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag("check_update") != null;
    }

    private void describe(String json) throws Exception {
        Files.write(new File(httpDir, "update.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private static void setUpdateUrl(String url) {
        TestSupport.setMetaData("UPDATE_URL", url);
    }

    /**
     * Calls the click listener directly. Counting toasts first means an earlier toast is never
     * read as the answer.
     */
    private static String clickAndWaitForToast(Preference check) throws InterruptedException {
        int toasts = ShadowToast.shownToastCount();
        assertTrue(check.getOnPreferenceClickListener().onPreferenceClick(check));
        TestSupport.waitFor("the toast", () -> ShadowToast.shownToastCount() > toasts, 10000);
        assertNotNull(ShadowToast.getLatestToast());
        return ShadowToast.getTextOfLatestToast();
    }
}
