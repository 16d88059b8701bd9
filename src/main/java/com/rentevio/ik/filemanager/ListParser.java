/*
 * Parses listing lines of the form "date time size-or-<DIR> name" into FTPFile entries, one per
 * input line.
 */
package com.rentevio.ik.filemanager;

import it.sauronsoftware.ftp4j.FTPFile;
import it.sauronsoftware.ftp4j.FTPListParser;

import java.text.ParseException;

final class ListParser implements FTPListParser {

    @Override
    public FTPFile[] parse(final String[] lines) {
        final FTPFile[] ret = new FTPFile[lines.length];
        int entryCount = 0;
        for (String entry : lines) {
            ret[entryCount] = new FTPFile();
            // p is the second space, so substring(0, p) holds the date and time for
            // FtpTask.dateFormat; an unparseable date leaves the modified date unset.
            int p = entry.indexOf(" ", entry.indexOf(" ") + 1);
            try {
                ret[entryCount].setModifiedDate(FtpTask.dateFormat.parse(entry.substring(0, p)));
            } catch (ParseException ignored) {
            }
            entry = entry.substring(p).trim();
            p = entry.indexOf(" ");
            // E.g. after the date, "  1024 my notes.txt" trims to size 1024 and name "my
            // notes.txt"; names may contain spaces.
            final String valueSize = entry.substring(0, p);
            if ("<DIR>".equals(valueSize)) {
                ret[entryCount].setType(FTPFile.TYPE_DIRECTORY);
            } else {
                ret[entryCount].setType(FTPFile.TYPE_FILE);
                ret[entryCount].setSize(Long.parseLong(valueSize));
            }
            ret[entryCount].setName(entry.substring(p + 1));
            entryCount++;
        }
        return ret;
    }

}
