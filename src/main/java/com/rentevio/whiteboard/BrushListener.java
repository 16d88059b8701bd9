package com.rentevio.whiteboard;

public interface BrushListener {

    void onConnected(CastService service);

    void onDisconnected(CastService service);
}
