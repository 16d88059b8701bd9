package a.a.a;

/**
 * Stand-in for ftp4j's FTPDataTransferException: the data connection failed during a transfer.
 */
public class j extends Exception {

    public j(String message, Throwable cause) {
        super(message, cause);
    }
}
