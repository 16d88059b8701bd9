package com.rentevio.whiteboard;

import android.view.View;

import com.google.zxing.integration.android.IntentIntegrator;

class ScanCodeClickListener implements View.OnClickListener {

    final FindServerDialogFragment dialog;

    ScanCodeClickListener(FindServerDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The scan result comes back to the dialog's onActivityResult, which parses the JSON.
        IntentIntegrator integrator = IntentIntegrator.forSupportFragment(dialog);
        integrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
        integrator.setOrientationLocked(false);
        integrator.initiateScan();
    }
}
