package a.a.a;

/**
 * Stand-in for ftp4j's FTPException: the server refused a command; the message is its reply.
 */
public class m extends Exception {

    public m(String reply) {
        super(reply.trim());
    }
}
