package android.support.v7.app;

/**
 * Stand-in for the appcompat ActionBar; only its display option constant is used, with the
 * platform's value.
 */
public abstract class ActionBar {

    public static final int DISPLAY_SHOW_CUSTOM = android.app.ActionBar.DISPLAY_SHOW_CUSTOM;
}
