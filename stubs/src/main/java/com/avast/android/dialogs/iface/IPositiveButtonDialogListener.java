package com.avast.android.dialogs.iface;

/**
 * Stand-in for IPositiveButtonDialogListener of avast android-styled-dialogs.
 */
public interface IPositiveButtonDialogListener {

    void onPositiveButtonClicked(int requestCode);
}
