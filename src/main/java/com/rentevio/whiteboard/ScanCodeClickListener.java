package com.rentevio.whiteboard;

import android.view.View;

import com.b.b.e.a.a_2;

class ScanCodeClickListener implements View.OnClickListener {

    final FindServerDialogFragment dialog;

    ScanCodeClickListener(FindServerDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The scan result comes back to the dialog's a(int, int, Intent), which parses the JSON.
        a_2 integrator = a_2.a(dialog);
        integrator.a(CaptureActivityAnyOrientation.class);
        integrator.a(false);
        integrator.c();
    }
}
