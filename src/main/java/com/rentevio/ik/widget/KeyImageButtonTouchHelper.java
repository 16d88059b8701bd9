package com.rentevio.ik.widget;

import android.view.View;

/**
 * KeyImageButton的按键逻辑，同{@link KeyButtonTouchHelper}
 */
class KeyImageButtonTouchHelper extends KeyButtonTouchHelper {

    KeyImageButtonTouchHelper(View view, KeyTarget key) {
        super(view, key);
    }
}
