package com.google.zxing.integration.android;

/**
 * Stand-in for zxing's IntentResult.
 */
public final class IntentResult {

    /**
     * zxing's IntentResult also holds the format and raw bytes.
     */
    private final String contents;

    IntentResult(String contents) {
        this.contents = contents;
    }

    /** The scanned text, or null when nothing was scanned. */
    public String getContents() {
        return contents;
    }
}
