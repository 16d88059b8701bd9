package com.avast.android.dialogs.core;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Stand-in for BaseDialogBuilder of avast android-styled-dialogs: makes the dialog fragment of
 * the given class with the builder's arguments, request code and target fragment, and shows it.
 */
public abstract class BaseDialogBuilder<T extends BaseDialogBuilder<T>> {

    public static final String ARG_REQUEST_CODE = "request_code";

    private final Context context;
    private final FragmentManager fragmentManager;
    private final Class<? extends BaseDialogFragment> dialogClass;
    private Fragment targetFragment;
    private int requestCode = -42;
    private String tag = "simple_dialog";

    protected BaseDialogBuilder(Context context, FragmentManager fragmentManager,
            Class<? extends BaseDialogFragment> dialogClass) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.dialogClass = dialogClass;
    }

    protected abstract T self();

    protected abstract Bundle prepareArguments();

    public T setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return self();
    }

    public T setTag(String tag) {
        this.tag = tag;
        return self();
    }

    public T setTargetFragment(Fragment fragment, int requestCode) {
        targetFragment = fragment;
        this.requestCode = requestCode;
        return self();
    }

    public Fragment show() {
        Bundle args = prepareArguments();
        args.putInt(ARG_REQUEST_CODE, requestCode);
        Fragment fragment = (Fragment) Fragment.instantiate(context, dialogClass.getName(), args);
        if (targetFragment != null) {
            fragment.setTargetFragment(targetFragment, requestCode);
        }
        fragmentManager.beginTransaction().add(fragment, tag).commit();
        return fragment;
    }
}
