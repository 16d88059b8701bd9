/*
 * Drives FileBrowser end to end under Robolectric against the server from ServerTestBase. setUp
 * starts MainActivity already connected, openBrowser taps the manage button and takes the started
 * FileBrowser, and the helpers find rows and texts by walking the window's views. Listing, FTP and
 * transfers finish later, so every check polls through TestSupport.waitFor with a timeout. Other
 * tests cover Task's cleanup when it throws, the saved root path, and a destroyed browser.
 */
package com.rentevio.ik.filemanager;

import static com.rentevio.ik.filemanager.FilePickerTest.text;
import static com.rentevio.ik.filemanager.FilePickerTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.rentevio.whiteboard.App;
import com.rentevio.whiteboard.MainActivity;
import com.rentevio.whiteboard.R;
import com.rentevio.whiteboard.ServerTestBase;
import com.rentevio.whiteboard.TestSupport;

import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;

import pcserver.PcServer;

/** The file browser's local and network (FTP) tabs, download, upload, cancel. */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest extends ServerTestBase {
    private MainActivity main;
    private Activity browser;

    @Before
    public void setUp() throws Exception {
        main = TestSupport.startAndConnect();
    }

    /** Local folders open; the FTP folder lists; a file downloads and opens; a file and a folder upload. */
    @Test
    public void browsesDownloadsAndUploads() throws Exception {
        byte[] report = TestSupport.bytes(70000);
        // Files under server.dir are what the network tab lists, as the rows found below show.
        new File(server.dir, "Shared").mkdirs();
        Files.write(new File(server.dir, "Shared/report.txt").toPath(), report);
        // Local files live under App.getStorageDir(), which the local tab opens at.
        File local = new File(App.getStorageDir(), "Notes/todo.txt");
        File draft = new File(App.getStorageDir(), "Notes/Drafts/draft.txt");
        draft.getParentFile().mkdirs();
        Files.write(local.toPath(), TestSupport.bytes(5000));
        Files.write(draft.toPath(), TestSupport.bytes(3000));

        openBrowser();
        // local tab: the storage folder, then into Notes
        waitForRow("Notes").performClick();
        assertNotNull(waitForRow("todo.txt"));

        // network tab: the server's folder over FTP, into a folder of it
        tab(1);
        waitForRow("Shared").performClick();
        waitForRow("report.txt");

        // download: select with the button, pick the row, the button again; a progress dialog, then "Open"
        transfer("report.txt");
        View open = waitForText(R.string.action_open);
        assertNotNull(text(browser.getWindow().getDecorView(), browser.getString(R.string.download_successful)));
        // The download lands in Download under the storage folder and keeps the remote name.
        File downloaded = new File(App.getStorageDir(), "Download/report.txt");
        assertArrayEquals(report, Files.readAllBytes(downloaded.toPath()));
        open.performClick();
        // The shadow records the VIEW intent that Open starts instead of launching anything.
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(downloaded), view.getData());

        // upload of a file and a folder from the local tab into the server's Upload folder
        tab(0);
        // Both names go in one transfer, and the folder keeps its tree, giving
        // Upload/Drafts/draft.txt.
        transfer("todo.txt", "Drafts");
        waitForText(R.string.upload_successful);
        // Uploads arrive in an Upload folder inside the server's directory.
        assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(new File(server.dir, "Upload/todo.txt").toPath()));
        assertArrayEquals(Files.readAllBytes(draft.toPath()),
                Files.readAllBytes(new File(server.dir, "Upload/Drafts/draft.txt").toPath()));
    }

    /** The progress dialog's cancel stops the download, says so, closes, and leaves no partial file. */
    @Test
    public void cancelledDownloadLeavesNoFile() throws Exception {
        try (RandomAccessFile big = new RandomAccessFile(new File(server.dir, "big.bin"), "rw")) {
            // 200 << 20 is 209,715,200 bytes, set by setLength without writing them; this is big
            // enough that the download is still running when cancel is pressed.
            big.setLength(200L << 20);
        }
        openBrowser();
        tab(1);
        waitForRow("big.bin");
        Dialog progress = transfer("big.bin");
        File target = new File(App.getStorageDir(), "Download/big.bin");
        // A cancel before the data connection opens is not an abort; wait for the first bytes.
        TestSupport.waitFor("the download to start", () -> target.length() > 0, 20000);
        // Cancel is looked up by its text in the progress dialog's own window, not in the
        // browser's window.
        text(progress.getWindow().getDecorView(), browser.getString(android.R.string.cancel)).performClick();
        waitForText(R.string.download_canceled);
        TestSupport.waitFor("the dialog to close and the partial file to go",
                () -> !progress.isShowing() && !target.exists(), 20000);
    }

    /** An upload the PC refuses (a folder there has the file's name) closes its dialog without "Upload completed". */
    @Test
    public void refusedUploadIsNotReportedDone() throws Exception {
        File local = new File(App.getStorageDir(), "Notes/todo.txt");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), TestSupport.bytes(5000));
        new File(server.dir, "Upload/todo.txt").mkdirs();
        openBrowser();
        waitForRow("Notes").performClick();
        Dialog progress = transfer("todo.txt");
        TestSupport.waitFor("the dialog to close", () -> !progress.isShowing(), 20000);
        // This check runs after the dialog has closed, so a success text already shown would be
        // found.
        assertNull(text(browser.getWindow().getDecorView(), browser.getString(R.string.upload_successful)));
    }

    /** A task whose work throws still ends: it is finished and its wake lock let go. */
    @Test
    public void taskThatThrowsStillEnds() {
        Task task = new Task() {
            @Override
            void execute() {
                throw new IllegalStateException("network down");
            }
        };
        // run lets the exception through to the caller, so the cleanup asserted below must also
        // happen on the failure path.
        assertThrows(IllegalStateException.class, task::run);
        assertTrue(task.isFinished());
        // This takes the latest wake lock the shadow saw to be the task's own.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** A user name, password and file name with '@', ':', '/', '#' or '%' reach the FTP tasks whole: the file downloads. */
    @Test
    public void specialCharactersReachTheFtpTasks() throws Exception {
        BaseUser user = new BaseUser();
        // Each of '@', ':', '/' and '#' has a meaning inside an ftp URL, so they must be encoded
        // to reach the tasks whole.
        user.setName("me@pc");
        user.setPassword("p:w/d#1");
        user.setHomeDirectory(server.dir.getAbsolutePath());
        // PcServer keeps its FTP server in a private field named ftp, and reflection reaches it to
        // add this user to its user manager.
        Field ftp = PcServer.class.getDeclaredField("ftp");
        ftp.setAccessible(true);
        ((DefaultFtpServer) ftp.get(server)).getServerContext().getUserManager().save(user);
        String name = "report #1 100%.txt";
        byte[] report = TestSupport.bytes(3000);
        Files.write(new File(server.dir, name).toPath(), report);

        openBrowser();
        ((FileBrowser) browser).connectNetwork("ftp://" + Uri.encode("me@pc") + ":" + Uri.encode("p:w/d#1")
                + "@127.0.0.1:" + server.ftpPort);
        // The user's home is server.dir, so the network tab shows the same folder and the
        // special-named file.
        tab(1);
        waitForRow(name);
        transfer(name);
        waitForText(R.string.download_successful);
        assertArrayEquals(report, Files.readAllBytes(new File(App.getStorageDir(), "Download/" + name).toPath()));
    }

    /** Saved at the local root, the state names that root, as it does one folder down. */
    @Test
    public void savedStateKeepsTheRoot() throws Exception {
        new File(App.getStorageDir(), "Notes").mkdirs();
        Files.write(new File(App.getStorageDir(), "Notes/todo.txt").toPath(), new byte[10]);
        openBrowser();
        // The storage folder's absolute path, compared with what the local fragment saves under
        // "root_path".
        String root = App.getStorageDir().getAbsolutePath();
        assertEquals(root, savedRoot());
        waitForRow("Notes").performClick();
        // Going one folder down into Notes must leave the saved root unchanged.
        assertEquals(root, savedRoot());
    }

    /** A closed browser hears no more of the session: it let go of its callback when it paused. */
    @Test
    public void closedBrowserHearsNoMoreOfTheSession() throws Exception {
        // A separate FileBrowser that the controller takes through its whole lifecycle, not opened
        // from MainActivity.
        ActivityController<FileBrowser> closed = Robolectric.buildActivity(FileBrowser.class).setup();
        CharSequence title = closed.get().getActionBar().getTitle();
        closed.pause().stop().destroy();
        // The session ends after destroy; a browser still listening could change its action bar
        // title, which the last line checks.
        App.getRemoteService().disconnect();
        TestSupport.waitFor("the session to stop", () -> !App.getRemoteService().isSessionStarted(), 10000);
        assertEquals(title, closed.get().getActionBar().getTitle());
    }

    private String savedRoot() {
        // Calls the fragment's onSaveInstanceState directly on a fresh Bundle and reads back only
        // root_path.
        Bundle state = new Bundle();
        ((FileBrowser) browser).localFragment.onSaveInstanceState(state);
        return state.getString("root_path");
    }

    /** Multi-select on the shown tab, the named row selected, then the transfer started; returns its progress dialog. */
    private Dialog transfer(String... names) throws InterruptedException {
        // The fab toggles: the first tap enters multi-select, and the second starts the transfer
        // of the chosen rows.
        View fab = browser.findViewById(R.id.fab);
        fab.performClick();
        for (String name : names) {
            // rowOrNull gives null for a name that is not shown, so the click then throws.
            rowOrNull(name).performClick();
        }
        fab.performClick();
        // Runs the posted main-thread work so that the progress dialog exists before it is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog holding a progress view is taken as the transfer's dialog.
        assertNotNull(dialog.findViewById(R.id.progress));
        return dialog;
    }

    private View waitForText(int resId) throws InterruptedException {
        String wanted = browser.getString(resId);
        // Waits up to 20 s, then looks the view up again to return it.
        TestSupport.waitFor(wanted, () -> text(browser.getWindow().getDecorView(), wanted) != null, 20000);
        return text(browser.getWindow().getDecorView(), wanted);
    }

    private void openBrowser() {
        main.findViewById(R.id.manage).performClick();
        // TestSupport.startedActivity gives the FileBrowser that the manage tap started.
        browser = TestSupport.startedActivity(FileBrowser.class);
    }

    private View waitForRow(String name) throws InterruptedException {
        TestSupport.waitFor(name, () -> rowOrNull(name) != null, 10000);
        return rowOrNull(name);
    }

    private View rowOrNull(String name) {
        // Searches only the shown ListView, so the row must be on the visible tab.
        return row(browser.getWindow().getDecorView(), name);
    }

    /**
     * Tabs are the children of R.id.tabs; the tests use 0 for local and 1 for network.
     */
    private void tab(int index) {
        ((ViewGroup) browser.findViewById(R.id.tabs)).getChildAt(index).performClick();
    }
}
