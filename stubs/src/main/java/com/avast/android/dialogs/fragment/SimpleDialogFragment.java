package com.avast.android.dialogs.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.avast.android.dialogs.core.BaseDialogBuilder;
import com.avast.android.dialogs.core.BaseDialogFragment;
import com.avast.android.dialogs.iface.IPositiveButtonDialogListener;
import com.avast.android.dialogs.iface.ISimpleDialogCancelListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for SimpleDialogFragment of avast android-styled-dialogs. A fragment of the support
 * stand-in family that shows a Dialog through the platform DialogFragment: the content built by
 * build(Builder) is the fragment's view, which the platform puts into the dialog. A positive click
 * and a cancel reach the listeners (IPositiveButtonDialogListener, ISimpleDialogCancelListener)
 * among the target fragment and the activity.
 */
public class SimpleDialogFragment extends BaseDialogFragment {

    static final String ARG_TITLE = "title";
    static final String ARG_MESSAGE = "message";
    static final String ARG_POSITIVE_BUTTON = "positive_button";

    private Fragment target;

    public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new SimpleDialogBuilder(context, fragmentManager, SimpleDialogFragment.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowsDialog(true);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme());
        dialog.setOnShowListener(this);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return build(new Builder(inflater)).create();
    }

    /** Title, message and positive button from the builder's arguments. */
    @Override
    protected Builder build(Builder builder) {
        Bundle args = getArguments();
        if (args.getInt(ARG_TITLE) != 0) {
            builder.setTitle(args.getInt(ARG_TITLE));
        }
        if (args.getInt(ARG_MESSAGE) != 0) {
            builder.setMessage(args.getInt(ARG_MESSAGE));
        }
        if (args.getInt(ARG_POSITIVE_BUTTON) != 0) {
            builder.setPositiveButton(args.getInt(ARG_POSITIVE_BUTTON), v -> {
                for (Object listener : listeners(IPositiveButtonDialogListener.class)) {
                    ((IPositiveButtonDialogListener) listener).onPositiveButtonClicked(requestCode());
                }
                dismiss();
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
        for (Object listener : listeners(ISimpleDialogCancelListener.class)) {
            ((ISimpleDialogCancelListener) listener).onCancelled(requestCode());
        }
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
        return getArguments().getInt(BaseDialogBuilder.ARG_REQUEST_CODE);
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

    /**
     * Title, message and positive button text (string resources) for the dialog's arguments.
     */
    public static class SimpleDialogBuilder extends BaseDialogBuilder<SimpleDialogBuilder> {

        private int titleId;
        private int messageId;
        private int positiveButtonTextId;

        protected SimpleDialogBuilder(Context context, FragmentManager fragmentManager,
                Class<? extends SimpleDialogFragment> dialogClass) {
            super(context, fragmentManager, dialogClass);
        }

        public SimpleDialogBuilder setTitle(int titleId) {
            this.titleId = titleId;
            return self();
        }

        public SimpleDialogBuilder setMessage(int messageId) {
            this.messageId = messageId;
            return self();
        }

        public SimpleDialogBuilder setPositiveButtonText(int textId) {
            positiveButtonTextId = textId;
            return self();
        }

        @Override
        protected SimpleDialogBuilder self() {
            return this;
        }

        @Override
        protected Bundle prepareArguments() {
            Bundle args = new Bundle();
            args.putInt(ARG_TITLE, titleId);
            args.putInt(ARG_MESSAGE, messageId);
            args.putInt(ARG_POSITIVE_BUTTON, positiveButtonTextId);
            return args;
        }
    }
}
