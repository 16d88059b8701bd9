package a.a.a;

/**
 * Stand-in for ftp4j's FTPIllegalReplyException (named in throws clauses; commons-net reports a
 * malformed reply as an IOException instead).
 */
public class o extends Exception {
}
