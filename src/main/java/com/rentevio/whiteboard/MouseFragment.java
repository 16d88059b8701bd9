package com.rentevio.whiteboard;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentevio.ik.msg.MsgKeyEvent;
import com.rentevio.ik.msg.MsgMotionEvent;
import com.rentevio.ik.msg.MsgMouseEvent;
import com.rentevio.ik.msg.MsgSpot;
import com.rentevio.ik.widget.TouchpadListener;
import com.rentevio.ik.widget.TouchpadView;

public class MouseFragment extends AppServiceFragment implements View.OnClickListener, View.OnTouchListener, TouchpadListener {

    private TouchpadView touchpadView;
    private View toolsContainer;
    private TextView leftKeyView;
    private TextView rightKeyView;
    private ImageView spotView;

    private boolean leftKeyConsumed;
    private float pointerScale;

    private SpotListener spotListener = new MouseCallback(this);

    private void vibrate(int millis) {
        Vibrator vibrator = (Vibrator) App.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(millis);
    }

    void updateToolsState(CastService service) {
        if (service.isSpotOpened()) {
            spotView.setActivated(true);
            leftKeyView.setText(R.string.glass);
            rightKeyView.setText(R.string.shape);
            leftKeyView.setTag(spotView);
            rightKeyView.setTag(spotView);
        } else {
            spotView.setActivated(false);
            leftKeyView.setText(R.string.left_key);
            rightKeyView.setText(R.string.right_key);
            leftKeyView.setTag(null);
            rightKeyView.setTag(null);
        }
    }

    public void hideTools() {
        toolsContainer.setVisibility(View.INVISIBLE);
    }

    public void showTools() {
        toolsContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDragStart() {
        reportEvent(new MsgMotionEvent(MotionEvent.ACTION_DOWN, 0.0F, 0.0F));
    }

    @Override
    public void onDragEnd() {
        reportEvent(new MsgMotionEvent(MotionEvent.ACTION_UP, 0.0F, 0.0F));
    }

    @Override
    public void onZoomIn() {
        reportEvent(new MsgKeyEvent(254));
    }

    @Override
    public void onZoomOut() {
        reportEvent(new MsgKeyEvent(255));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mouseItemView = inflater.inflate(R.layout.fragment_mouse, container, false);
        mouseItemView.findViewById(R.id.rippleView).setLongClickable(false);
        touchpadView = (TouchpadView) mouseItemView.findViewById(R.id.touchpadView);
        touchpadView.setOnTouchListener(this);
        touchpadView.setOnTouchpadListener(this);
        touchpadView.setOnClickListener(this);

        toolsContainer = mouseItemView.findViewById(R.id.toolsContainer);
        leftKeyView = (TextView) toolsContainer.findViewById(R.id.leftKey);
        leftKeyView.setOnClickListener(this);
        rightKeyView = (TextView) toolsContainer.findViewById(R.id.rightKey);
        rightKeyView.setOnClickListener(this);

        spotView = (ImageView) toolsContainer.findViewById(R.id.spot);
        spotView.setOnClickListener(this);

        return mouseItemView;
    }

    public void setToolsAlpha(float alpha) {
        toolsContainer.setAlpha(alpha);
    }

    @Override
    public void onMove(float dx, float dy) {
        reportEvent(new MsgMouseEvent(MsgMouseEvent.ACTION_MOVE, pointerScale * dx, pointerScale * dy));
    }

    @Override
    public void onDoubleTap(View view) {
        reportEvent(new MsgMouseEvent(MsgMouseEvent.ACTION_DOUBLE_CLICK));
    }

    @Override
    protected void onServiceReady(CastService service) {
        super.onServiceReady(service);
        updateToolsState(service);
        service.setSpotListener(spotListener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.touchpadView) {
            reportEvent(new MsgMouseEvent(MsgMouseEvent.ACTION_CLICK));
        }
        // 点击左键
        else if (id == R.id.leftKey) {
            Object tag = v.getTag();
            if (tag == null) {
                // click
                if (!leftKeyConsumed) {
                    reportEvent(new MsgMouseEvent(MsgMouseEvent.ACTION_CLICK));
                    vibrate(30);
                }
                leftKeyConsumed = false;
            } else if (tag == spotView) {
                reportEvent(new MsgSpot(MsgSpot.ACTION_GLASS));
                vibrate(30);
            }
        }
        // 点击右键
        else if (id == R.id.rightKey) {
            Object tag = v.getTag();
            if (tag == null) {
                // context
                reportEvent(new MsgMouseEvent(MsgMouseEvent.ACTION_RIGHT_CLICK));
                vibrate(30);
            } else if (tag == spotView) {
                // shape
                reportEvent(new MsgSpot(MsgSpot.ACTION_SHAPE));
                vibrate(30);
            }
        }
        // 点击红外标注
        else if (id == R.id.spot) {
            CastService service = App.getRemoteService();
            if (service != null)
                service.toggleSpot();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            final float screenSize = Math.min(dm.widthPixels, dm.heightPixels);
            float remoteSize = 0;
            CastService service = App.getRemoteService();
            if (service != null) {
                remoteSize = service.getScreenWidth();
            }
            if (remoteSize > screenSize) {
                pointerScale = remoteSize / screenSize;
                pointerScale = Math.min(2, pointerScale);
            } else {
                pointerScale = 1;
            }

            if (leftKeyView.isPressed()) {
                leftKeyConsumed = true;
                touchpadView.startDragging();
            }
        }
        return false;
    }
}
