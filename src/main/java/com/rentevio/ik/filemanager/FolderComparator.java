/*
 * Orders FolderItems with folders before files, and by name within each group.
 */
package com.rentevio.ik.filemanager;

import java.util.Comparator;

public class FolderComparator implements Comparator {
    /**
     * Only the sign of the result matters. Names compare by UTF-16 code units, so "Zoo" sorts
     * before "apple".
     */
    public int compareFolders(FolderItem folder1, FolderItem folder2) {
        return folder1.isFolder && !folder2.isFolder
                ? -1000
                : !folder1.isFolder && folder2.isFolder
                ? 1000
                : folder1.name.compareTo(folder2.name);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return this.compareFolders((FolderItem) o1, (FolderItem) o2);
    }
}
