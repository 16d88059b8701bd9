package it.sauronsoftware.ftp4j;

/**
 * Stand-in for ftp4j's FTPIllegalReplyException (named in throws clauses; commons-net reports a
 * malformed reply as an IOException instead).
 */
public class FTPIllegalReplyException extends Exception {
}
