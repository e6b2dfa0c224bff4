/*
 * Lets an image span be passed as a String.format argument. For %s, Formatter calls formatTo,
 * which appends a one-space SpannableString carrying this span, so the space renders as the
 * drawable.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.io.IOException;
import java.util.Formattable;
import java.util.Formatter;

/**
 * An icon that can stand for a %s in a format string: Formatter hands it its output (the
 * SpannableStringBuilder of ImageTextFormatter), and it appends one character carrying itself.
 */
public final class EmojiSpan extends ImageSpan implements Formattable {

    public EmojiSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void formatTo(Formatter formatter, int flags, int width, int precision) {
        // Flags, width and precision are ignored, so %-5s still yields exactly one character.
        SpannableString text = new SpannableString(" ");
        text.setSpan(this, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        try {
            // The span survives only if the formatter's output is a Spannable builder; a plain
            // StringBuilder would keep just the space.
            formatter.out().append(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
