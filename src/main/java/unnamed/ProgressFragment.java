package unnamed;

/**
 * Subclasses supply a layout resource id and a step count.
 */
public abstract class ProgressFragment extends BaseFragment {
    public abstract int getLayoutResId();
    public abstract int getStepCount();
}
