package unnamed;

/**
 * Only DebugAddStepActivity names it, past its integrity check, which stops the screen: written no further than it compiles.
 */
public final class DebugAdFragment extends DebugFragment {
}
