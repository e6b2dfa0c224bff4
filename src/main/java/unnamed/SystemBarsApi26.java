package unnamed;

import android.view.View;
import android.view.Window;

/**
 * Bar icon colours through the decor view's system UI flags (API 23 to 29).
 */
public class SystemBarsApi26 extends SystemBarStyler {
    protected final int mode;

    public SystemBarsApi26(Window window, WindowInsetsHelper insetsHelper, int mode) {
        super(window, insetsHelper);
        this.mode = mode;
    }

    @Override
    public void setAppearanceLightStatusBars(boolean light) {
        setFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
    }

    @Override
    public void setAppearanceLightNavigationBars(boolean light) {
        setFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
    }

    private void setFlag(int flag, boolean on) {
        View decorView = insetsHelper.getView();
        int flags = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(on ? (flags | flag) : (flags & ~flag));
    }
}
