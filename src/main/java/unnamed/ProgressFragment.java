package unnamed;

/**
 * A main-screen tab: subclasses supply the tab's title (a string resource) and icon (a drawable).
 */
public abstract class ProgressFragment extends BaseFragment {
    public abstract int getTabTitle();
    public abstract int getTabIcon();
}
