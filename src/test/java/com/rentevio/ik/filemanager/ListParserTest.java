/*
 * Feeds ListParser three DOS-style listing lines and checks each resulting FTPFile's type, size
 * and name, in the same order as the lines.
 */
package com.rentevio.ik.filemanager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import it.sauronsoftware.ftp4j.FTPFile;

public class ListParserTest {

    /** The DOS-style lines of the PC's FTP: folders, sizes, AM and PM times, names with spaces. */
    @Test
    public void readsFoldersSizesAndNames() {
        FTPFile[] entries = new ListParser().parse(new String[]{
                "04-05-2016 02:30PM <DIR> My Folder",
                "12-31-2015 11:59AM 3000000000 big clip.mp4",
                "01-01-2016 00:00AM 0 empty.txt"});
        assertEquals(3, entries.length);
        // A directory entry is expected to report size 0.
        assertEntry(entries[0], FTPFile.TYPE_DIRECTORY, 0, "My Folder");
        // 3000000000 is above Integer.MAX_VALUE (2147483647), so this entry only passes if the
        // size is read as a long.
        assertEntry(entries[1], FTPFile.TYPE_FILE, 3000000000L, "big clip.mp4");
        assertEntry(entries[2], FTPFile.TYPE_FILE, 0, "empty.txt");
    }

    private static void assertEntry(FTPFile entry, int type, long size, String name) {
        assertEquals(type, entry.getType());
        assertEquals(size, entry.getSize());
        assertEquals(name, entry.getName());
    }
}
