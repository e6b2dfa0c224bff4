/*
 * Wraps one View given at construction and hands the same object back through getView.
 */
package unnamed;

import android.view.View;

/**
 * Holds the view whose system UI the bar stylers change (the window's decor view).
 */
public final class WindowInsetsHelper {
    private final View view;

    public WindowInsetsHelper(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
