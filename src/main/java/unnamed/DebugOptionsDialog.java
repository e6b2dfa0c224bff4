/*
 * A platform Dialog built on the given context, whose constructor also takes a
 * DebugDialogCallback; it adds no behaviour beyond Dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;

/**
 * Only DebugMoreActivity names it, past its tamper checks, which stop the screen: written no further than it compiles.
 */
public final class DebugOptionsDialog extends Dialog {
    public DebugOptionsDialog(Context context, DebugDialogCallback callback) {
        super(context);
    }
}
