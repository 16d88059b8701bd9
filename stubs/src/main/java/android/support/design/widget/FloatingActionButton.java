package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Stand-in for the design library's FloatingActionButton: a round ImageButton in the theme's
 * accent colour.
 */
public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray values = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        // The colour always comes from the theme's colorAccent; the backgroundTint and fabSize in
        // attrs are ignored here, unlike the library's button, which reads them.
        background.setColor(values.getColor(0, 0xFF888888));
        values.recycle();
        setBackground(background);
        setElevation(6 * getResources().getDisplayMetrics().density);
    }
}
