package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPCmd;
import org.apache.commons.net.ftp.FTPFileEntryParser;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.parser.CompositeFileEntryParser;
import org.apache.commons.net.ftp.parser.NTFTPEntryParser;
import org.apache.commons.net.ftp.parser.UnixFTPEntryParser;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ftp4j's FTPClient; commons-net's FTPClient does the protocol work. Passive mode, as
 * in ftp4j. Transfers copy through the data socket here, so abortCurrentDataTransfer(boolean) can
 * abort one from another thread by closing that socket.
 */
public class FTPClient {

    public static final int TYPE_AUTO = 0;
    public static final int TYPE_TEXTUAL = 1;
    public static final int TYPE_BINARY = 2;

    private final Connection connection = new Connection();
    private FTPListParser listParser;
    /** TYPE_AUTO (sent as binary here), TYPE_TEXTUAL or TYPE_BINARY. */
    private int type;
    private final Object lock = new Object();
    private Socket dataSocket;
    private boolean aborted;

    public FTPClient() {
        // ftp4j's default connect timeout
        connection.setConnectTimeout(10000);
    }

    /** The parser gets the raw LIST lines before commons-net's own parsers. */
    public void addListParser(FTPListParser parser) {
        // Replaces any parser added before, while ftp4j's FTPClient keeps every added parser and
        // tries each in turn.
        listParser = parser;
    }

    /** Used for commands and listings. */
    public void setCharset(String charset) {
        connection.setControlEncoding(charset);
    }

    /** Applied before each transfer. */
    public void setType(int type) {
        this.type = type;
    }

    public boolean isConnected() {
        return connection.isConnected();
    }

    /**
     * Returns nothing and makes no check for an existing connection, while ftp4j's connect returns
     * the server's welcome lines and throws IllegalStateException when already connected.
     */
    public void connect(String host, int port) throws IOException, FTPException {
        connection.connect(host, port);
        if (!FTPReply.isPositiveCompletion(connection.getReplyCode())) {
            String reply = connection.getReplyString();
            connection.disconnect();
            throw new FTPException(reply);
        }
        connection.enterLocalPassiveMode();
    }

    public void login(String user, String password) throws IOException, FTPException {
        if (!connection.login(user, password)) {
            throw new FTPException(connection.getReplyString());
        }
    }

    /** QUIT first when sendQuitCommand is true, then the socket is closed either way. */
    public void disconnect(boolean sendQuitCommand) throws IOException {
        try {
            if (sendQuitCommand) {
                connection.logout();
            }
        } finally {
            connection.disconnect();
        }
    }

    public void changeDirectory(String path) throws IOException, FTPException {
        if (!connection.changeWorkingDirectory(path)) {
            throw new FTPException(connection.getReplyString());
        }
    }

    public long fileSize(String path) throws IOException, FTPException {
        applyType();
        String size = connection.getSize(path);
        if (size == null) {
            throw new FTPException(connection.getReplyString());
        }
        return Long.parseLong(size.trim());
    }

    public void createDirectory(String name) throws IOException, FTPException {
        if (!connection.makeDirectory(name)) {
            throw new FTPException(connection.getReplyString());
        }
    }

    /**
     * Lists the current directory. The registered parser reads the raw lines first; if it throws,
     * commons-net's Unix and DOS parsers read them ("." and ".." are left out).
     */
    public FTPFile[] list() throws IOException, FTPException {
        Socket socket = openData(FTPCmd.LIST, null);
        List<String> lines = new ArrayList<String>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), connection.getControlEncoding()));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.trim().length() > 0) {
                    lines.add(line);
                }
            }
        } finally {
            closeData(socket);
        }
        if (!connection.completePendingCommand()) {
            throw new FTPException(connection.getReplyString());
        }
        String[] raw = lines.toArray(new String[lines.size()]);
        if (listParser != null) {
            try {
                return listParser.parse(raw);
            } catch (RuntimeException | FTPListParseException e) {
                // not in the registered parser's format
            }
        }
        FTPFileEntryParser parser = new CompositeFileEntryParser(new FTPFileEntryParser[] {
                new UnixFTPEntryParser(), new NTFTPEntryParser()});
        List<FTPFile> entries = new ArrayList<FTPFile>();
        for (String line : raw) {
            org.apache.commons.net.ftp.FTPFile file = parser.parseFTPEntry(line);
            // Lines that no parser reads are dropped here, while ftp4j's list() throws
            // FTPListParseException when none of its parsers can read the listing.
            if (file == null || ".".equals(file.getName()) || "..".equals(file.getName())) {
                continue;
            }
            FTPFile entry = new FTPFile();
            entry.setName(file.getName());
            entry.setType(file.getType());
            entry.setSize(file.getSize());
            if (file.getTimestamp() != null) {
                entry.setModifiedDate(file.getTimestamp().getTime());
            }
            entries.add(entry);
        }
        return entries.toArray(new FTPFile[entries.size()]);
    }

    public void download(String remote, File local) throws IOException, FTPException, FTPAbortedException, FTPDataTransferException {
        download(remote, local, null);
    }

    public void download(String remote, File local, FTPDataTransferListener listener) throws IOException, FTPException, FTPAbortedException, FTPDataTransferException {
        OutputStream out = new FileOutputStream(local);
        Socket socket;
        try {
            applyType();
            socket = openData(FTPCmd.RETR, remote);
        } catch (IOException | FTPException e) {
            out.close();
            throw e;
        }
        transfer(socket, socket.getInputStream(), out, listener);
    }

    /** Uploads into the current directory under the file's name. */
    public void upload(File local) throws IOException, FTPException, FTPAbortedException, FTPDataTransferException {
        upload(local, null);
    }

    /** Uploads into the current directory under the file's name. */
    public void upload(File local, FTPDataTransferListener listener) throws IOException, FTPException, FTPAbortedException, FTPDataTransferException {
        InputStream in = new FileInputStream(local);
        Socket socket;
        try {
            applyType();
            socket = openData(FTPCmd.STOR, local.getName());
        } catch (IOException | FTPException e) {
            in.close();
            throw e;
        }
        transfer(socket, in, socket.getOutputStream(), listener);
    }

    /**
     * Called from another thread: closes the data connection, so the transfer ends with the
     * listener's aborted() and FTPAbortedException. ABOR is not sent on the control connection,
     * which the transfer thread owns; the server answers the closed connection itself.
     */
    public void abortCurrentDataTransfer(boolean sendAborCommand) {
        synchronized (lock) {
            aborted = true;
            close(dataSocket);
        }
    }

    private void applyType() throws IOException {
        connection.setFileType(type == TYPE_TEXTUAL ? FTP.ASCII_FILE_TYPE : FTP.BINARY_FILE_TYPE);
    }

    private Socket openData(FTPCmd command, String arg) throws IOException, FTPException {
        Socket socket = connection.openDataConnection(command, arg);
        if (socket == null) {
            throw new FTPException(connection.getReplyString());
        }
        synchronized (lock) {
            aborted = false;
            dataSocket = socket;
        }
        return socket;
    }

    private void closeData(Socket socket) {
        synchronized (lock) {
            dataSocket = null;
        }
        close(socket);
    }

    private void transfer(Socket socket, InputStream in, OutputStream out, FTPDataTransferListener listener) throws IOException, FTPAbortedException, FTPDataTransferException {
        IOException error = null;
        if (listener != null) {
            listener.started();
        }
        try {
            byte[] buffer = new byte[8192];
            for (int count = in.read(buffer); count != -1; count = in.read(buffer)) {
                out.write(buffer, 0, count);
                if (listener != null) {
                    listener.transferred(count);
                }
            }
            out.flush();
        } catch (IOException e) {
            error = e;
        } finally {
            close(in);
            close(out);
            closeData(socket);
        }
        boolean wasAborted;
        synchronized (lock) {
            wasAborted = aborted;
        }
        // The closing reply (226, or 426 after an abort) is read in every case.
        boolean completed = false;
        try {
            completed = connection.completePendingCommand();
        } catch (IOException e) {
            if (error == null) {
                error = e;
            }
        }
        if (wasAborted) {
            if (listener != null) {
                listener.aborted();
            }
            throw new FTPAbortedException();
        }
        if (error != null || !completed) {
            if (listener != null) {
                listener.failed();
            }
            throw new FTPDataTransferException(error != null ? error.toString() : connection.getReplyString(), error);
        }
        if (listener != null) {
            listener.completed();
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** commons-net's client, which opens the data connections for the transfers here. */
    private static final class Connection extends org.apache.commons.net.ftp.FTPClient {

        Socket openDataConnection(FTPCmd command, String arg) throws IOException {
            return _openDataConnection_(command, arg);
        }
    }
}
