package unnamed;

import android.view.Window;
import android.view.WindowInsetsController;

/**
 * Bar icon colours through the window's WindowInsetsController (API 30 and up).
 */
public class SystemBarsApi30 extends SystemBarStyler {
    protected final int mode;

    public SystemBarsApi30(Window window, WindowInsetsHelper insetsHelper, int mode) {
        super(window, insetsHelper);
        this.mode = mode;
    }

    @Override
    public void setAppearanceLightStatusBars(boolean light) {
        setAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, light);
    }

    @Override
    public void setAppearanceLightNavigationBars(boolean light) {
        setAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, light);
    }

    private void setAppearance(int appearance, boolean on) {
        WindowInsetsController controller = window.getInsetsController();
        if (controller != null) {
            controller.setSystemBarsAppearance(on ? appearance : 0, appearance);
        }
    }
}
