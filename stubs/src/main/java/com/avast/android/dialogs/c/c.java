package com.avast.android.dialogs.c;

/**
 * Stand-in for IPositiveButtonDialogListener of avast android-styled-dialogs.
 */
public interface c {

    /** onPositiveButtonClicked */
    void a(int requestCode);
}
