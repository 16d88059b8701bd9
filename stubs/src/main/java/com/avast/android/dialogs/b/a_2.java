package com.avast.android.dialogs.b;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.avast.android.dialogs.a.c;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for SimpleDialogFragment of avast android-styled-dialogs. A fragment of the support
 * stand-in family that shows a Dialog through the platform DialogFragment: the content built by
 * a(c) is the fragment's view, which the platform puts into the dialog. A positive click and a
 * cancel reach the listeners (c.c, c.d) among the target fragment and the activity.
 */
public class a_2 extends android.support.v4.app.Fragment implements DialogInterface.OnShowListener {

    static final String ARG_TITLE = "title";
    static final String ARG_MESSAGE = "message";
    static final String ARG_POSITIVE_BUTTON = "positive_button";

    private Fragment target;

    /** createBuilder */
    public static e a(Context context, FragmentManager fragmentManager) {
        return new e(context, fragmentManager, a_2.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowsDialog(true);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return c(savedInstanceState);
    }

    /** onCreateDialog */
    public Dialog c(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme());
        dialog.setOnShowListener(this);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(new c(inflater)).create();
    }

    /** build: title, message and positive button from the builder's arguments */
    protected c a(c builder) {
        Bundle args = getArguments();
        if (args.getInt(ARG_TITLE) != 0) {
            builder.a(args.getInt(ARG_TITLE));
        }
        if (args.getInt(ARG_MESSAGE) != 0) {
            builder.setMessage(args.getInt(ARG_MESSAGE));
        }
        if (args.getInt(ARG_POSITIVE_BUTTON) != 0) {
            builder.setPositiveButton(args.getInt(ARG_POSITIVE_BUTTON), v -> {
                for (Object listener : listeners(com.avast.android.dialogs.c.c.class)) {
                    ((com.avast.android.dialogs.c.c) listener).a(requestCode());
                }
                a();
            });
        }
        return builder;
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        for (Object listener : listeners(com.avast.android.dialogs.c.d.class)) {
            ((com.avast.android.dialogs.c.d) listener).b(requestCode());
        }
    }

    /** dismiss */
    public void a() {
        dismiss();
    }

    /**
     * The target may live in another manager than the dialog (FavoritesFragment shows it in its
     * own child manager), which the platform refuses, so it is kept here. The request code is in
     * the arguments.
     */
    @Override
    public void setTargetFragment(Fragment fragment, int requestCode) {
        target = fragment;
    }

    private int requestCode() {
        return getArguments().getInt(com.avast.android.dialogs.a.a_2.ARG_REQUEST_CODE);
    }

    /** The target fragment (after a re-creation: the fragment that holds the dialog), and the activity. */
    private List<Object> listeners(Class<?> type) {
        List<Object> listeners = new ArrayList<>();
        Fragment fragment = target != null ? target : getParentFragment();
        if (type.isInstance(fragment)) {
            listeners.add(fragment);
        }
        if (type.isInstance(getActivity())) {
            listeners.add(getActivity());
        }
        return listeners;
    }
}
