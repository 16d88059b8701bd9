/*
 * Stands in for the PC-side presentation server, a host program that commands its machine and can't be had.
 * This plain stand-in speaks the app's protocol on 127.0.0.1 only: TCP (4-byte little-endian length frames of
 * Message, heartbeats; one PcClient per phone), UDP discovery answered with its MsgServerInfo, FTP (PcFtp) and
 * HTTP serving the files of a folder. It logs one line per message it receives.
 * Run: main(args) (options below, console commands `edit TEXT`, `size W H`, `drop`); in a test: set the public
 * fields, start(), take the TCP messages received with poll(type, timeout) or from received, stop() (one start
 * per instance).
 */
package pcserver;

import com.c.device.Logger;
import com.c.message.Message;
import com.google.gson.Gson;
import com.rentevio.ik.msg.MsgClientInfo;
import com.rentevio.ik.msg.MsgConfigChanged;
import com.rentevio.ik.msg.MsgEditText;
import com.rentevio.ik.msg.MsgServerInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PcServer {

    static final String HOST = "127.0.0.1";
    /** Broadcast address of 127.0.0.1/8: a socket bound to 127.0.0.1 does not get the discovery broadcast. */
    static final String BROADCAST = "127.255.255.255";
    static final Gson GSON = new Gson();

    public String name = "PcServer", user = "pc", password = "pc";
    public int port = 20159, ftpPort = 2121, httpPort = 8080;
    /** Protocol version; the app shows its tip screen below 20160630. */
    public int versionCode = 20160630;
    /** Screen size; also the size announced for the live stream of the h264 file. */
    public int screenWidth = 1920, screenHeight = 1080;
    /** Length of the media file that a MsgOpenURL "plays". */
    public int mediaSeconds = 60;
    /** Folder for received files, voice and video, and the FTP root. */
    public File dir = new File("target/pcserver");
    /** Folder served over HTTP (dir when null); the H.264 Annex-B file streamed as the PC screen (none when null). */
    public File httpDir, h264;
    /** Every message received over TCP, in order; null keeps none. */
    public volatile BlockingQueue<Message> received = new LinkedBlockingQueue<>();

    final List<PcClient> clients = new CopyOnWriteArrayList<>();
    final ExecutorService pool = Executors.newCachedThreadPool();
    final ScheduledExecutorService timer = Executors.newScheduledThreadPool(2);
    H264File live;
    private final long serverId = System.currentTimeMillis();
    private ServerSocket serverSocket;
    private DatagramSocket udp, udpBroadcast;
    private FtpServer ftp;
    private HttpServer http;

    public void start() throws Exception {
        dir.mkdirs();
        if (h264 != null) {
            live = new H264File(h264);
        }
        ftp = PcFtp.start(this);
        http = HttpServer.create(new InetSocketAddress(HOST, httpPort), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(HOST, port));
        udp = new DatagramSocket(new InetSocketAddress(HOST, port));
        udpBroadcast = new DatagramSocket(new InetSocketAddress(BROADCAST, port));
        pool.execute(this::accept);
        pool.execute(() -> discover(udp));
        pool.execute(() -> discover(udpBroadcast));
        timer.scheduleAtFixedRate(() -> clients.forEach(PcClient::heartbeat), 3, 3, TimeUnit.SECONDS);
        System.out.println("PcServer " + name + " on " + HOST + ": tcp/udp " + port + ", " + serverInfo().ftpUrl
                + ", http " + httpPort + ", dir " + dir.getAbsolutePath());
    }

    public void stop() {
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
        if (udp != null) udp.close();
        if (udpBroadcast != null) udpBroadcast.close();
        drop();
        if (ftp != null) ftp.stop();
        if (http != null) http.stop(0);
        timer.shutdownNow();
        pool.shutdownNow();
    }

    /** Sends to every connected phone. */
    public void send(Message msg) {
        for (PcClient client : clients) {
            client.send(msg);
        }
    }

    public void editText(String text) {
        MsgEditText msg = new MsgEditText();
        msg.content = text;
        send(msg);
    }

    public void configChanged(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        MsgConfigChanged msg = new MsgConfigChanged();
        msg.screenWidth = width;
        msg.screenHeight = height;
        send(msg);
    }

    /** Closes every phone's connection. */
    public void drop() {
        for (PcClient client : clients) {
            client.close();
        }
    }

    /** Takes received messages until one of the type comes (others are dropped); null after the timeout. */
    public <T extends Message> T poll(Class<T> type, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        for (long left = timeoutMillis; left > 0; left = end - System.currentTimeMillis()) {
            Message msg = received.poll(left, TimeUnit.MILLISECONDS);
            if (type.isInstance(msg)) {
                return type.cast(msg);
            }
        }
        return null;
    }

    MsgServerInfo serverInfo() {
        MsgServerInfo info = new MsgServerInfo();
        info.serverId = serverId;
        info.name = name;
        info.platform = MsgServerInfo.PLATFORM_PC;
        info.versionName = String.valueOf(versionCode);
        info.versionCode = versionCode;
        info.screenWidth = screenWidth;
        info.screenHeight = screenHeight;
        info.ftpUrl = "ftp://" + user + ":" + password + "@" + HOST + ":" + ftpPort;
        info.useable = true;
        return info;
    }

    static void log(String from, Message msg) {
        System.out.println(from + " <- " + (msg == null ? "(unreadable)" : msg.getClass().getSimpleName() + " " + GSON.toJson(msg)));
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                PcClient client = new PcClient(this, serverSocket.accept());
                clients.add(client);
                pool.execute(client);
            } catch (IOException e) {
                if (!serverSocket.isClosed()) System.out.println("accept: " + e);
            }
        }
    }

    /** A datagram holding a MsgClientInfo is a probe; the answer goes from 127.0.0.1 to its sender. */
    private void discover(DatagramSocket socket) {
        byte[] buf = new byte[65536];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                Message msg = packet.getLength() >= 4 ? Message.fromBytes(buf, 0, packet.getLength()) : null;
                log("udp " + packet.getSocketAddress(), msg);
                if (msg instanceof MsgClientInfo) {
                    byte[] answer = serverInfo().toBytes();
                    udp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                if (!socket.isClosed()) System.out.println("udp: " + e);
            }
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        System.out.println("http <- " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
        File root = (httpDir != null ? httpDir : dir).getCanonicalFile();
        File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (!file.isFile() || !file.toPath().startsWith(root.toPath())) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(200, head || file.length() == 0 ? -1 : file.length());
            if (!head) Files.copy(file.toPath(), exchange.getResponseBody());
        }
        exchange.close();
    }

    /**
     * Options: --port, --ftp-port, --http-port, --dir, --http-dir, --h264 FILE, --name, --size WxH, --version,
     * --user, --password, --media-seconds.
     */
    public static void main(String[] args) throws Exception {
        // Off Android, android.util.Log (behind Logger, which Message calls on a bad message) is not usable.
        Logger.level = 0;
        PcServer server = new PcServer();
        server.received = null;
        for (int i = 0; i < args.length; i += 2) {
            String value = args[i + 1];
            switch (args[i]) {
                case "--port": server.port = Integer.parseInt(value); break;
                case "--ftp-port": server.ftpPort = Integer.parseInt(value); break;
                case "--http-port": server.httpPort = Integer.parseInt(value); break;
                case "--dir": server.dir = new File(value); break;
                case "--http-dir": server.httpDir = new File(value); break;
                case "--h264": server.h264 = new File(value); break;
                case "--name": server.name = value; break;
                case "--size":
                    String[] size = value.split("x");
                    server.screenWidth = Integer.parseInt(size[0]);
                    server.screenHeight = Integer.parseInt(size[1]);
                    break;
                case "--version": server.versionCode = Integer.parseInt(value); break;
                case "--user": server.user = value; break;
                case "--password": server.password = value; break;
                case "--media-seconds": server.mediaSeconds = Integer.parseInt(value); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        server.start();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            if (line.startsWith("edit ")) {
                server.editText(line.substring(5));
            } else if (words[0].equals("size") && words.length == 3) {
                server.configChanged(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
            } else if (words[0].equals("drop")) {
                server.drop();
            } else if (!line.trim().isEmpty()) {
                System.out.println("commands: edit TEXT | size W H | drop");
            }
        }
        // Without a console (stdin closed) it serves on until the process is ended.
        Thread.currentThread().join();
    }
}
