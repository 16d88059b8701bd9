/*
 * Callback taking a view and integer screen offsets to reposition it.
 */
package com.rentevio.ik.widget;

import android.view.View;

public interface OnUpdateViewPositionListener {
    void onUpdateViewPosition(View view, int dx, int dy);
}
