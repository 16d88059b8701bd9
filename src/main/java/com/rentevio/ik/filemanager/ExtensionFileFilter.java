/*
 * Decides which entries a directory listing shows. Entries that do not exist and hidden entries
 * are always rejected. Directories pass unless the directories-only flag is set. Plain files pass
 * only when their extension is in the configured list, or always when that list is null.
 */
package com.rentevio.ik.filemanager;

import java.io.File;
import java.io.FileFilter;

class ExtensionFileFilter implements FileFilter {
    private final String[] extensions;
    private boolean directoriesOnly;

    public ExtensionFileFilter() {
        this(null);
    }

    public ExtensionFileFilter(String[] extensions) {
        if (extensions != null) {
            this.extensions = extensions;
        } else {
            this.extensions = null;
        }
    }

    /**
     * Counts as hidden any name starting with a dot, and any directory holding a .nomedia file;
     * for example, a folder Music containing Music/.nomedia is hidden.
     */
    public static boolean isHidden(File file) {
        if (file.isDirectory() && new File(file, ".nomedia").exists()) {
            return true;
        }
        return file.getName().startsWith(".");
    }

    public void setDirectoriesOnly(boolean directoriesOnly) {
        this.directoriesOnly = directoriesOnly;
    }

    @Override
    public boolean accept(File pathname) {
        if (!pathname.exists() || isHidden(pathname)) {
            return false;
        }

        if (pathname.isDirectory()) {
            if (directoriesOnly) {
                return false;
            }
        } else {
            // A null list, as left by the no-argument constructor, accepts every visible file.
            if (extensions != null) {
                String fileExtension = FileListFragment.getFileExtension(pathname.getName());
                if (!FileListFragment.containsExtension(extensions, fileExtension)) {
                    return false;
                }
            }
        }

        return true;
    }

}
