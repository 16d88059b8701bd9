/*
 * Part of the stand-in for the PC-side presentation server (see PcServer): one connected phone. It sends the
 * MsgServerInfo, reads 4-byte little-endian length frames (0 = heartbeat; 15 s of silence drops the phone),
 * logs and queues each Message and answers it: brush/spot/board and record states, a simulated media player,
 * the H.264 file as the PC screen's live stream, and files, voice (voice.aac) and the phone's video
 * (live.h264) written into the server's folder.
 */
package pcserver;

import com.c.message.Message;
import com.rentevio.ik.msg.MsgBrush;
import com.rentevio.ik.msg.MsgBrushState;
import com.rentevio.ik.msg.MsgDrawingBoard;
import com.rentevio.ik.msg.MsgDrawingBoardState;
import com.rentevio.ik.msg.MsgFile;
import com.rentevio.ik.msg.MsgLive;
import com.rentevio.ik.msg.MsgLiveClose;
import com.rentevio.ik.msg.MsgLiveData;
import com.rentevio.ik.msg.MsgLiveOpen;
import com.rentevio.ik.msg.MsgMediaPlay;
import com.rentevio.ik.msg.MsgMediaPlayInfo;
import com.rentevio.ik.msg.MsgMediaPlayState;
import com.rentevio.ik.msg.MsgMediaRecord;
import com.rentevio.ik.msg.MsgMediaRecordState;
import com.rentevio.ik.msg.MsgOpenURL;
import com.rentevio.ik.msg.MsgSpot;
import com.rentevio.ik.msg.MsgSpotState;
import com.rentevio.ik.msg.MsgVoiceData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

final class PcClient implements Runnable {

    private final PcServer server;
    private final Socket socket;
    private final DataOutputStream out;
    private final String peer;

    /** Files being received, by MsgFile.fileId; the voice and the phone's video. */
    private final Map<Long, OutputStream> files = new HashMap<>();
    private OutputStream voice, video;

    private ScheduledFuture<?> play;
    private long positionUs;
    private boolean paused;
    private volatile Thread live;

    PcClient(PcServer server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        socket.setSoTimeout(15 * 1000);
        socket.setTcpNoDelay(true);
        out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        peer = "tcp " + socket.getRemoteSocketAddress();
    }

    @Override
    public void run() {
        System.out.println(peer + " connected");
        send(server.serverInfo());
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()))) {
            while (true) {
                int length = Integer.reverseBytes(in.readInt());
                if (length < 0) throw new IOException("bad frame length " + length);
                if (length == 0) continue;
                byte[] body = new byte[length];
                in.readFully(body);
                Message msg = length >= 4 ? Message.fromBytes(body, 0, length) : null;
                PcServer.log(peer, msg);
                if (msg != null) {
                    BlockingQueue<Message> queue = server.received;
                    if (queue != null) queue.add(msg);
                    try {
                        handle(msg);
                    } catch (IOException e) {
                        System.out.println(peer + ": " + e);
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            System.out.println(peer + " silent for 15 s");
        } catch (IOException e) {
            // closed by the phone or by close()
        } finally {
            close();
            closeQuietly(voice);
            closeQuietly(video);
            files.values().forEach(PcClient::closeQuietly);
        }
    }

    void send(Message msg) {
        byte[] body = msg.toBytes();
        if (body != null) write(body);
    }

    void heartbeat() {
        write(new byte[0]);
    }

    void close() {
        if (server.clients.remove(this)) {
            System.out.println(peer + " disconnected");
            closeQuietly(socket);
            stopPlay();
            stopLive();
        }
    }

    private void write(byte[] body) {
        try {
            synchronized (out) {
                out.writeInt(Integer.reverseBytes(body.length));
                out.write(body);
                out.flush();
            }
        } catch (IOException e) {
            // Outside the lock on out: close() takes this client's lock, which a sender may hold.
            close();
        }
    }

    private void handle(Message msg) throws IOException {
        if (msg instanceof MsgBrush) {
            int action = ((MsgBrush) msg).action;
            if (action == MsgBrush.ACTION_REQUEST_OPEN || action == MsgBrush.ACTION_REQUEST_CLOSE) {
                send(new MsgBrushState(action == MsgBrush.ACTION_REQUEST_OPEN ? Message.ON : Message.OFF));
            }
        } else if (msg instanceof MsgSpot) {
            int action = ((MsgSpot) msg).action;
            if (action == MsgSpot.ACTION_REQUEST_OPEN || action == MsgSpot.ACTION_REQUEST_CLOSE) {
                send(new MsgSpotState(action == MsgSpot.ACTION_REQUEST_OPEN ? Message.ON : Message.OFF));
            }
        } else if (msg instanceof MsgDrawingBoard) {
            int action = ((MsgDrawingBoard) msg).action;
            send(new MsgDrawingBoardState(action == MsgDrawingBoard.ACTION_REQUEST_OPEN ? Message.ON : Message.OFF));
        } else if (msg instanceof MsgMediaRecord) {
            // ACTION_STOP, START, PAUSE and RESUME are answered with the STATE_ of the same number.
            int action = ((MsgMediaRecord) msg).action;
            if (action <= MsgMediaRecord.ACTION_RESUME) {
                send(new MsgMediaRecordState(action));
            }
        } else if (msg instanceof MsgOpenURL) {
            if (((MsgOpenURL) msg).type == MsgFile.RES_TYPE_MEDIA) {
                startPlay();
            }
        } else if (msg instanceof MsgMediaPlay) {
            mediaPlay((MsgMediaPlay) msg);
        } else if (msg instanceof MsgLive) {
            MsgLive request = (MsgLive) msg;
            if (request.action == MsgLive.ACTION_START) {
                startLive(request.sessionId);
            } else {
                stopLive();
                MsgLiveClose close = new MsgLiveClose();
                close.sessionId = request.sessionId;
                send(close);
            }
        } else if (msg instanceof MsgFile) {
            receiveFile((MsgFile) msg);
        } else if (msg instanceof MsgVoiceData) {
            if (voice == null) voice = new FileOutputStream(new File(server.dir, "voice.aac"), true);
            if (msg.data != null) voice.write(msg.data);
        } else if (msg instanceof MsgLiveOpen) {
            closeQuietly(video);
            video = new FileOutputStream(new File(server.dir, "live.h264"));
            if (msg.data != null) video.write(msg.data);
        } else if (msg instanceof MsgLiveData) {
            if (video != null && msg.data != null) video.write(msg.data);
        } else if (msg instanceof MsgLiveClose) {
            closeQuietly(video);
            video = null;
        }
    }

    /** Header (CREATE: name, size), DATA chunks, end (VERIFY); OPEN asks the PC to show it and is only logged. */
    private void receiveFile(MsgFile msg) throws IOException {
        if (msg.action == MsgFile.ACTION_FILE_CREATE) {
            closeQuietly(files.remove(msg.fileId));
            files.put(msg.fileId, new FileOutputStream(new File(server.dir, new File(msg.fileName).getName())));
        } else if (msg.action == MsgFile.ACTION_FILE_DATA) {
            OutputStream file = files.get(msg.fileId);
            if (file != null && msg.data != null) file.write(msg.data);
        } else if (msg.action == MsgFile.ACTION_FILE_VERIFY) {
            OutputStream file = files.remove(msg.fileId);
            if (file != null) file.close();
        }
    }

    private synchronized void startPlay() {
        stopPlay();
        positionUs = 0;
        paused = false;
        send(new MsgMediaPlayState(MsgMediaPlayState.STATE_STARTED));
        play = server.timer.scheduleAtFixedRate(this::playTick, 0, 1, TimeUnit.SECONDS);
    }

    /** Once a second: the progress, then one second further unless paused; at the end, stopped. */
    private synchronized void playTick() {
        long durationUs = server.mediaSeconds * 1000000L;
        MsgMediaPlayInfo info = new MsgMediaPlayInfo();
        info.position = Math.min(positionUs, durationUs);
        info.duration = durationUs;
        info.seekable = true;
        info.pausable = true;
        send(info);
        if (positionUs >= durationUs) {
            stopPlay();
            send(new MsgMediaPlayState(MsgMediaPlayState.STATE_STOPPED));
        } else if (!paused) {
            positionUs += 1000000L;
        }
    }

    private synchronized void mediaPlay(MsgMediaPlay msg) {
        if (msg.action == MsgMediaPlay.ACTION_STOP) {
            stopPlay();
            send(new MsgMediaPlayState(MsgMediaPlayState.STATE_STOPPED));
        } else if (play == null) {
            return;
        } else if (msg.action == MsgMediaPlay.ACTION_PAUSE) {
            paused = true;
            send(new MsgMediaPlayState(MsgMediaPlayState.STATE_PAUSED));
        } else if (msg.action == MsgMediaPlay.ACTION_RESUME) {
            paused = false;
            send(new MsgMediaPlayState(MsgMediaPlayState.STATE_RESUME));
        } else if (msg.action == MsgMediaPlay.ACTION_SEEK) {
            positionUs = Math.max(0, msg.position);
        }
    }

    private synchronized void stopPlay() {
        if (play != null) {
            play.cancel(false);
            play = null;
        }
    }

    private synchronized void startLive(long sessionId) {
        if (server.live == null) {
            System.out.println(peer + ": no --h264 file to stream");
            return;
        }
        stopLive();
        live = new Thread(() -> streamLive(sessionId), "live " + peer);
        live.start();
    }

    private synchronized void stopLive() {
        if (live != null) {
            live.interrupt();
            try {
                live.join(1000);
            } catch (InterruptedException ignored) {
            }
            live = null;
        }
    }

    /** The file plays as the PC screen, over and over, until MsgLive stop. */
    private void streamLive(long sessionId) {
        H264File file = server.live;
        MsgLiveOpen open = new MsgLiveOpen();
        open.sessionId = sessionId;
        open.width = server.screenWidth;
        open.height = server.screenHeight;
        open.bitrate = file.bitrate;
        open.frameRate = H264File.FRAME_RATE;
        open.setData(file.codecConfig);
        send(open);
        try {
            for (int i = 0; live == Thread.currentThread(); i = (i + 1) % file.frames.size()) {
                MsgLiveData data = new MsgLiveData(file.frames.get(i), file.keyFrames.get(i));
                data.sessionId = sessionId;
                send(data);
                Thread.sleep(1000 / H264File.FRAME_RATE);
            }
        } catch (InterruptedException ignored) {
        }
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (IOException ignored) {
        }
    }
}
