/*
 * A BaseAd subtype that must also report whether it is ready and whether it is playing.
 */
package unnamed;

public abstract class StatefulAd extends BaseAd {
	
	public abstract boolean isReady();
	
	public abstract boolean isPlaying();
	
}
