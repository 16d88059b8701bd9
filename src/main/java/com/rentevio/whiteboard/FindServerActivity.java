/*
 * Hosts the server search dialog and nothing else. onCreate shows a fresh dialog fragment tagged
 * "servers" and passes on the auto_connect extra. Dismissing or cancelling that dialog finishes
 * the activity.
 */
package com.rentevio.whiteboard;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;

import com.avast.android.dialogs.iface.ISimpleDialogCancelListener;

/**
 * 搜索服务器
 */
public class FindServerActivity extends android.support.v7.app.AppCompatActivity implements DialogInterface.OnDismissListener,
        ISimpleDialogCancelListener {

    /**
     * Removes, in one committed transaction, each fragment found under the given tags; tags with
     * no fragment are skipped.
     */
    protected void showTaggedFragments(String... tags) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (String tag : tags) {
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }
        transaction.commit();
    }

    @Override
    public void onCancelled(int requestCode) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears any dialog left under the same tag, so only one search dialog is attached.
        showTaggedFragments("servers");
        FindServerDialogFragment
                .newInstance(this, getSupportFragmentManager())
                .setAutoConnect(getIntent().getBooleanExtra("auto_connect", false))
                .setTag("servers")
                .show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }
}
