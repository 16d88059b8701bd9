package com.avast.android.dialogs.b;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for SimpleDialogFragment.SimpleDialogBuilder of avast android-styled-dialogs: title,
 * message and positive button text (string resources) for the dialog's arguments.
 */
public class e extends com.avast.android.dialogs.a.a_2 {

    private int titleId;
    private int messageId;
    private int positiveButtonTextId;

    protected e(Context context, FragmentManager fragmentManager, Class dialogClass) {
        super(context, fragmentManager, dialogClass);
    }

    /** setTitle */
    public e b(int titleId) {
        this.titleId = titleId;
        return d();
    }

    /** setMessage */
    public e c(int messageId) {
        this.messageId = messageId;
        return d();
    }

    /** setPositiveButtonText */
    public e d(int textId) {
        positiveButtonTextId = textId;
        return d();
    }

    /** self */
    protected e d() {
        return this;
    }

    @Override
    protected com.avast.android.dialogs.a.a_2 a() {
        return d();
    }

    @Override
    protected Bundle b() {
        Bundle args = new Bundle();
        args.putInt(a_2.ARG_TITLE, titleId);
        args.putInt(a_2.ARG_MESSAGE, messageId);
        args.putInt(a_2.ARG_POSITIVE_BUTTON, positiveButtonTextId);
        return args;
    }
}
