/*
 * An abstract BaseAd subtype that declares no members of its own.
 */
package unnamed;

public abstract class SimpleAd extends BaseAd {

}
