/*
 * Wraps a string as a key whose equality and ordering ignore letter case. Two keys that differ
 * only in case compare as equal, sort together and hash alike.
 */
package unnamed;

import java.util.Locale;

public final class IgnoreCaseKey implements Comparable {
    final String name;
    private final int order;

    public IgnoreCaseKey(String str) {
        this(str, (byte) 0);
    }

    private IgnoreCaseKey(String str, byte b) {
        this.name = str;
        this.order = 0;
    }

    private int compareName(IgnoreCaseKey headerObject) {
        return this.name.compareToIgnoreCase(headerObject.name);
    }

    @Override
    public final int compareTo(Object obj) {
        // Throws ClassCastException when given anything other than an IgnoreCaseKey.
        return compareName((IgnoreCaseKey) obj);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof IgnoreCaseKey) {
            return compareName((IgnoreCaseKey) obj) == 0;
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Lowercases before hashing, so "Accept" and "ACCEPT" get the same hash, as their equality
        // requires.
        return this.name.toLowerCase(Locale.ROOT).hashCode();
    }
}
