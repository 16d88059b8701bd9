package com.b.b.e.a;

/**
 * Stand-in for zxing's IntentResult under the minified name the code uses.
 */
public final class b {

    private final String contents;

    b(String contents) {
        this.contents = contents;
    }

    /** getContents: the scanned text, or null when nothing was scanned. */
    public String a() {
        return contents;
    }
}
