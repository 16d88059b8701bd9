/*
 * Runs a TcpClient against a real loopback ServerSocket that the test drives as the peer. connect
 * sends the client's bodies into one queue and its error causes into another, then accepts the
 * peer. The tests read both queues with timeouts, so a missing frame or cause fails after a
 * bounded wait instead of hanging.
 */
package com.c.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The framing (4-byte little-endian length, 0 = heartbeat) and the causes of a lost connection. */
@RunWith(RobolectricTestRunner.class)
public class TcpClientTest {
    private ServerSocket serverSocket;
    private final BlockingQueue<byte[]> bodies = new LinkedBlockingQueue<>();
    private final BlockingQueue<Integer> causes = new LinkedBlockingQueue<>();
    private TcpClient client;
    private Socket peer;

    @Before
    public void setUp() throws Exception {
        serverSocket = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
    }

    @After
    public void tearDown() throws Exception {
        if (client != null) client.close();
        if (peer != null) peer.close();
        serverSocket.close();
    }

    private void connect() throws Exception {
        client = new TcpClient("127.0.0.1", serverSocket.getLocalPort());
        client.prepare();
        // Copies only the size bytes from offset, so each queued array is exactly one frame body
        // and can be compared whole.
        client.setDataListener((ip, buf, offset, size) -> bodies.add(Arrays.copyOfRange(buf, offset, offset + size)));
        client.setConnectionCallback(new ConnectionCallback() {
            public void onConnected(String address) {}
            public void onConnectFailed(String address) {}
            public void onError(String address, int cause) { causes.add(cause); }
            public void onClosed() {}
        });
        client.connect();
        peer = serverSocket.accept();
        // Polls every 5 ms for up to 5 s. If the client is still not connected, it returns anyway
        // and the later assertions fail.
        long end = System.currentTimeMillis() + 5000;
        while (!client.connected && System.currentTimeMillis() < end) Thread.sleep(5);
    }

    private static byte[] header(int length) {
        // Little-endian to match the framing: 300 becomes the bytes 0x2C 0x01 0x00 0x00.
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(length).array();
    }

    private static byte[] body(int length, int seed) {
        byte[] body = new byte[length];
        // The pattern depends on position and seed, so a dropped, repeated or swapped byte changes
        // the content; for example, seed 2 at i = 1 gives 33.
        for (int i = 0; i < length; i++) body[i] = (byte) (i * 31 + seed);
        return body;
    }

    @Test
    public void framesInPiecesHeartbeatsAndLargeFrames() throws Exception {
        connect();
        OutputStream out = peer.getOutputStream();
        byte[] a = body(300, 1), b = body(3 * 1024 * 1024 + 5, 2), c = body(9, 3);
        // A lone heartbeat header comes first and must never reach the data listener.
        out.write(header(0));
        // Frame a arrives in four pieces, b (larger than the reader's first buffer) and c in one write.
        byte[] ha = header(a.length);
        out.write(ha, 0, 2); out.flush(); Thread.sleep(50);
        out.write(ha, 2, 2); out.write(a, 0, 100); out.flush(); Thread.sleep(50);
        out.write(a, 100, 200); out.flush();
        ByteBuffer bc = ByteBuffer.allocate(8 + b.length + c.length).order(ByteOrder.LITTLE_ENDIAN);
        bc.putInt(b.length).put(b).putInt(c.length).put(c);
        out.write(bc.array()); out.flush();
        assertArrayEquals(a, bodies.poll(5, TimeUnit.SECONDS));
        assertArrayEquals(b, bodies.poll(5, TimeUnit.SECONDS));
        assertArrayEquals(c, bodies.poll(5, TimeUnit.SECONDS));
        // Nothing more was delivered, so the heartbeat produced no body.
        assertNull(bodies.poll(100, TimeUnit.MILLISECONDS));

        // The client's frames, between its heartbeats.
        assertEquals(a.length, client.send(a, 0, a.length, null));
        DataInputStream in = new DataInputStream(peer.getInputStream());
        int length;
        // Skips any zero-length heartbeats the client sends before its frame. reverseBytes turns
        // the big-endian result of readInt into the little-endian length.
        while ((length = Integer.reverseBytes(in.readInt())) == 0) { }
        byte[] sent = new byte[length];
        in.readFully(sent);
        assertArrayEquals(a, sent);
        assertNull(causes.poll());
    }

    @Test
    public void silentServerAndClosedServerDisconnectWithTheirCauses() throws Exception {
        connect();
        // 15 s without a byte from the server (heartbeats included): the heartbeat thread gives cause 1.
        client.lastActiveTime = System.currentTimeMillis() - 15 * 1000 - 1;
        // Moving lastActiveTime back makes the client look silent without a real wait, and the
        // cause must arrive within 3 s.
        assertEquals(Integer.valueOf(1), causes.poll(3, TimeUnit.SECONDS));
        // Once disconnected, send returns -1.
        assertEquals(-1, client.send(new byte[1], 0, 1, null));
        client.close();
        peer.close();

        connect();
        // Closing the peer ends the client's input, which it reports as cause 2.
        peer.close();
        assertEquals(Integer.valueOf(2), causes.poll(3, TimeUnit.SECONDS));
    }
}
