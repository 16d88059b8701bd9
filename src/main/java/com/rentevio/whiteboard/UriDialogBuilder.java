/*
 * Adds one argument to the dialog library's simple builder: setUri stores a Uri, and
 * prepareArguments puts it into the parent's argument bundle under "uri". self returns this, so
 * chained calls keep this builder's type.
 */
package com.rentevio.whiteboard;

import android.app.FragmentManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;

/**
 * Builder that passes a Uri to the dialog under "uri".
 */
public class UriDialogBuilder extends SimpleDialogFragment.SimpleDialogBuilder {
    /**
     * Stays null until setUri is called, and is written into the bundle as it is.
     */
    private Uri uri;

    protected UriDialogBuilder(Context context, FragmentManager fragmentManager, Class fragmentClass) {
        super(context, fragmentManager, fragmentClass);
    }

    @Override
    protected UriDialogBuilder self() {
        return this;
    }

    public UriDialogBuilder setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    @Override
    protected Bundle prepareArguments() {
        Bundle bundle = super.prepareArguments();
        bundle.putParcelable("uri", uri);
        return bundle;
    }
}
