package a.a.a;

/**
 * Stand-in for ftp4j's FTPListParser: turns the raw lines of a LIST reply into entries.
 */
public interface q {

    n[] a(String[] lines);
}
