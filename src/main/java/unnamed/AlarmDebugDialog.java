/*
 * A plain Dialog for the given context; it adds no views or behaviour of its own.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;

/**
 * Only DebugMoreActivity names it, past its tamper checks, which stop the screen: written no further than it compiles.
 */
public final class AlarmDebugDialog extends Dialog {
    public AlarmDebugDialog(Context context) {
        super(context);
    }
}
