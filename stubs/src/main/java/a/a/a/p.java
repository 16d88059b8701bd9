package a.a.a;

/**
 * Stand-in for ftp4j's FTPListParseException (named in throws clauses; a listing no parser reads
 * yields no entries here).
 */
public class p extends Exception {
}
