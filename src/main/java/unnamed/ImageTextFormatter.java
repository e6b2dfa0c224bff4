/*
 * Builds spannable text from a format string resource, passing two drawables as EmojiSpan
 * arguments to java.util.Formatter. The Formatter writes into a SpannableStringBuilder, and each
 * drawable's bounds are first set to a square of size dp converted to pixels.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import java.util.Formatter;

public final class ImageTextFormatter {
    public static CharSequence formatWithIcons(Context context, int stringResId, Drawable[] icons, int size) {
        try {
            EmojiSpan[] spans = new EmojiSpan[2];
            String format = context.getString(stringResId);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // Only the first two icons are used; an array shorter than two throws and ends in the
            // plain-text path.
            for (int i = 0; i < 2; i++) {
                icons[i].setBounds(0, 0, DisplayUtils.dpToPx((float) size, context), DisplayUtils.dpToPx((float) size, context));
                spans[i] = new EmojiSpan(icons[i]);
            }
            Formatter formatter = new Formatter(builder);
            formatter.format(format, spans);
            return builder;
        } catch (Exception e) {
            // On any failure the resource string is returned without icons.
            StringBuilder sb = new StringBuilder();
            sb.append("Exception ");
            sb.append(e.toString());
            return new SpannableString(context.getString(stringResId));
        }
    }
}
