package com.rentevio.ik.filemanager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import a.a.a.n;

public class ListParserTest {

    /** The DOS-style lines of the PC's FTP: folders, sizes, AM and PM times, names with spaces. */
    @Test
    public void readsFoldersSizesAndNames() {
        n[] entries = new ListParser().a(new String[]{
                "04-05-2016 02:30PM <DIR> My Folder",
                "12-31-2015 11:59AM 3000000000 big clip.mp4",
                "01-01-2016 00:00AM 0 empty.txt"});
        assertEquals(3, entries.length);
        assertEntry(entries[0], 1, 0, "My Folder");
        assertEntry(entries[1], 0, 3000000000L, "big clip.mp4");
        assertEntry(entries[2], 0, 0, "empty.txt");
    }

    private static void assertEntry(n entry, int type, long size, String name) {
        assertEquals(type, entry.b());
        assertEquals(size, entry.c());
        assertEquals(name, entry.a());
    }
}
