package it.sauronsoftware.ftp4j;

/**
 * Stand-in for ftp4j's FTPAbortedException: the transfer was aborted by
 * FTPClient.abortCurrentDataTransfer(boolean).
 */
public class FTPAbortedException extends Exception {
}
