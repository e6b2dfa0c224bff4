package unnamed;

import android.view.Window;

/**
 * API 35 (edge to edge): the same appearance calls as API 30.
 */
public class SystemBarsApi35 extends SystemBarsApi30 {
    public SystemBarsApi35(Window window, WindowInsetsHelper insetsHelper, int mode) {
        super(window, insetsHelper, mode);
    }
}
