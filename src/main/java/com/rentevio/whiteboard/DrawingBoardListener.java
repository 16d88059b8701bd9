package com.rentevio.whiteboard;

public interface DrawingBoardListener {

    void onDrawingBoardOpened(CastService service);

    void onDrawingBoardClosed(CastService service);
}
