package unnamed;

import android.support.v4.app.Fragment;

/**
 * A page of DebugAddStepActivity's menu. Only DebugAddStepActivity names it, past its integrity check, which stops the screen: written no further than it compiles.
 */
public abstract class DebugFragment extends Fragment {
}
