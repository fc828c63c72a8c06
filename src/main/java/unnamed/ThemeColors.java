package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

/**
 * Reads colours from a Context's theme, and the state sets that the tint lists are built from.
 */
public final class ThemeColors {
    public static final int[] DISABLED_STATES = {-android.R.attr.state_enabled};
    public static final int[] PRESSED_STATES = {android.R.attr.state_pressed};
    public static final int[] FOCUSED_STATES = {android.R.attr.state_focused};
    public static final int[] CHECKED_STATES = {android.R.attr.state_checked};
    public static final int[] DEFAULT_STATES = new int[0];

    private ThemeColors() {
    }

    public static int attrColor(Context context, int attr) {
        TypedArray values = context.obtainStyledAttributes(new int[]{attr});
        try {
            return values.getColor(0, 0);
        } finally {
            values.recycle();
        }
    }

    /**
     * Returns null when the theme gives the attribute no value.
     */
    public static ColorStateList attrColorStateList(Context context, int attr) {
        TypedArray values = context.obtainStyledAttributes(new int[]{attr});
        try {
            return values.hasValue(0) ? values.getColorStateList(0) : null;
        } finally {
            values.recycle();
        }
    }

    /**
     * A stateful list's disabled colour, else the attribute's colour with its alpha scaled by the
     * theme's android:disabledAlpha.
     */
    public static int disabledAttrColor(Context context, int attr) {
        ColorStateList colors = attrColorStateList(context, attr);
        if (colors != null && colors.isStateful()) {
            return colors.getColorForState(DISABLED_STATES, colors.getDefaultColor());
        }
        TypedValue disabledAlpha = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, disabledAlpha, true);
        int color = attrColor(context, attr);
        int alpha = Math.round(Color.alpha(color) * disabledAlpha.getFloat());
        return (color & 0xFFFFFF) | (alpha << 24);
    }
}
