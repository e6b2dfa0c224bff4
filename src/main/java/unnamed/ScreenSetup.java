package unnamed;

import android.app.Activity;

/**
 * Only DebugAddStepActivity names it, past its integrity check, which stops the screen: written no further than it compiles.
 */
public final class ScreenSetup {
    private ScreenSetup() {
    }

    public static void apply(Activity activity) {
    }
}
