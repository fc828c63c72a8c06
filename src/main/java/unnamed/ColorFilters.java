/*
 * Wraps a colour and a Porter-Duff mode in a new colour filter for tinting.
 */
package unnamed;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public final class ColorFilters {
    private ColorFilters() {
    }

    public static PorterDuffColorFilter forColor(int color, PorterDuff.Mode mode) {
        return new PorterDuffColorFilter(color, mode);
    }
}
