package a.a.a;

/**
 * Stand-in for ftp4j's FTPAbortedException: the transfer was aborted by b_2.b(boolean).
 */
public class a_2 extends Exception {
}
