/*
 * Decides whether a width-by-height size exceeds the screen both in extent and in elongation,
 * reading screen dimensions from AppUtils on every call.
 */
package app.ui2;

import com.zenrimex.cyvabex.JTApp;

import app.system.AppUtils;

public interface AspectRatios {
    final class AspectRatioChecker {
        public static final AspectRatioChecker INSTANCE = new AspectRatioChecker();

        public final boolean isAspectRatioOutOfRange(int width, int height) {
            int primarySize = AppUtils.getPrimarySize(JTApp.context);
            int secondarySize = AppUtils.getSecondarySize(JTApp.context);
            // Make primarySize the larger of the two screen dimensions
            if (primarySize <= secondarySize) {
                int temp = primarySize;
                primarySize = secondarySize;
                secondarySize = temp;
            }

            // Sizes fitting within the longer screen side on both axes are never out of range.
            if (width <= primarySize && height <= primarySize) {
                return false;
            }

            float aspectRatio = width > height ? 1.0f * width / height : 1.0f * height / width;
            // Example: a 1920x1080 screen gives a max of about 2.36, and a 2000x500 size gives a
            // ratio of 4.0, so the result is true.
            double maxAspectRatio = 1.33 * primarySize / secondarySize;

            return aspectRatio > maxAspectRatio;
        }
    }

    /**
     * Shared checker exposed as an interface constant.
     */
    AspectRatioChecker instance = AspectRatioChecker.INSTANCE;
}
