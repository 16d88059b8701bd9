package com.avast.android.dialogs.iface;

/**
 * Stand-in for ISimpleDialogCancelListener of avast android-styled-dialogs.
 */
public interface ISimpleDialogCancelListener {

    void onCancelled(int requestCode);
}
