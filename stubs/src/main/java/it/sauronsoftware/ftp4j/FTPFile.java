package it.sauronsoftware.ftp4j;

import java.util.Date;

/**
 * Stand-in for ftp4j's FTPFile: one entry of a listing.
 */
public class FTPFile {

    public static final int TYPE_FILE = 0;
    public static final int TYPE_DIRECTORY = 1;
    public static final int TYPE_LINK = 2;

    private String name;
    private int type;
    private long size;
    /**
     * There is no getter for this here, unlike ftp4j's FTPFile, which has getModifiedDate().
     */
    private Date modifiedDate;

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public long getSize() {
        return size;
    }
}
