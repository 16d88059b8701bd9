package it.sauronsoftware.ftp4j;

/**
 * Stand-in for ftp4j's FTPDataTransferException: the data connection failed during a transfer.
 */
public class FTPDataTransferException extends Exception {

    public FTPDataTransferException(String message, Throwable cause) {
        super(message, cause);
    }
}
