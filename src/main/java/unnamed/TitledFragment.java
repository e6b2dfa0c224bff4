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
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            sendTitle(getTitle(getContext()));
        }
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        sendTitle(getTitle(getContext()));
    }

    public boolean shouldSkipTitle() {
        return false;
    }
}
