package com.rentevio.ik.filemanager;

import a.a.a.n;
import a.a.a.q;

import java.text.ParseException;

final class ListParser implements q {

    /**
     * Expects lines of the form "<date> <time> <DIR>|<size> <name>". A line with fewer than two
     * spaces makes indexOf return -1, and the substring call throws.
     */
    @Override
    public n[] a(final String[] lines) {
        final n[] ret = new n[lines.length];
        int entryCount = 0;
        for (String entry : lines) {
            ret[entryCount] = new n();
            int p = entry.indexOf(" ", entry.indexOf(" ") + 1);
            try {
                // A date that fails to parse is left unset; the rest of the entry is still read.
                ret[entryCount].a(FtpTask.dateFormat.parse(entry.substring(0, p)));
            } catch (ParseException ignored) {
            }
            entry = entry.substring(p).trim();
            p = entry.indexOf(" ");
            final String valueSize = entry.substring(0, p);
            if ("<DIR>".equals(valueSize)) {
                ret[entryCount].a(1);
            } else {
                ret[entryCount].a(0);
                ret[entryCount].a(Long.parseLong(valueSize));
            }
            // The name is everything after the size column, so names containing spaces stay whole.
            ret[entryCount].a(entry.substring(p + 1));
            entryCount++;
        }
        return ret;
    }

}
