/*
 * Builder for FindServerDialogFragment that adds one auto-connect flag to the argument bundle the
 * dialog library builds. setAutoConnect returns the builder so calls can be chained.
 */
package com.rentevio.whiteboard;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;

public class FindServerDialogBuilder extends SimpleDialogFragment.SimpleDialogBuilder {
    public static final String KEY_AUTO_CONNECT = "auto_connect";
    private boolean autoConnect;

    protected FindServerDialogBuilder(Context context, FragmentManager fragmentManager, Class fragmentClass) {
        super(context, fragmentManager, fragmentClass);
    }

    /**
     * Returns this subclass type, so chained library setters keep giving back a
     * FindServerDialogBuilder and setAutoConnect stays reachable.
     */
    @Override
    protected FindServerDialogBuilder self() {
        return this;
    }

    public FindServerDialogBuilder setAutoConnect(boolean auto) {
        autoConnect = auto;
        return this;
    }

    @Override
    protected Bundle prepareArguments() {
        Bundle bundle = super.prepareArguments();
        // Read back in the fragment's build(Builder) under KEY_AUTO_CONNECT; false unless
        // setAutoConnect(true) was called.
        bundle.putBoolean(KEY_AUTO_CONNECT, autoConnect);
        return bundle;
    }
}
