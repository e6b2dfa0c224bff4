/*
 * Wraps one mutable public String that the constructor sets and callers may reassign.
 */
package unnamed;

public final class ValueHolderO {

    public String value;

    public ValueHolderO(String value) {
        this.value = value;
    }

}
