package com.rentevio.whiteboard;

/**
 * The QR capture screen without the orientation lock (ScanCodeClickListener sets it unlocked).
 */
public class CaptureActivityAnyOrientation extends com.journeyapps.barcodescanner.CaptureActivity {
}
