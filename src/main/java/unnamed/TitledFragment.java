package unnamed;

import android.content.Context;
import android.os.Bundle;

/**
 * A fragment that reports its title to the host.
 */
public abstract class TitledFragment extends BaseFragment {
    /**
     * The title is sent to the host on view restore and again whenever the visibility hint turns
     * false.
     */
    public abstract CharSequence getTitle(Context context);

    @Override
    public final void b(boolean isVisibleToUser) {
        super.b(isVisibleToUser);
        if (!isVisibleToUser) {
            sendTitle(getTitle(k()));
        }
    }

    @Override
    public final void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        sendTitle(getTitle(k()));
    }

    public boolean shouldSkipTitle() {
        return false;
    }
}
