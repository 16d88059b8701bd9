/*
 * Plain JUnit tests, without Robolectric, of two file helpers: FileOpener.getFileSize summing a
 * temporary folder tree, and FileUtils.writeBytes failing on a path that is a non-empty folder.
 */
package com.rentevio.ik.filemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.c.device.FileUtils;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class FileOpenerTest {

    /** A folder counts all the files below it, at every depth; a file its own length. */
    @Test
    public void sizeOfFolderTreeSumsItsFiles() throws Exception {
        File root = Files.createTempDirectory("tree").toFile();
        new File(root, "sub/deeper").mkdirs();
        new File(root, "empty").mkdirs();
        Files.write(new File(root, "a.txt").toPath(), new byte[10]);
        Files.write(new File(root, "sub/b.txt").toPath(), new byte[20]);
        Files.write(new File(root, "sub/deeper/c.txt").toPath(), new byte[30]);
        // 10 + 20 + 30 = 60; the empty folders add nothing.
        assertEquals(60, FileOpener.getFileSize(root));
        assertEquals(20, FileOpener.getFileSize(new File(root, "sub/b.txt")));
    }

    /** A write that cannot take the file's place (a folder holds the name) reports failure and leaves no temp file. */
    @Test
    public void writeThatCannotReplaceReportsFailure() throws Exception {
        File dir = Files.createTempDirectory("write").toFile();
        new File(dir, "taken/inside").mkdirs();
        // taken holds a child, so no file can take its place.
        assertFalse(FileUtils.writeBytes(new File(dir, "taken"), new byte[3], 0, 3));
        // The folder's only entry is still taken, so no temp file was left beside it.
        assertArrayEquals(new String[]{"taken"}, dir.list());
    }
}
