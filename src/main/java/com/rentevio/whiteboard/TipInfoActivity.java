package com.rentevio.whiteboard;

import android.content.DialogInterface;
import android.os.Bundle;

public class TipInfoActivity extends android.support.v7.a.u implements com.avast.android.dialogs.c.d, DialogInterface.OnDismissListener {

    @Override
    public void b(int which) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.avast.android.dialogs.b.a_2.a(this, getSupportFragmentManager())
                .b(R.string.tip_title)
                .c(R.string.tip_info)
                .a(1)
                .a("tip")
                .c();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }
}
