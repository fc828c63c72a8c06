/*
 * Blends one ARGB colour over another by the source-over rule: the result alpha comes first, then
 * each channel is weighted by both alphas and divided back by that alpha.
 */
package unnamed;

import android.graphics.Color;

public final class ColorBlend {
    private ColorBlend() {
    }

    /**
     * Returns foreground drawn over background (source-over), alpha included.
     */
    public static int composite(int foreground, int background) {
        int foregroundAlpha = Color.alpha(foreground);
        int backgroundAlpha = Color.alpha(background);
        int alpha = foregroundAlpha + backgroundAlpha * (255 - foregroundAlpha) / 255;
        return Color.argb(alpha,
                channel(Color.red(foreground), foregroundAlpha, Color.red(background), backgroundAlpha, alpha),
                channel(Color.green(foreground), foregroundAlpha, Color.green(background), backgroundAlpha, alpha),
                channel(Color.blue(foreground), foregroundAlpha, Color.blue(background), backgroundAlpha, alpha));
    }

    private static int channel(int foreground, int foregroundAlpha, int background, int backgroundAlpha, int alpha) {
        // Alpha is zero only when both inputs are fully transparent, and returning zero there
        // avoids a division by zero.
        if (alpha == 0) {
            return 0;
        }
        // Integer division truncates. For example, #40000000 over 0xFFFF4081 gives green
        // 64*191/255 = 47.9, which becomes 47 (0x2F), and blue 96 (0x60).
        return (foreground * foregroundAlpha * 255 + background * backgroundAlpha * (255 - foregroundAlpha)) / (alpha * 255);
    }
}
