package com.rentevio.whiteboard;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;

import com.avast.android.dialogs.b.e;

/**
 * Builder for FindServerDialogFragment that adds the auto-connect flag to the fragment arguments.
 */
public class FindServerDialogBuilder extends e {
    public static final String KEY_AUTO_CONNECT = "auto_connect";
    private boolean autoConnect;

    protected FindServerDialogBuilder(Context context, FragmentManager fragmentManager, Class fragmentClass) {
        super(context, fragmentManager, fragmentClass);
    }

    protected FindServerDialogBuilder self() {
        return this;
    }

    @Override
    protected com.avast.android.dialogs.a.a_2 a() {
        return self();
    }

    @Override
    protected e d() {
        return self();
    }

    public FindServerDialogBuilder setAutoConnect(boolean auto) {
        autoConnect = auto;
        return this;
    }

    @Override
    protected Bundle b() {
        Bundle bundle = super.b();
        // Read back in the fragment's a(c) under KEY_AUTO_CONNECT; false unless
        // setAutoConnect(true) was called.
        bundle.putBoolean(KEY_AUTO_CONNECT, autoConnect);
        return bundle;
    }
}
