/*
 * Resolves a color state list from a styled attribute, using the AppCompat loader when the
 * attribute references a resource and otherwise the TypedArray's own lookup.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.v7.content.res.AppCompatResources;

public final class ColorStateListHelper {
    public static ColorStateList loadColorStateList(Context context, TypedArray attrs, int id) {
        if (attrs.hasValue(id)) {
            int resId = attrs.getResourceId(id, 0);
            // A resource id of 0 means the attribute holds no resource reference, so the AppCompat
            // path is skipped.
            if (resId != 0) {
                ColorStateList colorStateList = AppCompatResources.getColorStateList(context, resId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        return attrs.getColorStateList(id);
    }
}
