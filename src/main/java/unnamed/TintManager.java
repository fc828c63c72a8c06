package unnamed;

import android.graphics.PorterDuff;

public final class TintManager {
    /**
     * The mode that tintDrawable uses when none is given.
     */
    public static final PorterDuff.Mode defaultTintMode = PorterDuff.Mode.SRC_IN;

    private TintManager() {
    }
}
