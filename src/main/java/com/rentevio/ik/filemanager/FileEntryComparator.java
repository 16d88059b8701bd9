/*
 * Orders file entries with every directory before every file, then by name using case-sensitive
 * String.compareTo; only the sign of ±1000 matters.
 */
package com.rentevio.ik.filemanager;

import java.util.Comparator;

public class FileEntryComparator implements Comparator {

    public int compareItems(FileEntry fa, FileEntry fb) {
        if (fa.isDirectory && !fb.isDirectory) {
            return -1000;
        }
        if (!fa.isDirectory && fb.isDirectory) {
            return 1000;
        }
        return fa.name.compareTo(fb.name);
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareItems((FileEntry) lhs, (FileEntry) rhs);
    }

}
