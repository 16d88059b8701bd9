package com.rentevio.whiteboard;

import android.content.DialogInterface;
import android.os.Bundle;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.avast.android.dialogs.iface.ISimpleDialogCancelListener;

public class TipInfoActivity extends android.support.v7.app.AppCompatActivity implements ISimpleDialogCancelListener, DialogInterface.OnDismissListener {

    @Override
    public void onCancelled(int which) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                .setTitle(R.string.tip_title)
                .setMessage(R.string.tip_info)
                .setRequestCode(1)
                .setTag("tip")
                .show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }
}
