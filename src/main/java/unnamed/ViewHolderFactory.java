/*
 * Supplies a new PageBinder per call; GuidePagerAdapter calls it once per instantiated page.
 */
package unnamed;

public interface ViewHolderFactory<VH extends PageBinder> {

    VH create();
}
