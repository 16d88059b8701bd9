package com.rentevio.whiteboard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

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
        shadowOf(cm).setActiveNetworkInfo(network);
    }

    private static ServiceController<RemoteControlService> serviceController;
    private static PcServer server;

    /** Does what the host does for App.bindRemoteService(): creates the service and hands its binder over. */
    public static RemoteControlService bindService() {
        Application app = RuntimeEnvironment.getApplication();
        serviceController = Robolectric.buildService(RemoteControlService.class).create();
        RemoteControlService service = serviceController.get();
        Intent intent = new Intent(app, RemoteControlService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, RemoteControlService.class), service.onBind(intent));
        return service;
    }

    /** Loopback Wi-Fi, the bound service and a running stand-in server; undo with tearDown(). */
    public static PcServer setUp() throws Exception {
        useLoopbackWifi();
        bindService();
        return server = startServer();
    }

    /** Stops the server and the service; App's static service reference goes as when the host kills it. */
    public static void tearDown() {
        if (server != null) {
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
    public static PcServer startServer() throws Exception {
        PcServer server = new PcServer();
        server.dir = Files.createTempDirectory("pcserver").toFile();
        server.ftpPort = 20121;
        server.httpPort = 20180;
        server.start();
        return server;
    }

    /** Runs the main looper until the condition holds, failing after timeoutMillis. */
    public static void waitFor(String what, BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Connects the bound session to the stand-in server, as a click on a found server does. */
    public static CastService connect() throws InterruptedException {
        CastService service = App.getRemoteService();
        service.setLastServer("127.0.0.1");
        waitFor("the session to start", service::isReady, 10000);
        return service;
    }

    public static File tempDir(String prefix) throws Exception {
        return Files.createTempDirectory(prefix).toFile();
    }
}
