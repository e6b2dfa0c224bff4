/*
 * Wraps one mutable public String that the constructor sets and callers may reassign.
 */
package unnamed;

public final class ValueHolderJ {

    public String value;

    public ValueHolderJ(String value) {
        this.value = value;
    }

}
