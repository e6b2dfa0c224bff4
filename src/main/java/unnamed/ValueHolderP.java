/*
 * Wraps one mutable public String that the constructor sets and callers may reassign.
 */
package unnamed;

public final class ValueHolderP {

    public String value;

    public ValueHolderP(String value) {
        this.value = value;
    }

}
