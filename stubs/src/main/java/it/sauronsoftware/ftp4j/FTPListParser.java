package it.sauronsoftware.ftp4j;

/**
 * Stand-in for ftp4j's FTPListParser: turns the raw lines of a LIST reply into entries.
 */
public interface FTPListParser {

    FTPFile[] parse(String[] lines) throws FTPListParseException;
}
