package unnamed;

import android.view.View;

import java.util.WeakHashMap;

/**
 * Views known to the window-insets code, held weakly.
 */
public final class ViewRegistry {
    public static final WeakHashMap<View, Object> views = new WeakHashMap<>();

    private ViewRegistry() {
    }
}
