package com.rentevio.whiteboard;

import android.graphics.Rect;
import android.view.View;

import com.rentevio.ik.widget.OnUpdateViewPositionListener;

/**
 * 拖动悬浮工具栏：位置限制在它的边界（tag中的Rect）以内，并保存下来供下次显示
 */
class ToolsPositionListener implements OnUpdateViewPositionListener {
    private final WhiteboardFragment fragment;

    ToolsPositionListener(WhiteboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onUpdateViewPosition(View view, int x, int y) {
        final Rect bounds = (Rect) fragment.floatingTools.getTag();
        final int left = Math.max(bounds.left, Math.min(x, bounds.right));
        final int top = Math.max(bounds.top, Math.min(y, bounds.bottom));
        view.setX(left);
        view.setY(top);
        fragment.prefs.edit().putInt("floating_tools_V_x", left).putInt("floating_tools_y1", top).apply();
    }
}
