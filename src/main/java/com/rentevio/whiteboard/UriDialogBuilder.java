package com.rentevio.whiteboard;

import android.app.FragmentManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.avast.android.dialogs.b.e;

/**
 * Builder that passes a Uri to the dialog under "uri".
 */
public class UriDialogBuilder extends e {
    private Uri uri;

    protected UriDialogBuilder(Context context, FragmentManager fragmentManager, Class fragmentClass) {
        super(context, fragmentManager, fragmentClass);
    }

    @Override
    protected com.avast.android.dialogs.a.a_2 a() {
        return this;
    }

    @Override
    protected e d() {
        return this;
    }

    public UriDialogBuilder setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    @Override
    protected Bundle b() {
        Bundle bundle = super.b();
        bundle.putParcelable("uri", uri);
        return bundle;
    }
}
