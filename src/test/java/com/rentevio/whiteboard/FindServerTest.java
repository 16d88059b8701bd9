/*
 * Runs MainActivity against the loopback server of ServerTestBase and checks how the app finds and
 * connects to it: from the find-server dialog, by itself from the saved last server, from a
 * scanned QR code, and again after the server drops the client or the device's address changes.
 * The search screen is built by hand from the intent the app started, with the main screen paused
 * under it. A connection counts once the search screen has finished, the action bar title reads
 * PcServer and the server has received MsgClientInfo.
 */
package com.rentevio.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.avast.android.dialogs.util.CheckableLinearLayout;
import com.rentevio.ik.msg.MsgClientInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

/** Find the server and connect, disconnect; the last server, a QR code, a reconnect. */
@RunWith(RobolectricTestRunner.class)
public class FindServerTest extends ServerTestBase {
    /**
     * Kept so the main screen can be paused under the search screen and resumed after it.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    /**
     * The search screen currently open; waitFindServerClosed watches it.
     */
    private FindServerActivity find;

    /** The menu's find server, as a person picks it; the dialog of the started FindServerActivity. */
    private FindServerDialogFragment openFindServer() {
        // Calls onOptionsItemSelected directly, with no menu shown.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_find_server));
        return showFindServer(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Starts the app's main screen; the service, on learning the device's address while nothing is connected,
     * opens the search screen to connect the last server: its intent is returned, the queue left empty.
     */
    private Intent start() throws InterruptedException {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        // The predicate accepts any intent, so the first activity started is taken; the check
        // after it shows no second start is queued on the main screen.
        Intent intent = TestSupport.waitForStartedActivity("the search at start", started -> true, 5000);
        assertNull(shadowOf(main).getNextStartedActivity());
        return intent;
    }

    /** The started search screen comes over the main screen (which pauses) until it finishes. */
    private FindServerDialogFragment showFindServer(Intent intent) {
        assertEquals(FindServerActivity.class.getName(), intent.getComponent().getClassName());
        // Paused before the search screen is created, in the order a real screen change runs the
        // lifecycle.
        mainController.pause();
        find = Robolectric.buildActivity(FindServerActivity.class, intent).setup().get();
        // The dialog is found by its fragment tag.
        return (FindServerDialogFragment) find.getSupportFragmentManager().findFragmentByTag("servers");
    }

    private void waitFindServerClosed() throws InterruptedException {
        TestSupport.waitFor("the search screen to close", find::isFinishing, 10000);
        // Resumed only once the search screen is finishing, as when it closes over the main
        // screen.
        mainController.resume();
    }

    private String title() {
        // String.valueOf turns a null title into "null", so the comparisons never throw.
        return String.valueOf(main.getActionBar().getTitle());
    }

    private void waitConnected() throws InterruptedException {
        // The checks run in order: the search screen closes, the title names the server, then the
        // server's next message must be MsgClientInfo.
        waitFindServerClosed();
        TestSupport.waitFor("the title to show the server", () -> "PcServer".equals(title()), 10000);
        next(MsgClientInfo.class);
    }

    @Test
    public void findListsServerClickConnectsDisconnectButtonDisconnects() throws Exception {
        start();
        FindServerDialogFragment dialog = openFindServer();
        ListView list = dialog.getView().findViewById(R.id.listView);
        // Hidden while nothing is connected.
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.disconnect).getVisibility());
        // The single row is the loopback server.
        TestSupport.waitFor("the server's row", () -> list.getChildCount() == 1, 5000);
        View row = list.getChildAt(0);
        assertEquals("PcServer", ((TextView) row.findViewById(R.id.sdl_text)).getText().toString());
        list.performItemClick(row, 0, 0);
        waitConnected();
        // The connected server's address is saved as last_server.
        assertEquals("127.0.0.1", App.getPreferences().getString("last_server", null));

        // Opened again: the connected server's row is checked and the disconnect button disconnects.
        dialog = openFindServer();
        ListView list2 = dialog.getView().findViewById(R.id.listView);
        TestSupport.waitFor("the server's row", () -> list2.getChildCount() == 1, 5000);
        assertTrue(((CheckableLinearLayout) list2.getChildAt(0)).isChecked());
        View disconnect = dialog.getView().findViewById(R.id.disconnect);
        assertEquals(View.VISIBLE, disconnect.getVisibility());
        disconnect.performClick();
        waitFindServerClosed();
        // The title returns to the app name once disconnected.
        TestSupport.waitFor("the title to show the app", () -> main.getString(R.string.app_name).equals(title()), 10000);
        assertFalse(App.getRemoteService().isSessionStarted());
    }

    @Test
    public void startWithLastServerConnectsByItself() throws Exception {
        // commit() writes synchronously, so the value is stored before the app starts.
        App.getPreferences().edit().putString("last_server", "127.0.0.1").commit();
        Intent intent = start();
        // The app's own search carries auto_connect and connects with no click on a row.
        assertTrue(intent.getBooleanExtra("auto_connect", false));
        showFindServer(intent);
        waitConnected();
    }

    @Test
    public void scannedQrCodeConnectsMalformedOneToasts() throws Exception {
        start();
        FindServerDialogFragment dialog = openFindServer();
        Activity activity = dialog.getActivity();
        // JSON without "data" only toasts; the same dialog stays usable for the second scan, which
        // carries a tcp address on loopback.
        scan(dialog, "{\"action\":\"connect\"}");
        assertEquals(activity.getString(R.string.toast_qr_code_error), ShadowToast.getTextOfLatestToast());
        scan(dialog, "{\"action\":\"connect\",\"data\":\"tcp://127.0.0.1:20159\"}");
        waitConnected();
    }

    /** A click on the scan button, and the capture activity's result. */
    private static void scan(FindServerDialogFragment dialog, String text) {
        // The scan button starts CaptureActivityAnyOrientation for a result; the answer carries
        // the text in SCAN_RESULT.
        dialog.getView().findViewById(R.id.scanCode).performClick();
        Activity activity = dialog.getActivity();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivityAnyOrientation.class.getName(), scan.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
    }

    @Test
    public void reconnectsAfterServerDropsClient() throws Exception {
        start();
        // last_server is stored only after start(), so the search opened at start had none, while
        // the restart after the drop has one.
        App.getPreferences().edit().putString("last_server", "127.0.0.1").commit();
        // Connects directly, without the search screen.
        TestSupport.connect();
        next(MsgClientInfo.class);
        // The server closes the client's connection; the app then starts the search screen on its
        // own.
        server.drop();
        showFindServer(TestSupport.waitForStartedActivity("the restart", started -> true, 10000));
        waitConnected();
    }

    /** The device's address changes while the PC plays a video: the old connection goes, the search reconnects. */
    @Test
    public void addressChangeWhilePlayingReconnects() throws Exception {
        start();
        App.getPreferences().edit().putString("last_server", "127.0.0.1").commit();
        CastService service = TestSupport.connect();
        next(MsgClientInfo.class);
        // Opening a clip enables the seek bar, which the wait below uses to know playback reached
        // the screen.
        service.openAudio(Uri.parse("http://127.0.0.1/clip.mp4"));
        TestSupport.waitFor("the seek bar", () -> main.findViewById(R.id.seekBar).isEnabled(), 5000);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.2"));
        shadowOf((WifiManager) main.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.waitFor("the old session to end", () -> !service.isSessionStarted(), 5000);
        showFindServer(TestSupport.waitForStartedActivity("the restart", started -> true, 10000));
        waitConnected();
    }
}
