/*
 * Small view helpers. Most of the work is in fitTextWithUnit, which measures text against a width
 * and picks a smaller font size when the text overflows.
 */
package unnamed;

import android.content.Context;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public final class ViewUtils {
    public static void clearViewAnimation(View view) {
        if (view != null) {
            view.clearAnimation();
        }
    }

    public static void fitText(TextView textView, String text, int minSize, int maxWidth) {
        // The width is taken in dp.
        fitTextWithUnit(textView, text, minSize, maxWidth, TypedValue.COMPLEX_UNIT_DIP);
    }

    public static boolean isSmallScreen(Context c) {
        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        // Example: 800 px high at density 2 is 400 dp, which counts as small.
        return (float) metrics.heightPixels / metrics.density <= 480;
    }

    public static boolean setVisibilityTagged(View view, Integer visibility, boolean force) {
        // The tag is read before any change, so the result tells whether the view was already
        // marked with this visibility. Nothing is applied unless force is true.
        Object tag = view.getTag();
        if (force) {
            view.setTag(visibility);
            view.setVisibility(visibility);
        }
        return visibility.equals(tag);
    }

    public static boolean fitTextWithUnit(TextView textView, String text, int minSizeUnit, int maxWidthUnit, int type) {
        float newFontSize;
        boolean shrink;
        DisplayMetrics metrics = textView.getResources().getDisplayMetrics();
        TextPaint textPaint = textView.getPaint();
        float fontSize = textView.getTextSize();
        float textWidth = textPaint.measureText(text);
        float maxWidth = TypedValue.applyDimension(type, maxWidthUnit, metrics);

        if (textWidth > maxWidth) {
            TextPaint tempTextPaint = new TextPaint();
            tempTextPaint.set(textPaint);
            // minSizeUnit is subtracted from the current size as an sp amount, so 40 px minus 10
            // sp at a scale of 1 gives 30 px.
            float minFontSize = fontSize - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, minSizeUnit, metrics);
            tempTextPaint.setTextSize(minFontSize);
            float minWidth = tempTextPaint.measureText(text);
            if (minWidth <= maxWidth) {
                newFontSize = minFontSize;
                shrink = false;
            } else {
                // Only the fractional part of the overflow ratio is used. A ratio of 1.1 gives
                // 0.1, so 30 px becomes (int)(30/1.1) = 27 and no shrink is reported.
                float diff = minWidth / maxWidth;
                diff = diff - (int) diff;
                if (diff < 0.2) {
                    newFontSize = minFontSize / (diff + 1);
                    newFontSize = (int) newFontSize;
                    shrink = false;
                } else {
                    shrink = true;
                    if (diff < 0.5) {
                        diff = textWidth / maxWidth;
                        diff = diff - (int) diff;
                        if (diff > 0.5) {
                            newFontSize = fontSize;
                        } else {
                            // The cast applies to the sum, so 40 and 30 give 70/2 = 35.
                            newFontSize = (int)(minFontSize + fontSize) / 2;
                        }
                    } else {
                        newFontSize = minFontSize;
                    }
                }
            }
        } else {
            newFontSize = fontSize;
            shrink = false;
        }
        // The size is applied in px, and only when it changed.
        if (newFontSize != fontSize) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newFontSize);
        }
        return shrink;
    }
}
