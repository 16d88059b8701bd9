package com.rentevio.whiteboard;

import android.view.View;

/**
 * 调色板颜色的点击：设置画笔颜色（颜色在View的tag中），关闭调色板
 */
class PaletteClickListener implements View.OnClickListener {
    private final WhiteboardFragment fragment;
    private final CastService service;

    PaletteClickListener(WhiteboardFragment fragment, CastService service) {
        this.fragment = fragment;
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        if (service != null) {
            service.setBrushColor((Integer) v.getTag());
        }
        fragment.palettePopup.dismiss();
    }
}
