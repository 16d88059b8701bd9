package a.a.a;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPCmd;
import org.apache.commons.net.ftp.FTPFile;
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
 * Stand-in for ftp4j's FTPClient under the minified name the code uses; commons-net's FTPClient does
 * the protocol work. Passive mode, as in ftp4j. Transfers copy through the data socket here, so
 * b(boolean) can abort one from another thread by closing that socket.
 */
public class b_2 extends FTPClient {

    private q listParser;
    /** 0 auto (sent as binary here), 1 text, 2 binary. */
    private int type;
    private final Object lock = new Object();
    private Socket dataSocket;
    private boolean aborted;

    public b_2() {
        // ftp4j's default connect timeout
        setConnectTimeout(10000);
    }

    /** addListParser: the parser gets the raw LIST lines before commons-net's own parsers. */
    public void a(q parser) {
        listParser = parser;
    }

    /** setCharset, used for commands and listings. */
    public void a(String charset) {
        setControlEncoding(charset);
    }

    /** setType, applied before each transfer. */
    public void a(int type) {
        this.type = type;
    }

    /** isConnected. */
    public boolean a() {
        return isConnected();
    }

    /** connect. */
    public void a(String host, int port) throws IOException, m {
        connect(host, port);
        if (!FTPReply.isPositiveCompletion(getReplyCode())) {
            String reply = getReplyString();
            disconnect();
            throw new m(reply);
        }
        enterLocalPassiveMode();
    }

    /** login. */
    public void a(String user, String password) throws IOException, m {
        if (!login(user, password)) {
            throw new m(getReplyString());
        }
    }

    /** disconnect(sendQuitCommand): QUIT first when true, then the socket is closed either way. */
    public void a(boolean sendQuit) throws IOException {
        try {
            if (sendQuit) {
                logout();
            }
        } finally {
            disconnect();
        }
    }

    /** changeDirectory. */
    public void b(String path) throws IOException, m {
        if (!changeWorkingDirectory(path)) {
            throw new m(getReplyString());
        }
    }

    /** fileSize. */
    public long c(String path) throws IOException, m {
        applyType();
        String size = getSize(path);
        if (size == null) {
            throw new m(getReplyString());
        }
        return Long.parseLong(size.trim());
    }

    /** createDirectory. */
    public void d(String name) throws IOException, m {
        if (!makeDirectory(name)) {
            throw new m(getReplyString());
        }
    }

    /**
     * list() of the current directory. The registered parser reads the raw lines first; if it
     * throws, commons-net's Unix and DOS parsers read them ("." and ".." are left out).
     */
    public n[] e() throws IOException, m {
        Socket socket = openData(FTPCmd.LIST, null);
        List<String> lines = new ArrayList<String>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), getControlEncoding()));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.trim().length() > 0) {
                    lines.add(line);
                }
            }
        } finally {
            closeData(socket);
        }
        if (!completePendingCommand()) {
            throw new m(getReplyString());
        }
        String[] raw = lines.toArray(new String[lines.size()]);
        if (listParser != null) {
            try {
                return listParser.a(raw);
            } catch (RuntimeException e) {
                // not in the registered parser's format
            }
        }
        FTPFileEntryParser parser = new CompositeFileEntryParser(new FTPFileEntryParser[] {
                new UnixFTPEntryParser(), new NTFTPEntryParser()});
        List<n> entries = new ArrayList<n>();
        for (String line : raw) {
            FTPFile file = parser.parseFTPEntry(line);
            if (file == null || ".".equals(file.getName()) || "..".equals(file.getName())) {
                continue;
            }
            n entry = new n();
            entry.a(file.getName());
            entry.a(file.getType());
            entry.a(file.getSize());
            if (file.getTimestamp() != null) {
                entry.a(file.getTimestamp().getTime());
            }
            entries.add(entry);
        }
        return entries.toArray(new n[entries.size()]);
    }

    /** download(remote, local). */
    public void a(String remote, File local) throws IOException, m, a_2, j {
        a(remote, local, null);
    }

    /** download(remote, local, listener). */
    public void a(String remote, File local, k listener) throws IOException, m, a_2, j {
        OutputStream out = new FileOutputStream(local);
        Socket socket;
        try {
            applyType();
            socket = openData(FTPCmd.RETR, remote);
        } catch (IOException | m e) {
            out.close();
            throw e;
        }
        transfer(socket, socket.getInputStream(), out, listener);
    }

    /** upload(local) into the current directory under the file's name. */
    public void a(File local) throws IOException, m, a_2, j {
        a(local, null);
    }

    /** upload(local, listener) into the current directory under the file's name. */
    public void a(File local, k listener) throws IOException, m, a_2, j {
        InputStream in = new FileInputStream(local);
        Socket socket;
        try {
            applyType();
            socket = openData(FTPCmd.STOR, local.getName());
        } catch (IOException | m e) {
            in.close();
            throw e;
        }
        transfer(socket, in, socket.getOutputStream(), listener);
    }

    /**
     * abortCurrentDataTransfer, called from another thread: closes the data connection, so the
     * transfer ends with the listener's d() and a_2. ABOR is not sent on the control connection,
     * which the transfer thread owns; the server answers the closed connection itself.
     */
    public void b(boolean sendAbor) {
        synchronized (lock) {
            aborted = true;
            close(dataSocket);
        }
    }

    private void applyType() throws IOException {
        setFileType(type == 1 ? FTP.ASCII_FILE_TYPE : FTP.BINARY_FILE_TYPE);
    }

    private Socket openData(FTPCmd command, String arg) throws IOException, m {
        Socket socket = _openDataConnection_(command, arg);
        if (socket == null) {
            throw new m(getReplyString());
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

    private void transfer(Socket socket, InputStream in, OutputStream out, k listener) throws IOException, a_2, j {
        IOException error = null;
        if (listener != null) {
            listener.b();
        }
        try {
            byte[] buffer = new byte[8192];
            for (int count = in.read(buffer); count != -1; count = in.read(buffer)) {
                out.write(buffer, 0, count);
                if (listener != null) {
                    listener.a(count);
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
            completed = completePendingCommand();
        } catch (IOException e) {
            if (error == null) {
                error = e;
            }
        }
        if (wasAborted) {
            if (listener != null) {
                listener.d();
            }
            throw new a_2();
        }
        if (error != null || !completed) {
            if (listener != null) {
                listener.e();
            }
            throw new j(error != null ? error.toString() : getReplyString(), error);
        }
        if (listener != null) {
            listener.c();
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
}
