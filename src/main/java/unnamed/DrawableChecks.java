package unnamed;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;

public final class DrawableChecks {
    private DrawableChecks() {
    }

    /**
     * Whether mutate() is safe on the running SDK: not for an InsetDrawable or GradientDrawable
     * before API 15, a LayerDrawable before API 17, or a DrawableContainer with an unsafe child.
     */
    public static boolean canMutate(Drawable drawable) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk < 15 && (drawable instanceof InsetDrawable || drawable instanceof GradientDrawable)) {
            return false;
        }
        if (sdk < 17 && drawable instanceof LayerDrawable) {
            return false;
        }
        if (drawable instanceof DrawableContainer
                && drawable.getConstantState() instanceof DrawableContainer.DrawableContainerState) {
            for (Drawable child : ((DrawableContainer.DrawableContainerState) drawable.getConstantState()).getChildren()) {
                if (child != null && !canMutate(child)) {
                    return false;
                }
            }
        }
        return true;
    }
}
