package com.avast.android.dialogs.c;

/**
 * Stand-in for ISimpleDialogCancelListener of avast android-styled-dialogs.
 */
public interface d {

    /** onCancelled */
    void b(int requestCode);
}
