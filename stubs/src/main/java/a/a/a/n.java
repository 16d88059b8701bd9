package a.a.a;

import java.util.Date;

/**
 * Stand-in for ftp4j's FTPFile: one entry of a listing. Type 0 is a file, 1 a directory, 2 a link.
 */
public class n {

    private String name;
    private int type;
    private long size;
    private Date modifiedDate;

    public void a(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public void a(int type) {
        this.type = type;
    }

    public void a(long size) {
        this.size = size;
    }

    public void a(String name) {
        this.name = name;
    }

    public String a() {
        return name;
    }

    public int b() {
        return type;
    }

    public long c() {
        return size;
    }
}
