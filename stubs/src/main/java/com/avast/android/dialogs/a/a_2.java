package com.avast.android.dialogs.a;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Stand-in for BaseDialogBuilder of avast android-styled-dialogs: makes the dialog fragment of
 * the given class with the builder's arguments, request code and target fragment, and shows it.
 */
public abstract class a_2 {

    public static final String ARG_REQUEST_CODE = "request_code";

    private final Context context;
    private final FragmentManager fragmentManager;
    private final Class dialogClass;
    private Fragment targetFragment;
    private int requestCode = -42;
    private String tag = "simple_dialog";

    protected a_2(Context context, FragmentManager fragmentManager, Class dialogClass) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.dialogClass = dialogClass;
    }

    /** self */
    protected abstract a_2 a();

    /** prepareArguments */
    protected abstract Bundle b();

    /** setRequestCode */
    public a_2 a(int requestCode) {
        this.requestCode = requestCode;
        return a();
    }

    public a_2 setRequestCode(int requestCode) {
        return a(requestCode);
    }

    /** setTag */
    public a_2 a(String tag) {
        this.tag = tag;
        return a();
    }

    public a_2 setTag(String tag) {
        return a(tag);
    }

    /** setTargetFragment */
    public a_2 a(Fragment fragment, int requestCode) {
        targetFragment = fragment;
        this.requestCode = requestCode;
        return a();
    }

    /** show */
    public Fragment c() {
        Bundle args = b();
        args.putInt(ARG_REQUEST_CODE, requestCode);
        Fragment fragment = (Fragment) Fragment.instantiate(context, dialogClass.getName(), args);
        if (targetFragment != null) {
            fragment.setTargetFragment(targetFragment, requestCode);
        }
        fragmentManager.beginTransaction().add(fragment, tag).commit();
        return fragment;
    }
}
