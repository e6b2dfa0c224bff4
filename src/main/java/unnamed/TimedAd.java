/*
 * A BaseAd subtype that adds abstract show and close methods.
 */
package unnamed;

public abstract class TimedAd extends BaseAd {
	
	public abstract void show();
	
	public abstract void close();
	
}
