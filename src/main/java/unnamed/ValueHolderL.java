/*
 * Wraps one mutable public String that the constructor sets and callers may reassign.
 */
package unnamed;

public final class ValueHolderL {

    public String value;

    public ValueHolderL(String value) {
        this.value = value;
    }

}
