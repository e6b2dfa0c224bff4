// Stand-in for the ad library's own-promotion native adapter (the "s" native source), which is not
// fetched. The app uses only its class name, as the key of that source in its native lists.
package unnamed;

public final class ConsentActivity {
}
