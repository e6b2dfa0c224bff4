// Stand-in for the ad library's own-promotion banner adapter (the "s" banner source), which is not
// fetched. The app uses only its class name, as the key of that source in its banner lists.
package unnamed;

public final class PolicyActivity2 {
}
