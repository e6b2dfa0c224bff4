/*
 * Wraps one mutable public String that the constructor sets and callers may reassign.
 */
package unnamed;

public final class ValueHolderR {

    public String value;

    public ValueHolderR(String value) {
        this.value = value;
    }

}
