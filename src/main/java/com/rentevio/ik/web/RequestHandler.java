/*
 * Serves one HTTP connection. It reads the request line and headers, writes a status head through
 * writeHead and, for GET, the file bytes through copy, then closes the socket in every case. Only
 * paths that WebServer has shared and that are regular files get a body. The Range header decides
 * which bytes are sent and whether the status is 200, 206 or 416.
 */
package com.rentevio.ik.web;

import android.net.Uri;

import com.c.device.StreamUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.URLConnection;
import java.util.Locale;

/**
 * Answers one GET or HEAD request for a shared file, with a single byte range if asked (media
 * players seek with ranges), then closes the connection.
 */
final class RequestHandler implements Runnable {

    private final Socket socket;

    RequestHandler(Socket socket) {
        this.socket = socket;
    }

    @Override
    public void run() {
        try {
            // ISO-8859-1 maps each byte to one char, so header bytes pass through unchanged;
            // percent escapes in the path are decoded later by Uri.decode.
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            // e.g. "GET /sdcard/a%20b.mp4 HTTP/1.1"
            String[] request = String.valueOf(reader.readLine()).split(" ");
            String range = null;
            String header;
            // Every header is read up to the blank line before answering, and only the last Range
            // header counts. A null from readLine, meaning the stream ended early, also stops the
            // loop.
            while ((header = reader.readLine()) != null && !header.isEmpty()) {
                if (header.toLowerCase(Locale.US).startsWith("range:")) {
                    range = header.substring(6).trim();
                }
            }
            // String.valueOf turns a missing request line into "null", which splits into one part
            // and is answered 405, like any other malformed line.
            if (request.length < 3 || !("GET".equals(request[0]) || "HEAD".equals(request[0]))) {
                writeHead(out, "405 Method Not Allowed", null, 0, null);
                return;
            }
            // The query string is dropped and the escapes are decoded; for example,
            // "/sdcard/a%20b.mp4?x=1" becomes "/sdcard/a b.mp4", the same form toUrl stored.
            String path = Uri.decode(request[1].split("\\?")[0]);
            File file = new File(path);
            // The decoded path must equal a shared path exactly, so a different spelling of the
            // same file is answered 404.
            if (!WebServer.isShared(path) || !file.isFile()) {
                writeHead(out, "404 Not Found", null, 0, null);
                return;
            }
            long length = file.length();
            long start = 0;
            // For an empty file, end is -1, so a whole-file answer has Content-Length 0.
            long end = length - 1;
            String status = "200 OK";
            if (range != null && range.startsWith("bytes=")) {
                // "a-b", "a-" or "-n" (the last n bytes); a list of ranges is answered whole.
                String[] bounds = range.substring(6).split("-", -1);
                try {
                    if (bounds[0].isEmpty()) {
                        // Suffix form: "-500" on a 2000-byte file gives start 1500 and end 1999. A
                        // suffix longer than the file starts at 0.
                        start = Math.max(0, length - Long.parseLong(bounds[1]));
                    } else {
                        start = Long.parseLong(bounds[0]);
                        if (!bounds[1].isEmpty()) {
                            // An end past the file is clipped; for example, "0-9999" on 2000 bytes
                            // sends bytes 0 to 1999.
                            end = Math.min(end, Long.parseLong(bounds[1]));
                        }
                    }
                    // Reached only when every bound parsed. A list such as "0-1,5-9" fails on its
                    // second bound, "1,5", and falls back to the whole file with 200.
                    status = "206 Partial Content";
                } catch (RuntimeException e) {
                    // Covers both NumberFormatException and a missing bound, as with "bytes=5".
                    // start is reset because it may already hold a parsed value; end is set only
                    // after its own parse succeeds.
                    start = 0;
                }
                // A start at or past the end of the file, for example "3000-" on 2000 bytes, is
                // answered 416, with the file length in Content-Range.
                if (status.startsWith("206") && start > end) {
                    writeHead(out, "416 Range Not Satisfiable", null, 0, "bytes */" + length);
                    return;
                }
            }
            // The type is guessed from the file name alone; unknown extensions are sent as
            // application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            writeHead(out, status, type != null ? type : "application/octet-stream", end - start + 1,
                    status.startsWith("206") ? "bytes " + start + "-" + end + "/" + length : null);
            // HEAD gets the same head, Content-Length included, but no body.
            if ("GET".equals(request[0])) {
                copy(file, start, end - start + 1, out);
            }
            out.flush();
        } catch (IOException ignored) {
            // The client went away.
        } finally {
            // Each connection carries exactly one request, which matches the Connection: close
            // header sent in every head.
            StreamUtils.close(socket);
        }
    }

    /**
     * Writes the status line and headers and flushes them at once. Content-Length is always
     * present, 0 for the error answers, and Accept-Ranges tells clients that ranges may be asked
     * for.
     */
    private static void writeHead(OutputStream out, String status, String type, long length, String contentRange)
            throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n");
        if (type != null) {
            head.append("Content-Type: ").append(type).append("\r\n");
        }
        if (contentRange != null) {
            head.append("Content-Range: ").append(contentRange).append("\r\n");
        }
        head.append("Content-Length: ").append(length).append("\r\n")
                .append("Accept-Ranges: bytes\r\nConnection: close\r\n\r\n");
        out.write(head.toString().getBytes("ISO-8859-1"));
        out.flush();
    }

    /**
     * Sends count bytes from offset start in 64 KiB chunks, stopping early if the file ends first.
     */
    private static void copy(File file, long start, long count, OutputStream out) throws IOException {
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            in.seek(start);
            byte[] buffer = new byte[64 * 1024];
            int n;
            // Each read is capped at the bytes still owed, so nothing past end is sent. Taking the
            // minimum with the buffer length keeps the value within int range before the cast.
            while (count > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, count))) > 0) {
                out.write(buffer, 0, n);
                count -= n;
            }
        } finally {
            in.close();
        }
    }
}
