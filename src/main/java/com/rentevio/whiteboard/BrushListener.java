package com.rentevio.whiteboard;

public interface BrushListener {

    void onBrushOpened(CastService service);

    void onBrushClosed(CastService service);
}
