/*
 * Builds an ObjectAnimator that moves a PointF property along a Path, using a native
 * implementation on API 21 and later and a compat one below.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Build;
import android.util.Property;

final class PathAnimator {
    private static final AnimatorImpl impl = Build.VERSION.SDK_INT >= 21 ? new NativeAnimator() : new CompatAnimator();

    static <T> ObjectAnimator animatePath(T target, Property<T, PointF> property, Path path) {
        return impl.createAnimator(target, property, path);
    }
}
