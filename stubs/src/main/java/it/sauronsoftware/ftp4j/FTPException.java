package it.sauronsoftware.ftp4j;

/**
 * Stand-in for ftp4j's FTPException: the server refused a command; the message is its reply.
 */
public class FTPException extends Exception {

    /**
     * Keeps no reply code, unlike ftp4j's FTPException, which has getCode().
     */
    public FTPException(String reply) {
        super(reply.trim());
    }
}
