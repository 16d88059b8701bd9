package it.sauronsoftware.ftp4j;

/**
 * Stand-in for ftp4j's FTPListParseException (named in throws clauses; a listing no parser reads
 * yields no entries here).
 */
public class FTPListParseException extends Exception {
}
