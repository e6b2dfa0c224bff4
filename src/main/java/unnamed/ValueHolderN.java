/*
 * Wraps one mutable public String that the constructor sets and callers may reassign.
 */
package unnamed;

public final class ValueHolderN {

    public String value;

    public ValueHolderN(String value) {
        this.value = value;
    }

}
