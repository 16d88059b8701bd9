package com.rentevio.whiteboard;

import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 搜索服务器
 */
public class FindServerActivity extends android.support.v7.app.AppCompatActivity implements DialogInterface.OnDismissListener,
        com.avast.android.dialogs.c.d {

    /**
     * Reattaches fragments with the given tags that already exist in the manager, skipping missing
     * ones, in a single transaction.
     */
    protected void showTaggedFragments(String... tags) {
        android.support.v4.b.ad fragmentManager = this.f();
        android.support.v4.b.as transaction = fragmentManager.a();
        for (String tag : tags) {
            android.support.v4.b.t fragment = fragmentManager.a(tag);
            if (fragment != null) {
                transaction.a(fragment);
            }
        }
        transaction.a();
    }

    @Override
    public void b(int requestCode) {
        // Any dialog callback with a request code ends this activity, as does dismissal.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores a previously added "servers" fragment before a new dialog is shown under the
        // same tag.
        showTaggedFragments("servers");
        FindServerDialogFragment
                .newInstance(this, this.f())
                .setAutoConnect(getIntent().getBooleanExtra("auto_connect", false))
                .a("servers")
                .c();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }
}
