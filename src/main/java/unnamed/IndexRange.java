/*
 * Plain mutable holder for a count, a start and end index, and an enabled flag.
 */
package unnamed;

public final class IndexRange
{
	public int count;
	public int start;
	public int end;
	public boolean enabled;
}
