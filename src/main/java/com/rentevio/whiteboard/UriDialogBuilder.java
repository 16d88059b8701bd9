package com.rentevio.whiteboard;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.b.ad;

import com.avast.android.dialogs.b.e;

/**
 * Builder that passes a Uri to the dialog under "uri".
 */
public class UriDialogBuilder extends e {
    private Uri uri;

    protected UriDialogBuilder(Context context, ad fragmentManager, Class fragmentClass) {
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
