/*
 * Keeps a server row's checkable root and its text label so getView skips repeated lookups.
 */
package com.rentevio.whiteboard;

import android.view.View;
import android.widget.TextView;

import com.avast.android.dialogs.util.CheckableLinearLayout;

class ServerViewHolder {

    CheckableLinearLayout checkable;

    TextView label;

    ServerViewHolder(View view) {
        // The row's root view must itself be the CheckableLinearLayout, or this cast throws.
        checkable = (CheckableLinearLayout) view;
        label = (TextView) view.findViewById(R.id.sdl_text);
    }
}
