/*
 * Wraps one mutable public String that the constructor sets and callers may reassign.
 */
package unnamed;

public final class ValueHolderK {

    public String value;

    public ValueHolderK(String value) {
        this.value = value;
    }

}
