package com.rentevio.ik.widget;

/**
 * 按住按键时的自动重复
 */
class KeyButtonRepeatTask implements Runnable {
    private final KeyButton button;

    KeyButtonRepeatTask(KeyButton button) {
        this.button = button;
    }

    @Override
    public void run() {
        button.touchHelper.repeat(button.clickListener, this);
    }
}
