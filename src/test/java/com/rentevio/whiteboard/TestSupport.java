/*
 * Shared set-up for tests that run the app against a PcServer on this machine. setUp fakes
 * loopback Wi-Fi, binds RemoteControlService the way the host would, and starts the server. It
 * keeps the service controller and the server in static fields so tearDown can stop both. The
 * other helpers run the main looper until something the app does in the background shows up. They
 * also read the activities the app starts, tap notifications, search view trees and make test
 * data.
 */
package com.rentevio.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import pcserver.PcServer;

/**
 * What the tests share: the device's network set to 127.0.0.1/255.0.0.0 (so every packet stays on this
 * machine), the host's binding of RemoteControlService, the stand-in PC server, and waiting on the main looper.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Wi-Fi connected at 127.0.0.1 with netmask 255.0.0.0: the broadcast is 127.255.255.255. */
    public static void useLoopbackWifi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F;
        dhcp.netmask = 0x000000FF;
        shadowOf(wifi).setDhcpInfo(dhcp);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        // The same CONNECTED Wi-Fi record is registered for its type and as the active network, so
        // either kind of lookup finds it.
        shadowOf(cm).setActiveNetworkInfo(network);
    }

    /**
     * Set by bindService and cleared by tearDown; while it is non-null, a bound service is still
     * alive.
     */
    private static ServiceController<RemoteControlService> serviceController;
    private static PcServer server;

    /** Does what the host does for App.bindRemoteService(): creates the service and hands its binder over. */
    public static RemoteControlService bindService() {
        Application app = RuntimeEnvironment.getApplication();
        serviceController = Robolectric.buildService(RemoteControlService.class).create();
        RemoteControlService service = serviceController.get();
        Intent intent = new Intent(app, RemoteControlService.class);
        // Binds the intent to the service's real binder, so App's bindService call gets a
        // connection through the shadow instead of an unresolved intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, RemoteControlService.class), service.onBind(intent));
        return service;
    }

    /** Loopback Wi-Fi, the bound service and a running stand-in server; undo with tearDown(). */
    public static PcServer setUp() throws Exception {
        return setUp(null);
    }

    /** The same with the server's h264 file (the PC screen it streams live), which it reads at its start. */
    public static PcServer setUp(File h264) throws Exception {
        useLoopbackWifi();
        bindService();
        // The server is kept in the static field so tearDown can stop it; setUp() passes null, so
        // that server has no h264 file.
        return server = startServer(h264);
    }

    /** Stops the server and the service; App's static service reference goes as when the host kills it. */
    public static void tearDown() {
        if (server != null) {
            // The server stops before the service is destroyed, and App is told the service is
            // gone last, so its static reference is cleared after the real teardown.
            server.stop();
            server = null;
        }
        if (serviceController != null) {
            serviceController.destroy();
            serviceController = null;
            App.getInstance().onServiceDisconnected(null);
        }
    }

    /** The stand-in PC server on 127.0.0.1 with its files in a new temporary folder. */
    private static PcServer startServer(File h264) throws Exception {
        PcServer server = new PcServer();
        server.dir = Files.createTempDirectory("pcserver").toFile();
        server.h264 = h264;
        // These fixed ports are what the tests use in their addresses; the update URL, for
        // example, points at port 20180.
        server.ftpPort = 20121;
        server.httpPort = 20180;
        server.start();
        return server;
    }

    /**
     * Runs the main looper until the condition holds, failing after timeoutMillis; its clock goes on as the
     * wait does (20 ms a step), for what the app polls or delays on it.
     */
    public static void waitFor(String what, BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        // The queue is drained once first, so a condition that is already true returns without any
        // sleep.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            // The timeout uses the wall clock, not the looper's clock. With a 10000 ms timeout and
            // 20 ms steps, the loop runs at most about 500 times.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // The real sleep gives network and server threads time to work; idle(20) then moves
            // the looper clock by the same amount.
            Thread.sleep(20);
            idle(20);
        }
    }

    /** Runs the main looper with its clock moved on by millis. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next started activity's intent that passes the test (those before it are passed over), or null. */
    public static Intent nextStartedActivity(Predicate<Intent> wanted) {
        Intent intent;
        // Each call takes an intent off the queue, so intents that fail the test are used up and a
        // later call won't see them.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (wanted.test(intent)) {
                return intent;
            }
        }
        return null;
    }

    /** Waits for nextStartedActivity(wanted). */
    public static Intent waitForStartedActivity(String what, Predicate<Intent> wanted, long timeoutMillis)
            throws InterruptedException {
        // A one-element array lets the lambda store the intent it found, since a lambda can't
        // assign to a local variable.
        Intent[] found = new Intent[1];
        waitFor(what, () -> (found[0] = nextStartedActivity(wanted)) != null, timeoutMillis);
        return found[0];
    }

    /** The activity the app started next (it must be of the type), set up as the system does. */
    public static <T extends Activity> T startedActivity(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The next started intent must name the type; this fails the test if the app started some
        // other activity first.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A tap on the route button of the session's notification, as shown in the notification's own layout. */
    public static void tapRoute() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        FrameLayout shade = new FrameLayout(app);
        // Uses the first notification posted. Its RemoteViews are inflated with the FrameLayout as
        // parent, so the button lives in a real view tree that can be clicked.
        shade.addView(shadowOf(nm).getAllNotifications().get(0).contentView.apply(app, shade));
        shade.findViewById(R.id.action0).performClick();
        // Idling runs whatever work the click posted to the main looper before control returns to
        // the test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Connects the bound session to the stand-in server, as a click on a found server does. */
    public static CastService connect() throws InterruptedException {
        CastService service = App.getRemoteService();
        service.connectTo("127.0.0.1");
        // Waits up to 10 s for the session to report it has started.
        waitFor("the session to start", service::isSessionStarted, 10000);
        return service;
    }

    /** The app started (MainActivity set up) and connected; the session is App.getRemoteService(). */
    public static MainActivity startAndConnect() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        connect();
        return main;
    }

    /** A meta-data value of the app's manifest (null: none). */
    public static void setMetaData(String name, String value) {
        Application app = RuntimeEnvironment.getApplication();
        // Changes the package's application meta-data in place, so the app sees the value the next
        // time it reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(name, value);
    }

    public static File tempDir(String prefix) throws Exception {
        return Files.createTempDirectory(prefix).toFile();
    }

    /** size bytes in a pattern, for files whose copies are compared. */
    public static byte[] bytes(int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            // The i / 256 term keeps the pattern from repeating every 256 bytes. For example, i =
            // 0 gives 0, but i = 256 gives 7936 + 1 = 7937, which is 1 as a byte.
            bytes[i] = (byte) (i * 31 + i / 256);
        }
        return bytes;
    }

    /** The first view of the type under root (root itself included, depth first) that passes the test, or null. */
    public static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
        // Searches depth first: the root itself counts and is tested first.
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        // The loop only runs when root is a ViewGroup; a plain view that doesn't match gives null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
