/*
 * Wraps one mutable public String that the constructor sets and callers may reassign.
 */
package unnamed;

public final class ValueHolderQ {

    public String value;

    public ValueHolderQ(String value) {
        this.value = value;
    }

}
