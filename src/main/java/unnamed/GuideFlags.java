/*
 * Holds one mutable boolean, enabled, which defaults to false.
 */
package unnamed;

public final class GuideFlags {

    public boolean enabled;
}
