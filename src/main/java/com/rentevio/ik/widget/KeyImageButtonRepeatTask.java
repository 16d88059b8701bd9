package com.rentevio.ik.widget;

/**
 * 按住按键时的自动重复
 */
class KeyImageButtonRepeatTask implements Runnable {
    private final KeyImageButton button;

    KeyImageButtonRepeatTask(KeyImageButton button) {
        this.button = button;
    }

    @Override
    public void run() {
        button.touchHelper.repeat(button.clickListener, this);
    }
}
