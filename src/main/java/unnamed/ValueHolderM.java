/*
 * Wraps one mutable public String that the constructor sets and callers may reassign.
 */
package unnamed;

public final class ValueHolderM {

    public String value;

    public ValueHolderM(String value) {
        this.value = value;
    }

}
