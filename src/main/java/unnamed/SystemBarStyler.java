package unnamed;

import android.view.Window;

/**
 * Sets whether the status and navigation bars draw dark icons (for a light background).
 */
public abstract class SystemBarStyler {
    protected final Window window;
    protected final WindowInsetsHelper insetsHelper;

    protected SystemBarStyler(Window window, WindowInsetsHelper insetsHelper) {
        this.window = window;
        this.insetsHelper = insetsHelper;
    }

    public abstract void setAppearanceLightStatusBars(boolean light);

    public abstract void setAppearanceLightNavigationBars(boolean light);
}
