/*
 * Holds a string and a flag, plus start and end indices that begin at 0.
 */
package unnamed;

public final class SyncEntry {
    public String value;
    public boolean flag;
    public int endIndex;
    public int startIndex;

    public SyncEntry(String value, boolean flag) {
        this.value = value;
        this.flag = flag;
    }
}
