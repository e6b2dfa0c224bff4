/*
 * Wraps TypedValue.applyDimension with the context's display metrics; dpToPx rounds the float
 * result to the nearest whole pixel.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts dp and sp sizes to pixels for the device's display.
 */
public final class DisplayUtils {
    public static int dpToPx(float dp, Context context) {
        // Adding 0.5 before the cast rounds positive values: 10 dp at density 2.75 is 27.5, which
        // becomes 28.
        return (int) (dpToPxFloat(dp, context) + 0.5f);
    }

    public static float dpToPxFloat(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float scaleText(float sp, Context context) {
        // Unlike dp, sp also applies the user's font-size setting.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
