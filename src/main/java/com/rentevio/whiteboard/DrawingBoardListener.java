package com.rentevio.whiteboard;

public interface DrawingBoardListener {

    void onSessionStart(CastService service);

    void onSessionEnd(CastService service);
}
