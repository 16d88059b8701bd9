package a.a.a;

/**
 * Stand-in for ftp4j's FTPDataTransferListener under the minified name the code uses.
 * b() started, a(int) bytes transferred since the last call, c() completed, d() aborted, e() failed.
 */
public interface k {

    void b();

    void a(int length);

    void c();

    void d();

    void e();
}
