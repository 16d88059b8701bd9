/*
 * Holds one listed file or directory, identified by its uri string, with a display name derived
 * from that uri; equality compares only the uri.
 */
package com.rentevio.ik.filemanager;

import java.io.File;

final class FileEntry {

    public int type;
    public String uri;
    public boolean isDirectory;
    public String name;
    public long size;
    public Object data;

    public FileEntry() {
    }

    public FileEntry(final String uri, final boolean isDirectory) {
        this.uri = uri;
        this.isDirectory = isDirectory;
        final int p = uri.lastIndexOf(File.separator);
        // E.g. "/sdcard/a.txt" gives "a.txt"; a uri with no separator, or just "/", gives an empty
        // name.
        if (p == -1 || uri.length() <= 1) {
            this.name = "";
        } else {
            this.name = uri.substring(p + 1);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof FileEntry) {
            return ((FileEntry) o).uri.equals(uri);
        }
        return super.equals(o);
    }

}
