/*
 * toUrl records a path and builds its URL; RequestHandler later checks that record before serving.
 * start must run before URLs are handed out, since it fixes the port they carry. stop only closes
 * the listening socket; handlers already running finish their own requests.
 */
package com.rentevio.ik.web;

import android.net.Uri;

import com.c.device.NetUtils;
import com.c.device.StreamUtils;
import com.c.net.Messenger;
import com.rentevio.whiteboard.App;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 本机 Web 服务器，让 PC 通过 HTTP 读取本机文件。
 * <p>
 * Only the files whose URLs toUrl made are served, at the device's own address on a port chosen
 * when it starts; each connection gets one request on its own thread.
 */
public final class WebServer implements Runnable {

    /**
     * The set only grows, so a shared path stays readable until the process ends. It is
     * synchronized because toUrl and the handler threads use it at the same time.
     */
    private static final Set<String> sharedPaths = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Static and volatile so that toUrl on any thread sees the port start chose. It is 0 before
     * start, giving URLs that carry port 0.
     */
    private static volatile int port;
    private ServerSocket serverSocket;

    /**
     * The device's address: the one the connection service tracks, else the Wi-Fi address.
     */
    private static String getIp() {
        Messenger client = App.getRemoteClient();
        String ip = client != null ? client.getIp() : null;
        return ip != null ? ip : NetUtils.getWifiIp(App.getInstance());
    }

    /**
     * 获取本机文件的 URL，此后该文件可被读取
     */
    public static String toUrl(String path) {
        sharedPaths.add(path);
        // The path is encoded with "/" kept as is; for example, "/sdcard/a b.mp4" becomes
        // "/sdcard/a%20b.mp4".
        return "http://" + getIp() + ":" + port + Uri.encode(path, "/");
    }

    static boolean isShared(String path) {
        return sharedPaths.contains(path);
    }

    public void start() throws IOException {
        String ip = getIp();
        // Port 0 lets the system pick a free port, with a backlog of 50. The socket binds to the
        // device address, or to all addresses when that address is unknown.
        serverSocket = new ServerSocket(0, 50, ip != null ? InetAddress.getByName(ip) : null);
        port = serverSocket.getLocalPort();
        new Thread(this, "WebServer").start();
    }

    public void stop() {
        StreamUtils.close(serverSocket);
    }

    @Override
    public void run() {
        // Kept in a local variable so the loop keeps using this socket even if start runs again
        // and replaces the field.
        ServerSocket server = serverSocket;
        // stop() closes the socket, which ends accept() with an exception and the loop.
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                // One thread per connection, so a slow transfer does not hold up accept; the
                // handler closes its socket itself.
                new Thread(new RequestHandler(socket)).start();
            } catch (IOException ignored) {
            }
        }
    }
}
