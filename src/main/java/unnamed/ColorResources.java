package unnamed;

import android.os.Build;

public final class ColorResources {
    /**
     * The running SDK level.
     */
    public static final int version = Build.VERSION.SDK_INT;

    private ColorResources() {
    }
}
